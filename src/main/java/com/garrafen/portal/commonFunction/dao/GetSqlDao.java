package com.garrafen.portal.commonFunction.dao;

public interface GetSqlDao
{
	
	/*
	 * 通用功能菜单个人订制方法方法：
	 * 
	 * 方法功能:通过方法名称,出路不同数据库不同的Sql语句
	 * 方法名称：public String getMenuSql(String param, int topNumber);
	 * 方法传入参数：
	 * 				param：传入的请求参数
	 * 				topNumber：要获取的条数
	 * 方法返回值：String sql
	 */
	public String getMenuSql(String param, int topNumber);
	
	
	/*
	 * 通用功能菜单个人订制方法方法：
	 * 
	 * 方法功能:获取将显示的排序
	 * 方法名称：public String getShowOrderSql(String userid,int topNumber)
	 * 方法传入参数：
	 * 				userid：传入的用户ID
	 * 				topNumber：要获取的条数
	 * 方法返回值：String sql
	 */
	public String getShowOrderSql(String userid,int topNumber);
	
	
	/*
	 * 通用功能菜单个人订制方法方法：
	 * 
	 * 方法功能:获取将显示的排序
	 * 方法名称：public String getOpenShowOrderSql(String userid,int topNumber)
	 * 方法传入参数：
	 * 				userid：传入的用户ID
	 * 				topNumber：要获取的条数
	 * 方法返回值：String sql
	 */
	public String getOpenShowOrderSql(String userid,int topNumber);
}
