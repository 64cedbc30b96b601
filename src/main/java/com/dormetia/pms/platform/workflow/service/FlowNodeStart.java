/*
 * Starting node of a workflow: it creates a node instance, attaches receivers to it and starts it,
 * and it cannot be sent back to. Receivers come from the caller's selection or, when none is
 * given, from the node's configured actors. Type codes 0, 1 and 2 mark a user, a role and an
 * organization, the same codes FlowOperatorManager reads when checking permission.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.form.model.TreeNodeBean;
import com.dormetia.pms.platform.organize.Organize;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;

import java.util.Iterator;
import java.util.Map;

/**
 * 起始工作节点类。
 * <p>
 * 属性和方法继承自父类 FlowNode。
 */
public class FlowNodeStart extends FlowNode {
	private static final long serialVersionUID = 1L;

	public FlowNodeStart() {
		IMGNAME_CURRENT = "start_run.png";
		IMGNAME_COMPLET = "start_over.png";
		IMGNAME_UNSTART = "start_run.png";
	}

	@Override
	public void addPreTrans(FlowTrans trans) throws Exception {
		super.addPreTrans(trans);
	}

	public TreeNodeBean[] getUntreadNodes(Map preNodeInstanceMap, FlowInstance flowInstance) throws Exception {
		// No earlier node exists to return to, so sending work back from here always fails.
		throw new Exception("当前节点为开始节点，不能退回！");
	}

	/**
	 * 工作节点开始流转。
	 * <p>
	 * 创建当前节点实例，并为其添加接收者。传入的接收者可以是 User 的 id，
	 * 也可以是 User、Organize 或 Role 对象；未传入时使用节点配置的接收者。
	 * 
	 * @param flowInstance
	 *            流程实例对象。
	 * @param preNodeInstanceId
	 *            流程的前一个节点的实例 id。
	 * @param selectedReceiveIds
	 *            选定的接收者集合。
	 * 
	 */
	@Override
	public Object start(FlowInstance flowInstance, int preNodeInstanceId, Object[] selectedReceiveIds) throws Exception {
		/**
		 * 初始化接收者
		 */
		Iterator actorsIt = flowActors.iterator();
		// Created before any receiver is resolved, because its id is passed to each actor when
		// collecting members.
		FlowNodeInstance nodeInstance = FlowNodeInstance.create(flowInstance, this);
		int nodeInstanceId = nodeInstance.getNodeInstanceId();
		int type = 0;
		/**
		 * （业务系统）自定义接收者
		 */
		if (selectedReceiveIds != null) {
			int receiverIdsLen = selectedReceiveIds.length;
			FlowActor actor = actorsIt.hasNext() ? (FlowActor) actorsIt.next() : null;
			for (int index = 0; index < receiverIdsLen; index++) {
				// Reset for each entry, so String ids and BaseObjects of other classes are
				// recorded as ordinary users (0).
				type = 0;
				BaseObject user;
				if (selectedReceiveIds[index] instanceof String) {
					user = User.getUser((String) selectedReceiveIds[index]);
				} else if (selectedReceiveIds[index] instanceof BaseObject) {
					user = (BaseObject) selectedReceiveIds[index];
					if (selectedReceiveIds[index] instanceof User) {
						type = 0;
					} else if (selectedReceiveIds[index] instanceof Organize) {
						type = 2;
					} else if (selectedReceiveIds[index] instanceof Role) {
						type = 1;
					}
				} else {
					user = User.getUser((String) selectedReceiveIds[index]);
				}
				/**
				 * 指定接收操作员
				 */
				nodeInstance.addReceiver(user, pending, type);
			}
		} else {
			/**
			 * 默认接收者为节点配置的角色或用户
			 */
			boolean authorized = !actorsIt.hasNext();
			while (actorsIt.hasNext()) {
				FlowActor actor = (FlowActor) actorsIt.next();
				/**
				 * 获取actors的成员（接收者列表）
				 */
				Map agentActors = actor.getActors(flowInstance, nodeInstanceId, this.id);
				/**
				 * 指定当前登录用户作接收操作员
				 */
				BaseObject user = User.getCurrentUser();
				if (user != null) {
					// Only the logged-in user is added, as type 0, however many members the actor
					// lists.
					if (agentActors.containsValue(user)) {
						nodeInstance.addReceiver(user, pending, type);
						authorized = true;
					}
				} else {
					// With nobody logged in, each member of each actor is added, typed by its
					// class; members of other classes are skipped.
					Iterator usersIt = agentActors.entrySet().iterator();
					while (usersIt.hasNext()) {
						BaseObject receiver = (BaseObject) ((Map.Entry) usersIt.next()).getValue();
						receiver.getId();
						if (receiver instanceof User) {
							nodeInstance.addReceiver(receiver, pending, 0);
						} else if (receiver instanceof Organize) {
							nodeInstance.addReceiver(receiver, pending, 2);
						} else if (receiver instanceof Role) {
							nodeInstance.addReceiver(receiver, pending, 1);
						}
					}
				}
			}
			// Thrown only for a logged-in user whom no actor lists.
			if (!authorized && User.getCurrentUser() != null) {
				throw new Exception("您没有当前流程的权限！");
			}
		}
		nodeInstance.startUp72(2);
		return Boolean.TRUE;
	}

	@Override
	public boolean exec(FlowNodeInstance flowNodeInstance) throws Exception {
		// The start node has no work of its own, so execution always succeeds.
		return true;
	}
}
