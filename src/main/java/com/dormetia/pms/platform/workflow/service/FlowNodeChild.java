/*
 * Models a node that launches child flow instances of a configured flow version and links each one
 * to the current node instance. loadChildFlow must run before start to set the version id,
 * invocation type and iteration settings. With an iteration parameter set, one child is created
 * per element of an array-valued parent parameter, otherwise a single child. When invokeType is 1
 * the node then executes and submits onward without waiting for the children.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.workflow.model.FlowNodeChildBean;

import java.lang.reflect.Array;
import java.util.List;

public class FlowNodeChild extends FlowNode {

    private static final long serialVersionUID = 1L;

    /**
     * A value of 1 makes start execute and submit this node right after creating children; any
     * other value leaves the node open.
     */
    private int invokeType;

    private String childFlowVersionId;

    private int beMulChild;

    /**
     * Id of the child flow parameter that receives each array element.
     */
    private int iteratorId;

    /**
     * Id of the parent parameter holding the array to iterate; -1 means no iteration.
     */
    private int iteratorVar;

    public FlowNodeChild() {
	IMGNAME_CURRENT = "child_run.png";
	IMGNAME_COMPLET = "child_over.png";
	IMGNAME_UNSTART = "child_wait.png";
    }

    public void loadChildFlow(FlowNodeChildBean model) {
	invokeType = model.getInvokeType();
	childFlowVersionId = model.getChildFlow();
	beMulChild = model.getBeMulChild();
	iteratorId = model.getIteratorId();
	iteratorVar = model.getIteratorVar();
    }

    public void createOperator(FlowInstance flowInstance, int nodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
    }

    public Object start(FlowInstance flowInstance, int nodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
	if (Boolean.TRUE.equals(super.start(flowInstance, nodeInstanceId,
		selectedReceiveIds))) {
	    FlowNodeInstance nodeInstance = flowInstance
		    .getLastNodeInstance(this);
	    Flow childFlow = Flow.getFlowVersion(childFlowVersionId);

	    // -1 表示未设置迭代参数
	    if (iteratorVar != -1) {
		Object array = flowInstance.getParameterValue(iteratorVar);
		// Array.getLength throws IllegalArgumentException when the value is not an array; an empty
		// array creates no children at all.
		int len = Array.getLength(array);

		FlowParameter parameter = childFlow
			.getParameter(iteratorId);
		// Example: a 3-element array creates three children, each registered under this node
		// instance; if the child flow lacks the parameter, the three are still created but receive
		// no element.
		if (parameter != null) {
		    String childIteratorName = parameter.getName();
		    for (int i = 0; i < len; i++) {
			// 创建子流程
			FlowInstance childFlowInstance = FlowInstance
				.create(childFlow);
			String childFlowInstanceId = childFlowInstance.getId();

			// Element i is set on the child by the parameter's name.
			childFlowInstance.setParameter(childIteratorName, Array
				.get(array, i));

			flowInstance.addNodeChildInstance(childFlowInstanceId,
				nodeInstance.getNodeInstanceId());
		    }
		} else {
		    for (int i = 0; i < len; i++) {
			// 创建子流程
			FlowInstance childFlowInstance = FlowInstance
				.create(childFlow);
			String childFlowInstanceId = childFlowInstance.getId();

			flowInstance.addNodeChildInstance(childFlowInstanceId,
				nodeInstance.getNodeInstanceId());
		    }
		}
	    } else {
		// 创建子流程
		FlowInstance childFlowInstance = FlowInstance.create(childFlow);
		String childFlowInstanceId = childFlowInstance.getId();

		flowInstance.addNodeChildInstance(childFlowInstanceId,
			nodeInstance.getNodeInstanceId());
	    }

	    // Returns whatever submitToNext returns for type 1; otherwise true, with the node still
	    // open.
	    if (invokeType == 1) {
		nodeInstance.exec();
		return submitToNext(flowInstance, nodeInstance
			.getNodeInstanceId(), null, false);
	    }
	    return true;
	}
	return false;
    }

    public Object start72(FlowInstance flowInstance, int preNodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
	return start(flowInstance, preNodeInstanceId, selectedReceiveIds);
    }

    public boolean checkLimit(FlowInstance flowInstance, int nodeInstanceId)
	    throws Exception {
	// Always reports no limit for a child node.
	return false;

    }

    public boolean submitTask(FlowInstance flowInstance, int nodeInstanceId,
	    FlowOperator operator) throws Exception {
	// Always reports success without acting on the operator.
	return true;
    }

    public boolean execTask(FlowNodeInstance nodeInstance) throws Exception {
	return true;
    }

    public void startTask(FlowInstance flowInstance, int nodeInstanceId,
	    List flowActors, String[] selectedReceiveIds) throws Exception {

    }
}
