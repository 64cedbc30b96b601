/*
 * Carries one consumer entry of a permission: the permission id, display order, consumer type and
 * a parameter string, each with a getter and setter.
 */
package com.dormetia.pms.platform.Limit.bean;

import com.dormetia.pms.platform.base.BaseClass;

public class LimitConsumer extends BaseClass
{
	private static final long serialVersionUID = 1L;
	/**
	 * Unset strings read back as empty and unset ints as -1, so a missing value differs from zero.
	 */
	private String _LimitId = "";

	private int _ShowOrder = -1;

	private int _ConsumerType = -1;

	private String _Parameters = "";

	public void setLimitId(String h_LimitId)
	{
		this._LimitId = h_LimitId;
	}

	public String getLimitId()
	{
		return this._LimitId;
	}

	public void setShowOrder(int h_ShowOrder)
	{
		this._ShowOrder = h_ShowOrder;
	}

	public int getShowOrder()
	{
		return this._ShowOrder;
	}

	public void setConsumerType(int h_ConsumerType)
	{
		this._ConsumerType = h_ConsumerType;
	}

	public int getConsumerType()
	{
		return this._ConsumerType;
	}

	public void setParameters(String h_Parameters)
	{
		this._Parameters = h_Parameters;
	}

	public String getParameters()
	{
		return this._Parameters;
	}

}
