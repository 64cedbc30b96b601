/*
 * Tests OrganClient and Organ through Invoke, the way the organisation pages call them. fields
 * builds the escaped field list the pages send, value asserts success and cuts out the JSON value,
 * and q wraps an argument in quotes. Saves answer true. Deletes and moves answer 0 when done and 2
 * when refused, and a refused call leaves the rows as they were.
 */
package com.dormetia.pms.platform.organ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Organs and users through OrganClient and Organ, called by Invoke as the organisation pages call them. */
public class OrganClientTest {
	static final String ROOT = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";
	static final String OC = "com.dormetia.pms.platform.organ.OrganClient";
	static final String O = "com.dormetia.pms.platform.organ.Organ";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		// organ type 2 (department) may hold type 2; nothing may be moved under type 3
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ORGTYPERELA (SHEETID, TYPEID, CHILDTYPEID) VALUES ('T1', 2, '2')");
	}

	/** The field list of the organisation pages: each entry one {fieldName, fieldValue} in a wrapper. */
	private static String fields(String... nameValues) {
		// For example, fields("A","x") gives ["({\"fieldName\":\"A\",\"fieldValue\":\"x\"})"]:
		// each entry is a JSON string holding a parenthesised object. Arguments must come in
		// name/value pairs, because an odd count reads past the end of the array.
		StringBuffer s = new StringBuffer("[");
		for (int i = 0; i < nameValues.length; i += 2)
			s.append(i > 0 ? "," : "").append("\"({\\\"fieldName\\\":\\\"").append(nameValues[i])
					.append("\\\",\\\"fieldValue\\\":\\\"").append(nameValues[i + 1]).append("\\\"})\"");
		return s.append("]").toString();
	}

	private static String value(String answer) {
		assertTrue(answer, answer.contains("\"success\":true"));
		// Takes the text from after "value": up to the last closing brace, so string values keep
		// their quotes. That is why names are compared as "\"Dept A\"".
		return answer.substring(answer.indexOf("\"value\":") + 8, answer.lastIndexOf("}"));
	}

	private static String q(String s) {
		return "\"" + s + "\"";
	}

	@Test
	public void organAndUserAreSavedMovedAndDeleted() throws Exception {
		String dept = "D1000000-0000-0000-0000-000000000001", user = "U1000000-0000-0000-0000-000000000001";
		// the first entry of the parameter and right lists is a header and is skipped
		assertEquals("true", value(WebApp.invoke(OC, "saveOrganInfo", q(dept),
				fields("ORGANISENAME", "Dept A", "PREORGANISEID", ROOT, "ORGANISETYPE", "2"), "[\"\"]", "[\"\",\"" + ROOT + "\"]")));
		assertEquals("\"Dept A\"", value(WebApp.invoke(O, "getOrganName", q(dept))));
		assertTrue(value(WebApp.invoke(O, "getOrganLimit", q(dept))).contains("[\"" + ROOT + "\"]"));
		// A save that sends only the name keeps the parent and type. getOrganSub of ROOT still
		// lists the organ with type code 2.
		assertEquals("true", value(WebApp.invoke(OC, "saveOrganInfo", q(dept), fields("ORGANISENAME", "Dept B"), "[\"\"]", "[\"\"]")));
		assertEquals("\"Dept B\"", value(WebApp.invoke(O, "getOrganName", q(dept))));
		assertTrue(value(WebApp.invoke(O, "getOrganSub", q(ROOT))).contains("\"organName\":\"Dept B\",\"organTypeCode\":2"));

		assertEquals("true", value(WebApp.invoke(OC, "saveUserInfo", q(user),
				fields("USERCODE", "u1", "USERNAME", "User One", "DEPTID", dept), "[\"\"]", "[\"\"]")));
		assertEquals("\"Dept B\"", value(WebApp.invoke(O, "getUserOrganName", q(user))));
		// Answers true when code u1 belongs to a user other than the given id, and false for that
		// user's own id.
		assertEquals("true", value(WebApp.invoke(OC, "isReSetUserCode", q("another"), q("u1"))));
		assertEquals("false", value(WebApp.invoke(OC, "isReSetUserCode", q(user), q("u1"))));
		assertEquals("true", value(WebApp.invoke(OC, "initUserPassWord", "[\"" + user + "\"]")));
		// initUserPassWord stores this fixed PASSWD value for each listed user.
		assertEquals("21557495541508B13B0D535B0559EB42",
				DbOper.executeQueryObject("SELECT PASSWD FROM [S].JXD7_XT_USER WHERE USERID = '" + user + "'"));

		// an organ with a user in it stays
		assertEquals("2", value(WebApp.invoke(OC, "deleteOrgan", "[\"" + dept + "\"]")));
		assertEquals("0", value(WebApp.invoke(OC, "moveUser", "[\"" + user + "\"]", q(ROOT))));
		assertEquals("\"Root\"", value(WebApp.invoke(O, "getUserOrganName", q(user))));
		assertEquals("0", value(WebApp.invoke(OC, "deleteUser", "[\"" + user + "\"]")));
		assertEquals("0", value(WebApp.invoke(OC, "deleteOrgan", "[\"" + dept + "\"]")));
		assertNull(DbOper.executeQueryObject("SELECT ORGANISEID FROM [S].JXD7_XT_ORGANISE WHERE ORGANISEID = '" + dept + "'"));
		assertNull(DbOper.executeQueryObject("SELECT USERID FROM [S].JXD7_XT_USER WHERE USERID = '" + user + "'"));
	}

	@Test
	public void organRenamedWithAnApostropheIsSaved() throws Exception {
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ORGANISE (ORGANISEID, ORGANISENAME, PREORGANISEID, ORGANISETYPE)"
				+ " VALUES ('D4', 'Dept 4', '" + ROOT + "', 2)");
		// A name with a single quote must be saved and read back unchanged.
		assertEquals("true", value(WebApp.invoke(OC, "saveOrganInfo", q("D4"), fields("ORGANISENAME", "O'Brien Ltd"), "[\"\"]", "[\"\"]")));
		assertEquals("O'Brien Ltd", DbOper.executeQueryObject("SELECT ORGANISENAME FROM [S].JXD7_XT_ORGANISE WHERE ORGANISEID = 'D4'"));
	}

	@Test
	public void movesAndDeletesThatBreakTheTreeOrTheFlowsAreRefused() throws Exception {
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ORGANISE (ORGANISEID, ORGANISENAME, PREORGANISEID, ORGANISETYPE)"
				+ " VALUES ('D2', 'Dept 2', '" + ROOT + "', 2)");
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ORGANISE (ORGANISEID, ORGANISENAME, PREORGANISEID, ORGANISETYPE)"
				+ " VALUES ('D3', 'Dept 3', '" + ROOT + "', 2)");
		// the root has organs below it
		assertEquals("2", value(WebApp.invoke(OC, "deleteOrgan", "[\"" + ROOT + "\"]")));
		// a department goes under a department, not under an organ of type 3
		assertEquals("2", value(WebApp.invoke(OC, "moveOrgan", "[\"D3\"]", q("D2"), q("3"))));
		assertEquals("0", value(WebApp.invoke(OC, "moveOrgan", "[\"D3\"]", q("D2"), q("2"))));
		// The regex cuts preOrganId out of the answer to confirm that D3 now sits under D2.
		assertEquals("\"D2\"", value(WebApp.invoke(O, "getOrganInfo", q("D3"))).replaceAll(".*\"preOrganId\":(\"[^\"]*\").*", "$1"));

		// a user with an open flow step is not deleted
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USER (USERID, USERCODE, USERNAME, DEPTID) VALUES ('U2', 'u2', 'User Two', 'D2')");
		// An operator row in flow F1 names U2. deleteUser then answers 2 and the user row stays.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_WF_OPERATOR (FLOWINSTANCEID, NODEINSTANCEID, OPERATOR, OPERATORNAME)"
				+ " VALUES ('F1', 1, 'U2', 'User Two')");
		assertEquals("2", value(WebApp.invoke(OC, "deleteUser", "[\"U2\"]")));
		assertEquals("u2", DbOper.executeQueryObject("SELECT USERCODE FROM [S].JXD7_XT_USER WHERE USERID = 'U2'"));
	}
}
