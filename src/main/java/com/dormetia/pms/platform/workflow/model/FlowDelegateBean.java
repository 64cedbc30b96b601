/*
 * Holds one delegation record for a node instance of a flow instance: who delegated, to whom, why,
 * and when it was created.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.BaseClass;

import java.util.Date;

/**
 * 代办对象 JXD7_WF_DELEGATE
 */
public class FlowDelegateBean extends BaseClass {

	private static final long serialVersionUID = 1L;
	private String delegateId;
	private String flowInstanceId;
	/**
	 * Identifies the node instance within flowInstanceId.
	 */
	private int nodeInstanceId;
	/**
	 * 代办发起人
	 */
	private String operator;
	private String reason;
	/**
	 * This class provides a getter but no setter, so the field reads 0 unless it is set outside
	 * this class.
	 */
	private int delegateType;
	/**
	 * 代办给谁 json: 用户ID-类型
	 */
	private String delegateTo;
	/**
	 * 回收代办原因
	 */
	private String backReason = "";
	private Date createTime;

	public String getDelegateId() {
		return delegateId;
	}

	public void setDelegateId(String delegateId) {
		this.delegateId = delegateId;
	}

	public String getFlowInstanceId() {
		return flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId) {
		this.flowInstanceId = flowInstanceId;
	}

	public int getNodeInstanceId() {
		return nodeInstanceId;
	}

	public void setNodeInstanceId(int nodeInstanceId) {
		this.nodeInstanceId = nodeInstanceId;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getDelegateType() {
		return delegateType;
	}

	public String getDelegateTo() {
		return delegateTo;
	}

	public void setDelegateTo(String delegateTo) {
		this.delegateTo = delegateTo;
	}

	public String getBackReason() {
		return backReason;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
