/*
 * Declares a node type adding nothing to FlowNode beyond its serialization id.
 */
package com.dormetia.pms.platform.workflow.service;

public class FlowNodePerson extends FlowNode {
	private static final long serialVersionUID = 1L;
}
