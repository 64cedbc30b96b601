/*
 * Describes one resource that permissions can refer to: id, name, display order, business table
 * id, level type, parameter string and remark, each with a getter and setter.
 */
package com.dormetia.pms.platform.Limit.bean;

import com.dormetia.pms.platform.base.BaseClass;

public class ResouceBean extends BaseClass
{
	private static final long serialVersionUID = 1L;

	/**
	 * Strings default to empty and ints to -1, so an unset order or level type reads back as -1.
	 */
	private String _ResouceId = "";

	private String _ResouceName = "";

	private int _ShowOrder = -1;

	private String _TableId = "";

	/**
	 * Kept as a plain int; the class puts no range on it.
	 */
	private int _LevelType = -1;

	private String _Parameters = "";

	private String _Beizhu = "";

	public void setResouceId(String h_ResouceId)
	{
		this._ResouceId = h_ResouceId;
	}

	public String getResouceId()
	{
		return this._ResouceId;
	}

	public void setResouceName(String h_ResouceName)
	{
		this._ResouceName = h_ResouceName;
	}

	public String getResouceName()
	{
		return this._ResouceName;
	}

	public void setShowOrder(int h_ShowOrder)
	{
		this._ShowOrder = h_ShowOrder;
	}

	public int getShowOrder()
	{
		return this._ShowOrder;
	}

	public void setTableId(String h_TableId)
	{
		this._TableId = h_TableId;
	}

	public String getTableId()
	{
		return this._TableId;
	}

	public void setLevelType(int h_LevelType)
	{
		this._LevelType = h_LevelType;
	}

	public int getLevelType()
	{
		return this._LevelType;
	}

	public void setParameters(String h_Parameters)
	{
		this._Parameters = h_Parameters;
	}

	public String getParameters()
	{
		return this._Parameters;
	}

	public void setBeizhu(String h_Beizhu)
	{
		this._Beizhu = h_Beizhu;
	}

	public String getBeizhu()
	{
		return this._Beizhu;
	}

}
