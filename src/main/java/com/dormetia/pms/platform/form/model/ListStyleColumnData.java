package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

public class ListStyleColumnData extends BaseClass {

	private static final long serialVersionUID = 1L;

	private String styleId;     	 // (varchar(20)) 列表样式ID
	private String columnId;      	 // (varchar(20)) 字段ID，0：为按钮列
	private String asName;        	 // (varchar(20)) 字段名称
	private String showName;    	 // (varchar(20)) 标题显示名称
	private int showOrder;          // (int) 显示顺序：从左到右1开始

	private String meanId;                     // (varchar(100)) 值域ID
	private String[] verifyMeans;			   // 验证
	private String columnWidth;                // (dec(12)) 列宽度
	private int columnType;               // (int) 字段类型：0 值，1 时间，2 公式，3 按钮
	private int cellStyle;                // (int) 样式号
	private String eventInfo;                  // (varchar(20)) 事件处理过程名称
	private String eventName = "";             // (varchar(20)) 事件处理页面名称
	private String eventArg;                   // (varchar(20)) 事件处理传入参数

	private String hAlign;                     // (int) 水平对齐：0 居中，1 居左，2居右，默认为0
	
	private String assitInfo;                  // 脚本函数调用
	
	private int dataLimit = 0;					//数据授权标识
	
	/**
	 * @return 返回cellStyle。
	 */
	public int getCellStyle() {
		return cellStyle;
	}

	/**
	 * @param cellStyle
	 *            要设置的 cellStyle。
	 */
	public void setCellStyle(int cellStyle) {
		this.cellStyle = cellStyle;
	}

	/**
	 * @return 返回columnType。
	 */
	public int getColumnType() {
		return columnType;
	}

	/**
	 * @param columnType
	 *            要设置的 columnType。
	 */
	public void setColumnType(int columnType) {
		if(columnType==8){
			this.columnType=0;
			this.setDataLimit(1);
		}else{
		this.columnType = columnType;
		}
	}

	/**
	 * @return 返回columnWidth。
	 */
	public String getColumnWidth() {
		if (columnWidth == null)
			return "";
		else
			return columnWidth;
	}

	/**
	 * @param columnWidth
	 *            要设置的 columnWidth。
	 */
	public void setColumnWidth(String columnWidth) {
		this.columnWidth = columnWidth;
	}

	/**
	 * @return 返回eventArg。
	 */
	public String getEventArg() {
		return eventArg;
	}

	/**
	 * @param eventArg
	 *            要设置的 eventArg。
	 */
	public void setEventArg(String eventArg) {
		this.eventArg = eventArg;
	}

	/**
	 * @return 返回eventInfo。
	 */
	public String getEventInfo() {
		return eventInfo;
	}

	public void setEventName(String EventName) {
		this.eventName = EventName;
	}
	
	public String getEventName() {
		return this.eventName;
	}
	
	/**
	 * @param eventInfo
	 *            要设置的 eventInfo。
	 */
	public void setEventInfo(String eventInfo) {
		this.eventInfo = eventInfo;
	}

	/**
	 * @return 返回meanId。
	 */
	public String getMeanId() {
		return meanId;
	}
	
	/**
	 * 返回assitInfo
	 * @return
	 */	
	public String getAssitInfo() {
		return assitInfo;
	}
		
	/**
	 * 	设置脚本函数调用
	 * @param h_assitInfo
	 */	
	public void setAssitInfo(String h_assitInfo) {
		assitInfo = h_assitInfo;
	}

	/**
	 * @param meanId
	 *            要设置的 meanId。
	 */
	public void setMeanId(String meanId) {
		this.meanId = meanId;
	}

	/**
	 * @return 返回columnId。
	 */
	public String getColumnId() {
		return columnId;
	}

	/**
	 * @param columnId
	 *            要设置的 columnId。
	 */
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	/**
	 * @return 返回hAlign。
	 */
	public String getHAlign() {
		return hAlign;
	}

	/**
	 * @param align
	 *            要设置的 hAlign。
	 */
	public void setHAlign(int align) {
		switch (align) {
		case 0:
			this.hAlign = "center";
			break;
		case 1:
			this.hAlign = "left";
			break;
		case 2:
			this.hAlign = "right";
			break;
		default:
			this.hAlign = "center";
			break;

		}
		
	}

	/**
	 * @return 返回showName。
	 */
	public String getShowName() {
		return showName;
	}

	/**
	 * @param showName
	 *            要设置的 showName。
	 */
	public void setShowName(String showName) {
		this.showName = showName;
	}

	/**
	 * @return 返回showOrder。
	 */
	public int getShowOrder() {
		return showOrder;
	}

	/**
	 * @param showOrder
	 *            要设置的 showOrder。
	 */
	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	/**
	 * @return 返回styleId。
	 */
	public String getStyleId() {
		return styleId;
	}

	/**
	 * @param styleId
	 *            要设置的 styleId。
	 */
	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getAsName() {
		return asName;
	}

	public void setAsName(String asName) {
		this.asName = asName;
	}
	
	public int getDataLimit() {
		return dataLimit;
	}

	public void setDataLimit(int limit) {
		this.dataLimit = limit;
	}

	public String[] getVerifyMeans() {
		return verifyMeans;
	}

	public void setVerifyMeans(String[] verifyMeans) {
		this.verifyMeans = verifyMeans;
	}
}
