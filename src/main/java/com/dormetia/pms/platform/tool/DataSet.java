/*
 * Wraps a RowSet so callers can read rows without handling SQLException. On error, next returns
 * false and getString returns null after logging. A read failure therefore looks the same as the
 * end of the data or a SQL NULL.
 */
package com.dormetia.pms.platform.tool;

import java.sql.SQLException;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 记录集的简单游标，读取出错时记录日志并按无数据处理
 */
public class DataSet {
	private static final Logger log = Logger.getLogger(DataSet.class);

	private RowSet rowSet;

	public DataSet(RowSet rowSet) {
		this.rowSet = rowSet;
	}

	public boolean next() {
		try {
			return rowSet.next();
		} catch (SQLException e) {
			log.error(e.toString(), e);
			return false;
		}
	}

	public String getString(String columnName) {
		try {
			return rowSet.getString(columnName);
		} catch (SQLException e) {
			log.error(e.toString(), e);
			return null;
		}
	}
}
