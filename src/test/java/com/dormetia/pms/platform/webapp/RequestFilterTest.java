/*
 * Logs the administrator in on one cookie store, then alternates five times between a fresh store
 * and that one. User.getCurrentUser must see no user from the fresh store and admin from the kept
 * one.
 */
package com.dormetia.pms.platform.webapp;

import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;

import org.junit.BeforeClass;
import org.junit.Test;

/** RequestFilter gives each request the context of its own session (Global.getContext, on pooled threads). */
public class RequestFilterTest {
	static final String USER = "com.dormetia.pms.platform.organize.User";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@Test
	public void eachRequestSeesItsOwnSession() throws Exception {
		WebApp.newBrowser();
		WebApp.login("admin", "888888");
		// The default CookieHandler now holds the admin session's cookie, and keeping it lets the
		// loop switch back to that session.
		CookieHandler admin = CookieHandler.getDefault();
		// The sessions alternate on every pass, so context held over from the previous request
		// would show up as the wrong user.
		for (int i = 0; i < 5; i++) {
			WebApp.newBrowser();
			String other = WebApp.invoke(USER, "getCurrentUser");
			// Without a logged-in session the call still succeeds but returns a null value.
			assertTrue(other, other.contains("\"success\":true") && other.contains("\"value\":null"));
			CookieHandler.setDefault(admin);
			String own = WebApp.invoke(USER, "getCurrentUser");
			assertTrue(own, own.contains("\"code\":\"admin\""));
		}
	}
}
