/*
 * Hands out cell extend type ids from a static counter that is seeded once from the database.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.sql.RowSet;

public class CellTypeNew {

	private static int cellTypeId = -1;

	public static int getCellTypeExtendId(int num) {
		// Only the first call queries the table with num; later calls just add one in memory, so
		// their num is ignored and ids written by other processes are not seen.
		if (cellTypeId == -1) {
			getCellTypeId(num);
		}else{
			cellTypeId ++;
		}
		return cellTypeId;
	}

	public static void getCellTypeId(int num) {
		int cellTypeExtendId = 0;

		String sql = "SELECT MAX(CELLEXTENDTYPEID) FROM JXD7_DM_CELLTYPE "
			+ " WHERE CELLEXTENDTYPEID < " + num;
		RowSet rowset;
		try {
			rowset = DbOper.executeQuery(sql);
			if (rowset.next()) {
				cellTypeExtendId = rowset.getInt(1) + 1 ;// 1 最小
				if(cellTypeExtendId == 10000){//一万以下已经用完，就取不限制的最大值 
					sql = "SELECT MAX(CELLEXTENDTYPEID) FROM JXD7_DM_CELLTYPE";
					rowset = DbOper.executeQuery(sql);
					if(rowset.next()){
						cellTypeExtendId = rowset.getInt(1) + 1 ;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The counter is stored even when the query failed, so a failure seeds it at 0 and the
		// next call returns 1.
		cellTypeId = cellTypeExtendId;

	}
}
