package com.dormetia.pms.platform.workflow.service;

import static com.dormetia.pms.platform.workflow.service.LeaveFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Flow instances from createFlow.do, driven through Invoke FlowInstance as the flow page's scripts do. */
public class FlowInstanceTest {
	@BeforeClass
	public static void fixture() throws Exception {
		LeaveFlow.create();
	}

	/**
	 * Ordering by NODEINSTANCEID shows the path taken. An untread or a callback appends a new node
	 * 1 at the end instead of reopening the old row.
	 */
	static String nodes(String id) throws Exception {
		return DbOper.executeList("defaultds", "SELECT FLOWNODEID, RUNSTATUS FROM JXD7_WF_NODEINSTANCE WHERE FLOWINSTANCEID='" + id
				+ "' ORDER BY NODEINSTANCEID").toString();
	}

	/**
	 * The instance statuses these tests expect are 0 after resume, 1 after the last submit, 2
	 * after terminate and 3 after hang.
	 */
	static Object runStatus(String id) throws Exception {
		return one("SELECT RUNSTATUS FROM JXD7_WF_INSTANCE WHERE FLOWINSTANCEID='" + id + "'");
	}

	@Test
	public void createFlowStartsAnInstanceThatRunsToTheEnd() throws Exception {
		as("admin");
		// createFlow.do opens a fresh LEAVE instance as a page, and the new instance id is only
		// available inside that page's script.
		String page = WebApp.get("/createFlow.do?f=LEAVE");
		assertTrue(page, page.contains("currentNodeInstance:{flowInstanceId:'"));
		// the start node may edit the form's days cell
		assertTrue(page, page.contains("document.getElementById(\"1\").style.display='';document.getElementById(\"1\").readOnly=false;"));
		// Cuts the id out of the FlowInstance72({id:'...'}) call: (?s) lets .* cross line breaks,
		// and the group stops at the next quote.
		String id = page.replaceAll("(?s).*FlowInstance72\\(\\{id:'([^']*)'.*", "$1");
		// Writes 10 into the days cell, keyed by cell id "1" and "PLEAVE", before the submit, so
		// the transition condition sees 10 days and routes to u2.
		ok(WebApp.invoke(FI, "save", q(id), "{'[\"1\",\"PLEAVE\"]':'10'}", "null", "null", "1"));
		// Throughout these tests, the second submit argument is "0" when submitting from the start
		// node and "1" when submitting from the approver's node.
		ok(WebApp.invoke(FI, "submit", q(id), "0", "null", "false"));
		assertEquals("[{RECEIVER=" + U2 + "}]", todo(id));

		as("u2");
		page = WebApp.get("/flow.do?i=" + id);
		// For u2 the page shows the start node finished and node 2 running, and the days cell is
		// read-only outside the start node.
		assertTrue(page, page.contains("start_over.png") && page.contains("node_run.gif"));
		assertTrue(page, page.contains("document.getElementById(\"1\").readOnly=true;"));
		ok(WebApp.invoke(FI, "submit", q(id), "1", "null", "false"));
		assertEquals(1, runStatus(id));
		assertEquals("[]", todo(id));
		// Finished work is kept under the instance id followed by "1", the same key that
		// getTopWaitDo reports as businessId.
		assertEquals(U2, one("SELECT OPERATOR FROM JXD7_XT_HAVEDO WHERE OPERID='" + id + "1'"));
	}

	@Test
	public void transitionConditionsChooseTheNextNode() throws Exception {
		// DAYS is an INT parameter: 2 <= 3 goes straight to the end, 10 > 3 (not as text) to the approver
		String id = start("LEAVE", "2");
		assertEquals(1, runStatus(id));
		assertEquals("[]", todo(id));
		id = start("LEAVE", "10");
		// With 10 days, the start node is done (1) and the approver's node is open (0).
		assertEquals("[{FLOWNODEID=1, RUNSTATUS=1}, {FLOWNODEID=2, RUNSTATUS=0}]", nodes(id));
	}

	@Test
	public void onlyAReceiverMaySubmitANode() throws Exception {
		String id = start("LEAVE", "10");
		// u3 is not a receiver of node 2, so the submit answers success:false and the node list
		// stays as it was.
		as("u3");
		String answer = WebApp.invoke(FI, "submit", q(id), "1", "null", "false");
		assertTrue(answer, answer.contains("\"success\":false"));
		assertEquals("[{FLOWNODEID=1, RUNSTATUS=1}, {FLOWNODEID=2, RUNSTATUS=0}]", nodes(id));
	}

