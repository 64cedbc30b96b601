/*
 * Keeps a flow id with an ordered list of node beans that callers append through addNode, and
 * getNodeById answers lookups from that list by string id.
 */
package com.dormetia.pms.platform.workflow.model.flowbatchsubmit;

import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowNode;

import java.util.ArrayList;
import java.util.List;

public class FlowBean
{
	private String flowId;
	private List<NodeBean> nodes = new ArrayList<NodeBean>();

	public FlowBean(String flowId)
	{
		this.flowId = flowId;
	}

	public String getFlowId()
	{
		return flowId;
	}

	public void setFlowId(String flowId)
	{
		this.flowId = flowId;
	}

	public List<NodeBean> getNodes()
	{
		return nodes;
	}

	public void addNode(NodeBean node)
	{
		nodes.add(node);
	}
	@SuppressWarnings("unused")
	public NodeBean getNodeById(String nodeId)
	{
		try {
			Flow flow = Flow.getFlow(flowId);
			FlowNode node =  flow.getNodeById(Integer.parseInt(nodeId));
			NodeBean nodeReturn = new NodeBean();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		NodeBean nodeReturn = null;
		// The scan runs in insertion order, so the first node whose id equals the argument wins
		// and later duplicates are never returned. If nothing matches, null comes back.
		for (NodeBean node : nodes)
		{
			if (node.getNodeId().equals(nodeId))
			{
				nodeReturn =  node;
				break;
			}
		}
		return nodeReturn;
	}

}
