/*
 * Holds one flow parameter definition: name, type code, default value, and the form variable and
 * form ids it is bound to.
 */
package com.dormetia.pms.platform.workflow.model;

/**
 * 流程参数定义 JXD7_WF_PARAM
 */
public class FlowParameterBean {

  private int id;
  private String name;
  /** 参数类型 见FlowParameter.TYPE_* **/
  private int type;
  /** 默认值 **/
  private String value;
  /** 对应表单变量路径 **/
  private String formVariable;
  /**
   * These ints link the parameter to form variables and forms. No getter or setter relates them to
   * one another, so keeping them consistent is up to the callers.
   */
  private int formVariableId;
  private int formId;
  private int varType;
  private int paramFormId;
  private int formParamId;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getFormVariable() {
    return formVariable;
  }

  public void setFormVariable(String formVariable) {
    this.formVariable = formVariable;
  }

  public int getFormVariableId() {
    return formVariableId;
  }

  public void setFormVariableId(int formVariableId) {
    this.formVariableId = formVariableId;
  }

  public int getFormId() {
    return formId;
  }

  public void setFormId(int formId) {
    this.formId = formId;
  }

  public int getVarType() {
    return varType;
  }

  public void setVarType(int varType) {
    this.varType = varType;
  }

  public int getParamFormId() {
    return paramFormId;
  }

  public void setParamFormId(int paramFormId) {
    this.paramFormId = paramFormId;
  }

  public int getFormParamId() {
    return formParamId;
  }

  public void setFormParamId(int formParamId) {
    this.formParamId = formParamId;
  }
}
