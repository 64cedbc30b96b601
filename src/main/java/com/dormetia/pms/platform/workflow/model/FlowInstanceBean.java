/*
 * Holds one flow instance row: ids and names, creator, dates, data status, run status, version and
 * last-opener details. Dates can be set as Date or as text parsed by DateTool, and several getters
 * turn null into "" or a default.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.tool.DateTool;

import java.util.Date;

/**
 * 流程实例对象 JXD7_WF_INSTANCE
 */
public class FlowInstanceBean extends BaseClass {

	private static final long serialVersionUID = 1L;
	/**
	 * 流程实例ID
	 */
	private String id;
	/**
	 * 流程实例名称
	 */
	private String name;
	private String flowId;
	private String flowName;
	/**
	 * Stored as Date; the String overloads of the setters parse text through DateTool.parseDate.
	 */
	private Date createDate;
	private Date endDate;
	private String createUserId;
	private String createUserName;
	/**
	 * Can be null; getDataStatusInt then reports the NORMAL id.
	 */
	private DataStatus dataStatus;
	/**
	 * 运行状态 见FlowInstance.RUNSTATUS_*
	 */
	private int runStatus;
	/**
	 * 版本 "7.2"
	 */
	private String version;
	/**
	 * 最后打开人姓名
	 */
	private String opener;
	private String openerId;
	/**
	 * 最后打开时间
	 */
	private String lastopentime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getCreateDateString() {
		// Formats the date twice and returns "" when the formatter gives null, for example when no
		// date was set.
		return DateTool.formatDateTime(createDate) == null ? "" : DateTool
				.formatDateTime(createDate);
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = DateTool.parseDate(createDate);
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getEndDateString() {
		return DateTool.formatDateTime(endDate) == null ? "" : DateTool
				.formatDateTime(endDate);
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = DateTool.parseDate(endDate);
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public DataStatus getDataStatus() {
		return dataStatus;
	}

	public int getDataStatusInt() {
		// Null status maps to DataStatus.NORMAL's id, so callers always get an int.
		return dataStatus == null ? DataStatus.NORMAL.getId() : dataStatus.getId();
	}

	public void setDataStatus(DataStatus dataStatus) {
		this.dataStatus = dataStatus;
	}

	public int getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(int runStatus) {
		this.runStatus = runStatus;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOpener() {
		// The opener getters return "" instead of null.
		return opener == null ? "" : opener;
	}

	public void setOpener(String opener) {
		this.opener = opener;
	}

	public String getOpenerId() {
		return openerId == null ? "" : openerId;
	}

	public void setOpenerId(String openerId) {
		this.openerId = openerId;
	}

	public String getLastopentime() {
		return lastopentime == null ? "" : lastopentime;
	}

	public void setLastopentime(String lastopentime) {
		this.lastopentime = lastopentime;
	}
}
