package com.dormetia.pms.platform.form.service.cell;

import java.sql.SQLException;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.FormFixture;

/**
 * Test fixture rows for the list tests: a business table dbo.T_PERSON (P1 Anna 30 root, P2 Bert 40 and P3 Cleo 50
 * children of PARENT), registered as TB-PERSON with SHEETID as key and NAME as node name, and the rows that tie lists and
 * trees to it. Call after WebApp.start().
 */
public class ListFixture {
	/** The people table; the parent of Bert and Cleo is parent (another person, or a form instance). */
	public static void people(String parent) throws SQLException {
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.T_PERSON (SHEETID VARCHAR(36), NAME VARCHAR(50), AGE INT, PARENTID VARCHAR(36))",
				"INSERT INTO dbo.T_PERSON VALUES ('P1','Anna',30,NULL),('P2','Bert',40,'" + parent + "'),('P3','Cleo',50,'"
						+ parent + "')",
				"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID,TABLENAME,DATASOURCENAME,DATAUSERNAME,PKCOL,SHOWNAMECOL,ISVIEW,"
						+ "TABLETYPE) VALUES ('TB-PERSON','T_PERSON','defaultds','[S].','SHEETID','NAME',0,0)" });
	}

	/** List style LS-PERSON on TB-PERSON: rows with AGE>20, pages of two, columns NAME, AGE and PARENTID (shown through mean M-PARENT: the parent's NAME). */
	public static void listStyle() throws SQLException {
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_PM_LISTSTYLE (STYLEID,STYLENAME,TABLEID,FILTERSQL,HEADERSORT,PAGEDATASIZE,ALLOWPAGE,"
						+ "ISLOADDATA,ISAUTOHEIGHT) VALUES ('LS-PERSON','people','TB-PERSON','AGE>20',1,2,1,1,0)",
				"INSERT INTO dbo.JXD7_PM_LISTSTYLECOLUMN (STYLEID,COLUMNID,SHOWNAME,SHOWORDER,COLUMNTYPE,HALIGN,CELLSTYLE,MEANID)"
						+ " VALUES ('LS-PERSON','NAME','Name',1,0,0,0,NULL),('LS-PERSON','AGE','Age',2,0,0,0,NULL),"
						+ "('LS-PERSON','PARENTID','Parent',3,0,0,0,'M-PARENT')",
				"INSERT INTO dbo.JXD7_XT_ATTRIMEAN (MEANID,MEANTYPE,MEANNAME,ASSITINFO,DATASOURCENAME) VALUES ('M-PARENT','DropDown',"
						+ "'parent','[\"\",\"SHEETID\",\"NAME\",\"dbo.T_PERSON\",\"\"]','defaultds')" });
	}

	/** Tree application APP-PERSON on TB-PERSON: roots are the people without parent, children linked by PARENTID (link LK-PARENT). */
	public static void tree() throws SQLException {
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_XT_LINKAPP (APPID,APPNAME,DATASOURCENAME,TABLEID) VALUES ('APP-PERSON','people','defaultds','TB-PERSON')",
				"INSERT INTO dbo.JXD7_XT_LINKAPPTABLE (APPID,TABLEID,LINKID,FILTER,ISSHOWINFO) VALUES "
						+ "('APP-PERSON','TB-PERSON','-1','PARENTID IS NULL',0),('APP-PERSON','TB-PERSON','LK-PARENT',NULL,0)",
				"INSERT INTO dbo.JXD7_XT_LINKINFO (LINKID,PTABLEID,CTABLEID,LINKCOLUMNID,PKEYCOLUMNID) VALUES "
						+ "('LK-PARENT','TB-PERSON','TB-PERSON','PARENTID','SHEETID')",
				"INSERT INTO dbo.JXD7_XT_LINKAPPLINK (APPID,LINKID,SHOWTYPE,SHOWORDER) VALUES ('APP-PERSON','LK-PARENT',0,'1')" });
	}

	/**
	 * Form pattern PT-MAIN on table T_MAIN with instance M1 ("first"), whose children are the people with PARENTID M1
	 * (call people("M1") and listStyle() too). Cells: 1 text TITLE, 2 list (ListCell) and 3 mini grid (MiniDataGrid) of
	 * style LS-PERSON linked to the instance by LK-MAIN, 4 upload FILES, 5 image upload IMG, 6 info panel of TB-PERSON (style JM-PERSON:
	 * NAME as "Person name", AGE as "Years").
	 */
	public static void form() throws SQLException {
		FormFixture.pattern("PT-MAIN", "T_MAIN", "TITLE VARCHAR(50), FILES VARCHAR(500), IMG VARCHAR(500)");
		FormFixture.cell("PT-MAIN", 1, 10, "TITLE", null, null, null);
		FormFixture.cell("PT-MAIN", 2, 35, null, "[\"LS-PERSON\"]", null, null);
		FormFixture.cell("PT-MAIN", 3, 143, null, "[\"LS-PERSON\"]", null, null);
		FormFixture.cell("PT-MAIN", 4, 45, "FILES", null, null, null);
		FormFixture.cell("PT-MAIN", 5, 46, "IMG", null, null, null);
		FormFixture.cell("PT-MAIN", 6, 54, null, "TB-PERSON", null, null);
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.T_MAIN (SHEETID,PATTERNID,DATASTATUSID,TITLE) VALUES ('M1','PT-MAIN',1,'first')",
				"INSERT INTO dbo.JXD7_XT_LINKINFO (LINKID,PTABLEID,CTABLEID,LINKCOLUMNID,PKEYCOLUMNID) VALUES "
						+ "('LK-MAIN','T_MAIN','TB-PERSON','PARENTID','SHEETID')",
				"UPDATE dbo.JXD7_PM_PATTERNCELL SET TABLELINKID='LK-MAIN', WIDTH=200, HEIGHT=80 WHERE PATTERNID='PT-MAIN' AND CELLID IN (2,3)",
				"INSERT INTO dbo.JXD7_XT_COLUMNS (TABLEID,COLUMNID,COLUMNNAME,COLUMNTYPE,COLUMNLENGTH,ALLOWNULL) VALUES "
						+ "('TB-PERSON','NAME','Name','varchar',50,1),('TB-PERSON','AGE','Age','int',4,1)",
				"INSERT INTO dbo.JXD7_XT_JMPROJECT (PROJECTID,TABLEID,PROJECTNAME,ISDEFAULT,ISTWOCOLUMN,ROWHEIGHT,TITLEWIDTH,"
						+ "PROJECTTYPE) VALUES ('JM-PERSON','TB-PERSON','person',1,0,20,80,0)",
				"INSERT INTO dbo.JXD7_XT_PROJECTCOLUMNS (PROJECTID,COLUMNID,SHOWNAME,ISVISIBLE,ISREADONLY,SHOWORDER,ALLOWNULL,"
						+ "ROWHEIGHT) VALUES ('JM-PERSON','NAME','Person name',1,1,1,1,20),('JM-PERSON','AGE','Years',1,1,2,1,20)" });
	}

	/** The rows of a ListStyle answer (its "data" member, values as shown). */
	public static String data(String answer) {
		return answer.replaceAll("(?s).*?\"data\":(.*?),\"sql\":.*", "$1");
	}
}
