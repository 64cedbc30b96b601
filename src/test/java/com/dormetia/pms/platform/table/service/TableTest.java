/*
 * Creates the table JXD7T_TB through FormFixture, describes its four columns in JXD7_XT_COLUMNS
 * and seeds rows T1 to T4. The tests then call EditGrid.saveEditGridData and Table.deleteData
 * through Invoke and read the table back. The first test touches only T1, T2 and a new row, and
 * the second only T3, T4 and a key containing a quote, so the test order does not change the
 * results.
 */
package com.dormetia.pms.platform.table.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.FormFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/** Table level: Invoke EditGrid.saveEditGridData (rows of an editable list) and Table.deleteData on a registered table. */
public class TableTest {
	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		FormFixture.pattern("PT", "JXD7T_TB", "F_NAME VARCHAR(100), F_QTY INT");
		// The column rows cover all four columns of the table, including the key and status
		// columns that the grid save writes.
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_XT_COLUMNS (TABLEID, COLUMNID, COLUMNTYPE) VALUES ('JXD7T_TB', 'SHEETID', 'varchar'),"
						+ " ('JXD7T_TB', 'DATASTATUSID', 'int'), ('JXD7T_TB', 'F_NAME', 'varchar'), ('JXD7T_TB', 'F_QTY', 'int')",
				"INSERT INTO dbo.JXD7T_TB (SHEETID, DATASTATUSID, F_NAME, F_QTY) VALUES ('T1', 1, 'Tom', 1), ('T2', 1, 'Tim', 2),"
						+ " ('T3', 1, 'Ted', 3), ('T4', 1, 'Tod', 4)" });
	}

	/**
	 * Numeric results come back as whatever type the driver returns, which is why the checks
	 * compare through String.valueOf.
	 */
	static Object value(String sql) throws Exception {
		return DbOper.executeQueryObject("defaultds", sql);
	}

	@Test
	public void saveEditGridDataInsertsModifiesAndDeletesRows() throws Exception {
		// Three JSON strings, each itself a one-change array: a new row without SHEETID, a modify
		// of T1 and a delete of T2. The _c entry names java.util.HashMap as the type of data, and
		// the quantities are sent as text.
		String rows = "[\"[{'type':'new','data':{'_c':'java.util.HashMap','F_NAME':'Ann','F_QTY':'7'}}]\","
				+ "\"[{'type':'modify','data':{'_c':'java.util.HashMap','SHEETID':'T1','F_NAME':'Tom2','F_QTY':'9'}}]\","
				+ "\"[{'type':'delete','data':{'_c':'java.util.HashMap','SHEETID':'T2'}}]\"]";
		// Arguments in order: data source, the [S]. schema prefix, table, key column, 0, then the
		// array of change lists.
		String answer = WebApp.invoke("com.dormetia.pms.platform.table.service.EditGrid", "saveEditGridData", "'defaultds'",
				"'[S].'", "'JXD7T_TB'", "'SHEETID'", "0", rows);
		assertTrue(answer, answer.contains("\"value\":true"));
		assertEquals("7", String.valueOf(value("SELECT F_QTY FROM dbo.JXD7T_TB WHERE F_NAME='Ann'")));
		// The new row gets status 1 although its change gave none.
		assertEquals("1", String.valueOf(value("SELECT DATASTATUSID FROM dbo.JXD7T_TB WHERE F_NAME='Ann'")));
		assertEquals("Tom2", value("SELECT F_NAME FROM dbo.JXD7T_TB WHERE SHEETID='T1'"));
		assertEquals("0", String.valueOf(value("SELECT COUNT(*) FROM dbo.JXD7T_TB WHERE SHEETID='T2'")));
	}

	@Test
	public void deleteDataRemovesTheGivenRowsOnly() throws Exception {
		String answer = WebApp.invoke("com.dormetia.pms.platform.table.service.Table", "deleteData", "'JXD7T_TB'", "['T3']");
		assertTrue(answer, answer.contains("\"value\":true"));
		assertEquals("0", String.valueOf(value("SELECT COUNT(*) FROM dbo.JXD7T_TB WHERE SHEETID='T3'")));
		// T4 must survive, showing that only the listed key is deleted.
		assertEquals("1", String.valueOf(value("SELECT COUNT(*) FROM dbo.JXD7T_TB WHERE SHEETID='T4'")));
		// The doubled quote stores the key O'Neil.
		DbOper.executeNonQuery("INSERT INTO dbo.JXD7T_TB (SHEETID, DATASTATUSID, F_NAME, F_QTY) VALUES ('O''Neil', 1, 'Ona', 5)");
		// This time the key is a single string rather than an array, and it contains a quote. The
		// check below finds the row by its name Ona.
		answer = WebApp.invoke("com.dormetia.pms.platform.table.service.Table", "deleteData", "'JXD7T_TB'", "\"O'Neil\"");
		assertTrue(answer, answer.contains("\"value\":true"));
		assertEquals("0", String.valueOf(value("SELECT COUNT(*) FROM dbo.JXD7T_TB WHERE F_NAME='Ona'")));
	}
}
