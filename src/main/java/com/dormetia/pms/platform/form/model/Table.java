/*
 * Describes one table as a bean through BaseClass: its ids, name, message, module, type, notes,
 * primary key column, data source and user, and a map of its fields. Most accessors are plain.
 * getPkCol falls back to a default column and the data user name is kept non-null, so callers can
 * use both without null checks.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

import java.util.TreeMap;

public class Table extends BaseClass {
	private static final long serialVersionUID = 1L;

	// 表的类型
	public static final class TABLETYPE {
		public static final int TABLE = 0; // 普通表
		public static final int VIEW = 1; // 普通视图表
		public static final int VISUALVIEW = 2; // 可视化视图表
	}

	private String tableId;// 表ID
	private String tableName;
	private String tableMsg;
	private String moduleId;
	private int tableType;
	/*
	 * 表说明
	 */
	private String tableNotes;
	private int dataType;
	/*
	 * 字段在表单上的名字
	 */
	private String showNameCol;

	private String pkCol;

	private String picPath;

	private int isView;
	private String dataSourceName;
	private String dataUserName;

	/**
	 * The field map stays null until setFields is called. getfields hands back the same map
	 * object, so changes made through it are seen by this table too.
	 */
	private TreeMap fieldsInfo = null;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * 返回moduleId
	 */
	public String getModuleId() {
		return this.moduleId;
	}

	/**
	 * 设置moduleId
	 */
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picpath) {
		this.picPath = picpath;
	}

	public void setIsView(int isView) {
		this.isView = isView;
	}

	public int getIsView() {
		return isView;
	}

	/**
	 * 未设置主键列时返回默认的SHEETID
	 */
	public String getPkCol() {
		// Null or empty pkCol gives "SHEETID". A blank but non-empty value such as " " is still
		// returned as stored.
		if (this.pkCol != null && !this.pkCol.equals("")) {
			return this.pkCol;
		}
		return "SHEETID";
	}

	public void setPkCol(String pkCol) {
		this.pkCol = pkCol;
	}

	public String getShowNameCol() {
		return showNameCol;
	}

	public void setShowNameCol(String showNameCol) {
		this.showNameCol = showNameCol;
	}

	/**
	 * 返回tableId
	 */
	public String getTableId() {
		return this.tableId;
	}

	/**
	 * 设置tableId
	 */
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	/**
	 * 返回tableMsg
	 */
	public String getTableMsg() {
		return this.tableMsg;
	}

	/**
	 * 设置tableMsg
	 */
	public void setTableMsg(String tableMsg) {
		this.tableMsg = tableMsg;
	}

	/**
	 * 返回tableName
	 */
	public String getTableName() {
		return this.tableName;
	}

	/**
	 * 设置tableName
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableNotes() {
		return tableNotes;
	}

	public void setTableNotes(String tableNotes) {
		this.tableNotes = tableNotes;
	}

	public int getTableType() {
		return this.tableType;
	}

	public void setTableType(int tableType) {// 设置表类型
		this.tableType = tableType;
	}

	public void setFields(TreeMap h_fieldsInfo) {
		this.fieldsInfo = h_fieldsInfo;
	}

	public TreeMap getfields() {
		return fieldsInfo;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataUserName() {
		// Checked here as well as in the setter, because the field starts out null before any set
		// call.
		return dataUserName == null ? "" : dataUserName;
	}

	public void setDataUserName(String dataUserName) {
		// Stores "" for null so that later reads never see null.
		this.dataUserName = (dataUserName == null ? "" : dataUserName);
	}
}
