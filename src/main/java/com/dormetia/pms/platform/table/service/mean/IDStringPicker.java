/*
 * Field meaning that converts stored ids to display names either from a fixed id/name list or from
 * a database table. init parses a fill mode from the assist info and either builds an ordered
 * in-memory map or keeps the table, column, query and order settings. getText then maps each
 * comma-separated id through that map or through the inherited dao, and getData supplies the full
 * id/name list for either mode.
 */
package com.dormetia.pms.platform.table.service.mean;

import com.dormetia.pms.platform.table.model.FieldMeanBean;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;

public class IDStringPicker extends FieldMean implements IFieldMean {
	private static final long serialVersionUID = 1L;

	private int type;
	private String url;
	private String idField;
	private String nameField;
	private String tableName;
	private String query;
	private String orderSql;

	private boolean editable;
	private boolean multiSelect;
	private boolean spellSearch;
	private boolean addBlank;

	private ListOrderedMap data;

	public static final int FILLMODE_LIST = 0;
	public static final int FILLMODE_DATABASE = 2;
	/**
	 * 缓存ID-Value键值对
	 */
	private Map idValueCache;

	/**
	 * When false, getText echoes the value untouched; it starts true and init may clear it.
	 */
	private boolean needConvert;

	public IDStringPicker() {

		this.needConvert = true;
		
	}

	public void init(FieldMeanBean bean) {
		super.init(bean);
		Object[] assitinfo = bean.getAssitinfo();
		// The first assist entry is the mode as text ("0" list, "2" database) and the second holds
		// that mode's settings; a non-numeric mode makes parseInt throw.
		String[] sub = (String[]) assitinfo[1];
		this.type = Integer.parseInt((String) (assitinfo[0]));
		if (this.type == FILLMODE_DATABASE) {
			// Database settings are ordered table, name field, id field, query, then an optional
			// order clause.
			this.tableName = sub[0];
			this.nameField = sub[1];
			this.idField = sub[2];
			this.query = sub[3];
			if (sub.length > 4) {
				this.orderSql = sub[4];
			}
			// ID字段与名称字段相同时，getText直接返回value，无需转换
			if ((this.idField != null && !this.idField.equals(this.nameField))) {
				this.needConvert = true;
			} else {
				this.needConvert = false;
			}
		} else if (this.type == FILLMODE_LIST) {
			this.data = new ListOrderedMap();
			String[] idAndName;
			for (int i = 0; i < sub.length; i++) {
				// Each list entry is "id,name"; an entry without a comma turns conversion off for
				// the whole picker, so values then show as stored even if other entries have
				// names.
				idAndName = sub[i].split(",");
				if (idAndName.length == 2) {
					this.data.put(idAndName[0], idAndName[1]);
				} else if (idAndName.length == 1) {
					this.needConvert = false;
				}
			}
		}
	}

	public String getText(String value) {
		StringBuffer textSb = new StringBuffer();
		if (this.needConvert) {
			String[] valueArr;
			// A null value becomes a one-element array holding null rather than being split.
			if(value != null && value.indexOf(",")!=-1)
				valueArr = value.split(",");
			else
				valueArr = new String[] { value };

			if (this.type == FILLMODE_DATABASE) {
				// 从数据库获取name值
				int len = valueArr.length;
				for (int i = 0; i < len; i++) {
					String valueTemp = valueArr[i];

					String text;
					if (this.idValueCache != null && this.idValueCache.containsKey(valueTemp)) {
						text = (String) this.idValueCache.get(valueTemp);
					} else {
						text = dao.getNameById(dataSourceName, "", idField,
								nameField, tableName, this.query, valueTemp);
						if (this.idValueCache != null) {
							this.idValueCache.put(valueTemp, text);
						}
					}
					// A comma is added only once text exists, so ids with no name vanish without
					// leaving gaps: names "a", none, "b" give "a,b".
					if (textSb.length() > 0) {
						textSb.append(",");
					}
					if (text != null) {
						textSb.append(text);
					}
				}
			} else if (this.type == FILLMODE_LIST) {
				// 从ListData中获取name值
				int len = valueArr.length;
				for (int i = 0; i < len; i++) {
					String valueTemp = valueArr[i];
					String text;
					// In list mode a null id is looked up under the empty key.
					if (valueTemp == null) {
						text = (String) this.data.get("");
					} else {
						text = (String) this.data.get(valueTemp);
					}
					if (textSb.length() > 0) {
						textSb.append(",");
					}
					if (text != null) {
						textSb.append(text);
					}
				}
			} else {
				// 直接返回值value
				String text = value;
				if (text != null) {
					textSb.append(text);
				}
			}
		} else {
			// 无需转换时，直接返回值value
			if (value != null) {
				textSb.append(value);
			}
		}
		// An empty result is reported as null rather than as a blank string.
		if (textSb.length() == 0)
			return null;
		return textSb.toString();
	}

	public boolean isAddBlank() {
		return addBlank;
	}

	public boolean isEditable() {
		return editable;
	}

	public String getIdField() {
		return idField;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public String getNameField() {
		return nameField;
	}

	public String getQuery() {
		return query;
	}

	public boolean isSpellSearch() {
		return spellSearch;
	}

	public String getTableName() {
		return tableName;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 设置是否使用ID-Value键值对缓存
	 * 
	 * @param isCached
	 */
	public void setCacheIdValue(boolean isCached) {
		if (isCached) {
			this.idValueCache = new HashMap();
		} else {
			this.idValueCache = null;
		}
	}

	public ListOrderedMap getData() {
		ListOrderedMap data;
		// Database mode queries the dao on every call, while list mode hands back the map built in
		// init.
		if (this.type == FILLMODE_DATABASE) {
			data = dao.getData(dataSourceName, "", idField, nameField,
					tableName, query, orderSql);
		} else {
			data = this.data;
		}
		return data;
	}

	public String getOrderSql() {
		return orderSql;
	}
}
