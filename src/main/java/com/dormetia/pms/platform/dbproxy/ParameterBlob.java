/*
 * SQL parameter whose value is a byte array. Its constructor fixes the type code to VT_BLOB, and
 * the value stays null until setValue is called.
 */
package com.dormetia.pms.platform.dbproxy;

/**
 * 二进制类型的 sql 参数
 */
public class ParameterBlob extends Parameter {

	private byte[] value;

	public ParameterBlob(String name) {
		super(name, JdaCommon.VT_BLOB);
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
