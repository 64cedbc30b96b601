/*
 * Builds and runs SQL that counts the current user's pending items in JXD7_XT_WAITDO. A row
 * matches when it is addressed to the user directly, to a role the user holds, or to an
 * organisation whose ORGANISELEVEL is a prefix of the user's department level. Each result is
 * grouped by module or by flow classification. Each group becomes a TreeMap with the count as a
 * string, and a failed query returns null. getFilt returns a WHERE fragment for one classification
 * that relies on the enclosing query supplying OPERID. String concatenation uses +, which the
 * database-specific subclasses override.
 */
package com.dormetia.pms.platform.waitdo.dao;

import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class WaitdoDao extends BaseDao
{

  static Logger log = Logger.getLogger(WaitdoDao.class);

  /**
   * Passes this class and the data source name defaultds to BaseDao.createInstance and casts the
   * result.
   */
  public static WaitdoDao createInstance()
  {
    return (WaitdoDao) createInstance(WaitdoDao.class,
        "defaultds");
  }

  /**
   * 查询各个模块的工作信息
   */
  public List getWaitDoMoudle()
  {
    User user = User.getCurrentUser();
    String userid = user.getId();

    StringBuffer sql = new StringBuffer();

    sql.append("SELECT count(*) AS n, W.MODULEID,M.MODULENAME ");
    sql.append("FROM JXD7_XT_WAITDO W LEFT JOIN JXD7_DM_MODULE M on W.MODULEID = M.MODULEID ");
    // RECEIVERTYPE 0 matches when RECEIVER equals the user id itself.
    sql.append("WHERE (RECEIVERTYPE=0 AND RECEIVER = '").append(userid).append(
        "') ");
    // Type 2 matches when the user's department level starts with the receiving organisation's
    // level; for example, department level 001002 matches organisation level 001 through LIKE
    // '001%'.
    sql
        .append(
            "OR (RECEIVERTYPE=2 AND EXISTS(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL + '%' AND U.USERID='")
        .append(userid).append("' AND O2.ORGANISEID=RECEIVER)) ");
    // Type 1 matches when the user has a JXD7_XT_USERROLE row whose ROLEID equals RECEIVER.
    sql
        .append(
            "OR (RECEIVERTYPE=1 AND EXISTS(SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID=RECEIVER AND R.USERID='")
        .append(userid).append("')) ");
    sql.append("GROUP BY W.MODULEID,M.MODULENAME ");

    List data = new ArrayList();
    try
    {
      // Each grouped row becomes a TreeMap keyed COUNT, MODULEID and MODULENAME; MODULENAME is
      // null when the left join finds no module.
      RowSet rs = DbOper.executeQuery(sql.toString());
      while (rs.next())
      {

        Map info = new TreeMap();
        info.put("COUNT", String.valueOf(rs.getInt("n")));
        info.put("MODULEID", rs.getString("MODULEID"));
        info.put("MODULENAME", rs.getString("MODULENAME"));
        data.add(info);
      }
      return data;
    }
    catch (SQLException e)
    {
      log.error(e.getMessage());
      e.printStackTrace();
    }
    // A failed query yields null, while a query with no rows yields an empty list, so callers must
    // handle both.
    return null;
  }

  /**
   * 查询定制工作中心信息
   */
  public List getInfoByClassifyName()
  {
    User user = User.getCurrentUser();
    String userid = user.getId();

    StringBuffer sql = new StringBuffer();

    sql.append("SELECT f.classifyname,COUNT(1)AS n ");
    sql.append("FROM JXD7_XT_WAITDO w,JXD7_WF_INSTANCE i,JXD7_WF_FLOW f ");
    // Only the first 36 characters of OPERID are compared with the flow instance id.
    sql
        .append("WHERE substring(w.OPERID, "
            + "1" + ","
            + "36" + ") " + "= i.FLOWINSTANCEID ");
    sql.append("AND i.FLOWID = f.FLOWID ");
    sql.append("AND((RECEIVERTYPE=0 AND RECEIVER = '").append(userid).append(
        "') ");
    sql
        .append(
            "OR (RECEIVERTYPE=2 AND EXISTS(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL + '%' AND U.USERID='")
        .append(userid).append("' AND O2.ORGANISEID=RECEIVER)) ");
    sql
        .append(
            "OR (RECEIVERTYPE=1 AND EXISTS(SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID=RECEIVER AND R.USERID='")
        .append(userid).append("')) ");
    // The leading parenthesis closes the AND( group opened before the receiver tests, so the ORed
    // branches stay bound to the join conditions.
    sql.append(") GROUP BY f.classifyname");

    List data = new ArrayList();
    try
    {
      RowSet rs = DbOper.executeQuery(sql.toString());
      while (rs.next())
      {

        Map info = new TreeMap();
        info.put("COUNT", String.valueOf(rs.getInt("n")));
        info.put("CLASSIFYNAME", rs.getString("CLASSIFYNAME"));
        data.add(info);
      }
      return data;
    }
    catch (SQLException e)
    {
      log.error(e.getMessage());
      e.printStackTrace();
    }
    return null;
  }

  public String getFilt(String classifyName)
  {
    StringBuffer sql = new StringBuffer();

    sql
        .append("exists( SELECT 1 FROM JXD7_WF_INSTANCE i,JXD7_WF_FLOW f ");
    // OPERID is left unqualified, so it resolves against the enclosing query's row; the fragment
    // only works inside a query over a table with that column.
    sql
        .append("WHERE substring(OPERID, " +
"1" +
"," +
"36" +
") " +
"= i.FLOWINSTANCEID AND i.FLOWID = f.FLOWID AND (f.classifyname = '");
    // Single quotes are doubled, so a'b becomes 'a''b'; classifyName must not be null, since
    // replace and equals are called on it.
    sql.append(classifyName.replace("'", "''")).append("'");

    // 防止传入值为空时，无法查询到classifyname为空的数据，因为业务数据里可能有null值
    if (classifyName.equals(""))
      sql.append(" or f.classifyname is null");

    // Closes the classifyname OR group and the EXISTS.
    sql.append("))");

    return sql.toString();
  }

}
