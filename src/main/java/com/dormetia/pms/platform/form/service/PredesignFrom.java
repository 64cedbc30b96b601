/*
 * Deletes the rows whose key column matches the given sheet ids from a table in a named data
 * source. The statement is built through a lazily created PredesignFromSql and then passed through
 * StringTool.replaceKeyWord. When the isFilt setting is "1" and the table is JXD7_XT_FUNCTIONMENU,
 * the same delete is also issued against two role-menu tables.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.sql.PredesignFromSql;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;

public class PredesignFrom {
	
	private static PredesignFromSql sqlHelper = null;
	
	public static void deleteObject(String dataSourceName, String tableName,
			String keyColumn, String[] sheetID) {
		// Created on the first call and then shared by all later calls.
		if (sqlHelper == null) {
			sqlHelper = (PredesignFromSql) BeanTool
					.getSingleInstance("com.dormetia.pms.platform.form.sql.PredesignFromSql");
		}
		if (Global.getConfig("isFilt").equals("1")
				&& tableName.equals("JXD7_XT_FUNCTIONMENU")) { // 需要过滤
			// All three statements use the same key column and ids, and they are passed to
			// executeNonQuery together as one array.
			String[] sql = new String[3];
			sql[0] = StringTool.replaceKeyWord(sqlHelper.getDeleteObjectSql(
					tableName, keyColumn, sheetID));
			sql[1] = StringTool.replaceKeyWord(sqlHelper.getDeleteObjectSql(
					"JXD7_XT_ROLEMENU", keyColumn, sheetID));
			sql[2] = StringTool.replaceKeyWord(sqlHelper.getDeleteObjectSql(
					"JXD7_XT_ROLEMMENU", keyColumn, sheetID));
			try {
				DbOper.executeNonQuery(dataSourceName, sql);
			}
			catch (SQLException e) {
				// The SQLException is rethrown as an unchecked RuntimeException, so callers need
				// no throws clause.
				throw new RuntimeException(e);
			}
			return;
		}
		String sql = sqlHelper.getDeleteObjectSql(tableName, keyColumn, sheetID);
		sql = StringTool.replaceKeyWord(sql);
		try {
			DbOper.executeNonQuery(dataSourceName, sql);
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
