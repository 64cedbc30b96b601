/*
 * Builds the MySQL forms of the same three queries, capping rows with a trailing LIMIT n. Each
 * method escapes its one string value and holds no state.
 */
package com.garrafen.portal.commonFunction.dao.support.mysql;

import com.garrafen.portal.commonFunction.dao.GetSqlDao;

public class GetSqlDaoImpl implements GetSqlDao
{
	
	@Override
	public String getMenuSql(String param, int topNumber)
	{
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer
				.append(" SELECT MENUID, MENUNAME,PARENTMENUID,URL,SHOWORDER,ARGUMENT,APPID,PATTERNID,WORKFLOWID FROM JXD7_XT_FUNCTIONMENU ")
				.append(" WHERE PARENTMENUID = '")
				.append(escapeSql(param))
				.append("' ORDER BY SHOWORDER ASC LIMIT ").append(topNumber);
		return sqlBuffer.toString();
	}
	
	@Override
	public String getShowOrderSql(String userid, int topNumber)
	{
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT SHOWORDER FROM JXD7_XT_COMMFUNCTIONMENU_USER WHERE USERID ='")
				 .append(escapeSql(userid))
				 .append("' ORDER BY SHOWORDER ASC LIMIT ").append(topNumber);
		return sqlBuffer.toString();
	}

	@Override
	public String getOpenShowOrderSql(String userid, int topNumber)
	{
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT SHOWORDER FROM JXD7_XT_COMMFUNCTIONMENU_USER WHERE DATASTATUSID <> 2 AND USERID ='")
				 .append(escapeSql(userid))
				 .append("' ORDER BY SHOWORDER DESC LIMIT ").append(topNumber);
		return sqlBuffer.toString();
	}

	// 转义字符串常量中的反斜杠和单引号
	private static String escapeSql(String value)
	{
		// Each backslash is doubled so that MySQL reads it as a literal backslash instead of an
		// escape for the closing quote; a\' becomes a\\''.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

}
