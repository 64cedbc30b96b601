/*
 * Resolves a flow actor to the users who last handled a given node in the same flow instance. load
 * reads that node id from the actor's JSON data, and getOriginalActors looks up that node's latest
 * instance and returns its operators keyed by user id.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.workflow.model.FlowActorBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 流程参与者：节点处理人
 * 说明：操作人为本流程实例中指定节点最后一次的处理人
 */
public class FlowActorNodeOperator extends FlowActor {
	private static final long serialVersionUID = 1L;

	private int flowNodeId;

	@Override
	public void load(FlowActorBean model) {
		try {
			JSONArray jso = model.getData();
			if (jso != null && jso.size() > 0) {
				// Only the first JSON element is read, as the node id. A parse failure prints a
				// stack trace and leaves flowNodeId unchanged.
				this.flowNodeId = Integer.parseInt(jso.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取原始操作者
	 * 
	 * @return 指定节点的处理人
	 */
	@Override
	public Map getOriginalActors(FlowInstance flowInstance, int nodeInstanceId) {
		Map actors = new HashMap();
		// When the node has not run in this instance, the result is an empty map rather than null.
		FlowNodeInstance nodeInstance = flowInstance.getLastNodeInstance(flowNodeId);
		if (nodeInstance != null) {
			Iterator it = nodeInstance.getOperatorManager().getOperators().keySet().iterator();
			while (it.hasNext()) {
				String userId = (String) it.next();
				// Map keys are the operator user ids, and each value is whatever User.getUser
				// returns for that id.
				actors.put(userId, User.getUser(userId));
			}
		}
		return actors;
	}
}
