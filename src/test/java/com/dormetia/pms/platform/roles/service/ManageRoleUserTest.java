/*
 * Drives management-role assignments through ManageRoleUser and ManageRole by invoke, as the role
 * pages call them. start logs in as admin and seeds the management roles TOP and MR, with MR under
 * TOP, and organs D1 under ROOT and D2 under D1. Each save call takes a JSON array whose first id
 * is the owner and the rest the assigned ids, and it replaces what the owner had before. Each get
 * call returns a serialized ArrayList, which list() builds for comparison. The *B variants go the
 * other way: the first id is the item, and the rest are the management roles.
 */
package com.dormetia.pms.platform.roles.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Management roles (ManageRoleUser, ManageRole) by Invoke, as the role pages call them. */
public class ManageRoleUserTest {
	/**
	 * Top of the organ chain D2, D1, ROOT that getCurManageOrganWithParent walks up.
	 */
	static final String ROOT = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";
	/**
	 * Admin's user id; saving it into MR gives the logged-in session a management role.
	 */
	static final String ADMIN = "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01";
	static final String MRU = "com.dormetia.pms.platform.roles.service.ManageRoleUser";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		// MR is a management role (ROLETYPE 1) under the top management role TOP; D1 > D2 below the root
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ROLE (SHEETID, SHEETNAME, ROLETYPE, ROLEPREID) VALUES ('TOP', 'Top', '1', NULL)");
		// MR's ROLEPREID links it to TOP, which getRolePre follows upwards.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ROLE (SHEETID, SHEETNAME, ROLETYPE, ROLEPREID) VALUES ('MR', 'Managers', '1', 'TOP')");
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ORGANISE (ORGANISEID, ORGANISENAME, PREORGANISEID) VALUES ('D1', 'Dept 1', '" + ROOT + "')");
		// D2 sits two levels below ROOT, so its ancestor list has two entries.
		DbOper.executeNonQuery("INSERT INTO [S].JXD7_XT_ORGANISE (ORGANISEID, ORGANISENAME, PREORGANISEID) VALUES ('D2', 'Dept 2', 'D1')");
	}

	/**
	 * Same extraction as in MaintainTest: succeeds only on success, then returns the text between
	 * "value": and the last brace.
	 */
	private static String value(String answer) {
		assertTrue(answer, answer.contains("\"success\":true"));
		return answer.substring(answer.indexOf("\"value\":") + 8, answer.lastIndexOf("}"));
	}

	/**
	 * list("a","b") gives JSClass.extend(["a","b"],"java.util.ArrayList"), and list() gives
	 * JSClass.extend([],"java.util.ArrayList").
	 */
	private static String list(String... items) {
		StringBuffer s = new StringBuffer("JSClass.extend([");
		for (int i = 0; i < items.length; i++)
			s.append(i > 0 ? "," : "").append('"').append(items[i]).append('"');
		return s.append("],\"java.util.ArrayList\")").toString();
	}

	@Test
	public void managementRoleGetsItsUsersRolesMenusAndOrgans() throws Exception {
		// each save replaces what the role had: the first id is the role, the rest its members
		assertEquals("true", value(WebApp.invoke(MRU, "saveRoleUser", "[\"MR\",\"u-old\"]")));
		// Replaces u-old, so getUser returns just these two users, in the order sent.
		assertEquals("true", value(WebApp.invoke(MRU, "saveRoleUser", "[\"MR\",\"" + ADMIN + "\",\"u2\"]")));
		assertEquals(list(ADMIN, "u2"), value(WebApp.invoke(MRU, "getUser", "\"MR\"")));
		assertEquals("true", value(WebApp.invoke(MRU, "saveRole", "[\"MR\",\"R1\",\"R2\"]")));
		// saveRoleMMenu and saveRoleMenu fill separate menu sets. getCurMenuLimit later returns M1
		// from this call, and getRoleMenu returns M2 and M3.
		assertEquals("true", value(WebApp.invoke(MRU, "saveRoleMMenu", "[\"MR\",\"M1\"]")));
		assertEquals("true", value(WebApp.invoke(MRU, "saveRoleMOrgan", "[\"MR\",\"D2\"]")));
		assertEquals(list("D2"), value(WebApp.invoke(MRU, "getRoleMOrgan", "\"MR\"")));
		assertEquals("true", value(WebApp.invoke(MRU, "saveRoleMenu", "[\"MR\",\"M2\",\"M3\"]")));
		assertEquals(list("M2", "M3"), value(WebApp.invoke(MRU, "getRoleMenu", "\"MR\"")));

		// what the logged-in administrator manages through his management role
		String mr = "com.dormetia.pms.platform.roles.service.ManageRole";
		// Admin is a member of MR through the save above, so MR is his current management role.
		assertEquals("\"MR\"", value(WebApp.invoke(mr, "getCurRoleLimit")));
		assertEquals(list("R1", "R2"), value(WebApp.invoke(mr, "getCurManagedRoleLimit")));
		assertEquals(list("M1"), value(WebApp.invoke(mr, "getCurMenuLimit")));
		// Starts at the managed organ D2 and adds each parent up to ROOT.
		assertEquals(list("D2", "D1", ROOT), value(WebApp.invoke(mr, "getCurManageOrganWithParent")));
		// Lists the user's management role first, then its parent TOP.
		assertEquals(list("MR", "TOP"), value(WebApp.invoke(MRU, "getRolePre", "\"" + ADMIN + "\"")));

		// a role list with the role only empties it
		assertEquals("true", value(WebApp.invoke(MRU, "saveRoleUser", "[\"MR\"]")));
		// The role itself stays, but its user list is now empty.
		assertEquals(list(), value(WebApp.invoke(MRU, "getUser", "\"MR\"")));
	}

	@Test
	public void batchSavesGoFromTheOtherSide() throws Exception {
		// the first id is the role (or menu, organ), the rest the management roles
		assertEquals("1", value(WebApp.invoke(MRU, "saveRoleB", "[\"R9\",\"MA\",\"MB\"]")));
		assertEquals(list("R9"), value(WebApp.invoke(MRU, "getRole", "\"MA\"")));
		assertEquals("1", value(WebApp.invoke(MRU, "saveRoleMOrganB", "[\"D9\",\"MA\"]")));
		assertEquals(list("D9"), value(WebApp.invoke(MRU, "getRoleMOrgan", "\"MA\"")));
		// Removes organ D9 from every management role, given only the organ's id.
		assertEquals("true", value(WebApp.invoke(MRU, "delRoleMOrganB", "[\"D9\"]")));
		assertEquals(list(), value(WebApp.invoke(MRU, "getRoleMOrgan", "\"MA\"")));
		assertEquals("true", value(WebApp.invoke(MRU, "saveRoleMenuB", "[\"M9\",\"MA\",\"MB\"]")));
		assertEquals(list("M9"), value(WebApp.invoke(MRU, "getRoleMenu", "\"MB\"")));
		// Removes R9 from each management role that manages it, so MA no longer lists it.
		assertEquals("true", value(WebApp.invoke(MRU, "delRole", "\"R9\"")));
		assertEquals(list(), value(WebApp.invoke(MRU, "getRole", "\"MA\"")));
	}
}
