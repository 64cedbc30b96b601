package com.dormetia.pms.platform.form;

import java.sql.SQLException;

import com.dormetia.pms.platform.data.DbOper;

/**
 * Test fixture rows for a stored form pattern: its business table (the index columns the platform writes, plus the
 * test's own), the table's registration in JXD7_XT_SYSTABLEINFO, the JXD7_PM_PATTERN row and its cells.
 * Call after WebApp.start() (the rows go into the web application's in-memory database).
 */
public class FormFixture {
	/** Columns the platform reads and writes on every form table (index of the instance, opener lock). */
	public static final String INDEX_COLUMNS = "SHEETID VARCHAR(50) PRIMARY KEY, PATTERNID VARCHAR(50), DATASTATUSID INT,"
			+ " OPENER VARCHAR(50), OPENERID VARCHAR(50), LASTOPENTIME VARCHAR(50), CREATEDATE VARCHAR(50),"
			+ " CREATEUSER VARCHAR(50), CREATEUSERID VARCHAR(50), EDITUSER VARCHAR(50), EDITUSERID VARCHAR(50)";

	/** Creates table dbo.<table> (index columns + columns), registers it (data user "[S]."), and stores pattern patternId on it. */
	public static void pattern(String patternId, String table, String columns) throws SQLException {
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo." + table + " (" + INDEX_COLUMNS + ", " + columns + ")",
				"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID, TABLENAME, DATASOURCENAME, DATAUSERNAME, PKCOL,"
						+ " TABLETYPE, ISVIEW) VALUES ('" + table + "', '" + table + "', 'defaultds', '[S].', 'SHEETID', 0, 0)",
				"INSERT INTO dbo.JXD7_PM_PATTERN (PATTERNID, PATTERNNAME, PATTERNTYPE, PATTERNWIDTH, PATTERNHEIGHT, PAGECOUNT,"
						+ " TABLENAME, DATASOURCENAME, DATAUSERNAME, DATASTATUSID, ISAUTOCENTER, BKCOLOR) VALUES ('" + patternId + "', 'Form "
						+ patternId + "', 1, 200, 100, 1, '" + table + "', 'defaultds', '[S].', 1, 1, 16777215)" });
	}

	/**
	 * An editable top-level cell (AREAID -1: a cell whose AREAID names no area is not rendered; READONLY 1 = editable,
	 * 0 = read-only) of type typeId (SheetConstants.CELL.getType) bound to valueField, with its ASSITINFO and field
	 * meaning (JXD7_XT_ATTRIMEAN row made when meanType is not null).
	 */
	public static void cell(String patternId, int cellId, int typeId, String valueField, String assitInfo,
			String meanType, String meanInfo) throws SQLException {
		String meanId = meanType == null ? null : patternId + "-" + cellId;
		if (meanId != null)
			DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.JXD7_XT_ATTRIMEAN (MEANID, MEANTYPE, ASSITINFO, DATASOURCENAME)"
					+ " VALUES (" + q(meanId) + ", " + q(meanType) + ", " + q(meanInfo) + ", 'defaultds')");
		DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.JXD7_PM_PATTERNCELL (PATTERNID, CELLID, CELLTYPEID, AREAID,"
				+ " CELLNAME, CELLLABEL, X1, Y1, WIDTH, HEIGHT, VALUEFIELD, ASSITINFO, MEANID, \"LIMIT\", READONLY) VALUES ('"
				+ patternId + "', " + cellId + ", " + typeId + ", -1, 'cell" + cellId + "', '', 10, " + (cellId * 10)
				+ ", 60, 8, " + q(valueField) + ", " + q(assitInfo) + ", " + q(meanId) + ", 3, 1)");
	}

	/** A list display style (JXD7_PM_LISTSTYLE, what a list cell's ASSITINFO[0] names) on a registered table, one column per field. */
	public static void listStyle(String styleId, String table, String[] fields) throws SQLException {
		DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID, STYLENAME, TABLEID, ALLOWPAGE, PAGEDATASIZE,"
				+ " ISLOADDATA, HEADERSORT, ISAUTOHEIGHT) VALUES (" + q(styleId) + ", " + q(styleId) + ", " + q(table) + ", 1, 10, 1, 0, 0)");
		for (int i = 0; i < fields.length; i++)
			DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.JXD7_PM_LISTSTYLECOLUMN (STYLEID, COLUMNID, SHOWNAME, SHOWORDER,"
					+ " COLUMNTYPE, COLUMNWIDTH, HALIGN, CELLSTYLE) VALUES (" + q(styleId) + ", " + q(fields[i]) + ", " + q(fields[i])
					+ ", " + i + ", 0, '100', 0, 0)");
	}

	/** A tree's linked application (what a tree cell's ASSITINFO[5] "app:<appId>" names): the registered table, nodes named by nameColumn. */
	public static void treeApp(String appId, String table, String nameColumn) throws SQLException {
		DbOper.executeNonQuery("defaultds", new String[] {
				"UPDATE dbo.JXD7_XT_SYSTABLEINFO SET SHOWNAMECOL=" + q(nameColumn) + " WHERE TABLEID=" + q(table),
				"INSERT INTO dbo.JXD7_XT_LINKAPP (APPID, APPNAME, DATASOURCENAME, TABLEID) VALUES (" + q(appId) + ", " + q(appId)
						+ ", 'defaultds', " + q(table) + ")",
				"INSERT INTO dbo.JXD7_XT_LINKAPPTABLE (APPID, TABLEID, LINKID, ISSHOWINFO) VALUES (" + q(appId) + ", " + q(table)
						+ ", '-1', 0)" });
	}

	private static String q(String value) {
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}
}
