/*
 * Creates two form patterns, fills the pattern cache by opening forms over HTTP, and checks what
 * the CacheMonitor service lists and clears. Service calls go through call(), which posts the
 * class, the method and each argument to the Invoke servlet as form fields. Each test starts with
 * open(), which empties the pattern cache first so counts do not carry over between tests.
 */
package com.dormetia.pms.platform.cacheMonitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.form.FormFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Cache monitor: opening forms fills the ehcache caches of WEB-INF/ehcache-config.xml, whose CacheListener records
 * each new entry; the monitor page lists them (account, detail) and clears them through Invoke. Patterns CM1, CM2.
 */
public class CacheMonitorTest {
	static final String C = "com.dormetia.pms.platform.cacheMonitor.service.CacheMonitor";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		FormFixture.pattern("CM1", "JXD7T_CM1", "F_A VARCHAR(50)");
		FormFixture.pattern("CM2", "JXD7T_CM2", "F_A VARCHAR(50)");
		WebApp.login("admin", "888888");
	}

	/** The pattern cache emptied, then CM1 opened twice and CM2 once. */
	static void open() throws Exception {
		// Emptying first makes the expected SIZE of 2 count only CM1 and CM2; the second open of
		// CM1 adds no new entry.
		call("clearAllCache", "[\"PATTERN\"]");
		WebApp.get("/createForm.do?p=CM1");
		WebApp.get("/createForm.do?p=CM1");
		WebApp.get("/createForm.do?p=CM2");
	}

	/** Invoke, the answer read in the application's charset (GBK). */
	static String call(String method, String... args) throws Exception {
		// _c and _m name the class and method; arguments follow as _p0, _p1 and so on, in order,
		// each URL-encoded.
		StringBuffer body = new StringBuffer("_c=" + C + "&_m=" + method);
		for (int i = 0; i < args.length; i++)
			body.append("&_p" + i + "=" + URLEncoder.encode(args[i], "UTF-8"));
		// The request is UTF-8, but the answer is decoded as GBK so the Chinese type name compares
		// correctly.
		return new String(WebApp.bytes("POST", "/servlet/com.dormetia.pms.platform.serviceBreak.Invoke", body.toString().getBytes("UTF-8"),
				"application/x-www-form-urlencoded"), "GBK");
	}

	@Test
	public void theOpenedFormsAreCountedAndDetailedByType() throws Exception {
		open();
		String account = call("getAccountData");
		assertTrue(account, account.matches(".*\\{[^}]*\"KEY\":\"PATTERN\"[^}]*\\}.*"));
		// The lookaheads require KEY, SIZE and NAME within one {...} object in any order, because
		// [^}]* stops each search at that object's end.
		assertTrue(account, account.matches(".*\\{(?=[^}]*\"KEY\":\"PATTERN\")(?=[^}]*\"SIZE\":2)(?=[^}]*\"NAME\":\"表单\")[^}]*\\}.*"));
		// getDetailData takes a type and an id. Both together give only CM1, an empty id lists the
		// whole type, and an empty type with an id finds the entry and reports its type.
		String one = call("getDetailData", "\"PATTERN\"", "\"CM1\"");
		assertTrue(one, one.contains("\"CATCHID\":\"CM1\"") && one.contains("\"CATCHNAME\":\"Form CM1\"") && !one.contains("CM2"));
		String byType = call("getDetailData", "\"PATTERN\"", "\"\"");
		assertTrue(byType, byType.contains("\"CATCHID\":\"CM1\"") && byType.contains("\"CATCHID\":\"CM2\""));
		String byId = call("getDetailData", "\"\"", "\"CM2\"");
		assertTrue(byId, byId.contains("\"CREATETYPE\":\"PATTERN\"") && !byId.contains("CM1"));
	}

	@Test
	public void clearingOneEntryThenATypeEmptiesTheCacheAndItsCounts() throws Exception {
		open();
		// clearCaches takes a list of entry ids.
		call("clearCaches", "[\"CM2\"]");
		String left = call("getDetailData", "\"PATTERN\"", "\"\"");
		assertTrue(left, left.contains("\"CATCHID\":\"CM1\"") && !left.contains("CM2"));
		// The entry is gone from the cache itself, not only from the monitor's records.
		assertEquals(null, com.dormetia.pms.platform.cache.Cache.getPatternCache().get("CM2"));
		assertTrue(call("clearAllCache", "[\"PATTERN\"]").contains("\"value\":true"));
		assertEquals(null, com.dormetia.pms.platform.cache.Cache.getPatternCache().get("CM1"));
		// Clearing the type also empties its detail list.
		assertFalse(call("getDetailData", "\"PATTERN\"", "\"\"").contains("CATCHID"));
		// An empty type list answers false.
		assertTrue(call("clearAllCache", "[]").contains("\"value\":false"));
		WebApp.get("/createForm.do?p=CM1"); // read again, counted again
		assertTrue(call("getDetailData", "\"\"", "\"CM1\"").contains("\"CATCHID\":\"CM1\""));
	}
}
