/*
 * Holds a named cell reference with an optional type, plus a cell position and the kind of index
 * it points at; setCell fills in both of the latter together.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.BaseClass;

public class CellIndex extends BaseClass {
	
	private static final long serialVersionUID = 1L;
	public String name;
	public String type;
	/**
	 * Stays -1 until setCell assigns a position.
	 */
	public int cell = -1;
	public String indexType;
	public static String TEXT = "text";
	public static String VALUE = "value";
	
	public CellIndex(String name) {
		this.name = name;
	}
	
	public CellIndex(String name, String type) {
		this.name = name;
		this.type = type;
	}
	
	public void setCell(String indexType, int cell) {
		this.indexType = indexType;
		this.cell = cell;
	}
	
}
