/*
 * Holds a node id as a string for batch submission and exposes it only through a getter.
 */
package com.dormetia.pms.platform.workflow.model.flowbatchsubmit;

public class NodeBean
{
	private String nodeId;

	public String getNodeId()
	{
		return nodeId;
	}
}
