/*
 * Reads one page of rows from JXD7_XT_ALTERSYSTABLESQL using Oracle ROWNUM paging. It overrides
 * only getData; every other data access method comes from the sql AssertSqlDaoImpl it extends.
 * Each row becomes a map keyed by upper-case column name with string values.
 */
package com.dormetia.pms.platform.assertSQL.dao.support.oracle;

import com.dormetia.pms.platform.data.DbOper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class AssertSqlDaoImpl extends
		com.dormetia.pms.platform.assertSQL.dao.support.sql.AssertSqlDaoImpl {
	private static Logger AssertSqlDao = Logger
			.getLogger(com.dormetia.pms.platform.assertSQL.dao.support.oracle.AssertSqlDaoImpl.class);

	   
    /**
     * 从表JXD7_XT_ALTERSYSTABLESQL，按指定排序取出指定过滤条件的指定范围的数据并返回
     * @param filter 过滤表达式，只包含，DATATYPE,VERSIONNUM字段过滤，各表达式用 且 过滤
     * @param pageSize 页大小，即每页的数据条数
     * @param pageIndex 页索引,第1页，第2页....
     * @return 返回类型为，VERSIONNUM,SQLNUM,DATATYPE,SQLINFO,USERID,UPDATETIME
     */
    @Override
    public List<Map<String,Object>> getData(String filter,int pageSize,int pageIndex){
    	// Page index 0 is treated as page 1, so both 0 and 1 return the first page.
    	if(pageIndex == 0){
    		pageIndex  = pageIndex + 1;
    	}
    	// A null or empty filter returns null rather than an empty list. The filter is pasted
    	// after AND, so it must be a complete condition.
    	if(filter == null || "".equals(filter)){
    		AssertSqlDao.error("com.dormetia.pms.platform.assertSQL.dao.support.oracle.AssertSqlOracle中的getData方法：过滤条件为空！");
    		return null;
    	}
    	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    	StringBuffer stb = new StringBuffer(128);
    	// ROWNUM is filtered in an outer query because it is assigned before ORDER BY within the
    	// same query. For example, pageSize 10 and pageIndex 3 keep rows numbered 1 to 30 in the
    	// middle query and RN 21 to 30 in the outer one.
    	stb.append("SELECT * FROM (SELECT T.*, ROWNUM RN FROM")
    	   .append(" (SELECT VERSIONNUM,SQLNUM,DATATYPE,REPLACE(REPLACE( SQLINFO, CHR(10),' ' ) , CHR(13),' ') AS SQLINFO,USERID,UPDATETIME") //过滤SQLINFO字段里的回车换行
    	   .append(" FROM JXD7_XT_ALTERSYSTABLESQL " )
    	   .append(" WHERE DATATYPE='1' AND ")
    	   .append(filter )
    	   .append(" ORDER BY VERSIONNUM DESC) T WHERE ROWNUM <="+pageSize*pageIndex+") WHERE RN>"+(pageIndex-1)*pageSize);
    	try {
			RowSet rs = DbOper.executeQuery(stb.toString());
			while(rs.next()){
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("VERSIONNUM", rs.getString("VERSIONNUM"));
				map.put("SQLNUM", rs.getString("SQLNUM"));
				map.put("DATATYPE", rs.getString("DATATYPE"));
				map.put("SQLINFO", rs.getString("SQLINFO"));
				map.put("USERID", rs.getString("USERID"));
				map.put("UPDATETIME", rs.getString("UPDATETIME"));
				list.add(map);
			}
		} catch (Exception e) {
			// After a failed query the error is logged and the rows read so far are returned, so
			// an empty list can mean either no data or an error.
			AssertSqlDao.error("com.dormetia.pms.platform.assertSQL.dao.support.oracle.AssertSqlOracle中的getData方法："+e.getMessage());
		}
		return list;
    }
}
