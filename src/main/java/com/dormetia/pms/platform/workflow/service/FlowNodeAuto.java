/*
 * Models a workflow node that runs with no human operator. Interfaces are registered beforehand
 * through addInterFace, each wrapped by FlowInterFace.getInstance. Starting the node executes its
 * node instance and invokes only the first registered interface, submitting the flow onward first
 * unless that interface is set to wait. Withdrawal is refused with an exception and no operators
 * are created. The tooltip reports the call records of the first non-null node instance.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.workflow.model.FlowInterFaceBean;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceInstanceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动节点。
 * 一个自动节点，可以配置多个外接接口。
 */
public class FlowNodeAuto extends FlowNode {
    private static final long serialVersionUID = 1L;

    /**
     * Raw list of FlowInterFace objects; start reads only index 0, so further entries are stored
     * but not invoked here.
     */
    protected List interfaces;

    public FlowNodeAuto() {
	interfaces = new ArrayList();

	// Image names for the running, completed and not-started states, assigned to fields inherited
	// from FlowNode.
	IMGNAME_CURRENT = "auto_run.jpg";
	IMGNAME_COMPLET = "auto_over.jpg";
	IMGNAME_UNSTART = "auto_wait.jpg";
    }

    public void addInterFace(FlowInterFaceBean model) {
	interfaces.add(FlowInterFace.getInstance(model));
    }

    public boolean callback(FlowInstance flowInstance, int nodeInstanceId)
	    throws Exception {
	// Always throws, so an auto node can never be withdrawn.
	throw new Exception("当前节点为自动节点，不能撤回！");
    }

    public void createOperator(FlowInstance flowInstance, int nodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
    }

    public Object start(FlowInstance flowInstance, int preNodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
	// Proceeds only when the base start returns exactly Boolean.TRUE; any other result, including
	// null, makes this method return false.
	if (Boolean.TRUE.equals(super.start(flowInstance, preNodeInstanceId,
		selectedReceiveIds))) {
	    FlowNodeInstance nodeInstance = flowInstance
		    .getLastNodeInstance(this);
	    nodeInstance.exec();

	    // With no interfaces the node instance is executed but not submitted here, so the flow
	    // does not move past this node in this call.
	    if (interfaces.size() > 0) {

		FlowInterFace flowInterFace = (FlowInterFace) interfaces.get(0);
		int nodeInstanceId = nodeInstance.getNodeInstanceId();
		// 如果不是等待接口调用结束，则直接提交流程
		if (!flowInterFace.isWait()) {

		    // Submission comes before invoke, so for a non-waiting interface the flow has already
		    // moved on even if invoke then throws.
		    submitToNext(flowInstance, nodeInstanceId, null, false);
		}

		// 启动自动节点的第一个外接接口调用
		flowInterFace.invoke(flowInstance, nodeInstanceId);

	    }
	    return true;
	}
	return false;
    }

    public String getTooltip(FlowInstance flowInstance) throws Exception {
	StringBuffer output = new StringBuffer();

	List nodeInstances = flowInstance.getNodeInstance(this);
	if (nodeInstances.size() > 0) {

	    // Null entries are skipped, and the break after the first non-null entry ends the scan:
	    // for instances [null, A, B] only A's calls are reported.
	    for (int i = 0; i < nodeInstances.size(); i++) {
		FlowNodeInstance nodeInstance = (FlowNodeInstance) nodeInstances.get(i);
		if (nodeInstance != null) {
		    int nodeInstanceId = nodeInstance.getNodeInstanceId();
		    List interFaceInstances = flowInstance
			    .getInterFaceInstances(nodeInstanceId);
		    for (int j = 0; j < interFaceInstances.size(); j++) {
			FlowInterFaceInstanceBean interFaceInstance = (FlowInterFaceInstanceBean) interFaceInstances
				.get(j);
			// Each interface call adds four labelled lines, each starting with a newline, so
			// non-empty output begins with a line break.
			output.append("\n调用状态：");
			output.append(FlowInterFace.getCallStatusName(interFaceInstance
				.getCallStatus()));
			output.append("\n调用时间：");
			output.append(interFaceInstance.getCallTime());
			output.append("\n返回时间：");
			output.append(interFaceInstance.getCompletTime());
			output.append("\n返回值：");
			output.append(interFaceInstance.getReturnValue());
		    }
		    break;
		}
	    }
	}
	return output.toString();
    }

    public void addReceiver72(FlowInstance flowInstance, int nodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
    }

    public Object start72(FlowInstance flowInstance, int preNodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
	return start(flowInstance, preNodeInstanceId, selectedReceiveIds);
    }
}
