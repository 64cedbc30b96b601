/*
 * Holds the settings of an info display style: its id, name, title width, row height, table,
 * column mode, type and default flag, plus attachment fields and a column map. The id is the only
 * value the constructor requires; every other field is set afterwards through plain setters. No
 * getter fills in defaults.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

import java.util.Map;

public class InfoShowStyle extends BaseClass {

  /**
   * The constructor sets only the style id; other Strings stay null and ints stay at their
   * defaults until set.
   */
  public InfoShowStyle(String h_styleId) {
    this.styleId = h_styleId;
  }

  private String styleId;

  private String styleName;
  
  private int titleWidth;
  
  private int rowHeight;
  
  private String tableId;
  
  /**
   * Starts at 0 and is written through setIsTwoColumn, whose parameter is named isTwoRow.
   */
  private int isTwoColumn = 0;
  
  private int styleType;
  
  /**
   * Starts at 0 until setIsDefault is called.
   */
  private int isDefault = 0;

  public int getIsDefault() {
    return isDefault;
  }

  public void setIsDefault(int isDefault) {
    this.isDefault = isDefault;
  }

	public int getIsTwoColumn() {
    return isTwoColumn;
  }

	public void setIsTwoColumn(int isTwoRow) {
    this.isTwoColumn = isTwoRow;
  }

	public int getRowHeight() {
    return rowHeight;
  }

	public void setRowHeight(int rowHeight) {
    this.rowHeight = rowHeight;
  }

	public String getStyleId() {
    return styleId;
  }

	public void setStyleId(String styleId) {
    this.styleId = styleId;
  }

	public String getStyleName() {
    return styleName;
  }

	public void setStyleName(String styleName) {
    this.styleName = styleName;
  }

	public int getStyleType() {
    return styleType;
  }

	public void setStyleType(int styleType) {
    this.styleType = styleType;
  }

	public String getTableId() {
    return tableId;
  }

	public void setTableId(String tableId) {
    this.tableId = tableId;
  }

	public int getTitleWidth() {
    return titleWidth;
  }

	public void setTitleWidth(int titleWidth) {
    this.titleWidth = titleWidth;
  }

	/**
	 * Null until setColumns; the given Map itself is kept, so later changes to it show through
	 * getColumns.
	 */
	private Map columns;

	public Map getColumns() {
		return columns;
	}

	public void setColumns(Map columnsInfo) {
		this.columns = columnsInfo;
	}
	
  private String attStyleId;

	/**
	 * 获取附件样式id
	 * @return 附件样式id
	 */
  public String getAttStyleId() {
		return attStyleId;
	}

	/**
	 * 设置附件样式id
	 * @param attStyleId 附件样式id
	 */
	public void setAttStyleId(String attStyleId) {
		this.attStyleId = attStyleId;
	}

	/**
	 * 获取开发目标列
	 * @return 开发目标列
	 */
	public String getAttachCol() {
		return attachCol;
	}

	/**
	 * 设置开发目标列
	 * @param attachCol 开发目标列
	 */
	public void setAttachCol(String attachCol) {
		this.attachCol = attachCol;
	}

	/**
	 * 获取开发目标表
	 * @return 开发目标表
	 */
	public String getAttachTable() {
		return attachTable;
	}

	/**
	 * 设置开发目标表
	 * @param attachTable 开发目标表
	 */
	public void setAttachTable(String attachTable) {
		this.attachTable = attachTable;
	}

  private String attachCol;
  
  private String attachTable;

	/**
	 * 返回列名
	 * @return 列名
	 */
	public String getColId() {
		return colId;
	}

	/**
	 * 设置列名
	 * @param colId 列名
	 */
	public void setColId(String colId) {
		this.colId = colId;
	}

	private String colId;

}
