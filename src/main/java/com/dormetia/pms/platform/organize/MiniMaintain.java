/*
 * Saves a role by replacing its JXD7_XT_ROLE row: the row with the same SHEETID is deleted, then a
 * new one is inserted. This runs inside a session opened here, which is committed on success and
 * rolled back on any exception before the exception is rethrown.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.HashMap;

public class MiniMaintain {

	public static int saveRole(Object obj) throws Exception {
		// The argument must be a HashMap of strings; any other type fails with ClassCastException
		// before the session is opened.
		HashMap<String, String> roleInfo = (HashMap<String, String>)obj;
		int result = 0;
		DbSession session = DbOper.openDb();
		try {
			String roleID = roleInfo.get("roleID");
			String roleName = roleInfo.get("roleName");
			String parentID = roleInfo.get("parentID");
			String showOrder = roleInfo.get("showOrder");
			String roleIndexPage = roleInfo.get("roleIndexPage");
			String note = roleInfo.get("note");
			Maintain.delValue("", "[S].", "JXD7_XT_ROLE", "SHEETID='" + StringTool.escapeSql(roleID) + "'");
			// DATASTATUSID is always 1. showOrder goes in unquoted after number() checks it, and
			// the other values are escaped and quoted.
			result = Maintain.insValue("", "[S].", "JXD7_XT_ROLE", "DATASTATUSID,SHEETID,SHEETNAME,ORGANISEID,SHOWORDER,ROLEINDEXPAGE,NOTE", 
					"1,'" + StringTool.escapeSql(roleID) + "','" + StringTool.escapeSql(roleName) + "','" + StringTool.escapeSql(parentID) +"'," +  number(showOrder) + ",'" + StringTool.escapeSql(roleIndexPage) + "','" + StringTool.escapeSql(note) + "'");
			DbOper.commitDb(session);
		} catch (SQLException e) {
			DbOper.rollbackDb(session);
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			DbOper.rollbackDb(session);
			e.printStackTrace();
			throw e;
		} finally {
			DbOper.closeDb(session);
		}
		return result;
	}

	private static String number(String value) {
		// After trimming, the value must be an optional minus sign, digits and an optional
		// fraction, e.g. "-3.5" passes and "1e3" throws. null passes through unchanged, and string
		// concatenation then writes it as null.
		if (value != null && !value.trim().matches("-?\\d+(\\.\\d+)?")) {
			throw new IllegalArgumentException("showOrder is not a number");
		}
		return value;
	}

}
