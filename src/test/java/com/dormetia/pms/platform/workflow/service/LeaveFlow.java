package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Test fixture shared by the workflow and to-do tests: one form pattern (PLEAVE, two cells, table JXD7T_LEAVE) and two
 * flows on it.
 * LEAVE (F1): Start(1) --[DAYS &gt; 3]--&gt; Approve(2, user u2) --&gt; End(3), and Start --[DAYS &lt;= 3]--&gt; End;
 * DAYS is an INT parameter bound to the form's first cell.
 * JOINT (F2): Start(1) --&gt; Sign(2, role "Signers" = u2 and u3, every receiver must submit) --&gt; End(3).
 */
public class LeaveFlow {
	/**
	 * Actor of the start node in every flow built by flow; untread and callback tests expect the
	 * to-do to return to it.
	 */
	public static final String ADMIN = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01";
	public static final String U2 = "6A1F3C2E-8B4D-4E7A-9F10-0000000F1002";
	public static final String U3 = "6A1F3C2E-8B4D-4E7A-9F10-0000000F1003";
	/**
	 * Class passed to WebApp.invoke; tests reach sibling services by replacing FlowInstance in
	 * this name.
	 */
	public static final String FI = "com.dormetia.pms.platform.workflow.service.FlowInstance";
	/**
	 * Department and company of both inserted users, and organisation of the Signers role.
	 */
	static final String ORG = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";
	/**
	 * Written as PASSWD of both inserted users.
	 */
	static final String PASS = "21218CCA77804D2BA1922C33E0151105";

	public static void create() throws Exception {
		// The app must be up before any SQL runs against defaultds.
		WebApp.start();
		// The F_DAYS and F_REASON columns are the VALUEFIELDs of cells 1 and 2 below; event 9 is
		// the aftersave event used when saving.
		String[] sql = {
			user(U2, "u2", "User Two"), user(U3, "u3", "User Three"),
			"INSERT INTO JXD7_XT_ROLE (SHEETID, SHEETNAME, ORGANISEID, SHOWORDER, DATASTATUSID) VALUES ('ROLE-SIGN', 'Signers', '" + ORG + "', 2, 1)",
			"INSERT INTO JXD7_XT_USERROLE (USERID, ROLEID) VALUES ('" + U2 + "', 'ROLE-SIGN')",
			"INSERT INTO JXD7_XT_USERROLE (USERID, ROLEID) VALUES ('" + U3 + "', 'ROLE-SIGN')",
						"CREATE TABLE dbo.JXD7T_LEAVE (SHEETID VARCHAR(50) PRIMARY KEY, PATTERNID VARCHAR(50), DATASTATUSID INT, OPENER VARCHAR(50), OPENERID VARCHAR(50), LASTOPENTIME VARCHAR(50), LASTSAVETIME VARCHAR(50), CREATEDATE VARCHAR(50), CREATEUSER VARCHAR(50), CREATEUSERID VARCHAR(50), CREATEDEPT VARCHAR(50), CREATEDEPTID VARCHAR(50), CREATEORG VARCHAR(50), CREATEORGID VARCHAR(50), EDITUSER VARCHAR(50), EDITUSERID VARCHAR(50), SHEETNAME VARCHAR(50), SHOWORDER INT, "
					+ "FLOWID VARCHAR(50), FLOWOBJECTID VARCHAR(50), FLOWNODEID VARCHAR(50), FLOWNODENAME VARCHAR(50), SHEETSTATUSID VARCHAR(50), SHEETSTATUSNAME VARCHAR(50), F_DAYS VARCHAR(50), F_REASON VARCHAR(100))",
			"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID, TABLENAME, DATASOURCENAME, PKCOL, TABLETYPE, ISVIEW) VALUES ('TLEAVE', 'JXD7T_LEAVE', 'defaultds', 'SHEETID', 0, 0)",
			"INSERT INTO dbo.JXD7_PM_PATTERN (PATTERNID, PATTERNNAME, PATTERNTYPE, PATTERNWIDTH, PATTERNHEIGHT, PAGECOUNT, TABLENAME, DATASOURCENAME, DATASTATUSID, ISAUTOCENTER, BKCOLOR) VALUES ('PLEAVE', 'Leave form', 1, 200, 100, 1, 'JXD7T_LEAVE', 'defaultds', 1, 1, 16777215)",
			cell(1, "days", "F_DAYS", 10), cell(2, "reason", "F_REASON", 30),
			"INSERT INTO JXD7_XT_EVENT (EVENTID, EVENTCODE) VALUES (9, 'aftersave')",
		};
		for (int i = 0; i < sql.length; i++)
			DbOper.executeNonQuery("defaultds", sql[i]);
		// Both flows differ only in node 2: F1 has the single user u2 as actor, F2 the role
		// ROLE-SIGN. The first of the five task values, ENABLED, is 0 for F1 and 1 for F2.
		flow("F1", "LEAVE", "Leave", new String[] { "[\"0\",\"0\",[[\"" + U2 + "\",\"0\"]]]", "0, 1, 0, 0, 0" });
		flow("F2", "JOINT", "Joint", new String[] { "[\"1\",\"0\",[[\"ROLE-SIGN\",\"1\"]]]", "1, 1, 0, 0, 0" });
		// flow gave each flow transitions 4 (1 to 2) and 5 (2 to 3), both without condition (-1).
		// Here F1 gets transition 6 straight from Start to End under condition 2, and transition 4
		// gets condition 1. Both conditions compare parameter 1, DAYS, with 3: DAYS 10 takes 4 to
		// Approve and DAYS 2 takes 6 to End.
		String[] more = {
			"INSERT INTO JXD7_WF_FLOWTRANS (FLOWID, TRANID, FROMNODEID, TONODEID, CONDITIONID, TRANSTYPE, WITHDRAW) VALUES ('F1', 6, 1, 3, 2, 0, '1')",
			"UPDATE JXD7_WF_FLOWTRANS SET CONDITIONID=1 WHERE FLOWID='F1' AND TRANID=4",
			"UPDATE JXD7_WF_FLOWNODE SET EMBRANCH=1 WHERE FLOWID='F1' AND FLOWNODEID=1",
			"UPDATE JXD7_WF_FLOWNODE SET CONVERGE=1 WHERE FLOWID='F1' AND FLOWNODEID=3",
			"INSERT INTO JXD7_WF_CONDITION (FLOWID, CONDITIONID, CONDITIONNAME, CONDITIONTYPE, COMPARETYPE, OPERATELEFT, OPERATERIGHT) VALUES ('F1', 1, 'long', 1, 3, '1', '3')",
			"INSERT INTO JXD7_WF_CONDITION (FLOWID, CONDITIONID, CONDITIONNAME, CONDITIONTYPE, COMPARETYPE, OPERATELEFT, OPERATERIGHT) VALUES ('F1', 2, 'short', 1, 2, '1', '3')",
		};
		for (int i = 0; i < more.length; i++)
			DbOper.executeNonQuery("defaultds", more[i]);
	}

