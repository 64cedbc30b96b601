/*
 * Turns stored code values into display names by looking up each code's name in a configured table
 * through dao.getNameById. init fills the lookup settings from the bean's positional assist info.
 * The instance getText splits a comma-separated value, resolves each piece and joins the names
 * back with commas. setCacheIdValue(true) must be called before getText for lookups to be cached
 * across calls. The static getText does the same lookup with no cache.
 */
package com.dormetia.pms.platform.table.service.mean;

import com.dormetia.pms.platform.table.model.FieldMeanBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 代码选择型字段属性类
 * 
 * 取得实际代码对应代码名称
 */
public class ID_Selector extends FieldMean implements IFieldMean {

	private static final long serialVersionUID = 1L;

	private String url;

	/** 对象id字段名称 */
	private String idField;

	/** 对象显示字段名称 */
	private String nameField;

	/** 对象表名称 */
	private String tableName;

	/** 选择框参数 */
	private String dialogArg;

	/** 是否允许编辑 */
	private boolean isAllowEdit;

	/** id与值的缓存对象 */
	private Map idValueCache;

	/**
	 * 从定义元数据中初始化对象
	 * 
	 * @param meanbean
	 */
	public void init(FieldMeanBean meanbean) {
		super.init(meanbean);

		// Assist info is read by position and needs at least five entries, or an
		// ArrayIndexOutOfBoundsException is thrown; a sixth entry is optional.
		String[] assitinfo = (String[]) meanbean.getAssitinfo();
		this.url = assitinfo[0];
		this.idField = assitinfo[1];
		this.nameField = assitinfo[2];
		this.tableName = assitinfo[3];
		this.dialogArg = assitinfo[4];
		if (assitinfo.length > 5) {
			// The sixth entry is text: "0" or empty turns editing off, and any other text, such as
			// "1", turns it on.
			this.setAllowEdit(assitinfo[5]);
		} else {
			this.setAllowEdit(false);
		}
	}

	/**
	 * 转换实际值为显示值
	 * 
	 * @param value
	 *            实际值
	 * @return 显示值
	 */
	public String getText(String value) {

		// Blank input gives an empty string, not null.
		if (value == null || value.equals("")) {
			return "";
		}

		// 数据库表信息未指定则不进行值转换
		if (tableName == null || tableName.equals("") || idField == null
				|| idField.equals("") || nameField == null
				|| nameField.equals("")) {
			return value;
		}

		// When the id and name columns are the same, the lookup would return the id itself, so it
		// is skipped.
		if (idField != null && idField.equals(nameField)) {
			return value;
		}

		// 根据值取得实际值
		String text = "";
		// For example, "3,7" does two lookups and gives "name3,name7"; "," splits into no pieces
		// and gives "".
		String[] valueArr = value.split(",");
		for (int i = 0; i < valueArr.length; i++) {
			// The cache exists only after setCacheIdValue(true); a hit avoids a database call.
			if (idValueCache != null && idValueCache.containsKey(valueArr[i])) {
				text += (String) idValueCache.get(valueArr[i]);
				text += ",";
			} else {
				String temp = dao.getNameById(dataSourceName, "", idField,
						nameField, tableName, valueArr[i]);
				text += temp;
				text += ",";
				if (idValueCache != null) {
					// Stored under the raw id piece, so later calls with the same id reuse it.
					idValueCache.put(valueArr[i], temp);
				}
			}

		}

		if (text.length() > 0) {
			// 剪去最后一个","符号
			text = text.substring(0, text.length() - 1);
		}

		return text;
	}

	public String getDialogArg() {
		return dialogArg;
	}

	public String getIdField() {
		return idField;

	}

	public String getNameField() {
		return nameField;

	}

	public String getTableName() {
		return tableName;

	}

	public String getUrl() {
		return url;
	}

	public boolean isAllowEdit() {
		return isAllowEdit;
	}

	/**
	 * 设置是否允许编辑
	 * 
	 * @param isAllowEdit
	 */
	public void setAllowEdit(boolean isAllowEdit) {
		this.isAllowEdit = isAllowEdit;
	}

	/**
	 * 设置是否允许编辑
	 * 
	 * @param isAllowEdit
	 */
	public void setAllowEdit(String isAllowEdit) {
		// null, empty or "0" means not editable; anything else means editable.
		if (isAllowEdit == null || isAllowEdit.equals("")
				|| isAllowEdit.equals("0")) {
			this.isAllowEdit = false;
		} else {
			this.isAllowEdit = true;
		}
	}

	/**
	 * 是否缓存值关联表，提供初始化缓存对象
	 * 
	 * @param isCached
	 *            是否缓存
	 */
	public void setCacheIdValue(boolean isCached) {
		// true always starts a new empty map, which drops earlier entries; false discards the
		// cache.
		if (isCached) {
			idValueCache = new HashMap();
		} else {
			idValueCache = null;
		}
	}

	/**
	 * 取得显示（实际）值
	 * 
	 * @param dataSourceName
	 *            目标数据源名称
	 * @param tableName
	 *            目标表名
	 * @param idField
	 *            目标值字段名
	 * @param nameField
	 *            目标显示字段名
	 * @param value
	 *            目标字段值（取得显示值的语句where对象值）
	 * @return 显示字段值
	 */
	public static String getText(String dataSourceName, String tableName,
			String idField, String nameField, String value) {
		// Unlike the instance method, this does not check that table and field names are set.
		if (value == null || value.equals("")) {
			return "";
		}

		if (nameField == idField) {
			return value;
		}

		String text = "";

		String[] valueArr = value.split(",");
		for (int i = 0; i < valueArr.length; i++) {
			String temp = dao.getNameById(dataSourceName, "", idField,
					nameField, tableName, valueArr[i]);
			text += temp;
			text += ",";
		}

		if (text.length() > 0) {
			text = text.substring(0, text.length() - 1);
		}

		return text;
	}
}
