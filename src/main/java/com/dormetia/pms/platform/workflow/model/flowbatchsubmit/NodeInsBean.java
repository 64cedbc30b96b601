/*
 * Holds one node instance in a batch-submitted flow: the node, its owning flow and flow instance,
 * its receivers, and the ids of the node instances that follow it. FlowInsBean.addNextNodesIns
 * fills the follower list, and getNextNodeInsId turns that list into a comma-separated string.
 */
package com.dormetia.pms.platform.workflow.model.flowbatchsubmit;

import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowNode;

import java.util.ArrayList;
import java.util.List;

public class NodeInsBean
{
	private FlowInsBean flowIns;// 所属的流程实例
	private Flow flow;// 所属的流程
	private FlowNode node;// 环节
	private int nodeInstanceId;// 环节实例id
	private List<Receiver> recivers = new ArrayList<Receiver>();// 接收人
	private List<Integer> nextNodeInsList = new ArrayList<Integer>();// 下个环节的环节实例id

	public int getNodeInstanceId()
	{
		return nodeInstanceId;
	}

	public void setNodeInstanceId(int nodeInstanceId)
	{
		this.nodeInstanceId = nodeInstanceId;
	}

	public FlowInsBean getFlowIns()
	{
		return flowIns;
	}

	public void setFlowIns(FlowInsBean flowIns)
	{
		this.flowIns = flowIns;
	}

	public Flow getFlow()
	{
		return flow;
	}

	public void setFlow(Flow flow)
	{
		this.flow = flow;
	}

	public FlowNode getNode()
	{
		return node;
	}

	public void setNode(FlowNode node)
	{
		this.node = node;
	}

	public List<Receiver> getRecivers()
	{
		return recivers;
	}

	public void setRecivers(List<Receiver> recivers)
	{
		this.recivers = recivers;
	}

	public void addReceiver(Receiver receiver)
	{
		recivers.add(receiver);
	}

	public List<Integer> getNextNodeInsList()
	{
		return nextNodeInsList;
	}

	public void setNextNodeInsList(List<Integer> nextNodeInsList)
	{
		this.nextNodeInsList = nextNodeInsList;
	}

	/**
	 * Ids keep their insertion order and duplicates are not removed, so a repeated id also repeats
	 * in getNextNodeInsId.
	 */
	public void addNextNode(Integer nextNodeInsId)
	{
		nextNodeInsList.add(nextNodeInsId);
	}

	public String getNextNodeInsId()
	{
		// Each id is written with a leading comma, then the first character is dropped: ids 3 and
		// 4 give ",3,4" and then "3,4". An empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i : nextNodeInsList)
		{
			sb.append(",").append(i);
		}
		if (sb.length() != 0)
			return sb.substring(1);
		else
			return "";
	}
}
