/*
 * Carries one grid's pending edits: the target data source, data user, table, primary-key column,
 * view flag and row payloads. Only save has a setter; the other fields are read here and stay null
 * or 0 unless filled in some other way.
 */
package com.dormetia.pms.platform.table.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 表单中一个可编辑列表待保存的修改（由页面Json按字段名还原）
 */
public class EditGridBO extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String dataSourceName;
	private String dataUserName;
	private String tableName;
	private String pkCol;
	private int isView;
	/**
	 * getRowInfo returns this array itself, so changes a caller makes to it are seen by this
	 * object too.
	 */
	private String[] rowInfo;
	/**
	 * Defaults to false until setSave is called.
	 */
	private boolean save;

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getDataUserName() {
		return dataUserName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getPkCol() {
		return pkCol;
	}

	public int getIsView() {
		return isView;
	}

	public String[] getRowInfo() {
		return rowInfo;
	}

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}
}
