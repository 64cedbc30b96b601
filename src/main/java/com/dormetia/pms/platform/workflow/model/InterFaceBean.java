/*
 * Describes an external interface that a flow calls, by id, name, type code, path, method and
 * parameter table. setInterfaceParam builds the parameter table by parsing a string through
 * StringTool.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.tool.StringTool;

public class InterFaceBean {
	protected String interfaceId; // 外部接口ID
	protected String interfaceName; // 外部接口的名称
	protected int interfaceType;// 外部接口类型
	/**
	 * These four codes are the values interfaceType is compared against. setInterfaceType stores
	 * any int without checking it against them.
	 */
	public static final int INTERFACE_WEBSERVICE = 1;
	public static final int INTERFACE_URL = 4;
	public static final int INTERFACE_BAT = 3;
	public static final int INTERFACE_EXE = 2;
	protected String interfacePath; // 外部接口所在的路径
	protected String interfaceMethod; // 外部接口的方法名(如果是WS类型)
	/**
	 * Each row of this table comes from the string given to setInterfaceParam.
	 */
	protected String[][] interfaceParam; // 外部接口的参数列表(如果是WS类型)

	public String getInterfaceId() {
		return interfaceId;
	}
	public void setInterfaceId(String interfaceId) {
		this.interfaceId = interfaceId;
	}
	public String getInterfaceMethod() {
		return interfaceMethod;
	}
	public void setInterfaceMethod(String interfaceMethod) {
		this.interfaceMethod = interfaceMethod;
	}
	public String getInterfaceName() {
		return interfaceName;
	}
	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String[][] getInterfaceParam() {
		return interfaceParam;
	}
	/**
	 * 由参数字符串解析出参数列表
	 * @param interfaceParam
	 */
	public void setInterfaceParam(String interfaceParam) {
		// The result of StringTool.strToArray must be a String[][], or the cast throws
		// ClassCastException. A new string replaces the whole table.
		this.interfaceParam =(String[][]) StringTool.strToArray(interfaceParam);
	}

	public String getInterfacePath() {
		return interfacePath;
	}
	public void setInterfacePath(String interfacePath) {
		this.interfacePath = interfacePath;
	}

	public int getInterfaceType() {
		return interfaceType;
	}
	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}
}
