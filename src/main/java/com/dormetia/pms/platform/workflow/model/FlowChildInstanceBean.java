/*
 * Links a parent flow instance and one of its node ids to a child instance id; each accessor only
 * reads or writes its own field.
 */
package com.dormetia.pms.platform.workflow.model;

public class FlowChildInstanceBean {

  private String flowInstanceId;
  private int flowNodeId;
  /**
   * Capitalised field; the setter assigns it without "this." because its parameter name differs
   * from the field name in case.
   */
  private String ChildInstanceId;

  public String getChildInstanceId() {
    return ChildInstanceId;
  }

  public void setChildInstanceId(String childInstanceId) {
    ChildInstanceId = childInstanceId;
  }

  public String getFlowInstanceId() {
    return flowInstanceId;
  }

  public void setFlowInstanceId(String flowInstanceId) {
    this.flowInstanceId = flowInstanceId;
  }

  public int getFlowNodeId() {
    return flowNodeId;
  }

  public void setFlowNodeId(int flowNodeId) {
    this.flowNodeId = flowNodeId;
  }

}
