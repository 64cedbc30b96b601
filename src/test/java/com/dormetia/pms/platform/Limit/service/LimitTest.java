/*
 * Boots the web application, logs in as admin and inserts two data rights that read the same
 * resource. The tests then call the Limit and ButtonLimit services through WebApp.invoke and check
 * both the JSON answers and the rows the services write. The setup runs once before all tests, so
 * every test shares its rows. value() unwraps each answer, which means each call it reads must
 * report success. MINE is granted to the administrators' role and OTHERS to another user, and the
 * policy, data and SQL checks depend on that split.
 */
package com.dormetia.pms.platform.Limit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Rights: data rights (Limit) and button rights (ButtonLimit), by Invoke. */
public class LimitTest {
	/**
	 * Passed as the organ entry in the button-rights test and expected back in the organ list of
	 * selectLimitActor.
	 */
	static final String ROOT = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";
	/**
	 * Id of the logged-in admin user; the button test expects it stored next to the name
	 * Administrator.
	 */
	static final String ADMIN = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01";
	/**
	 * Named as the holding role in MINE's consumer row and passed as the role entry in the button
	 * test.
	 */
	static final String ADMIN_ROLE = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD02";
	// for the administrators' role, over the users whose code is admin
	static final String MINE = "1A000000-0000-0000-0000-000000000001";
	// for one other user only, over the same data
	static final String OTHERS = "1A000000-0000-0000-0000-000000000002";
	/**
	 * Class name that Invoke resolves for the data-right calls.
	 */
	static final String L = "com.dormetia.pms.platform.Limit.service.Limit";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		List sql = new ArrayList();
		// Both rights read from the defaultds data source.
		sql.add("INSERT INTO [S].JXD7_XT_QX_LIMIT (LIMITID, LIMITNAME, DATASOURCENAME) VALUES ('" + MINE + "', 'mine', 'defaultds')");
		sql.add("INSERT INTO [S].JXD7_XT_QX_LIMIT (LIMITID, LIMITNAME, DATASOURCENAME) VALUES ('" + OTHERS + "', 'others', 'defaultds')");
		// Consumer type 1 holds a JSON array of role ids, here the administrators' role.
		sql.add("INSERT INTO [S].JXD7_XT_QX_LIMITCONSUMER (LIMITID, SHOWORDER, CONSUMERTYPE, PARAMETERS) VALUES ('" + MINE
				+ "', 1, 1, '[\"" + ADMIN_ROLE + "\"]')");
		// Consumer type 3 holds [id, name] pairs of users; the same layout is asserted for saved
		// button rights below.
		sql.add("INSERT INTO [S].JXD7_XT_QX_LIMITCONSUMER (LIMITID, SHOWORDER, CONSUMERTYPE, PARAMETERS) VALUES ('" + OTHERS
				+ "', 1, 3, '[[\"U9\",\"User Nine\"]]')");
		// RS1 selects USERCODE,USERNAME from the user table under USERCODE='admin'. The doubled
		// quotes are SQL escapes, so the stored text has single quotes, and getLimitSql later
		// returns that text as stored.
		sql.add("INSERT INTO [S].JXD7_XT_QX_RESOURCE (RESOURCEID, RESOURCENAME, LEVELTYPE, PARAMETERS) VALUES ('RS1', 'admins', 1,"
				+ " '[\"r\",[\"USERCODE,USERNAME\",\"[S].JXD7_XT_USER\",\"USERCODE=''admin''\"]]')");
		// Both rights share RS1, so the consumer alone decides each outcome.
		sql.add("INSERT INTO [S].JXD7_XT_QX_LIMITRESOURCE (LIMITID, RESOURCEID, SHOWORDER) VALUES ('" + MINE + "', 'RS1', '1')");
		sql.add("INSERT INTO [S].JXD7_XT_QX_LIMITRESOURCE (LIMITID, RESOURCEID, SHOWORDER) VALUES ('" + OTHERS + "', 'RS1', '1')");
		DbOper.executeNonQuery(sql);
	}

	/**
	 * Fails with the whole answer as the message unless it reports success. It then takes the text
	 * from just after "value": (8 characters) up to the last closing brace, which assumes value is
	 * the last key. For {"success":true,"value":"(1=2)"} it returns "(1=2)" with its quotes kept.
	 */
	private static String value(String answer) {
		assertTrue(answer, answer.contains("\"success\":true"));
		return answer.substring(answer.indexOf("\"value\":") + 8, answer.lastIndexOf("}"));
	}

	@Test
	public void dataRightsFollowTheConsumersAndResources() throws Exception {
		String p = "[\"x\"]";
		// A single id goes as a JSON string: true for MINE, whose role the admin holds, and false
		// for OTHERS, which belongs to another user.
		assertEquals("true", value(WebApp.invoke(L, "getLimitPolicy", "\"" + MINE + "\"", p)));
		assertEquals("false", value(WebApp.invoke(L, "getLimitPolicy", "\"" + OTHERS + "\"", p)));
		// one of several is enough; ids that are not 36 long are passed over
		assertEquals("true", value(WebApp.invoke(L, "getLimitPolicy", "[\"short\",\"" + OTHERS + "\",\"" + MINE + "\"]", p)));
		// With only OTHERS left after the skipped short id, no listed right applies.
		assertEquals("false", value(WebApp.invoke(L, "getLimitPolicy", "[\"short\",\"" + OTHERS + "\"]", p)));

		// A held right answers with the rows of RS1's query.
		String data = value(WebApp.invoke(L, "getLimitData", "\"" + MINE + "\"", p));
		assertTrue(data, data.contains("\"USERCODE\":\"admin\"") && data.contains("\"USERNAME\":\"Administrator\""));
		// A right the user lacks answers with JSON null.
		assertEquals("null", value(WebApp.invoke(L, "getLimitData", "\"" + OTHERS + "\"", p)));

		// A held right gives the resource's condition as stored.
		assertEquals("\"USERCODE='admin'\"", value(WebApp.invoke(L, "getLimitSql", "\"" + MINE + "\"", p)));
		// A right that is not held gives (1=2), a condition no row meets.
		assertEquals("\"(1=2)\"", value(WebApp.invoke(L, "getLimitSql", "\"" + OTHERS + "\"", p)));
		// For a list, each right's condition is bracketed and joined with OR in the given order,
		// and the result starts with a space.
		assertEquals("\" ((1=2)) OR (USERCODE='admin')\"",
				value(WebApp.invoke(L, "getLimitSql", "[\"" + OTHERS + "\",\"" + MINE + "\"]", p)));
	}

	@Test
	public void buttonRightsAreGivenToUsersRolesAndOrgans() throws Exception {
		String b = "com.dormetia.pms.platform.Limit.service.ButtonLimit";
		// the first entry of each list is a header and is skipped
		assertEquals("true", value(WebApp.invoke(b, "saveButtonActor", "\"B1\"", "[\"\",\"" + ADMIN + "\"]",
				"[\"\",\"" + ADMIN_ROLE + "\"]", "[\"\",\"" + ROOT + "\"]")));
		// selectLimitActor answers with three ArrayLists in the order roles, organs, users, each
		// wrapped in JSClass.extend. The save takes them in a different order: users, roles,
		// organs.
		assertEquals("JSClass.extend([JSClass.extend([\"" + ADMIN_ROLE + "\"],\"java.util.ArrayList\"),JSClass.extend([\"" + ROOT
				+ "\"],\"java.util.ArrayList\"),JSClass.extend([\"" + ADMIN + "\"],\"java.util.ArrayList\")],\"java.util.ArrayList\")",
				value(WebApp.invoke(b, "selectLimitActor", "\"B1\"")));
		// Users are stored under consumer type 3 as [id, name] pairs, with the name filled in from
		// the user table.
		String users = (String) DbOper.executeQueryObject("SELECT PARAMETERS FROM [S].JXD7_XT_QX_LIMITCONSUMER"
				+ " WHERE LIMITID = 'B1' AND CONSUMERTYPE = 3");
		assertEquals("[[\"" + ADMIN + "\",\"Administrator\"]]", users);
		// saved again with the roles only: the users and organs go
		WebApp.invoke(b, "saveButtonActor", "\"B1\"", "[\"\"]", "[\"\",\"R2\"]", "[\"\"]");
		// Lists that were left empty come back as empty ArrayLists rather than being dropped.
		assertEquals("JSClass.extend([JSClass.extend([\"R2\"],\"java.util.ArrayList\"),JSClass.extend([],\"java.util.ArrayList\"),"
				+ "JSClass.extend([],\"java.util.ArrayList\")],\"java.util.ArrayList\")", value(WebApp.invoke(b, "selectLimitActor", "\"B1\"")));
	}

	@Test
	public void aButtonRightIsGivenToAUserWithAnApostropheInTheName() throws Exception {
		// A user whose name holds an apostrophe, inserted with SQL's doubled quote.
		String u = "6A1F3C2E-8B4D-4E7A-9F10-0000000B0B01";
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USER (USERID, USERCODE, USERNAME) VALUES ('" + u + "', 'obrien', 'O''Brien')");
		assertEquals("true", value(WebApp.invoke("com.dormetia.pms.platform.Limit.service.ButtonLimit", "saveButtonActor", "\"B2\"",
				"[\"\",\"" + u + "\"]", "[\"\"]", "[\"\"]")));
		// The stored JSON must hold one plain apostrophe, so the save must neither fail on the
		// quote nor double it.
		assertEquals("[[\"" + u + "\",\"O'Brien\"]]", DbOper.executeQueryObject("SELECT PARAMETERS FROM [S].JXD7_XT_QX_LIMITCONSUMER"
				+ " WHERE LIMITID = 'B2' AND CONSUMERTYPE = 3"));
	}
}
