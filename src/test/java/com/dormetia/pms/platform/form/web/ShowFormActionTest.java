/*
 * Checks over HTTP that the form pages render a stored pattern. The class fixture starts the web
 * app, logs in and registers pattern P5 over table JXD7T_F5 with five cells: a text field, a combo
 * box, a date field, a list-style cell and a tree cell. It also adds a CSS path, a live row S5, a
 * row D5 with status 0, and a history table holding H5. Each test fetches createForm.do or form.do
 * and searches the returned HTML for markup built from those cells and rows. All tests share the
 * one session held by WebApp, so a test that opens a new browser must log in again.
 */
package com.dormetia.pms.platform.form.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.FormFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/** createForm.do / form.do render a stored pattern (PatternTag, PatternCssTag on form.jsp). One pattern: P5. */
public class ShowFormActionTest {
	/**
	 * The id that form.do is expected to write as the opener of S5. It must equal the id of the
	 * account the fixture logs in with.
	 */
	static final String ADMIN = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01";

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		FormFixture.pattern("P5", "JXD7T_F5", "F_NAME VARCHAR(100), F_KIND VARCHAR(10), F_DAY VARCHAR(30)");
		FormFixture.cell("P5", 1, 10, "F_NAME", null, null, null);
		// The combo argument lists "value,label" pairs. createForm looks for the B pair rendered
		// as an option, and form.do expects that option selected because row S5 stores B in
		// F_KIND.
		FormFixture.cell("P5", 2, 15, "F_KIND", null, "ComboBox", "[\"0\",[\"A,Apple\",\"B,Banana\"],\"0\"]");
		FormFixture.cell("P5", 3, 13, "F_DAY", null, "DateTime", "[\"yyyy-MM-dd\"]");
		FormFixture.listStyle("LS5", "JXD7T_F5", new String[] { "F_NAME" });
		// Cell 4 names list style LS5 in its argument, and cell 5 names tree app TA5 in its
		// argument. Both are created just before the cell, so each cell has a target.
		FormFixture.cell("P5", 4, 35, null, "[\"LS5\"]", null, null);
		FormFixture.treeApp("TA5", "JXD7T_F5", "F_NAME");
		FormFixture.cell("P5", 5, 49, null, "[\"0\",\"0\",\"0\",\"\",\"\",\"app:TA5\",\"\",\"16777215\",\"1\"]", null, null);
		// The history table is created here because the h_history view must read H5 from
		// JXD7T_F5_H; H5 is not in JXD7T_F5.
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_PM_PATTERNCSS (PATTERNID, FILEPATH) VALUES ('P5', '/css/p5.css')",
				"INSERT INTO dbo.JXD7T_F5 (SHEETID, DATASTATUSID, F_NAME, F_KIND, F_DAY) VALUES ('S5', 1, 'Bob', 'B', '2024-01-02')",
				"INSERT INTO dbo.JXD7T_F5 (SHEETID, DATASTATUSID, F_NAME) VALUES ('D5', 0, 'Gone')",
				"CREATE TABLE dbo.JXD7T_F5_H (SHEETID VARCHAR(50), DATASTATUSID INT, F_NAME VARCHAR(100), F_KIND VARCHAR(10), F_DAY VARCHAR(30))",
				"INSERT INTO dbo.JXD7T_F5_H (SHEETID, DATASTATUSID, F_NAME) VALUES ('H5', 1, 'Old Bob')" });
	}

	@Test
	public void createFormRendersEveryCellOfTheStoredPattern() throws Exception {
		String html = WebApp.get("/createForm.do?p=P5");
		assertEquals(html, 200, WebApp.status);
		assertTrue(html, html.contains("href=\"/pms/css/p5.css\""));
		assertTrue(html, html.contains("id=\"cellId1\"") && html.contains("v=\"F_NAME\""));
		assertTrue(html, html.contains("value=\"B\">Banana</option>"));
		assertTrue(html, html.contains("cet=\"DateTime\"") && html.contains("a=\"yyyy-MM-dd\""));
		assertTrue(html, html.contains("id=\"cellId4_divAll\"") && html.contains("\"styleId\":\"LS5\""));
		// The tree cell lists the F_NAME values of JXD7T_F5, so this check depends on row S5 from
		// the fixture.
		assertTrue(html, html.contains("Tree_5.init('TA5'") && html.contains("nodeInfo.text='Bob'"));
		assertTrue(html, html.contains("isCreate:true"));
	}

	@Test
	public void formShowsAStoredInstanceAndTakesItsOpenerLock() throws Exception {
		String html = WebApp.get("/form.do?p=P5&s=S5");
		assertEquals(html, 200, WebApp.status);
		assertTrue(html, html.contains("formInstanceId:'S5'") && html.contains("isCreate:false"));
		assertTrue(html, html.contains("cv=\"Bob\""));
		assertTrue(html, html.contains("<option selected value=\"B\">Banana</option>"));
		assertTrue(html, html.contains("value=\"2024-01-02\""));
		// Opening a stored instance writes the viewer's user id into OPENERID of that row.
		assertEquals(ADMIN, DbOper.executeQueryObject("defaultds", "SELECT OPENERID FROM dbo.JXD7T_F5 WHERE SHEETID='S5'"));
	}

	@Test
	public void aSelectorCellWithoutMeanInfoOpensWithItsDefault() throws Exception {
		FormFixture.pattern("P5S", "JXD7T_F5S", "F_WHO VARCHAR(50)");
		// An ID_Selector cell with an empty argument string. The test only requires status 200 and
		// cell 1 in the page, so a missing argument must not break rendering.
		FormFixture.cell("P5S", 1, 10, "F_WHO", null, "ID_Selector", "");
		DbOper.executeNonQuery("defaultds", "UPDATE dbo.JXD7_PM_PATTERNCELL SET CELLLABEL='Bob' WHERE PATTERNID='P5S'");
		String html = WebApp.get("/createForm.do?p=P5S");
		assertEquals(html, 200, WebApp.status);
		assertTrue(html, html.contains("id=\"cellId1\""));
	}

	@Test
	public void readOnlyAndHistoryViewsAreNotEditable() throws Exception {
		String html = WebApp.get("/form.do?p=P5&s=S5&h_readOnly=1");
		// h_readOnly=1 turns on the page-level readonly flag and also the readonly attribute of
		// each cell.
		assertTrue(html, html.contains("readonly:true") && html.contains("d=1 readonly=\"true\" c=\"0\" cet=\"Text\" id=\"cellId1\""));
		html = WebApp.get("/form.do?p=P5&s=H5&h_history=2");
		assertEquals(html, 200, WebApp.status);
		assertTrue(html, html.contains("cv=\"Old Bob\"") && html.contains("readonly:true"));
	}

	@Test
	public void deletedInstanceAndAnonymousVisitorAreRefused() throws Exception {
		String html = WebApp.get("/form.do?p=P5&s=D5");
		// Row D5 has DATASTATUSID 0. The page answers 500 and shows no cell markup.
		assertEquals(500, WebApp.status);
		assertFalse(html, html.contains("cellId1"));
		// A new browser carries no session. The finally block logs in again so later tests keep a
		// session even when this one fails.
		WebApp.newBrowser();
		try {
			html = WebApp.get("/form.do?p=P5&s=S5");
			assertEquals(500, WebApp.status);
			assertFalse(html, html.contains("cellId1"));
		} finally {
			WebApp.login("admin", "888888");
		}
	}
}
