/*
 * Loads the people table, the LS-PERSON style and a style without a table, LS-YOUNG. Each test
 * calls ListCell.getListData through Invoke with style id, order, client filter and page index.
 * The answer's counters are read directly, and its rows through ListFixture.data. LS-NOSIZE is
 * added only inside its own test.
 */
package com.dormetia.pms.platform.form.service.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** List data of a list style through Invoke ListCell.getListData / ListStyle.getData, as a list page asks for it. */
public class ListCellTest {
	private static final String C = "com.dormetia.pms.platform.form.service.cell.ListCell";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		ListFixture.people("P1");
		ListFixture.listStyle();
		// a style without table: its FILTERSQL is the query, ORDERFIELD its order
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID,STYLENAME,TABLEID,ORDERFIELD,FILTERSQL,HEADERSORT,PAGEDATASIZE,"
						+ "ALLOWPAGE,ISLOADDATA,ISAUTOHEIGHT) VALUES ('LS-YOUNG','young',NULL,'[[\"AGE\",\"DESC\"]]',"
						+ "'SELECT SHEETID,NAME,AGE FROM dbo.T_PERSON WHERE AGE<45',1,10,1,1,0)",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLECOLUMN (STYLEID,COLUMNID,SHOWNAME,SHOWORDER,COLUMNTYPE,HALIGN,CELLSTYLE)"
						+ " VALUES ('LS-YOUNG','NAME','Name',1,0,0,0)" });
		WebApp.login("admin", "888888");
	}

	@Test
	public void givesOnePageOfTheStyledTableInTheAskedOrder() throws Exception {
		// LS-PERSON keeps AGE>20 and pages by two, so three rows give pageCount 2. Ordered AGE
		// DESC, page 2 holds only the youngest person, Anna (30).
		String answer = WebApp.invoke(C, "getListData", "\"LS-PERSON\"", "\"AGE DESC\"", "\"\"", "2");
		assertTrue(answer, answer.contains("\"rowsCount\":3,\"pageCount\":2"));
		String rows = ListFixture.data(answer);
		assertTrue(rows, rows.contains("\"Anna\"") && !rows.contains("\"Bert\"") && !rows.contains("\"Cleo\""));
		// ListStyle.getData reports the stored style's table id and filter as inserted.
		String style = WebApp.invoke("com.dormetia.pms.platform.form.service.cell.ListStyle", "getData", "\"LS-PERSON\"");
		assertTrue(style, style.contains("\"tableId\":\"TB-PERSON\"") && style.contains("\"filterSql\":\"AGE>20\""));
	}

	@Test
	public void showsCodedColumnsAsTheTextOfTheirMeanAndKeepsTheCodes() throws Exception {
		// Bert's PARENTID is P1. The data member shows it through mean M-PARENT as the parent's
		// name, Anna. The dataDb member, once everything before it is cut away, still holds the
		// raw code P1.
		String answer = WebApp.invoke(C, "getListData", "\"LS-PERSON\"", "\"\"", "\"NAME='Bert'\"", "-1");
		assertTrue(answer, ListFixture.data(answer).contains("\"PARENTID\":\"Anna\""));
		assertTrue(answer, answer.replaceAll(".*\"dataDb\":", "").contains("\"PARENTID\":\"P1\""));
	}

	@Test
	public void styleWithoutTableListsItsOwnQueryInItsConfiguredOrder() throws Exception {
		// LS-YOUNG has no table, so its own query keeps AGE<45 (Anna 30, Bert 40, not Cleo). Its
		// ORDERFIELD sorts AGE descending, which puts Bert before Anna.
		String rows = ListFixture.data(WebApp.invoke(C, "getListData", "\"LS-YOUNG\"", "\"\"", "\"\"", "1"));
		assertTrue(rows, rows.indexOf("\"Bert\"") >= 0 && rows.indexOf("\"Bert\"") < rows.indexOf("\"Anna\""));
		assertTrue(rows, !rows.contains("Cleo"));
	}

	@Test
	public void pagedStyleWithoutPageSizeStillAnswers() throws Exception {
		// A paged style stored with PAGEDATASIZE 0 must still answer, here with all three rows
		// counted in one page.
		DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID,STYLENAME,TABLEID,FILTERSQL,HEADERSORT,"
				+ "PAGEDATASIZE,ALLOWPAGE,ISLOADDATA,ISAUTOHEIGHT) VALUES ('LS-NOSIZE','nosize','TB-PERSON','AGE>20',1,0,1,1,0)");
		String answer = WebApp.invoke(C, "getListData", "\"LS-NOSIZE\"", "\"\"", "\"\"", "1");
		assertTrue(answer, answer.contains("\"rowsCount\":3,\"pageCount\":1"));
	}

	@Test
	public void pageBeyondTheLastGivesTheFirst() throws Exception {
		// LS-PERSON has only two pages, so page 7 falls back to page index 1, whose rows include
		// Anna when no order is given.
		String answer = WebApp.invoke(C, "getListData", "\"LS-PERSON\"", "\"\"", "\"\"", "7");
		assertTrue(answer, answer.contains("\"pageIndex\":1,"));
		assertTrue(answer, ListFixture.data(answer).contains("\"Anna\""));
	}

	@Test
	public void refusesClientFiltersThatAreNoCondition() throws Exception {
		// A filter carrying a union query is not run. The whole answer must equal a success
		// envelope whose value is null.
		String answer = WebApp.invoke(C, "getListData", "\"LS-PERSON\"", "\"\"", "\"1=1 union select USERCODE FROM JXD7_XT_USER\"", "1");
		assertEquals("JSClass.extend({\"success\":true,\"msg\":\"\",\"value\":null},"
				+ "\"com.dormetia.pms.platform.serviceBreak.JsTransObject\")", answer);
	}
}
