/*
 * Links a flow instance and a flow form id to a form instance id; each accessor only reads or
 * writes its own field.
 */
package com.dormetia.pms.platform.workflow.model;

public class FlowFormInstanceBean {

  private String flowInstanceId;
  /**
   * An int, unlike the two String instance ids.
   */
  private int flowFormId;
  private String formInstanceId;

  public int getFlowFormId() {
    return flowFormId;
  }

  public void setFlowFormId(int flowFormId) {
    this.flowFormId = flowFormId;
  }

  public String getFlowInstanceId() {
    return flowInstanceId;
  }

  public void setFlowInstanceId(String flowInstanceId) {
    this.flowInstanceId = flowInstanceId;
  }

  public String getFormInstanceId() {
    return formInstanceId;
  }

  public void setFormInstanceId(String formInstanceId) {
    this.formInstanceId = formInstanceId;
  }
}
