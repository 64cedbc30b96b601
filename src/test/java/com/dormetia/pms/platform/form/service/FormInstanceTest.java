/*
 * Creates form pattern P6 on table JXD7T_F6 with one cell bound to F_NAME, plus the history
 * tables. It then opens instances over HTTP and drives FormInstance through Invoke. create() opens
 * a new instance in the session and reads its id from the page, client() builds the JSON the page
 * would send, and field() reads one column of an instance row. Each save expected to succeed
 * follows create() or a form.do open in the same session.
 */
package com.dormetia.pms.platform.form.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.FormFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/** Invoke FormInstance.save / delete / undoDelete / close on an instance opened through createForm.do / form.do. */
public class FormInstanceTest {
	static final String FI = "com.dormetia.pms.platform.form.service.FormInstance";

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		FormFixture.pattern("P6", "JXD7T_F6", "F_NAME VARCHAR(100)");
		// One cell bound to F_NAME; client() sends its value at index 1 of the cell list.
		FormFixture.cell("P6", 1, 10, "F_NAME", null, null, null);
		// History copies: _H mirrors the row, with HSHEETID naming the live sheet, and _HTXT holds
		// the cell texts of each history sheet.
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.JXD7T_F6_H (SHEETID VARCHAR(50), HSHEETID VARCHAR(50), PATTERNID VARCHAR(50), DATASTATUSID INT,"
						+ " ISRELEASE VARCHAR(5), EDITUSER VARCHAR(50), EDITUSERID VARCHAR(50), EDITTIME VARCHAR(30), F_NAME VARCHAR(100))",
				"CREATE TABLE dbo.JXD7T_F6_HTXT (SHEETID VARCHAR(50), CELLID INT, SORTID INT, CELLVALUE VARCHAR(150), CELLTEXT VARCHAR(150))" });
	}

	/** Opens a new instance in the browser session and returns its id. */
	static String create() throws Exception {
		// (?s) lets .* cross line breaks, so the whole page is replaced by the text between the
		// quotes after formInstanceId:.
		return WebApp.get("/createForm.do?p=P6").replaceAll("(?s).*formInstanceId:'([^']*)'.*", "$1");
	}

	/** The JSON the page sends: the instance id and the changed cells. */
	static String client(String id, String name) {
		// The cell list is indexed by cell id, so entry 0 is null. The name goes between double
		// quotes without escaping, so it must not contain a double quote or a backslash.
		return "{_c:'" + FI + "',id:'" + id + "',cell:[null,{_c:'com.dormetia.pms.platform.form.service.FormCell',text:\""
				+ name + "\",value:\"" + name + "\"}]}";
	}

	static Object field(String column, String id) throws Exception {
		// Returns null when no row has that SHEETID.
		return DbOper.executeQueryObject("defaultds", "SELECT " + column + " FROM dbo.JXD7T_F6 WHERE SHEETID='" + id + "'");
	}

	@Test
	public void saveInsertsTheNewInstanceThenUpdatesIt() throws Exception {
		String id = create();
		String answer = WebApp.invoke(FI, "save", client(id, "Alice"));
		// The first save inserts the row and an index entry that names the pattern.
		assertTrue(answer, answer.contains("\"success\":true") && answer.contains("\"value\":true"));
		assertEquals("Alice", field("F_NAME", id));
		assertEquals("P6", DbOper.executeQueryObject("defaultds", "SELECT PATTERNID FROM dbo.JXD7_PM_INDEX WHERE SHEETID='" + id + "'"));
		// The second save updates the same row: the apostrophe is stored intact and the count
		// stays at one.
		answer = WebApp.invoke(FI, "save", client(id, "O'Hara"));
		assertTrue(answer, answer.contains("\"value\":true"));
		assertEquals("O'Hara", field("F_NAME", id));
		assertEquals("1", String.valueOf(DbOper.executeQueryObject("defaultds", "SELECT COUNT(*) FROM dbo.JXD7T_F6 WHERE SHEETID='" + id + "'")));
		// reopened and saved again, the instance keeps its creator
		String creator = "SELECT CONCAT(CREATEUSERID, '/', CREATEORGID) FROM dbo.JXD7_PM_INDEX WHERE SHEETID='" + id + "'";
		// The creator is read before reopening through form.do, and the save after the reopen must
		// leave it unchanged.
		Object created = DbOper.executeQueryObject("defaultds", creator);
		WebApp.get("/form.do?p=P6&s=" + id);
		assertTrue(WebApp.invoke(FI, "save", client(id, "Olive")).contains("\"value\":true"));
		assertEquals(created, DbOper.executeQueryObject("defaultds", creator));
	}

	@Test
	public void saveOfAnInstanceNotOpenedInTheSessionWritesNothing() throws Exception {
		// NOT-OPENED was never opened in this session, so save answers false and no row appears.
		String answer = WebApp.invoke(FI, "save", client("NOT-OPENED", "Mallory"));
		assertTrue(answer, answer.contains("\"value\":false"));
		assertEquals(null, field("F_NAME", "NOT-OPENED"));
	}

	@Test
	public void deleteMarksTheInstanceAndUndoDeleteRestoresIt() throws Exception {
		String id = create();
		WebApp.invoke(FI, "save", client(id, "Bob"));
		// Arguments are the pattern and then the sheet id. delete sets DATASTATUSID to 0 instead
		// of removing the row, and form.do then fails with 500 until undoDelete sets it back to 1.
		String answer = WebApp.invoke(FI, "delete", "'P6'", "'" + id + "'");
		assertTrue(answer, answer.contains("\"success\":true"));
		assertEquals("0", String.valueOf(field("DATASTATUSID", id)));
		WebApp.get("/form.do?p=P6&s=" + id);
		assertEquals(500, WebApp.status);
		WebApp.invoke(FI, "undoDelete", "'P6'", "'" + id + "'");
		assertEquals("1", String.valueOf(field("DATASTATUSID", id)));
		// After undoDelete the saved value shows again in the page.
		assertTrue(WebApp.get("/form.do?p=P6&s=" + id).contains("cv=\"Bob\""));
	}

	@Test
	public void closeReleasesTheOpenerLock() throws Exception {
		// The row is written straight into the table, so opening it through form.do is the only
		// step that sets OPENERID.
		DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.JXD7T_F6 (SHEETID, DATASTATUSID, F_NAME) VALUES ('C6', 1, 'Carol')");
		WebApp.get("/form.do?p=P6&s=C6");
		assertEquals("6A1F3C2E-8B4D-4E7A-9F10-00000000AD01", field("OPENERID", "C6"));
		String answer = WebApp.invoke(FI, "close", "'P6'", "'C6'");
		assertTrue(answer, answer.contains("\"success\":true"));
		// close leaves an empty string rather than null.
		assertEquals("", field("OPENERID", "C6"));
	}

	@Test
	public void saveHistoryKeepsAVersionThatTheHistoryViewShows() throws Exception {
		String id = create();
		WebApp.invoke(FI, "save", client(id, "Dora"));
		// saveHistory writes the sent values into the _H copy linked by HSHEETID and leaves the
		// live row as last saved.
		String answer = WebApp.invoke(FI, "saveHistory", client(id, "Dora v1"));
		assertTrue(answer, answer.contains("\"value\":true"));
		assertEquals("Dora v1", DbOper.executeQueryObject("defaultds", "SELECT F_NAME FROM dbo.JXD7T_F6_H WHERE HSHEETID='" + id + "'"));
		assertEquals("Dora", field("F_NAME", id));
		// h_history=1 makes form.do show the history version instead of the live one.
		String html = WebApp.get("/form.do?p=P6&h_history=1&s=" + id);
		assertEquals(html, 200, WebApp.status);
		assertTrue(html, html.contains("cv=\"Dora v1\""));
	}

	@Test
	public void historyInfoFollowsTheChangedCellsOfACompare() throws Exception {
		// P6H has one cell bound to F_NOTE and one with no field; H1 and H2 are history versions
		// whose texts differ in both cells.
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_PM_PATTERNCELL (PATTERNID, CELLID, CELLNAME, TEXTFIELD) VALUES ('P6H', 1, 'note', 'F_NOTE'), ('P6H', 2, 'memo', NULL)",
				"INSERT INTO dbo.JXD7T_F6_H (SHEETID, PATTERNID, EDITUSER, EDITTIME) VALUES ('H1', 'P6H', 'Ann', '2026-01-01 10:00'),"
						+ " ('H2', 'P6H', 'Ben', '2026-01-02 10:00')",
				"INSERT INTO dbo.JXD7T_F6_HTXT (SHEETID, CELLID, SORTID, CELLVALUE, CELLTEXT) VALUES ('H1', 1, 0, 'n1', 'n1'),"
						+ " ('H1', 2, 0, 'm1', 'm1'), ('H2', 1, 0, 'n2', 'n2'), ('H2', 2, 0, 'm2', 'm2')" });
		// getCompareInfo takes two history ids and the table, and lists each cell that differs as
		// EDIT with its field, or null when the cell is unbound.
		String compare = WebApp.invoke(FI, "getCompareInfo", "'H1'", "'H2'", "'JXD7T_F6'");
		assertTrue(compare, compare.contains("{\"FIELDID\":\"F_NOTE\",\"CELLID1\":\"1\",\"CELLID2\":\"1\",\"TYPE\":\"EDIT\"}")
				&& compare.contains("{\"FIELDID\":null,\"CELLID1\":\"2\",\"CELLID2\":\"2\",\"TYPE\":\"EDIT\"}"));
		String diff = "[{FIELDID:'F_NOTE',CELLID1:'1',CELLID2:'1',TYPE:'EDIT'},{FIELDID:null,CELLID1:'2',CELLID2:'2',TYPE:'EDIT'}]";
		// getHistoryInfo takes the two ids in reverse order plus the diff list, and answers with
		// both versions' texts for each listed cell.
		String answer = WebApp.invoke(FI, "getHistoryInfo", "'H2'", "'H1'", diff, "'JXD7T_F6'");
		for (String text : new String[] { "n1", "n2", "m1", "m2" })
			assertTrue(answer, answer.contains("\"CELLTEXT\":\"" + text + "\""));
	}
}
