package com.dormetia.pms.logoffservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Log in by encoded code and password from an allowed address only (isDetermiIP=1, allowIP), every try recorded. */
public class LogWithIPTest {
	static final String LOGIN_PARAMS = "_c=com.dormetia.pms.logoffservice.LogWithIP&_m=loginByEncode&_p0="
			+ enc("\"YWRtaW4=\"") + "&_p1=" + enc("\"ODg4ODg4\""); // Base64 of admin and 888888

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		WebApp.config("isDetermiIP", "1");
		WebApp.config("allowIP", "127.0.0.1,0:0:0:0:0:0:0:1");
		WebApp.start();
	}

	/** Posts the login from another loopback address, 127.0.0.2, which allowIP does not name. */
	private static String postFromOtherAddress() throws Exception {
		Socket s = new Socket(InetAddress.getByName("127.0.0.1"), WebApp.port, InetAddress.getByName("127.0.0.2"), 0);
		try {
			OutputStream out = s.getOutputStream();
			// HTTP/1.0 makes the server close the connection after answering, so the read loop
			// ends at end of stream. Content-Length can use the string length because the encoded
			// parameters are ASCII.
			out.write(("POST /pms/servlet/com.dormetia.pms.platform.serviceBreak.Invoke HTTP/1.0\r\nHost: localhost\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + LOGIN_PARAMS.length() + "\r\n\r\n"
					+ LOGIN_PARAMS).getBytes("ISO-8859-1"));
			out.flush();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				b.write(buf, 0, n);
			// The returned text holds the status line and headers as well as the body.
			return new String(b.toByteArray(), "UTF-8");
		} finally {
			s.close();
		}
	}

	private static int recorded(String ip, String isDetermine) throws Exception {
		// Counts admin's login records from one address with one isdetermine flag; the assertions
		// expect '1' for the allowed try and '0' for the refused one.
		return ((Number) DbOper.executeQueryObject("select count(*) from [S].cbhs_ip_save where ip = '" + ip
				+ "' and isdetermine = '" + isDetermine + "' and zh = 'admin'")).intValue();
	}

	@Test
	public void allowedAddressLogsIn() throws Exception {
		String answer = WebApp.request("POST", "/servlet/com.dormetia.pms.platform.serviceBreak.Invoke",
				LOGIN_PARAMS.getBytes("ISO-8859-1"), "application/x-www-form-urlencoded");
		assertTrue(answer, answer.contains("\"success\":true"));
		assertTrue(WebApp.invoke("com.dormetia.pms.platform.organize.User", "getCurrentUser").contains("\"code\":\"admin\""));
		assertEquals(1, recorded("127.0.0.1", "1"));
	}

	@Test
	public void otherAddressIsRefused() throws Exception {
		String answer = postFromOtherAddress();
		assertTrue(answer, answer.contains("\"success\":false")
				&& answer.contains("&#29992;&#25143;IP&#19981;&#31526;&#21512;")); // 用户IP不符合 (HTML-escaped by Invoke)
		assertEquals(1, recorded("127.0.0.2", "0"));
	}
}
