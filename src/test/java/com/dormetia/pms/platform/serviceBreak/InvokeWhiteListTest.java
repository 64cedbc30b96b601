/*
 * Starts the application in white-list mode and seeds two approved rows, one for login and one for
 * updateToWhite, so that the test can log in and approve methods. It then checks that an unlisted
 * CommWord method is refused, looks up the STATUS 0 row that the refused call left, and approves
 * that row through Invoke. After the approval the same call must succeed.
 */
package com.dormetia.pms.platform.serviceBreak;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** In white-list mode (blockorwhite=2) Invoke runs only the methods the administrator has white-listed. */
public class InvokeWhiteListTest {
	private static final String SERVICE = "com.dormetia.pms.platform.serviceBreak.service.ClassMethodService";
	private static final String WORDS = "com.dormetia.pms.platform.commWord.service.CommWord";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.config("blockorwhite", "2");
		WebApp.start();
		// Without these two STATUS 2 rows, white-list mode would refuse the admin login below and
		// the updateToWhite call that the test depends on.
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_XT_CLASSMETHODLIST (SHEETID, CLASSNAME, METHODNAME, STATUS) VALUES "
						+ "('M1', 'com.dormetia.pms.platform.organize.User', 'login', 2), ('M2', '" + SERVICE + "', 'updateToWhite', 2)" });
		WebApp.login("admin", "888888");
	}

	/**
	 * Reads the success flag from the raw JSON reply text without parsing it.
	 */
	private static boolean ok(String answer) {
		return answer.contains("\"success\":true");
	}

	@Test
	public void methodOutsideTheWhiteListIsRefusedUntilWhiteListed() throws Exception {
		assertFalse(ok(WebApp.invoke(WORDS, "getCommword", "\"T1\"")));
		// The refused call is expected to have registered the method with STATUS 0, and this query
		// returns that row's SHEETID for the approval.
		String id = (String) DbOper.executeQueryObject("SELECT SHEETID FROM dbo.JXD7_XT_CLASSMETHODLIST WHERE CLASSNAME = '"
				+ WORDS + "' AND METHODNAME = 'getCommword' AND STATUS = 0");

		assertTrue(ok(WebApp.invoke(SERVICE, "updateToWhite", "[\"" + id + "\"]")));
		String answer = WebApp.invoke(WORDS, "getCommword", "\"T1\"");
		assertTrue(answer, ok(answer));
	}
}
