/*
 * Mutable holder for one agent record: a source and a target, each an id string with an int type
 * code, plus flow and node ids, a start and end time, a reason, and display names for both
 * parties, the flow and the node. Every accessor only reads or writes its own field, with no
 * checks, so nulls and any int code pass through unchanged.
 */
package com.dormetia.pms.platform.workflow.model;

public class FlowAgentBean {

  /**
   * The accessors keep this spelling (getAgengtId/setAgengtId), so callers and any property-name
   * binding must use it as written.
   */
  private String agengtId;
  private String flowId;
  /**
   * An int, unlike the String flowId; it reads 0 until set.
   */
  private int nodeId;
  /**
   * The three type codes are plain ints that default to 0; this class defines no constants for
   * them and checks no range.
   */
  private int agentType;
  private int agentFromType;
  private String agentFrom;
  private int agentToType;
  private String agentTo;
  /**
   * Both times are kept as raw strings with no parsing, so any format or null is accepted, and any
   * time comparison is left to the caller.
   */
  private String startTime;
  private String endTime;
  /**
   * Spelled reson, matching getReson/setReson.
   */
  private String reson;
  private String agentFromName;
  private String agentToName;
  private String flowName;
  private String nodeName;

  public String getAgentFrom() {
    return agentFrom;
  }

  public void setAgentFrom(String agentFrom) {
    this.agentFrom = agentFrom;
  }

  public int getAgentFromType() {
    return agentFromType;
  }

  public void setAgentFromType(int agentFromType) {
    this.agentFromType = agentFromType;
  }

  public String getAgentTo() {
    return agentTo;
  }

  public void setAgentTo(String agentTo) {
    this.agentTo = agentTo;
  }

  public int getAgentToType() {
    return agentToType;
  }

  public void setAgentToType(int agentToType) {
    this.agentToType = agentToType;
  }

  public int getAgentType() {
    return agentType;
  }

  public void setAgentType(int agentType) {
    this.agentType = agentType;
  }

  public String getFlowId() {
    return flowId;
  }

  public void setFlowId(String flowId) {
    this.flowId = flowId;
  }

  public int getNodeId() {
    return nodeId;
  }

  public void setNodeId(int nodeId) {
    this.nodeId = nodeId;
  }

  public String getAgengtId() {
    return agengtId;
  }

  public void setAgengtId(String agengtId) {
    this.agengtId = agengtId;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getReson() {
    return reson;
  }

  public void setReson(String reson) {
    this.reson = reson;
  }

  public String getAgentFromName() {
    return agentFromName;
  }

  public void setAgentFromName(String agentFromName) {
    this.agentFromName = agentFromName;
  }

  public String getAgentToName() {
    return agentToName;
  }

  public void setAgentToName(String agentToName) {
    this.agentToName = agentToName;
  }

  public String getFlowName() {
    return flowName;
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

}
