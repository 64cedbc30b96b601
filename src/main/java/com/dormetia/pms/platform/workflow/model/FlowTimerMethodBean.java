/*
 * Describes a timer-driven method: its id, name, function, cycle counters, run count and
 * parameters. The parameters are stored as one string, which an Object[] overload writes with
 * BeanTool.toJson and getObjectMethodParam reads back with BeanTool.parse.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.tool.BeanTool;

public class FlowTimerMethodBean {
	/**
	 * The fields have no access modifier, so classes in this package can read and write them
	 * without the accessors.
	 */
	String m_methodId;
	String m_methodName;
	String m_methodFunction;
	String m_methodParam;
	int m_methodCycle;
	int m_methodCurCycle;
	int m_methodTimes;		//已执行次数
	
	public int getMethodCurCycle() {
		return m_methodCurCycle;
	}
	public void setMethodCurCycle(int methodCurCycle) {
		this.m_methodCurCycle = methodCurCycle;
	}
	public int getMethodCycle() {
		return m_methodCycle;
	}
	public void setMethodCycle(int methodCycle) {
		this.m_methodCycle = methodCycle;
	}
	public String getMethodId() {
		return m_methodId;
	}
	public void setMethodId(String methodId) {
		this.m_methodId = methodId;
	}
	public String getMethodName() {
		return m_methodName;
	}
	public void setMethodName(String methodName) {
		this.m_methodName = methodName;
	}
	public String getMethodParam() {
		return m_methodParam;
	}
	/**
	 * Parses the stored string again on every call. The result must be an Object[], or the cast
	 * throws ClassCastException.
	 */
	public Object[] getObjectMethodParam() {
		return (Object[])BeanTool.parse(m_methodParam);
	}
	public void setMethodParam(Object[] methodParam) {
		this.m_methodParam = BeanTool.toJson(methodParam);
	}
	/**
	 * Stores the text as given. getObjectMethodParam works only if BeanTool.parse can read that
	 * text as an Object[].
	 */
	public void setMethodParam(String methodParam) {
		this.m_methodParam = methodParam;
	}
	public int getMethodTimes() {
		return m_methodTimes;
	}
	public void setMethodTimes(int methodTimes) {
		this.m_methodTimes = methodTimes;
	}
	public String getMethodFunction() {
		return m_methodFunction;
	}
	public void setMethodFunction(String function) {
		this.m_methodFunction = function;
	}
}
