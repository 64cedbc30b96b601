/*
 * Stores upgrade SQL for a version through AssertSqlService.updateSQL, then reads it back both
 * through the service and straight from JXD7_XT_ALTERSYSTABLESQL. updateSQL takes three arguments:
 * the new SQL keyed by database type, a map of the types marked as changed, and the version. Each
 * test uses its own version so their rows do not collide. value() reads the first column of the
 * first row as text, and a null becomes "null".
 */
package com.dormetia.pms.platform.assertSQL.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** SQL assertions: the upgrade SQL of a version, one row per database type, in JXD7_XT_ALTERSYSTABLESQL. */
public class AssertSqlServiceTest {
	private static final String SERVICE = "com.dormetia.pms.platform.assertSQL.service.AssertSqlService";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
	}

	private static String value(String sql) throws Exception {
		return String.valueOf(DbOper.executeQueryObject(sql));
	}

	@Test
	public void newSqlOfAVersionIsStoredPerDatabaseTypeAndReadBack() throws Exception {
		// Both objects are relaxed JSON with single-quoted strings; the empty change map stores
		// each given type as new.
		String answer = WebApp.invoke(SERVICE, "updateSQL", "{sqlServer:'ALTER TABLE T1 ADD C1 INT',oracle:'ALTER TABLE T1 ADD C1 NUMBER'}",
				"{}", "\"7.1\"");
		assertTrue(answer, answer.contains("\"value\":true"));

		answer = WebApp.invoke(SERVICE, "selectSqlByVersionnum", "\"7.1\"");
		// DATATYPE 1 holds the sqlServer text and 2 the oracle text.
		assertTrue(answer, answer.contains("{\"SQLINFO\":\"ALTER TABLE T1 ADD C1 INT\",\"DATATYPE\":\"1\"}"));
		assertTrue(answer, answer.contains("{\"SQLINFO\":\"ALTER TABLE T1 ADD C1 NUMBER\",\"DATATYPE\":\"2\"}"));
		// USERID is expected to hold the login's display name, Administrator.
		assertEquals("Administrator", value("SELECT USERID FROM dbo.JXD7_XT_ALTERSYSTABLESQL WHERE VERSIONNUM = '7.1' AND DATATYPE = '1'"));
	}

	@Test
	public void sqlMarkedAsChangedReplacesTheStoredSqlOfItsTypeOnly() throws Exception {
		// Seeds one existing statement per type for version 7.2.
		DbOper.executeNonQuery("INSERT INTO dbo.JXD7_XT_ALTERSYSTABLESQL (VERSIONNUM, SQLNUM, DATATYPE, SQLINFO) VALUES "
				+ "('7.2', '1', '1', 'OLD SERVER'), ('7.2', '1', '2', 'OLD ORACLE')");

		// Only sqlServer is given and marked as changed.
		String answer = WebApp.invoke(SERVICE, "updateSQL", "{sqlServer:'NEW SERVER'}", "{sqlServer:'true'}", "\"7.2\"");
		assertTrue(answer, answer.contains("\"value\":true"));

		// A count of 1 shows the old sqlServer row was replaced, not added to, while the oracle
		// row stays as it was.
		assertEquals("1", value("SELECT COUNT(*) FROM dbo.JXD7_XT_ALTERSYSTABLESQL WHERE VERSIONNUM = '7.2' AND DATATYPE = '1'"));
		assertEquals("NEW SERVER", value("SELECT SQLINFO FROM dbo.JXD7_XT_ALTERSYSTABLESQL WHERE VERSIONNUM = '7.2' AND DATATYPE = '1'"));
		assertEquals("OLD ORACLE", value("SELECT SQLINFO FROM dbo.JXD7_XT_ALTERSYSTABLESQL WHERE VERSIONNUM = '7.2' AND DATATYPE = '2'"));
	}

	@Test
	public void sqlWithAQuotedTextIsStoredAsWritten() throws Exception {
		// Double-quoted so the SQL can contain single quotes; the stored text must match with no
		// doubled quotes.
		String answer = WebApp.invoke(SERVICE, "updateSQL", "{sqlServer:\"ALTER TABLE T1 ADD C2 VARCHAR(9) DEFAULT 'x'\"}", "{}", "\"7.3\"");
		assertTrue(answer, answer.contains("\"value\":true"));
		assertEquals("ALTER TABLE T1 ADD C2 VARCHAR(9) DEFAULT 'x'", value("SELECT SQLINFO FROM dbo.JXD7_XT_ALTERSYSTABLESQL WHERE VERSIONNUM = '7.3'"));
	}
}
