package com.dormetia.pms.platform.form.service.cell;

import java.sql.SQLException;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.FormFixture;

/**
 * Test fixture rows for the list tests: a business table dbo.T_J7PERSON (P1 Anna 30 root, P2 Bert 40 and P3 Cleo 50
 * children of PARENT), registered as TB-J7 with SHEETID as key and NAME as node name, and the rows that tie lists and
 * trees to it. Call after WebApp.start().
 */
public class ListFixture {
	/** The people table; the parent of Bert and Cleo is parent (another person, or a form instance). */
	public static void people(String parent) throws SQLException {
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.T_J7PERSON (SHEETID VARCHAR(36), NAME VARCHAR(50), AGE INT, PARENTID VARCHAR(36))",
				"INSERT INTO dbo.T_J7PERSON VALUES ('P1','Anna',30,NULL),('P2','Bert',40,'" + parent + "'),('P3','Cleo',50,'"
						+ parent + "')",
				"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID,TABLENAME,DATASOURCENAME,DATAUSERNAME,PKCOL,SHOWNAMECOL,ISVIEW,"
						+ "TABLETYPE) VALUES ('TB-J7','T_J7PERSON','defaultds','[S].','SHEETID','NAME',0,0)" });
	}

	/** List style LS-J7 on TB-J7: rows with AGE>20, pages of two, columns NAME, AGE and PARENTID (shown through mean M-J7: the parent's NAME). */
	public static void listStyle() throws SQLException {
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID,STYLENAME,TABLEID,FILTERSQL,HEADERSORT,PAGEDATASIZE,ALLOWPAGE,"
						+ "ISLOADDATA,ISAUTOHEIGHT) VALUES ('LS-J7','people','TB-J7','AGE>20',1,2,1,1,0)",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLECOLUMN (STYLEID,COLUMNID,SHOWNAME,SHOWORDER,COLUMNTYPE,HALIGN,CELLSTYLE,MEANID)"
						+ " VALUES ('LS-J7','NAME','Name',1,0,0,0,NULL),('LS-J7','AGE','Age',2,0,0,0,NULL),"
						+ "('LS-J7','PARENTID','Parent',3,0,0,0,'M-J7')",
				"INSERT INTO dbo.JXD7_XT_ATTRIMEAN (MEANID,MEANTYPE,MEANNAME,ASSITINFO,DATASOURCENAME) VALUES ('M-J7','DropDown',"
						+ "'parent','[\"\",\"SHEETID\",\"NAME\",\"dbo.T_J7PERSON\",\"\"]','defaultds')" });
	}

	/** Tree application APP-J7 on TB-J7: roots are the people without parent, children linked by PARENTID (link LK-J7). */
	public static void tree() throws SQLException {
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_XT_LINKAPP (APPID,APPNAME,DATASOURCENAME,TABLEID) VALUES ('APP-J7','people','defaultds','TB-J7')",
				"INSERT INTO dbo.JXD7_XT_LINKAPPTABLE (APPID,TABLEID,LINKID,FILTER,ISSHOWINFO) VALUES "
						+ "('APP-J7','TB-J7','-1','PARENTID IS NULL',0),('APP-J7','TB-J7','LK-J7',NULL,0)",
				"INSERT INTO dbo.JXD7_XT_LINKINFO (LINKID,PTABLEID,CTABLEID,LINKCOLUMNID,PKEYCOLUMNID) VALUES "
						+ "('LK-J7','TB-J7','TB-J7','PARENTID','SHEETID')",
				"INSERT INTO dbo.JXD7_XT_LINKAPPLINK (APPID,LINKID,SHOWTYPE,SHOWORDER) VALUES ('APP-J7','LK-J7',0,'1')" });
	}

	/**
	 * Form pattern PT-J7 on table T_J7MAIN with instance M1 ("first"), whose children are the people with PARENTID M1
	 * (call people("M1") and listStyle() too). Cells: 1 text TITLE, 2 list (ListCell) and 3 mini grid (MiniDataGrid) of
	 * style LS-J7 linked to the instance by LK-J7M, 4 upload FILES, 5 image upload IMG, 6 info panel of TB-J7 (style JM-J7:
	 * NAME as "Person name", AGE as "Years").
	 */
	public static void form() throws SQLException {
		FormFixture.pattern("PT-J7", "T_J7MAIN", "TITLE VARCHAR(50), FILES VARCHAR(500), IMG VARCHAR(500)");
		FormFixture.cell("PT-J7", 1, 10, "TITLE", null, null, null);
		FormFixture.cell("PT-J7", 2, 35, null, "[\"LS-J7\"]", null, null);
		FormFixture.cell("PT-J7", 3, 143, null, "[\"LS-J7\"]", null, null);
		FormFixture.cell("PT-J7", 4, 45, "FILES", null, null, null);
		FormFixture.cell("PT-J7", 5, 46, "IMG", null, null, null);
		FormFixture.cell("PT-J7", 6, 54, null, "TB-J7", null, null);
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.T_J7MAIN (SHEETID,PATTERNID,DATASTATUSID,TITLE) VALUES ('M1','PT-J7',1,'first')",
				"INSERT INTO dbo.JXD7_XT_LINKINFO (LINKID,PTABLEID,CTABLEID,LINKCOLUMNID,PKEYCOLUMNID) VALUES "
						+ "('LK-J7M','T_J7MAIN','TB-J7','PARENTID','SHEETID')",
				"UPDATE dbo.JXD7_PM_PATTERNCELL SET TABLELINKID='LK-J7M', WIDTH=200, HEIGHT=80 WHERE PATTERNID='PT-J7' AND CELLID IN (2,3)",
				"INSERT INTO dbo.JXD7_XT_COLUMNS (TABLEID,COLUMNID,COLUMNNAME,COLUMNTYPE,COLUMNLENGTH,ALLOWNULL) VALUES "
						+ "('TB-J7','NAME','Name','varchar',50,1),('TB-J7','AGE','Age','int',4,1)",
				"INSERT INTO dbo.JXD7_XT_JMPROJECT (PROJECTID,TABLEID,PROJECTNAME,ISDEFAULT,ISTWOCOLUMN,ROWHEIGHT,TITLEWIDTH,"
						+ "PROJECTTYPE) VALUES ('JM-J7','TB-J7','person',1,0,20,80,0)",
				"INSERT INTO dbo.JXD7_XT_PROJECTCOLUMNS (PROJECTID,COLUMNID,SHOWNAME,ISVISIBLE,ISREADONLY,SHOWORDER,ALLOWNULL,"
						+ "ROWHEIGHT) VALUES ('JM-J7','NAME','Person name',1,1,1,1,20),('JM-J7','AGE','Years',1,1,2,1,20)" });
	}

	/** The rows of a ListStyle answer (its "data" member, values as shown). */
	public static String data(String answer) {
		return answer.replaceAll("(?s).*?\"data\":(.*?),\"sql\":.*", "$1");
	}
}
