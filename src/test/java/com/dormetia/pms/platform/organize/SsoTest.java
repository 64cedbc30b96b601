package com.dormetia.pms.platform.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Single sign-on: a logged-in user takes a signal key (Sso.getSignalKey); a subsystem's session then logs in
 * with it (Sso.loginBySignalKey), which asks this application's Sso SOAP service who the key belongs to.
 */
public class SsoTest {
	static final String SSO = "com.dormetia.pms.platform.organize.Sso";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_USER (USERID, USERCODE, USERNAME, PASSWD, PASSWORDEXPIRES, DEPTID,"
				+ " COMPID, SHOWORDER, STATUS, DATASTATUSID) VALUES ('6A1F3C2E-8B4D-4E7A-9F10-0000000C1E01', 'clerk', 'Clerk',"
				+ " '21218CCA77804D2BA1922C33E0151105', '2099-12-31 23:59:59', '0E856A37-4E31-4514-B514-14B0DF2BFE1E',"
				+ " '0E856A37-4E31-4514-B514-14B0DF2BFE1E', 2, 0, 1)");
		// a key issued two minutes ago: past its one minute
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_SIGNALKEY (SSOID, USERCODE, CREATETIME) VALUES ('old-key', 'admin', '"
				+ new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 120000))
				+ "')");
	}

	/** Logs the clerk in on a new browser and gives it the key; returns the code of the session's user afterwards. */
	private static String clerkLogsInBy(String key) throws Exception {
		WebApp.newBrowser();
		WebApp.login("clerk", "888888");
		String answer = WebApp.invoke(SSO, "loginBySignalKey", "\"http://localhost:" + WebApp.port + "/pms/services/Sso\"",
				"\"" + key + "\"");
		assertTrue(answer, answer.contains("\"success\":true"));
		Matcher m = Pattern.compile("\"code\":\"(\\w+)\"").matcher(
				WebApp.invoke("com.dormetia.pms.platform.organize.User", "getCurrentUser"));
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void signalKeyLogsTheSubsystemSessionInOnce() throws Exception {
		WebApp.newBrowser();
		WebApp.login("admin", "888888");
		Matcher m = Pattern.compile("\"value\":\"([^\"]+)\"").matcher(WebApp.invoke(SSO, "getSignalKey"));
		assertTrue(m.find());
		String key = m.group(1);
		assertEquals("admin", clerkLogsInBy(key));
		assertEquals("a key serves once", "clerk", clerkLogsInBy(key));
	}

	@Test
	public void expiredSignalKeyIsRefused() throws Exception {
		assertEquals("clerk", clerkLogsInBy("old-key"));
	}
}
