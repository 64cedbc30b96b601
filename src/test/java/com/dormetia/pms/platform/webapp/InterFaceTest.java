/*
 * Starts the application and writes a designer folder under the web root with a subfolder and four
 * one-byte files of mixed extensions. The tests post an m parameter, plus path and sometimes
 * extensions, to the InterFace servlet and read XML fragments of nodeValue, nodeType and nodeName,
 * followed by an appName element after imgXml. The last test instead calls getStyleSql through
 * Invoke and runs the returned statements to check that a style name containing an apostrophe
 * survives the round trip.
 */
package com.dormetia.pms.platform.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.sql.RowSet;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;

/** Designer back end: the form designer asks InterFace for the image and CSS files of a folder and rebuilds form.css. */
public class InterFaceTest {
	static final String S = "/servlet/com.dormetia.pms.platform.webapp.InterFace";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		File dir = new File(WebApp.root, "designer");
		// An empty subfolder, expected in the list as a dir node.
		new File(dir, "icons").mkdirs();
		String[] files = { "logo.PNG", "photo.jpg", "notes.txt", "site.css" };
		for (int i = 0; i < files.length; i++)
			Files.write(new File(dir, files[i]).toPath(), new byte[] { 1 });
		// The style that the style call must write into form.css.
		DbOper.executeNonQuery("defaultds", "INSERT INTO JXD7_PM_STYLE (STYLECODE, STYLENAME, STYLETEXT) VALUES ('red', 'Red', 'color:red;')");
	}

	@Test
	public void theImageListHoldsTheFoldersAndThePicturesOfThePath() throws Exception {
		String xml = WebApp.post(S, "m", "img", "path", "designer");
		// Folders appear as dir nodes with a path from the web root, and the upper-case .PNG is
		// still listed as a picture.
		assertTrue(xml, xml.contains("<nodeValue>/designer/icons</nodeValue><nodeType>dir</nodeType><nodeName>icons</nodeName>"));
		assertTrue(xml, xml.contains("<nodeValue>/designer/logo.PNG</nodeValue><nodeType>file</nodeType>"));
		assertTrue(xml, xml.contains("<nodeName>photo.jpg</nodeName>"));
		assertFalse(xml, xml.contains("notes.txt") || xml.contains("site.css"));
		// appName follows the closing imgXml tag and holds Global.getName().
		assertTrue(xml, xml.endsWith("</imgXml><appName>" + com.dormetia.pms.platform.base.Global.getName() + "</appName>"));
	}

	@Test
	public void theCssAndFileTreeListsFilterByTheirExtensions() throws Exception {
		String css = WebApp.post(S, "m", "css", "path", "designer");
		assertTrue(css, css.contains("<nodeName>site.css</nodeName>") && !css.contains("photo.jpg"));
		// fileTree takes the extensions to keep as a JSON array.
		String tree = WebApp.post(S, "m", "fileTree", "path", "designer", "extensions", "[\"txt\"]");
		assertTrue(tree, tree.contains("<nodeName>notes.txt</nodeName>") && !tree.contains("site.css"));
		// A missing folder gives an empty imgXml. The appName part is cut off before the
		// comparison.
		assertEquals("<imgXml></imgXml>", WebApp.post(S, "m", "img", "path", "no-such-folder").replaceAll("<appName>.*", ""));
	}

	@Test
	public void theStyleCallRewritesFormCssFromTheStoredStyles() throws Exception {
		WebApp.post(S, "m", "style");
		assertEquals(200, WebApp.status);
		String css = new String(Files.readAllBytes(new File(WebApp.root, "pms/platform/image/form.css").toPath()), "UTF-8");
		// Each style becomes a class rule named by its code, with CRLF line ends around its text.
		assertTrue(css, css.contains(".red{\r\ncolor:red;\r\n}"));
	}

	@Test
	public void theStyleScriptOfANameWithAnApostropheRunsAndRestoresTheStyle() throws Exception {
		// STYLETEXT is left out of this insert, and the name is stored as Tom's.
		DbOper.executeNonQuery("defaultds", "INSERT INTO JXD7_PM_STYLE (STYLECODE, STYLENAME, STYLETYPE, DATATYPE) VALUES ('tom', 'Tom''s', '1', '0')");
		WebApp.login("admin", "888888");
		String answer = WebApp.invoke("com.garrafen.sysmenu.style.StyleExportServer", "getStyleSql", "\"tom\"");
		// The reply wraps a JSON object in a call, so the text between the first "(" and the last
		// ,\" is parsed, and its value field holds the script.
		String sql = JSONObject.fromObject(answer.substring(answer.indexOf("(") + 1, answer.lastIndexOf(",\""))).getString("value");
		// The script is split on ";" followed by a CRLF or LF line end, and the statements run one
		// by one.
		String[] statements = sql.split(";\r?\n");
		for (int i = 0; i < statements.length; i++)
			DbOper.executeNonQuery("defaultds", statements[i]);
		// After the script runs there must be exactly one row for tom, with the apostrophe intact
		// and an empty text.
		RowSet rs = DbOper.executeQuery("SELECT STYLENAME, STYLETEXT FROM JXD7_PM_STYLE WHERE STYLECODE = 'tom'");
		assertTrue(rs.next());
		assertEquals("Tom's", rs.getString(1));
		assertEquals("", rs.getString(2));
		assertFalse(rs.next());
	}
}