	@Test
	public void untreadReturnsToThePreviousNodeWithTheReason() throws Exception {
		String id = start("LEAVE", "10");
		as("u2");
		// Untreading from node 2 leaves the old start node at status 4 and node 2 at 1, and opens
		// a new start node for the administrator.
		ok(WebApp.invoke(FI, "untread", q(id), "1", "null", q("too long")));
		assertEquals("[{FLOWNODEID=1, RUNSTATUS=4}, {FLOWNODEID=2, RUNSTATUS=1}, {FLOWNODEID=1, RUNSTATUS=0}]", nodes(id));
		assertEquals("[{RECEIVER=" + ADMIN + "}]", todo(id));
		assertEquals("too long", one("SELECT REASON FROM JXD7_WF_UNTREAD WHERE FLOWINSTANCEID='" + id + "'"));
	}

	@Test
	public void callbackTakesTheWorkBackFromTheNextNode() throws Exception {
		String id = start("LEAVE", "10");
		// Taking the work back from the start node leaves node 2 at status 2, not the 1 that an
		// untread leaves, and again appends a new start node.
		ok(WebApp.invoke(FI, "callbackFromCurrent", q(id), "0"));
		assertEquals("[{FLOWNODEID=1, RUNSTATUS=1}, {FLOWNODEID=2, RUNSTATUS=2}, {FLOWNODEID=1, RUNSTATUS=0}]", nodes(id));
		assertEquals("[{RECEIVER=" + ADMIN + "}]", todo(id));
	}

	@Test
	public void hangStopsSubmittingUntilResumedAndTerminateEnds() throws Exception {
		String id = start("LEAVE", "10");
		// While the instance is hung (3), even the receiver's submit fails until resume sets the
		// status back to 0.
		ok(WebApp.invoke(FI, "hang", q(id)));
		assertEquals(3, runStatus(id));
		as("u2");
		assertTrue(WebApp.invoke(FI, "submit", q(id), "1", "null", "false").contains("\"success\":false"));
		ok(WebApp.invoke(FI, "resume", q(id)));
		assertEquals(0, runStatus(id));
		ok(WebApp.invoke(FI, "terminate", q(id)));
		assertEquals(2, runStatus(id));
	}

	@Test
	public void deleteMarksTheInstanceDeletedAndDropsItsToDos() throws Exception {
		String id = start("LEAVE", "10");
		ok(WebApp.invoke(FI, "delete", q(id)));
		// Delete keeps the instance row and sets DATASTATUSID to 0, so the instance can still be
		// read here.
		assertEquals(0, one("SELECT DATASTATUSID FROM JXD7_WF_INSTANCE WHERE FLOWINSTANCEID='" + id + "'"));
		assertEquals("[]", todo(id));
	}

	@Test
	public void counterSignNodeCompletesWhenEveryReceiverHasSubmitted() throws Exception {
		// the role's members are offered for choice; both are chosen
		as("admin");
		String page = WebApp.get("/createFlow.do?f=JOINT");
		String id = page.replaceAll("(?s).*FlowInstance72\\(\\{id:'([^']*)'.*", "$1");
		ok(WebApp.invoke(FI, "save", q(id), "{}", "null", "null", "1"));
		// With no receivers chosen ("null"), the submit answers with the role's members to choose
		// from, and the next call repeats it with a choice.
		String offer = ok(WebApp.invoke(FI, "submit", q(id), "0", "null", "false"));
		assertTrue(offer, offer.contains(U2) && offer.contains(U3));
		// The choice maps node 2 to both users. The node stays open (0) after u2 alone has
		// submitted, and the instance ends only after u3 submits too.
		ok(WebApp.invoke(FI, "submit", q(id), "0", "{'2':['" + U2 + "','" + U3 + "']}", "false"));
		assertEquals("[{RECEIVER=" + U2 + "}, {RECEIVER=" + U3 + "}]", todo(id));
		as("u2");
		ok(WebApp.invoke(FI, "submit", q(id), "1", "null", "false"));
		assertEquals("[{FLOWNODEID=1, RUNSTATUS=1}, {FLOWNODEID=2, RUNSTATUS=0}]", nodes(id));
		assertEquals("[{RECEIVER=" + U3 + "}]", todo(id));
		as("u3");
		ok(WebApp.invoke(FI, "submit", q(id), "1", "null", "false"));
		assertEquals(1, runStatus(id));
	}

	@Test
	public void delegateHandsTheToDoToAnotherUser() throws Exception {
		String id = start("LEAVE", "10");
		as("u2");
		// The target user is passed as a datas entry with its object and table ids, and "away" is
		// the reason. getDelegateInfo reports the hand-over by display names.
		ok(WebApp.invoke(FI, "delegate", q(id), "1", "{datas:[{objectId:'" + U3 + "',tableId:'1D70D743-1A92-4104-AA5D-1B1F1EA3641F'}]}", q("away")));
		assertEquals("[{RECEIVER=" + U3 + "}]", todo(id));
		String info = ok(WebApp.invoke(FI.replace("FlowInstance", "FlowDelegate"), "getDelegateInfo", q(id), "1"));
		assertTrue(info, info.contains("User Two->User Three"));
	}

