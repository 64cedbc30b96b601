package com.garrafen.selfAdapt.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Mobile pages: a link under /weChatPage/ opened in WeChat logs its member in by the OAuth code (WeChat stand-in at
 * /wechat-stub), measures the phone's width once per session and sends the phone on to the page itself.
 */
public class AdaptFilterTest {
	static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) MicroMessenger/8.0";
	static String location, body;

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.portIn("weChat.properties");
		DbOper.executeNonQuery("defaultds", "INSERT INTO JXD7_XT_USER (USERID, USERCODE, USERNAME, JOBNUMBER, DEPTID, COMPID, STATUS, DATASTATUSID)"
				+ " VALUES ('U-W7', 'wang', 'Wang', 'W007', '0E856A37-4E31-4514-B514-14B0DF2BFE1E', '0E856A37-4E31-4514-B514-14B0DF2BFE1E', 0, 1)");
	}

	@Before
	public void newPhone() {
		WebApp.newBrowser();
	}

	/** GET without following redirects, as the given browser; keeps the status, Location and body. */
	static void open(String url, String agent) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : "http://localhost:" + WebApp.port + url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("User-Agent", agent);
		WebApp.status = c.getResponseCode();
		location = c.getHeaderField("Location");
		InputStream in = WebApp.status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; in != null && (n = in.read()) >= 0;)
			b.write(n);
		body = b.toString("GBK");
	}

	/** The WeChat member opens the authorised link of a message: the stand-in redirects back with a fresh code. */
	static String codeFor(String member, String page) throws Exception {
		open("/pms/wechat-stub/connect/oauth2/authorize?userid=" + member + "&state=S&redirect_uri="
				+ URLEncoder.encode("http://localhost:" + WebApp.port + "/pms/weChatPage" + page, "UTF-8"), IPHONE);
		assertEquals(302, WebApp.status);
		return location;
	}

	static String currentUser() throws Exception {
		return WebApp.invoke("com.dormetia.pms.platform.organize.User", "getCurrentUser");
	}

	@Test
	public void aPhoneIsLoggedInByItsCodeMeasuredOnceAndSentOnToThePage() throws Exception {
		open(codeFor("W007", "/pms/platform/index.jsp?menu=1"), IPHONE);
		assertEquals(200, WebApp.status); // the width page
		String real = body.replaceAll("(?s).*var realPath = \"([^\"]*)\".*", "$1");
		assertTrue(real, real.matches("/pms/weChatPage/pms/platform/index.jsp\\?menu=1&code=\\w+&state=S"));
		assertTrue(currentUser().contains("\"code\":\"wang\""));
		open(real + "&weChatGetMobileWidth=375", IPHONE);
		assertEquals(302, WebApp.status);
		assertTrue(location, location.endsWith("/pms/pms/platform/index.jsp?menu=1&" + real.replaceAll(".*&(code=.*)", "$1")));
		open("/pms/weChatPage/pms/platform/index.jsp?menu=2", IPHONE); // the width is known: straight on
		assertTrue(location, location.endsWith("/pms/pms/platform/index.jsp?menu=2"));
	}

	@Test
	public void aDesktopBrowserIsSentOnAtOnceAndAnUnknownCodeLogsNobodyIn() throws Exception {
		open("/pms/weChatPage/pms/platform/index.jsp?code=NO-SUCH-CODE", "Mozilla/5.0 (Windows NT 10.0)");
		assertEquals(302, WebApp.status);
		assertTrue(location, location.endsWith("/pms/pms/platform/index.jsp?code=NO-SUCH-CODE"));
		assertTrue(currentUser().contains("\"value\":null"));
		open(codeFor("NOBODY", "/pms/platform/index.jsp"), "Mozilla/5.0 (Linux; Android 13)");
		assertEquals(200, WebApp.status);
		assertTrue(currentUser().contains("\"value\":null"));
	}
}
