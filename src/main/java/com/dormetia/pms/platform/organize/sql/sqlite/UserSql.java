/*
 * SQLite variant of the lookup by user code, appending a case-insensitive match to the parent's
 * base user query.
 */
package com.dormetia.pms.platform.organize.sql.sqlite;

public class UserSql extends com.dormetia.pms.platform.organize.sql.UserSql {

	// 通过代码获得用户信息
	@Override
	public String getUserByCode(String userCode) {
		StringBuffer sql = new StringBuffer(128);
		sql.append(getUserBaseSql());
		sql.append(" WHERE lower(U.USERCODE) = lower('").append(userCode == null ? null : userCode.replace("'", "''")).append("')");
		return sql.toString();
	}
}
