/*
 * Checks what a submit leaves for the next actor in JXD7_XT_WAITDO, and what JXD7_XT_HAVEDO holds
 * once the work is done, along with how the count and list services report it. fixture() builds
 * the LEAVE and JOINT flows. The first test follows one instance from its to-do, through opening
 * its link, to the submit. The second renames flow F2 and follows a name with an apostrophe
 * through the to-do, the page script and HAVEDO.
 */
package com.dormetia.pms.platform.workflow.service;

import static com.dormetia.pms.platform.workflow.service.LeaveFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** The to-do rows a submit writes for the next actor, their link, the counts, and their removal when done. */
public class WaitDoTest {
	/**
	 * These services are called by full class name through WebApp.invoke, as they live in other
	 * packages.
	 */
	static final String WELCOME = "com.garrafen.portal.bootstrap.service.WelcomeService";
	static final String WAITDO = "com.dormetia.pms.platform.waitdo.service.WaitdoService";

	@BeforeClass
	public static void fixture() throws Exception {
		LeaveFlow.create();
	}

	@Test
	public void toDoOfASubmitOpensTheInstanceAndGoesWhenDone() throws Exception {
		// With 10 days the instance goes to the approver, so u2 gets a to-do whose OPERURL carries
		// the instance id, node 2 and the node instance id.
		String id = start("LEAVE", "10");
		String url = (String) one("SELECT OPERURL FROM JXD7_XT_WAITDO WHERE OPER2='" + id + "' AND RECEIVER='" + U2 + "'");
		assertTrue(url, url.contains("h_flowInstanceId=" + id + "&h_flowNodeId=2&h_flowNodeInstanceId=1"));

		as("u2");
		// While u2 has exactly one to-do, every count service reports 1; u3's 0 shows that counts
		// are kept per receiver.
		assertTrue(ok(WebApp.invoke(FI.replace("FlowInstance", "WaitDo"), "countWaitDo")).contains("\"value\":1"));
		assertTrue(ok(WebApp.invoke(WELCOME, "getWaitDoCount", q(U2))).contains("\"value\":1"));
		assertTrue(ok(WebApp.invoke(WELCOME, "getWaitDoCount", q(U3))).contains("\"value\":0"));
		String top = ok(WebApp.invoke(WELCOME, "getTopWaitDo", q(U2), "5"));
		assertTrue(top, top.contains("\"businessId\":\"" + id + "1\""));
		assertTrue(ok(WebApp.invoke(WAITDO, "getWaitDoMoudle")).contains("\"COUNT\":\"1\""));
		assertTrue(ok(WebApp.invoke(WAITDO, "getInfoByClassifyName")).contains("\"COUNT\":\"1\""));

		// the link opens the instance's form at the approver's node
		String page = WebApp.get(url);
		// WebApp.status holds the HTTP status of the last request, here the page opened from the
		// to-do link.
		assertEquals(200, WebApp.status);
		assertTrue(page, page.contains(id));

		// Submitting as u2 drops u2's count to 0 and records the work in HAVEDO under the instance
		// id followed by "1".
		ok(WebApp.invoke(FI, "submit", q(id), "1", "null", "false"));
		assertTrue(ok(WebApp.invoke(WELCOME, "getWaitDoCount", q(U2))).contains("\"value\":0"));
		assertEquals(U2, one("SELECT OPERATOR FROM JXD7_XT_HAVEDO WHERE OPERID='" + id + "1'"));
	}

	@Test
	public void aFlowNameWithAnApostropheReachesTheToDo() throws Exception {
		// The doubled quote escapes it in SQL, so the stored name is O'Brien leave. The rename
		// stays in place for any test that runs after this one in the class.
		DbOper.executeNonQuery("defaultds", "UPDATE JXD7_WF_FLOW SET FLOWNAME='O''Brien leave' WHERE FLOWID='F2'");
		String id = start("JOINT", "1", "{'2':['" + U2 + "']}");
		assertEquals("O'Brien leave", one("SELECT OPERNAME FROM JXD7_XT_WAITDO WHERE OPER2='" + id + "' AND RECEIVER='" + U2 + "'"));
		as("u2");
		String page = WebApp.get("/flow.do?i=" + id);
		// In the page script, the apostrophe is backslash-escaped inside the single-quoted name.
		assertTrue(page, page.contains(",name:'O\\'Brien leave'"));
		ok(WebApp.invoke(FI, "submit", q(id), "1", "null", "false"));
		assertEquals("O'Brien leave", one("SELECT OPERNAME FROM JXD7_XT_HAVEDO WHERE OPERID='" + id + "1'"));
	}
}
