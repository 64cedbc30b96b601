/*
 * Holds one transition between flow nodes: its type, source, target, condition id and whether it
 * can be taken back.
 */
package com.dormetia.pms.platform.workflow.model;

/**
 * 流程跳转 JXD7_WF_FLOWTRANS
 */
public class FlowTransBean {

  private int id;
  /** 0正常 1退回 **/
  private int type;
  /**
   * The transition's endpoints are stored as ints with no check here that they refer to existing
   * nodes.
   */
  private int from;
  private int to;
  /** 条件ID **/
  private int condition;
  /** 是否可收回 **/
  private boolean canUntread;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getFrom() {
    return from;
  }

  public void setFrom(int from) {
    this.from = from;
  }

  public int getTo() {
    return to;
  }

  public void setTo(int to) {
    this.to = to;
  }

  public int getCondition() {
    return condition;
  }

  public void setCondition(int condition) {
    this.condition = condition;
  }

  public boolean isCanUntread() {
    return canUntread;
  }

  public void setCanUntread(boolean canUntread) {
    this.canUntread = canUntread;
  }
}
