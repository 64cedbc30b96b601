/*
 * Copies every remaining row of a JDBC result set into a disconnected cached row set built by the
 * standard RowSetProvider factory, so the rows stay readable without the source cursor.
 */
package com.dormetia.pms.platform.data;


import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;

/**
 * 默认的断开式记录集创建器类，使用SUN公司的{@link javax.sql.rowset.CachedRowSet}实现类
 */
public final class DefaultCachedRowSetCreator implements CachedRowSetCreator
{
	/**
	 * @see com.dormetia.pms.platform.data.CachedRowSetCreator#createCachedRowSet(java.sql.ResultSet)
	 */
	public RowSet createCachedRowSet(ResultSet p_resultSet) 
		throws SQLException
	{
		CachedRowSet result = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
		
		// Reads from the cursor's current position onward, which leaves the passed result set
		// advanced past its rows.
		result.populate(p_resultSet);
		
		return result;
	}
}
