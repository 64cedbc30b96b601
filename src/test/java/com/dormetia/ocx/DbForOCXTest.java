package com.dormetia.ocx;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/** Designer (VC client): asks through Invoke (_sender=VC, plain JSON answer) for the database type and schema prefix. */
public class DbForOCXTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
	}

	static String vc(String method) throws Exception {
		return WebApp.post("/servlet/com.dormetia.pms.platform.serviceBreak.Invoke", "_c", "com.dormetia.ocx.DbForOCX", "_m", method,
				"_sender", "VC");
	}

	@Test
	public void theClientLearnsTheDatabaseTypeAndSchema() throws Exception {
		assertEquals("{\"success\":true,\"msg\":\"\",\"value\":1}", vc("getDbTypeId")); // 1 = SQL Server
		assertEquals("{\"success\":true,\"msg\":\"\",\"value\":\"dbo.\"}", vc("getSchema"));
	}
}
