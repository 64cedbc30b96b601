/*
 * Reads and updates user records in the "defaultds" data source and maps result rows into UserBean
 * and RoleBean objects. Most of the SQL text comes from a UserSql helper fetched once when the
 * class loads; changePassword builds its own update statement. SQLExceptions are logged with the
 * failing SQL and not rethrown, so callers get false, an empty or partly filled collection, or a
 * blank UserBean instead of an exception. The filtered getUser runs two queries in a fixed order:
 * it first loads users keyed by USERID, then attaches role rows only to users that the first query
 * already loaded.
 */
package com.dormetia.pms.platform.organize.dao;

import com.dormetia.pms.platform.Rubbish.Midden;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.model.RoleBean;
import com.dormetia.pms.platform.organize.model.UserBean;
import com.dormetia.pms.platform.organize.sql.UserSql;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * Class UserDao Function 用户处理类(DAO类)
 * 
 */
public class UserDao {

  /**
   * Shared by all instances; the query methods log the failing SQL together with the exception
   * message.
   */
  private static final Logger daoLogger = Logger.getLogger(UserDao.class);
  /**
   * Built once at class initialisation and shared by every instance, so all SQL-producing calls
   * below go through this single helper bound to "defaultds".
   */
  private static final UserSql sqlHelper = (UserSql) (BeanFactory
      .getSqlInstance(UserDao.class, "UserSql", "defaultds"));

  /**
   * 描述：修改密码
   * 
   * @param userId
   * @param password
   * @param expires
   * @return
   */
  public boolean changePassword(String userId, String password, String expires) {
    // Stays false when userId is null or the update throws.
    boolean result = false;
    // A null userId skips the update entirely and the method returns false without touching the
    // database.
    if (userId != null) {
      String psd = password;
      // A null password is stored as the empty string rather than failing the update.
      if (null == psd) {
        psd = "";
      }
      String sql = "";
      // 根据配置项决定是否用随机数加密密码
      String isMD5_2 = Global.getConfig("PasswordSecurityLevel");
      // Only the exact value "true" selects the random-number branch; any other value, or a
      // missing setting, takes the plain update below.
      if (null != isMD5_2 && "true".equals(isMD5_2)) {
        // Math.random() is in [0,1), so the value spans [1000,10000) and the cast truncates it to
        // 1000..9999. For example, 0.5 gives 5500. The number is always four digits.
        int random = (int) (Math.random() * 9000.0 + 1000.0);
        String randomNumber = String.valueOf(random);
        psd = StringTool.encryptStr2(psd, randomNumber);
        // The same random number is passed to encryptStr2 and saved in RANDOMNUMBER, so whatever
        // later checks the password can read it back; getUserBySql loads it into randomNum.
        sql = "update [S].jxd7_xt_user set passwd = '" + StringTool.escapeSql(psd)
            + "', passwordexpires = '" + StringTool.escapeSql(expires) + "'," + "RANDOMNUMBER" + " ='"
            + randomNumber + "' where userid = '" + StringTool.escapeSql(userId) + "'";
      } else {
        // Here the password is written as received and RANDOMNUMBER is left unchanged.
        sql = "update [S].jxd7_xt_user set passwd = '" + StringTool.escapeSql(psd)
            + "', passwordexpires = '" + StringTool.escapeSql(expires) + "'" + " where userid = '"
            + StringTool.escapeSql(userId) + "'";
      }
      try {
        // The result only reflects whether executeNonQuery threw an SQLException, not how many
        // rows matched userId.
        DbOper.executeNonQuery("defaultds", sql);
        result = true;
      } catch (SQLException e) {
        daoLogger.error(e.getMessage());
      }
    }
    return result;
  }

  /**
   * 描述：根据用户ID获取用户
   * 
   * @param userId
   * @return
   */
  public UserBean getUser(String userId) {
    // The helper embeds userId in the SQL text; getUserBySql then maps at most the first returned
    // row.
    String sql = sqlHelper.getUser(userId);
    return getUserBySql(sql);
  }

