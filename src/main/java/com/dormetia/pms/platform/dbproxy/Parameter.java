/*
 * Holds a named, typed SQL parameter for a request. createParameter maps a type code to the string
 * or binary subclass, and that subclass carries the value.
 */
package com.dormetia.pms.platform.dbproxy;

/**
 * JDA 请求中的 sql 参数（名称、类型）
 */
public abstract class Parameter {

	protected final String name;
	private final int type;

	protected Parameter(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * 按参数类型创建参数对象，不支持的类型返回 null
	 */
	public static Parameter createParameter(String name, int type) {
		// Any type code other than VT_STRING or VT_BLOB returns null, so callers must check the
		// result before setting a value.
		switch (type) {
		case JdaCommon.VT_STRING:
			return new ParameterString(name);
		case JdaCommon.VT_BLOB:
			return new ParameterBlob(name);
		default:
			return null;
		}
	}

	public int getType() {
		return type;
	}
}
