/*
 * Checks that ExportTabServlet writes each tab of a request into its own sheet of a template
 * workbook. The fixture creates a three-row table and two list styles, one on the table and one on
 * its own SQL, with their columns. It also creates a two-sheet template whose first row holds
 * bracketed column keys. Each test sends the tabs as JSON, URL-encoded twice, and reads the
 * returned workbook back with jxl.
 */
package com.fenmetia.excelTab;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.ExportExcelServletTest;
import com.dormetia.pms.platform.webapp.WebApp;

/** ExportTabServlet: the lists of two tabs go into the two sheets of one template, named after the tabs. */
public class ExportTabServletTest {

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		// QTY values 3, 5 and 7 give the tests their numbers: filter QTY>4 keeps Carrot and Pear,
		// COUNT is 3 and SUM is 3+5+7=15. LS-GOODS has PAGEDATASIZE 2.
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.T_TAB (SHEETID VARCHAR(50), NAME VARCHAR(50), QTY INT)",
				"INSERT INTO dbo.T_TAB VALUES ('R1','Apple',3),('R2','Carrot',5),('R3','Pear',7)",
				"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID,TABLENAME,DATASOURCENAME,DATAUSERNAME,PKCOL,ISVIEW,TABLETYPE)"
						+ " VALUES ('TB-TAB','T_TAB','defaultds','[S].','SHEETID',0,0)",
				// a list on a table, and a list on its own SQL (no table)
				"INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID,STYLENAME,TABLEID,FILTERSQL,HEADERSORT,PAGEDATASIZE,ALLOWPAGE,ISLOADDATA,ISAUTOHEIGHT)"
						+ " VALUES ('LS-GOODS','goods','TB-TAB','',0,2,1,1,0),"
						+ " ('LS-TOTALS','totals',NULL,'SELECT ''ALL'' AS SHEETID, COUNT(1) AS CNT, SUM(QTY) AS TOTAL FROM dbo.T_TAB',0,10,1,1,0)",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLECOLUMN (STYLEID,COLUMNID,SHOWNAME,SHOWORDER,COLUMNTYPE,COLUMNWIDTH,HALIGN) VALUES"
						+ " ('LS-GOODS','NAME','Name',1,0,'100',1), ('LS-GOODS','QTY','Qty',2,0,'-1',2),"
						+ " ('LS-TOTALS','CNT','Count',1,0,'-1',0), ('LS-TOTALS','TOTAL','Total',2,0,'-1',0)" });
		// The servlet is given h_templateFile=tabs, which matches tabs.xls in this folder under
		// the web root.
		File dir = new File(WebApp.root, "exportExcelTemplate");
		dir.mkdirs();
		WritableWorkbook wb = Workbook.createWorkbook(new File(dir, "tabs.xls"));
		// Sheet t gets the keys in keys[t]; [XUHAO] has no table column and comes back as the row
		// count 1, 2 in the output.
		String[][] keys = { { "[XUHAO]", "[NAME]", "[QTY]" }, { "[CNT]", "[TOTAL]" } };
		for (int t = 0; t < 2; t++) {
			WritableSheet ws = wb.createSheet("Sheet" + t, t);
			for (int c = 0; c < keys[t].length; c++) {
				ws.addCell(new Label(c, 0, keys[t][c]));
				ws.addCell(new Label(c, 1, ""));
			}
		}
		// jxl writes the workbook only on write(), and close() releases the file before the server
		// reads it.
		wb.write();
		wb.close();
	}

	@Test
	public void exportsEachTabIntoItsSheet() throws Exception {
		String tabs = "[{\"url\":\"/pms/list.jsp?listStyleID=LS-GOODS&filter=QTY>4\",\"title\":\"Goods\"},"
				+ "{\"url\":\"/pms/list.jsp?listStyleID=LS-TOTALS\",\"title\":\"Totals\"}]";
		// The container decodes the query once, so after encoding twice tabsData still holds a
		// once-encoded string.
		byte[] xls = WebApp.bytes("GET", "/servlet/com.fenmetia.excelTab.ExportTabServlet?h_excelName=tabs&h_templateFile=tabs&tabsData="
				+ URLEncoder.encode(URLEncoder.encode(tabs, "UTF-8"), "UTF-8"), null, null);
		assertEquals(200, WebApp.status);
		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(xls));
		assertEquals(2, book.getNumberOfSheets());
		Sheet goods = book.getSheet(0), totals = book.getSheet(1);
		assertEquals("Goods", goods.getName());
		// Two rows with data from row 0, so the key row of the template has been filled, not kept
		// above the data.
		assertEquals(2, goods.getRows());
		assertEquals("1|Carrot|5", ExportExcelServletTest.row(goods, 0));
		assertEquals("2|Pear|7", ExportExcelServletTest.row(goods, 1));
		assertEquals("Totals", totals.getName());
		assertEquals(1, totals.getRows());
		assertEquals("3|15", ExportExcelServletTest.row(totals, 0));
	}

	@Test
	public void urlParameterWithAnApostropheFiltersTheTab() throws Exception {
		String tabs = "[{\"url\":\"/pms/list.jsp?listStyleID=LS-GOODS&filter=NAME<>'[url.name]'&name=O'Brien\",\"title\":\"Goods\"}]";
		byte[] xls = WebApp.bytes("GET", "/servlet/com.fenmetia.excelTab.ExportTabServlet?h_excelName=tabs&h_templateFile=tabs&tabsData="
				+ URLEncoder.encode(URLEncoder.encode(tabs, "UTF-8"), "UTF-8"), null, null);
		// No name equals the substituted url.name, so all 3 rows are exported even though the page
		// size is 2; the apostrophe must not break the filter SQL.
		assertEquals(3, Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0).getRows());
	}
}
