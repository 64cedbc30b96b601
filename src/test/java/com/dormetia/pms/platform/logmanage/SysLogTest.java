/*
 * Inserts six log rows with operation types 2, 5, 17 and 8, then checks the per-type counts that
 * SysLog.getLogNum returns for one month.
 */
package com.dormetia.pms.platform.logmanage;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** The log report counts the log rows of a period per type. */
public class SysLogTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
	}

	@Test
	public void logRowsOfThePeriodAreCountedPerType() throws Exception {
		DbOper.executeNonQuery("INSERT INTO dbo.JXD7_XT_LOG (SHEETID, CREATEDATE, CZLX) VALUES "
				+ "('G1', '2030-01-02 10:00:00', 2), ('G2', '2030-01-03 10:00:00', 2), ('G3', '2030-01-04 10:00:00', 5), "
				+ "('G4', '2030-01-05 10:00:00', 17), ('G5', '2030-01-06 10:00:00', 8), ('G6', '2030-02-01 10:00:00', 2)");

		String answer = WebApp.invoke("com.dormetia.pms.platform.logmanage.SysLog", "getLogNum", "\"2030-01-01\"", "\"2030-01-31\"");
		// The two type-2 rows inside the month give the 2 in the second slot. The type-2 row dated
		// in the following month is left out.
		assertTrue(answer, answer.contains("\"colValue\":[0,2,0,0,1,0,0,0,0,0,0,0,0,1,0,0]"));
	}
}
