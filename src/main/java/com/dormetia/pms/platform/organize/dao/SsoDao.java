/*
 * Data access for single sign-on on the "defaultds" data source: one-time keys in
 * JXD7_XT_SIGNALKEY, listings of users, organisations, roles and subsystem URLs, and inserts,
 * updates and deletes of users and organisations. createSignalKey stores a key, and getLoginUser
 * later reads the user code for it (if it is not older than a cutoff) and then deletes it. Reads
 * go through rsToArray, which turns each row into a map of column name to string. Writes go
 * through DbOper.executeNonQuery. Each query and write method prints and logs its error, then
 * throws a new Exception carrying only a message.
 */
package com.dormetia.pms.platform.organize.dao;

import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class SsoDao extends BaseDao {
  private static Logger logger = Logger.getLogger(SsoDao.class);

  /**
   * Obtains the instance from BaseDao for this class on the "defaultds" data source and casts it.
   */
  public static SsoDao createInstance() {
    return (SsoDao) createInstance(SsoDao.class, "defaultds");
  }

  /**
   * Key and user code are passed through StringTool.escapeSql and quoted, and the time is stored
   * as a DateTool-formatted literal. Any failure becomes a fixed-message Exception, so the cause
   * is only in the log.
   */
  public void createSignalKey(String key, String userCode, Calendar createTime) throws Exception {
    StringBuffer sql = new StringBuffer(512);
    sql
        .append("INSERT INTO [S].JXD7_XT_SIGNALKEY(SSOID,USERCODE,CREATETIME) VALUES(");
    sql.append("'").append(StringTool.escapeSql(key)).append("'");
    sql.append(",'").append(StringTool.escapeSql(userCode)).append("'");
    sql.append(",'").append(DateTool.formatDateTime(createTime.getTime())).append("')");
    try {
      DbOper.executeNonQuery(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("创建单点登陆验证码失败！");
    }
  }

  /**
   * createTime is a lower bound: a key stored at 10:00 and looked up with a cutoff of 10:05 does
   * not match, so the method returns null. The DELETE runs whether or not the SELECT matched, so
   * each key can be read only once, and a second call returns null. The SELECT must run before the
   * DELETE, or it would never find the row.
   */
  public String getLoginUser(String key, Calendar createTime) throws Exception {
    String userCode = null;
    StringBuffer sqlSelect = new StringBuffer(512);
    sqlSelect
        .append("SELECT USERCODE FROM [S].JXD7_XT_SIGNALKEY WHERE ");
    sqlSelect.append("SSOID='").append(StringTool.escapeSql(key)).append("'");
    sqlSelect.append(" AND CREATETIME>='").append(
        DateTool.formatDateTime(createTime.getTime())).append("'");
    StringBuffer sqlDelete = new StringBuffer(512);
    sqlDelete.append("DELETE FROM [S].JXD7_XT_SIGNALKEY WHERE ");
    sqlDelete.append("SSOID='").append(StringTool.escapeSql(key)).append("'");
    try {
      Object result = DbOper.executeQueryObject("defaultds", sqlSelect
          .toString());
      if (result != null) {
        // Assumes the driver returns USERCODE as a String.
        userCode = (String) result;
      }
      DbOper.executeNonQuery(sqlDelete.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("根据单点登陆验证码获取登陆用户工号失败,错误为:"
          + exp.getMessage() + "\nsql为：" + sqlSelect.toString() + "\n"
          + sqlDelete.toString());
    }
    return userCode;
  }

  /**
   * Returns every user ordered by USERCODE, one map per row with the seven selected columns.
   */
  public ArrayList getUsers() throws Exception {
    ArrayList users = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT U.USERID,U.COMPID,U.DEPTID,U.USERCODE,U.USERNAME,U.BYNAME,U.SHOWORDER");
    sql.append(" FROM [S].JXD7_XT_USER U ORDER BY U.USERCODE");
    try {
      users = rsToArray(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("获取用户数据失败,错误为:" + exp.getMessage() + "\nsql为："
          + sql.toString());
    }
    return users;
  }
  
  public ArrayList getUsers(String deptId) throws Exception {
    ArrayList users = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT U.USERID,U.COMPID,U.DEPTID,U.USERCODE,U.USERNAME,U.BYNAME,U.SHOWORDER");
    sql.append(" FROM [S].JXD7_XT_USER U");
    // An empty deptId returns the users that have no department, not all users.
    if (StringTool.isEmpty(deptId)) {
      // 为空则返回未指定部门的用户
      sql.append(" WHERE U.DEPTID IS NULL");
    } else {
      // 不空则返回指定部门的用户
      sql.append(" WHERE U.DEPTID='").append(StringTool.escapeSql(deptId)).append("'");
    }
    sql.append(" ORDER BY U.USERCODE");
    try {
      users = rsToArray(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("获取指定部门下所有用户失败,错误为:" + exp.getMessage() + "\nsql为："
          + sql.toString());
    }
    return users;
  }

  public ArrayList getOrganizations() throws Exception {
    ArrayList organs = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT ORGANISEID, ORGANISENAME, ORGANISEKINDID, ORGANISELEVEL, PREORGANISEID,");
    sql.append("SHOWORDER, ORGANISETYPE, STARTTIME, ENDTIME, SHORTNAME");
    sql.append(" FROM [S].JXD7_XT_ORGANISE ORDER BY SHOWORDER");
    try {
      organs = rsToArray(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("获取组织数据失败,错误为:" + exp.getMessage() + "\nsql为："
          + sql.toString());
    }
    return organs;
  }
  
  /**
   * Returns only one level of the tree: top-level organisations for an empty organiseId, otherwise
   * the direct children of that organisation.
   */
  public ArrayList getOrganizations(String organiseId) throws Exception {
    ArrayList organs = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT ORGANISEID, ORGANISENAME, ORGANISEKINDID, ORGANISELEVEL, PREORGANISEID,");
    sql.append("SHOWORDER, ORGANISETYPE, STARTTIME, ENDTIME, SHORTNAME");
    sql.append(" FROM [S].JXD7_XT_ORGANISE");
    if (StringTool.isEmpty(organiseId)) {
      // 为空则返回第1级组织
      sql.append(" WHERE PREORGANISEID IS NULL");
    } else {
      // 不空则返回指定组织的下级组织
      sql.append(" WHERE PREORGANISEID='").append(StringTool.escapeSql(organiseId)).append("'");
    }
    sql.append(" ORDER BY SHOWORDER");
    try {
      organs = rsToArray(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("获取组织数据失败,错误为:" + exp.getMessage() + "\nsql为："
          + sql.toString());
    }
    return organs;
  }

  public ArrayList getRoles() throws Exception {
    ArrayList organs = null;
    StringBuffer sql = new StringBuffer(512);
    // Renames SHEETID and SHEETNAME to ROLEID and ROLENAME in the result and also selects
    // ROLEINDEXPAGE, which RoleDao does not read.
    sql.append("SELECT R.SHEETID AS ROLEID, R.SHEETNAME AS ROLENAME, R.ORGANISEID, R.SHOWORDER,R.ROLEINDEXPAGE");
    sql.append(" FROM [S].JXD7_XT_ROLE R");
    sql.append(" ORDER BY R.SHOWORDER");
    try {
      organs = rsToArray(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("获取角色数据失败,错误为:" + exp.getMessage() + "\nsql为："
          + sql.toString());
    }
    return organs;
  }

  /**
   * USERID comes from the caller, not the database. The string values are escaped and quoted, and
   * showOrder is written unquoted as a number.
   */
  public void addUser(String userId, String userCode, String userName,
      String deptId, int showOrder) throws Exception {
    StringBuffer sql = new StringBuffer(512);
    sql
        .append("INSERT INTO [S].JXD7_XT_USER(USERID,USERCODE,USERNAME,DEPTID,SHOWORDER) VALUES(");
    sql.append("'").append(StringTool.escapeSql(userId)).append("'");
    sql.append(",'").append(StringTool.escapeSql(userCode)).append("'");
    sql.append(",'").append(StringTool.escapeSql(userName)).append("'");
    sql.append(",'").append(StringTool.escapeSql(deptId)).append("'");
    sql.append(",").append(showOrder).append(")");
    try {
      DbOper.executeNonQuery(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("添加用户信息失败！");
    }
  }

  /**
   * Overwrites all four columns of the row with this USERID; if no row matches, nothing changes
   * and no error is raised.
   */
  public void modifyUser(String userId, String userCode, String userName,
      String deptId, int showOrder) throws Exception {
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE [S].JXD7_XT_USER SET");
    sql.append(" USERCODE='").append(StringTool.escapeSql(userCode)).append("'");
    sql.append(",USERNAME='").append(StringTool.escapeSql(userName)).append("'");
    sql.append(",DEPTID='").append(StringTool.escapeSql(deptId)).append("'");
    sql.append(",SHOWORDER=").append(showOrder).append(" ");
    sql.append(" WHERE USERID='").append(StringTool.escapeSql(userId)).append("'");
    try {
      DbOper.executeNonQuery(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("修改用户信息失败！");
    }
  }

  public void deleteUser(String userId) throws Exception {
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM [S].JXD7_XT_USER WHERE USERID='").append(StringTool.escapeSql(userId))
        .append("'");
    try {
      DbOper.executeNonQuery(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("删除用户信息失败！");
    }
  }

  /**
   * DATASTATUSID is always written as 1. preOrgId is quoted like the other strings, so this path
   * never writes the SQL keyword NULL.
   */
  public void addOrg(String orgId, String orgName, String preOrgId,
      int showOrder) throws Exception {
    StringBuffer sql = new StringBuffer(512);
    sql
        .append("INSERT INTO [S].JXD7_XT_ORGANISE(ORGANISEID,ORGANISENAME,PREORGANISEID,SHOWORDER,DATASTATUSID) VALUES(");
    sql.append("'").append(StringTool.escapeSql(orgId)).append("'");
    sql.append(",'").append(StringTool.escapeSql(orgName)).append("'");
    sql.append(",'").append(StringTool.escapeSql(preOrgId)).append("'");
    sql.append(",").append(showOrder).append(",1)");
    try {
      DbOper.executeNonQuery(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("添加组织结构信息失败！");
    }
  }

  public void modifyOrg(String orgId, String orgName, String preOrgId,
      int showOrder) throws Exception {
    StringBuffer sql = new StringBuffer(512);
    sql.append("UPDATE [S].JXD7_XT_ORGANISE SET");
    sql.append(" ORGANISENAME='").append(StringTool.escapeSql(orgName)).append("'");
    sql.append(",PREORGANISEID='").append(StringTool.escapeSql(preOrgId)).append("'");
    sql.append(",SHOWORDER=").append(showOrder).append("");
    sql.append(" WHERE ORGANISEID='").append(StringTool.escapeSql(orgId)).append("'");
    try {
      DbOper.executeNonQuery(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("修改组织结构信息失败！");
    }
  }

  /**
   * Removes only this organisation's row; rows whose PREORGANISEID points at it are not touched by
   * this statement.
   */
  public void deleteOrg(String orgId) throws Exception {
    StringBuffer sql = new StringBuffer(512);
    sql.append("DELETE FROM [S].JXD7_XT_ORGANISE WHERE ORGANISEID='").append(
        StringTool.escapeSql(orgId)).append("'");
    try {
      DbOper.executeNonQuery(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("删除组织机构信息失败！");
    }
  }

  /**
   * Each list element is a map holding a single SERVICEURL entry, in SHOWORDER order.
   */
  public ArrayList getSystem() throws Exception {
    ArrayList systems = null;
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT R.SERVICEURL FROM [S].SSO_SUBSYSTEMMSG R ORDER BY R.SHOWORDER");
    try {
      systems = rsToArray(sql.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("获取系统数据失败,错误为:" + exp.getMessage() + "\nsql为："
          + sql.toString());
    }
    return systems;
  }

  /**
   * Runs the query on "defaultds" and builds one HashMap per row, keyed by the metadata column
   * name with the value read by getString, so numbers and dates come back as text. A null RowSet
   * or no rows gives an empty list. If two selected columns share a name, the later one overwrites
   * the earlier. Errors are rewrapped here and again by the caller, so the final message holds the
   * SQL text twice.
   */
  private ArrayList rsToArray(String sql) throws Exception {
    ArrayList list = new ArrayList();
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      if (rs != null) {
        // The column count is read once before the loop because it is the same for every row.
        int columnSize = rs.getMetaData().getColumnCount();
        Map data;
        while (rs.next()) {
          data = new HashMap();
          int i = 0;
          while (i < columnSize) {
            // JDBC columns are numbered from 1, hence i + 1 for both the name and the value.
            data.put(rs.getMetaData().getColumnName(i + 1), rs.getString(i + 1));
            i++;
          }
          list.add(data);
        }
      }
    } catch (Exception exp) {
      exp.printStackTrace();
      logger.error(exp);
      throw new Exception("获取数据失败,错误为:" + exp.getMessage() + "\nsql为："
          + sql.toString());
    }
    return list;

  }
}
