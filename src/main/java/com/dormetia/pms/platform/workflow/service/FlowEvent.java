/*
 * Holds one workflow event copied from a FlowEventBean and lets its configured actions be
 * registered on a BaseObject under the event code. load must run before registerEvent, because
 * registerEvent walks the actions list that load sets. When one action fails to register, the
 * failure is logged with the event code and the action's class and method, and the loop moves on
 * to the next action.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.workflow.model.FlowEventActionBean;
import com.dormetia.pms.platform.workflow.model.FlowEventBean;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 事件业务类
 * <p>
 * 在事件中执行的时候，当遇到异常时，不抛出异常，只记录日志
 * </p>
 */
public class FlowEvent extends BaseClass {
	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(Flow.class);
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	private int nodeId;
	/**
	 * Copied from the bean by load. The getters below are the only way to read it.
	 */
	private int eventId;
	private String eventCode;
	private int actionType;
	/**
	 * Each element is read as a FlowEventActionBean by registerEvent.
	 */
	private List actions;

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	/**
	 * 加载事件
	 */
	public void load(FlowEventBean model) {
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		nodeId = model.getNodeId();
		eventId = model.getEventId();
		eventCode = model.getEventCode();
		actions = model.getActions();
		actionType = model.getActionType();
		// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	}

	/**
	 * 执行当前事件
	 * 
	 * @return 执行是否成功
	 */
	public boolean execute(FlowInstance flowInstance, int nodeInstanceId) {
		boolean success = false;
		return success;
	}

	// ---------------------------------------------------------------------------------------

	/**
	 * 生成当前事件的JavaScript事件
	 * 
	 * @return 当前事件的JavaScript定义代码,DEFAULT
	 */
	public String toJavascript() {
		StringBuffer js = new StringBuffer(512);
		return js.toString();
	}

	// ----------------------------------------------------------
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// Get、Set方法
	public int getNodeId() {
		return nodeId;
	}

	public int getEventId() {
		return eventId;
	}

	public String getEventCode() {
		return eventCode;
	}

	public int getActionType() {
		return actionType;
	}

	public List getActions() {
		return actions;
	}

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	public void registerEvent(BaseObject baseObject) {
		// The cast is outside the try. Only failures raised by on are logged and skipped, while an
		// element of another type throws out of the method.
		for (int i = 0; i < actions.size(); i++) {
			FlowEventActionBean action = (FlowEventActionBean) actions.get(i);
			try {
				// Every action is registered under the same eventCode, so a BaseObject gets one
				// handler per action for this event name.
				baseObject.on(eventCode, action.getClassName(),
						action.getMethodName(), action.getInvokeType(),
						action.getException());
			} catch (Exception exp) {
				// The exception is not rethrown, so the actions after this one still get
				// registered.
				log.error("为流程实例注册事件失败：事件名称=" + eventCode + ",方法名称="
						+ action.getClassName() + "," + action.getMethodName());
			}
		}
	}
}
