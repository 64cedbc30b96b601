/*
 * Produces SQL text for another database dialect by overriding the shared PatternSql base: a
 * paging builder for ListStyle, one for ListExtend, and a query for the cells of a pattern. Unlike
 * the DB2 version, the paging queries add no rownumber() column. They take row numbers from rownum
 * as the database supplies it over the already ordered inner query. Each method builds its string
 * from its argument alone, with no state shared between calls.
 */
package com.dormetia.pms.platform.form.sql.dm;

import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.cell.easyui.ListExtend;

/**
 * Title: 达梦的模板sql生成类
 */

public class PatternSql extends com.dormetia.pms.platform.form.sql.PatternSql
{
    public PatternSql()
    {
        super();
    }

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
    	// The paging numbers work as in the DB2 builder. Page 2 of size 10 gives 10, so the
    	// filters keep rows 11 to 20 of the ordered result.
    	int pageIndex = (pageNumber - 1) * size;
    	sb.append("SELECT t1.* FROM (");

    	// The inner select defines no rownum column, so rownum here is evaluated over the rows of
    	// the ordered subquery. It is copied into ROW_INDEX so the outer level can filter on it.
    	sb.append("SELECT t0.*,rownum as ROW_INDEX FROM (");

    	sb.append("SELECT ").append(fieldStr);
    	sb.append(" FROM ").append(userName).append(tableName);
    	sb.append(" WHERE ").append(condition);
    	sb.append(" ORDER BY ").append(orderby);
    	sb.append(") t0 WHERE rownum <= ").append(pageIndex + size);
    	sb.append(") t1 WHERE ROW_INDEX > ").append(pageIndex);
    	return sb.toString();
    }

    public String getPatternCell(String patternID)
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT CELLID,CELLTYPEID,USERCELLTYPEID,FONTID2,AREAID,CELLNAME,MAXSIZE");
      sql.append(",CELLLABEL,X1,Y1,WIDTH,HEIGHT,TEXTCOLORSTYLE,BORDERCOLOR");
      sql.append(",READBKCOLORSTYLE,BKCOLORSTYLE,ALIGNSTYLE,FONTSTYLE");
      sql.append(",ISPRINT,COMMWORDTYPE,CELLGROUPINFO,CHECKCONDITION");
      sql.append(",DTEXTNUM,VALUEFIELD,TEXTFIELD,SLAVESIGNCELLS,ASSITINFO,USERDEFINFO,MEANID");
      // Each of the three correlated subqueries reads one column from the JXD7_XT_ATTRIMEAN row
      // with the same MEANID. Each yields null when no row matches.
      sql.append(",(select ASSITINFO from [S].JXD7_XT_ATTRIMEAN A");
      sql.append(" where a.MEANID = P.MEANID) as MEANINFO");
      sql.append(",(select MEANTYPE from [S].JXD7_XT_ATTRIMEAN A");
      sql.append(" where a.MEANID = P.MEANID) as MEANTYPE");
      sql.append(",(select DATASOURCENAME from [S].JXD7_XT_ATTRIMEAN A");
      sql.append(" where a.MEANID = P.MEANID) as MEANDATASOURCENAME");
      // LIMIT is double-quoted so it is read as a column name rather than as a keyword.
      sql.append(",COMPARETEXT,COMPARETYPEID,LINEWIDTH,CREATEDATE,\"LIMIT\",READONLY, WIDTHSCALE, HEIGHTSCALE, ISNEEDSAVE, TABLELINKID, LIMITINFO,ZINDEX,DEFAULTVALUETIME");

      sql.append(",VERIFYMEAN,ENTITYATTRIBUTEID");
      sql.append(" FROM [S].JXD7_PM_PATTERNCELL P WHERE PATTERNID='");
      sql.append(patternID);
      sql.append("'");
      // Cells come back ordered by Y1, then X1, with CELLID deciding between cells that share
      // both.
      sql.append(" ORDER BY Y1,X1,CELLID");
      return sql.toString();
    }

    /**
     * 扩展查询，在创建列表的时候，查询时添加SQL
     * @param ls ListExtend
     * @return String
     */
    public String getExtendPageListData(ListExtend ls)
    {
        String sqlInfo = ls.getSqlInfo();
        // A non-blank SqlInfo becomes the start of the inner query, and the field and table in ls
        // are ignored.
        if(sqlInfo != null && !sqlInfo.trim().equals(""))
        {
            StringBuffer sb = new StringBuffer(128);
            String orderby = ls.getOrderField();
            int size = ls.getPageDataSize();
            int pageNumber = ls.getPageIndex();
            int pageIndex = (pageNumber - 1) * size;
            String condition = ls.getQuery();
            sb.append("SELECT t1.* FROM (");
            sb.append("SELECT t0.*,rownum as ROW_INDEX FROM ( ");
            sb.append(sqlInfo);
            // The condition is appended right after SqlInfo. SqlInfo must therefore end where a
            // WHERE clause can begin, such as a SELECT with no WHERE of its own.
            sb.append(" WHERE ").append(condition);
            // Only this branch leaves out ORDER BY when the order field is blank. The fallback
            // below always appends it.
            if(orderby!=null&&!orderby.trim().equals("")){
                sb.append(" ORDER BY ").append(orderby);
            }
            sb.append(") t0 WHERE rownum <= ").append(pageIndex + size);
            sb.append(") t1 WHERE ROW_INDEX > ").append(pageIndex);
            return sb.toString();
        }
        // Without SqlInfo, this builds the same query as getPageListData, reading the schema
        // prefix straight from ls.
        StringBuffer sb = new StringBuffer(128);

        String fieldStr = ls.getField();
        String tableName = ls.getTableName();
        String condition = ls.getQuery();
        String orderby = ls.getOrderField();
        int size = ls.getPageDataSize();
        int pageNumber = ls.getPageIndex();
        int pageIndex = (pageNumber - 1) * size;
        sb.append("SELECT t1.* FROM (");
        sb.append("SELECT t0.*,rownum as ROW_INDEX FROM (");
        sb.append("SELECT ").append(fieldStr);
        sb.append(" FROM ").append(ls.getDataUserName()).append(tableName);
        sb.append(" WHERE ").append(condition);
        sb.append(" ORDER BY ").append(orderby);
        sb.append(") t0 WHERE rownum <= ").append(pageIndex + size);
        sb.append(") t1 WHERE ROW_INDEX > ").append(pageIndex);
        return sb.toString();
    }
}
