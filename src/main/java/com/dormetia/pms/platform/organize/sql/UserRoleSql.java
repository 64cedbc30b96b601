/*
 * Builds SQL text for the user-to-role link table JXD7_XT_USERROLE, from the user side or the role
 * side. Pairing a delete with the matching add array, run delete first, replaces the whole role
 * set of one user or the whole user set of one role. Reads return one id column, and getDeleteSql
 * removes a single pair instead of clearing a side.
 */
package com.dormetia.pms.platform.organize.sql;

/**
 * 用户角色(JXD7_XT_USERROLE)的SQL
 */
public class UserRoleSql {

	public String getUserRoleDeleteSql(String userId) {
		return "DELETE FROM [S].JXD7_XT_USERROLE WHERE USERID = '" + userId + "'";
	}

	/**
	 * Produces one INSERT per role id, with the same user in every row. An empty roleIds gives an
	 * empty array, so nothing is added after the delete.
	 */
	public String[] getUserRoleAddSql(String userId, String[] roleIds) {
		String[] sql = new String[roleIds.length];
		for (int i = 0; i < roleIds.length; i++) {
			sql[i] = "INSERT INTO [S].JXD7_XT_USERROLE (USERID,ROLEID) VALUES ('" + userId + "','" + roleIds[i] + "')";
		}
		return sql;
	}

	public String getRoleUserDeleteSql(String roleId) {
		return "DELETE FROM [S].JXD7_XT_USERROLE WHERE ROLEID = '" + roleId + "'";
	}

	public String[] getRoleUserAddSql(String roleId, String[] userIds) {
		String[] sql = new String[userIds.length];
		for (int i = 0; i < userIds.length; i++) {
			sql[i] = "INSERT INTO [S].JXD7_XT_USERROLE (USERID,ROLEID) VALUES ('" + userIds[i] + "','" + roleId + "')";
		}
		return sql;
	}

	public String getRoleSql(String userId) {
		return "SELECT ROLEID FROM [S].JXD7_XT_USERROLE WHERE USERID = '" + userId + "'";
	}

	public String getUserSql(String roleId) {
		return "SELECT USERID FROM [S].JXD7_XT_USERROLE WHERE ROLEID = '" + roleId + "'";
	}

	/**
	 * Both conditions must match, so only the one user-role row is removed and the user's other
	 * roles stay.
	 */
	public String getDeleteSql(String userId, String roleId) {
		return "DELETE FROM [S].JXD7_XT_USERROLE WHERE USERID = '" + userId + "' AND ROLEID = '" + roleId + "'";
	}
}
