/*
 * Oracle variant of the pending-work queries. It overrides both count queries and the
 * classification filter, using || for string concatenation and substr for the OPERID prefix. The
 * count queries apply the parent's three receiver tests and return one TreeMap per group, or null
 * on SQLException. getFilt yields an EXISTS fragment that an outer query embeds in its WHERE
 * clause, correlated through OPERID.
 */
package com.dormetia.pms.platform.waitdo.dao.oracle;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class WaitdoDao extends com.dormetia.pms.platform.waitdo.dao.WaitdoDao
{
  /**
   * A logger named by the string WaitdoDao rather than by this class.
   */
  private static Logger daoLogger = Logger.getLogger("WaitdoDao");

  /**
   * 查询各个模块的工作信息
   */
  @Override
  public List getWaitDoMoudle()
  {
    User user = User.getCurrentUser();
    String userid = user.getId();

    StringBuffer sql = new StringBuffer();

    sql.append("SELECT count(*) AS n, W.MODULEID,M.MODULENAME ");
    sql.append("FROM JXD7_XT_WAITDO W LEFT JOIN JXD7_DM_MODULE M on W.MODULEID = M.MODULEID ");
    // Type 0 matches when RECEIVER equals the user id.
    sql.append("WHERE (RECEIVERTYPE=0 AND RECEIVER = '").append(userid).append(
        "') ");
    // Type 2 matches when the user's department level starts with the organisation's level; for
    // example, 001002 matches 001 because 001 || '%' yields the pattern 001%.
    sql
        .append(
            "OR (RECEIVERTYPE=2 AND EXISTS(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL || '%' AND U.USERID='")
        .append(userid).append("' AND O2.ORGANISEID=RECEIVER)) ");
    // Type 1 matches when JXD7_XT_USERROLE links the user to the role stored in RECEIVER.
    sql
        .append(
            "OR (RECEIVERTYPE=1 AND EXISTS(SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID=RECEIVER AND R.USERID='")
        .append(userid).append("')) ");
    sql.append("GROUP BY W.MODULEID,M.MODULENAME ");

    List data = new ArrayList();
    try
    {
      // Each grouped row becomes a TreeMap keyed COUNT, MODULEID and MODULENAME, with COUNT
      // converted to a string.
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
      daoLogger.error(e.getMessage());
      e.printStackTrace();
    }
    // A failed query returns null, while no matching rows returns an empty list.
    return null;
  }

  /**
   * 查询定制工作中心信息
   */
  @Override
  public List getInfoByClassifyName()
  {
    User user = User.getCurrentUser();
    String userid = user.getId();

    StringBuffer sql = new StringBuffer();

    sql.append("SELECT F.classifyname,COUNT(1) AS n ");
    sql.append("FROM JXD7_XT_WAITDO W,JXD7_WF_INSTANCE I,JXD7_WF_FLOW F ");
    // Oracle treats a substr start of 0 as 1, so this compares the first 36 characters of OPERID
    // with the flow instance id.
    sql.append("WHERE " + "substr(W.OPERID, " + "0" + ","+ "36" + ") " + "= I.FLOWINSTANCEID ");
    sql.append("AND I.FLOWID = F.FLOWID ");
    sql.append("AND((RECEIVERTYPE=0 AND RECEIVER = '").append(userid).append(
        "') ");
    sql
        .append(
            "OR (RECEIVERTYPE=2 AND EXISTS(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL || '%' AND U.USERID='")
        .append(userid).append("' AND O2.ORGANISEID=RECEIVER)) ");
    sql
        .append(
            "OR (RECEIVERTYPE=1 AND EXISTS(SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID=RECEIVER AND R.USERID='")
        .append(userid).append("')) ");
    // The leading parenthesis closes the AND( group so the receiver ORs stay inside the join
    // conditions.
    sql.append(") GROUP BY F.classifyname");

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
      daoLogger.error(e.getMessage());
      e.printStackTrace();
    }
    return null;
  }
  
  @Override
  public String getFilt(String classifyName)
  {
    StringBuffer sql = new StringBuffer();
    
    sql
        .append("exists( SELECT 1 FROM JXD7_WF_INSTANCE I,JXD7_WF_FLOW F ");
    // OPERID is unqualified and resolves against the enclosing query's row, which must have that
    // column.
    sql
        .append("WHERE " + "substr(OPERID, " + "0" + ","+ "36" + ") "
+ "= I.FLOWINSTANCEID AND I.FLOWID = F.FLOWID AND (F.classifyname = '");
    // Single quotes are doubled, so a'b becomes 'a''b'; classifyName must not be null, since
    // replace and equals are called on it.
    sql.append(classifyName.replace("'", "''")).append("'");
    
    // 防止传入值为空时，无法查询到classifyname为空的数据，因为业务数据里可能有null值
    if (classifyName.equals(""))
      sql.append(" or F.classifyname is null");
    
    // Closes the classification OR group and the EXISTS; with an empty name the fragment tests
    // F.classifyname = '' or F.classifyname is null.
    sql.append("))");
    
    return sql.toString();
  }

}
