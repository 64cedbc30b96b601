/*
 * Models the terminal node of a flow. Starting it through start or start72 completes its last node
 * instance and then the whole flow instance. Adding outgoing transitions, withdrawing and asking
 * for next nodes all throw, since nothing may follow this node. End-node form variable limits are
 * fetched by reflection from a service class named by string, and any failure there yields null.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class FlowNodeEnd extends FlowNode {

    private static Logger log = Logger.getLogger(FlowNodeEnd.class);

    private static final long serialVersionUID = 1L;

    public FlowNodeEnd() {
	// The current and completed states share one image.
	IMGNAME_CURRENT = "end_over.png";
	IMGNAME_COMPLET = "end_over.png";
	IMGNAME_UNSTART = "end_wait.jpg";
    }

    public void addNextTrans(FlowTrans flowTrans) throws Exception {
	throw new Exception("当前节点为结束节点，不能设置分支转移线！");
    }

    public boolean callback(FlowInstance flowInstance, int nodeInstanceId)
	    throws Exception {
	throw new Exception("当前节点为结束节点，不能撤回！");
    }

    public List getNextNodes(FlowInstance flowInstance, Map nodes)
	    throws Exception {
	throw new Exception("当前节点为结束节点，不能提交！");
    }

    public void createOperator(FlowInstance flowInstance, int nodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
    }

    public Object start(FlowInstance flowInstance, int nodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
	// Completion happens only when the base start returns exactly Boolean.TRUE.
	if (Boolean.TRUE.equals(super.start(flowInstance, nodeInstanceId,
		selectedReceiveIds))) {
	    FlowNodeInstance nodeInstance = flowInstance
		    .getLastNodeInstance(this);
	    // The node instance is completed before the flow instance.
	    nodeInstance.complet();
	    flowInstance.complet();
	    return true;
	}
	return false;
    }

    /**
     * Resolves the form pattern of the given form in this node's flow, then calls the named method
     * through BeanTool with the pattern id, current user id and limitGroups.
     */
    protected TreeMap getVariableLimitByLimitGroups(int flowFormId) {
	try {
	    String formPatternId = Flow.getFlow(this.flowId).getForm(
		    flowFormId).getFormPatternId();
	    String userId = User.getCurrentUser().getId();

	    return (TreeMap) BeanTool
		    .invokeMethod(
			    "com.dormetia.hussar.core.workflow72.service.support.WorkFlowServices",
			    "getEndNodeFlowFormVariableLimitFor71", new String[]{
				    formPatternId, userId, this.limitGroups});
	} catch (Exception e) {
	    // Any exception, including a failed lookup or a result that is not a TreeMap, is printed,
	    // logged and turned into null, so callers must handle null.
	    e.printStackTrace();
	    log.error("读取流程信息失败！错误为：" + e.getMessage());
	    return null;
	}
    }

    public void addReceiver72(FlowInstance flowInstance, int nodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
    }

    public Object start72(FlowInstance flowInstance, int preNodeInstanceId,
	    Object[] selectedReceiveIds) throws Exception {
	// Uses the base start72 rather than start before completing, unlike start.
	if (Boolean.TRUE.equals(super.start72(flowInstance, preNodeInstanceId,
		selectedReceiveIds))) {
	    FlowNodeInstance nodeInstance = flowInstance.getLastNodeInstance(this);
	    nodeInstance.complet();
	    flowInstance.complet();
	    return true;
	}
	return false;

    }
}
