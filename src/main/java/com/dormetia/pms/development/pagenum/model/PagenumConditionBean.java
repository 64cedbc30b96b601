/*
 * Carries the conditions for a page-number template: a template id, a table id, field and
 * serial-condition lists, and a table condition. Field names and serial conditions are set as one
 * String and stored as arrays from StringTool.strToArray. The table condition stays a plain
 * String, unlike the Object[] that PagenumBean keeps.
 */
package com.dormetia.pms.development.pagenum.model;

import com.dormetia.pms.platform.tool.StringTool;

/**
 * 页号模板条件类
 */
public class PagenumConditionBean{
	/**
	 * 页号模板编号
	 */
	String pagenumPatternId;
	/**
	 * 字段列表
	 */
	String[] fieldNames;
	
	String tableId;
	/**
	 * 表达式条件
	 */
	String tableCondition;
	/**
	 * 流水号条件
	 */
	String[] serialContion;

	public String[] getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String fieldNames) {
		// The cast to String[] raises ClassCastException if the returned array has another runtime
		// type.
		this.fieldNames = (String[]) StringTool.strToArray(fieldNames);
	}

	public String getPagenumPatternId() {
		return pagenumPatternId;
	}

	public void setPagenumPatternId(String pagenumPatternId) {
		this.pagenumPatternId = pagenumPatternId;
	}


	public String[] getSerialContion() {
		return serialContion;
	}

	public void setSerialContion(String serialContion) {
		this.serialContion = (String[]) StringTool.strToArray(serialContion);
	}

	public String getTableCondition() {
		return tableCondition;
	}

	public void setTableCondition(String tableCondition) {
		this.tableCondition = tableCondition;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

}
