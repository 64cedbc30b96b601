package com.dormetia.pms.development.workflow.service;

import com.dormetia.pms.development.workflow.dao.NodeActorDao;

import java.util.List;

public class NodeActor 
{	
	/**
	 * 获取实际处理人数据
	 * @param flowid
	 * @param flownodeid
	 * @return
	 */
	public static List selectNodeActor(String flowid,String flownodeid)
	{
		NodeActorDao dao = new NodeActorDao();
		return dao.selectNodeActor(flowid, flownodeid);
	}

	/**
	 * 保存实际处理人数据
	 * @param flowid
	 * @param flownodeid
	 * @param userActor
	 * @param roleActor
	 * @param orgActor
	 * @return
	 */
	public static boolean saveNodeActor(String flowid,String flownodeid,String[] userActor,String[] roleActor,String[] orgActor)
	{
		NodeActorDao dao = new NodeActorDao();
		return dao.saveNodeActor(flowid, flownodeid, userActor, roleActor, orgActor);
	}

	/**
	 * 获取节点权限列表
	 * @param actorid
	 * @param actorType
	 * @return
	 */
	public static List getActorNode(String actorid,String actorType)
	{
		NodeActorDao dao = new NodeActorDao();
		return dao.getActorNode(actorid, actorType);
	}

	/**
	 * 保存节点权限
	 * @param actorid
	 * @param actorType
	 * @param nodedata
	 * @param selectNode
	 * @return
	 */
	public static boolean saveActorNode(String actorid,String actorType,Object[] nodedata,Object[] selectNode)
	{
		NodeActorDao dao = new NodeActorDao();
		return dao.saveActorNode(actorid, actorType, nodedata, selectNode);
	}
}
