/*
 * Static facade for to-do data: each method forwards its query to one WaitdoDao instance, created
 * when the class loads and shared by all callers.
 */
package com.dormetia.pms.platform.waitdo.service;

import com.dormetia.pms.platform.waitdo.dao.WaitdoDao;

import java.util.List;

/**
 * @function 待办服务
 */
public class WaitdoService {
	private static WaitdoDao dao = WaitdoDao.createInstance();

	public static   List  getWaitDoMoudle(){
		return dao.getWaitDoMoudle();
	}
	
	public static   List  getInfoByClassifyName(){
		return dao.getInfoByClassifyName();
	}
	
	public static String  getFilt(String classifyName){
		return dao.getFilt(classifyName);
	}

}
