/*
 * Represents one receiver of a node instance, backed by a FlowReceiverBean and a DataModify state
 * that decides whether save writes through the shared FlowInstanceDao. Loading marks it SAVED,
 * create marks it NEW, the date setters turn SAVED into MODIFY and delete marks DELETE; save
 * copies fields back into the bean, passes bean and state to the DAO unless the state is SAVED,
 * then resets it to SAVED.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowReceiverBean;

import java.util.Date;

/**
 * 表示一个流程接收人
 * 
 * 
 */
public class FlowReceiver extends BaseClass {

	private static final long serialVersionUID = 1;

	/**
	 * 数据库操作类
	 */
	protected static FlowInstanceDao dao = FlowInstanceDao.createInstance();

	/**
	 * 所属流程实例
	 */
	private String FlowInstanceId;

	/**
	 * 所属节点ID
	 */
	private int nodeInstanceId;

	/**
	 * 操作者ID
	 */
	private String operatorId;

	/**
	 * 操作者名称
	 */
	private String operatorName;

	/**
	 * 开始时间
	 */
	private Date beginTime;

	/**
	 * 结束时间
	 */
	private Date endTime;

	/**
	 * 接收类型
	 */
	private int type;

	public static int TYPE_NORMAL = 0; // 正常

	public static int TYPE_AGENT = 1; // 代理

	public static int TYPE_DELEGATE = 2; // 委托

	public static int TYPE_HELP = 3; // 协办

	/**
	 * 数据更新策略
	 */
	private DataModify dataModify;

	/**
	 * 数据bean对象
	 */
	private FlowReceiverBean model;

	public FlowReceiver() {

	}

	public FlowReceiver(FlowReceiverBean model) {
		this();
		load(model);
	}

	public void load(FlowReceiverBean model) {
		this.model = model;
		FlowInstanceId = model.getFlowInstanceId();
		beginTime = model.getBeginTime();
		endTime = model.getEndTime();
		nodeInstanceId = model.getNodeInstanceId();
		operatorId = model.getOperatorId();
		operatorName = model.getOperatorName();
		type = model.getType();
		// A loaded receiver counts as already stored, so save skips it until a setter or delete
		// changes the state.
		dataModify = DataModify.SAVED;
	}

	/**
	 * 新建数据对象
	 * 
	 * @param model
	 * @return
	 */
	public static FlowReceiver create(FlowReceiverBean model) {
		FlowReceiver operator = new FlowReceiver(model);
		// Replaces the SAVED state set by the constructor, so the first save hands NEW to the DAO.
		operator.dataModify = DataModify.NEW;
		return operator;
	}

	/**
	 * 获得操作人ID
	 * 
	 * @return
	 */
	public String getOperatorId() {
		return operatorId;
	}

	/**
	 * 保存数据到数据库
	 */
	public void save(boolean sumbiting) throws Exception {
		if (!dataModify.is(DataModify.SAVED)) {

			model.setFlowInstanceId(FlowInstanceId);
			model.setBeginTime(beginTime);
			// Without submitting, the bean keeps its earlier end time even after setEndTime.
			if (sumbiting)
				model.setEndTime(endTime);
			model.setNodeInstanceId(nodeInstanceId);
			model.setOperatorId(operatorId);
			model.setOperatorName(operatorName);
			model.setType(type);

			dao.saveNodeInstanceReceiver(model, dataModify);
		}
		// Reached only if the DAO call returns, so a failed save leaves the state unchanged.
		dataModify = DataModify.SAVED;
	}

	/**
	 * 删除数据
	 */
	public void delete() {
		// Nothing is removed here; the DAO sees DELETE on the next save.
		dataModify = DataModify.DELETE;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		// Only SAVED becomes MODIFY, so a NEW or DELETE state survives the change.
		if (dataModify.equals(DataModify.SAVED))
			dataModify = DataModify.MODIFY;
	}

	public Date getBeginTime() {
		return beginTime;
	}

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
		return this.type;
	}
}
