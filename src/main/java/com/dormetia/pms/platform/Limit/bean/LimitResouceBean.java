/*
 * Pairs a permission id with a resource id through upper-case accessors such as getLIMITID. It
 * extends no base class.
 */
package com.dormetia.pms.platform.Limit.bean;

public class LimitResouceBean
{
	private String _LimitId = "";

	private int _ShowOrder = -1;

	private String _ResouceId = "";

	public void setLIMITID(String h_LimitId)
	{
		this._LimitId = h_LimitId;
	}

	public String getLIMITID()
	{
		return this._LimitId;
	}

	public void setRESOURCEID(String h_ResouceId)
	{
		this._ResouceId = h_ResouceId;
	}

	public String getRESOURCEID()
	{
		return this._ResouceId;
	}

}
