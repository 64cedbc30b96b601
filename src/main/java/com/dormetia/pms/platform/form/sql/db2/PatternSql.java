/*
 * Produces DB2-flavoured SQL text by overriding methods of the shared PatternSql base class, and
 * returns each query as a string for the caller to run. Two lookups fetch a file's name and
 * content type, or its data, by ID. Two paging builders turn a ListStyle or ListExtend into a
 * three-level query: it numbers rows with rownumber() over the order field, then keeps one page of
 * them. Nothing is stored on the instance, so each call depends only on its argument.
 */
package com.dormetia.pms.platform.form.sql.db2;

import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.cell.easyui.ListExtend;

/**
 * Title: DB2数据库的模板sql生成类
 */

public class PatternSql extends com.dormetia.pms.platform.form.sql.PatternSql
{
    public PatternSql()
    {
        super();
    }

    /**
     * Doubles each single quote so the ID stays inside the literal, e.g. a'b becomes 'a''b'. A
     * null ID passes through String.valueOf as the text null.
     */
    public String getFile(String ID)
    {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT FILENAME,CONTENTTYPE FROM [SFILE].JXD7_PM_FILE");
        sql.append(" WHERE ").append("ID='").append(String.valueOf(ID).replace("'", "''")).append("'");
        return sql.toString();
    }

    /**
     * Handles the ID the same way as getFile, but selects only FILEDATA, so the content is read
     * separately from the name and type.
     */
    public String getFileContent(String ID)
    {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT FILEDATA FROM [SFILE].JXD7_PM_FILE");
        sql.append(" WHERE ").append("ID='").append(String.valueOf(ID).replace("'", "''")).append("'");
        return sql.toString();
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
        // Rows to skip before this page. Page 3 of size 20 gives 40, so the filters below keep row
        // numbers 41 through 60. Page 1 gives 0.
        int pageIndex = (pageNumber - 1) * size;
        sb.append("SELECT t1.* FROM (");

        sb.append("SELECT t0.*,rownum as ROW_INDEX FROM (");

        // rownumber() uses the same order field as the ORDER BY, so the numbers follow the list's
        // order. The alias rownum is the column the middle level filters on.
        sb.append("SELECT ").append(fieldStr).append(",rownumber() over( ORDER BY ").append(orderby).append(") AS rownum");
        sb.append(" FROM ").append(userName).append(tableName);
        sb.append(" WHERE ").append(condition);
        sb.append(" ORDER BY ").append(orderby);
        // The upper bound (last row of the page) is applied here. The lower bound is applied one
        // level out, on the copy named ROW_INDEX.
        sb.append(") t0 WHERE rownum <= ").append(pageIndex + size);
        sb.append(") t1 WHERE ROW_INDEX > ").append(pageIndex);
        return sb.toString();
    }

    /**
     * 扩展查询，在创建列表的时候，查询时添加SQL
     * @param ls ListExtend
     * @return String
     */
    public String getExtendPageListData(ListExtend ls)
    {
        String sqlInfo = ls.getSqlInfo();
        // A non-blank SqlInfo replaces the field, table and condition. The caller's query is
        // wrapped as s0, and only the order field and paging values are taken from ls.
        if(sqlInfo != null && !sqlInfo.trim().equals(""))
        {
            StringBuffer sb = new StringBuffer(128);
            String orderby = ls.getOrderField();
            int size = ls.getPageDataSize();
            int pageNumber = ls.getPageIndex();
            int pageIndex = (pageNumber - 1) * size;
            sb.append("SELECT t1.* FROM (");
            sb.append("SELECT t0.*,rownum as ROW_INDEX FROM (");
            sb.append("SELECT s0.*,rownumber() over( ORDER BY ").append(orderby).append(") AS rownum FROM (");
            sb.append(sqlInfo);
            sb.append(") s0");
            sb.append(" ORDER BY ").append(orderby);
            sb.append(") t0 WHERE rownum <= ").append(pageIndex + size);
            sb.append(") t1 WHERE ROW_INDEX > ").append(pageIndex);
            return sb.toString();
        }
        // With a null or blank SqlInfo, this builds the same query as getPageListData, using the
        // ListExtend's values.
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

        sb.append("SELECT ").append(fieldStr).append(",rownumber() over( ORDER BY ").append(orderby).append(") AS rownum");
        sb.append(" FROM ").append(ls.getDataUserName()).append(tableName);
        sb.append(" WHERE ").append(condition);
        sb.append(" ORDER BY ").append(orderby);
        sb.append(") t0 WHERE rownum <= ").append(pageIndex + size);
        sb.append(") t1 WHERE ROW_INDEX > ").append(pageIndex);
        return sb.toString();
    }
}