	@Test
	public void agentReceivesTheWorkOfTheUserHeStandsFor() throws Exception {
		String am = FI.replace("FlowInstance", "FlowAgentManager");
		as("u2");
		// The agent window around the current time makes u3 receive u2's work. The finally block
		// removes the agent even when the check fails, so later instances go to u2 again.
		ok(WebApp.invoke(am, "createAgent", "0", q(U2), q(U3), "null", "null", q("2000-01-01 00:00:00"), q("2099-01-01 00:00:00"), q("holiday"), "0"));
		String agent = (String) one("SELECT AGENTID FROM JXD7_WF_AGENT WHERE AGENTFROM='" + U2 + "'");
		try {
			String id = start("LEAVE", "10");
			assertEquals("[{RECEIVER=" + U3 + "}]", todo(id));
		} finally {
			ok(WebApp.invoke(am, "delAgent", q(agent)));
		}
		assertEquals("[{RECEIVER=" + U2 + "}]", todo(start("LEAVE", "10")));
	}

	@Test
	public void aStartNodeWithSeveralActorsStartsForAMemberOfAnyOfThem() throws Exception {
		// the start node's first actor is u2, its second the administrator who starts the flow
		flow("F12", "TWOSTART", "Two", new String[] { "[\"0\",\"0\",[[\"" + U2 + "\",\"0\"]]]", "0, 1, 0, 0, 0" });
		// Node 1 now has two actor rows, u2 and the administrator. Starting as the administrator
		// is enough, and node 2's to-do still goes to u2.
		DbOper.executeNonQuery("defaultds", new String[] {
				"UPDATE JXD7_WF_ACTOR SET ACTORDATA='[\"0\",\"0\",[[\"" + U2 + "\",\"0\"]]]' WHERE FLOWID='F12' AND FLOWNODEID=1",
				"INSERT INTO JXD7_WF_ACTOR (FLOWID, FLOWNODEID, ACTORTYPE, ACTORDATA) VALUES ('F12', 1, 0, '[\"0\",\"0\",[[\"" + ADMIN + "\",\"0\"]]]')" });
		String id = start("TWOSTART", "1");
		assertEquals("[{RECEIVER=" + U2 + "}]", todo(id));
	}

	@Test
	public void batchSubmitCompletesTheChosenInstances() throws Exception {
		String id = start("LEAVE", "10");
		as("u2");
		// batchSubmit takes a list of instance ids, sent as JSON with a _c class hint. A single id
		// submits u2's node and ends the instance.
		ok(WebApp.invoke(FI.replace("FlowInstance", "FlowBatchSubmitService"), "batchSubmit", "{_c:'java.util.ArrayList',data:['" + id + "']}"));
		assertEquals(1, runStatus(id));
		assertEquals("[]", todo(id));
	}

	@Test
	public void approveInfoListsThePassedNodesWithDateTimeStateAndOperators() throws Exception {
		String id = start("LEAVE", "10");
		as("u2");
		ok(WebApp.invoke(FI, "submit", q(id), "1", "null", "false"));
		String info = WebApp.invoke("com.garrafen.flowMessage.FlowMessage", "getFlowApproveInfo", q(id));
		String created = (String) one("SELECT CREATEDATE FROM JXD7_WF_NODEINSTANCE WHERE FLOWINSTANCEID='" + id + "' AND FLOWNODEID=2");
		// Picks out the one brace-free JSON object whose flowName is Approve, so that its rq, sj
		// and status fields are checked on the same entry.
		String approve = info.replaceAll("(?s).*(\\{[^{}]*\"flowName\":\"Approve\"[^{}]*\\}).*", "$1");
		// rq must be the first 10 characters of the node's CREATEDATE text and sj characters 11 to
		// 15: for "YYYY-MM-DD HH:MM:SS", rq is "YYYY-MM-DD" and sj is "HH:MM".
		assertTrue(approve, approve.contains("\"rq\":\"" + created.substring(0, 10) + "\"") && approve.contains("\"sj\":\"" + created.substring(11, 16) + "\"")
				&& approve.contains("\"status\":\"1\"") && approve.contains("User Two"));
		assertTrue(info, info.contains("\"flowName\":\"Start\"") && info.contains("Administrator"));
	}

	@Test
	public void savingTheInstanceShowsItsRunningNodeOnItsForm() throws Exception {
		// the flow's default after-save event writes the running node into the index columns of the flow's forms
		as("admin");
		// autoCreate makes a LEAVE instance together with its form; the after-save event then
		// fills the form row's FLOWNODENAME.
		ok(WebApp.invoke("com.dormetia.pms.platform.form.service.FormInstance", "autoCreate", q("LEAVE")));
		String form = (String) one("SELECT F.FORMINSTANCEID FROM JXD7_WF_FORMINSTANCE F, JXD7_WF_INSTANCE I WHERE F.FLOWINSTANCEID=I.FLOWINSTANCEID");
		assertEquals("Start", one("SELECT FLOWNODENAME FROM JXD7T_LEAVE WHERE SHEETID='" + form + "'"));
	}
}
