/*
 * Writes audit entries through PlatformLogger.log, one at a time or as a JSON batch, and reads the
 * log table back to see which operation types were stored. log takes a module id, a record id, a
 * note and a type id. Whether a type is written depends on LOGCONTENT. The second test widens that
 * setting and reloads it, which changes state the other tests share.
 */
package com.dormetia.pms.platform.base;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** The audit log jxd7_xt_log; the system settings (JXD7_XT_CONFIG.LOGCONTENT, SECURITY_AUDIT) choose the types written. */
public class PlatformLoggerTest {
	private static final String LOGGER = "com.dormetia.pms.platform.base.PlatformLogger";
	private static final String ADMIN = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
	}

	private static String value(String sql) throws Exception {
		return String.valueOf(DbOper.executeQueryObject(sql));
	}

	@Test
	public void enabledTypeIsLoggedForTheCurrentUser() throws Exception {
		WebApp.invoke(LOGGER, "log", "\"M1\"", "\"S1\"", "\"saved\"", "2");

		// Columns are joined with || into one string; CREATEUSERID must be the logged-in admin and
		// not a passed value.
		assertEquals(ADMIN + " S1 saved 2", value("SELECT CREATEUSERID || ' ' || SLID || ' ' || BZ || ' ' || CZLX FROM dbo.JXD7_XT_LOG WHERE MBID = 'M1'"));
	}

	@Test
	public void typesTheSettingsLeaveOutAreNotLoggedUntilEnabled() throws Exception {
		// Neither type 8 nor type 17 is enabled by the starting settings, so the M2 count stays 0.
		WebApp.invoke(LOGGER, "log", "\"M2\"", "\"S2\"", "\"exceeded\"", "8");
		WebApp.invoke(LOGGER, "log", "\"M2\"", "\"S2\"", "\"user added\"", "17");
		assertEquals("0", value("SELECT COUNT(*) FROM dbo.JXD7_XT_LOG WHERE MBID = 'M2'"));

		// Adds EXCEEDACCESS to the enabled list. SysConfig is reloaded before the next log call so
		// the logger goes by the new setting.
		DbOper.executeNonQuery("UPDATE dbo.JXD7_XT_CONFIG SET LOGCONTENT = LOGCONTENT + ',EXCEEDACCESS'");
		WebApp.invoke("com.dormetia.pms.platform.base.SysConfig", "reload");
		WebApp.invoke(LOGGER, "log", "\"M3\"", "\"S3\"", "\"exceeded\"", "8");
		assertEquals("8", value("SELECT CZLX FROM dbo.JXD7_XT_LOG WHERE MBID = 'M3'"));
	}

	@Test
	public void batchLogWritesEveryItem() throws Exception {
		// A single JSON array argument selects the batch form; each item names its four fields.
		WebApp.invoke(LOGGER, "log", "[{mbid:'M4',slid:'S4',beizu:'created',typeId:'1'},{mbid:'M4',slid:'S5',beizu:'deleted',typeId:'3'}]");

		assertEquals("S4 created 1", value("SELECT SLID || ' ' || BZ || ' ' || CZLX FROM dbo.JXD7_XT_LOG WHERE MBID = 'M4' AND CZLX = 1"));
		assertEquals("S5 deleted 3", value("SELECT SLID || ' ' || BZ || ' ' || CZLX FROM dbo.JXD7_XT_LOG WHERE MBID = 'M4' AND CZLX = 3"));
	}
}
