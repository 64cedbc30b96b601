/*
 * Records one receiver on a flow node instance, with the same person, flow-instance, node-instance
 * and time fields as the operator bean. The date getters give "" when DateTool returns null.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.DateTool;

import java.util.Date;

/**
 * 流程操作/接收者对象 作用：他们一般是 流程 编号，节点实例和流程实例的组合，用来确定
 */
public class FlowReceiverBean extends BaseClass {

	private static final long serialVersionUID = 1L;
	private Date beginTime;
	private Date endTime;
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

	/**
	 * Unlike the operator bean, this type has a setter. Until it is called the field holds Java's
	 * int default of 0.
	 */
	private int type;

	public Date getBeginTime() {
		return beginTime;
	}

	/**
	 * formatDateTime is called twice, once for the null test and once for the value.
	 * getEndTimeString does the same.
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

	public void setType(int type) {
		this.type = type;
	}

}
