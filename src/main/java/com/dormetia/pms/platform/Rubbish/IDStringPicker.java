/*
 * Looks up ASSITINFO text in JXD7_XT_ATTRIMEAN, either through the MEANID of a pattern cell or by
 * MEANID directly, and runs each query on the "defaultds" source via DbOper.executeQuery. Both
 * methods return the first row's value. They return an empty string when no row matches, or after
 * printing the stack trace and SQL on an SQLException.
 */
package com.dormetia.pms.platform.Rubbish;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.sql.RowSet;

public class IDStringPicker {

	public String getFieldMeanValue(String formId, int cellId) {
		String sql = "select A.ASSITINFO from [S].JXD7_PM_PATTERNCELL P,[S].JXD7_XT_ATTRIMEAN A "
			 + "where A.MEANID = P.MEANID and P.PATTERNID='"
			 + DbOper.toDb(formId) + "' and P.CELLID=" + String.valueOf(cellId);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next())
				return rs.getString("ASSITINFO");
				else return "";
			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println(sql);
				return "";
		}
		
	}
	
	public String getFieldMeanValue(String meanId) {
		String sql = "select ASSITINFO from [S].JXD7_XT_ATTRIMEAN  where MEANID = '"+DbOper.toDb(meanId)+"'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next())
				return rs.getString("ASSITINFO");
				else return "";
			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println(sql);
				return "";
		}
	}	
	
}