  /**
   * 描述：根据用户代码获取用户
   * 
   * @param userCode
   * @return
   */
  public UserBean getUserByCode(String userCode) {
    String sql = sqlHelper.getUserByCodeParamSql();
    // The only single-user lookup that hands its argument to DbOper as a bound parameter instead
    // of placing it in the SQL text.
    return getUserBySql(sql, new Object[] { userCode });
  }

  /**
   * 描述：根据工号获取用户
   * 
   * @param gh
   * @return
   */
  public UserBean getUserByGh(String gh) {
    String sql = sqlHelper.getUserByGh(gh);
    return getUserBySql(sql);
  }

  /**
   * 描述：根据部门列选，获取该部门下的用户
   * 
   * @param depts 部门
   * @param limit 权限
   * @return
   */
  public TreeMap getUserByDept(String[] depts, String limit) {
    // A TreeMap keyed by USERID, so entries come back sorted by user id string, not by SHOWORDER.
    TreeMap users = new TreeMap();
    String sql = sqlHelper.getUserByDept(depts, limit);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        UserBean bean = new UserBean();
        bean.setUserId(rs.getString("USERID"));
        bean.setCompId(rs.getString("COMPID"));
        bean.setDeptId(rs.getString("DEPTID"));
        bean.setUserCode(rs.getString("USERCODE"));
        bean.setUserName(rs.getString("USERNAME"));
        bean.setByName(rs.getString("BYNAME"));
        bean.setPasswd(rs.getString("PASSWD"));
        bean.setCompName(rs.getString("COMPNAME"));
        bean.setDeptName(rs.getString("DEPTNAME"));
        bean.setShowOrder(rs.getInt("SHOWORDER"));
        bean.setJobNumber(rs.getString("JOBNUMBER"));
        // If the query returns the same USERID more than once, the later row replaces the earlier
        // bean.
        users.put(bean.getUserId(), bean);
      }
      // On SQLException the map holds whatever rows were read before the failure, so a partial
      // result is not distinguished from a complete one.
      return users;
    } catch (SQLException e) {
      daoLogger.error("根据部门获取人员失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }
    return users;
  }

  /**
   * 描述：根据角色列选，获取该角色下的用户
   * 
   * @param roles 角色
   * @param limit 权限
   * @return
   */
  public TreeMap getUserByRole(String[] roles, String limit) {
    // Same row-to-bean mapping as getUserByDept, with the user set chosen by role instead of
    // department.
    TreeMap users = new TreeMap();
    String sql = sqlHelper.getUserByRole(roles, limit);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        UserBean bean = new UserBean();
        bean.setUserId(rs.getString("USERID"));
        bean.setCompId(rs.getString("COMPID"));
        bean.setDeptId(rs.getString("DEPTID"));
        bean.setUserCode(rs.getString("USERCODE"));
        bean.setUserName(rs.getString("USERNAME"));
        bean.setByName(rs.getString("BYNAME"));
        bean.setPasswd(rs.getString("PASSWD"));
        bean.setCompName(rs.getString("COMPNAME"));
        bean.setDeptName(rs.getString("DEPTNAME"));
        bean.setShowOrder(rs.getInt("SHOWORDER"));
        bean.setJobNumber(rs.getString("JOBNUMBER"));
        // Duplicate USERID rows, for example a user holding two of the requested roles, collapse
        // into one entry.
        users.put(bean.getUserId(), bean);
      }
      return users;
    } catch (SQLException e) {
      daoLogger.error("根据角色获取人员失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }
    return users;
  }

  /**
   * 描述: 查找用户
   * 
   * @param limit 权限
   * @param attachTable 附加条件
   * @param attachLimit 附加条件
   * @return
   */
  public TreeMap getUser(String limit, String attachTable, String attachLimit) {
    TreeMap users = new TreeMap();
    // First pass: load the users themselves. This mapping does not read JOBNUMBER.
    String sql = sqlHelper.getUser(limit, attachTable, attachLimit);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        String userId = rs.getString("USERID");
        UserBean bean = new UserBean();
        bean.setUserId(userId);
        bean.setCompId(rs.getString("COMPID"));
        bean.setDeptId(rs.getString("DEPTID"));
        bean.setUserCode(rs.getString("USERCODE"));
        bean.setUserName(rs.getString("USERNAME"));
        bean.setByName(rs.getString("BYNAME"));
        bean.setPasswd(rs.getString("PASSWD"));
        bean.setCompName(rs.getString("COMPNAME"));
        bean.setDeptName(rs.getString("DEPTNAME"));
        bean.setShowOrder(rs.getInt("SHOWORDER"));
        users.put(bean.getUserId(), bean);
      }
    } catch (SQLException e) {
      daoLogger.error("获取人员失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }

    /* 获取人员的角色 */
    sql = sqlHelper.getUserRoles(limit, attachTable, attachLimit);
    // Second pass, run even if the first one failed; it uses the same limit and attach arguments
    // so the role rows line up with the users loaded above.
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        String userId = rs.getString("USERID");
        // Role rows for users missing from the map are skipped; if the first query failed and the
        // map is empty, every role row is ignored.
        if (users.containsKey(userId)) {
          RoleBean roleBean = new RoleBean();
          roleBean.setRoleId(rs.getString("ROLEID"));
          roleBean.setRoleName(rs.getString("ROLENAME"));
          roleBean.setOrganiseId(rs.getString("ORGANISEID"));
          roleBean.setShowOrder(rs.getInt("SHOWORDER"));
          roleBean.setRoleIndexPage(rs.getString("roleIndexPage"));
          ((UserBean) (users.get(userId))).addRole(roleBean);
        }
      }
      // Both return paths hand back the same map; on a failed role query users are returned
      // without their roles.
      return users;
    } catch (SQLException e) {
      daoLogger.error("获取人员的角色失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }
    return users;
  }

  /**
   * 描述：根据用户id获取角色
   * 
   * @param userId 用户ID
   * @return
   */
  public ArrayList getUserRoles(String userId) {
    // Each row becomes one RoleBean, kept in query order; an error leaves the roles read so far.
    ArrayList roleList = new ArrayList();
    String sql = sqlHelper.getUserRoles(userId);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        RoleBean bean = new RoleBean();
        bean.setRoleId(rs.getString("ROLEID"));
        bean.setRoleName(rs.getString("ROLENAME"));
        bean.setOrganiseId(rs.getString("ORGANISEID"));
        bean.setShowOrder(rs.getInt("SHOWORDER"));
        // 获取角色的主页
        bean.setRoleIndexPage(rs.getString("roleIndexPage"));
        roleList.add(bean);
      }
      return roleList;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage() + "\nsql为：" + sql);
    }
    return roleList;
  }

  /**
   * 描述：根据用户id获取有主页的角色
   * 
   * @param userId 用户ID
   * @return
   */
  public ArrayList getUserRolesHasIndexPage(String userId) {
    ArrayList roleList = new ArrayList();
    // Same mapping as getUserRoles; the helper's SQL decides which roles count as having a home
    // page.
    String sql = sqlHelper.getUserRolesHasIndexPage(userId);
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        RoleBean bean = new RoleBean();
        bean.setRoleId(rs.getString("ROLEID"));
        bean.setRoleName(rs.getString("ROLENAME"));
        bean.setOrganiseId(rs.getString("ORGANISEID"));
        bean.setShowOrder(rs.getInt("SHOWORDER"));
        // 获取角色的主页
        bean.setRoleIndexPage(rs.getString("roleIndexPage"));
        roleList.add(bean);
      }
      return roleList;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage() + "\nsql为：" + sql);
    }
    return roleList;
  }

  /**
   * 描述：执行sql语句，获取用户信息
   * 
   * @param sql
   * @return
   */
  private UserBean getUserBySql(String sql) {
    // Returned even when no row matches, so a missing user shows up as a bean with unset fields,
    // never as null.
    UserBean bean = new UserBean();
    try {
      RowSet rowSet = DbOper.executeQuery("defaultds", sql);
      // Only the first row is read; any further rows are ignored.
      if (rowSet.next()) {
        bean.setUserId(rowSet.getString("USERID"));
        bean.setDeptId(rowSet.getString("DEPTID"));
        bean.setUserCode(rowSet.getString("USERCODE"));
        bean.setUserName(rowSet.getString("USERNAME"));
        bean.setByName(rowSet.getString("BYNAME"));
        bean.setPasswd(rowSet.getString("PASSWD"));
        bean.setDeptName(rowSet.getString("DEPTNAME"));
        bean.setShowOrder(rowSet.getInt("SHOWORDER"));
        bean.setPasswordExpires(rowSet.getString("PASSWORDEXPIRES"));
        bean.setStatus(rowSet.getInt("STATUS"));
        bean.setJobNumber(rowSet.getString("JOBNUMBER"));
        bean.setRandomNum(rowSet.getString("RANDOMNUMBER"));
        bean.setDept1Type(rowSet.getInt("DEPT1TYPE"));
        bean.setDept2Id(rowSet.getString("DEPT2ID"));
        bean.setDept2Type(rowSet.getInt("DEPT2TYPE"));
        bean.setDept2Name(rowSet.getString("DEPT2NAME"));
        // Company data is not a column of this query: a non-empty DEPTID is passed to Midden,
        // whose result holds the id at index 0 and the name at index 1.
        if (!StringTool.isEmpty(rowSet.getString("DEPTID"))) {
          Midden midden = new Midden();
          String[] compIdAndName = midden.getCompIdAndName(rowSet
              .getString("DEPTID"));
          bean.setCompName(compIdAndName[1]);
          bean.setCompId(compIdAndName[0]);
        }
      }
    } catch (SQLException e) {
      daoLogger.error("获取用户失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }
    return bean;
  }

  /**
   * 描述：执行sql语句，获取用户信息
   * 
   * @param sql
   * @param params
   *            sql参数
   * @return
   */
  private UserBean getUserBySql(String sql, Object[] params) {
    // Identical mapping to the single-argument overload; the only difference is that params are
    // bound by DbOper.
    UserBean bean = new UserBean();
    try {
      RowSet rowSet = DbOper.executeQuery("defaultds", sql, params);
      if (rowSet.next()) {
        bean.setUserId(rowSet.getString("USERID"));
        bean.setDeptId(rowSet.getString("DEPTID"));
        bean.setUserCode(rowSet.getString("USERCODE"));
        bean.setUserName(rowSet.getString("USERNAME"));
        bean.setByName(rowSet.getString("BYNAME"));
        bean.setPasswd(rowSet.getString("PASSWD"));
        bean.setDeptName(rowSet.getString("DEPTNAME"));
        bean.setShowOrder(rowSet.getInt("SHOWORDER"));
        bean.setPasswordExpires(rowSet.getString("PASSWORDEXPIRES"));
        bean.setStatus(rowSet.getInt("STATUS"));
        bean.setJobNumber(rowSet.getString("JOBNUMBER"));
        bean.setRandomNum(rowSet.getString("RANDOMNUMBER"));
        bean.setDept1Type(rowSet.getInt("DEPT1TYPE"));
        bean.setDept2Id(rowSet.getString("DEPT2ID"));
        bean.setDept2Type(rowSet.getInt("DEPT2TYPE"));
        bean.setDept2Name(rowSet.getString("DEPT2NAME"));
        // Without a DEPTID, compId and compName stay unset.
        if (!StringTool.isEmpty(rowSet.getString("DEPTID"))) {
          Midden midden = new Midden();
          String[] compIdAndName = midden.getCompIdAndName(rowSet
              .getString("DEPTID"));
          bean.setCompName(compIdAndName[1]);
          bean.setCompId(compIdAndName[0]);
        }
      }
    } catch (SQLException e) {
      daoLogger.error("获取用户失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }
    return bean;
  }
}
