/*
 * Builds tree application APP-PERSON over the people table and calls Tree through Invoke.
 * getRootNodeArray returns the roots, either bare or with their children nested; getChildNodeArray
 * returns the children of one opened node. Each test logs in on its own, because the first one
 * switches to a browser without a session before asking for children.
 */
package com.dormetia.pms.platform.form.service.cell;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/** The nodes of a tree cell's linked application through Invoke Tree.getRootNodeArray / getChildNodeArray. */
public class TreeTest {
	private static final String C = "com.dormetia.pms.platform.form.service.cell.Tree";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		ListFixture.people("P1");
		ListFixture.tree();
	}

	@Test
	public void rootsThenTheChildrenOfAnOpenedNodeEvenWithoutLogin() throws Exception {
		WebApp.login("admin", "888888");
		// false asks for roots only. Anna (P1, chosen by the PARENTID IS NULL filter) comes with
		// an empty childs array, marking children not yet loaded.
		String roots = WebApp.invoke(C, "getRootNodeArray", "\"APP-PERSON\"", "false");
		// one root, marked as having children that are not loaded yet
		assertTrue(roots, roots.contains("\"objectId\":\"P1\",") && roots.contains("\"text\":\"Anna\"")
				&& roots.contains("\"childs\":[],") && !roots.contains("Bert"));
		// newBrowser drops the login cookie, so the child request below runs with no session.
		WebApp.newBrowser();
		// Gives the application, the table, the opened node's object id P1 and its node id N1. The
		// answer echoes both ids on each child as parentObjectId and parentId.
		String children = WebApp.invoke(C, "getChildNodeArray", "\"APP-PERSON\"", "\"TB-PERSON\"", "\"\"", "\"P1\"", "\"N1\"", "0",
				"\"0\"", "\"\"");
		assertTrue(children, children.contains("\"success\":true"));
		assertTrue(children, children.contains("\"text\":\"Bert\"") && children.contains("\"text\":\"Cleo\"")
				&& children.contains("\"parentObjectId\":\"P1\",\"parentId\":\"N1\"") && !children.contains("Anna"));
		// leaves: no child marker
		assertTrue(children, children.contains("\"childs\":null") && !children.contains("\"childs\":["));
	}

	@Test
	public void fullTreeNestsTheChildrenUnderTheirRoot() throws Exception {
		WebApp.login("admin", "888888");
		// true makes Bert (P2) and Cleo appear inside Anna's childs array instead of waiting for a
		// later request.
		String tree = WebApp.invoke(C, "getRootNodeArray", "\"APP-PERSON\"", "true");
		assertTrue(tree, tree.matches("(?s).*\"text\":\"Anna\".*\"childs\":\\[JSClass.extend\\(\\{\"objectId\":\"P2\".*\"text\":\"Bert\".*"));
		assertTrue(tree, tree.contains("\"text\":\"Cleo\""));
	}
}
