package com.fenmetia.excel.servlet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;

import jxl.CellType;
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

/**
 * fenmetia ExportServlet: method=exportExcel fills a template under exportExcelTemplate/ of the web application,
 * method=exportExcelTemplate builds such a template from a list style.
 */
public class ExportServletTest {
	static final String URL = "/servlet/com.fenmetia.excel.servlet.ExportServlet";

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.T_TPL (SHEETID VARCHAR(50), NAME VARCHAR(50), QTY INT)",
				"INSERT INTO dbo.T_TPL VALUES ('R1','Apple',3),('R2','Carrot',5),('R3','Pear',7)",
				"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID,TABLENAME,DATASOURCENAME,DATAUSERNAME,PKCOL,ISVIEW,TABLETYPE)"
						+ " VALUES ('TB-TPL','T_TPL','defaultds','[S].','SHEETID',0,0)",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID,STYLENAME,TABLEID,FILTERSQL,HEADERSORT,PAGEDATASIZE,ALLOWPAGE,ISLOADDATA,ISAUTOHEIGHT)"
						+ " VALUES ('LS-TPL','goods','TB-TPL','',0,2,1,1,0)",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLECOLUMN (STYLEID,COLUMNID,SHOWNAME,SHOWORDER,COLUMNTYPE,COLUMNWIDTH,HALIGN) VALUES"
						+ " ('LS-TPL','NAME','Name',1,0,'100',1),"
						+ " ('LS-TPL','SHEETID','Id',2,3,'-1',0),"
						+ " ('LS-TPL','QTY','Qty',3,1,'-1',2)" });
		// a template as a user writes it: a title, the header, the [COLNAME] row, then one formatted row (Qty a number)
		File dir = new File(WebApp.root, "exportExcelTemplate");
		dir.mkdirs();
		WritableWorkbook wb = Workbook.createWorkbook(new File(dir, "goods.xls"));
		WritableSheet ws = wb.createSheet("goods", 0);
		ws.addCell(new Label(0, 0, "Goods list"));
		String[] head = { "No", "Name", "Qty" }, keys = { "[XUHAO]", "[NAME]", "[QTY]" };
		for (int c = 0; c < 3; c++) {
			ws.addCell(new Label(c, 1, head[c]));
			ws.addCell(new Label(c, 2, keys[c]));
		}
		ws.addCell(new Label(0, 3, ""));
		ws.addCell(new Label(1, 3, ""));
		ws.addCell(new jxl.write.Number(2, 3, 0));
		wb.write();
		wb.close();
	}

	static Sheet call(String query) throws Exception {
		byte[] xls = WebApp.bytes("GET", URL + query, null, null);
		assertEquals(new String(xls, "GBK"), 200, WebApp.status);
		return Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
	}

	/** The [COLNAME] row is repeated per data row and filled (a number where the template has a number), then dropped. */
	@Test
	public void fillsTheTemplateRowPerDataRow() throws Exception {
		Sheet s = call("?method=exportExcel&h_listid=LS-TPL&h_excelName=goods&h_templateFile=goods&h_sqlcondition="
				+ URLEncoder.encode(URLEncoder.encode("QTY>3", "UTF-8"), "UTF-8"));
		assertEquals(4, s.getRows());
		assertEquals("Goods list", s.getCell(0, 0).getContents());
		assertEquals("No|Name|Qty", ExportExcelServletTest.row(s, 1));
		assertEquals("1|Carrot|5", ExportExcelServletTest.row(s, 2));
		assertEquals("2|Pear|7", ExportExcelServletTest.row(s, 3));
		assertEquals(CellType.NUMBER, s.getCell(2, 3).getType());
	}

	/** The empty template: show names over [ASNAME] keys, for the column types a template can take. */
	@Test
	public void buildsAnEmptyTemplateFromTheListStyle() throws Exception {
		Sheet s = call("?method=exportExcelTemplate&h_listid=LS-TPL&h_excelName=tpl&h_sqlcondition=null");
		assertEquals(2, s.getRows());
		assertEquals("Name|Qty", ExportExcelServletTest.row(s, 0));
		assertEquals("[NAME]|[QTY]", ExportExcelServletTest.row(s, 1));
	}
}
