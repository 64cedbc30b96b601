/*
 * Collects one flow instance during batch submission: its flow, the current node instance, the
 * next node instances, a parameter map and the creating user. addNextNodesIns ties these together
 * by numbering each new node instance from an internal counter and recording that number on the
 * current node instance. Set currentNodeIns and the counter's starting value before adding next
 * nodes, and set a map before using the parameter helpers.
 */
package com.dormetia.pms.platform.workflow.model.flowbatchsubmit;

import com.dormetia.pms.platform.workflow.service.Flow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlowInsBean
{
	private Flow flow;// 流程
	private String flowInstanceId;
	private int nextNodeInstanceId;
	private NodeInsBean currentNodeIns;
	private List<NodeInsBean> nextNodesIns = new ArrayList<NodeInsBean>();
	@SuppressWarnings("rawtypes")
	private Map paramsIns;
	private String createUserId;
	private String createUserName;

	public Flow getFlow()
	{
		return flow;
	}

	public void setFlow(Flow flow)
	{
		this.flow = flow;
	}

	public String getFlowInstanceId()
	{
		return flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId)
	{
		this.flowInstanceId = flowInstanceId;
	}

	public NodeInsBean getCurrentNodeIns()
	{
		return currentNodeIns;
	}

	public void setCurrentNodeIns(NodeInsBean currentNodeIns)
	{
		this.currentNodeIns = currentNodeIns;
	}

	public List<NodeInsBean> getNextNodesIns()
	{
		return nextNodesIns;
	}

	public void setNextNodesIns(List<NodeInsBean> nextNodesIns)
	{
		this.nextNodesIns = nextNodesIns;
	}

	public void addNextNodesIns(NodeInsBean nextNodesIns)
	{
		// With the counter at 3, two calls give the nodes ids 3 and 4, append 3 and 4 to the
		// current node's list, and leave the counter at 5. The counter starts at 0 unless
		// setNextNodeInstanceId is called.
		nextNodesIns.setNodeInstanceId(nextNodeInstanceId);
		// 增加下个环节实例
		this.nextNodesIns.add(nextNodesIns);
		// 当前环节增加增加下个环节
		currentNodeIns.addNextNode(nextNodeInstanceId);
		// 下个环节ID加1
		nextNodeInstanceId++;
	}

	@SuppressWarnings("rawtypes")
	public Map getParamsIns()
	{
		return paramsIns;
	}

	@SuppressWarnings("rawtypes")
	public void setParamsIns(Map paramsIns)
	{
		this.paramsIns = paramsIns;
	}

	@SuppressWarnings("unchecked")
	public void addParamsIns(String key, Object value)
	{
		// paramsIns starts null, so this method and getParamIns throw NullPointerException until
		// setParamsIns supplies a map.
		paramsIns.put(key, value);
	}

	@SuppressWarnings("rawtypes")
	public Object getParamIns(String key)
	{
		return paramsIns.get(key);
	}

	public String getCreateUserId()
	{
		return createUserId;
	}

	public void setCreateUserId(String createUserId)
	{
		this.createUserId = createUserId;
	}

	public String getCreateUserName()
	{
		return createUserName;
	}

	public void setCreateUserName(String createUserName)
	{
		this.createUserName = createUserName;
	}

	public int getNextNodeInstanceId()
	{
		return nextNodeInstanceId;
	}

	public void setNextNodeInstanceId(int nextNodeInstanceId)
	{
		this.nextNodeInstanceId = nextNodeInstanceId;
	}

}
