/*
 * Holds the settings of one list view: its identity, size, sorting, filter, paging, styles, scroll
 * bar and grouping values, each read and written through a plain getter and setter pair. The one
 * method with logic, getTableName(String), turns the comma-separated tableName into a
 * schema-qualified list while leaving the stored value unchanged.
 */
package com.dormetia.pms.platform.form.model;

public class SheetList {
	private int listId;
	private String patternId;
	/*
	 * 列表名称
	 */
	private String listName;
	/*
	 * 列表宽度
	 */
	private String listWidth;
	/*
	 * 列表高度
	 */
	private int listHeight;
	/*
	 * 排序字段顺序
	 */
	private String sortValue;
	/*
	 * 如果是多表，用","号分开
	 */
	private String tableName;
	/*
	 * 过滤条件
	 */
	private String filterValue;
	/*
	 * 列表头是否排序
	 */
	private String headerSort;
	/*
	 * 设置显示的行数
	 */
	private int pageRows;
	/*
	 * 是否自动分页
	 */
	private String autoPage;
	private String mainStyle;
	private String headStyle;
	private String rowsStyle;
	private String alterStyle;
	private String pagerStyle;
	/**
	 * 滚动条设置
	 */
	private int scrollBarType;
	/**
	 * 分组节点
	 */
	private String groupBy;

	public String getAlterStyle() {
		return alterStyle;
	}

	public void setAlterStyle(String alterStyle) {
		this.alterStyle = alterStyle;
	}

	public String getAutoPage() {
		return autoPage;
	}

	public void setAutoPage(String autoPage) {
		this.autoPage = autoPage;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public String getHeaderSort() {
		return headerSort;
	}

	public void setHeaderSort(String headerSort) {
		this.headerSort = headerSort;
	}

	public String getHeadStyle() {
		return headStyle;
	}

	public void setHeadStyle(String headStyle) {
		this.headStyle = headStyle;
	}

	public int getListHeight() {
		return listHeight;
	}

	public void setListHeight(int listHeight) {
		this.listHeight = listHeight;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getListWidth() {
		return listWidth;
	}

	public void setListWidth(String listWidth) {
		this.listWidth = listWidth;
	}

	public String getMainStyle() {
		return mainStyle;
	}

	public void setMainStyle(String mainStyle) {
		this.mainStyle = mainStyle;
	}

	public int getPageRows() {
		return pageRows;
	}

	public void setPageRows(int pageRows) {
		this.pageRows = pageRows;
	}

	public String getPagerStyle() {
		return pagerStyle;
	}

	public void setPagerStyle(String pagerStyle) {
		this.pagerStyle = pagerStyle;
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}

	public String getRowsStyle() {
		return rowsStyle;
	}

	public void setRowsStyle(String rowsStyle) {
		this.rowsStyle = rowsStyle;
	}

	public String getSortValue() {
		return sortValue;
	}

	public void setSortValue(String sortValue) {
		this.sortValue = sortValue;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Builds the table list with schema put in front of each plain name. Schema must not be null,
	 * since String.startsWith throws on a null argument. It is joined to the name with no
	 * separator added, so any separator has to be part of schema itself.
	 */
	public String getTableName(String schema) {
		// Null or empty tableName yields an empty string rather than null.
		if (this.tableName == null || this.tableName.length() == 0) {
			return "";
		}
		// A value whose trimmed form opens with a bracket is returned whole and untrimmed, with no
		// splitting, prefixing or star replacement.
		if (this.tableName.trim().startsWith("(")) {
			return this.tableName;
		}
		String[] tables = this.tableName.split(",");
		StringBuffer retsult = new StringBuffer();
		String tmptable = null;
		for (int i = 0; i < tables.length; i++) {
			tmptable = tables[i].trim();
			if (tmptable.length() == 0)
				continue;
			// Names that already start with schema, or whose first character is not an ASCII
			// letter, are kept as they are. For example, with schema "dbo." the value "orders,
			// dbo.items, ,#tmp" becomes "dbo.orders,dbo.items,#tmp", and the blank entry is
			// skipped.
			if (!tmptable.startsWith(schema)) {
				char firstChar = tmptable.charAt(0);
				if (((firstChar >= 'A' && firstChar <= 'Z') || (firstChar >= 'a' && firstChar <= 'z'))) {
					tmptable = schema + tmptable;
				}
			}
			if (retsult.length() > 0) {
				retsult.append(",");
			}
			retsult.append(tmptable);
		}

		// Stars become commas only after the split, so "a*b" stays one entry and comes out as
		// "dbo.a,b" for schema "dbo.".
		return retsult.toString().replace('*', ',');
	}

	public int getScrollBarType() {
		return scrollBarType;
	}

	public void setScrollBarType(int scrollBarType) {
		this.scrollBarType = scrollBarType;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

}
