/*
 * Opens instance M1 of form PT-MAIN through form.do and checks two cells built by
 * ListFixture.form. List cell 2 uses link LK-MAIN to limit LS-PERSON to people whose PARENTID is
 * M1 (Bert and Cleo, not Anna). Info panel cell 6 shows one person record. This form-bound
 * getListData takes instance, pattern and cell id before the style arguments, so the link also
 * applies when the page asks for more rows.
 */
package com.dormetia.pms.platform.form.service.cell;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Data inside an opened form (form.do): a list cell linked to the form's table shows the rows of that instance, also
 * when the page pages it through Invoke ListCell.getListData; an info panel shows one record of its table.
 */
public class ListInFormTest {
	private static final String C = "com.dormetia.pms.platform.form.service.cell.ListCell";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		ListFixture.people("M1");
		ListFixture.listStyle();
		ListFixture.form();
		WebApp.login("admin", "888888");
	}

	@Test
	public void listCellShowsAndPagesTheRowsLinkedToTheInstance() throws Exception {
		String page = WebApp.get("/form.do?p=PT-MAIN&s=M1");
		// Keeps only the script between cell 2's applyConfig and its show call. That part holds
		// the first rows and the query condition built from the link.
		String config = page.replaceAll("(?s).*(cellId2\\.applyConfig.*?)\ncellId2\\.show.*", "$1");
		assertTrue(config, config.contains("\"Bert\"") && config.contains("\"Cleo\"") && !config.contains("Anna"));
		assertTrue(config, config.contains("queryCondition:\"PARENTID = 'M1'\""));
		String rows = ListFixture.data(WebApp.invoke(C, "getListData", "\"M1\"", "\"PT-MAIN\"", "2", "\"LS-PERSON\"", "\"\"", "\"\"", "1"));
		assertTrue(rows, rows.contains("\"Bert\"") && rows.contains("\"Cleo\"") && !rows.contains("Anna"));
		// Two linked rows giving pageCount 2 means one row per page. Ordered AGE DESC, Cleo (50)
		// fills page 1 and Bert (40) page 2.
		String answer = WebApp.invoke(C, "getListData", "\"M1\"", "\"PT-MAIN\"", "2", "\"LS-PERSON\"", "\"AGE DESC\"", "\"\"", "2", "1");
		assertTrue(answer, answer.contains("\"rowsCount\":2,\"pageCount\":2"));
		rows = ListFixture.data(answer);
		assertTrue(rows, rows.contains("\"Bert\"") && !rows.contains("Cleo"));
	}

	@Test
	public void infoPanelShowsTheAskedRecordWithItsStyleNames() throws Exception {
		// infoShowSheetID picks the panel's record. P3 is Cleo, aged 50, shown under JM-PERSON's
		// names.
		String page = WebApp.get("/form.do?p=PT-MAIN&s=M1&SHOWTYPE=VIEW&infoShowSheetID=P3");
		// Cuts from the tag holding cellId6 to the first closing table tag after it.
		String panel = page.replaceAll("(?s).*?(<[^<]*cellId6.*?</table>).*", "$1");
		assertTrue(panel, panel.contains("Person name") && panel.contains("Years"));
		assertTrue(panel, panel.contains("cv=\"Cleo\"") && panel.contains("cv=\"50\""));
		// An id with no record yields a page that names the missing key as [SHEETID=NOPE].
		page = WebApp.get("/form.do?p=PT-MAIN&s=M1&SHOWTYPE=VIEW&infoShowSheetID=NOPE");
		assertTrue(page, page.contains("[SHEETID=NOPE]"));
	}
}
