/*
 * Describes one field of an information display table. It holds the field's identity and owning
 * table, its storage type and length, layout flags and display order, and the value and text
 * currently shown. The flags allowNull, isReadOnly, isVisible and isWholeRow are plain ints rather
 * than booleans, so callers compare them to numbers, and all of them read 0 when unset. Property
 * metadata such as the data source and multi-select comes from the attached InfoShowProperty.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 信息显示表的一个字段
 */
public class InfoShowColumn extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String columnId;
	private String columnName;
	/**
	 * columnType is a type name held as a string, and columnLength is its length. Nothing in this
	 * class checks that a value fits either one.
	 */
	private String columnType;
	private String tableId;
	private int rowHeight;
	private int allowNull;
	private int columnLength;
	/**
	 * Reference to the property description for this field. It stays null until
	 * setInfoShowProperty is called.
	 */
	private InfoShowProperty infoShowProperty;
	private int isReadOnly;
	private int isVisible;
	/**
	 * showOrder positions the column among the table's fields; ties are not resolved here.
	 */
	private int showOrder;
	private int isWholeRow;
	/**
	 * defaultValue is the starting value. columnValue and columnText hold the stored value and its
	 * displayed text, which differ where a stored code is shown as readable text.
	 */
	private String defaultValue;
	private String columnValue;
	private String columnText;

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public int getAllowNull() {
		return allowNull;
	}

	public void setAllowNull(int allowNull) {
		this.allowNull = allowNull;
	}

	public int getColumnLength() {
		return columnLength;
	}

	public void setColumnLength(int columnLength) {
		this.columnLength = columnLength;
	}

	public InfoShowProperty getInfoShowProperty() {
		return infoShowProperty;
	}

	public void setInfoShowProperty(InfoShowProperty infoShowProperty) {
		this.infoShowProperty = infoShowProperty;
	}

	public int getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(int isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public int getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(int isVisible) {
		this.isVisible = isVisible;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public int getIsWholeRow() {
		return isWholeRow;
	}

	public void setIsWholeRow(int isWholeRow) {
		this.isWholeRow = isWholeRow;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getColumnValue() {
		return columnValue;
	}

	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}

	public String getColumnText() {
		return columnText;
	}

	public void setColumnText(String columnText) {
		this.columnText = columnText;
	}
}
