/*
 * Holds one flow form definition: its id, name, the node that creates it, a pattern id and a URL.
 */
package com.dormetia.pms.platform.workflow.model;

/**
 * 流程表单 JXD7_WF_FORM
 */
public class FlowFormBean {

  /** 流程表单ID FLOWFORMID **/
  private int id;
  private String name;
  /** 创建表单的节点 **/
  private int createNodeId;
  /**
   * The pattern id and URL are kept as given; this class never derives one from the other.
   */
  private String formPatternId;
  private String formUrl;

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

  public int getCreateNodeId() {
    return createNodeId;
  }

  public void setCreateNodeId(int createNodeId) {
    this.createNodeId = createNodeId;
  }

  public String getFormPatternId() {
    return formPatternId;
  }

  public void setFormPatternId(String formPatternId) {
    this.formPatternId = formPatternId;
  }

  public String getFormUrl() {
    return formUrl;
  }

  public void setFormUrl(String formUrl) {
    this.formUrl = formUrl;
  }
}
