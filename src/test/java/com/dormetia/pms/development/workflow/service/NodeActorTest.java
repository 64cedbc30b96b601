package com.dormetia.pms.development.workflow.service;

import static com.dormetia.pms.platform.workflow.service.LeaveFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;
import com.dormetia.pms.platform.workflow.service.LeaveFlow;

/** The administrator edits who acts at a flow node (JXD7_WF_ACTOR) and the next instance follows it. */
public class NodeActorTest {
	static final String NA = "com.dormetia.pms.development.workflow.service.NodeActor";

	@BeforeClass
	public static void fixture() throws Exception {
		LeaveFlow.create();
	}

	@Test
	public void savedNodeActorsReceiveTheNextInstances() throws Exception {
		as("admin");
		String before = ok(WebApp.invoke(NA, "selectNodeActor", q("F1"), q("2")));
		assertTrue(before, before.contains(U2) && !before.contains(U3));
		// the page sends each list after a leading empty element
		ok(WebApp.invoke(NA, "saveNodeActor", q("F1"), q("2"), "['','" + U3 + "']", "['']", "['']"));
		String after = ok(WebApp.invoke(NA, "selectNodeActor", q("F1"), q("2")));
		assertTrue(after, after.contains(U3) && !after.contains(U2));
		assertEquals("[{RECEIVER=" + U3 + "}]", todo(start("LEAVE", "10")));
	}
}
