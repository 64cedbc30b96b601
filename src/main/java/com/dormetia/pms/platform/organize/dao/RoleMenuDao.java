/*
 * Stores and reads the links between roles and menus through the "defaultds" data source. Each
 * save method takes an array whose first element is the owning ID and whose remaining elements are
 * the linked IDs. It builds one delete statement followed by insert statements and passes the
 * whole array to DbOper.executeNonQuery in a single call. Save methods log a SQLException and
 * return false, while read methods return null on one.
 */
package com.dormetia.pms.platform.organize.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.sql.RoleMenuSql;
import com.dormetia.pms.platform.roles.dao.roleSql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class RoleMenuDao {

  private static Logger daoLogger = Logger.getLogger(RoleMenuDao.class);

  private static RoleMenuSql sqlHelper = new RoleMenuSql();

  private static roleSql sqlHelperB = new roleSql();

  /**
   * roleMenu[0] is the role ID and the rest are menu IDs, so {"R1","M1","M2"} gives menuID
   * {"M1","M2"} and a three-slot sql array. An empty array returns false before any indexing.
   */
  static boolean saveRoleMenu(String[] roleMenu) {
    if (roleMenu.length < 1)
      return false;
    String[] menuID = new String[roleMenu.length - 1];
    String[] sql = new String[roleMenu.length];
    String roleID = roleMenu[0];
    for (int i = 1; i < roleMenu.length; i++) {
      menuID[(i - 1)] = roleMenu[i];
    }
    String delRoleMenuSql = sqlHelper.getRoleMenuDeleteSql(roleID);
    String[] addRoleMenuSql = sqlHelper.getRoleMenuAddSql(roleID, menuID);
    // Putting the delete first means the role's old menu links are replaced by the new set rather
    // than merged with it.
    sql[0] = delRoleMenuSql;
    for (int i = 0; i < addRoleMenuSql.length; i++) {
      sql[(i + 1)] = addRoleMenuSql[i];
    }
    try {
      DbOper.executeNonQuery("defaultds", sql);
      return true;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
    }
    return false;
  }

  /**
   * Mirror of saveRoleMenu: roleMenu[0] is a menu ID and the remaining elements are role IDs.
   */
  static boolean saveMenuRole(String[] roleMenu) {
    if (roleMenu.length < 1)
      return false;
    String[] roleID = new String[roleMenu.length - 1];
    String[] sql = new String[roleMenu.length];
    String menuID = roleMenu[0];
    for (int i = 1; i < roleMenu.length; i++) {
      roleID[(i - 1)] = roleMenu[i];
    }
    String delRoleMenuSql = sqlHelper.getMenuRoleDeleteSql(menuID);
    String[] addRoleMenuSql = sqlHelper.getMenuRoleAddSql(menuID, roleID);
    sql[0] = delRoleMenuSql;
    for (int i = 0; i < addRoleMenuSql.length; i++) {
      sql[(i + 1)] = addRoleMenuSql[i];
    }
    try {
      DbOper.executeNonQuery("defaultds", sql);
      return true;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
    }
    return false;
  }

  /**
   * sql is sized roleMenu.length + MRoleID.length to hold the delete, the roleID inserts and the
   * inserts built by sqlHelperB from MRoleID.
   */
  static boolean saveMenuRole(String[] roleMenu, String[] MRoleID) {
    if (roleMenu.length < 1)
      return false;
    String[] roleID = new String[roleMenu.length - 1];
    int n = roleMenu.length + MRoleID.length;
    String[] sql = new String[n];
    String menuID = roleMenu[0];
    for (int i = 1; i < roleMenu.length; i++)
      roleID[(i - 1)] = roleMenu[i];
    String delRoleMenuSql = sqlHelper.getMenuRoleDeleteSql(menuID);
    String[] addRoleMenuSql = sqlHelper.getMenuRoleAddSql(menuID, roleID);
    String[] addMRoleMenuSql = sqlHelperB.getRoleMenuAddSqlB(MRoleID, menuID);
    sql[0] = delRoleMenuSql;
    // Indices below k copy the first insert set, and the rest are offset by k. With k=2 and one
    // extra statement, i=2 writes addMRoleMenuSql[0] into sql[3].
    int j = addRoleMenuSql.length + addMRoleMenuSql.length;
    int k = addRoleMenuSql.length;
    for (int i = 0; i < j; i++) {
      if (i < k)
        sql[(i + 1)] = addRoleMenuSql[i];
      else {
        sql[(i + 1)] = addMRoleMenuSql[(i - k)];
      }
    }
    try {
      DbOper.executeNonQuery("defaultds", sql);
      return true;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
    }
    return false;
  }

  /**
   * Collects the MENUID column for the role, and returns null instead of a partial list when the
   * query fails.
   */
  static List getMenu(String roleID) {
    List menu = new ArrayList();
    String sql = sqlHelper.getMenuSql(roleID);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next())
        menu.add(rs.getString("MENUID"));
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
      return null;
    }
    return menu;
  }

  /**
   * Collects ROLEID values for the menu into the list named menu, with the same null-on-failure
   * rule as getMenu.
   */
  static List getRole(String menuID) {
    List menu = new ArrayList();
    String sql = sqlHelper.getRoleSql(menuID);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next())
        menu.add(rs.getString("ROLEID"));
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
      return null;
    }
    return menu;
  }
}
