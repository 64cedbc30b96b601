/*
 * Maintains user–role links in the "defaultds" data source: UserRoleSql builds each SQL string and
 * DbOper runs it. The two save methods send a delete statement built from one user or role ID,
 * then one insert per linked ID, together in a single executeNonQuery call. The two delete methods
 * remove single pairs, and the two get methods read one ID column into a list. Every method
 * catches SQLException, logs only its message, and returns false or null instead of throwing.
 */
package com.dormetia.pms.platform.organize.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.sql.UserRoleSql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class UserRoleDao {
  private static Logger daoLogger = Logger.getLogger(UserRoleDao.class);

  private static UserRoleSql sqlHelper = new UserRoleSql();

  // userRole[0] 为用户ID，其余为角色ID
  static boolean saveUserRole(String[] userRole) {
    // An empty array is rejected, but a one-element array passes with no role IDs, so only the
    // delete statement is sent.
    if (userRole.length < 1) {
      return false;
    }
    String[] roleID = new String[userRole.length - 1];
    String[] sql = new String[userRole.length];

    String userID = userRole[0];
    for (int i = 1; i < userRole.length; i++) {
      roleID[i - 1] = userRole[i];
    }

    String delUserRoleSql = sqlHelper.getUserRoleDeleteSql(userID);
    String[] addUserRoleSql = sqlHelper.getUserRoleAddSql(userID, roleID);

    // Slot 0 holds the delete so it is listed before the inserts. For {"u1","r1","r2"}, roleID is
    // {"r1","r2"} and sql holds the delete plus two inserts.
    sql[0] = delUserRoleSql;
    for (int i = 0; i < addUserRoleSql.length; i++) {
      sql[i+1] = addUserRoleSql[i];
    }

    try {
      DbOper.executeNonQuery("defaultds", sql);
      return true;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
      return false;
    }
  }

  // userRole[0] 为角色ID，其余为用户ID
  static boolean saveRoleUser(String[] userRole) {
    if (userRole.length < 1) {
      return false;
    }
    String[] userID = new String[userRole.length - 1];
    String[] sql = new String[userRole.length];

    String roleID = userRole[0];
    for (int i = 1; i < userRole.length; i++) {
      userID[i - 1] = userRole[i];
    }

    String delUserRoleSql = sqlHelper.getRoleUserDeleteSql(roleID);
    String[] addUserRoleSql = sqlHelper.getRoleUserAddSql(roleID, userID);

    // Same layout as saveUserRole with the roles swapped: element 0 is the role and the rest are
    // users.
    sql[0] = delUserRoleSql;
    for (int i = 0; i < addUserRoleSql.length; i++) {
      sql[i + 1] = addUserRoleSql[i];
    }

    try {
      DbOper.executeNonQuery("defaultds", sql);
      return true;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
      return false;
    }
  }

  static List getRole(String userID) {
    List role = new ArrayList();
    String sql = sqlHelper.getRoleSql(userID);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        role.add(rs.getString("ROLEID"));
      }
      return role;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
      // Returning null on failure, rather than the empty list, lets callers tell a failed query
      // from a query with no rows.
      return null;
    }
  }

  static List getUser(String roleID) {
    List user = new ArrayList();
    String sql = sqlHelper.getUserSql(roleID);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        user.add(rs.getString("USERID"));
      }
      return user;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
      return null;
    }
  }

  static boolean delRoleUser(String[] roleUser) {
    if(roleUser.length<1){
      return false;
    }
    // Element 0 is the role ID. A one-element array yields an empty statement array.
    String[] sql = new String[roleUser.length -1];
    String roleID = roleUser[0];
    for(int i = 1; i< roleUser.length; i++){
      // getDeleteSql takes the user ID first and the role ID second, which is why the arguments
      // are in this order here.
      sql[i-1] = sqlHelper.getDeleteSql(roleUser[i],roleID);
    }
    try {
      DbOper.executeNonQuery("defaultds", sql);
      return true;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
      return false;
    }
  }

  static boolean delUserRole(String[] roleUser) {
    if(roleUser.length<1){
      return false;
    }
    String[] sql = new String[roleUser.length -1];
    String userID = roleUser[0];
    for(int i = 1; i< roleUser.length; i++){
      // The user ID is passed first, the same argument order as in delRoleUser.
      sql[i-1] = sqlHelper.getDeleteSql(userID,roleUser[i]);
    }
    try {
      DbOper.executeNonQuery("defaultds", sql);
      return true;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
      return false;
    }
  }

}
