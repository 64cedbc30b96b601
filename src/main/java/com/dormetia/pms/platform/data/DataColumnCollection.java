package com.dormetia.pms.platform.data;

import java.util.HashMap;

/**
 * 一个DataTable的所有列
 * 
 * 
 */

public class DataColumnCollection extends HashMap {
	public DataColumnCollection() {
	}

	/**
	 * 根据列名称判断某列是否存在
	 * 
	 * @param p_columnName
	 *            列名称
	 * @retrun true false
	 */
	public boolean containsColumn(String p_columnName) {
		return containsKey(p_columnName.toUpperCase());
	}
}
