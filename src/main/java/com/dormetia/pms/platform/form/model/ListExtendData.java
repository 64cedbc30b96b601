/*
 * Holds list-level settings for an easyUI grid. Yes/no options arrive as ints and are stored as
 * booleans that are true only for 1. The primary key and sort settings arrive as strings that
 * StringTool.strToArray turns into Object arrays, and the remaining fields are stored as given.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.tool.StringTool;

/**
 * 
 * easyUI专用
 *
 */
public class ListExtendData {
	private boolean allowPage;
	
	private Object[] pkField;
	
	private boolean isLoadData;
	
	private boolean mutiColSort;
	
	private boolean newLine;
	
	private String optionalPage;
	
	/**
	 * An unset page size is 0; nothing here replaces it with a default.
	 */
	private int pageSize;
	
	private Object[] sortWay;
	
	private String sqlInfo;
	
	private String styleId;
	
	private String styleName;
	
	private String tableId;
	
	private boolean serverSort;

	public ListExtendData(){
	}

	public boolean isAllowPage() {
		return allowPage;
	}

	public void setAllowPage(int allowPage) {
		// A value of 2 or -1 counts as not paged; only 1 turns paging on.
		this.allowPage = (allowPage==1);
	}

	public boolean isLoadData() {
		return isLoadData;
	}

	public void setLoadData(int isLoadData) {
		this.isLoadData = (isLoadData==1);
	}

	public boolean isMutiColSort() {
		return mutiColSort;
	}

	public void setMutiColSort(int mutiColSort) {
		this.mutiColSort = (mutiColSort==1);
	}

	public boolean isNewLine() {
		return newLine;
	}

	public void setNewLine(int newLine) {
		this.newLine = (newLine==1);
	}

	public String getOptionalPage() {
		return optionalPage;
	}

	public void setOptionalPage(String optionalPage) {
		this.optionalPage = optionalPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Object[] getPkField() {
		return pkField;
	}

	public void setPkField(String pkField) {
		// The string is parsed on set, so getPkField returns the parsed array and the original
		// text is not kept.
		this.pkField = StringTool.strToArray(pkField);
	}

	public boolean isServerSort() {
		return serverSort;
	}

	public void setServerSort(int serverSort) {
		this.serverSort = (serverSort==1);
	}

	public Object[] getSortWay() {
		return sortWay;
	}

	public void setSortWay(String sortWay) {
		// As with pkField, only the parsed array is kept.
		this.sortWay = StringTool.strToArray(sortWay);
	}

	public String getSqlInfo() {
		return sqlInfo;
	}

	public void setSqlInfo(String sqlInfo) {
		this.sqlInfo = sqlInfo;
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

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}	
}
