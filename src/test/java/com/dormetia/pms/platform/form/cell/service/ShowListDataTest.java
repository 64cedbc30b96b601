/*
 * Creates people through ListFixture and two list extend styles, one on table TB-PERSON and one on
 * its own SQL. It then posts grid requests to ShowListData and checks the JSON. A request carries
 * styleId, the page size as rows, the 1-based page and an optional query condition. The expected
 * totals, names and ages are those of the people ListFixture.people creates.
 */
package com.dormetia.pms.platform.form.cell.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.service.cell.ListFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/** The EasyUI grid posts to the ShowListData servlet and gets {"total":n,"rows":[…]} for a list extend style. */
public class ShowListDataTest {
	private static final String URL = "/servlet/com.dormetia.pms.platform.form.cell.service.ShowListData";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		ListFixture.people("P1");
		// PKFIELD is a list of key columns, and SORTWAY is a list of [column, direction] pairs.
		DbOper.executeNonQuery("defaultds", new String[] {
				// on table TB-PERSON, oldest first, pages of two; AGE is a combo box column (mean M-AGE: value,text pairs)
				"INSERT INTO dbo.JXD7_PM_LISTEXTEND (STYLEID,STYLENAME,TABLEID,PKFIELD,ALLOWPAGE,PAGESIZE,ISLOADDATA,SORTWAY)"
						+ " VALUES ('LE-PERSON','people','TB-PERSON','[\"SHEETID\"]',1,2,1,'[[\"AGE\",\"DESC\"]]')",
				"INSERT INTO dbo.JXD7_PM_EXTENDCOLUMN (STYLEID,COLUMNID,COLUMNTITLE,COLUMNTYPE,OPTIONTYPE,EDITOPTION,SHOWORDER)"
						+ " VALUES ('LE-PERSON','NAME','Name',0,0,NULL,'1'),('LE-PERSON','AGE','Age',0,5,'M-AGE','2')",
				"INSERT INTO dbo.JXD7_XT_ATTRIMEAN (MEANID,MEANTYPE,ASSITINFO,DATASOURCENAME) VALUES ('M-AGE','DropDown',"
						+ "'[\"0\",[\"30,thirty\",\"40,forty\",\"50,fifty\"]]','defaultds')",
				// on its own SQL
				"INSERT INTO dbo.JXD7_PM_LISTEXTEND (STYLEID,STYLENAME,TABLEID,PKFIELD,ALLOWPAGE,PAGESIZE,ISLOADDATA,SQLINFO)"
						+ " VALUES ('LE-OLDER','older',NULL,'[\"SHEETID\"]',1,10,1,'SELECT SHEETID,NAME FROM dbo.T_PERSON WHERE AGE>35')",
				"INSERT INTO dbo.JXD7_PM_EXTENDCOLUMN (STYLEID,COLUMNID,COLUMNTITLE,COLUMNTYPE,OPTIONTYPE,SHOWORDER)"
						+ " VALUES ('LE-OLDER','NAME','Name',0,0,'1')" });
		WebApp.login("admin", "888888");
	}

	@Test
	public void tableStyleGivesTheAskedPageInItsSortOrder() throws Exception {
		// Three rows in pages of two: page 2 holds only the third row in descending AGE order, the
		// youngest.
		String json = WebApp.post(URL, "styleId", "LE-PERSON", "rows", "2", "page", "2");
		assertTrue(json, json.startsWith("{\"total\":3,\"rows\":[{") && json.endsWith("}]}"));
		assertTrue(json, json.contains("\"NAME\":\"Anna\"") && !json.contains("Bert") && !json.contains("Cleo"));
		// a combo box column keeps its value and carries its text under "_" + column
		assertTrue(json, json.contains("\"AGE\":\"30\"") && json.contains("\"_AGE\":\"thirty\""));
		// ListExtend.getData gives the style's settings under the names the grid reads.
		String style = WebApp.invoke("com.dormetia.pms.platform.form.service.cell.easyui.ListExtend", "getData", "\"LE-PERSON\"");
		assertTrue(style, style.contains("\"pkField\":[\"SHEETID\"]") && style.contains("\"pageSize\":2")
				&& style.contains("\"tableId\":\"TB-PERSON\""));
	}

	@Test
	public void pageBeyondTheLastGivesTheFirst() throws Exception {
		// Page 9 lies past the last page, 2, so the answer is page 1 with the two oldest people;
		// total still counts all rows.
		String json = WebApp.post(URL, "styleId", "LE-PERSON", "rows", "2", "page", "9");
		assertTrue(json, json.startsWith("{\"total\":3,") && json.contains("\"Cleo\"") && json.contains("\"Bert\""));
	}

	@Test
	public void sqlStyleCountsAndPagesItsOwnQueryUnderTheGridsCondition() throws Exception {
		// total counts the whole query, 2 people over 35, and page 2 of size 1 is the second of
		// them, with the SQL's columns SHEETID and NAME.
		assertEquals("{\"total\":2,\"rows\":[{\"SHEETID\":\"P3\",\"NAME\":\"Cleo\"}]}",
				WebApp.post(URL, "styleId", "LE-OLDER", "rows", "1", "page", "2"));
		// The query condition narrows the style's SQL, so both total and rows leave out the
		// excluded row.
		assertEquals("{\"total\":1,\"rows\":[{\"SHEETID\":\"P2\",\"NAME\":\"Bert\"}]}",
				WebApp.post(URL, "styleId", "LE-OLDER", "rows", "1", "page", "1", "query", "NAME<>'Cleo'"));
	}
}
