/*
 * Takes a node's actors from a flow parameter: load stores the parameter id from the first element
 * of the bean's JSON data, and getOriginalActors reads that parameter's value on the instance as
 * comma-separated user ids.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.workflow.model.FlowActorBean;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 用来表示以流程中值作为操作人,如接收人参数
 * 
 */
public class FlowActorParam extends FlowActor {
	private static final long serialVersionUID = 1L;
	
	private int paramId;

	@Override
	public void load(FlowActorBean model) {
		// Null or empty data, or a first element that fails to parse, leaves paramId at its
		// previous value, which is zero for a fresh object.
		try {
			JSONArray jso = model.getData();
			if (jso != null && jso.size() > 0) {
				this.paramId = Integer.parseInt(jso.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取原始操作者
	 * 参数值为逗号分隔的用户ID
	 */
	@Override
	public Map getOriginalActors(FlowInstance flowInstance, int nodeInstanceId) {
		Map actors = new HashMap();
		FlowParameter fp = flowInstance.getParameter(this.paramId);
		
		String fpValue = (String)flowInstance.getParameter(fp.getName());
		if (fpValue != null) {
			// For "u1,u2" this yields keys u1 and u2, a repeated id keeps one entry, and a null
			// value gives an empty map.
			String[] userIds = fpValue.split(",");
			for (int i = 0; i < userIds.length; i++) {
				String userId = userIds[i];
				actors.put(userId, User.getUser(userId));
			}
		}

		return actors;
	}
}
