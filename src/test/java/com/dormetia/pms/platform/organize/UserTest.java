/*
 * Checks password login through WebApp against User, and that ending a session logs its user out.
 * Each test opens a new browser so that sessions do not mix. start seeds a second user, clerk,
 * whose stored password hash is that of 888888. text() turns numeric character references back
 * into characters so the login error message can be matched as written. sessionEndLogsTheUserOut
 * keeps two sessions at once by saving and restoring the default CookieHandler.
 */
package com.dormetia.pms.platform.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Log in with a password through Invoke on User, and out when the session ends (SessionListener). */
public class UserTest {
	static final String USER = "com.dormetia.pms.platform.organize.User";
	/**
	 * User id of the seeded clerk, checked with User.userIsOnline and in the log table.
	 */
	static final String CLERK = "6A1F3C2E-8B4D-4E7A-9F10-0000000C1E01";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		// a second user, password 888888 (its MD5 as the program stores it)
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USER (USERID, USERCODE, USERNAME, PASSWD, PASSWORDEXPIRES, DEPTID,"
				+ " COMPID, SHOWORDER, STATUS, DATASTATUSID) VALUES ('" + CLERK + "', 'clerk', 'Clerk',"
				+ " '21218CCA77804D2BA1922C33E0151105', '2099-12-31 23:59:59', '0E856A37-4E31-4514-B514-14B0DF2BFE1E',"
				+ " '0E856A37-4E31-4514-B514-14B0DF2BFE1E', 2, 0, 1)");
	}

	/** The answer with the character references of Invoke's escaped message turned back into characters. */
	static String text(String answer) {
		// Each &#NNN; reference becomes the character with that decimal code, so &#65; becomes A.
		Matcher m = Pattern.compile("&#(\\d+);").matcher(answer);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, String.valueOf((char) Integer.parseInt(m.group(1))));
		m.appendTail(sb);
		return sb.toString();
	}

	@Test
	public void rightPasswordGivesTheSessionItsUser() throws Exception {
		WebApp.newBrowser();
		// A new browser has no user in its session before login.
		assertTrue(WebApp.invoke(USER, "getCurrentUser").contains("\"value\":null"));
		String answer = WebApp.login("admin", "888888");
		assertTrue(answer, answer.contains("\"success\":true"));
		String current = WebApp.invoke(USER, "getCurrentUser");
		assertTrue(current, current.contains("\"code\":\"admin\""));
		// userIsOnline is read directly in this JVM, so the login made over HTTP must show in the
		// same process.
		assertTrue(User.userIsOnline("6A1F3C2E-8B4D-4E7A-9F10-00000000AD01"));
	}

	@Test
	public void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		// One wrong password and one unknown user must get the same refusal and leave the session
		// empty.
		String[][] tries = { { "admin", "wrong" }, { "nobody", "888888" } };
		for (int i = 0; i < tries.length; i++) {
			WebApp.newBrowser();
			String answer = WebApp.login(tries[i][0], tries[i][1]);
			assertTrue(answer, answer.contains("\"success\":false") && text(answer).contains("用户名或密码错误！"));
			assertTrue(WebApp.invoke(USER, "getCurrentUser").contains("\"value\":null"));
		}
	}

	@Test
	public void sessionEndLogsTheUserOut() throws Exception {
		WebApp.newBrowser();
		WebApp.login("clerk", "888888");
		// Keeps the first browser's cookies so that its session can be ended later.
		CookieHandler first = CookieHandler.getDefault();
		WebApp.newBrowser();
		WebApp.login("clerk", "888888");
		// Ends only the second session; the clerk is still logged in through the first one.
		WebApp.endSession();
		assertTrue("still online in the first session", User.userIsOnline(CLERK));
		// Switches back to the first browser so that endSession ends that session too.
		CookieHandler.setDefault(first);
		WebApp.endSession();
		assertFalse(User.userIsOnline(CLERK));
		assertTrue(WebApp.invoke(USER, "getCurrentUser").contains("\"value\":null"));
		// Expects two clerk log rows of type 6 after two logins and two session ends in this test.
		assertEquals(2, ((Number) DbOper.executeQueryObject(
				"select count(*) from [S].jxd7_xt_log where createuserid = '" + CLERK + "' and czlx = 6")).intValue());
	}
}