	/**
	 * Returns the INSERT as text: the password expiry lies far ahead, and the user belongs to ORG
	 * as both department and company.
	 */
	static String user(String id, String code, String name) {
		return "INSERT INTO JXD7_XT_USER (USERID, USERCODE, USERNAME, PASSWD, PASSWORDEXPIRES, DEPTID, COMPID, SHOWORDER, STATUS, DATASTATUSID) VALUES ('"
				+ id + "', '" + code + "', '" + name + "', '" + PASS + "', '2099-12-31 23:59:59', '" + ORG + "', '" + ORG + "', 2, 0, 1)";
	}

	/**
	 * Cells share x 10 and size 50 by 8, so y 10 and 30 stack days above reason.
	 */
	static String cell(int id, String name, String field, int y) {
		return "INSERT INTO dbo.JXD7_PM_PATTERNCELL (PATTERNID, CELLID, CELLTYPEID, AREAID, CELLNAME, CELLLABEL, X1, Y1, WIDTH, HEIGHT, VALUEFIELD, \"LIMIT\") VALUES ('PLEAVE', "
				+ id + ", 10, -1, '" + name + "', '', 10, " + y + ", 50, 8, '" + field + "', 3)";
	}

	/** A flow of three nodes: start (actor admin), a person node (the given actor data and task columns), end. */
	static void flow(String id, String version, String name, String[] node2) throws Exception {
		// The quoted id is spliced into every statement below.
		String f = "'" + id + "'";
		// Form variable 1 maps days to the path ["1","PLEAVE"] that save uses, and parameter DAYS
		// is bound to it. Node 1 and node 2 get different limits on that variable, which
		// FlowInstanceTest sees as an editable days cell at Start and a read-only one at Approve.
		String[] sql = {
			"INSERT INTO JXD7_WF_FLOW (FLOWID, FLOWNAME, FLOWVERSION, VERSIONID, STARTUPTIME, TERMINATE, DATASTATUSID, SHOWORDER) VALUES (" + f + ", '" + name + "', '" + version + "', 1, '2000-01-01 00:00:00', '', 1, 1)",
			"INSERT INTO JXD7_WF_FLOWNODE (FLOWID, FLOWNODEID, FLOWNODENAME, NODETYPE, DEFAULTFORM, ALLOWFORM, ALLOWUNTREAD) VALUES (" + f + ", 1, 'Start', 4, 1, '[\"1\"]', 0)",
			"INSERT INTO JXD7_WF_FLOWNODE (FLOWID, FLOWNODEID, FLOWNODENAME, NODETYPE, DEFAULTFORM, ALLOWFORM, ALLOWUNTREAD) VALUES (" + f + ", 2, 'Approve', 1, 1, '[\"1\"]', 1)",
			"INSERT INTO JXD7_WF_FLOWNODE (FLOWID, FLOWNODEID, FLOWNODENAME, NODETYPE, DEFAULTFORM, ALLOWFORM, ALLOWUNTREAD) VALUES (" + f + ", 3, 'End', 3, 1, '[\"1\"]', 0)",
			"INSERT INTO JXD7_WF_TASK (FLOWID, FLOWNODEID, ENABLED, ISPENDING, ORDEREXEC, COMPLETEROLE, COMPLETEDATA) VALUES (" + f + ", 1, 0, 1, 0, 0, 0)",
			"INSERT INTO JXD7_WF_TASK (FLOWID, FLOWNODEID, ENABLED, ISPENDING, ORDEREXEC, COMPLETEROLE, COMPLETEDATA) VALUES (" + f + ", 2, " + node2[1] + ")",
			"INSERT INTO JXD7_WF_TASK (FLOWID, FLOWNODEID, ENABLED, ISPENDING, ORDEREXEC, COMPLETEROLE, COMPLETEDATA) VALUES (" + f + ", 3, 0, 0, 0, 0, 0)",
			"INSERT INTO JXD7_WF_FLOWTRANS (FLOWID, TRANID, FROMNODEID, TONODEID, CONDITIONID, TRANSTYPE, WITHDRAW) VALUES (" + f + ", 4, 1, 2, -1, 0, '1')",
			"INSERT INTO JXD7_WF_FLOWTRANS (FLOWID, TRANID, FROMNODEID, TONODEID, CONDITIONID, TRANSTYPE, WITHDRAW) VALUES (" + f + ", 5, 2, 3, -1, 0, '1')",
			"INSERT INTO JXD7_WF_ACTOR (FLOWID, FLOWNODEID, ACTORTYPE, ACTORDATA) VALUES (" + f + ", 1, 0, '[\"0\",\"0\",[[\"" + ADMIN + "\",\"0\"]]]')",
			"INSERT INTO JXD7_WF_ACTOR (FLOWID, FLOWNODEID, ACTORTYPE, ACTORDATA) VALUES (" + f + ", 2, 0, '" + node2[0] + "')",
			"INSERT INTO JXD7_WF_ACTOR (FLOWID, FLOWNODEID, ACTORTYPE, ACTORDATA) VALUES (" + f + ", 3, 1, '[]')",
			"INSERT INTO JXD7_WF_FORM (FLOWID, FLOWFORMID, FLOWFORMNAME, FLOWNODEID, FORMPATTERNID) VALUES (" + f + ", 1, 'Leave form', 1, 'PLEAVE')",
			"INSERT INTO JXD7_WF_FORMVAR (FLOWID, VARID, FLOWFORMID, VARNAME, VARPATH, VARTYPE) VALUES (" + f + ", 1, 1, 'days', '[\"1\",\"PLEAVE\"]', 0)",
			"INSERT INTO JXD7_WF_FORMVARLIMIT (FLOWID, FLOWNODEID, VARID, \"LIMIT\") VALUES (" + f + ", 1, 1, 2)",
			"INSERT INTO JXD7_WF_FORMVARLIMIT (FLOWID, FLOWNODEID, VARID, \"LIMIT\") VALUES (" + f + ", 2, 1, 1)",
			"INSERT INTO JXD7_WF_PARAM (FLOWID, PARAMID, PARAMNAME, PARAMTYPE, FORMVARID, FORMID, FORMPARAMID, VARVALUETYPE) VALUES (" + f + ", 1, 'DAYS', 1, 1, -1, -1, 0)",
			"INSERT INTO JXD7_WF_FLOWCELL (FLOWID, FLOWCELLID, CELLTYPE, CELLLABEL, X1, Y1, X2, Y2) VALUES (" + f + ", 1, 513, 'Start', 10, 10, 50, 50)",
			"INSERT INTO JXD7_WF_FLOWCELL (FLOWID, FLOWCELLID, CELLTYPE, CELLLABEL, X1, Y1, X2, Y2) VALUES (" + f + ", 2, 512, 'Approve', 100, 10, 180, 50)",
			"INSERT INTO JXD7_WF_FLOWCELL (FLOWID, FLOWCELLID, CELLTYPE, CELLLABEL, X1, Y1, X2, Y2) VALUES (" + f + ", 3, 514, 'End', 250, 10, 290, 50)",
			"INSERT INTO JXD7_WF_FLOWCELL (FLOWID, FLOWCELLID, CELLTYPE, WAYPOINT, X1, Y1, X2, Y2) VALUES (" + f + ", 4, 256, '', 50, 30, 100, 30)",
			"INSERT INTO JXD7_WF_FLOWCELL (FLOWID, FLOWCELLID, CELLTYPE, WAYPOINT, X1, Y1, X2, Y2) VALUES (" + f + ", 5, 256, '', 180, 30, 250, 30)",
		};
		for (int i = 0; i < sql.length; i++)
			DbOper.executeNonQuery("defaultds", sql[i]);
	}

