package com.dormetia.pms.platform.base;

/**
 * 通用基础类之数据状态<p>
 * 对象数据状态基类。用于表示对象数据状态<p>
 * 正常 删除 标准 过程 档案 …..<p>
 */

public class DataStatus extends BaseClass{
	
	private static final long serialVersionUID = 2L;
	
	//变量
	//标识ID
	private int id;
	//名称
	private String name;
	//正常
	public static DataStatus NORMAL = new DataStatus(1,"正常");
	//删除
	public static DataStatus DELETE = new DataStatus(0,"删除");
	//标准
	public static DataStatus MODEL = new DataStatus(3,"标准");
	//作废
	public static DataStatus DESTROY = new DataStatus(4,"作废");
	//存档
	public static DataStatus DOC = new DataStatus(6,"存档");
	
	public static DataStatus getInstance(int id) {
		switch (id) {
		case 0:
			return DELETE;
		case 4:
			return DESTROY;
		case 6:
			return DOC;
		case 3:
			return MODEL;
		default:
			return NORMAL;
		}
	}

	//私有构造，只通过上面的常量取得实例
	private DataStatus(int _id, String _name){
		this.id = _id;
		this.name = _name;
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
	 * @param：DataStatus： 传入的状态对象<p>
	 * @return: boolean; 结果为相同表示为true， 否则为false<p>
	 */
	public boolean equals(DataStatus status)
	{
		if(id==status.getId()) return true;
		return false;
	}
	
	@Override
	public int hashCode() {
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
