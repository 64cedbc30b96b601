/*
 * Copies a live ResultSet into an Oracle cached row set, whose rows stay readable after the source
 * cursor is closed.
 */
package com.dormetia.pms.platform.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.RowSet;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 * Oracle数据库的断开式记录集创建器类，使用Oracle的{@link oracle.jdbc.rowset.OracleCachedRowSet}实现类
 */
public final class OracleCachedRowSetCreator implements CachedRowSetCreator
{
	/**
	 * @see com.dormetia.pms.platform.data.CachedRowSetCreator#createCachedRowSet(java.sql.ResultSet)
	 */
	public RowSet createCachedRowSet(ResultSet p_resultSet) 
		throws SQLException
	{
		OracleCachedRowSet result = new OracleCachedRowSet();

		// populate reads the rows of p_resultSet into memory; any SQLException reaches the caller.
		result.populate(p_resultSet);
		
		return result;
	}
}
