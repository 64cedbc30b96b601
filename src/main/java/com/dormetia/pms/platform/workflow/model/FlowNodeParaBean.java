/*
 * Holds one parameter value for a flow node: node id, parameter id, name, an untyped value and a
 * type code.
 */
package com.dormetia.pms.platform.workflow.model;

/**
 * 节点参数值 JXD7_WF_NODEPARAM
 */
public class FlowNodeParaBean {

  private int flowNodeId;
  /**
   * paramId and type have setters but no getters in this class.
   */
  private int paramId;
  private String paramName;
  /**
   * Declared as Object, so any value type can be stored; callers must cast when reading it.
   */
  private Object paramValue;
  private int type;

  public int getFlowNodeId() {
    return flowNodeId;
  }

  public void setFlowNodeId(int flowNodeId) {
    this.flowNodeId = flowNodeId;
  }

  public void setParamId(int paramId) {
    this.paramId = paramId;
  }

  public String getParamName() {
    return paramName;
  }

  public void setParamName(String paramName) {
    this.paramName = paramName;
  }

  public Object getParamValue() {
    return paramValue;
  }

  public void setParamValue(Object paramValue) {
    this.paramValue = paramValue;
  }

  public void setType(int type) {
    this.type = type;
  }
}
