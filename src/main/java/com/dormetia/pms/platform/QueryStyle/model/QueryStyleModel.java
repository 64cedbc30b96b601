/*
 * Holds one saved query scheme for a table, including who created it, a selection type code with
 * its content, and the condition SQL, exposed as plain getters and setters.
 */
package com.dormetia.pms.platform.QueryStyle.model;

/**
 * 查询方案信息Model对象
 *
 */
public class QueryStyleModel
{
	private String faid;
	/**
	 * 创建者
	 */
	private String createUserId;
	/**
	 * 方案名称
	 */
	private String famc;
	
	/**
	 * 方案所在的表
	 */
	private String tableId;
	
	/**
	 * 选择类型(0:公用;1:个人;2:部门;3:角色)
	 */
	private int xzlx;
	
	/**
	 * 选择内容
	 */
	private String xznr;
	
	/**
	 * 条件SQL
	 */
	private String tjsql;

	public String getCreateUserId()
	{
		return createUserId;
	}

	public void setCreateUserId(String createUserId)
	{
		this.createUserId = createUserId;
	}

	public String getFaid()
	{
		return faid;
	}

	public void setFaid(String faid)
	{
		this.faid = faid;
	}

	public String getFamc()
	{
		return famc;
	}

	public void setFamc(String famc)
	{
		this.famc = famc;
	}

	public String getTableId()
	{
		return tableId;
	}

	public void setTableId(String tableId)
	{
		this.tableId = tableId;
	}

	public String getTjsql()
	{
		return tjsql;
	}

	public void setTjsql(String tjsql)
	{
		this.tjsql = tjsql;
	}

	public int getXzlx()
	{
		return xzlx;
	}

	public void setXzlx(int xzlx)
	{
		this.xzlx = xzlx;
	}
	

	/**
	 * String overload of the selection type setter: "2" stores 2, while null, empty or non-numeric
	 * text makes Integer.parseInt throw NumberFormatException and leaves the old value in place.
	 */
	public void setXzlx(String xzlx)
	{
		this.xzlx = Integer.parseInt(xzlx);
	}

	public String getXznr()
	{
		return xznr;
	}

	public void setXznr(String xznr)
	{
		this.xznr = xznr;
	}
	
	

}
