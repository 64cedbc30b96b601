/*
 * Builds SQL text for the role-to-menu link table JXD7_XT_ROLEMENU, working from either side of
 * the link. It can clear all rows for one role or one menu, produce the INSERTs that recreate that
 * set, and read back the linked ids. Running a delete and then the matching add array, in that
 * order, replaces one role's menu set; if the adds ran first, the delete would remove them again.
 * Ids are placed between single quotes exactly as given.
 */
package com.dormetia.pms.platform.organize.sql;

/**
 * 角色菜单(JXD7_XT_ROLEMENU)的SQL
 */
public class RoleMenuSql {

	public String getRoleMenuDeleteSql(String roleId) {
		return "DELETE FROM [S].JXD7_XT_ROLEMENU WHERE ROLEID = '" + roleId + "'";
	}

	/**
	 * Produces one INSERT per menu id, in array order, and every INSERT uses the same role. An
	 * empty menuIds gives an empty array, and a null menuIds throws NullPointerException at
	 * menuIds.length.
	 */
	public String[] getRoleMenuAddSql(String roleId, String[] menuIds) {
		String[] sql = new String[menuIds.length];
		for (int i = 0; i < menuIds.length; i++) {
			sql[i] = "INSERT INTO [S].JXD7_XT_ROLEMENU (ROLEID,MENUID) VALUES ('" + roleId + "','" + menuIds[i] + "')";
		}
		return sql;
	}

	public String getMenuRoleDeleteSql(String menuId) {
		return "DELETE FROM [S].JXD7_XT_ROLEMENU WHERE MENUID = '" + menuId + "'";
	}

	/**
	 * This mirrors getRoleMenuAddSql with the roles varying: for example, menu "m1" with roles
	 * {"a","b"} gives two INSERTs, ('a','m1') and ('b','m1').
	 */
	public String[] getMenuRoleAddSql(String menuId, String[] roleIds) {
		String[] sql = new String[roleIds.length];
		for (int i = 0; i < roleIds.length; i++) {
			sql[i] = "INSERT INTO [S].JXD7_XT_ROLEMENU (ROLEID,MENUID) VALUES ('" + roleIds[i] + "','" + menuId + "')";
		}
		return sql;
	}

	public String getMenuSql(String roleId) {
		return "SELECT MENUID FROM [S].JXD7_XT_ROLEMENU WHERE ROLEID = '" + roleId + "'";
	}

	public String getRoleSql(String menuId) {
		return "SELECT ROLEID FROM [S].JXD7_XT_ROLEMENU WHERE MENUID = '" + menuId + "'";
	}
}
