/*
 * Stores one row's values by column position for a DataTable, handing lookup by name to the table.
 */
package com.dormetia.pms.platform.data;

/**
 * DataTable中的一行数据
 */
public class DataRow {
	private DataTable table;

	private Object[] values;

	protected DataRow(DataTable table, int columnCount) {
		this.table = table;
		// Sized once from the column count at creation, so columns added later have no slot here.
		this.values = new Object[columnCount];
	}

	public DataTable getTable() {
		return table;
	}

	public Object getValue(int index) {
		return values[index];
	}

	/**
	 * 按列名称（不区分大小写）取值，列不存在时返回null
	 */
	public Object getValue(String columnName) {
		int index = table.getColumnIndex(columnName);
		return index < 0 ? null : values[index];
	}

	public void setValue(int index, Object value) {
		values[index] = value;
	}
}