	/** The previous browser closes (its session ends) and the user logs in from a new one. */
	public static void as(String code) throws Exception {
		// Ending the old session first frees what the previous user held open before the new
		// login.
		WebApp.endSession();
		WebApp.newBrowser();
		String answer = WebApp.login(code, "888888");
		// The whole answer is thrown so a failed login shows its reason.
		if (answer.indexOf("\"success\":true") < 0)
			throw new Exception(answer);
	}

	/** The administrator opens createFlow.do?f=version, enters the days on the form and submits the start node. */
	public static String start(String version, String days) throws Exception {
		// "null" is passed as text, since the invoke arguments are literals in the service's
		// argument format.
		return start(version, days, "null");
	}

	/** The same, the receivers of the next nodes chosen ({"node id":[user ids]}). */
	public static String start(String version, String days, String toNodes) throws Exception {
		// Every instance is started by the administrator, the start node's actor.
		as("admin");
		String page = WebApp.get("/createFlow.do?f=" + version);
		// If the page holds no FlowInstance72 call, replaceAll finds no match and returns the
		// whole page, which then fails as an id in save.
		String id = page.replaceAll("(?s).*FlowInstance72\\(\\{id:'([^']*)'.*", "$1");
		ok(WebApp.invoke(FI, "save", q(id), "{'[\"1\",\"PLEAVE\"]':'" + days + "'}", "null", "null", "1"));
		// Node argument 0 submits the start node; toNodes picks receivers when the next node
		// offers a choice.
		ok(WebApp.invoke(FI, "submit", q(id), "0", toNodes, "false"));
		return id;
	}

	/**
	 * Returns the answer so callers can inspect it, as the counter-sign test does with the offered
	 * receivers.
	 */
	public static String ok(String answer) throws Exception {
		if (answer.indexOf("\"success\":true") < 0)
			throw new Exception(answer);
		return answer;
	}

	/**
	 * Wraps the text in double quotes as an invoke argument, e.g. q("too long") gives "too long"
	 * with its quotes.
	 */
	public static String q(String s) {
		return "\"" + s + "\"";
	}

	/**
	 * Returns the object the query yields, so callers compare it with ints such as 1 or go through
	 * String.valueOf.
	 */
	public static Object one(String sql) throws Exception {
		return DbOper.executeQueryObject("defaultds", sql);
	}

	/** The receivers of the open to-dos of an instance, sorted. */
	public static String todo(String id) throws Exception {
		// OPER2 holds the instance id. Sorting keeps multi-receiver results stable, and no open
		// to-do gives "[]".
		return DbOper.executeList("defaultds", "SELECT RECEIVER FROM JXD7_XT_WAITDO WHERE OPER2='" + id + "' ORDER BY RECEIVER").toString();
	}
}
