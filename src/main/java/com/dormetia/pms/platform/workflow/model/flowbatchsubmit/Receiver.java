/*
 * Holds one batch-submit receiver by id, name and numeric type.
 */
package com.dormetia.pms.platform.workflow.model.flowbatchsubmit;

public class Receiver
{
	private String id;// 接收人ID
	private String name;// 接收人名称
	/**
	 * The type code decides whether id names a user (0), a role (1) or a department (2).
	 */
	private int type;// 0用户 1角色 2部门

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
