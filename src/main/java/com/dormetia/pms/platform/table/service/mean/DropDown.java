/*
 * Field meaning that shows stored ids as display names by looking them up in a configured table.
 * init reads the url, id field, name field, table name, option and an optional edit flag from the
 * bean's assist info. getText turns a comma-separated id list into a comma-separated name list
 * through the inherited dao, optionally remembering each id in a per-instance map that
 * setCacheIdValue turns on or off.
 */
package com.dormetia.pms.platform.table.service.mean;

import com.dormetia.pms.platform.table.model.FieldMeanBean;

import java.util.HashMap;
import java.util.Map;

public class DropDown extends FieldMean implements IFieldMean {
	private static final long serialVersionUID = 1L;
	private String url;
	private String idField;
	private String nameField;
	private String tableName;
	private String option;
	private boolean isAllowEdit;
	/**
	 * 缓存ID-Value列向键值对
	 */
	private Map idValueCache;

	@Override
	public void init(FieldMeanBean bean) {
		super.init(bean);
		// Assist info must hold at least five entries in this order, or indexing throws; a sixth
		// entry, when present, is parsed as the edit flag.
		String[] assitinfo = (String[]) bean.getAssitinfo();
		url = assitinfo[0];
		idField = assitinfo[1];
		nameField = assitinfo[2];
		tableName = assitinfo[3];
		option = assitinfo[4];
		if(assitinfo.length > 5){
			this.setAllowEdit(assitinfo[5]);
		}else{
			this.setAllowEdit(false);
		}
	}

	@Override
	public String getText(String value) {
		if (value == null || value.equals(""))
			return "";
		// Without a table, id field and name field there is nothing to look up, so the raw value
		// is shown.
		if (this.tableName == null || this.tableName.equals("")
				|| this.idField == null || this.idField.equals("")
				|| this.nameField == null || this.nameField.equals(""))
			return value;
		// 如果IDField和NameField一样，则getText直接返回value值
		if (this.idField != null && this.idField.equals(this.nameField))
			return value;

		String text = "";
		// Each id is resolved on its own: "3,7" yields the two names joined by a comma, since
		// every name gets a trailing comma that the final substring removes.
		String[] valueArr = value.split(",");
		for (int i = 0; i < valueArr.length; i++) {
			if (this.idValueCache != null && this.idValueCache.containsKey(valueArr[i])) {
				text += (String) this.idValueCache.get(valueArr[i]);
				text += ",";
			} else {
				String temp = dao.getNameById(dataSourceName, "", idField,
						nameField, tableName, valueArr[i]);
				text += temp;
				text += ",";
				// The map is only filled when setCacheIdValue(true) created it; with caching off
				// every id goes to the dao.
				if (this.idValueCache != null) {
					this.idValueCache.put(valueArr[i], temp);
				}
			}
		}
		if (text.length() > 0) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}
	
	public void setCacheIdValue(boolean isCached) {
		if(isCached){
			this.idValueCache = new HashMap();
		}else{
			this.idValueCache = null;
		}		
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public String getNameField() {
		return nameField;
	}

	public void setNameField(String nameField) {
		this.nameField = nameField;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public boolean isAllowEdit() {
		return isAllowEdit;
	}

	public void setAllowEdit(boolean isAllowEdit) {
		this.isAllowEdit = isAllowEdit;
	}

	public Map getIdValueCache() {
		return idValueCache;
	}

	public void setIdValueCache(Map idValueCache) {
		this.idValueCache = idValueCache;
	}

	/**
	 * Null, empty and "0" mean not editable; any other text, such as "1" or "no", means editable.
	 */
	public void setAllowEdit(String isAllowEdit) {
		if(isAllowEdit==null || isAllowEdit.equals("") || isAllowEdit.equals("0")){
			this.isAllowEdit = false;
		}else{
			this.isAllowEdit = true;
		}
	}

}
