package com.dormetia.pms.platform.data;

/**
 * 数据库类型。
 */
public class DbmsType
{
	/**
	 * Oracle数据库类型
	 */
	public static DbmsType ORACLE = new DbmsType(0);

	/**
	 * IBM DB2数据库类型
	 */
	public static DbmsType DB2 = new DbmsType(1);

	/**
	 * 微软SQL Server数据库类型
	 */
	public static DbmsType SQLSERVER = new DbmsType(2);

	// 值
	private int value;

	private DbmsType(int value)
	{
		this.value = value;
	}

	/**
	 * 返回它所有的常量
	 * 
	 * @return 它所有的常量
	 */
	public final static DbmsType[] values()
	{
		return new DbmsType[] { ORACLE, DB2, SQLSERVER };
	}
}
