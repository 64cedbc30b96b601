package com.dormetia.pms.platform.assertSQL.dao;

import java.util.List;
import java.util.Map;

public interface AssertSqlDao {
	/**
	 * 从表JXD7_XT_ALTERSYSTABLESQL，按指定排序取出指定过滤条件的指定范围的数据并返回
	 * @param filter 过滤表达式，只包含，DATATYPE,VERSIONNUM字段过滤，各表达式用 且 过滤
	 * @param pageSize
	 * @param pageIndex
	 * @return 数据的Map类型
	 */
	public List<Map<String,Object>> getData(String filter,int pageSize,int pageIndex);

	/**
	 * 获取版本总数
	 * @param filter
	 */
	public int getSqlCount(String filter);

	/**
	 * 根据版本查找指定表中的属性
	 * @param versionnum
	 * @return properties
	 */
	public List<Map<String, String>> selectSqlByVersionnum(String versionnum);

	/**
	 * 比较断言前后数据，修改冲突数据
	 * @param map 新增表属性
	 * @param typeMap 修改表属性
	 * @param versionnum 版本号
	 * @return boolean
	 */
	public boolean updateSQL(Map<String, String> map,
			Map<String, String> typeMap, String versionnum);
	
}
