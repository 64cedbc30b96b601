/*
 * Static pass-throughs that return DbOper's schema name and database type id unchanged.
 */
package com.dormetia.ocx;

import com.dormetia.pms.platform.data.DbOper;

/**
 * 查询数据库类型
 *
 */
public class DbForOCX {

	public static String getSchema()
	{
		return DbOper.getSchema();
	}

	public static int getDbTypeId()
	{
		return DbOper.getDbTypeId();
	}

}
