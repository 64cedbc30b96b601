package com.garrafen.portal.bootstrap.dao;

public interface GetSqlDao {
	
	/**
	 * 获取SQL
	 * @param receiverId
	 * @param topNumber
	 * @return
	 */
	public String getSql(String receiverId, int topNumber);

}
