/*
 * Loads key-value pairs from a database table by selecting two named columns. Each row's id column
 * becomes a key and its name column becomes the value.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 从数据库读取键值对
 */
public class RadioDevelop {

	private static Logger daoLogger = Logger.getLogger(RadioDevelop.class);
	
	/**
	 * 得到键与相对值
	 * @param dataSourceName 连接的数据源
	 * @param id 数据字段id名
	 * @param name 数据字段name名
	 * @param table 表名
	 * @param query 用户设定的可选条件
	 */
	public static Map getValue(String dataSourceName,String id,String name,String table,String query){
		Map value = new HashMap();
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append(id);
		sql.append(",");
		sql.append(name);
		sql.append(" from ");
		sql.append(table);
		sql.append(" ");
		// The query text is appended verbatim after a space, so it may be a where or order clause,
		// or empty.
		sql.append(query);
		try {
			RowSet rs = DbOper.executeQuery(dataSourceName,sql.toString());
			while (rs.next()) {
				// With a duplicate id, the later row overwrites the earlier one, and a HashMap
				// keeps no row order.
				value.put(rs.getString(id), rs.getString(name));
			}
			return value;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			// A query failure is logged and gives null rather than an empty map, so callers must
			// check for null.
			return null;
		}
	}
}
