/*
 * Static entry points for reading and saving button permission assignments in both directions: the
 * actors granted a given limit, and the limits granted to a given actor. Each call builds a new
 * ButtonLimitDao, keeps no state between calls and returns the DAO's result unchanged.
 */
package com.dormetia.pms.platform.Limit.service;

import com.dormetia.pms.platform.Limit.dao.ButtonLimitDao;

import java.util.List;

public class ButtonLimit{
	public static List selectLimitActor(String limitid){
		ButtonLimitDao dao = new ButtonLimitDao();
		return (dao.selectLimitActor(limitid));
	}
	public static boolean saveButtonActor(String limitid,String[] userActor,String[] roleActor,String[] orgActor){
		ButtonLimitDao dao = new ButtonLimitDao();
		return (dao.saveButtonActor(limitid,userActor,roleActor,orgActor));
	}
	
	public static List getActorLimit(String actorID,int actorType){
		ButtonLimitDao dao = new ButtonLimitDao();
		return (dao.getActorLimit(actorID,actorType));
	}
	public static boolean saveActorButton(String actorID,int actorType, String[] allNode,String[] selectNodesId){
		ButtonLimitDao dao = new ButtonLimitDao();
		return (dao.saveActorButton(actorID,actorType,allNode,selectNodesId));
	}
}
