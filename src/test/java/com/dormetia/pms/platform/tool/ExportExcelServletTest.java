/*
 * Creates a goods table and a code table and registers them as a table, a drop-down meaning and a
 * four-column list style. The tests fetch the export servlet by GET and read the returned workbook
 * with jxl. The export helper builds the query string from name and value pairs, and the row
 * helper joins a sheet row's cells with | so each expected row is a single string.
 */
package com.dormetia.pms.platform.tool;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * ExportExcelServlet: a list style (paged, with a button column and a dictionary column) exported to .xls,
 * all columns and the chosen ones.
 */
public class ExportExcelServletTest {
	static final String URL = "/servlet/com.dormetia.pms.platform.tool.ExportExcelServlet";

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		// The list style pages two rows at a time (PAGEDATASIZE 2, ALLOWPAGE 1), so getting all
		// three rows shows that the export is not paged. The second column has an empty COLUMNID
		// and COLUMNTYPE 2, which makes it the Edit button column. KIND uses meaning M-KIND, whose
		// ASSITINFO names CODE and TEXT of [S].T_KIND.
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.T_EXPORT (SHEETID VARCHAR(50), NAME VARCHAR(50), QTY INT, KIND VARCHAR(10))",
				"CREATE TABLE dbo.T_KIND (CODE VARCHAR(10), TEXT VARCHAR(50))",
				"INSERT INTO dbo.T_EXPORT VALUES ('R1','Apple',3,'F'),('R2','Carrot',5,'V'),('R3','Pear',7,'F')",
				"INSERT INTO dbo.T_KIND VALUES ('F','Fruit'),('V','Vegetable')",
				"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID,TABLENAME,DATASOURCENAME,DATAUSERNAME,PKCOL,ISVIEW,TABLETYPE)"
						+ " VALUES ('TB-EXPORT','T_EXPORT','defaultds','[S].','SHEETID',0,0)",
				"INSERT INTO dbo.JXD7_XT_ATTRIMEAN (MEANID,MEANNAME,MEANTYPE,DATASOURCENAME,ASSITINFO) VALUES"
						+ " ('M-KIND','kind','DropDown','defaultds','[\"\",\"CODE\",\"TEXT\",\"[S].T_KIND\",\"\"]')",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID,STYLENAME,TABLEID,FILTERSQL,HEADERSORT,PAGEDATASIZE,ALLOWPAGE,ISLOADDATA,ISAUTOHEIGHT)"
						+ " VALUES ('LS-EXPORT','goods','TB-EXPORT','',0,2,1,1,0)",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLECOLUMN (STYLEID,COLUMNID,SHOWNAME,SHOWORDER,COLUMNTYPE,COLUMNWIDTH,HALIGN,MEANID) VALUES"
						+ " ('LS-EXPORT','NAME','Name',1,0,'100',1,NULL),"
						+ " ('LS-EXPORT','','Edit',2,2,'40',0,NULL),"
						+ " ('LS-EXPORT','QTY','Qty',3,0,'-1',2,NULL),"
						+ " ('LS-EXPORT','KIND','Kind',4,0,'80',0,'M-KIND')" });
	}

	static Sheet export(String... params) throws Exception {
		StringBuffer q = new StringBuffer("?h_listid=LS-EXPORT&h_excelName=goods");
		// Parameters come in name and value pairs, and the check i + 1 < length ignores a trailing
		// name that has no value. Every value is URL-encoded here.
		for (int i = 0; i + 1 < params.length; i += 2)
			q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		// A GET with no body. The status must be 200 before the bytes are parsed as a workbook.
		byte[] xls = WebApp.bytes("GET", URL + q, null, null);
		assertEquals(200, WebApp.status);
		return Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
	}

	/** The cells of row r, separated by "|". */
	public static String row(Sheet s, int r) {
		StringBuffer b = new StringBuffer();
		// getCell takes the column first and then the row, both counted from 0.
		for (int c = 0; c < s.getColumns(); c++)
			b.append(c == 0 ? "" : "|").append(s.getCell(c, r).getContents());
		return b.toString();
	}

	/** The whole list, not a page of it: row numbers, the button column left out, codes shown as their texts. */
	@Test
	public void exportsAllColumnsOfAllRows() throws Exception {
		// h_selectcol 0 asks for all columns, and the text null as the condition leaves all three
		// rows in.
		Sheet s = export("h_selectcol", "0", "h_sqlcondition", "null");
		// A header row plus all three data rows, although a page holds two.
		assertEquals(4, s.getRows());
		// The first column holds the row number. The Edit button column is left out, and the other
		// three columns follow in SHOWORDER.
		assertEquals("序号|Name|Qty|Kind", row(s, 0));
		// The code F is written as its text, Fruit.
		assertEquals("1|Apple|3|Fruit", row(s, 1));
		assertEquals("3|Pear|7|Fruit", row(s, 3));
	}

	/** h_showorders picks columns (indices of the list's columns, %-separated) in the order given; the filter applies. */
	@Test
	public void exportsChosenColumnsInChosenOrderUnderFilter() throws Exception {
		// The value "3%0" is encoded here and again in the export helper, so it goes out as
		// 3%25250. The indices count the list's columns from 0, with Name as 0, Edit as 1, Qty as
		// 2 and Kind as 3, so 3 then 0 gives Kind then Name.
		Sheet s = export("h_selectcol", "1", "h_showorders", URLEncoder.encode("3%0", "UTF-8"),
				"h_sqlcondition", URLEncoder.encode("QTY>4", "UTF-8"));
		// Only Carrot (5) and Pear (7) have QTY above 4, so the sheet holds a header and two rows,
		// numbered again from 1.
		assertEquals(3, s.getRows());
		assertEquals("序号|Kind|Name", row(s, 0));
		assertEquals("1|Vegetable|Carrot", row(s, 1));
		assertEquals("2|Fruit|Pear", row(s, 2));
	}
}
