/*
 * Builds SQL text for a counter table that stores the current maximum key for each table and
 * column pair. It also builds a query for the real maximum in the data table itself. In the
 * counter statements, table and column names are placed inside single quotes exactly as given.
 */
package com.dormetia.pms.platform.base.sql;

/**
 * <strong>最大ID(MaxID)</strong>
 */
public class MaxIDSql {
	/**
	 * 获取最大ID的SQL
	 */
	public String getMaxIDSql(String tableName, String columnName) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT PKMAXVALUE FROM [S].JXD7_XT_MAXID WHERE TABLEID='");
		sql.append(tableName).append("'");
		sql.append(" and COLUMNID='");
		sql.append(columnName).append("'");
		return sql.toString();
	}

	/**
	 * 更新最大ID，固定加一
	 */
	public String getUpdateMaxIDSql(String tableName, String columnName) {
		return getUpdateMaxIDSql(tableName, columnName, 1);
	}

	/**
	 * 更新最大ID，可自增
	 * 
	 * @param inc
	 *            增量
	 */
	public String getUpdateMaxIDSql(String tableName, String columnName, int inc) {
		StringBuffer sql = new StringBuffer();
		// The increment is applied in the database in one statement, so with inc 3 a stored 10
		// becomes 13.
		sql.append("update [S].JXD7_XT_MAXID set PKMAXVALUE=PKMAXVALUE+");
		sql.append(inc);
		sql.append(" WHERE TABLEID='");
		sql.append(tableName).append("'");
		sql.append(" and COLUMNID='");
		sql.append(columnName).append("'");
		return sql.toString();
	}

	/**
	 * 插入一条新的最大ID记录
	 */
	public String getInsertMaxIDSql(String tableName, String columnName, int value) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into [S].JXD7_XT_MAXID(TABLEID,COLUMNID,PKMAXVALUE,PREFIX,DATATYPE) values('");
		sql.append(tableName).append("','");
		sql.append(columnName).append("',");
		sql.append(value);
		sql.append(",'', 1)");
		return sql.toString();
	}

	/**
	 * 获得真正的最大值
	 */
	public String getRealMaxIDSql(String tableName, String columnName) {
		StringBuffer sql = new StringBuffer();
		// Here the names are used as identifiers, not quoted: ("ORDERS", "ID") gives SELECT
		// MAX(ID) AS MAX FROM ORDERS.
		sql.append("SELECT MAX(").append(columnName).append(") AS MAX FROM ").append(tableName);
		return sql.toString();
	}
}
