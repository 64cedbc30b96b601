/*
 * SQL parameter carrying a string value. Its constructor fixes the type code to VT_STRING, and the
 * value stays null until setValue is called.
 */
package com.dormetia.pms.platform.dbproxy;

/**
 * 字符串类型的 sql 参数
 */
public class ParameterString extends Parameter {

	private String value;

	public ParameterString(String name) {
		super(name, JdaCommon.VT_STRING);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
