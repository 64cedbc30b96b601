/*
 * Cache contract for class-method records keyed by class and method name: read-through lookup,
 * removal by sheet ids or by record, and insertion.
 */
package com.dormetia.pms.platform.serviceBreak.service;

import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;

/**
 * 服务接口，处理类方法的缓存
 * 
 */
public interface IClassMethodCacheService {
	ClassMethodPo getFromCache(String className, String methodName)
			throws Exception;

	boolean delFromCache(String[] sheetIds) throws Exception;

	boolean delFromCache(ClassMethodPo po);
	
	boolean addToCache(ClassMethodPo po);
}
