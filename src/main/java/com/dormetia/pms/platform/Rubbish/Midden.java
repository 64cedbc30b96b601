/*
 * Finds the company enclosing a department by querying JXD7_XT_ORGANISE one row at a time and
 * following PREORGANISEID upward until ORGANISETYPE is 1. The result is a two-element array of ID
 * and name. Both elements stay empty for an empty input, a broken chain, or an SQLException.
 */
package com.dormetia.pms.platform.Rubbish;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;

import javax.sql.RowSet;

public class Midden {
	
	public String[] getCompIdAndName(String deptId) {
		String[] compIdAndName = new String[2];
		compIdAndName[0] = "";
		compIdAndName[1] = "";
		if (StringTool.isEmpty(deptId)) {
			return compIdAndName;
		}
		String parentId = deptId;
		// Walk up the organisation tree until an organisation of type 1 (company) is found
		while(true) {
			String sql = "select ORGANISEID,ORGANISENAME,PREORGANISEID,ORGANISETYPE from "
				+ "JXD7_XT_ORGANISE where ORGANISEID='"
				+ parentId.replace("'", "''") + "'";
			try {
				RowSet rs = DbOper.executeQuery("defaultds", sql);
				if (rs.next()) {
					// The starting department itself counts, so a type-1 deptId returns its own ID
					// and name. For example, D3 has parent D2, which has parent C1 of type 1, and
					// the result is {C1, C1's name}.
					if(rs.getInt("ORGANISETYPE") == 1) {
						compIdAndName[0] = rs.getString("ORGANISEID");
						compIdAndName[1] = rs.getString("ORGANISENAME");
					} else {
						// The walk stops with empty results when the parent is blank or points
						// back at the original deptId.
						if (StringTool.isEmpty(rs.getString("PREORGANISEID"))
								|| deptId.equals(rs.getString("PREORGANISEID"))) {
							break;
						}
						parentId = rs.getString("PREORGANISEID");
						continue;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println(sql);
			}
			// Reached after a company is found, when no row exists for parentId, or after an
			// exception. Only the climb step in the else branch continues the loop.
			break;
		}
		return compIdAndName;
	}
	
}
