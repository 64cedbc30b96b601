/*
 * Builds Oracle-specific SQL text for organisation maintenance, overriding the generic
 * MaintainSql. Table names keep a literal "[S]." prefix in the returned string. Each embedded
 * value has its single quotes doubled, so a value such as O'Neil becomes O''Neil inside the
 * literal.
 */
package com.dormetia.pms.platform.organize.sql.oracle;

public class MaintainSql extends com.dormetia.pms.platform.organize.sql.MaintainSql {
	// 取单位ID
	@Override
	public String getCompIdSql(String deptId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ORGANISEID,ORGANISENAME FROM ").append("[S].")
				.append("JXD7_XT_ORGANISE").append(" WHERE ROWNUM=1 AND ORGANISETYPE=1 ");
		// The walk starts at deptId and climbs to each parent row; ROWNUM=1 with ORGANISETYPE=1
		// keeps one type-1 ancestor. A null deptId is appended as the text null.
		sql.append("START WITH ORGANISEID='").append(deptId == null ? null : deptId.replace("'", "''")).append(
				"' CONNECT BY PRIOR PREORGANISEID=ORGANISEID");
		return sql.toString();
	}

	// 通过代码获得用户信息(用户代码验证唯一用)
	@Override
	public String getUserByCodeSql(String userCode, String userId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select USERCODE from ").append("[S].").append("JXD7_XT_USER")
				.append(" where lower(USERCODE) = lower('").append(userCode == null ? null : userCode.replace("'", "''")).append("')");
		// Excludes the given user's own row, so any row returned means another user already holds
		// the same code regardless of letter case.
		sql.append(" and USERID <> '").append(userId == null ? null : userId.replace("'", "''")).append("'");
		return sql.toString();
	}

	// 根据部门 写入 所属单位
	@Override
	public String getUpdateUserCompSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append("[S].").append("JXD7_XT_USER").append(" U set COMPID=(");
		sql.append("SELECT ORGANISEID FROM ").append("[S].").append("JXD7_XT_ORGANISE").append(
				" WHERE ROWNUM=1 AND ORGANISETYPE=1 ");
		// Correlated on U.DEPTID, so each user gets the unit found from its own department; there
		// is no outer WHERE, so every user row is updated.
		sql.append("START WITH ORGANISEID=U.DEPTID CONNECT BY PRIOR PREORGANISEID=ORGANISEID");
		sql.append(")");
		return sql.toString();
	}

}
