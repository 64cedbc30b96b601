/*
 * Seeds four query styles written by another user, then saves styles as admin through
 * QueryStyle.save and checks the stored row and the filter that getListStyleSql returns. The seed
 * rows go in before login and cover four cases: a public TB-PERSON style, another user's private
 * style, a style for another role, and a public style of another table. Only admin's own role
 * style and the public TB-PERSON style should pass the filter.
 */
package com.dormetia.pms.platform.QueryStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** A user saves a query style for a list (Invoke QueryStyle.save); the list offers the styles getListStyleSql selects. */
public class QueryStyleTest {
	/**
	 * Class name that Invoke resolves.
	 */
	private static final String C = "com.dormetia.pms.platform.QueryStyle.QueryStyle";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.JXD7_XT_YY_CXFA (FAID,CREATEUSERID,FAMC,SHOWORDER,TABLEID,TJSQL,XZLX,XZNR)"
				+ " VALUES ('F1','U-OTHER','public',1,'TB-PERSON','1=1',0,''),('F2','U-OTHER','private of another',2,'TB-PERSON','1=1',1,''),"
				+ "('F3','U-OTHER','another role',3,'TB-PERSON','1=1',3,'[\"R-OTHER\"]'),('F4','U-OTHER','other table',4,'TB-X',"
				+ "'1=1',0,'')");
		WebApp.login("admin", "888888");
	}

	@Test
	public void roleStyleIsSavedForTheUsersRolesAndOfferedWithThePublicOnes() throws Exception {
		// Arguments are the name, the kind "3", the table id and the condition text, each
		// JSON-quoted.
		String answer = WebApp.invoke(C, "save", "\"mine\"", "\"3\"", "\"TB-PERSON\"", "\"NAME='Anna'\"");
		assertTrue(answer, answer.contains("\"value\":true"));
		// The row is found by its name.
		Map row = (Map) DbOper.executeList("defaultds", "SELECT * FROM dbo.JXD7_XT_YY_CXFA WHERE FAMC='mine'").get(0);
		assertEquals("NAME='Anna'", row.get("TJSQL"));
		assertEquals("6A1F3C2E-8B4D-4E7A-9F10-00000000AD01", row.get("CREATEUSERID"));
		String roles = (String) DbOper.executeQueryObject("defaultds",
				"SELECT ROLEID FROM dbo.JXD7_XT_USERROLE WHERE USERID='6A1F3C2E-8B4D-4E7A-9F10-00000000AD01'");
		// XZNR holds the creator's role ids as a JSON array. The check reads a single ROLEID, so
		// it expects the admin to have exactly one role.
		assertEquals("[\"" + roles + "\"]", row.get("XZNR"));

		answer = WebApp.invoke(C, "getListStyleSql", "\"TB-PERSON\"");
		// Pulls the first string out of the JSON array value. The pattern matches the escaped
		// quotes as they appear in the raw answer, and the greedy group runs to the last closing
		// quote. The filter text can then be used directly as a WHERE clause.
		String filter = answer.replaceAll("(?s).*\"value\":\"\\[\\\\\"(.*)\\\\\"\\]\".*", "$1");
		List offered = DbOper.executeList("defaultds", "SELECT FAMC FROM dbo.JXD7_XT_YY_CXFA WHERE " + filter + " ORDER BY FAMC");
		// The other user's private style, the other-role style and the other-table style must all
		// be filtered out.
		assertEquals(answer, "[{FAMC=mine}, {FAMC=public}]", offered.toString());
	}

	@Test
	public void schemeNamedWithAnApostropheIsSaved() throws Exception {
		// A table id used by no other row, so the lookup by TABLEID finds only this row.
		String answer = WebApp.invoke(C, "save", "\"O'Brien\"", "\"0\"", "\"TB-QUOTE\"", "\"NAME='Anna'\"");
		assertTrue(answer, answer.contains("\"value\":true"));
		Map row = (Map) DbOper.executeList("defaultds", "SELECT * FROM dbo.JXD7_XT_YY_CXFA WHERE TABLEID='TB-QUOTE'").get(0);
		// The apostrophe is kept exactly as sent.
		assertEquals("O'Brien", row.get("FAMC"));
		assertEquals("NAME='Anna'", row.get("TJSQL"));
	}
}
