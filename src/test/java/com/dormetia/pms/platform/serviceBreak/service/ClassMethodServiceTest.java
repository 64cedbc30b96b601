/*
 * Starts the application in black-list mode and drives the administrator's lists through Invoke.
 * Two calls to CommWord.getCommword both succeed and leave exactly one registration row.
 * updateToBlack on that row makes the next call fail, and updateToWhite makes it succeed again.
 */
package com.dormetia.pms.platform.serviceBreak.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** In black-list mode (blockorwhite=1) Invoke registers each method it runs; the administrator's lists decide. */
public class ClassMethodServiceTest {
	private static final String SERVICE = "com.dormetia.pms.platform.serviceBreak.service.ClassMethodService";
	private static final String WORDS = "com.dormetia.pms.platform.commWord.service.CommWord";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.config("blockorwhite", "1");
		WebApp.start();
		WebApp.login("admin", "888888");
	}

	private static boolean ok(String answer) {
		return answer.contains("\"success\":true");
	}

	@Test
	public void blackListedMethodIsRefusedUntilWhiteListed() throws Exception {
		// Called twice so that the COUNT check below shows a repeated call does not add a second
		// row.
		assertTrue(ok(WebApp.invoke(WORDS, "getCommword", "\"T1\"")));
		assertTrue(ok(WebApp.invoke(WORDS, "getCommword", "\"T1\"")));
		String where = " FROM dbo.JXD7_XT_CLASSMETHODLIST WHERE CLASSNAME = '" + WORDS + "' AND METHODNAME = 'getCommword'";
		assertEquals("1", String.valueOf(DbOper.executeQueryObject("SELECT COUNT(*)" + where)));
		// This SHEETID is passed to both list services as a one-element JSON array.
		String id = (String) DbOper.executeQueryObject("SELECT SHEETID" + where);

		assertTrue(ok(WebApp.invoke(SERVICE, "updateToBlack", "[\"" + id + "\"]")));
		String answer = WebApp.invoke(WORDS, "getCommword", "\"T1\"");
		assertFalse(answer, ok(answer));

		assertTrue(ok(WebApp.invoke(SERVICE, "updateToWhite", "[\"" + id + "\"]")));
		answer = WebApp.invoke(WORDS, "getCommword", "\"T1\"");
		assertTrue(answer, ok(answer));
	}
}
