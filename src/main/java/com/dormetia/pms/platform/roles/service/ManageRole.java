/*
 * Static helpers answering what a manage role controls: most turn the logged-in user's id into a
 * manage-role id through ManageRoleUser, then ask ManageRoleUser for that role's managed roles,
 * menus or organizations. The overloads that take a role id skip the user lookup.
 */
package com.dormetia.pms.platform.roles.service;

import com.dormetia.pms.platform.organize.User;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:角色通用
 * </p>
 */
public class ManageRole {

	/**
	 * 
	 * 1.功能：当前登陆人的角色
	 * 
	 * @return MRoleID
	 */
	public static String getCurRoleLimit() {
		// Yields the manage-role id mapped to the current user's id, the same key the other
		// methods here use for their queries.
		User user = User.getCurrentUser();
		String userID = user.getId();
		return ManageRoleUser.getManageRoleID(userID);
	}
    /**
     * 
     * 1.功能：当前登陆人的角色管理的角色
     * 
     * @return List 
     */
    public static List getCurManagedRoleLimit() {
        User user = User.getCurrentUser();
        String userID = user.getId();
        List roleID=new ArrayList();
        String MRoleID = ManageRoleUser.getManageRoleID(userID);
        roleID=ManageRoleUser.getRole(MRoleID);
        return roleID;
    }
	/**
	 * 
	 * 1.功能：当前登陆人的角色管理的菜单
	 * 
	 * @return List 
	 */
	public static List getCurMenuLimit() {
		User user = User.getCurrentUser();
		String userID = user.getId();
		List menuID=new ArrayList();
		String MRoleID = ManageRoleUser.getManageRoleID(userID);
		menuID=ManageRoleUser.getRoleMMenu(MRoleID);
		return menuID;
	}
	/**
	 * 
	 * 1.功能：当前登陆人的角色管理的组织
	 * 
	 * @return List 
	 */
	public static List getCurOrganLimit() {
		User user = User.getCurrentUser();
		String userID = user.getId();
		List organID=new ArrayList();
		String MRoleID = ManageRoleUser.getManageRoleID(userID);
		organID=ManageRoleUser.getRoleMOrgan(MRoleID);
		return organID;
	}
	/**
	 * 1.功能：指定角色管理的组织
	 */
	public static List getCurOrganLimi(String MRoleID) {
		List organID=new ArrayList();
		// Same query as getCurOrganLimit, but for a caller-supplied role id instead of the current
		// user's.
		organID=ManageRoleUser.getRoleMOrgan(MRoleID);
		return organID;
	}
	/**
	 * 
	 * 1.功能：当前登陆人的角色管理的组织(包括其上级组织)
	 * 
	 * @return List 
	 */
	public static List getCurManageOrganWithParent() {
		User user = User.getCurrentUser();
		String userID = user.getId();
		List organID=new ArrayList();
		String MRoleID = ManageRoleUser.getManageRoleID(userID);
		// Unlike getRoleMOrgan, this query's result also holds the parent organizations of the
		// managed ones.
		organID=ManageRoleUser.getManageOrganWithParent(MRoleID);
		return organID;
	}
	/**
	 * 
	 * 1.功能：角色管理的组织(包括其上级组织)
	 * 
	 * @return List 
	 */
	public static List getCurManageOrganWithParent(String MRoleID) {
		List organID=new ArrayList();
		// Same as the no-argument version, minus the current-user lookup.
		organID=ManageRoleUser.getManageOrganWithParent(MRoleID);
		return organID;
	}
}
