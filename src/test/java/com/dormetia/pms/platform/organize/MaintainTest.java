/*
 * Drives user and role maintenance through WebApp.invoke and checks each result both in the JSON
 * answer and in the database rows. The @BeforeClass method starts the application, logs in as
 * admin, and seeds department D1 under ROOT with users U1 and U2. Every test works on that shared
 * data, and nothing is removed afterwards. value() asserts success and cuts the value out of an
 * answer. users() pulls user ids out of a list that arrives as an escaped JSON string.
 */
package com.dormetia.pms.platform.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** User and role maintenance (Maintain, UserMaintain, MiniMaintain.saveRole) and Role/Organize membership, by Invoke. */
public class MaintainTest {
	/**
	 * Parent of the seeded D1; the tests also expect it back from getPreDeptId and use it as an
	 * organ that holds U1 through D1.
	 */
	static final String ROOT = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";
	/**
	 * A user id that no test makes a member of R1 or D1, so it serves as the negative case for
	 * membership and getHasWorkUser.
	 */
	static final String ADMIN = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01";
	/**
	 * Package prefix; each invoke names its class as P plus the simple class name.
	 */
	static final String P = "com.dormetia.pms.platform.organize.";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		// Every invoke in this class runs in the admin session opened here.
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ORGANISE (ORGANISEID, ORGANISENAME, PREORGANISEID, ORGANISETYPE, ORGANISELEVEL)"
				+ " VALUES ('D1', 'Dept 1', '" + ROOT + "', 2, '001001')");
		// U1 starts with password 'old' so the reset test can see it change.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USER (USERID, USERCODE, USERNAME, DEPTID, JOBNUMBER, PASSWD)"
				+ " VALUES ('U1', 'u1', 'User One', 'D1', 'J1', 'old')");
		// U2's code u2 and job number J2 are the table values that checkInfo must report as taken.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USER (USERID, USERCODE, USERNAME, DEPTID, JOBNUMBER)"
				+ " VALUES ('U2', 'u2', 'User Two', 'D1', 'J2')");
	}

	/**
	 * Succeeds only on a successful answer. It returns the text after "value": (eight characters)
	 * up to the last brace, so {"success":true,"value":"1"} gives 1, and string values keep their
	 * quotes, as in "User 1".
	 */
	private static String value(String answer) {
		assertTrue(answer, answer.contains("\"success\":true"));
		return answer.substring(answer.indexOf("\"value\":") + 8, answer.lastIndexOf("}"));
	}

	@Test
	public void roleIsSavedAndItsMembersAreKnown() throws Exception {
		assertEquals("1", value(WebApp.invoke(P + "MiniMaintain", "saveRole", "{\"roleID\":\"R1\",\"roleName\":\"Clerks\","
				+ "\"parentID\":\"D1\",\"showOrder\":\"5\",\"roleIndexPage\":\"/i.jsp\",\"note\":\"n\"}")));
		// saved again: replaced, not doubled
		value(WebApp.invoke(P + "MiniMaintain", "saveRole", "{\"roleID\":\"R1\",\"roleName\":\"Clerks 2\","
				+ "\"parentID\":\"D1\",\"showOrder\":\"6\",\"roleIndexPage\":\"\",\"note\":\"\"}"));
		// One row after two saves of R1 shows that the second save replaced the first.
		assertEquals(1, ((Number) DbOper.executeQueryObject("SELECT COUNT(*) FROM [S].JXD7_XT_ROLE WHERE SHEETID = 'R1'")).intValue());
		String role = value(WebApp.invoke(P + "Role", "getRole", "\"R1\""));
		// showOrder was sent as the string "6" and comes back as the number 6.
		assertTrue(role, role.contains("\"organiseId\":\"D1\"") && role.contains("\"name\":\"Clerks 2\",") && role.contains("\"showOrder\":6"));
		assertEquals("false", value(WebApp.invoke(P + "Maintain", "isRoleNameExists", "\"Clerks 2\"", "\"D1\"")));
		assertEquals("true", value(WebApp.invoke(P + "Maintain", "isRoleNameExists", "\"Clerks 2\"", "\"" + ROOT + "\"")));

		// The membership row is written straight into the table, because no maintenance call is
		// used for it here.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USERROLE (USERID, ROLEID) VALUES ('U1', 'R1')");
		assertEquals("true", value(WebApp.invoke(P + "Role", "isMember", "\"R1\"", "\"U1\"")));
		assertEquals("false", value(WebApp.invoke(P + "Role", "isMember", "\"R1\"", "\"" + ADMIN + "\"")));
		// U1 belongs to D1 through its DEPTID, without any role.
		assertEquals("true", value(WebApp.invoke(P + "Organize", "isMember", "\"D1\"", "\"U1\"")));
		assertEquals("false", value(WebApp.invoke(P + "Organize", "isMember", "\"D1\"", "\"" + ADMIN + "\"")));
		// the members of the organs below count too
		assertEquals("true", value(WebApp.invoke(P + "Organize", "isMember", "\"" + ROOT + "\"", "\"U1\"")));
		String organ = value(WebApp.invoke(P + "Organize", "getOrganize", "\"D1\""));
		assertTrue(organ, organ.contains("\"id\":\"D1\",\"name\":\"Dept 1\""));
	}

	@Test
	public void roleNameWithAnApostropheIsSaved() throws Exception {
		assertEquals("1", value(WebApp.invoke(P + "MiniMaintain", "saveRole", "{\"roleID\":\"R2\",\"roleName\":\"O'Brien's clerks\","
				+ "\"parentID\":\"D1\",\"showOrder\":\"7\",\"roleIndexPage\":\"\",\"note\":\"\"}")));
		assertEquals("O'Brien's clerks", DbOper.executeQueryObject("SELECT SHEETNAME FROM [S].JXD7_XT_ROLE WHERE SHEETID = 'R2'"));
	}

	@Test
	public void userCodesAndJobNumbersMustBeUnique() throws Exception {
		// in the batch: b repeats a's code, c repeats a's job number; against the table: d takes u2, e takes J2;
		// U1 keeps his own code and number
		String checked = value(WebApp.invoke(P + "UserMaintain", "checkInfo", "[{\"userid\":\"a\",\"usercode\":\"x\",\"jobNumber\":\"j\"},"
				+ "{\"userid\":\"b\",\"usercode\":\"x\",\"jobNumber\":\"k\"},{\"userid\":\"c\",\"usercode\":\"y\",\"jobNumber\":\"j\"},"
				+ "{\"userid\":\"U1\",\"usercode\":\"u1\",\"jobNumber\":\"J1\"},{\"userid\":\"d\",\"usercode\":\"u2\",\"jobNumber\":\"m\"},"
				+ "{\"userid\":\"e\",\"usercode\":\"w\",\"jobNumber\":\"J2\"}]"));
		// The answer holds two lists separated by "],[". The first lists duplicated codes and the
		// second duplicated job numbers.
		String[] lists = checked.split("\\],\\[");
		assertEquals(checked, 2, lists.length);
		// b repeats a's code x, and d takes u2 from the table; a, the first holder, is not
		// reported.
		assertEquals(checked, "bd", users(lists[0]));
		// c repeats a's job number j, and e takes J2; U1 matching its own row is not a conflict.
		assertEquals(checked, "ce", users(lists[1]));

		assertEquals("true", value(WebApp.invoke(P + "Maintain", "isUserCodeExists", "\"u1\"", "\"other\"")));
		// The code u1 counts as existing for any user id but U1's own.
		assertEquals("false", value(WebApp.invoke(P + "Maintain", "isUserCodeExists", "\"u1\"", "\"U1\"")));
	}

	private static String users(String list) {
		StringBuffer ids = new StringBuffer();
		// The quotes around userid are backslash-escaped in the answer, hence the doubled escapes.
		// Matches are concatenated in order, so b then d gives "bd".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("userid\\\\\":\\\\\"(\\w+)").matcher(list);
		while (m.find())
			ids.append(m.group(1));
		return ids.toString();
	}

	@Test
	public void maintainReadsAndWritesSingleValues() throws Exception {
		String m = P + "Maintain";
		assertEquals("true", value(WebApp.invoke(m, "resetUserPassword", "[\"U1\"]")));
		// Only asserts that the stored password no longer equals 'old', whatever the new value is.
		assertTrue(!"old".equals(DbOper.executeQueryObject("SELECT PASSWD FROM [S].JXD7_XT_USER WHERE USERID = 'U1'")));
		// The arguments are column, value, table and where clause; the answer is 1 for the one
		// user row.
		assertEquals("1", value(WebApp.invoke(m, "setValue", "\"USERNAME\"", "\"User 1\"", "\"JXD7_XT_USER\"", "\"USERID='U1'\"")));
		// The answer has the COMCOL$;$ prefix, then the asked-for columns in order joined by #,#.
		assertEquals("\"COMCOL$;$User 1#,#u1\"", value(WebApp.invoke(m, "getValue", "\"defaultds\"", "\"[S].\"",
				"\"USERNAME,USERCODE\"", "\"JXD7_XT_USER\"", "\"USERID='U1'\"")));
		assertEquals("\"" + ROOT + "\"", value(WebApp.invoke(m, "getPreDeptId", "\"D1\"")));
		// This operator row gives U1 work, so getHasWorkUser names only U1 (by its updated name)
		// and not ADMIN.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_WF_OPERATOR (FLOWINSTANCEID, NODEINSTANCEID, OPERATOR, OPERATORNAME)"
				+ " VALUES ('F1', 1, 'U1', 'User 1')");
		assertEquals("\"User 1\"", value(WebApp.invoke(m, "getHasWorkUser", "[\"U1\",\"" + ADMIN + "\"]")));
		// A value with an apostrophe must be stored as typed.
		assertEquals("1", value(WebApp.invoke(m, "setValue", "\"USERNAME\"", "\"Ann O'Brien\"", "\"JXD7_XT_USER\"", "\"USERID='U1'\"")));
		assertEquals("Ann O'Brien", DbOper.executeQueryObject("SELECT USERNAME FROM [S].JXD7_XT_USER WHERE USERID = 'U1'"));
	}
}
