package com.dormetia.pms.platform.webapp;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** J1/J7 start: the web application starts from src/main/webapp and the administrator logs in through Invoke. */
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	@Test
	public void administratorLogsIn() throws Exception {
		String answer = WebApp.login("admin", "888888");
		assertTrue(answer, answer.contains("\"success\":true"));
	}
}
