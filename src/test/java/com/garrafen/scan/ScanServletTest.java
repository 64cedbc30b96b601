/*
 * Tests QR-code login through ScanServlet across two cookie sessions. The browser creates a code
 * and fetches its PNG, which ImageLuminance and zxing decode. A second session logs in and posts
 * the decoded JSON to ScanMobile.ScanLogin, which records the user against the uuid. The first
 * session's cookies are then restored so its check logs it in. The second test feeds an expired
 * row and an unknown uuid to the same calls.
 */
package com.garrafen.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.CookieHandler;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** QR-scan login: the browser shows a code, the logged-in phone scans it, the browser's check logs it in. */
public class ScanServletTest {
	/**
	 * The operation is chosen by the method query parameter, so callers append its name and any
	 * further parameters.
	 */
	static final String S = "/servlet/com.garrafen.scan.ScanServlet?method=";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	/** Luminance of a BufferedImage, for zxing's reader. */
	static class ImageLuminance extends LuminanceSource {
		final BufferedImage image;

		ImageLuminance(BufferedImage image) {
			// The superclass stores the size, which getWidth and getHeight return in the loops
			// below.
			super(image.getWidth(), image.getHeight());
			this.image = image;
		}

		public byte[] getRow(int y, byte[] row) {
			// A caller's buffer is reused when it is wide enough, otherwise a new one is made, as
			// LuminanceSource allows.
			if (row == null || row.length < getWidth())
				row = new byte[getWidth()];
			for (int x = 0; x < getWidth(); x++)
				row[x] = (byte) (image.getRGB(x, y) & 0xFF);
			return row;
		}

		public byte[] getMatrix() {
			byte[] m = new byte[getWidth() * getHeight()];
			for (int y = 0; y < getHeight(); y++)
				System.arraycopy(getRow(y, null), 0, m, y * getWidth(), getWidth());
			return m;
		}
	}

	static String decode(byte[] png) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new ImageLuminance(image)))).getText();
	}

	static String scan(String json) throws Exception {
		// Quotes are escaped and the text wrapped so the argument is a JSON string, e.g. {"a":1}
		// becomes "{\"a\":1}".
		return WebApp.invoke("com.garrafen.scan.ScanMobile", "ScanLogin", "\"" + json.replace("\"", "\\\"") + "\"");
	}

	@Test
	public void thePhoneScansTheCodeAndTheBrowserIsLoggedIn() throws Exception {
		WebApp.newBrowser();
		// Kept so the browser's cookies can be restored after the phone's session is used.
		CookieHandler browser = CookieHandler.getDefault();
		String uuid = WebApp.get(S + "createCode");
		assertTrue(uuid, uuid.matches("[0-9A-F-]{36}"));
		byte[] png = WebApp.bytes("GET", S + "printCode&uuid=" + uuid, null, null);
		String code = decode(png);
		assertEquals("{\"url\":\"http://localhost:" + WebApp.port + "/pms\",\"uuid\":\"" + uuid + "\"}", code);
		assertEquals("{\"result\":false,\"message\":\"未登录！\"}", WebApp.get(S + "check&uuid=" + uuid));

		WebApp.newBrowser(); // the phone, logged in as the administrator
		WebApp.login("admin", "888888");
		assertTrue(scan(code).contains("\"success\":true"));
		assertEquals("admin", String.valueOf(DbOper.executeQueryObject("select USERID from JXD7_XT_SCANLOGIN where UUID='" + uuid + "'")));

		// Back in the browser's session, the check logs in the browser itself rather than the
		// phone.
		CookieHandler.setDefault(browser);
		assertEquals("{\"result\":true,\"message\":\"登录成功！\"}", WebApp.get(S + "check&uuid=" + uuid));
		String me = WebApp.invoke("com.dormetia.pms.platform.organize.User", "getCurrentUser");
		assertTrue(me, me.contains("6A1F3C2E-8B4D-4E7A-9F10-00000000AD01"));
		// The row is deleted once the check succeeds, so a code logs in only once.
		assertEquals("0", String.valueOf(DbOper.executeQueryObject("select count(*) from JXD7_XT_SCANLOGIN where UUID='" + uuid + "'")));
	}

	@Test
	public void anExpiredOrUnknownCodeIsRefused() throws Exception {
		long now = System.currentTimeMillis();
		// LIMITTIME is 600000 ms (10 minutes) in the past while EXISTTIME is 3600000 ms (one hour)
		// ahead, so the row still exists but is past its limit.
		DbOper.executeNonQuery("insert into JXD7_XT_SCANLOGIN(SHEETID,UUID,CREATETIME,LIMITTIME,EXISTTIME) values('S1','OLD','x','"
				+ (now - 600000) + "','" + (now + 3600000) + "')");
		WebApp.newBrowser();
		WebApp.login("admin", "888888");
		scan("{\"url\":\"x\",\"uuid\":\"OLD\"}");
		// USERID stays null, so the scan of the expired code was not recorded.
		assertEquals(null, DbOper.executeQueryObject("select USERID from JXD7_XT_SCANLOGIN where UUID='OLD'"));
		String answer = WebApp.get(S + "check&uuid=OLD");
		assertTrue(answer, answer.contains("\"result\":false") && answer.contains("\"errorCode\":\"Error_TimeExpire\""));
		answer = WebApp.get(S + "check&uuid=NONE");
		assertTrue(answer, answer.contains("\"result\":false") && answer.contains("不存在"));
	}
}
