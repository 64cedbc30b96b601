/*
 * Records one operator on a flow node instance: who the person is, which flow instance and node
 * instance they belong to, and when their work began and ended. The two *String getters format the
 * dates through DateTool and give "" when it returns null.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.DateTool;

import java.util.Date;

/**
 * 流程操作者/接收者对象 作用：在可用的候选人中通过 formId，flowId，nodeInstanceId 和 flowInstanceId
 * 来确定流程的进展 用于流程办结后还能查阅流程相关人 这种类型的用户(OperatorBeand和receiver)到了后不允许自定义流转，且不能重复发送
 */
public class FlowOperatorBean extends BaseClass {

	private static final long serialVersionUID = 1L;
	private Date beginTime;

	private Date endTime;
	/**
	 * 0：候选人，1：选择人，2：void
	 */
	private int type = 0;
	/**
	 * 节点实例编号
	 */
	private int nodeInstanceId;
	/**
	 * 操作人编号
	 */
	private String operatorId;
	/**
	 * 操作人姓名
	 */
	private String operatorName;
	/**
	 * 流程实例编号
	 */
	private String FlowInstanceId;

	public Date getBeginTime() {
		return beginTime;
	}

	/**
	 * formatDateTime is called twice, once for the null test and once for the value.
	 * getEndTimeString does the same for endTime.
	 */
	public String getBeginTimeString() {
		return DateTool.formatDateTime(beginTime) == null ? "" : DateTool
				.formatDateTime(beginTime);
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getEndTimeString() {
		return DateTool.formatDateTime(endTime) == null ? "" : DateTool
				.formatDateTime(endTime);
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getNodeInstanceId() {
		return nodeInstanceId;
	}

	public void setNodeInstanceId(int nodeInstanceId) {
		this.nodeInstanceId = nodeInstanceId;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getFlowInstanceId() {
		return FlowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId) {
		FlowInstanceId = flowInstanceId;
	}

	public int getType() {
		return type;
	}

}
