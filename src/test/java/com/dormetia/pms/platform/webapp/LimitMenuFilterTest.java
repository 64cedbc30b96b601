package com.dormetia.pms.platform.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;

/** With isMenuLimitControl on, a logged-in user reaches only the menu URLs that his roles grant. */
public class LimitMenuFilterTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.config("isMenuLimitControl", "1");
		WebApp.start();
		String menu = "INSERT INTO [S].JXD7_XT_FUNCTIONMENU (MENUID, MENUNAME, PARENTMENUID, URL, PATTERNID, ISSHOWMENU,"
				+ " SHOWORDER, DATASTATUSID) VALUES ";
		DbOper.executeNonQuery("defaultds", new String[] {
				menu + "('M-GRANTED', 'Granted', '6A1F3C2E-8B4D-4E7A-9F10-00000000AD11', '/error.jsp', NULL, '1', 3, 0)",
				menu + "('M-REFUSED', 'Refused', '6A1F3C2E-8B4D-4E7A-9F10-00000000AD11', '/limited/refused.jsp', NULL, '1', 4, 0)",
				menu + "('M-FORM', 'Form', '6A1F3C2E-8B4D-4E7A-9F10-00000000AD11', '/form.do', 'P-REFUSED', '1', 5, 0)",
				// the administrators' role grants the first menu only
				"INSERT INTO [S].JXD7_XT_ROLEMENU (MENUID, ROLEID) VALUES ('M-GRANTED', '6A1F3C2E-8B4D-4E7A-9F10-00000000AD02')" });
		WebApp.login("admin", "888888");
	}

	@Test
	public void grantedMenuUrlPasses() throws Exception {
		WebApp.get("/error.jsp");
		assertEquals(200, WebApp.status);
		// a URL that no menu names is not limited: it reaches the container (no such page)
		WebApp.get("/limited/nomenu.jsp");
		assertEquals(404, WebApp.status);
	}

	@Test
	public void menuUrlNotGrantedIsRefused() throws Exception {
		String[] urls = { "/limited/refused.jsp", "/form.do?p=P-REFUSED" };
		for (int i = 0; i < urls.length; i++) {
			String answer = WebApp.get(urls[i]);
			assertEquals(500, WebApp.status);
			assertTrue(answer, answer.contains("ServletException: 您没有权限访问该菜单！"));
		}
	}
}
