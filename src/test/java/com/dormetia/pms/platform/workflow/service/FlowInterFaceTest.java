package com.dormetia.pms.platform.workflow.service;

import static com.dormetia.pms.platform.workflow.service.LeaveFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Outbound SOAP: an automatic flow node calls its interface, the mis web service of this very application, when the
 * workflow timer runs; the answer decides how the flow goes on.
 */
public class FlowInterFaceTest {
	@BeforeClass
	public static void start() throws Exception {
		// the shipped workflow timer does not run on its own here: the tests run it by hand
		WebApp.seed("UPDATE dbo.JXD7_XT_TIMER SET TIMER_ENABLED='0' WHERE TIMER_ID='6A1F3C2E-8B4D-4E7A-9F10-00000000AD21';");
		LeaveFlow.create();
		String mis = "http://localhost:" + WebApp.port + "/pms/services/mis";
		auto("F8", "AUTOWAIT", 1);
		auto("F9", "AUTOTOKEN", 3);
		auto("F10", "AUTOCALL", 2); // answered through the call-back interface I1
		DbOper.executeNonQuery("defaultds", "UPDATE JXD7_WF_NODEINTERFACE SET FUNCTIONID='I1' WHERE FLOWID='F10'");
		String[] sql = {
				"INSERT INTO JXD7_XT_INTERFACE (INTERFACEID, INTERFACENAME, INTERFACETYPE, INTERFACEPATH, INTERFACEMETHOD, INTERFACEPARAM) VALUES ('I1', 'echo', 1, '"
						+ mis + "', 'helloWord', '[[\"message\",\"string\"]]')",
				"INSERT INTO JXD7_XT_TIMER VALUES('T-FLOW','1','[\"2020-01-01 00:00\",\"1\",\"d\"]','com.dormetia.pms.platform.workflow.service.FlowTimer.executeFlowTimerMethod','flow timer')" };
		for (int i = 0; i < sql.length; i++)
			DbOper.executeNonQuery("defaultds", sql[i]);
	}

	/** Start --&gt; Auto(2, interface I1 sent the constant "TOKEN-" + flow id, waited for) --&gt; End. */
	static void auto(String id, String version, int returnType) throws Exception {
		flow(id, version, version, new String[] { "[\"0\",\"0\",[[\"" + U2 + "\",\"0\"]]]", "0, 1, 0, 0, 0" });
		DbOper.executeNonQuery("defaultds", "UPDATE JXD7_WF_FLOWNODE SET NODETYPE=9, NORECIVER=1 WHERE FLOWID='" + id + "' AND FLOWNODEID=2");
		DbOper.executeNonQuery("defaultds", "INSERT INTO JXD7_WF_NODEINTERFACE (FLOWID, NODEID, INTERFACEID, ISWAIT, PARAMVALUE, REQUESTEXCEPTION, REQUESTTIMEOUT, RETURNTYPE, WAITTIME) VALUES ('"
				+ id + "', 2, 'I1', 1, '[[\"message\",\"0\",\"TOKEN-" + id + "\"]]', '[\"0\"]', 5000, " + returnType + ", 0)");
	}

	/** The administrator's browser is closed (the instance he opened is free again); u2 runs the workflow timer by hand. */
	static String runTimerAndWait(String id) throws Exception {
		as("u2");
		ok(WebApp.invoke("com.dormetia.pms.platform.timeManager.action.TimerController", "execTimer", q("T-FLOW")));
		Object status = null;
		for (int i = 0; i < 100 && status == null; i++, Thread.sleep(100))
			status = one("SELECT CALLSTATUS FROM JXD7_WF_INTERFACEINSTANCE WHERE FLOWINSTANCEID='" + id + "'");
		return String.valueOf(status);
	}

	static String status(String id) throws Exception {
		return String.valueOf(one("SELECT CALLSTATUS FROM JXD7_WF_INTERFACEINSTANCE WHERE FLOWINSTANCEID='" + id + "'"));
	}

	/** Waits for the instance to reach its end (RUNSTATUS 1), submitted by the timer user. */
	static String ended(String id) throws Exception {
		Object ended = null;
		for (int i = 0; i < 50 && !"1".equals(String.valueOf(ended)); i++, Thread.sleep(100))
			ended = one("SELECT RUNSTATUS FROM JXD7_WF_INSTANCE WHERE FLOWINSTANCEID='" + id + "'");
		return String.valueOf(ended);
	}

	@Test
	public void theAutomaticNodeCallsTheServiceAndKeepsItsAnswer() throws Exception {
		String id = LeaveFlow.start("AUTOWAIT", "1");
		assertEquals("3", runTimerAndWait(id)); // 调用成功
		assertEquals("\"TOKEN-F8\"", String.valueOf(one("SELECT RETURNVALUE FROM JXD7_WF_INTERFACEINSTANCE WHERE FLOWINSTANCEID='" + id + "'")));
		assertEquals("0", String.valueOf(one("SELECT COUNT(*) FROM JXD7_WF_TIMER")));
		assertEquals("1", ended(id)); // 调用成功后由定时用户提交，流程走到结束
	}

	@Test
	public void aTokenAnswerWaitsForTheCallBackThroughTheMisService() throws Exception {
		String id = LeaveFlow.start("AUTOTOKEN", "1");
		assertEquals("2", runTimerAndWait(id)); // 等待返回
		WebApp.newBrowser(); // the outside system calls back with no logged-in user
		String answer = WebApp.soap("/services/mis", "interfaceCallBack", "<t xsi:type=\"xsd:string\">TOKEN-F9</t>");
		assertTrue(answer, answer.contains("interfaceCallBackResponse"));
		// the call-back completes the call on the next workflow timer run, which submits the waiting node
		runTimerAndWait(id);
		assertEquals("1", ended(id));
		assertEquals("3", status(id));
		answer = WebApp.soap("/services/mis", "interfaceCallBack", "<t xsi:type=\"xsd:string\">NO-SUCH-TOKEN</t>");
		assertTrue(answer, answer.contains("soapenv:Fault"));
	}

	@Test
	public void aCallBackInterfaceAnswerIsCalledOnTheNextRun() throws Exception {
		String id = LeaveFlow.start("AUTOCALL", "1");
		assertEquals("2", runTimerAndWait(id)); // 等待返回: the call-back I1 is queued with the answer
		runTimerAndWait(id);
		assertEquals("1", ended(id));
		assertEquals("3", status(id));
		assertEquals("0", String.valueOf(one("SELECT COUNT(*) FROM JXD7_WF_TIMER")));
	}
}
