/*
 * Checks that device and department names are looked up by id through Invoke and that an unknown
 * id gives an empty value.
 */
package com.dormetia.pms.development.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Mobile device lists: the list page shows device and department names through Invoke. */
public class miniMobileDeviceManagerTest {
	static final String C = "com.dormetia.pms.development.mobile.miniMobileDeviceManager";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		// The doubled quote stores the id D'1, which the first assertion asks for, to show that a
		// quote inside an id still finds its row.
		DbOper.executeNonQuery("defaultds", "INSERT INTO JXD7_M_SJGL (SHEETID, SBNAME) VALUES ('D''1', 'Pad of the ward')");
		WebApp.login("admin", "888888");
	}

	/**
	 * Pulls the quoted value out of the JSON answer; an answer with no such value comes back
	 * unchanged and fails the comparison.
	 */
	static String value(String answer) {
		return answer.replaceAll(".*\"value\":\"([^\"]*)\".*", "$1");
	}

	@Test
	public void theDeviceAndDepartmentNamesAreLookedUpByIdOrLeftEmpty() throws Exception {
		assertEquals("Pad of the ward", value(WebApp.invoke(C, "querySbName", "\"D'1\"")));
		assertEquals("", value(WebApp.invoke(C, "querySbName", "\"D2\"")));
		assertEquals("Root", value(WebApp.invoke(C, "queryBmName", "\"0E856A37-4E31-4514-B514-14B0DF2BFE1E\"")));
		// The quoted condition text is taken as a plain id that names no department, so the value
		// is empty.
		assertEquals("", value(WebApp.invoke(C, "queryBmName", "\"' OR '1'='1\"")));
	}
}
