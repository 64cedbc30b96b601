/*
 * Exercises the portal pages and menu services against rows inserted once in the class fixture: a
 * five-menu tree under ROOT, role rights for four of those menus, four to-dos and four portal
 * modules. The helpers menu and waitDo build the INSERT statements, and DbOper runs them as one
 * batch before the administrator logs in. Tests read welcome.do, the frame page index.jsp, and the
 * JSON answers of Invoke calls, and look for fragments in them. Some tests change shared data (100
 * more to-dos, the frame pattern's cells, builder rows), and those changes stay for the rest of
 * the class run.
 */
package com.dormetia.pms.platform.framework.web;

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
 * Portal: welcome.do (WelcomeAction), the frame page with FrameworkTag, MenuTag and PortalTag, the menu facades
 * MenuAction and MenuService, and the project menus of BuilderMenu, on menus, to-dos and portal modules made here.
 */
public class PortalTest {
	/**
	 * ROOT is the parent of the top menu and also the department receiver of to-do W3.
	 */
	static final String ROOT = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";
	static final String ADMIN = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01";
	static final String ADMIN_ROLE = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD02";
	static final String WORK = "7B000000-0000-0000-0000-0000000000A1";
	static final String TASKS = "7B000000-0000-0000-0000-0000000000A2";
	static final String DEEP = "7B000000-0000-0000-0000-0000000000A3";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		List sql = new ArrayList();
		// Work > Tasks (a link with a keyword argument, a pattern, opened in a new window) > Deep;
		// Work > Hidden (not shown) and Work > NoRight (no role right)
		sql.add(menu(WORK, "Work", ROOT, null, null, "'1'", 0, 10));
		sql.add(menu(TASKS, "Tasks", WORK, "/form.do", "a=[user.code]", "'1'", 4, 1));
		sql.add(menu(DEEP, "Deep", TASKS, "/deep.do", null, "'1'", 0, 1));
		sql.add(menu("7B000000-0000-0000-0000-0000000000A4", "Hidden", WORK, "/h.do", null, "'0'", 0, 2));
		sql.add(menu("7B000000-0000-0000-0000-0000000000A5", "NoRight", WORK, "/n.do", null, "'1'", 0, 3));
		// Rights are granted only for menus A1 to A4. NoRight (A5) has no right for the admin
		// role, while Hidden (A4) has a right but ISSHOWMENU '0'.
		for (int i = 1; i <= 4; i++)
			sql.add("INSERT INTO [S].JXD7_XT_ROLEMENU (MENUID, ROLEID) VALUES ('7B000000-0000-0000-0000-0000000000A" + i
					+ "', '" + ADMIN_ROLE + "')");
		// to-dos of the administrator: to him, to his role, to his department; one to somebody else
		sql.add(waitDo("W1", 0, ADMIN));
		sql.add(waitDo("W2", 1, ADMIN_ROLE));
		sql.add(waitDo("W3", 2, ROOT));
		sql.add(waitDo("W4", 0, "somebody-else"));
		// Show orders run from 1 to 4, and the frame page lists the highest first.
		for (int i = 1; i <= 4; i++)
			sql.add("INSERT INTO [S].JXD7_PM_PORTAL (PORTALCODE, SHEETNAME, ISDEFAULT, SHOWORDER) VALUES ('m" + i
					+ "', 'Module" + i + "', '1', '" + i + "')");
		DbOper.executeNonQuery(sql);
		WebApp.login("admin", "888888");
	}

	/**
	 * Builds one menu row. show is spliced in unquoted, so callers pass an SQL literal such as
	 * "'1'". A null url or argument becomes SQL NULL, and a non-null argument also sets PATTERNID
	 * to 'P9', which is why the Tasks link ends in &p=P9.
	 */
	private static String menu(String id, String name, String parent, String url, String argument, String show,
			int openType, int order) {
		return "INSERT INTO [S].JXD7_XT_FUNCTIONMENU (MENUID, MENUNAME, PARENTMENUID, URL, ARGUMENT, PATTERNID, ISSHOWMENU,"
				+ " OPENTYPEID, SHOWORDER, DATASTATUSID) VALUES ('" + id + "', '" + name + "', '" + parent + "', "
				+ (url == null ? "NULL" : "'" + url + "'") + ", " + (argument == null ? "NULL" : "'" + argument + "'")
				+ ", " + (argument == null ? "NULL" : "'P9'") + ", " + show + ", " + openType + ", " + order + ", 0)";
	}

	private static String waitDo(String id, int receiverType, String receiver) {
		return "INSERT INTO [S].JXD7_XT_WAITDO (WAITDOID, OPERNAME, RECEIVERTYPE, RECEIVER) VALUES ('" + id + "', 'todo', "
				+ receiverType + ", '" + receiver + "')";
	}

	@Test
	public void welcomePageListsTheMenusAndCountsTheToDos() throws Exception {
		String page = WebApp.get("/welcome.do");
		assertEquals(page, 200, WebApp.status);
		assertTrue(page, page.contains("<div id=\"user\">Administrator</div>"));
		// W1, W2 and W3 reach the admin and W4 does not, so the count shows 3.
		assertTrue(page, page.contains(">3</a>"));
		// the menu argument has its keyword replaced, the pattern is added
		assertTrue(page, page.contains("<a href=\"/pms/form.do?a=admin&p=P9\" target=\"main\">Tasks</a>"));
		assertFalse(page, page.contains("Hidden"));
		assertFalse(page, page.contains("NoRight"));

		// SYSTEM_RANGE adds 100 more to-dos for the admin, 103 in all. The page then shows 99, so
		// the displayed count stops at 99.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_WAITDO (WAITDOID, RECEIVERTYPE, RECEIVER)"
				+ " SELECT 'X' || X, 0, '" + ADMIN + "' FROM SYSTEM_RANGE(1, 100)");
		page = WebApp.get("/welcome.do");
		assertTrue(page, page.contains(">99</a>"));

		WebApp.newBrowser();
		try {
			page = WebApp.get("/welcome.do");
			// Without a session, welcome.do gives the error page.
			assertTrue(page, page.contains("<title>error</title>"));
		} finally {
			WebApp.login("admin", "888888");
		}
	}

	@Test
	public void framePageShowsHeaderMenuTreeAndPortalModules() throws Exception {
		String page = WebApp.get("/pms/platform/index.jsp");
		assertEquals(page, 200, WebApp.status);
		assertTrue(page, page.contains("id='iconItem'") && page.contains("id='loginItem'") && page.contains("id='menuItem'"));
		// Folder elements use menu ids with the hyphens removed, while the leaf link for Deep
		// keeps the full id.
		String work = WORK.replaceAll("-", "");
		assertTrue(page, page.contains("<div align='left' id='" + work + "'  class='outdiv0' onclick='showDiv(IN_" + work + ")'>"));
		assertTrue(page, page.contains("id='IN_" + TASKS.replaceAll("-", "") + "' class='indiv'"));
		assertTrue(page, page.contains("<div class='linkdiv' id='" + DEEP + "' link='/deep.do' text='Deep'"));
		// three modules a row, highest show order first
		int m4 = page.indexOf("id='module_m4' value='Module4'");
		int row2 = page.indexOf("</tr><tr>", m4);
		assertTrue(page, m4 > 0 && m4 < page.indexOf("module_m2") && row2 > page.indexOf("module_m2")
				&& row2 < page.indexOf("module_m1"));

		// The answer has the codes, then '@', then the names, both in descending show order.
		assertEquals("m4,m3,m2,m1@Module4,Module3,Module2,Module1", new PortalTag().getDefaultPortal());

		// without the frame pattern the page goes to the default frame
		DbOper.executeNonQuery("DELETE FROM [S].JXD7_PM_PATTERNCELL WHERE PATTERNID = '0BBEE455-1794-4A19-B597-758FB6AC4382'");
		page = WebApp.get("/pms/platform/index.jsp");
		assertTrue(page, page.contains("window.location.href=\"/pms/pms/platform/index_default.jsp\""));
		assertFalse(page, page.contains("iconItem"));
	}

	@Test
	public void menuFacadesGiveTheMenuTree() throws Exception {
		// getFirstMenu gives two levels. Tasks gets an empty children list because its child Deep
		// sits on the third level, which is not included.
		String tree = WebApp.invoke("com.garrafen.portal.menu.MenuAction", "getFirstMenu");
		// two levels; a second-level menu with children of its own gets an empty list
		assertTrue(tree, tree.contains("{\"id\":\"" + TASKS + "\",\"text\":\"Tasks\",\"url\":\"/form.do?a=admin&p=P9\","
				+ "\"target\":\"_blank\",\"children\":JSClass.extend([],\"java.util.ArrayList\")}"));
		assertFalse(tree, tree.contains("Deep"));

		// getSubNextMenu of WORK reaches Deep. Open type 0 gives target "tab" here, while Tasks
		// (type 4) gets "_blank" above.
		String sub = WebApp.invoke("com.garrafen.portal.menu.MenuAction", "getSubNextMenu", "\"" + WORK + "\"", "true");
		assertTrue(sub, sub.contains("\"text\":\"Deep\",\"url\":\"/deep.do\",\"target\":\"tab\",\"children\":null"));
		sub = WebApp.invoke("com.garrafen.portal.menu.MenuAction", "getSubNextMenu", "\"" + DEEP + "\"", "true");
		// A menu with no children answers a null value.
		assertTrue(sub, sub.contains("\"value\":null"));

		// getMenu joins the parent and child names with "----" in the breadcrumb.
		String next = WebApp.invoke("com.garrafen.portal.bootstrap.service.MenuService", "getMenu", "\"" + WORK + "\"", "\"Work\"");
		assertTrue(next, next.contains("\"breadcrumb\":\"Work----Tasks\""));
		assertTrue(next, next.contains("\"url\":\"/form.do?a=admin&p=P9\""));
		assertTrue(next, next.contains("\"leaf\":false"));
	}

	@Test
	public void builderMenuKeepsTheMenusOfAProject() throws Exception {
		String b = "com.dormetia.pms.platform.menuBulid.BuilderMenu";
		WebApp.invoke(b, "save", "\"P1\"", "[\"a\",\"b\"]");
		// A second save for P1 replaces its earlier list, and the save for P2 does not mix into
		// it, so getMenu of P1 gives only ["c"].
		WebApp.invoke(b, "save", "\"P1\"", "[\"c\"]");
		WebApp.invoke(b, "save", "\"P2\"", "[\"d\"]");
		String menus = WebApp.invoke(b, "getMenu", "\"P1\"");
		assertTrue(menus, menus.contains("JSClass.extend([\"c\"],\"java.util.ArrayList\")"));

		// getXmbh returns the project code stored for the given IP in JXD7_XT_BUILDER.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_BUILDER (IP, XMBH) VALUES ('10.0.0.7', 'P1')");
		String xmbh = WebApp.invoke(b, "getXmbh", "\"10.0.0.7\"");
		assertTrue(xmbh, xmbh.contains("\"value\":\"P1\""));
	}
}
