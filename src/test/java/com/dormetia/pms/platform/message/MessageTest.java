/*
 * Tests the save and delete methods of Message through Invoke and checks the rows in
 * JXD7_XT_MESSAGE directly. The fixture adds organ O2 with users U2, U3 and U4, and role R2 held
 * by the logged-in admin and U2; U3 is linked only to R3. value reads one scalar as text, and
 * invoke asserts that each call answered true. Each test tags its messages with its own operation
 * ids, so counts from different tests do not mix.
 */
package com.dormetia.pms.platform.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Messages to users, to the users of a role or of an organ (JXD7_XT_MESSAGE), and their deletion. */
public class MessageTest {
	private static final String MESSAGE = "com.dormetia.pms.platform.message.Message";
	private static final String ADMIN = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01";
	private static final String ROOT = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_XT_ORGANISE (ORGANISEID, ORGANISENAME, PREORGANISEID, ORGANISETYPE, SHOWORDER, DATASTATUSID) "
						+ "VALUES ('O2', 'Sales', '" + ROOT + "', 2, 2, 1)",
				"INSERT INTO dbo.JXD7_XT_USER (USERID, USERCODE, USERNAME, DEPTID, COMPID, SHOWORDER, STATUS, DATASTATUSID) "
						+ "VALUES ('U2', 'bob', 'Bob', 'O2', '" + ROOT + "', 2, 1, 1), ('U3', 'carl', 'Carl', 'O2', '" + ROOT + "', 3, 1, 1),"
						+ " ('U4', 'dan', 'Dan', 'O2', '" + ROOT + "', 4, 1, 1)",
				"INSERT INTO dbo.JXD7_XT_ROLE (SHEETID, SHEETNAME, ORGANISEID, SHOWORDER, DATASTATUSID) VALUES ('R2', 'Clerks', '" + ROOT + "', 2, 1)",
				"INSERT INTO dbo.JXD7_XT_USERROLE (USERID, ROLEID) VALUES ('" + ADMIN + "', 'R2'), ('U2', 'R2'), ('U3', 'R3')" });
	}

	private static String value(String sql) throws Exception {
		// String.valueOf turns a null result into "null" instead of throwing, so a missing row
		// fails as a value mismatch.
		return String.valueOf(DbOper.executeQueryObject(sql));
	}

	private static void invoke(String method, String... args) throws Exception {
		String answer = WebApp.invoke(MESSAGE, method, args);
		assertTrue(answer, answer.contains("\"value\":true"));
	}

	@Test
	public void messageToAUserIsSentByTheCurrentUser() throws Exception {
		invoke("saveUserMessage", "\"U2\"", "\"Please sign\"", "\"/flow.do?i=1\"", "\"OP1\"");

		// The sender is the logged-in admin and is not passed in the call.
		assertEquals("U2 " + ADMIN + " Please sign /flow.do?i=1",
				value("SELECT RECEIVER || ' ' || SENDER || ' ' || CONTENTS || ' ' || URL FROM dbo.JXD7_XT_MESSAGE WHERE OPERATIONID = 'OP1'"));
	}

	@Test
	public void messageToARoleOrAnOrganReachesEachOfItsUsers() throws Exception {
		invoke("saveRoleMessage", "\"R2\"", "\"role\"", "\"/r.do\"", "\"OP2\"");
		invoke("saveOeganMessage", "\"O2\"", "\"organ\"", "\"/o.do\"", "\"OP3\"");

		assertEquals("2", value("SELECT COUNT(*) FROM dbo.JXD7_XT_MESSAGE WHERE OPERATIONID = 'OP2' AND RECEIVER IN ('" + ADMIN + "', 'U2')"));
		// Role R2 reaches exactly the admin and U2. U3 holds only R3 and gets nothing.
		assertEquals("2", value("SELECT COUNT(*) FROM dbo.JXD7_XT_MESSAGE WHERE OPERATIONID = 'OP2'"));
		// U4 has no role: a user of the organ all the same
		assertEquals("3", value("SELECT COUNT(*) FROM dbo.JXD7_XT_MESSAGE WHERE OPERATIONID = 'OP3' AND RECEIVER IN ('U2', 'U3', 'U4')"));
		assertEquals("3", value("SELECT COUNT(*) FROM dbo.JXD7_XT_MESSAGE WHERE OPERATIONID = 'OP3'"));
	}

	@Test
	public void deletionRemovesOnlyTheMessagesItNames() throws Exception {
		// A JSON array of receivers gives one row per receiver.
		invoke("saveUserMessage", "[\"U2\",\"U3\"]", "\"a\"", "\"/a.do\"", "\"OP4\"");
		invoke("saveUserMessage", "[\"U2\",\"U3\"]", "\"b\"", "\"/b.do\"", "\"OP5\"");
		invoke("saveUserMessage", "\"U3\"", "\"c\"", "\"/c.do\"", "\"OP6\"");

		invoke("delMessageByOperatID", "\"OP4\"");
		// delMessage takes a raw WHERE condition, so only the U2 row of OP5 is removed.
		invoke("delMessage", "\"OPERATIONID = 'OP5' AND RECEIVER = 'U2'\"");

		// The query must return exactly one row. All of OP4 is gone and only U3's row of OP5
		// remains.
		assertEquals("OP5 U3", value("SELECT OPERATIONID || ' ' || RECEIVER FROM dbo.JXD7_XT_MESSAGE WHERE OPERATIONID IN ('OP4', 'OP5')"));
		assertEquals("1", value("SELECT COUNT(*) FROM dbo.JXD7_XT_MESSAGE WHERE OPERATIONID = 'OP6'"));
	}
}
