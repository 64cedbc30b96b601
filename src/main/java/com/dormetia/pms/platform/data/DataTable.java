/*
 * Keeps columns both in a map for lookup by name and in a list for position, and row values are
 * addressed by that list position.
 */
package com.dormetia.pms.platform.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存中的数据表：列集合（按大写列名）和行集合
 */
public class DataTable {
	private DataColumnCollection columns = new DataColumnCollection();

	// 按顺序保存的列
	private List columnList = new ArrayList();

	private DataRowCollection rows = new DataRowCollection();

	/**
	 * 添加一列
	 * 
	 * @param columnName
	 *            列名称
	 * @return 新列
	 */
	public DataColumn addColumn(String columnName) {
		DataColumn column = new DataColumn(this, columnName);
		// A repeated name replaces the map entry but both columns stay in the list, so lookup by
		// name finds the later one.
		columns.put(column.getColumnName(), column);
		columnList.add(column);
		return column;
	}

	/**
	 * 创建一个与本表列数相同的新行（未加入行集合）
	 */
	public DataRow newRow() {
		return new DataRow(this, columnList.size());
	}

	/**
	 * 按列名称（不区分大小写）取列的位置，不存在时返回-1
	 */
	public int getColumnIndex(String columnName) {
		// The name is upper-cased before lookup; an unknown name gives a null column, whose
		// indexOf is -1.
		return columnList.indexOf(columns.get(columnName.toUpperCase()));
	}

	public DataColumnCollection getColumns() {
		return columns;
	}

	public DataRowCollection getRows() {
		return rows;
	}
}
