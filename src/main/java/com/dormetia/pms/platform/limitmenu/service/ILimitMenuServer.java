/*
 * Declares a service for finding limit menus by a menu URL and request parameters, then checking
 * whether a user holds the limit those menus carry.
 */
package com.dormetia.pms.platform.limitmenu.service;

import com.dormetia.pms.platform.limitmenu.po.LimitMenu;
import com.dormetia.pms.platform.organize.User;

import java.util.List;
import java.util.Map;

public interface ILimitMenuServer
{

	/**
	 * 根据菜单链接与請求参数获得菜单
	 * @param url
	 * @param param
	 * @return
	 */
	public List<LimitMenu> getLimitMenu(String url, Map<String, String[]> param) throws Exception;
	/**
	 * 验证当前登录用户是否对菜单中获取到的权限数据拥有权限设置
	 * @param limitMenuId
	 * @param userId
	 * @return
	 */
	public boolean isUserHasLimit(String limitMenuId, String userId) throws Exception;
	
	/**
	 * Same check as the ID-based overload, but given the loaded menu and user objects.
	 */
	public boolean isUserHasLimit(LimitMenu limitMenu, User user) throws Exception;
	
	/**
	 * List overload for checking the menus returned by getLimitMenu against one user.
	 */
	public boolean isUserHasLimit(List<LimitMenu> limitMenu, User user) throws Exception;
}
