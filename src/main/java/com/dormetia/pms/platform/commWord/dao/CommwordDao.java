/*
 * Looks up common-word sheet names for a set of directory ids with one IN query on the defaultds
 * source, ordered by SHOWORDER.
 */
package com.dormetia.pms.platform.commWord.dao;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class CommwordDao {

	//	日志
	private static Logger daoLogger = Logger.getLogger("CommwordDao");

	/**
	 * 查询常用词列表 
	 *
	 * @param	h_typeId	目录ID
	 * 
	 * @return 	常用词列表
	 */
	public List getCommwords(String[] h_typeId) {
		List data = new ArrayList();
		StringBuffer sql = new StringBuffer();

		// Each id becomes a quoted literal with a leading separator; for example {"a","b'c"} gives
		// ", 'a', 'b''c'", and substring(2) drops the first ", ". An empty array leaves this
		// shorter than 2, so null is returned.
		String sqlC = "";
		// 单引号转义，防止SQL注入
		for (int i = 0; i < h_typeId.length; i++)
			sqlC += ", '" + String.valueOf(h_typeId[i]).replace("'", "''") + "'";
		if (sqlC.length() < 2)
			return null;

		sql.append(" SELECT SHEETNAME ");
		sql.append(" FROM [S].JXD7_PM_COMWORDTEXT");
		sql.append(" WHERE DIRECTORYID IN (").append(sqlC.substring(2)).append(")");
		sql.append(" ORDER BY SHOWORDER");

		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
			if (rs != null) {
				while (rs.next()) {
					data.add(rs.getString("SHEETNAME"));
				}
			}
			// A null RowSet gives an empty list, while a SQLException is logged and gives null.
			return data;
		} catch (SQLException exp) {
			daoLogger.error(exp);
			return null;
		}
	}
}
