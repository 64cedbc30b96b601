/*
 * Holds one node instance of a running workflow: its ids, flow and node names, run and take
 * status, timestamps, creator and opener, and links to the node instances before and after it.
 * Callers can set the link lists from a string through StringTool or from a collection or array.
 * Getters then return them raw or turn them back into a string. Each Date field has a matching
 * *String getter that formats it through DateTool and gives "" whenever the formatter returns
 * null. getNotes likewise gives "" when no notes are set.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流程实例节点对象
 */
public final class FlowNodeInstanceBean extends BaseClass {

	private static final long serialVersionUID = 1L;
	/**
	 * UUID
	 */
	private String flowInstanceId;

	/**
	 * 节点实例编号
	 */
	private int nodeInstanceId;

	private String flowId;
	/**
	 * 流程名称
	 */
	private String flowName;
	/**
	 * 流程节点编号
	 */
	private int flowNodeId;
	/**
	 * 流程节点名称
	 */
	private String flowNodeName;
	/**
	 * 状态说明 =填写进度
	 */
	private String statusName;
	/**
	 * 运行状态 0开始流转 1挂起运行中 2终止 3流程结束
	 */
	private int runStatus;
	/**
	 * 正常开始标志
	 */
	private int runStatusNoteStart;
	/**
	 * 正常到达标志 
	 */
	private int runStatusNoteStop;
	/**
	 * 承办状态 未接收 未阅读 已阅读 已完成
	 * 是否接收承办人 0：为接收
	 */
	private int takeStatus;

	private Date beginTime;
	private Date overTime;
	private Date endTime;
	/**
	 * 一个节点的多个前置节点。一般只用第一个
	 */
	private int[] preNodeInstanceIds;
	/**
	 * 下一个节点
	 */
	private List<Integer> nextNodeInstanceIds;
	/**
	 * 需要流转的开始 前置节点
	 */
	private int vPreNodeInstanceId;

	/**
	 * 需要流转的开始 下一个节点
	 */
	private int vNextNodeInstanceId;

	private Date createTime;
	/**
	 * 创建者
	 */
	private String createUserId;
	private String createUserName;

	/**
	 * 被接收时的用户
	 */
	private String openerId;
	/**
	 * 被接收时的用户名
	 */
	private String openerName;

	private Date openerTime;
	private String isAutoDeal;
	
	//备注
	private String notes;
	
	public Date getBeginTime() {
		return beginTime;
	}

