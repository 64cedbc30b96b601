/*
 * Declares permission lookups over function menus: whether a user holds a menu, and which menus
 * match a form, a flow version, a JSP, or a URL narrowed by request parameters, with failures
 * reported as Exception.
 */
package com.dormetia.pms.platform.limitmenu.dao;

import com.dormetia.pms.platform.limitmenu.po.LimitMenu;

import java.util.List;
import java.util.Map;

public interface LimitMenuDao {
	public boolean isUserHasLimit(String menuId ,String userId)throws Exception;
	public List<LimitMenu> getFormMenu(String url,String patternId ,Map<String,String[]>param)throws Exception;
	public List<LimitMenu> getFlowMenu(String flowVersion ,Map<String,String[]>param)throws Exception;
	public List<LimitMenu> getJspMenu(String url ,Map<String,String[]>param)throws Exception;
	public List<LimitMenu> getMenu(String url , String limitConfig ,Map<String,String[]>param)throws Exception;
}
