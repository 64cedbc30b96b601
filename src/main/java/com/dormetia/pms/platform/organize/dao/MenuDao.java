/*
 * Reads and writes menu data through SQL strings built by a MenuSql helper, running every
 * statement on the "defaultds" data source through DbOper. getFirstMenu copies each row into a
 * MenuBean column by column. getChildMenu and getMenuInfo go through getList, which turns each row
 * into a Map from column label to string value, with keys in lower or upper case. Each method that
 * touches the database catches SQLException and logs the message together with the failing SQL.
 * The caller then gets whatever was gathered so far: an empty or partial list, false, or an empty
 * map, never an exception.
 */
package com.dormetia.pms.platform.organize.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.model.MenuBean;
import com.dormetia.pms.platform.organize.sql.MenuSql;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 菜单处理类(DAO类)
 */
public class MenuDao {

  private static final Logger daoLogger = Logger.getLogger(MenuDao.class);
  /**
   * Built once when the class loads and shared by all instances. If BeanFactory returns anything
   * other than a MenuSql, the cast fails and the class cannot initialise.
   */
  private static final MenuSql sqlHelper = (MenuSql) (BeanFactory
      .getSqlInstance(MenuDao.class, "MenuSql", "defaultds"));

  /**
   * 描述：获取当前用户的一级菜单
   * 
   * @return MenuBean的集合
   */
  public List getFirstMenu() {
    List list = new ArrayList();
    String sql = sqlHelper.getFirstMenu();
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      // One MenuBean per row. Each column is read by its upper-case name, so the query from
      // getFirstMenu must select all eleven of these columns.
      while (rs.next()) {
        MenuBean bean = new MenuBean();
        bean.setId(rs.getString("MENUID"));
        bean.setName(rs.getString("MENUNAME"));
        bean.setParentId(rs.getString("PARENTMENUID"));
        bean.setOpenTypeId(rs.getString("OPENTYPEID"));
        bean.setFunctionId(rs.getString("FUNCTIONID"));
        bean.setUrl(rs.getString("URL"));
        bean.setPatternId(rs.getString("PATTERNID"));
        bean.setAppId(rs.getString("APPID"));
        bean.setWorkflowId(rs.getString("WORKFLOWID"));
        bean.setArgument(rs.getString("ARGUMENT"));
        bean.setContion(rs.getString("CONTION"));
        list.add(bean);
      }
    } catch (SQLException e) {
      // An error in the middle of the loop still returns the beans added before it, so callers can
      // receive a partial menu list.
      daoLogger.error("获取一级菜单失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }
    return list;
  }

  /**
   * 描述：用户是否可以编辑菜单(用户的角色拥有菜单权限)
   * 
   * @param userId
   * @return
   */
  public boolean isUserAllowEdit(String userId) {
    // The join counts role-menu rows reachable through any of the user's roles. The count is above
    // zero as soon as one role holds one menu.
    String sql = "SELECT COUNT(1) AS NUM FROM [S].JXD7_XT_USERROLE U,[S].JXD7_XT_ROLEMENU R"
        + " WHERE U.ROLEID=R.ROLEID AND U.USERID='" + DbOper.toDb(userId) + "'";
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      // rs.next() guards against a missing row, and a count of 0 gives false.
      return rs.next() && rs.getInt("NUM") > 0;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage() + "\nsql为：" + sql);
    }
    // Reached only when the query throws, so a database error is reported as not allowed.
    return false;
  }

  /**
   * 描述：获取子菜单，每个菜单为小写列名的Map
   * 
   * @param parentId
   * @return
   */
  public List getChildMenu(String parentId) {
    // Keys are folded to lower case, e.g. a MENUNAME column becomes the key menuname.
    return getList(sqlHelper.getChildMenu(parentId), true);
  }

  /**
   * Same mapping as the single-id form; the SQL helper builds one query covering all the given
   * parents.
   */
  public List getChildMenu(String[] parentIds) {
    return getList(sqlHelper.getChildMenu(parentIds), true);
  }

  /**
   * 描述：保存菜单信息(新菜单的MENUID写回menuInfo)
   * 
   * @param menuInfo
   * @return
   */
  public boolean saveMenuInfo(Map menuInfo) {
    String sql = sqlHelper.saveMenuInfo(menuInfo);
    try {
      // Returns true as soon as the statement runs without SQLException; the number of affected
      // rows is not checked.
      DbOper.executeNonQuery("defaultds", sql);
      return true;
    } catch (SQLException e) {
      daoLogger.error("保存菜单失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }
    return false;
  }

  /**
   * 描述：获取菜单信息，大写列名的Map
   * 
   * @param menuId
   * @return
   */
  public Map getMenuInfo(String menuId) {
    // Keys are upper case here, unlike getChildMenu. If the query yields several rows, only the
    // first is kept.
    List list = getList(sqlHelper.getMenuInfo(menuId), false);
    if (list.size() > 0) {
      return (Map) list.get(0);
    }
    // An unknown id yields a fresh empty map, never null.
    return new HashMap();
  }

  // 执行查询，每行转为Map(值为字符串)
  private List getList(String sql, boolean lowerCase) {
    List list = new ArrayList();
    try {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      // Metadata is read once before the loop, because the column count and labels are the same
      // for every row.
      ResultSetMetaData meta = rs.getMetaData();
      int count = meta.getColumnCount();
      while (rs.next()) {
        Map map = new HashMap();
        for (int i = 1; i <= count; i++) {
          // getColumnLabel returns a column's SELECT alias when it has one, so aliased columns are
          // keyed by their alias.
          String key = meta.getColumnLabel(i);
          key = lowerCase ? key.toLowerCase() : key.toUpperCase();
          // Every value is read as a string whatever its column type. SQL NULL is stored as a null
          // value under its key.
          map.put(key, rs.getString(i));
        }
        list.add(map);
      }
    } catch (SQLException e) {
      daoLogger.error("获取菜单失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
    }
    return list;
  }
}
