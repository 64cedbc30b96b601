/*
 * Overrides getNameById for DB2 so that a numeric id column is compared with an unquoted number.
 * It first runs a probe query that returns no rows, reads the id column's type name from the
 * result metadata, and then builds the same two query shapes as the base class. If the probe
 * fails, the failure is logged and the value is quoted as in the base version.
 */
package com.dormetia.pms.platform.table.sql.db2;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * DB2 数据库 sql语句生成器 负责TableDelegate相关方法的sql语句生成 所有方法的返回为sql文
 * 接口信息参考TableSqlInterface。
 * 
 */
public class TableSql extends com.dormetia.pms.platform.table.sql.TableSql {
	private static Logger logger = null;
	static {
		logger = Logger.getLogger(TableSql.class);
	}

	@Override
	public String getNameById(String dataUserId, String idField,
			String nameField, String tableName, String query, String value) {
		
		String columnType = null; // 列的类型，通过查询结果的元数据获取
		// An empty or null tableName returns null and no query is run.
		if (tableName == null || tableName.length() == 0)
			return null;
		
		// WHERE 1=2 returns no rows but still yields metadata. The probe uses tableName without
		// the dataUserId prefix, even in the query branch.
		String typeSql = new StringBuilder(" SELECT  ").append(idField).append(" FROM  ").append(tableName).append(" WHERE 1=2 ").toString();
		try{
			RowSet rs = DbOper.executeQuery(typeSql);
			columnType = rs.getMetaData().getColumnTypeName(1);
		}catch (SQLException e) {
			// On failure columnType stays null, which sends a non-null value to the quoted branch
			// below.
			logger.error(new StringBuilder("读取模版索引表结构失败,错误为:").append(e.getMessage()).append("\nsql为：").append(typeSql).toString());
			// 读取失败则将忽略此结果
		}
		
		StringBuffer sql = new StringBuffer(128);
		if (query != null && query.length() != 0) {
			sql.append("SELECT NAMEFIELD FROM (");
			sql.append("SELECT ").append(nameField).append(" AS NAMEFIELD, ").append(idField).append(" AS IDFIELD FROM ").append(dataUserId).append(tableName);
			sql.append(" ").append(query);
			sql.append(") T ");
			sql.append(" WHERE T.IDFIELD");
		} else {
			sql.append("SELECT ").append(nameField);
			sql.append(" FROM ").append(tableName);
			sql.append(" WHERE ").append(idField);
		}
		if (value == null) {
			sql.append(" IS NULL");
		} else if (columnType!=null && (columnType.equalsIgnoreCase("INTEGER") || columnType.equalsIgnoreCase("int") || columnType.equalsIgnoreCase("DECIMAL") || columnType.equalsIgnoreCase("float") || columnType.equalsIgnoreCase("double") ||  columnType.equalsIgnoreCase("SMALLINT") || columnType.equalsIgnoreCase("BIGINT") )
				&& value.matches("\\s*[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?\\s*")){
			sql.append("=").append(value);
		}else {
			sql.append("='").append(value.replace("'", "''")).append("'");
		}
		return sql.toString();
	}
}
