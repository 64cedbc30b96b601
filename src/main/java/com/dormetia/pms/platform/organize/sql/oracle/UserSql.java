/*
 * Oracle variants of user lookups built on getUserBaseSql from the parent class, embedding values
 * with single quotes doubled.
 */
package com.dormetia.pms.platform.organize.sql.oracle;

public class UserSql extends com.dormetia.pms.platform.organize.sql.UserSql {

	// 通过代码获得用户信息
	@Override
	public String getUserByCode(String userCode) {
		StringBuffer sql = new StringBuffer(128);
		sql.append(getUserBaseSql());
		// lower() on both sides makes the code match regardless of case, so "Admin" finds the row
		// stored as "admin".
		sql.append(" WHERE lower(U.USERCODE) = lower('").append(userCode == null ? null : userCode.replace("'", "''")).append("')");
		return sql.toString();
	}

	// 取用户拥有门户页面的角色
	@Override
	public String getUserRolesHasIndexPage(String userId) {
		StringBuffer sql = new StringBuffer(128);
		// Joins roles to the user's role links and keeps only roles whose ROLEINDEXPAGE is set,
		// ordered by SHOWORDER.
		sql
				.append(
						"SELECT R.SHEETID AS ROLEID, R.SHEETNAME AS ROLENAME, R.ORGANISEID, R.SHOWORDER,R.ROLEINDEXPAGE")
				.append(" FROM ")
				.append("[S].")
				.append("JXD7_XT_ROLE")
				.append(" R,")
				.append("[S].")
				.append("JXD7_XT_USERROLE")
				.append(" UR WHERE ")
				.append(" R.SHEETID=UR.ROLEID AND UR.USERID='")
				.append(userId == null ? null : userId.replace("'", "''"))
				.append("' and R.ROLEINDEXPAGE is not null").append(" ORDER BY R.SHOWORDER");
		return sql.toString();
	}
}
