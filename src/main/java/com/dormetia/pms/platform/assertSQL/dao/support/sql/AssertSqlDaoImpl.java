/*
 * Reads and writes the script rows in JXD7_XT_ALTERSYSTABLESQL through DbOper, building each
 * statement as SQL text. getData and getSqlCount page and count rows with DATATYPE '1' under a
 * caller's filter. selectSqlByVersionnum returns every script for one version, and updateSQL
 * updates or inserts one row per database type for a version in a single batch. Quoted text values
 * pass through escapeQuote, while the filter is pasted in as written.
 */
package com.dormetia.pms.platform.assertSQL.dao.support.sql;

import com.dormetia.pms.platform.assertSQL.dao.AssertSqlDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class AssertSqlDaoImpl implements AssertSqlDao {
	private static Logger AssertSqlDao = Logger.getLogger(AssertSqlDaoImpl.class);

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeQuote(String value) {
		// Doubles each single quote so the value stays inside one SQL string literal, e.g. O'Neil
		// becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 获取增量SQL
	 */
	@Override
	public List<Map<String, Object>> getData(String filter, int pageSize,int pageIndex) {
		// Page index 0 counts as page 1.
		if(pageIndex ==0){
			pageIndex+=1;
		}
		if(filter!=null&&!"".equals(filter)){
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			StringBuffer stb = new StringBuffer(128);
			// Paging uses TOP and NOT IN. The outer query takes pageSize rows and drops any whose
			// VERSIONNUM+SQLNUM+DATATYPE value is among the first (pageIndex-1)*pageSize rows
			// under the same filter and order. For example, pageSize 10 and pageIndex 3 skip 20
			// rows and return the next 10; on page 1 the inner TOP 0 excludes nothing.
			stb.append(new StringBuilder("SELECT TOP ")
											.append(pageSize)
											.append(" VERSIONNUM,SQLNUM,DATATYPE,REPLACE(REPLACE( SQLINFO, CHAR(10),' ' ) , CHAR(13),' ') AS SQLINFO,USERID,UPDATETIME FROM JXD7_XT_ALTERSYSTABLESQL ")
											.toString())
			   .append("WHERE DATATYPE='1' AND ")
			   .append(filter)
			   .append(
					   new StringBuilder(" AND VERSIONNUM+SQLNUM+DATATYPE NOT IN ( SELECT TOP ")
								 		.append((pageIndex-1)*pageSize)
								 		.append(" VERSIONNUM+SQLNUM+DATATYPE FROM JXD7_XT_ALTERSYSTABLESQL WHERE DATATYPE='1' AND  ")
								 		.append(filter)
								 		.append(" ORDER BY VERSIONNUM DESC) ")
											.toString())
			   .append(" ORDER BY VERSIONNUM DESC");
				try {
					RowSet rs = DbOper.executeQuery(stb.toString());
					while(rs.next()){
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("VERSIONNUM", rs.getString("VERSIONNUM"));
						map.put("SQLNUM", rs.getString("SQLNUM"));
						map.put("DATATYPE", rs.getString("DATATYPE"));
						map.put("SQLINFO", rs.getString("SQLINFO"));
						map.put("USERID", rs.getString("USERID"));
						map.put("UPDATETIME", rs.getString("UPDATETIME"));
						list.add(map);
					}
					return list;
				} catch (Exception e) {
					AssertSqlDao.error(new StringBuilder("com.dormetia.pms.platform.assertSQL.dao.support.sql.AssertSqlDaoImpl中的getData方法：")
										.append(e.getMessage())
										.toString());
				}
			// Reached only after an exception, holding whatever rows were read before it, possibly
			// none.
			return list;
		}else{
			AssertSqlDao.error("com.dormetia.pms.platform.assertSQL.dao.support.sql.AssertSqlDaoImpl中的getData方法：过滤条件为空！");
		}
		// Only the empty-filter branch reaches this null return.
		return null;
	}
	/**
	 * 获取总数
	 */
	@Override
	public int getSqlCount(String filter) {
		// The filter is appended without a null or empty check, so it must be a complete
		// condition; the count is read back by its alias SUM.
		String sql = new StringBuilder("SELECT COUNT(1) AS SUM FROM JXD7_XT_ALTERSYSTABLESQL ")
							.append("WHERE DATATYPE = '1' AND ")
							.append(filter)
							.toString();
		// Stays 0 when the query fails or returns no row.
		int count = 0;
		try{
			RowSet rs = DbOper.executeQuery(sql);
			if(rs.next()){
				count = rs.getInt("SUM");
			}
		}catch(Exception e){
			AssertSqlDao.error(new StringBuilder("com.dormetia.pms.platform.assertSQL.dao.support.sql.AssertSqlDaoImpl中的getSqlCount方法：")
								.append(e.getMessage())
								.toString());
		}
		return count;
	}
	@Override
	public List<Map<String, String>> selectSqlByVersionnum(String versionnum) {
		// There is no DATATYPE condition here, so scripts of every database type for the version
		// are returned, each as SQLINFO and DATATYPE.
		String sql = new StringBuilder("SELECT SQLINFO,DATATYPE FROM JXD7_XT_ALTERSYSTABLESQL ")
							.append(" WHERE VERSIONNUM='")
							.append(escapeQuote(versionnum))
							.append("'")
							.toString();
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		try {
			RowSet rs = DbOper.executeQuery(sql);
			while(rs.next()){
				Map<String, String> map = new HashMap<String, String>();
				map.put("SQLINFO", rs.getString("SQLINFO"));
				map.put("DATATYPE", rs.getString("DATATYPE"));
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			AssertSqlDao.error(new StringBuilder("com.dormetia.pms.platform.assertSQL.dao.support.sql.AssertSqlDaoImpl中的selectSqlByVersionnum方法：")
								.append(e.getMessage())
								.toString());
		}
		
		return list;
	}
	@Override
	public boolean updateSQL(Map<String, String> map,Map<String,String> typeMap, String versionnum) {
		boolean flag = false;
		// Each name's array position is written as the DATATYPE value, so typeMap and map must use
		// these exact keys; e.g. oracle at position 2 targets DATATYPE '2'.
		String[] typeNames = {"empty","sqlServer","oracle","access","DB2","55","DM","mySql","sqlLite","jinCang"};
		List<String> sqlList = new ArrayList<String>();
		for(int i=0;i<typeNames.length;i++){
			// A type flagged "true" in typeMap gets an UPDATE of its existing row; any other type
			// with non-empty text in map gets an INSERT with SQLNUM '1'. For example, typeMap
			// {oracle=true} with map {oracle=A, mySql=B} yields an UPDATE for DATATYPE 2 and an
			// INSERT for DATATYPE 7. Types with neither produce no statement.
			if("true".equals(typeMap.get(typeNames[i]))){
				String sql = new StringBuilder("UPDATE JXD7_XT_ALTERSYSTABLESQL ")
									.append("SET SQLINFO='")
									.append(escapeQuote(map.get(typeNames[i])))
									.append("' ")
									.append(", USERID='")
									.append(User.getCurrentUser().getName())
									.append("' ")
									.append(",UPDATETIME='")
									.append(DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss"))
									.append("' ")
									.append("WHERE VERSIONNUM='")
									.append(escapeQuote(versionnum))
									.append("' ")
									.append("AND DATATYPE='")
									.append(i)
									.append("'")
									.toString();
				sqlList.add(sql);
			}
			else if(map.get(typeNames[i])!=null&&!"".equals(map.get(typeNames[i]))){
					String sql = new StringBuilder("INSERT INTO JXD7_XT_ALTERSYSTABLESQL ")
										.append("(VERSIONNUM, SQLNUM, DATATYPE, SQLINFO, USERID, UPDATETIME) ")
										.append("VALUES ")
										.append("('")
										.append(escapeQuote(versionnum))
										.append("', ")
										.append("'1', ")
										.append("'")
										.append(i)
										.append("', ")
										.append("'")
										.append(escapeQuote(map.get(typeNames[i])))
										.append("', ")
										.append("'")
										.append(User.getCurrentUser().getName())
										.append("', ")
										.append("'")
										.append(DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss"))
										.append("')")
										.toString();
					sqlList.add(sql);	
			}
		}
			try {
				// All statements go to one DbOper call and share its session. The result is the
				// total number of rows changed, so an empty statement list gives 0 and the method
				// returns false.
				int i = DbOper.executeNonQuery(sqlList);
				if(i>0){
					flag = true;
				}
			} catch (Exception e) {
				
				AssertSqlDao.error(new StringBuilder("com.dormetia.pms.platform.assertSQL.dao.support.sql.AssertSqlDaoImpl中的updateSQL方法：")
									.append(e.getMessage())
									.toString());
			}
		return flag;
	}
}
