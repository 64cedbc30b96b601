package com.dormetia.pms.platform.workflow.service;

import static com.dormetia.pms.platform.workflow.service.LeaveFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Node overtime: the timer FlowNodeInstance.checkTimeLimit finds the open nodes whose time limit (JXD7_WF_TASK.OVERTIME
 * [type, minutes or parameter id, handler class]) has passed and hands each to the FlowOverTime class the flow names;
 * without one, the node is submitted.
 */
public class FlowNodeInstanceTest {
	static final String T = "com.dormetia.pms.platform.timeManager.action.TimerController";

	/** The overtime handler named in the flows: notes the node instances it was given. */
	public static class Late extends FlowOverTime {
		private static final long serialVersionUID = 1L;
		static final List runs = new ArrayList();

		public void run() {
			runs.add(flowInstanceId + "/" + nodeInstanceId);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// the shipped overtime timer does not run on its own here: the tests run it by hand
		WebApp.seed("UPDATE dbo.JXD7_XT_TIMER SET TIMER_ENABLED='0' WHERE TIMER_ID='6A1F3C2E-8B4D-4E7A-9F10-00000000AD22';");
		LeaveFlow.create();
		String late = Late.class.getName();
		overtime("F21", "OTCLASS", "[\"1\",\"0\",\"" + late + "\"]"); // due at once
		overtime("F22", "OTLATER", "[\"1\",\"600\",\"" + late + "\"]"); // due in ten hours
		overtime("F23", "OTPARAM", "[\"2\",\"1\",\"" + late + "\"]"); // due after DAYS minutes
		overtime("F24", "OTSUBMIT", "[\"1\",\"0\",\"\"]"); // due at once, no handler
		DbOper.executeNonQuery("defaultds", "INSERT INTO JXD7_XT_TIMER VALUES('T-OVER','1','[\"2020-01-01 00:00\",\"1\",\"d\"]',"
				+ "'com.dormetia.pms.platform.workflow.service.FlowNodeInstance.checkTimeLimit','overtime')");
	}

	static void overtime(String id, String version, String overtime) throws Exception {
		flow(id, version, version, new String[] { "[\"0\",\"0\",[[\"" + U2 + "\",\"0\"]]]", "0, 1, 0, 0, 0" });
		DbOper.executeNonQuery("defaultds", "UPDATE JXD7_WF_TASK SET OVERTIME='" + overtime + "' WHERE FLOWID='" + id + "' AND FLOWNODEID=2");
	}

	/** The node instance of the open Approve node of an instance, as "instance/node instance". */
	static String approve(String id) throws Exception {
		return id + "/" + one("SELECT NODEINSTANCEID FROM JXD7_WF_NODEINSTANCE WHERE FLOWINSTANCEID='" + id + "' AND FLOWNODEID=2");
	}

	static void runTimer() throws Exception {
		ok(WebApp.invoke(T, "execTimer", q("T-OVER")));
	}

	@Test
	public void theHandlerNamedInTheFlowGetsTheNodesPastTheirLimit() throws Exception {
		String due = approve(LeaveFlow.start("OTCLASS", "1"));
		String later = approve(LeaveFlow.start("OTLATER", "1"));
		String byParam = approve(LeaveFlow.start("OTPARAM", "0"));
		String notByParam = approve(LeaveFlow.start("OTPARAM", "600"));
		runTimer();
		assertTrue(Late.runs.toString(), Late.runs.contains(due) && Late.runs.contains(byParam));
		assertFalse(Late.runs.toString(), Late.runs.contains(later) || Late.runs.contains(notByParam));
	}

	@Test
	public void withoutHandlerTheNodeIsSubmitted() throws Exception {
		String id = LeaveFlow.start("OTSUBMIT", "1");
		assertEquals("[{RECEIVER=" + U2 + "}]", todo(id));
		as("u2");
		runTimer();
		assertEquals("[]", todo(id));
		assertEquals("1", String.valueOf(one("SELECT RUNSTATUS FROM JXD7_WF_NODEINSTANCE WHERE FLOWINSTANCEID='" + id + "' AND FLOWNODEID=2")));
	}
}
