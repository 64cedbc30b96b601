/*
 * Serves a paged list of incremental SQL records and passes version queries and saves straight to
 * an AssertSqlDao, which a static block fetches once from Factory when the class loads; every
 * method depends on that shared dao.
 */
package com.dormetia.pms.platform.assertSQL.service;

import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.development.form.CustomListData;
import com.dormetia.pms.platform.assertSQL.dao.AssertSqlDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssertSqlService implements CustomListData{

	protected static AssertSqlDao dao;
	static{
		try{
			// If the lookup throws, the stack trace is printed and dao stays null.
			dao = (AssertSqlDao) Factory.getDao(AssertSqlDao.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取增量SQL
	 * @param pageSize 每页显示行数
	 * @param pageIndex 当前页数
	 * @param filter 过滤条件
	 * @param sorStr 排序条件
	 * @return
	 */
	@Override
	public Map<String,Object> getData(int pageSize, int pageIndex,String filter, String sorStr) {
		// An empty filter is swapped for 1=1 so that the same condition works in both the page
		// query and the row count.
		if("".equals(filter)){
			filter=" 1=1";
		}
		Map<String,Object> retmap = new HashMap<String,Object>();
		List<Map<String,Object>> list = dao.getData(filter,pageSize,pageIndex);
		retmap.put("dataDb", list);
		retmap.put("pageDataSize", 20);
		retmap.put("rowsCount", dao.getSqlCount(filter));
		return retmap;
	}
	
	/**
	 * 查询增量SQL所有平台的增量SQL
	 * @param versionnum 版本号
	 * @return
	 */
	public static List<Map<String, String>> selectSqlByVersionnum(String versionnum) {
		
		return dao.selectSqlByVersionnum(versionnum);
	}
	
	/**
	 * 保存增量SQL到数据库
	 * @param typeMap 
	 * @param versionnum
	 * @return
	 */
	public static boolean updateSQL(Map<String, String> map, Map<String,String> typeMap, String versionnum) {
		
		return dao.updateSQL(map,typeMap,versionnum);
	}

}
