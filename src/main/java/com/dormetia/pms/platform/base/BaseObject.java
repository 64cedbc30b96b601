/*
 * Common base for named platform objects, holding id, name, display name, status, type and order,
 * plus an event hook. Handlers are registered through the on overloads, which create a PmsEvent
 * bound to this object on first use. The un and fire methods pass their calls through only once
 * that object exists.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.pms.platform.Event.PmsEvent;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Serializable;

/**
 * 通用基础类之对象类<p>
 * 重要对象的基类，继承了BaseClass<p>
 * 提供了事件处理<p>
 */

public class BaseObject extends BaseClass implements Serializable
{
	private static final long serialVersionUID = 3977863233940941069L;

    /**
     * Null until the first on call; un and fire check for null, so they do nothing on an object
     * with no handlers.
     */
    protected PmsEvent event = null;
	
	protected String id;

	protected String name;
	
	private String displayName;

	protected DataStatus dataStatus;
	
	protected DataType dataType;
	
	protected int showOrder;
	//构造函数
	public BaseObject()
	{
		
	}

	public BaseObject(String name)
	{
		this.name = name;
	}
	
	/**
	 * 事件处理，触发调用函数<p>
	 * 事件处理机制中，函数动态调用<p>
	 *	@param eventTime：String 事件名称<p>
	 */
	public void on(String eventTime,Class carrier,String method)
	{
		// Created lazily, so objects that never register handlers carry no event object.
		if(event==null) event = new PmsEvent(this);
		event.on(eventTime,carrier,method);
	}

	/**
	 * 事件处理，触发调用函数<p>
	 * 事件处理机制中，函数动态调用<p>
	 *	@param eventTime：String 事件名称<p>
	 */
	public void on(String eventTime, String className, String method)throws Exception
	{
		if(event==null) event = new PmsEvent(this);
		event.on(eventTime,className,method);
	}

	/**
	 * 事件处理，触发调用函数<p>
	 * 事件处理机制中，函数动态调用<p>
	 *	@param eventTime：String 事件名称<p>
	 */
	public void on(String eventTime,String className,String method,int invokeType,int exception)throws Exception
	{
		if(event==null) event = new PmsEvent(this);
		event.on(eventTime,className,method,invokeType,exception);
	}	

	/**
	 * 事件处理，触发调用函数<p>
	 * 事件处理机制中，取消事件的触发执行<p>
	 *	@param eventTime：String 事件名称<p>
	 */
	public void un(String eventTime)
	{
		if(event!=null) event.un(eventTime);
	}


	/**
	 * 事件处理，触发调用函数<p>
	 * 事件处理机制中，生成事件处理参数对象<p>
	 *	@param eventName：String 事件名称<p>
	 */
	public void fire(String eventName)throws Exception
	{
		if(event!=null) event.fire(eventName);
	}

	public DataStatus getDataStatus()
	{
		return dataStatus;
	}


	public DataType getDataType()
	{
		return dataType;
	}


    public String getId (){
    	return id;
    }
	
	public String getName()
	{
		// Stores the empty string back into the field, so later reads and serialized copies see ""
		// rather than null.
		if(name == null) name = "";
		return name;
	}

	public int getShowOrder()
	{
		return showOrder;
	}

	public String getDisplayName() {
		// When StringTool.isEmpty reports the display name empty, getName is used instead; with
		// name "Order", for example, this returns "Order".
		if(StringTool.isEmpty(displayName))
			return getName();
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
}
