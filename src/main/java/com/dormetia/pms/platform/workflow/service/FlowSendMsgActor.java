/*
 * Pairs a FlowActor with a message action and text for workflow notifications, built only through
 * createInstance from a FlowSendMsgActorBean because the constructor is private; resolving who
 * receives the message is left to the wrapped FlowActor.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.workflow.model.FlowSendMsgActorBean;

import java.util.Map;

public class FlowSendMsgActor extends BaseClass {

	private static final long serialVersionUID = 1;

	/**
	 * 要发送消息的参与者
	 */
	protected FlowActor actor;

	/**
	 * 发送动作
	 */
	protected String action;

	/**
	 * 发送消息的内容
	 */
	protected String msg;

	private FlowSendMsgActor() {
	}

	public static FlowSendMsgActor createInstance(
			FlowSendMsgActorBean model) throws Exception {
		FlowSendMsgActor sendMsgActor = new FlowSendMsgActor();
		sendMsgActor.actor = FlowActor.createInstance(model);
		sendMsgActor.action = model.getAction();
		sendMsgActor.msg = model.getMsg();
		return sendMsgActor;
	}

	/**
	 * 获得要发送消息的原始参与者
	 * 
	 * @param flowInstance
	 */
	public Map getOriginalActors(FlowInstance flowInstance, int nodeInstanceId) {
		// The map comes straight from the wrapped FlowActor for this instance and node instance.
		return actor.getOriginalActors(flowInstance, nodeInstanceId);
	}

	/**
	 * 获得发送消息的标识
	 * 
	 * @return
	 */
	public String getAction() {
		return action;
	}

	/**
	 * 获得发送消息的内容
	 * 
	 * @return
	 */
	public String getMsg() {
		return msg;
	}

}
