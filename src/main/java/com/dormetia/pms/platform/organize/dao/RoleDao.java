/*
 * Reads role rows from JXD7_XT_ROLE and role membership from JXD7_XT_USERROLE through DbOper on
 * the "defaultds" data source. Single-role lookups take their SQL text from a RoleSql helper,
 * which the constructor gets from BeanFactory, and map the first row in getRoleBySql. List lookups
 * build their own SELECT with a condition on R.SHEETID and an optional extra table and condition.
 * Query failures are logged with the SQL text and rethrown, except in isMember, which reports
 * false instead.
 */
package com.dormetia.pms.platform.organize.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.model.RoleBean;
import com.dormetia.pms.platform.organize.sql.RoleSql;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class RoleDao {

  private static Logger daoLogger = Logger.getLogger(UserDao.class);

  /**
   * Builds the SQL text used by getRole; it is set in the constructor.
   */
  private RoleSql sqlHelper = null;

  public RoleDao() {
    if (sqlHelper == null)
      this.sqlHelper = (RoleSql) BeanFactory.getSqlInstance(getClass(), "RoleSql", "defaultds");
  }

  /**
   * Returns an empty RoleBean, not null, when the query finds no row.
   */
  public RoleBean getRole(String userId) throws Exception {
    String sql = sqlHelper.getRole(userId);
    return getRoleBySql(sql);
  }

  public List getRoles(List roleIds) throws Exception {
    return getRoles(roleIds, null, null);
  }

  /**
   * attachTable joins the FROM list after a comma, and attachLimit is wrapped in parentheses and
   * ANDed, so an OR inside it cannot widen the role-ID filter. For example, attachTable "T" and
   * attachLimit "T.X=R.SHEETID" give "... FROM [S].JXD7_XT_ROLE R,T WHERE <id condition> AND
   * (T.X=R.SHEETID)". No matching rows give an empty list.
   */
  public List getRoles(List roleIds, String attachTable, String attachLimit) throws Exception {
    List roles = new ArrayList();
    RoleBean bean = new RoleBean();
    // 根据角色ID查找其数据表中的内容
    String sql = null;
    try {
      StringBuffer buffer = new StringBuffer(512);
      buffer.append("SELECT R.SHEETID,R.SHEETNAME,R.ORGANISEID,R.SHOWORDER FROM [S].JXD7_XT_ROLE R");
      if (!StringTool.isEmpty(attachTable))
        buffer.append(",").append(attachTable);
      buffer.append(" WHERE ").append(DbOper.toIn1000Sql("R.SHEETID", roleIds));
      if (!StringTool.isEmpty(attachLimit))
        buffer.append(" AND (").append(attachLimit).append(")");
      sql = buffer.toString();
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      while (rs.next()) {
        // A new bean for each row keeps every list element a separate object.
        bean = new RoleBean();
        bean.setRoleId(rs.getString("SHEETID"));
        bean.setRoleName(rs.getString("SHEETNAME"));
        bean.setOrganiseId(rs.getString("ORGANISEID"));
        bean.setShowOrder(rs.getInt("SHOWORDER"));
        roles.add(bean);
      }
    } catch (SQLException exp) {
      this.daoLogger.error(new StringBuilder("获取角色失败,错误为:").append(exp.getMessage()).append("\nsql为：")
          .append(sql).toString());
      throw exp;
    }
    return roles;
  }

  private RoleBean getRoleBySql(String sql) throws Exception {
    RoleBean bean = new RoleBean();
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      // Only the first row is mapped; any further rows are ignored.
      if (rs.next()) {
        bean.setRoleId(rs.getString("SHEETID"));
        bean.setRoleName(rs.getString("SHEETNAME"));
        bean.setOrganiseId(rs.getString("ORGANISEID"));
        bean.setShowOrder(rs.getInt("SHOWORDER"));
      }
    } catch (SQLException exp) {
      this.daoLogger.error(new StringBuilder("获取角色失败,错误为:").append(exp.getMessage()).append("\nsql为：")
          .append(sql).toString());
      throw exp;
    }
    return bean;
  }

  /*
   * 用户是否是角色的一员
   */
  public boolean isMember(String roleId, String userId) {
    boolean success = false;
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT 1 FROM [S].JXD7_XT_USERROLE R WHERE ");
    sql.append(" R.USERID='").append(StringTool.escapeSql(userId)).append("' AND R.ROLEID='").append(StringTool.escapeSql(roleId)).append("'");
    try {
      // Any non-null first value means the user has the role; a SQLException is printed and the
      // method falls through to false.
      success = DbOper.executeQueryObject("defaultds", sql.toString()) != null;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return success;
  }
}
