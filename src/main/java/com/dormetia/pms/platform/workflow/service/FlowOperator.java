/*
 * Holds one operator assigned to a node instance of a workflow instance, mirroring a
 * FlowOperatorBean row and tracking its change state in dataModify. load copies a bean in and
 * marks it SAVED, and create does the same but marks it NEW. The begin and end time setters turn
 * SAVED into MODIFY, and delete marks DELETE. save copies the fields back into the held bean and
 * passes it, with the current state, to the shared dao, then resets the state to SAVED.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowOperatorBean;

import java.util.Date;

/**
 * 节点操作员
 */
public class FlowOperator extends BaseClass {
	private static final long serialVersionUID = 1L;

	/** 工作流数据连接 **/
	protected static FlowInstanceDao dao = FlowInstanceDao.createInstance();

	/** 流程实例ID **/
	private String FlowInstanceId;

	/** 节点实例ID **/
	private int nodeInstanceId;

	/** 操作员ID **/
	private String operatorId;

	/** 操作员名称 **/
	private String operatorName;

	/** 开始时间 **/
	private Date beginTime;

	/** 结束时间 **/
	private Date endTime;

	/**
	 * Read from the bean on load but never copied back by save.
	 */
	private int type = 0;

	/** 数据修改记录 **/
	private DataModify dataModify;

	/** 操作员表数据库对象 **/
	private FlowOperatorBean model;

	/**
	 * Leaves model and dataModify null, so load must run before save or either time setter, since
	 * those dereference them.
	 */
	public FlowOperator() {
	}

	public FlowOperator(FlowOperatorBean model) {
		this();
		load(model);
	}

	/**
	 * 将操作员表数据库对象赋给工作流操作员对象
	 * 
	 * @param model
	 *            操作员表数据库对象
	 */
	public void load(FlowOperatorBean model) {
		this.model = model;
		FlowInstanceId = model.getFlowInstanceId();
		beginTime = model.getBeginTime();
		endTime = model.getEndTime();
		nodeInstanceId = model.getNodeInstanceId();
		operatorId = model.getOperatorId();
		type = model.getType();
		operatorName = model.getOperatorName();

		dataModify = DataModify.SAVED;
	}

	/**
	 * 创建操作员。
	 */
	public static FlowOperator create(FlowOperatorBean model) {
		FlowOperator operator = new FlowOperator(model);
		operator.dataModify = DataModify.NEW;
		return operator;
	}

	/**
	 * 获取操作员ID
	 * 
	 * @return 操作员ID
	 */
	public String getOperatorId() {
		return operatorId;
	}

	/**
	 * 将操作员保存到工作流操作员表的数据库操作方法
	 * 
	 * @param sumbiting
	 *            提交标志，为true时同时保存结束时间
	 * @throws Exception
	 */
	public void save(boolean sumbiting) throws Exception {
		// Unchanged operators skip the database; NEW, MODIFY and DELETE all go through the same
		// dao call, with the state passed along with the bean.
		if (!dataModify.is(DataModify.SAVED)) {
			model.setFlowInstanceId(FlowInstanceId);
			model.setBeginTime(beginTime);
			// Without the submit flag the bean keeps the end time it had when loaded, so an end
			// time set only in memory is not written.
			if (sumbiting)
				model.setEndTime(endTime);
			model.setNodeInstanceId(nodeInstanceId);
			model.setOperatorId(operatorId);
			model.setOperatorName(operatorName);
			dao.saveNodeInstanceOperator(model, dataModify);
		}
		dataModify = DataModify.SAVED;
	}

	/**
	 * 删除操作。
	 */
	public void delete() {
		// Only marks the operator; nothing reaches the database until save runs.
		dataModify = DataModify.DELETE;
	}

	/**
	 * 设置节点结束时间
	 * 
	 * @param endTime
	 *            节点结束时间
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		// An operator with no begin time takes the end time as its begin time as well, so both are
		// equal.
		if (beginTime == null)
			beginTime = endTime;
		if (dataModify.equals(DataModify.SAVED))
			dataModify = DataModify.MODIFY;
	}

	/**
	 * 获取节点开始时间
	 * 
	 * @return 节点开始时间
	 */
	public Date getBeginTime() {
		return beginTime;
	}

	/**
	 * 设置节点开始时间
	 * 
	 * @param beginTime
	 *            节点开始时间
	 */
	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
		if (dataModify.equals(DataModify.SAVED))
			dataModify = DataModify.MODIFY;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getType() {
		return type;
	}

}
