/*
 * Names the flow instance's creator as the node's original actor, needing no configuration from
 * the bean passed to load.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.workflow.model.FlowActorBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程应用的特殊操作人输入类
 * 说明：操作人为流程的创建人
 */
public class FlowActorCreater extends FlowActor {
	private static final long serialVersionUID = 1L;

	private String actor;

	@Override
	public void load(FlowActorBean model) {
	}

	/**
	 * 获取原始操作者
	 * 
	 * @return 流程创建人
	 */
	@Override
	public Map getOriginalActors(FlowInstance flowInstance, int nodeInstanceId) {
		// The result always holds one entry: the creator's id mapped to the creator user.
		Map actors = new HashMap();
		actors.put(flowInstance.getCreateUserId(), flowInstance.getCreateUser());
		return actors;
	}
}
