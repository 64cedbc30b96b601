/*
 * Builds a temporary web root that holds script files under /scan and /gone, registers a module
 * whose PATH is /scan, and runs ScriptScan.scanPath through Invoke. The first test reads the
 * registry tables to check the class name, method, parameter and $import dependency taken from the
 * doc comments, and that the configured denied file was skipped. The second test scans /gone twice
 * and deletes one file between the scans. The vanished script's row must stay, with DATASTATUSID
 * 0, while its sibling keeps 1.
 */
package com.dormetia.pms.platform.serviceBreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** The script registry: ScriptScan.scanPath reads the doc comments of the module's *.js files into JXD7_PM_SCRIPT*. */
public class ScriptScanTest {
	/**
	 * Web root returned by WebApp.prepare. The write method resolves every script path against it,
	 * so prepare must run before any write.
	 */
	private static File root;

	@BeforeClass
	public static void start() throws Exception {
		root = WebApp.prepare();
		// The absolute path of skip.js is configured before start, which is why the first test
		// expects no JXD7_PM_SCRIPT row for skip.js.
		WebApp.config("script.deny", new File(root, "scan/skip.js").getAbsolutePath());
		// a.js has a class comment, then a method comment with a description and a @param line.
		// The test expects action doX named "does x", with parameter s at order 0.
		write("scan/a.js", "/**\n * @class A\n */\n\n/**\n * does x\n * @method doX\n * @param {String} text s\n */\nfunction doX(s){}\n");
		// b.js sits one folder deeper and imports com.dormetia.scan.a. The test expects that
		// dotted name to resolve to the SID of a.js in JXD7_PM_SCRIPTDEPEND.
		write("scan/sub/b.js", "/**\n * @class B\n */\n$import(\"com.dormetia.scan.a\");\n");
		write("scan/skip.js", "/**\n * @class Skip\n */\n");
		write("gone/c.js", "/**\n * @class C\n */\n");
		write("gone/d.js", "/**\n * @class D\n */\n");
		WebApp.start();
		WebApp.login("admin", "888888");
		// Inserted after start. The first test expects a.js to carry MODULEID MOD1, the module
		// whose PATH /scan contains it.
		DbOper.executeNonQuery("INSERT INTO dbo.JXD7_DM_MODULE (MODULEID, MODULENAME, \"PATH\") VALUES ('MOD1', 'Scan', '/scan')");
	}

	private static void write(String path, String text) throws Exception {
		File file = new File(root, path);
		// Creates missing folders such as scan/sub before the UTF-8 bytes are written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String value(String sql) throws Exception {
		// String.valueOf turns a null result into the text "null", so a missing row shows up as a
		// failed comparison rather than an exception.
		return String.valueOf(DbOper.executeQueryObject(sql));
	}

	@Test
	public void scanRegistersScriptsMethodsParametersAndDependencies() throws Exception {
		String answer = WebApp.invoke("com.dormetia.pms.platform.serviceBreak.ScriptScan", "scanPath", "\"/scan\"");
		assertTrue(answer, answer.contains("\"value\":true"));

		String a = value("SELECT SID FROM dbo.JXD7_PM_SCRIPT WHERE FILEPATH = '/scan/a.js' AND SNAME = 'A' AND MODULEID = 'MOD1' AND DATASTATUSID = 1");
		String b = value("SELECT SID FROM dbo.JXD7_PM_SCRIPT WHERE FILEPATH = '/scan/sub/b.js' AND SNAME = 'B'");
		assertEquals("0", value("SELECT COUNT(*) FROM dbo.JXD7_PM_SCRIPT WHERE FILEPATH = '/scan/skip.js'"));
		// b depends on a, so the dependency row for b's SID must hold a's SID.
		assertEquals(a, value("SELECT DEPENDSID FROM dbo.JXD7_PM_SCRIPTDEPEND WHERE SID = '" + b + "'"));
		String action = value("SELECT ACTIONID FROM dbo.JXD7_PM_ACTION WHERE SID = '" + a + "' AND ACTIONCODE = 'doX' AND ACTIONNAME = 'does x'");
		assertEquals("s", value("SELECT PARAMNAME FROM dbo.JXD7_PM_ACTIONPARAM WHERE ACTIONID = '" + action + "' AND PARAMORDER = 0"));
	}

	@Test
	public void rescanMarksAVanishedScriptDeleted() throws Exception {
		String scan = "\"/gone\"";
		assertTrue(WebApp.invoke("com.dormetia.pms.platform.serviceBreak.ScriptScan", "scanPath", scan).contains("\"value\":true"));
		// Only d.js is removed and c.js stays, so the second scan has to tell a vanished file from
		// a present one.
		new File(root, "gone/d.js").delete();
		assertTrue(WebApp.invoke("com.dormetia.pms.platform.serviceBreak.ScriptScan", "scanPath", scan).contains("\"value\":true"));

		assertEquals("1", value("SELECT DATASTATUSID FROM dbo.JXD7_PM_SCRIPT WHERE FILEPATH = '/gone/c.js'"));
		assertEquals("0", value("SELECT DATASTATUSID FROM dbo.JXD7_PM_SCRIPT WHERE FILEPATH = '/gone/d.js'"));
	}
}
