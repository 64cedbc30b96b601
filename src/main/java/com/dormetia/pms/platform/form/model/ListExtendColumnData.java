/*
 * Holds one column's settings for an easyUI grid and turns stored integer codes into the strings
 * the grid uses. Alignment codes become center, left or right, and the option type becomes an
 * editor name. A 0/1 flag becomes the frozen boolean, and the verify string is split into an array
 * by StringTool. The alignment and option codes stay raw and are converted only in the getters,
 * while freezen and verifyMean convert on set.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.tool.StringTool;

/**
 * 
 * easyUI专用
 *
 */
public class ListExtendColumnData {
 
    private String columnId;
    
    private String columnTitle;
    
    private String editOption;
    
    private int optionType;
    
    private int titleAlign;
    
    private int dataAlign;
    
    private int columnType;
    
    private boolean freezen;
    
    private int columnWidth;
    
    private int showOrder;
    
    private Object[] verifyMean;
    
    private String styleId;
 
	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getColumnTitle() {
		return columnTitle;
	}

	public void setColumnTitle(String columnTitle) {
		this.columnTitle = columnTitle;
	}


	public int getColumnType() {
		return columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}


	/**
	 * dataAlign为0，返回center，1，返回left,2,返回right，默认为center
	 * @return
	 */
	public String getDataAlign() {
		String str="center";
		// Codes outside 0 to 2 match no case, so the center preset on the line above is returned;
		// for example 7 yields center.
		switch (dataAlign){
		case 0:
			str = "center";
			break;
		case 1:
			str = "left";
			break;
		case 2:
			str = "right";
			break;
			
		}		
		return str;
	}
	/**
	 * 0  居中，1，居左，2，居右，默认为0
	 * @param alignType
	 */
	public void setDataAlign(int alignType) {
		this.dataAlign = alignType;
	}

	public String getEditOption() {
		return editOption;
	}

	public void setEditOption(String editOption) {
		this.editOption = editOption;
	}

	public boolean isFreezen() {
		return freezen;
	}

	public void setFreezen(int freezenValue) {
		// Only exactly 1 sets frozen; 0, 2 or -1 all leave it false.
		this.freezen = freezenValue==1;
	}

	public String getOptionType() {
		// Codes 0 and 1 both map to textbox, as does any code past 5, so only 2 to 5 choose a
		// different editor.
		switch (optionType) {
		case 0:
			return "textbox";
		case 1:
			return "textbox";			
		case 2:
			return "checkbox";
		case 3:
			return "numberbox";
		case 4:
			return "datetimebox";
		case 5:
			return "combobox";
		default:
			return "textbox";
		}
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getTitleAlign() {
		String str="center";
		// Same mapping as getDataAlign, again with center for any unknown code.
		switch (titleAlign){
		case 0:
			str = "center";
			break;
		case 1:
			str = "left";
			break;
		case 2:
			str = "right";
			break;
			
		}		
		return str;
	}

	public void setTitleAlign(int titleAlign) {
		this.titleAlign = titleAlign;
	}

	public Object[] getVerifyMean() {
		return verifyMean;
	}

	public void setVerifyMean(String verifyMean) {
		this.verifyMean = StringTool.strToArray(verifyMean);
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	} 
}
