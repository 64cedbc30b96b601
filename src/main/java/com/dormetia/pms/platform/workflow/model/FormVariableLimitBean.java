/*
 * Holds the permission level one node has on one form variable of a flow form, along with the
 * variable's path.
 */
package com.dormetia.pms.platform.workflow.model;

/**
 * 节点上表单变量权限 JXD7_WF_FORMVARLIMIT
 */
public class FormVariableLimitBean {

  /** 变量ID **/
  private int id;
  private int nodeId;
  private int flowFormId;
  /**
   * Kept as a plain int code; this class attaches no meaning to the value.
   */
  private int limit;
  private String path;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getNodeId() {
    return nodeId;
  }

  public void setNodeId(int nodeId) {
    this.nodeId = nodeId;
  }

  public int getFlowFormId() {
    return flowFormId;
  }

  public void setFlowFormId(int flowFormId) {
    this.flowFormId = flowFormId;
  }

  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
