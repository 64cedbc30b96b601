/*
 * Static entry point that fetches the IClassMethodService implementation once, when the class
 * loads, and forwards black- and white-list updates to it. If that lookup fails, only a warning is
 * logged and methodService stays null, so later calls throw NullPointerException.
 */
package com.dormetia.pms.platform.serviceBreak.service;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.Factory;

import org.apache.log4j.Logger;

/**
 * 外部调用类
 * 
 */
public class ClassMethodService {

	private static Logger log = Logger.getLogger(ClassMethodService.class);
	
	private static IClassMethodService methodService = null;

	static {
		try {
			methodService = (IClassMethodService) Factory.getService(
					Const.LAYER.CORE, IClassMethodService.class);
		} catch (Exception e) {
			log.warn(IClassMethodService.class.getSimpleName()
					+ " methodService 初始化异常！");
			e.printStackTrace();
		}
	}

	/**
	 * 列入黑名单
	 */
	public static boolean updateToBlack(String[] sheetIds) throws Exception {
		return methodService.updateToBlack(sheetIds);
	}

	/**
	 * 放入白名单
	 */
	public static boolean updateToWhite(String[] sheetIds) throws Exception {
		return methodService.updateToWhite(sheetIds);
	}

}
