/*
 * Immutable holder of a field's size, type code and name bytes.
 */
package com.dormetia.pms.platform.dbproxy;

final class Field {
	public Field(int size, int type, byte[] name) {
		this.size = size;
		this.type = type;
		this.name = name;
	}

	public final int size;
	public final int type;
	public final byte[] name;
}
