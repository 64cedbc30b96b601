/*
 * Service contract for class-method records: save one, look one up by class and method name, and
 * set many to black or white status.
 */
package com.dormetia.pms.platform.serviceBreak.service;

import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;

/**
 * 服务接口，处理类方法数据
 * 
 */
public interface IClassMethodService {
	boolean save(ClassMethodPo po) throws Exception;

	ClassMethodPo getByName(String className, String methodName)
			throws Exception;

	boolean updateToBlack(String[] sheetIds) throws Exception;

	boolean updateToWhite(String[] sheetIds) throws Exception;
}
