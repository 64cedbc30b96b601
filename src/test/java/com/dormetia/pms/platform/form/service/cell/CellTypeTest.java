/*
 * Checks, through Invoke, how the designer picks the next free extended cell type id below a
 * bound. CellType is called on an empty table and again after ids 5, 9999 and 10004 are inserted.
 * CellTypeNew is called three times in a row. Each call goes through next, which cuts the JSON
 * answer down to its value number.
 */
package com.dormetia.pms.platform.form.service.cell;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Designer: the next free extended cell type id below a bound (JXD7_DM_CELLTYPE), asked through Invoke. */
public class CellTypeTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
	}

	/**
	 * The bound is passed as a bare number. Only the digits (with an optional minus) after
	 * "value": are kept. If the answer has no such member, replaceAll returns it whole, so the
	 * failing assertion shows the full answer.
	 */
	static String next(String cls, int below) throws Exception {
		return WebApp.invoke("com.dormetia.pms.platform.form.service.cell." + cls, "getCellTypeExtendId", String.valueOf(below))
				.replaceAll(".*\"value\":(-?\\d+).*", "$1");
	}

	@Test
	public void theNextIdFollowsTheLargestBelowTheBoundOrPassesTheFullRange() throws Exception {
		assertEquals("1", next("CellType", 10000)); // none yet
		// With 5, 9999 and 10004 stored, bound 100 sees only 5 below it, giving 6. Bound 10000 has
		// 9999 as its last free slot taken, so the answer passes on to the largest id overall:
		// 10004 + 1 = 10005.
		DbOper.executeNonQuery("defaultds", new String[] { "INSERT INTO JXD7_DM_CELLTYPE VALUES (5)", "INSERT INTO JXD7_DM_CELLTYPE VALUES (9999)",
				"INSERT INTO JXD7_DM_CELLTYPE VALUES (10004)" });
		assertEquals("6", next("CellType", 100));
		assertEquals("10005", next("CellType", 10000)); // below 10000 used up: after the largest of all
	}

	@Test
	public void theNewDesignerCountsOnFromItsFirstAnswer() throws Exception {
		// Whatever CellTypeNew answers first becomes the base. The next calls must give base + 1
		// and base + 2, even when the bound drops to 5.
		String first = next("CellTypeNew", 100);
		assertEquals(String.valueOf(Integer.parseInt(first) + 1), next("CellTypeNew", 100));
		assertEquals(String.valueOf(Integer.parseInt(first) + 2), next("CellTypeNew", 5));
	}
}
