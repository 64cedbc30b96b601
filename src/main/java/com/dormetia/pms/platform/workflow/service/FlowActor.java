package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.workflow.model.FlowActorBean;

import java.util.Map;

/**
 * 流程参与者的抽象类,流程依据参与者来决定参与流程的用户; <br>
 * 将程序里的参与者分成几种类型(UDR),<br>
 * 用户user/部门dept/角色role<br>
 * <br>
 * 如果要扩展流程参与者的类型,<br>
 * 可以从FlowActor继承该子类;<br>
 */
public abstract class FlowActor extends BaseClass {

	/**
	 * 根据流程model创建流程参与者实例
	 * 
	 * @param model
	 *            FlowActorBean
	 * @return FlowActor
	 * @throws Exception
	 */
	public static FlowActor createInstance(FlowActorBean model)
			throws Exception {
		String className = FlowActor.class.getPackage().getName();
		int iActorType = model.getType();
		if (iActorType <= 3) {
			className += "." + FlowActor.classNames[iActorType];
		} else {
			className = model.getData().getString(0);
		}
		FlowActor actor = (FlowActor) BeanTool.getInstance(className);
		if (actor == null) {
			throw new Exception("流程参与者——没有找到指定的类：" + className);
		}
		actor.load(model);
		return actor;
	}

	public void load(FlowActorBean model) {
	}

	/**
	 * 判定当前用户是否节点的参与者之一
	 * 
	 * @param flowInstance
	 *            FlowInstance
	 * @param iNodeInstanceId
	 *            int
	 * @param newNodeId
	 *            int
	 * @return boolean
	 */
	public boolean isActor(FlowInstance flowInstance, int iNodeInstanceId,
			int newNodeId) {
		Map userList = getActors(flowInstance, iNodeInstanceId, newNodeId);
		if (userList!=null) {
			if(User.getCurrentUser()!=null)
				return userList.containsKey(User.getCurrentUser().getId());
		}
		return false;
	}

	/**
	 * 获得流程节点的参与者列表<br>具体实现由子类完成；
	 * 
	 * @param flowInstance
	 *            FlowInstance
	 * @param iNodeInstanceId
	 *            int
	 * @return Map
	 */
	public abstract Map getOriginalActors(FlowInstance flowInstance,
			int iNodeInstanceId);

	/**
	 * 获得流程节点的参与者列表 <br>
	 * 该方法还包括了：代理功能
	 * 
	 * @param flowInstance
	 *            FlowInstance
	 * @param iNodeInstanceId
	 *            int
	 * @param newNodeId
	 *            int
	 * @return Map
	 */
	public Map getActors(FlowInstance flowInstance, int iNodeInstanceId,
			int newNodeId) {
		Map map = getOriginalActors(flowInstance, iNodeInstanceId);
		return getActors(flowInstance, iNodeInstanceId, map, newNodeId);

	}

	/**
	 * 传入原始参与者列表，加入代理用户
	 * 
	 * @param flowInstance
	 *            FlowInstance
	 * @param iNodeInstanceId
	 *            int
	 * @param originalActors
	 *            Map
	 * @param newNodeId
	 *            int
	 * @return Map
	 */
	protected Map getActors(FlowInstance flowInstance, int iNodeInstanceId,
			Map originalActors, int newNodeId) {
		// 配置项禁止代理功能时直接返回原始参与者
		if ("1".equals(Global.getConfig("forbiddenagent"))) {
			return originalActors;
		}

		String flowId = flowInstance.getFlowId();
		FlowAgentManager flowAgentManager = FlowAgentManager
				.getFlowAgentManager(flowId);
		originalActors = flowAgentManager.setAgentToActor(newNodeId,
				originalActors);
		return originalActors;

	}

	/**
	 * 比较当前用户是应判断委托给别的用户还是自己去处理
	 * 
	 * @param flowInstance
	 *            FlowInstance
	 * @param iNodeInstanceId
	 *            int
	 * @param userID
	 *            String
	 * @return int
	 */
	public int getTypeOfActor(FlowInstance flowInstance, int iNodeInstanceId,
			String userID) {
		Map map = getOriginalActors(flowInstance, iNodeInstanceId);
		return getTypeOfActor(map, userID);
	}

	/**
	 * 比较当前用户是应判断委托给别的用户还是自己去处理
	 * 
	 * @param originalActors
	 *            Map 原始的actor
	 * @param userID
	 *            String 当前用户的id
	 * @return int 用户在原始参与者中返回0，否则返回1
	 */
	public int getTypeOfActor(Map originalActors, String userID) {
		if (originalActors.containsKey(userID)) {
			return 0;
		} else {
			return 1;
		}

	}

	/**
	 * 校验guid属于用户、角色还是部门，分别返回0/1/2
	 * 
	 * @param sguidOfUDR
	 *            String
	 * @return int
	 */
	public static int checkGuidOfUDR(String sguidOfUDR) throws Exception {
		User userOfAgent = User.getUser(sguidOfUDR);
		if ( userOfAgent.getId() != null
				&& userOfAgent.getId() != ""
				&& userOfAgent.getId().length() > 0) {
			return FlowActor.ACTOR_USER;
		} else {
			Role role = Role.getRole(sguidOfUDR);
			if (role.getId() != null && role.getId() != "") {
				return FlowActor.ACTOR_ROLE;
			} else {
				return FlowActor.ACTOR_DEPT;
			}
		}
	}

	/** 与数据库中的actor类型相对应的常量：用户 */
	public static final int ACTOR_USER = 0;

	/** 与数据库中的actor类型相对应的常量：角色 */
	public static final int ACTOR_ROLE = 1;

	/** 与数据库中的actor类型相对应的常量：部门 */
	public static final int ACTOR_DEPT = 2;

	/** 流程参与者相关类-名字 */
	private static String[] classNames = { "FlowActorList", "FlowActorCreater",
			"FlowActorNodeOperator", "FlowActorParam" };

}
