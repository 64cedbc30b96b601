/*
 * SQLite variant of the user-code uniqueness query: it matches the code case-insensitively and
 * leaves out the user's own row.
 */
package com.dormetia.pms.platform.organize.sql.sqlite;

public class MaintainSql extends com.dormetia.pms.platform.organize.sql.MaintainSql {
	// 通过代码获得用户信息(用户代码验证唯一用)
	@Override
	public String getUserByCodeSql(String userCode, String userId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select USERCODE from ").append("[S].").append("JXD7_XT_USER")
				.append(" where lower(USERCODE) = lower('").append(userCode == null ? null : userCode.replace("'", "''")).append("')");
		sql.append(" and USERID <> '").append(userId == null ? null : userId.replace("'", "''")).append("'");
		return sql.toString();
	}
}
