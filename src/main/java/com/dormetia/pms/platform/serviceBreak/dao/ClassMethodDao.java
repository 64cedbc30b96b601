/*
 * Data access contract for class-method list records: read one by class and method name or by
 * sheet id, insert one, and switch many to black or white status.
 */
package com.dormetia.pms.platform.serviceBreak.dao;

import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;

import java.sql.SQLException;

/** 类方法数据访问接口 */
public interface ClassMethodDao {
	
	/** 根据"类名"、"方法名"获取 */
	public ClassMethodPo getByName(String className, String methodName)
			throws Exception;

	public ClassMethodPo getById(String sheetId)
			throws SQLException;

	public boolean save(ClassMethodPo classMethod) throws SQLException;

	/** 列入黑名单 */
	public boolean updateToBlack(String[] sheetIds) throws SQLException;

	/** 放入白名单 */
	public boolean updateToWhite(String[] sheetIds) throws SQLException;
}
