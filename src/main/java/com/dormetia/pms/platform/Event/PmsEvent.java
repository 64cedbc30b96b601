/*
 * Stores, for one source object, lists of handler methods keyed by lower-cased event name, and
 * runs them when an event fires. The on overloads build a PmsEventHandle and append it to its
 * name's list, so handlers run in the order they were added. Firing N runs the keys "before"+N, N
 * and "after"+N in turn. The first handler that returns false stops the rest of its list and all
 * later phases. un drops all three keys of a name.
 */
package com.dormetia.pms.platform.Event;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PmsEvent extends BaseClass{
  private static final long serialVersionUID = 2L;
  /**
   * Passed as the first argument to every handler that fire runs.
   */
  private BaseObject source = null;			// 触发事件的对象（发起者）
	/**
	 * The private on always lower-cases keys, so fire and un lower-case too before any lookup.
	 */
	private Map allEventHandle = null ;		// 事件来源Map<事件名,List<事件处理类>>
	/**
	 * Phase prefixes: for event save, fire looks up beforesave, save and aftersave.
	 */
	public final static String BEFORE = "before";
	public final static String MAIN = "";
	public final static String AFTER = "after";

	static Logger log = Logger.getLogger(PmsEvent.class);

	/**
	 * 构造PmsEvent事件驱动器，按事件名保存对应的事件处理句柄列表。
	 *
	 * @param source
	 *          触发事件的源对象
	 */
	public PmsEvent(BaseObject source) {
		this.source = source; 
		this.allEventHandle = new HashMap();
	}

	/**
	 * 通过注册绑定一个事件静态处理句柄[类+方法名]，增加时默认invokeType=0，exception=0
	 * 
	 * @param eventTime
	 *          事件名称，名称相同则处理类添加绑定到一起，即多个同一时间的共同处理情况。
	 * @param carrier
	 *          处理类
	 * @param method
	 *          方法名称
	 */
	public void on(String eventTime, Class carrier, String method) {
		PmsEventHandle handle = new PmsEventHandle(carrier, method);
		on(eventTime, handle);
	}

	/**
	 * 通过注册绑定一个事件静态处理句柄[类全名+方法名]，增加时默认invokeType=0，exception=0
	 * 
	 * @param eventTime  事件名称，名称相同则处理类添加绑定到一起，即多个同一时间的共同处理情况。
	 * @param className  处理类全名，根据此类全名构造Class
	 * @param method  方法名称
	 * @throws Exception 
	 */
	public void on(String eventTime, String className, String method)
	  throws Exception
	{
		PmsEventHandle handle = new PmsEventHandle();
		// Class.forName throws ClassNotFoundException here if the name cannot be resolved, and
		// then nothing is registered.
		handle.load(className, method);
		on(eventTime, handle);
	}

	/**
	 * 通过注册绑定一个事件（类.方法），需满足函数声明规定为：Boolean function(BaseObject,Object)
	 * 
	 * @param eventTime
	 *          事件名称
	 * @param className
	 *          事件处理类全名
	 * @param method
	 *          事件处理方法名称
	 * @param invokeType
	 *          调用类型
	 * @param exception
	 *          1：处理方法的异常向上抛出，其他：只记录日志
	 * @throws Exception
	 */
	public void on(String eventTime, String className, String method,
	    int invokeType, int exception) throws Exception
	{
		PmsEventHandle handle = new PmsEventHandle();
		handle.load(className, method, invokeType, exception);
		this.on(eventTime, handle);
	}

	private void on(String eventTime, PmsEventHandle handle) {
		// Because of lower-casing, a handler registered as beforeSave is found by fire("Save").
		String eventName = eventTime.toLowerCase();
		List handleList ;
		if (this.allEventHandle.containsKey(eventName)) {
			handleList = (ArrayList) this.allEventHandle.get(eventName);
		} else {
			handleList = new ArrayList();
			this.allEventHandle.put(eventName, handleList);
		}
		// Duplicates are not checked, so registering the same class and method twice runs it
		// twice.
		handleList.add(handle);
	}

	/**
	 * 取消、删除事件处理句柄
	 * 
	 * @param eventName
	 *          事件名称
	 */
	public void un(String eventName)
	{
		String main = eventName.toLowerCase();
		// The before and after lists of the name are cleared together with the main list.
		String before = BEFORE.concat(main);
		String after = AFTER.concat(main);
		this.allEventHandle.remove(before);
		this.allEventHandle.remove(main);
		this.allEventHandle.remove(after);
	}

	/**
	 * 触发事件执行，正常执行完,before,main,after都会执行，否则事件return依次上浮。
	 */
	public boolean fire(String eventName) throws Exception {
		String main = eventName.toLowerCase();
		String before = BEFORE.concat(main);
		String after = AFTER.concat(main);

		// Stays true when no key of the name is registered, so firing an unknown event returns
		// true.
		boolean continueEvent = true;
		List handleList;
		int i, handleSize;
		if(this.allEventHandle.containsKey(before)) {
			handleList = (List) this.allEventHandle.get(before);
			if (handleList != null) {
				handleSize = handleList.size();
				PmsEventHandle handle;
				for (i = 0; continueEvent && i < handleSize; i++) {
					handle = (PmsEventHandle) handleList.get(i);
					// Each handler gets a fresh Object as its second argument. A handler whose
					// exception PmsEventHandle.exec swallows returns false, which halts the chain.
					continueEvent = handle.exec(this.source, new Object());
				}
			} else {
				log.error( "事件处理函数为空。"
				    + "对象id:" + source.getId() + ";事件名称：" + before);
			}
		}

		// Once any before handler returns false, this check skips the main and after phases.
		if (continueEvent && this.allEventHandle.containsKey(main)) {
			handleList = (List) this.allEventHandle.get(main);
			if (handleList!=null) {
				handleSize = handleList.size();
				PmsEventHandle handle;
				for (i = 0; continueEvent && i < handleSize; i++) {
					handle = (PmsEventHandle) handleList.get(i);
					continueEvent = handle.exec(this.source, new Object());
				}
			} else {
				log.error( "事件处理函数为空。"
				    + "对象id:" + source.getId() + ";事件名称：" + main);
			}
		}

		if (continueEvent && this.allEventHandle.containsKey(after)) {
			handleList = (List) this.allEventHandle.get(after);
			if (handleList != null) {
				handleSize = handleList.size();
				PmsEventHandle handle;
				for (i = 0; continueEvent && i < handleSize; i++) {
					handle = (PmsEventHandle) handleList.get(i);
					continueEvent = handle.exec(this.source, new Object());
				}
			} else {
				log.error( "事件处理函数为空。"
				    + "对象id:" + source.getId() + ";事件名称：" + after);
			}
		}

		// True only if every handler that ran returned true.
		return continueEvent;
	}
}
