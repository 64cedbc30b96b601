/*
 * Supplies organisation SQL for the Kingbase database, extending the package-level MaintainSql.
 * Its company lookup and bulk COMPID update use the same START WITH / CONNECT BY shape as the DM
 * variant. It also adds a case-insensitive check for whether a user code is already taken. Values
 * written into the text have their single quotes doubled.
 */
package com.dormetia.pms.platform.organize.sql.kingbase;

public class MaintainSql extends com.dormetia.pms.platform.organize.sql.MaintainSql {
	public String getCompIdSql(String deptId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ORGANISEID,ORGANISENAME FROM [S].JXD7_XT_ORGANISE WHERE ROWNUM=1 AND ORGANISETYPE=1 ");
		// Climbs from deptId through PREORGANISEID parents and keeps a single organisation row of
		// type 1.
		sql.append("START WITH ORGANISEID='").append(deptId == null ? null : deptId.replace("'", "''")).append("' CONNECT BY PRIOR PREORGANISEID=ORGANISEID");
		return sql.toString();
	}

	public String getUserByCodeSql(String userCode, String userId) {
		StringBuffer sql = new StringBuffer();
		// Both sides go through lower(), so "Admin" matches a stored "admin".
		sql.append("select USERCODE from [S].JXD7_XT_USER where lower(USERCODE) = lower('").append(userCode == null ? null : userCode.replace("'", "''")).append("')");
		// The user with userId is excluded, so saving a user under their own code, even in
		// different case, finds no conflict. Any row returned means another user holds the code.
		sql.append(" and USERID <> '").append(userId == null ? null : userId.replace("'", "''")).append("'");
		return sql.toString();
	}

	public String getUpdateUserCompSql() {
		StringBuffer sql = new StringBuffer();
		// Updates all users with no WHERE; a user with no type-1 ancestor ends with a null COMPID.
		sql.append("update [S].JXD7_XT_USER U set COMPID=(");
		sql.append("SELECT ORGANISEID FROM [S].JXD7_XT_ORGANISE WHERE ROWNUM=1 AND ORGANISETYPE=1 ");
		sql.append("START WITH ORGANISEID=U.DEPTID CONNECT BY PRIOR PREORGANISEID=ORGANISEID");
		sql.append(")");
		return sql.toString();
	}
}
