/*
 * Tests serial number creation on form PN, whose table has page patterns picked by F_DEPT, and on
 * form PX, whose table has none. Each test numbers rows of its own department under its own
 * pattern. Because of that, one test's counters never move another's, whatever order the methods
 * run in.
 */
package com.dormetia.pms.development.pagenum.service;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.FormFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/** Serial numbers: Invoke Pagenum.create(formId, formInstanceId) on the page-number patterns of the form's table. */
public class PagenumTest {
	static final String PN = "com.dormetia.pms.development.pagenum.service.Pagenum";

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		FormFixture.pattern("PN", "JXD7T_PN", "F_DEPT VARCHAR(50)");
		FormFixture.cell("PN", 1, 10, "F_DEPT", null, null, null);
		FormFixture.pattern("PX", "JXD7T_PX", "F_DEPT VARCHAR(50)");
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7T_PN (SHEETID, DATASTATUSID, F_DEPT) VALUES ('S1', 1, 'Sales'), ('S2', 1, 'Sales'), ('S3', 1, 'Ops')",
				"INSERT INTO dbo.JXD7T_PX (SHEETID, DATASTATUSID, F_DEPT) VALUES ('X1', 1, 'Sales')",
				"INSERT INTO dbo.JXD7_XT_PAGE_PATTERN (PAGEPATTERNID, PAGENAME, PAGECONTENT, SERIALCYCLE, SERIALLENGTH, STARTNUM)"
						+ " VALUES ('PP1', 'sales', '[name2]-[serial]', 0, 3, 1), ('PP2', 'ops', 'OPS-[serial]', 0, 2, 5)",
				"INSERT INTO dbo.JXD7_XT_PAGE_CONDITION (PAGEPATTERNID, TABLEID, FIELDNAMES, TABLECONDITION, SERIALCONDITION) VALUES"
						+ " ('PP1', 'JXD7T_PN', '[\"F_DEPT\"]', '[[\"F_DEPT\",\"=\",\"Sales\"]]', '[\"F_DEPT\"]'),"
						+ " ('PP2', 'JXD7T_PN', NULL, '[[\"F_DEPT\",\"=\",\"Ops\"]]', NULL)" });
	}

	@Test
	public void createNumbersTheInstancesOfAFormInSequence() throws Exception {
		String first = WebApp.invoke(PN, "create", "'PN'", "'S1'");
		// PP1 matches Sales: [name2] gives the first two characters of Sales, Sa, and the serial
		// starts at 1, padded to three digits as 001.
		assertTrue(first, first.contains("\"value\":\"Sa-001\""));
		String second = WebApp.invoke(PN, "create", "'PN'", "'S2'");
		// The second Sales row continues the same counter, so it gets 002.
		assertTrue(second, second.contains("\"value\":\"Sa-002\""));
	}

	@Test
	public void theTableConditionPicksThePatternAndItsOwnCounter() throws Exception {
		String answer = WebApp.invoke(PN, "create", "'PN'", "'S3'");
		// PP2 matches Ops and starts at 5 with two digits, giving 05 after its fixed prefix.
		assertTrue(answer, answer.contains("\"value\":\"OPS-05\""));
	}

	@Test
	public void aNamePlaceholderWithoutLengthTakesTheWholeValue() throws Exception {
		// PP3 is added here and matches only Legal, so the rows of the other tests never select
		// it.
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7T_PN (SHEETID, DATASTATUSID, F_DEPT) VALUES ('S4', 1, 'Legal')",
				"INSERT INTO dbo.JXD7_XT_PAGE_PATTERN (PAGEPATTERNID, PAGENAME, PAGECONTENT, SERIALCYCLE, SERIALLENGTH, STARTNUM) VALUES ('PP3', 'legal', '[name]-[serial]', 0, 2, 1)",
				"INSERT INTO dbo.JXD7_XT_PAGE_CONDITION (PAGEPATTERNID, TABLEID, FIELDNAMES, TABLECONDITION, SERIALCONDITION) VALUES"
						+ " ('PP3', 'JXD7T_PN', '[\"F_DEPT\"]', '[[\"F_DEPT\",\"=\",\"Legal\"]]', NULL)" });
		String answer = WebApp.invoke(PN, "create", "'PN'", "'S4'");
		assertTrue(answer, answer.contains("\"value\":\"Legal-01\""));
	}

	@Test
	public void aTableWithoutPagePatternIsRefused() throws Exception {
		String answer = WebApp.invoke(PN, "create", "'PX'", "'X1'");
		// PX has no page condition rows, so create answers with success false.
		assertTrue(answer, answer.contains("\"success\":false"));
	}
}
