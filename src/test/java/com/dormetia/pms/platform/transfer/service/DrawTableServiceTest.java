/*
 * Seeds user W with roles R1 and R2 and membership in group G1. The single test then copies and
 * replaces these rights towards users S1 and S2 through Invoke, counting rows after each step. The
 * steps must run in this order, because each count depends on the steps before it: S2 receives R2
 * after R2 was already copied to S1, and the group replace follows the group copy.
 */
package com.dormetia.pms.platform.transfer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Handing rights from one user to another (DrawTableService), by Invoke: copying keeps them, replacing moves them. */
public class DrawTableServiceTest {
	static final String D = "com.dormetia.pms.platform.transfer.service.DrawTableService";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USERROLE (USERID, ROLEID) VALUES ('W', 'R1')");
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USERROLE (USERID, ROLEID) VALUES ('W', 'R2')");
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_QX_USERGROUP (SHEETID, GROUPID, USERID, USERTYPE) VALUES ('G-W', 'G1', 'W', 0)");
	}

	private static int count(String sql) throws Exception {
		// COUNT(*) may come back as any Number type from the driver, so it is read through Number.
		return ((Number) DbOper.executeQueryObject(sql)).intValue();
	}

	private static void ok(String answer) {
		assertTrue(answer, answer.contains("\"value\":true"));
	}

	@Test
	public void rolesAndGroupsAreCopiedOrHandedOver() throws Exception {
		// The role ids go as one comma-separated string.
		ok(WebApp.invoke(D, "copyQX_role", "\"W\"", "\"S1\"", "\"R1,R2\""));
		// Copying R1 a second time must not duplicate it, so S1 still ends with two rows.
		ok(WebApp.invoke(D, "copyQX_role", "\"W\"", "\"S1\"", "\"R1\""));
		assertEquals(2, count("SELECT COUNT(*) FROM [S].JXD7_XT_USERROLE WHERE USERID = 'S1'"));
		// A copy leaves both of W's roles in place.
		assertEquals(2, count("SELECT COUNT(*) FROM [S].JXD7_XT_USERROLE WHERE USERID = 'W'"));

		// A replace moves R2: S2 gains it and W loses it, while S1's earlier copy stays.
		ok(WebApp.invoke(D, "replaceQX_role", "\"W\"", "\"S2\"", "\"R2\""));
		assertEquals(1, count("SELECT COUNT(*) FROM [S].JXD7_XT_USERROLE WHERE USERID = 'S2' AND ROLEID = 'R2'"));
		assertEquals(0, count("SELECT COUNT(*) FROM [S].JXD7_XT_USERROLE WHERE USERID = 'W' AND ROLEID = 'R2'"));

		// Groups are passed as a JSON array of membership rows, each with its SHEETID and GROUPID.
		ok(WebApp.invoke(D, "copyQX_group", "\"W\"", "\"S1\"", "[{\"SHEETID\":\"G-W\",\"GROUPID\":\"G1\"}]"));
		assertEquals(1, count("SELECT COUNT(*) FROM [S].JXD7_QX_USERGROUP WHERE USERID = 'W'"));
		ok(WebApp.invoke(D, "replaceQX_group", "\"W\"", "\"S2\"", "[{\"SHEETID\":\"G-W\",\"GROUPID\":\"G1\"}]"));
		// After the replace W has no membership left, while S1 (by copy) and S2 (by replace) both
		// hold G1.
		assertEquals(0, count("SELECT COUNT(*) FROM [S].JXD7_QX_USERGROUP WHERE USERID = 'W'"));
		assertEquals(1, count("SELECT COUNT(*) FROM [S].JXD7_QX_USERGROUP WHERE USERID = 'S1' AND GROUPID = 'G1'"));
		assertEquals(1, count("SELECT COUNT(*) FROM [S].JXD7_QX_USERGROUP WHERE USERID = 'S2' AND GROUPID = 'G1'"));
	}
}
