/*
 * Builds MySQL statements for the form layer: a row count, a page of list rows, an extended page
 * that can wrap caller-supplied SQL, and the pattern-cell query. The page methods read fields,
 * table, condition, ordering and page settings from a ListStyle or ListExtend. They turn a 1-based
 * page number into a MySQL LIMIT offset,count clause. The count and extended-page methods prefix a
 * table name with the data user name unless it starts with "(", which marks a subquery.
 */
package com.dormetia.pms.platform.form.sql.mysql;

import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.cell.easyui.ListExtend;
import com.dormetia.pms.platform.tool.StringTool;

/**
 * Title: mysql数据库的模板sql生成类
 */

public class PatternSql extends com.dormetia.pms.platform.form.sql.PatternSql
{

  public PatternSql()
  {
  }

  /**
   * The condition passes through StringTool.replaceKeyWord before it is appended; the other
   * builders append their conditions unchanged.
   */
  public String getDataCount(String userName, String tableName, String condition)
  {
    StringBuffer sb = new StringBuffer(128);

    sb.append("SELECT COUNT(1) FROM ");
    if (tableName != null)
    {
      // An empty tableName makes substring throw StringIndexOutOfBoundsException. The user name is
      // joined straight onto the table name with no separator added here.
      if (!tableName.substring(0, 1).equals("("))
      {
        sb.append(userName);
      }
    }
    sb.append(tableName);
    sb.append(" WHERE ").append(StringTool.replaceKeyWord(condition));
    return sb.toString();
  }

  /**
   * Unlike the other builders, this one always prefixes the user name, without checking for a
   * leading "(".
   */
  public String getPageListData(ListStyle ls)
  {
    StringBuffer sb = new StringBuffer(128);

    String fieldStr = ls.getField();
    String tableName = ls.getTableName();
    String userName = ls.getDataUserName();
    String condition = ls.getQuery();
    String orderby = ls.getOrderField();
    int size = ls.getPageDataSize();
    int pageNumber = ls.getPageIndex();
    // Converts the 1-based page number into a row offset: page 3 with size 20 gives offset 40, so
    // LIMIT 40,20 returns rows 41 to 60.
    int pageIndex = (pageNumber - 1) * size;

    sb.append("SELECT ").append(fieldStr);
    sb.append(" FROM ").append(userName).append(tableName);
    sb.append(" WHERE ").append(condition);
    sb.append(" ORDER BY ").append(orderby);
    sb.append(" LIMIT ").append(pageIndex).append(",").append(size);
    return sb.toString();
  }

  public String getPatternCell(String patternID)
  {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT CELLID,CELLTYPEID,CELLEXTENDTYPEID,USERCELLTYPEID,FONTID2,AREAID,CELLNAME,MAXSIZE");
    sql.append(",CELLLABEL,X1,Y1,WIDTH,HEIGHT,TEXTCOLORSTYLE,BORDERCOLOR");
    sql.append(",READBKCOLORSTYLE,BKCOLORSTYLE,ALIGNSTYLE,FONTSTYLE");
    sql.append(",ISPRINT,COMMWORDTYPE,CELLGROUPINFO,CHECKCONDITION");
    sql.append(",DTEXTNUM,VALUEFIELD,TEXTFIELD,SLAVESIGNCELLS,ASSITINFO,USERDEFINFO,MEANID");
    sql.append(",(select ASSITINFO from [S].JXD7_XT_ATTRIMEAN A");
    sql.append(" where a.MEANID = P.MEANID) as MEANINFO");
    sql.append(",(select MEANTYPE from [S].JXD7_XT_ATTRIMEAN A");
    sql.append(" where a.MEANID = P.MEANID) as MEANTYPE");
    sql.append(",(select DATASOURCENAME from [S].JXD7_XT_ATTRIMEAN A");
    sql.append(" where a.MEANID = P.MEANID) as MEANDATASOURCENAME");
    sql.append(",COMPARETEXT,COMPARETYPEID,LINEWIDTH,CREATEDATE,`LIMIT`,READONLY, WIDTHSCALE, HEIGHTSCALE, ISNEEDSAVE, TABLELINKID, LIMITINFO,ZINDEX,DEFAULTVALUETIME");
    sql.append(",VERIFYMEAN ,ENTITYATTRIBUTEID ");
    sql.append(" FROM [S].JXD7_PM_PATTERNCELL P WHERE PATTERNID='");
    sql.append(patternID);
    sql.append("'");
    sql.append(" ORDER BY Y1,X1,CELLID");
    return sql.toString();
  }

  /**
   * 扩展查询，在创建列表的时候，查询时添加SQL
   * @param ls ListExtend
   * @return String
   */
  public String getExtendPageListData(ListExtend ls) {
    // A non-blank getSqlInfo takes priority; otherwise the query is built from the field list and
    // table name.
    StringBuffer sb;
    String extSql = ls.getSqlInfo();
    if (extSql != null && !extSql.trim().equals("")) {
      sb = new StringBuffer(128);
      String orderby = ls.getOrderField();
      int size = ls.getPageDataSize();
      int pageNumber = ls.getPageIndex();
      int pageIndex = (pageNumber - 1) * size;
      // The caller's SQL becomes derived table _t. ORDER BY is added only when orderby is
      // non-blank, so that case can have none.
      sb.append("SELECT ").append(" _t.* FROM (").append(extSql).append(
          ") _t ");
      if (orderby != null && !orderby.trim().equals("")) {
        sb.append(" ORDER BY ").append(orderby);
      }
      sb.append(" LIMIT ").append(pageIndex).append(",").append(size);
      return sb.toString();
    }
    sb = new StringBuffer(128);

    String fieldStr = ls.getField();
    String tableName = ls.getTableName();
    ls.getPkCol();
    String condition = ls.getQuery();
    String orderby = ls.getOrderField();
    int size = ls.getPageDataSize();
    int pageNumber = ls.getPageIndex();
    int pageIndex = (pageNumber - 1) * size;

    sb.append("SELECT ").append(fieldStr);
    sb.append(" FROM ");
    if (tableName != null)
    {
      if (!tableName.substring(0, 1).equals("("))
      {
        sb.append(ls.getDataUserName());
      }
    }
    sb.append(tableName);
    // Parentheses keep any OR inside the condition grouped as one term. Here ORDER BY is always
    // written, even when orderby is empty.
    sb.append(" WHERE (").append(condition);
    sb.append(")");
    sb.append(" ORDER BY ").append(orderby);
    sb.append(" LIMIT ").append(pageIndex).append(",").append(size);
    return sb.toString();
  }
}
