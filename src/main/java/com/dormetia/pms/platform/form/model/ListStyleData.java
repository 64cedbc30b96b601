package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.StringTool;

/**
 * 数据列表的样式表
 *
 */
public class ListStyleData extends BaseClass{

	private static final long serialVersionUID = 1L;

	private String styleId;      // (varchar(20)) 列表样式ID

	private String styleName;    // (varchar(20)) 列表样式名称

	private String tableId;      // (varchar(20)) 列表数据源对应表ID

	private Object[] orderField; // (varchar(1000)) 排序字段列表

	private String filterSql;             // (varchar(1000)) 过滤条件

	private boolean headerSort;  // (numberic(1)) 列表标题点击排序

	private int pageDataSize;     // (int) 每页条数

	private int allowPage;	  // (numberic(1)) 分页显示

	private boolean loadData; //隐藏标志（老页面）
	
	private int isAutoHeight; //是否自适应高度（默认否）
	
	private String linkViewId; //关联视图ID

	/**
	 * @return the 是否自适应高度
	 */
	public boolean getIsAutoHeight() {
		if(isAutoHeight==1){
			return true;
		}
		return false;
	}
	/**
	 * @param isAutoHeight 是否自适应高度
	 */
	public void setIsAutoHeight(int isAutoHeight) {
		this.isAutoHeight =isAutoHeight;
	}


	/**
	 * @return the filterSql
	 */
	public String getFilterSql() {
		return filterSql;
	}

	/**
	 * @param filterSql the filterSql to set
	 */
	public void setFilterSql(String filterSql) {
		this.filterSql = filterSql;
	}


	/**
	 * @return the headerSort
	 */
	public boolean isHeaderSort() {
		return headerSort;
	}

	/**
	 * @param headerSort the headerSort to set
	 */
	public void setHeaderSort(int headerSort) {
		this.headerSort = (1 == headerSort);
	}


	/**
	 * @return the orderField
	 */
	public Object[] getOrderField() {
		return orderField;
	}

	/**
	 * @param orderField the orderField to set
	 */
	public void setOrderField(String orderField) {
		this.orderField = StringTool.strToArray(orderField);
	}


	/**
	 * @return the pageDataSize
	 */
	public int getPageDataSize() {
		return pageDataSize;
	}

	/**
	 * @param pageDataSize the pageDataSize to set
	 */
	public void setPageDataSize(int pageDataSize) {
		this.pageDataSize = pageDataSize;
	}


	/**
	 * @return the tableId
	 */
	public String getTableId() {
		return tableId;
	}

	/**
	 * @param tableId the tableId to set
	 */
	public void setTableId(String tableId) {
		this.tableId = tableId;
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

	public boolean getAllowPage() {
		if(allowPage==1){
			return true;
		}
		return false;
	}

	public void setAllowPage(int allowPage) {
		this.allowPage = allowPage;
	}

	public boolean isLoadData() {
		return loadData;
	}

	public void setLoadData(int loadData) {
		this.loadData = (loadData==1);
	}
	
	public String getLinkViewId() {
		return linkViewId;
	}
	public void setLinkViewId(String linkViewId) {
		this.linkViewId = linkViewId;
	}
	
}
