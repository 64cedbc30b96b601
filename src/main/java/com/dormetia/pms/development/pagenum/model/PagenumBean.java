/*
 * Holds one page-number template's settings as mutable fields with paired accessors, so a caller
 * fills it through setters and reads values back through getters. Most setters store their
 * argument unchanged. The field-list, serial-condition and table-condition setters instead take
 * one String and keep the array that StringTool.strToArray builds from it, so those getters return
 * arrays rather than the text passed in. Nothing checks or defaults values: unset int fields read
 * as 0 and unset references as null.
 */
package com.dormetia.pms.development.pagenum.model;

import com.dormetia.pms.platform.tool.StringTool;

public class PagenumBean{
	  /**
   * 页号模板编号
   */
   String pagePatternid;
  /**
   * 页号模板名称
   */
  String pageName;
  /**
   * 流水号周期
   */
  int serialCycle;
  /**
   * 流水号长度
   */
  int serialLength;
  /**
   * 起始号码
   */
  int startNum;
  /**
   * 动态页号内容
   */
  String pageContent;
  /**
   * 自定义类
   */
  String pageClass;
  /**
   * 字段列表
   */
  String[] fieldNames;
  
  String tableId;
  /**
   * 表名
   */
  String tableName;
  /**
   * 表达式条件
   */
  Object[] tableCondition;
  /**
   * 流水号条件
   */
  String[] serialContion;
  
  public String getPageClass() {
    return pageClass;
  }

  public void setPageClass(String pageClass) {
    this.pageClass = pageClass;
  }
  
  public String getPageContent() {
    return pageContent;
  }
  
  public void setPageContent(String pageContent) {
    this.pageContent = pageContent;
  }
  
  public String getPageName() {
    return pageName;
  }
  
  public void setPageName(String pageName) {
    this.pageName = pageName;
  }
  
  public String getPagePatternid() {
    return pagePatternid;
  }
  
  public void setPagePatternid(String pagePatternid) {
    this.pagePatternid = pagePatternid;
  }
  
  public int getSerialCycle() {
    return serialCycle;
  }
  
  public void setSerialCycle(int serialCycle) {
    this.serialCycle = serialCycle;
  }
  
  public int getSerialLength() {
    return serialLength;
  }
  
  public void setSerialLength(int serialLength) {
    this.serialLength = serialLength;
  }
  
  public int getStartNum() {
    return startNum;
  }
  
  public void setStartNum(int startNum) {
    this.startNum = startNum;
  }
  
  public String[] getFieldNames() {
    return fieldNames;
  }
  
  /**
   * Takes text, not an array, and the result of StringTool.strToArray is cast to String[]; a
   * returned array of any other runtime type raises ClassCastException here.
   */
  public void setFieldNames(String fieldNames) {    
    this.fieldNames = (String[])StringTool.strToArray(fieldNames);
  }
  
  public String[] getSerialContion() {
    return serialContion;
  }
  
  public void setSerialContion(String serialContion) {
    this.serialContion = (String[])StringTool.strToArray(serialContion);
  }
  
  public Object[] getTableCondition() {
    return tableCondition;
  }
  
  /**
   * Unlike the other two list setters, the result is kept uncast as Object[], which is why
   * getTableCondition returns Object[] rather than String[].
   */
  public void setTableCondition(String tableCondition) {
    this.tableCondition = StringTool.strToArray(tableCondition);
  }

  public String getTableId() {
    return tableId;
  }

  public void setTableId(String tableId) {
    this.tableId = tableId;
  }

}
