package com.dormetia.pms.platform.base;

import net.sf.json.JSONObject;

/**
 * 通用基础类之数据修改状态<p>
 * 对象数据状态基类。用于表示对象数据状态<p>
 * 保存 删除 增加 修改<p>
 */

public class DataModify extends BaseClass{
	
	private static final long serialVersionUID = 2L;
	
	//变量
	//标识ID
	private int id;
	//名称
	private String name;
	//已保存
	public static final DataModify SAVED = new DataModify(1,"已保存");
	//新建
	public static final DataModify NEW = new DataModify(2,"新键");
	//已修改
	public static final DataModify MODIFY = new DataModify(3,"已修改");
	//已删除
	public static final DataModify DELETE = new DataModify(0,"已删除");
	//删除其他
	public static final DataModify DELETEOTHER = new DataModify(5,"删除其他");

	//私有构造，只通过上面的常量取得实例
	private DataModify(int _id, String _name){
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
	 * @param：DataModify： 传入的状态对象<p>
	 * @return: boolean; 结果为相同表示为true， 否则为false<p>
	 */
	public boolean is(DataModify status)
	{
		if(status==null) return false;
		if(id==status.getId()) return true;
		return false;
	}

	/**
	 * 判断传入数与当前对象状态是否相同<p>
	 * @param：int： 传入的状态识别代码<p>
	 * @return: boolean; 结果为相同表示为true， 否则为false<p>
	 */
	public boolean is(int status)
	{
		if(id==status) return true;
		return false;
	}

	/**
	 * 重定义的对象转换为字符串函数<p>
	 */
	@Override
	public String toString()
	{
		return String.valueOf(id);
	}
	
	/**
	 * 对象类转换为json格式函数<p>
	 */
	public String toJsonObject()
	{
		return this.toString();
	}
	
	/**
	 * 对象初始化<p>
	 * 根据传入的值确定使用哪个对象<p>
	 * <p>
	 * @param：Object：传入识别码的整数或者Json对象<p>
	 * @return：DataModify：返回对应的状态对象<p>
	 */
	public static DataModify parse(Object json)
	{
		int id = -1;
		Object jsonId=json;
		if (!(json instanceof Integer)){
			jsonId=((JSONObject)json).get("id");
		}		
		id = (Integer)jsonId;
		if (SAVED.is(id))
			return SAVED;
		if (NEW.is(id))
			return NEW;
		if (MODIFY.is(id))
			return MODIFY;
		if (DELETE.is(id))
			return DELETE;
		if (DELETEOTHER.is(id))
			return DELETEOTHER;
		return null;
	}
}
