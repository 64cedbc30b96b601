/*
 * Builds tree application APP-PERSON and, without logging in, asks MiniTree.getChildNodeList
 * through Invoke for the children of node N1 holding P1.
 */
package com.dormetia.pms.platform.form.service.minicell;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.form.service.cell.ListFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/** A mini tree opening a node asks Invoke MiniTree.getChildNodeList for its children; no login is needed. */
public class MiniTreeTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		ListFixture.people("P1");
		ListFixture.tree();
	}

	@Test
	public void givesTheChildrenOfANodeWithoutLogin() throws Exception {
		// The answer lists P2 and Cleo, echoing P1 and N1 as parent object and parent node ids.
		// Anna, the opened node itself, is not among them.
		String children = WebApp.invoke("com.dormetia.pms.platform.form.service.minicell.MiniTree", "getChildNodeList",
				"\"APP-PERSON\"", "\"0\"", "\"P1\"", "\"0\"", "\"\"", "\"TB-PERSON\"", "\"N1\"", "\"\"");
		assertTrue(children, children.contains("\"success\":true") && !children.contains("Anna"));
		assertTrue(children, children.contains("\"objectId\":\"P2\",\"id\"") && children.contains("\"text\":\"Cleo\"")
				&& children.contains("\"parentObjectId\":\"P1\",\"parentId\":\"N1\""));
	}
}
