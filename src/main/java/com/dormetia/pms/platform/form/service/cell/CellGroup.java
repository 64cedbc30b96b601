/*
 * Yields the next cell group id as the largest GROUPID plus one. An empty table gives 1, because
 * JDBC reads SQL NULL as 0, and an SQLException yields 0.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.sql.RowSet;

public class CellGroup {
	public static int getCellGroupId() {
		int cellGroupId = 0;

		String sql = "SELECT MAX(GROUPID) FROM [S].JXD7_DM_CELLGROUP";
		RowSet rowset;
		try {
			rowset = DbOper.executeQuery(sql);
			if (rowset.next()) {
				cellGroupId = rowset.getInt(1) + 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cellGroupId;
	}

}
