/*
 * Sets up table T_IMPORT, a code table T_KIND behind mean M-KIND, and list style LS-IMPORT, whose
 * show names Name, Qty, Kind and Note match the Excel header row HEAD. Each test builds a workbook
 * in memory (jxl for .xls, POI for .xlsx) and sends it through post as the excelFile part with
 * query flags. It then checks either the script sent back to the page or, through count, the rows
 * stored in T_IMPORT. Each test uses its own names (Plum, Leek, Fig, Yam, Kiwi), so the counts do
 * not depend on run order.
 */
package com.dormetia.pms.platform.form.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Importing Excel into an editable list: importExcelServlet (.xls through jxl, .xlsx through POI) and
 * importExcelServletMini (.xls); Excel columns are matched to the list's columns by their show names.
 */
public class ImportExcelServletTest {
	/**
	 * Header row of every workbook. The servlet maps each Excel column by this text, not by its
	 * position.
	 */
	static final String[] HEAD = { "Name", "Qty", "Kind", "Note" };

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		// SHEETID is the key column. KIND is shown through M-KIND, so code F reads Fruit and V
		// reads Vegetable. Qty's COLUMNWIDTH is '-1' and Note's COLUMNTYPE is 9.
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.T_IMPORT (SHEETID VARCHAR(50), NAME VARCHAR(50), QTY INT, KIND VARCHAR(10), NOTE VARCHAR(50))",
				"CREATE TABLE dbo.T_KIND (CODE VARCHAR(10), TEXT VARCHAR(50))",
				"INSERT INTO dbo.T_KIND VALUES ('F','Fruit'),('V','Vegetable')",
				"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID,TABLENAME,DATASOURCENAME,DATAUSERNAME,PKCOL,ISVIEW,TABLETYPE)"
						+ " VALUES ('TB-IMPORT','T_IMPORT','defaultds','[S].','SHEETID',0,0)",
				"INSERT INTO dbo.JXD7_XT_COLUMNS (TABLEID,COLUMNID,COLUMNNAME,COLUMNTYPE) VALUES ('TB-IMPORT','SHEETID','id','varchar'),"
						+ " ('TB-IMPORT','NAME','name','varchar'), ('TB-IMPORT','QTY','qty','int'), ('TB-IMPORT','KIND','kind','varchar'),"
						+ " ('TB-IMPORT','NOTE','note','varchar')",
				"INSERT INTO dbo.JXD7_XT_ATTRIMEAN (MEANID,MEANNAME,MEANTYPE,DATASOURCENAME,ASSITINFO) VALUES"
						+ " ('M-KIND','kind','DropDown','defaultds','[\"\",\"CODE\",\"TEXT\",\"[S].T_KIND\",\"\"]')",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID,STYLENAME,TABLEID,FILTERSQL,HEADERSORT,PAGEDATASIZE,ALLOWPAGE,ISLOADDATA,ISAUTOHEIGHT)"
						+ " VALUES ('LS-IMPORT','goods','TB-IMPORT','',0,10,1,1,0)",
				// Note is a read-only column (type 9)
				"INSERT INTO dbo.JXD7_PM_LISTSTYLECOLUMN (STYLEID,COLUMNID,SHOWNAME,SHOWORDER,COLUMNTYPE,COLUMNWIDTH,HALIGN,MEANID) VALUES"
						+ " ('LS-IMPORT','NAME','Name',1,0,'100',1,NULL), ('LS-IMPORT','QTY','Qty',2,0,'-1',2,NULL),"
						+ " ('LS-IMPORT','KIND','Kind',3,0,'80',0,'M-KIND'), ('LS-IMPORT','NOTE','Note',4,9,'80',0,NULL)" });
	}

	/**
	 * Puts each string as a jxl Label at column c, row r of a sheet named data. Both write and
	 * close must run before the bytes in out form a complete workbook.
	 */
	static byte[] xls(String[][] rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(out);
		WritableSheet ws = wb.createSheet("data", 0);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				ws.addCell(new Label(c, r, rows[r][c]));
		wb.write();
		wb.close();
		return out.toByteArray();
	}

	/**
	 * Always sends listStyleId=LS-IMPORT, appends the given flags, and fails with the answer as
	 * message unless the servlet returned HTTP 200.
	 */
	static String post(String servlet, String query, String file, byte[] content) throws Exception {
		String answer = WebApp.upload("/servlet/com.dormetia.pms.platform.form.web." + servlet + "?listStyleId=LS-IMPORT" + query,
				"excelFile", file, content);
		assertEquals(answer, 200, WebApp.status);
		return answer;
	}

	/**
	 * Runs COUNT(1) with the condition pasted in as is. The driver decides the Number type, so
	 * callers convert with intValue.
	 */
	static Object count(String where) throws Exception {
		return DbOper.executeQueryObject("defaultds", "SELECT COUNT(1) FROM dbo.T_IMPORT WHERE " + where);
	}

	/** Without isSave the rows only go back to the page: values, texts of coded columns, no read-only column. */
	@Test
	public void xlsRowsGoBackToThePageUnsaved() throws Exception {
		// isSave=0 sends the rows back to the page only.
		String answer = post("importExcelServlet", "&isSave=0&isImportReadOnly=0&isexcel=1", "goods.xls",
				xls(new String[][] { HEAD, { "Plum", "4", "F", "n1" }, { "Leek", "6", "V", "n2" } }));
		assertTrue(answer, answer.endsWith("\";window.close();</script>"));
		assertTrue(answer, answer.contains("/pms/pms/platform/pms.js"));
		// Takes the text after window.returnValue=" (20 characters) and restores the escaped
		// quotes so the row maps can be matched.
		String rows = answer.substring(answer.indexOf("window.returnValue=\"") + 20).replace("\\\"", "\"");
		assertTrue(rows, rows.startsWith("[new java.util.HashMap({") && rows.contains("\"QTY\":new java.util.HashMap({\"Value\":\"4\""));
		// A coded column carries both the stored code and the mean's text: V comes back with
		// Vegetable.
		assertTrue(rows, rows.contains("\"KIND\":new java.util.HashMap({\"Value\":\"V\",\"Text\":\"Vegetable\"})"));
		// Note is read-only (type 9) and isImportReadOnly=0, so its column is left out of every
		// row.
		assertFalse(rows, rows.contains("NOTE"));
		// Neither row may reach the table when isSave is 0.
		assertEquals(0, ((Number) count("NAME IN ('Plum','Leek')")).intValue());
	}

	/** An .xlsx with isSave: the rows are stored in the list's table, the read-only column too when it is asked for. */
	@Test
	public void xlsxRowsAreSaved() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet("data");
		XSSFRow head = sheet.createRow(0), row = sheet.createRow(1);
		for (int c = 0; c < HEAD.length; c++)
			head.createCell(c).setCellValue(HEAD[c]);
		row.createCell(0).setCellValue("Fig");
		// Qty is written as a numeric cell, so the .xlsx path must turn 9 into the INT column
		// value 9.
		row.createCell(1).setCellValue(9);
		row.createCell(2).setCellValue("F");
		row.createCell(3).setCellValue("sweet");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// isImportReadOnly=1 stores Note too. The sheet has no SHEETID column, so SHEETID IS NOT
		// NULL shows the servlet filled in a key.
		post("importExcelServlet", "&isSave=1&isImportReadOnly=1&isexcel=2", "goods.xlsx", out.toByteArray());
		assertEquals(1, ((Number) count("NAME='Fig' AND QTY=9 AND KIND='F' AND NOTE='sweet' AND SHEETID IS NOT NULL")).intValue());
	}

	/** An .xlsx whose first column is in no list column: the row's other cells are saved, numbers as typed. */
	@Test
	public void xlsxCellsAfterAnUnlistedColumnAreSaved() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet("data");
		XSSFRow head = sheet.createRow(0), row = sheet.createRow(1);
		// "No." matches no show name and shifts every listed column one to the right.
		head.createCell(0).setCellValue("No.");
		for (int c = 0; c < HEAD.length; c++)
			head.createCell(c + 1).setCellValue(HEAD[c]);
		row.createCell(0).setCellValue(1);
		row.createCell(1).setCellValue("Yam");
		// A four-digit numeric cell must reach QTY as 1234.
		row.createCell(2).setCellValue(1234);
		row.createCell(3).setCellValue("V");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		post("importExcelServlet", "&isSave=1&isImportReadOnly=1&isexcel=2", "yam.xlsx", out.toByteArray());
		assertEquals(1, ((Number) count("NAME='Yam' AND QTY=1234 AND KIND='V'")).intValue());
	}

	/** The Mini servlet (the Mini UI's dialog) reads .xls, saves, and closes the dialog through its parent. */
	@Test
	public void miniSavesXlsRowsAndClosesTheDialog() throws Exception {
		// The Mini servlet gets no isexcel flag. Its script ends by calling
		// window.parent.CloseWindow with "ok".
		String answer = post("importExcelServletMini", "&isSave=1&isImportReadOnly=0", "goods.xls",
				xls(new String[][] { HEAD, { "Kiwi", "2", "F", "n3" } }));
		assertTrue(answer, answer.endsWith("\";window.parent.CloseWindow(\"ok\");</script>"));
		// COALESCE accepts NOTE as NULL or empty, since isImportReadOnly=0 leaves the read-only
		// column unsaved.
		assertEquals(1, ((Number) count("NAME='Kiwi' AND QTY=2 AND COALESCE(NOTE,'')=''")).intValue());
	}
}
