package com.dormetia.pms.platform.form.service.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieHandler;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Files of a form. The upload control of an opened form posts the file to the URL the page gives it (Invoke
 * Upload.save with the session id in the URL, as SWFUpload sends no cookie); Upload.show gives it back, without login;
 * Upload.deleteFile drops the files of a deleted form. The cell's folder may name a page parameter ([url.kind]) whose
 * value WEB-INF/upload.properties maps to a folder under upload.tempDir. The image cell posts to UploadImg.save.
 */
public class UploadTest {
	private static final String INVOKE = "/servlet/com.dormetia.pms.platform.serviceBreak.Invoke";
	private static String uploadUrl;

	@BeforeClass
	public static void start() throws Exception {
		// the folder for the page parameter kind=contract
		Files.write(new File(WebApp.prepare(), "WEB-INF/upload.properties").toPath(), "\ncontract=/contracts\n".getBytes("UTF-8"),
				StandardOpenOption.APPEND);
		WebApp.start();
		ListFixture.people("M1");
		ListFixture.listStyle();
		ListFixture.form();
		// upload cell: at most 1 MB, the default denied extensions, saved in the folder named by [url.kind]
		DbOper.executeNonQuery("defaultds", "UPDATE dbo.JXD7_PM_PATTERNCELL SET ASSITINFO='[\"0\",\"3\",\"\",\"1\","
				+ "[\"Add\",\"15\",\"75\",\"r\",\"t\",\"b\",\"f\"],\"\",\"[url.kind]\"]' WHERE PATTERNID='PT-MAIN' AND CELLID=4");
		WebApp.login("admin", "888888");
		String page = WebApp.get("/form.do?p=PT-MAIN&s=M1&kind=contract");
		// upload_url: $appRoot+"/servlet/…Invoke;jsessionid=…?_sender=page&_c=…Upload&_m=save&_formid=PT-MAIN&_p0=\"M1\"&_p1=\"4\""
		uploadUrl = page.replaceAll("(?s).*upload_url: \\$appRoot\\+\"(.*?)\",.*", "$1").replace("\\\"", "\"");
	}

	/** Posts a file to the page's upload URL from a client without cookies. */
	private static String swfUpload(String fileName, byte[] content) throws Exception {
		CookieHandler browser = CookieHandler.getDefault();
		WebApp.newBrowser();
		try {
			return WebApp.upload(uploadUrl, "Filedata", fileName, content);
		} finally {
			CookieHandler.setDefault(browser);
		}
	}

	@Test
	public void uploadedFileIsShownAndDeletedWithItsForm() throws Exception {
		assertTrue(uploadUrl, uploadUrl.matches("/servlet/com\\.dormetia\\.pms\\.platform\\.serviceBreak\\.Invoke;jsessionid=.+"
				+ "&_m=save&_formid=PT-MAIN&_p0=\"M1\"&_p1=\"4\""));
		String answer = swfUpload("note.txt", "hello upload".getBytes("UTF-8"));
		assertTrue(answer, answer.matches("true:a:4:a:Filedata%40[-0-9A-F]{36}%40"));
		String fileId = answer.substring(answer.indexOf("%40") + 3, answer.length() - 3);
		Map row = DbOper.executeMap("defaultds", "SELECT * FROM dbo.JXD7_PM_FILE WHERE ID='" + fileId + "'");
		assertEquals("note.txt", row.get("FILENAME"));
		assertEquals("M1", row.get("SHEETID"));
		File stored = new File((String) row.get("PATH"), (String) row.get("REALFILENAME"));
		assertTrue(stored.getPath(), stored.isFile());
		assertEquals(new File(WebApp.root, "upload/contracts").getCanonicalFile(), stored.getParentFile().getCanonicalFile());

		CookieHandler browser = CookieHandler.getDefault();
		WebApp.newBrowser();
		assertEquals("hello upload", WebApp.get(INVOKE + "?_c=com.dormetia.pms.platform.form.service.cell.Upload&_m=show&_nr=1&_p0=%22"
				+ fileId + "%22"));
		CookieHandler.setDefault(browser);

		WebApp.invoke("com.dormetia.pms.platform.form.service.cell.Upload", "deleteFile", "\"M1\"");
		assertEquals(0, DbOper.executeList("defaultds", "SELECT ID FROM dbo.JXD7_PM_FILE WHERE SHEETID='M1'").size());
		assertFalse(stored.exists());
	}

	@Test
	public void refusesDeniedExtensionsAndFilesOverTheCellsSize() throws Exception {
		String answer = swfUpload("run.exe", "MZ".getBytes("UTF-8"));
		assertTrue(answer, answer.startsWith("false:a:4:a:"));
		answer = swfUpload("big.txt", new byte[1024 * 1024 + 1]);
		assertTrue(answer, answer.startsWith("false:a:4:a:"));
		assertEquals(0, DbOper.executeList("defaultds", "SELECT ID FROM dbo.JXD7_PM_FILE WHERE FILENAME IN ('run.exe','big.txt')").size());
	}

	@Test
	public void showRefusesIdsThatCouldCarrySql() throws Exception {
		String answer = WebApp.get(INVOKE + "?_c=com.dormetia.pms.platform.form.service.cell.Upload&_m=show&_p0=%22x'%20OR%20'1'='1%22");
		assertTrue(answer, answer.contains("\"success\":false"));
	}

	@Test
	public void imageUploadRecordsItsSizeAndDelRemovesIt() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		String answer = WebApp.upload(INVOKE + "?_sender=page&_c=com.dormetia.pms.platform.form.service.cell.UploadImg&_m=save&_formId=PT-MAIN"
				+ "&_p0=%22M1%22&_p1=%225%22", "img", "dot.png", png.toByteArray());
		assertTrue(answer, answer.matches("<script>parent.defaultForm.getCellById\\(5\\).UploadImgFileBack\\(true,"
				+ "\"img@[-0-9A-F]{36}@3@2@\"\\);</script>"));
		String fileId = answer.replaceAll(".*img@([-0-9A-F]{36})@.*", "$1");
		Map row = DbOper.executeMap("defaultds", "SELECT * FROM dbo.JXD7_PM_FILE WHERE ID='" + fileId + "'");
		assertEquals("3", row.get("IMGWIDTH"));
		assertEquals("2", row.get("IMGHEIGHT"));
		assertTrue(WebApp.invoke("com.dormetia.pms.platform.form.service.cell.UploadImg", "del", "\"" + fileId + "\"")
				.contains("\"value\":1"));
		assertEquals(0, DbOper.executeList("defaultds", "SELECT ID FROM dbo.JXD7_PM_FILE WHERE ID='" + fileId + "'").size());
	}
}
