/*
 * Reads permission records and their consumer and resource rows from the "defaultds" data source,
 * and decides whether a user matches a permission's role, department or custom-query rule. Each
 * method gets its SQL text from one static LimitSql helper, which the first constructor call
 * creates, runs it with DbOper.executeQuery and maps the columns onto beans or a boolean. A
 * SQLException is logged to the "LimitCtrl" logger and turned into null or false instead of being
 * rethrown. Parameter strings are parsed by StringTool.strToArray into nested Object arrays, and
 * getConditonWithJson flattens such arrays into the condition text that isInSelDef and
 * isHasResouce use.
 */
package com.dormetia.pms.platform.Limit.dao;

import com.dormetia.pms.platform.Limit.bean.LimitBean;
import com.dormetia.pms.platform.Limit.bean.LimitConsumer;
import com.dormetia.pms.platform.Limit.bean.ResouceBean;
import com.dormetia.pms.platform.Limit.sql.LimitSql;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class LimitDao
{

  public LimitDao()
  {
    // The helper is static and shared by all instances, so only the first construction creates it.
    if (_sqlHelper == null)
    {
      _sqlHelper = new LimitSql();
    }
  }

  private static Logger daoLogger = Logger.getLogger("LimitCtrl");
  private static LimitSql _sqlHelper = null;

  /**
   * 用给定的权限ID值，获取数据库中对应的权限信息
   */
  public LimitBean getLimitInfo(String h_LimitId)
  {
    // Any id whose length is not 36 is rejected without a query.
    if (h_LimitId.length() != 36)
    {
      return null;
    }
    LimitBean limit = null;
    String sql = _sqlHelper.getLimitSql(h_LimitId);
    try
    {
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      // Only the first row is mapped; a null row set or an empty result leaves limit null.
      if (rs != null && rs.next())
      {
        limit = new LimitBean();
        limit.setLimitId(rs.getString("LIMITID"));
        limit.setLimitName(rs.getString("LIMITNAME"));
        limit.setTableId(rs.getString("TABLEID"));
        limit.setBeiZhu(rs.getString("BEIZHU"));
        limit.setDataSourceName(rs.getString("DATASOURCENAME"));
      }
      return limit;
    }
    catch (SQLException exp)
    {
      daoLogger.error(exp);
      return null;
    }
  }

  public List getLimitConsumerInfo(String h_LimitId)
  {
    // Returns null when the row set is null or the query fails, but an empty list when no rows
    // match, so callers must tell these two cases apart.
    List arrBean = null;
    try
    {
      String sql = _sqlHelper.getLimitConsumerSql(h_LimitId);
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      if (rs != null)
      {
        arrBean = new ArrayList();
        while (rs.next())
        {
          LimitConsumer bean = new LimitConsumer();
          bean.setLimitId(rs.getString("LIMITID"));
          bean.setConsumerType(rs.getInt("CONSUMERTYPE"));
          bean.setParameters(rs.getString("PARAMETERS"));
          arrBean.add(bean);
        }
        return arrBean;
      }
      else
        return arrBean;
    }
    catch (SQLException exp)
    {
      daoLogger.error(exp);
      return null;
    }
  }

  public List getLimitResouceInfo(String h_LimitId)
  {
    List arrBean = null;
    try
    {
      String sql = _sqlHelper.getLimitResouceSql(h_LimitId);
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      if (rs != null)
      {
        arrBean = new ArrayList();
        while (rs.next())
        {
          ResouceBean bean = new ResouceBean();
          // The RESOURCEID and RESOURCENAME columns map onto setters spelled ResouceId and
          // ResouceName.
          bean.setResouceId(rs.getString("RESOURCEID"));
          bean.setResouceName(rs.getString("RESOURCENAME"));
          bean.setLevelType(rs.getInt("LEVELTYPE"));
          bean.setParameters(rs.getString("PARAMETERS"));
          bean.setBeizhu(rs.getString("BEIZHU"));
          arrBean.add(bean);
        }
        return arrBean;
      }
      else
        return arrBean;
    }
    catch (SQLException exp)
    {
      daoLogger.error(exp);
      return null;
    }
  }

  public boolean isInRoles(User h_user, String h_parameters)
  {
    // Each role is quoted and joined: [r1, r2] builds ",'r1','r2'", and substring(1) drops the
    // leading comma to give "'r1','r2'" for the query.
    Object[] jsonRoles = StringTool.strToArray(h_parameters);
    if (jsonRoles != null)
    {
      StringBuffer roles = new StringBuffer();
      for (int i = 0; i < jsonRoles.length; i++)
      {
        roles.append(",'").append(jsonRoles[i]).append("'");
      }
      // An empty role array leaves the buffer empty, so the result is false and no query runs.
      if (roles.length() > 1)
      {
        String sql = _sqlHelper.getRoleUserSql(h_user.getId(), roles.substring(1));
        try
        {
          RowSet rs = DbOper.executeQuery("defaultds", sql);
          // One returned row is enough for a match; rows are not counted.
          if (rs != null && rs.next())
            return true;
          else
            return false;
        }
        catch (SQLException exp)
        {
          daoLogger.error(exp);
          return false;
        }
      }
      else
        return false;
    }
    else
      return false;
  }

  public boolean isInSelDef(User h_user, String h_parameters)
  {
    String sqlTable = "[S].JXD7_XT_USER U";
    // If h_parameters does not parse, the query runs with the user table alone and an empty
    // condition.
    String sqlCondition = "";
    Object[] jsonPara = StringTool.strToArray(h_parameters);
    if (jsonPara != null)
    {
      // jsonPara[0] holds [table, alias] pairs and jsonPara[1] holds a condition tree. A pair is
      // skipped only when both parts are null or empty; for example, ["T_A","A"] appends ", T_A
      // A".
      Object[] tableInfo = (Object[]) jsonPara[0];
      for (int i = 0; i < tableInfo.length; i++)
      {
        Object[] oneTable = (Object[]) tableInfo[i];
        if ((oneTable[0] != null && oneTable[0].toString().length() != 0) || (oneTable[1] != null && oneTable[1].toString().length() != 0))
        {
          sqlTable += ", " + oneTable[0] + " " + oneTable[1];
        }
      }
      sqlCondition = StringTool.replaceKeyWord(getConditonWithJson(jsonPara[1]));
    }
    try
    {
      String sql = _sqlHelper.getSelDefSql(h_user.getId(), sqlTable, sqlCondition);
      RowSet rs = DbOper.executeQuery("defaultds", sql);
      if (rs != null && rs.next())
        return true;
      else
        return false;
    }
    catch (SQLException exp)
    {
      daoLogger.error(exp);
      return false;
    }
  }

  public boolean isInDep(User h_user, String h_parameters)
  {
    // Builds the quoted department list the same way isInRoles builds its role list, and returns
    // true when the department query returns at least one row.
    Object[] jsonDepts = StringTool.strToArray(h_parameters);
    if (jsonDepts != null)
    {
      StringBuffer depts = new StringBuffer();
      for (int i = 0; i < jsonDepts.length; i++)
      {
        depts.append(",'").append(jsonDepts[i]).append("'");
      }
      if (depts.length() > 1)
      {
        String sql = _sqlHelper.getDeptUserSql(h_user.getId(), depts.substring(1));
        try
        {
          RowSet rs = DbOper.executeQuery("defaultds", sql);
          if (rs != null && rs.next())
            return true;
          else
            return false;
        }
        catch (SQLException exp)
        {
          daoLogger.error(exp);
          return false;
        }
      }
      else
        return false;
    }
    else
      return false;
  }

  /**
   * 判断 给定“参数”所指过的数据资源是否存在
   * @param dataSourceName 数据源名称
   * @param h_para 待判断・分析的“参数”
   * @param h_data 数据资源被外部使用时，符合权限资源条件的记录，类型为：List<List<TreeMap<ColumnNameVal,Value>>>
   * @param h_sql 权限资源的条件语句，类型为：List<String>
   * @return true or false
   */
  public boolean isHasResouce(String dataSourceName, Object h_para, List h_data, List h_sql)
  {
    Object[] arrPara = (Object[]) h_para;
    // h_para must be a three-element array of field list, table name and condition; anything else
    // means no resource.
    if (arrPara == null || arrPara.length != 3)
      return false;

    String table = "";
    String field = "";
    String condition = "";
    boolean bSuccess = false;
    field = (String) arrPara[0];
    table = (String) arrPara[1];
    condition = StringTool.replaceKeyWord((String) arrPara[2]);

    // The condition is recorded before the data check, so a caller that passes only h_sql still
    // receives it.
    if (h_sql != null)
      h_sql.add(condition);

    // When there is no list to fill, no query runs and the resource counts as present.
    if (h_data == null)
      return true;

    // Field names are split on commas and trimmed, so "A, B" reads the columns A and B.
    String fields[] = field.split(",");

    try
    {
      String sql = _sqlHelper.getResouceData(field, table, condition);
      RowSet rs = DbOper.executeQuery(dataSourceName, sql);
      if (rs != null && rs.next())
      {
        bSuccess = true;
        List datas = new ArrayList();
        // Steps back before the first row so that the loop also reads the row that the existence
        // check consumed; this needs a scrollable row set.
        rs.previous();
        while (rs.next())
        {
          TreeMap rowData = new TreeMap();
          for (int i = 0; i < fields.length; i++)
          {
            String fieldName = fields[i];
            fieldName = fieldName.trim();
            rowData.put(fieldName, rs.getString(fieldName));
          }
          datas.add(rowData);
        }
        // Each successful call adds one inner list to h_data, holding one TreeMap per row keyed by
        // field name.
        h_data.add(datas);
        return bSuccess;
      }
      else
        return false;
    }
    catch (SQLException exp)
    {
      daoLogger.error(exp);
      return false;
    }
  }

  public String getConditonWithJson(Object h_condition)
  {
    String condition, temp;
    // A string leaf is wrapped in parentheses, so "x=1" becomes "(x=1)".
    if (h_condition instanceof String)
    {
      condition = "";
      condition = "(" + (String) h_condition + ")";
      return condition;
    }
    Object[] arrCon = (Object[]) h_condition;
    // An array that starts with "AND" or "OR" joins its remaining children with that word and
    // drops any child shorter than two characters. Any other array is an AND of all its elements.
    if (arrCon[0] instanceof String && "AND".equals(arrCon[0]) || "OR".equals(arrCon[0]))
    {
      condition = "";
      String strRalation = (String) arrCon[0];
      for (int i = 1; i < arrCon.length; i++)
      {
        temp = getConditonWithJson(arrCon[i]);
        // 忽略空的子条件
        if (temp.length() >= 2)
        {
          condition += " " + strRalation + " ";
          condition += temp;
        }
      }
      // Returns "" when the joined text is shorter than twice the separator length, which covers
      // the case where no child was kept. Otherwise it removes the leading separator: " OR (a=1)
      // OR (b=2)" becomes "((a=1) OR (b=2))".
      if (condition.length() < 2 * (strRalation.length() + 2))
        return "";
      condition = "(" + condition.substring(strRalation.length() + 2) + ")";
      return condition;
    }
    else
    {
      condition = "";
      for (int i = 0; i < arrCon.length; i++)
      {
        condition += " AND ";
        temp = getConditonWithJson(arrCon[i]);
        // In the plain-array form, one empty child empties the whole result.
        if (temp.length() < 2)
        {
          return "";
        }
        else
        {
          condition += temp;
        }
      }
      // substring(5) removes the first " AND ", so ["x=1","y=2"] gives "(x=1) AND (y=2)" without
      // outer parentheses.
      return condition.substring(5);
    }
  }
}
