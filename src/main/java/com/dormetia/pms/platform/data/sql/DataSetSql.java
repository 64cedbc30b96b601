/*
 * Builds one SELECT statement from ordered maps of columns, tables and sort keys plus a list of
 * filter expressions; each map key is SQL text and its value an optional suffix. Each clause is
 * built in its own buffer before the buffers are joined, and when a page size is given, paging
 * uses TOP with a NOT IN subquery on the primary key.
 */
package com.dormetia.pms.platform.data.sql;

import com.dormetia.pms.platform.data.ListMap;

import java.util.ArrayList;

/**
 * 数据集处理SQL语句生成器
 */
public class DataSetSql
{
	/**
	 * 生成数据集SQL语句
	 * @param tableNames 表名集合
	 * @param columns 字段集合
	 * @param filters 过滤条件
	 * @param orders 排序条件
	 * @param start 起始位置
	 * @param dataLen 数据量
	 * @param primaryKeyColumnName 主键字段名
	 * @return SQL语句
	 * @throws Exception
	 */
	public String getDataSetSql(ListMap tableNames, ListMap columns,
			ArrayList filters, ListMap orders, int start, int dataLen,
			String primaryKeyColumnName) throws Exception
	{
		// 检验是否设置了数据表
		if (tableNames.size() <= 0)
			throw new Exception("没有给数据集设置对应数据表！");
		// 声明变量
		StringBuffer sql = new StringBuffer(256);
		StringBuffer columnBuffer = new StringBuffer(128);
		StringBuffer tableNameBuffer = new StringBuffer(128);
		StringBuffer filterBuffer = new StringBuffer(128);
		StringBuffer orderBuffer = new StringBuffer(128);
		// 获取字段
		int len = columns.size();
		if (len > 0)
		{
			for (int i = 0; i < len; i++)
			{
				columnBuffer.append(columns.getKey(i));
				String temp = (String) columns.getValue(i);
				if (temp != null)
					columnBuffer.append(" AS ").append(temp);
				columnBuffer.append(",");
			}
			// Drops the trailing comma; for example {id:null, name:"n"} gives "id,name AS n".
			columnBuffer.setLength(columnBuffer.length() - 1);
		}
		else
			columnBuffer.append("*");
		// 获取表名
		len = tableNames.size();
		tableNameBuffer.append(" FROM ");
		for (int i = 0; i < len; i++)
		{
			tableNameBuffer.append(tableNames.getKey(i));
			String temp = (String) tableNames.getValue(i);
			if (temp != null)
				tableNameBuffer.append(" ").append(temp);
			tableNameBuffer.append(",");
		}
		tableNameBuffer.setLength(tableNameBuffer.length() - 1);
		// 获取过滤条件
		len = filters.size();
		// WHERE is always emitted, with 1=1 when there are no filters, so the paging branch can
		// append " AND pk NOT IN" without checking.
		filterBuffer.append(" WHERE ");
		if (len > 0)
		{
			for (int i = 0; i < len; i++)
				filterBuffer.append("(").append(filters.get(i)).append(") AND ");
			// Trims the final " AND ", which is five characters; filters [a, b] give " WHERE (a)
			// AND (b)".
			filterBuffer.setLength(filterBuffer.length() - 5);
		}
		else
			filterBuffer.append("1=1");
		// 获取排序
		len = orders.size();
		if (len > 0)
		{
			orderBuffer.append(" ORDER BY ");
			for (int i = 0; i < len; i++)
			{
				orderBuffer.append(orders.getKey(i));
				String temp = (String) orders.getValue(i);
				if (temp != null)
					orderBuffer.append(" ").append(temp);
				orderBuffer.append(",");
			}
			orderBuffer.setLength(orderBuffer.length() - 1);
		}
		// 拼接SQL语句
		if (dataLen > 0)
		{
			// Example: start 20 and dataLen 10 take the first 30 rows and drop the 20 whose keys
			// the inner TOP 20 query returns, leaving rows 21 to 30 under the same ordering.
			sql.append("SELECT TOP ").append(start + dataLen).append(" ")
					.append(columnBuffer).append(tableNameBuffer)
					.append(filterBuffer);
			sql.append(" AND ").append(primaryKeyColumnName)
					.append(" NOT IN (");
			sql.append("SELECT TOP ").append(start).append(" ").append(
					primaryKeyColumnName).append(tableNameBuffer).append(
					filterBuffer).append(orderBuffer);
			sql.append(")");
			sql.append(orderBuffer);
		}
		else
		{
			sql.append("SELECT ").append(columnBuffer).append(tableNameBuffer)
					.append(filterBuffer);
			sql.append(orderBuffer);
		}
		return sql.toString();
	}
}
