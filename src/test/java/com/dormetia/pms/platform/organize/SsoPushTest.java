/*
 * Pushes organ and user changes to subsystems through Sso's invoke* methods and checks the
 * database after each push. The @BeforeClass method registers two subsystem URLs in
 * SSO_SUBSYSTEMMSG: first one on port 1 that does not answer, then this application's own
 * /services/Sso. The pushes therefore land back in this same database. call() asserts only that
 * the answer reports success. The main test runs in a fixed order: the organ is created before its
 * user, each item is added before it is modified, and deletes come last.
 */
package com.dormetia.pms.platform.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Pushing user and organ changes to the subsystems (Sso.invoke*, by Invoke): the subsystem here is the Axis
 * service Sso of this same application (/services/Sso), after one subsystem that does not answer.
 */
public class SsoPushTest {
	/**
	 * Parent organ for the pushed organ SD1 and for user SU2.
	 */
	static final String ROOT = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";
	static final String SSO = "com.dormetia.pms.platform.organize.Sso";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		// Nothing answers on port 1, yet the calls must still succeed and the rows still appear,
		// so a failing subsystem does not stop the push to the next one.
		DbOper.executeNonQuery("INSERT INTO [S].SSO_SUBSYSTEMMSG (SERVICEURL, SHOWORDER) VALUES ('http://localhost:1/pms/services/Sso', '1')");
		// SHOWORDER 2 puts the working service after the failing one.
		DbOper.executeNonQuery("INSERT INTO [S].SSO_SUBSYSTEMMSG (SERVICEURL, SHOWORDER) VALUES ('http://localhost:"
				+ WebApp.port + "/pms/services/Sso', '2')");
	}

	private static void call(String method, String... args) throws Exception {
		String answer = WebApp.invoke(SSO, method, args);
		assertTrue(answer, answer.contains("\"success\":true"));
	}

	@Test
	public void changesReachTheSubsystem() throws Exception {
		call("invokeAddOrg", "\"SD1\"", "\"Sub Dept\"", "\"" + ROOT + "\"");
		// The pushed organ is stored under the parent given in the call.
		assertEquals(ROOT, DbOper.executeQueryObject("SELECT PREORGANISEID FROM [S].JXD7_XT_ORGANISE WHERE ORGANISEID = 'SD1'"));
		call("invokeModifyOrg", "\"SD1\"", "\"Sub Dept 2\"", "\"" + ROOT + "\"");
		assertEquals("Sub Dept 2", DbOper.executeQueryObject("SELECT ORGANISENAME FROM [S].JXD7_XT_ORGANISE WHERE ORGANISEID = 'SD1'"));

		call("invokeAddUser", "\"SU1\"", "\"su1\"", "\"Sub User\"", "\"SD1\"");
		assertEquals("Sub User", DbOper.executeQueryObject("SELECT USERNAME FROM [S].JXD7_XT_USER WHERE USERID = 'SU1'"));
		call("invokeModifyUser", "\"SU1\"", "\"su1\"", "\"Sub User 2\"", "\"SD1\"");
		assertEquals("Sub User 2", DbOper.executeQueryObject("SELECT USERNAME FROM [S].JXD7_XT_USER WHERE USERID = 'SU1'"));

		call("invokeDeleteOrg", "\"SD1\"");
		// A null scalar result means the row is gone.
		assertNull(DbOper.executeQueryObject("SELECT ORGANISEID FROM [S].JXD7_XT_ORGANISE WHERE ORGANISEID = 'SD1'"));
		call("invokeDeleteUser", "\"SU1\"");
		assertNull(DbOper.executeQueryObject("SELECT USERID FROM [S].JXD7_XT_USER WHERE USERID = 'SU1'"));
	}

	@Test
	public void aNameWithAnApostropheReachesTheSubsystem() throws Exception {
		// The user name carries an apostrophe through the SOAP push into the SQL insert.
		call("invokeAddUser", "\"SU2\"", "\"obrien\"", "\"O'Brien\"", "\"" + ROOT + "\"");
		assertEquals("O'Brien", DbOper.executeQueryObject("SELECT USERNAME FROM [S].JXD7_XT_USER WHERE USERID = 'SU2'"));
	}
}
