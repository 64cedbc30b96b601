/*
 * ArrayList of rows where elementAt casts the stored element to DataRow, so a non-DataRow element
 * fails with ClassCastException.
 */
package com.dormetia.pms.platform.data;

import java.util.ArrayList;

/**
 * Collection di DataRow
 * 
 * 
 */

public class DataRowCollection extends ArrayList {

	private static final long serialVersionUID = 4045646855103223436L;

	public DataRow elementAt(int index) {
		return (DataRow) super.get(index);
	}

}
