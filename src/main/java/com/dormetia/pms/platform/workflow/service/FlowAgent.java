/*
 * Holds one delegation record for a flow node, with its from and to parties and a time window, and
 * tracks whether it needs writing through the shared static FlowDao. load marks data read from a
 * bean as SAVED, create marks it NEW, and modify moves a record that is not NEW to MODIFY. save
 * writes only when the state is not SAVED, passes that state to the DAO, then marks the record
 * SAVED.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.workflow.dao.FlowDao;
import com.dormetia.pms.platform.workflow.model.FlowAgentBean;

public class FlowAgent extends BaseClass {
	private static final long serialVersionUID = 1L;
	protected static FlowDao dao = FlowDao.createInstance();

	private String agengtId;
	private String flowId;
	private int nodeId;
	private int agentType;
	private int agentFromType;
	private String agentFrom;
	private int agentToType;
	private String agentTo;
	/**
	 * Null until load or create runs with a non-null bean, and both save and modify read it, so
	 * one of those calls must come first.
	 */
	private DataModify dataModify;
	private String startTime;
	private String endTime;
	private String reson;

	public void load(FlowAgentBean model) {
		if (model != null) {
			this.agengtId = model.getAgengtId();
			this.flowId = model.getFlowId();
			this.nodeId = model.getNodeId();
			this.agentType = model.getAgentType();
			this.agentFromType = model.getAgentFromType();
			this.agentFrom = model.getAgentFrom();
			this.agentToType = model.getAgentToType();
			this.agentTo = model.getAgentTo();
			this.startTime = model.getStartTime();
			this.endTime = model.getEndTime();
			this.reson = model.getReson();
			this.dataModify = DataModify.SAVED;
		}
	}

	public static FlowAgent create(FlowAgentBean model) {
		FlowAgent flowAgent = new FlowAgent();
		if (model != null) {
			flowAgent.agengtId = model.getAgengtId();
			flowAgent.flowId = model.getFlowId();
			flowAgent.nodeId = model.getNodeId();
			flowAgent.agentType = model.getAgentType();
			flowAgent.agentFromType = model.getAgentFromType();
			flowAgent.agentFrom = model.getAgentFrom();
			flowAgent.agentToType = model.getAgentToType();
			flowAgent.agentTo = model.getAgentTo();
			flowAgent.startTime = model.getStartTime();
			flowAgent.endTime = model.getEndTime();
			flowAgent.reson = model.getReson();
			flowAgent.dataModify = DataModify.NEW;
		}
		return flowAgent;
	}

	public void save() {
		// A SAVED record is skipped, so repeated saves without modify write nothing.
		if (!this.dataModify.is(DataModify.SAVED)) {
			FlowAgentBean model = new FlowAgentBean();
			model.setAgengtId(agengtId);
			model.setAgentFromType(agentFromType);
			model.setAgentFrom(agentFrom);
			model.setAgentToType(agentToType);
			model.setAgentTo(agentTo);
			model.setFlowId(flowId);
			model.setNodeId(nodeId);
			model.setStartTime(startTime);
			model.setEndTime(endTime);
			model.setReson(reson);
			dao.saveFlowAgent(model, dataModify);
			this.dataModify = DataModify.SAVED;
		}
	}

	// 标记为已修改，新建的对象保持新建状态
	public void modify() {
		// A record that is still NEW keeps that state, so the next save still hands NEW to the
		// DAO.
		if (!this.dataModify.is(DataModify.NEW)) {
			this.dataModify = DataModify.MODIFY;
		}
	}

	public String getAgentFrom() {
		return agentFrom;
	}

	public int getNodeId() {
		return nodeId;
	}

	public String getAgentTo() {
		return agentTo;
	}

	public int getAgentToType() {
		return agentToType;
	}
}
