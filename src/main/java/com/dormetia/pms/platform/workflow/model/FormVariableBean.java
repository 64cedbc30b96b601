/*
 * Holds one form variable definition: id, name, the flow form it belongs to, its path and a type
 * code.
 */
package com.dormetia.pms.platform.workflow.model;

/**
 * 表单变量 JXD7_WF_FORMVAR
 */
public class FormVariableBean {

  private int id;
  private String name;
  /** 流程表单ID **/
  private int formId;
  /**
   * Stored as given; this class does not check or parse the path.
   */
  private String path;
  private int type;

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

  public int getFormId() {
    return formId;
  }

  public void setFormId(int formId) {
    this.formId = formId;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
