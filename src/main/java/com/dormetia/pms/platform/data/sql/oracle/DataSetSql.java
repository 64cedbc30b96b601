/*
 * Builds an Oracle SELECT string from maps of columns, tables and sort keys plus a list of filter
 * expressions, and can wrap it in a ROWNUM window for paging. Each clause is assembled in its own
 * buffer, its trailing separator is trimmed, and the pieces are joined at the end. Nothing is
 * executed here; the caller receives only the SQL text.
 */
package com.dormetia.pms.platform.data.sql.oracle;

import com.dormetia.pms.platform.data.ListMap;

import java.util.ArrayList;

/**
 * <p>
 *<b>Title：</b>DataSetSql.java<br>
 *<b>Description：</b>数据集SQL<br>
 */
public class DataSetSql extends com.dormetia.pms.platform.data.sql.DataSetSql {

    public String getDataSetSql(ListMap tableNames, ListMap columns,
            ArrayList filters, ListMap orders, int start, int dataLen,
            String pkCol) throws Exception {
        // A query needs at least one table, so an empty table map is rejected before any buffer is
        // built.
        if (tableNames.size() <= 0) {
            throw new Exception("没有给数据集设置对应数据表！");
        }
        StringBuffer sql = new StringBuffer(256);
        StringBuffer columnBuffer = new StringBuffer(128);
        StringBuffer tableNameBuffer = new StringBuffer(128);
        StringBuffer filterBuffer = new StringBuffer(128);
        StringBuffer orderBuffer = new StringBuffer(128);

        // Each column entry maps an expression to an optional alias; a null alias leaves the bare
        // expression, and an empty column map yields SELECT *.
        int len = columns.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                columnBuffer.append(columns.getKey(i));
                String temp = (String) columns.getValue(i);
                if (temp != null) {
                    columnBuffer.append(" AS ").append(temp);
                }
                columnBuffer.append(",");
            }
            // Drops the comma left after the last column.
            columnBuffer.setLength(columnBuffer.length() - 1);
        } else {
            columnBuffer.append("*");
        }

        len = tableNames.size();
        tableNameBuffer.append(" FROM ");
        // Each table entry maps a table to an optional alias, appended after a space when not
        // null.
        for (int i = 0; i < len; i++) {
            tableNameBuffer.append(tableNames.getKey(i));
            String temp = (String) tableNames.getValue(i);
            if (temp != null) {
                tableNameBuffer.append(" ").append(temp);
            }
            tableNameBuffer.append(",");
        }
        tableNameBuffer.setLength(tableNameBuffer.length() - 1);

        len = filters.size();
        // WHERE is always emitted, so an empty filter list falls back to 1=1; each filter is
        // parenthesised so an OR inside one filter cannot bind across the joining AND.
        filterBuffer.append(" WHERE ");
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                filterBuffer.append("(").append(filters.get(i)).append(")").append(
                        " AND ");
            }
            // Cuts the five characters of the final " AND ".
            filterBuffer.setLength(filterBuffer.length() - 5);
        } else {
            filterBuffer.append("1=1");
        }

        len = orders.size();
        // An empty order map adds no ORDER BY at all; a non-null value is appended after its key
        // with a space.
        if (len > 0) {
            orderBuffer.append(" ORDER BY ");
            for (int i = 0; i < len; i++) {
                orderBuffer.append(orders.getKey(i));
                String temp = (String) orders.getValue(i);
                if (temp != null) {
                    orderBuffer.append(" ").append(temp);
                }
                orderBuffer.append(",");
            }
            orderBuffer.setLength(orderBuffer.length() - 1);
        }
        // The ORDER BY sits inside t0, so ROWNUM is assigned after sorting; e.g. start=20 and
        // dataLen=10 keep rownum <= 30, then ROW_INDEX > 20, giving rows 21 to 30.
        if(dataLen > 0){
        	sql.append("SELECT t1.* FROM (");
        	sql.append("SELECT t0.*,rownum as ROW_INDEX FROM (");
        	sql.append("SELECT ").append(columnBuffer).append(tableNameBuffer).append(
                filterBuffer).append(orderBuffer);
        	sql.append(") t0 WHERE rownum <= ").append(start+dataLen);
        	sql.append(") t1 WHERE ROW_INDEX > ").append(start);
        } else {
        	sql.append("SELECT ").append(columnBuffer).append(tableNameBuffer).append(
            filterBuffer).append(orderBuffer);
        }
        return sql.toString();
    }
}
