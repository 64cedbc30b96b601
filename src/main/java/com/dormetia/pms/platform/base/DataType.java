package com.dormetia.pms.platform.base;

/**
 * 通用基础类之操作类状态<p>
 * 对象权限类别基类。用于表示权限能力<p>
 * 系统 标准 项目<p>
 */

public class DataType extends BaseClass{
	
	private static final long serialVersionUID = 2L;
	
	//变量
	//标识ID
	private int id;
	//名称
	private String name;
	//系统
	public static DataType SYSTEM = new DataType(1,"系统");
	//标准
	public static DataType BUSINESS = new DataType(2,"标准业务");
	//项目
	public static DataType NORMAL = new DataType(3,"项目");

	//私有构造，只通过上面的常量取得实例
	private DataType(int _id, String _name){
		this.id = _id;
		this.name = _name;
	}
	
	public static DataType getInstance(int id) {
		switch(id){
			case 1 : return SYSTEM;
			case 2 : return BUSINESS;
			default : return NORMAL;
		}
		
	}

	//获取标识
	public int getId()
	{
		return id;
	}
	//获取名称
	public String getName(){
		return name;
	}

	/**
	 * 判断传入对象状态与当前状态是否相同<p>
	 * @param：DataType： 传入的状态对象<p>
	 * @return: boolean; 结果为相同表示为true， 否则为false<p>
	 */
	public boolean equals(DataType status)
	{
		if(id==status.getId()) return true;
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.id;
	}

	
	/**
	 * 重定义的对象转换为字符串函数<p>
	 */
	@Override
	public String toString()
	{
		return String.valueOf(id);
	}
	


}