	/**
	 * formatDateTime is called twice, once for the null test and once for the value.
	 * getCreateTimeString, getEndTimeString, getOpenerTimeString and getOverTimeString follow the
	 * same pattern.
	 */
	public String getBeginTimeString() {
		return DateTool.formatDateTime(beginTime) == null ? "" : DateTool
				.formatDateTime(beginTime);
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public int getRunStatusNoteStart() {
		return runStatusNoteStart;
	}

	public void setRunStatusNoteStart(int runStatusNoteStart) {
		this.runStatusNoteStart = runStatusNoteStart;
	}

	public int getRunStatusNoteStop() {
		return runStatusNoteStop;
	}

	public void setRunStatusNoteStop(int runStatusNoteStop) {
		this.runStatusNoteStop = runStatusNoteStop;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getCreateTimeString() {
		return DateTool.formatDateTime(createTime) == null ? "" : DateTool
				.formatDateTime(createTime);
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the stored list itself, not a copy. It stays null until one of the two setters runs.
	 */
	public List<Integer> getNextNodeInstanceIds() {
		return nextNodeInstanceIds;
	}

	/**
	 * 自动添加进去
	 * 
	 * @param _nextNodeInstanceIds
	 */
	public void setNextNodeInstanceIds(String _nextNodeInstanceIds) {
		// The list is replaced before the empty check, so empty input still leaves an empty list
		// rather than null. getNextNodeInstanceIdsString depends on that, since it calls toArray
		// on the field.
		nextNodeInstanceIds = new ArrayList<Integer>();
		if (StringTool.isEmpty(_nextNodeInstanceIds)) {
			return;
		}
		// Each element from StringTool.strToArray is turned into text and read with
		// Integer.parseInt. A non-numeric element throws NumberFormatException, and the list keeps
		// only the ids added before it.
		Object[] strArr = StringTool.strToArray(_nextNodeInstanceIds);
		for (Object item : strArr) {
			nextNodeInstanceIds.add(Integer.parseInt(item.toString()));
		}
	}
	
	/**
	 * 直接设置为传入的集合
	 * @param nextNodeInstanceIds
	 */
	public void setNextNodeInstanceIds(List<Integer> nextNodeInstanceIds) {
		// Stores the caller's list by reference. Passing null makes a later
		// getNextNodeInstanceIdsString call fail on toArray.
		this.nextNodeInstanceIds = nextNodeInstanceIds;
	}

	public String getNextNodeInstanceIdsString() {
		Object[] arr = nextNodeInstanceIds.toArray();
		return StringTool.arrayToStr(arr);
	}

	public int getvPreNodeInstanceId() {
		return vPreNodeInstanceId;
	}

	public void setvPreNodeInstanceId(int vPreNodeInstanceId) {
		this.vPreNodeInstanceId = vPreNodeInstanceId;
	}

	public int getvNextNodeInstanceId() {
		return vNextNodeInstanceId;
	}

	public void setvNextNodeInstanceId(int vNextNodeInstanceId) {
		this.vNextNodeInstanceId = vNextNodeInstanceId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String _createUserId) {
		createUserId = _createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String _createUserName) {
		createUserName = _createUserName;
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

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getFlowInstanceId() {
		return flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId) {
		this.flowInstanceId = flowInstanceId;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public int getFlowNodeId() {
		return flowNodeId;
	}

	public void setFlowNodeId(int flowNodeId) {
		this.flowNodeId = flowNodeId;
	}

	public String getFlowNodeName() {
		return flowNodeName;
	}

	public void setFlowNodeName(String flowNodeName) {
		this.flowNodeName = flowNodeName;
	}

	public int getNodeInstanceId() {
		return nodeInstanceId;
	}

	public void setNodeInstanceId(int nodeInstanceId) {
		this.nodeInstanceId = nodeInstanceId;
	}

	public String getOpenerId() {
		return openerId;
	}

	public void setOpenerId(String _openerId) {
		openerId = _openerId;
	}

	public String getOpenerName() {
		return openerName;
	}

	public void setOpenerName(String _openerName) {
		openerName = _openerName;
	}

	public Date getOpenerTime() {
		return openerTime;
	}

	public String getOpenerTimeString() {
		return DateTool.formatDateTime(openerTime) == null ? "" : DateTool
				.formatDateTime(openerTime);
	}

	public String getOverTimeString() {
		return DateTool.formatDateTime(overTime) == null ? "" : DateTool
				.formatDateTime(overTime);
	}

	public void setOpenerTime(Date _openerTime) {
		openerTime = _openerTime;
	}

	/**
	 * Gives an empty array instead of null. Otherwise it returns the internal array itself, so a
	 * caller that changes it changes this bean.
	 */
	public int[] getPreNodeInstanceIds() {
		if (preNodeInstanceIds == null) {
			return new int[0];
		}
		return preNodeInstanceIds;
	}

	public String getPreNodeInstanceIdsString() {
		// Passes the raw field, not the null-guarded result of getPreNodeInstanceIds, so the field
		// may be null here.
		return StringTool.arrayToStr(preNodeInstanceIds);
	}

	/**
	 * 自动添加进去
	 * 
	 * @param preNodeInstanceIds
	 */
	public void setPreNodeInstanceIds(String preNodeInstanceIds) {
		// A null string, or one that strToArray turns into null or nothing, keeps the earlier
		// array. This setter never clears the links.
		if (preNodeInstanceIds == null) {
			return;
		}
		Object[] temp = StringTool.strToArray(preNodeInstanceIds);
		if (temp == null || temp.length == 0) {
			return;
		}
		// This cast needs strToArray to return an actual Integer[], or it throws
		// ClassCastException. The string setter for next ids instead parses each element's text.
		Integer[] ids = (Integer[]) temp;
		this.preNodeInstanceIds = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Auto-unboxing copies each Integer into the primitive array. A null element throws
			// NullPointerException.
			this.preNodeInstanceIds[i] = ids[i];
		}
	}
	/**
	 * 直接设置为传入的集合
	 * @param preNodeInstanceIds
	 */
	public void setPreNodeInstanceIds(int[] preNodeInstanceIds) {
		// Stores the caller's array by reference, and null is kept as given.
		this.preNodeInstanceIds = preNodeInstanceIds;
	}

	public int getRunStatus() {
		return runStatus;
	}

	public int getTakeStatus() {
		return takeStatus;
	}

	public void setRunStatus(int _runStatus) {
		runStatus = _runStatus;
	}

	public void setTakeStatus(int _takeStatus) {
		takeStatus = _takeStatus;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public Date getOverTime() {
		return overTime;
	}

	public void setOverTime(Date overTime) {
		this.overTime = overTime;
	}

	public String getNotes() {
		if(notes!=null){
			return notes;
		}else{
			return "";
		}
		
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getIsAutoDeal() {
		return isAutoDeal;
	}

	public void setIsAutoDeal(String isAutoDeal) {
		this.isAutoDeal = isAutoDeal;
	}
}
