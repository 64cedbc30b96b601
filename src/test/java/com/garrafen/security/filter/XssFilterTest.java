/*
 * Tests the filter with defenseSQLInjection on. A script in an Invoke argument gets status 512,
 * yet a normal login just after still succeeds. A union select in a page parameter gets 511, with
 * or without _blind=1.
 */
package com.garrafen.security.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/** With defenseSQLInjection on, a request parameter that matches defenseSQLInjectionReg stops the request. */
public class XssFilterTest {
	static final String INVOKE = "/servlet/com.dormetia.pms.platform.serviceBreak.Invoke";

	@BeforeClass
	public static void start() throws Exception {
		// Set before start so the started application runs with the defence enabled.
		WebApp.config("defenseSQLInjection", "true");
		WebApp.start();
	}

	@Test
	public void maliciousInvokeArgumentIsRefusedWith512() throws Exception {
		WebApp.post(INVOKE, "_c", "com.dormetia.pms.platform.organize.User", "_m", "login", "_p0", "\"<script>alert(1)</script>\"",
				"_p1", "\"888888\"");
		assertEquals(512, WebApp.status);
		// The refused request does not stop a later, clean one from being served.
		String answer = WebApp.login("admin", "888888");
		assertEquals(200, WebApp.status);
		assertTrue(answer, answer.contains("\"success\":true"));
	}

	@Test
	public void maliciousPageParameterIsRefusedWith511EvenWithBlind() throws Exception {
		WebApp.get("/error.jsp?q=1+union+select+passwd+from+jxd7_xt_user");
		assertEquals(511, WebApp.status);
		WebApp.get("/error.jsp?q=1+union+select+passwd+from+jxd7_xt_user&_blind=1");
		assertEquals(511, WebApp.status);
	}
}
