/*
 * Converts values of the Oracle driver types NUMBER, DATE and TIMESTAMP into standard Java objects
 * through one static helper; any other object, including null, is returned unchanged.
 */
package com.dormetia.pms.platform.data;

import java.sql.Types;

import oracle.sql.DATE;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;

/**
 * 数据库的行为实现的基类。
 */
public abstract class DbmsSpecificImpl
{
	/**
	 * number、data、timestamp这样的oracle类型需要转换为java标准的对应类型
	 * @param p_value 要变换类型的对象
 	 * @param p_commonType 我们希望变换成的类型
 	 * @return 变换后的对象，可能是变换前的对象（未能变换）
	 */
	public static Object toCommonType(Object p_value, int p_commonType)
	{
		Object result = p_value;
		
		if(result instanceof NUMBER)
		{
			try
			{
				switch (p_commonType)
				{
					// Only Types.INTEGER yields an Integer; every other type code, for example
					// Types.DECIMAL, falls to the default branch and yields a Double.
					case Types.INTEGER:
						result = Integer
								.valueOf(String
										.valueOf(((NUMBER) result)
												.intValue()));
						break;
					default:
						// 转为一般浮点
						result = Double
								.valueOf(String
										.valueOf(((NUMBER) result)
												.doubleValue()));
						break;
				}
			} 
			catch (Exception e)
			{
				// On failure result is never reassigned, so the caller gets the original Oracle
				// object back.
				System.out.println(e);
			}
		}
		else if(result instanceof DATE)
		{
			try
			{
				result = ((DATE) result).dateValue();
			} 
			catch (Exception e)
			{
				System.out.println(e);
			}
		}
		else if(result instanceof TIMESTAMP)
		{
			try
			{				
				result = ((TIMESTAMP) result).timestampValue();
			} 
			catch (Exception e)
			{
				System.out.println(e);
			}
		}		
		
		return result;
	}
}
