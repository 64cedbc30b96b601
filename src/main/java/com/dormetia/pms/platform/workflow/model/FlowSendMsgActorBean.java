/*
 * Extends the actor definition with the triggering action and the message text sent to those
 * actors.
 */
package com.dormetia.pms.platform.workflow.model;

/**
 * 发送消息的参与者 (JXD7_WF_FLOWNODE.SENDMSG)
 */
public class FlowSendMsgActorBean extends FlowActorBean {

  /** 触发动作 **/
  private String action;
  /** 消息内容 **/
  private String msg;

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }
}
