/*
 * Builds menu data and Ext JS script text for the page menus, using one MenuDao fetched from
 * BeanFactory and shared by all static methods. getFirstMenu maps beans to JsMenu objects.
 * getDropDownMenuJS writes a toolbar with one entry per menu under Constants.rootOrganiseID, and
 * getDropDownMenuDefine writes the Ext.menu.Menu variables those entries name, filled by the
 * recursive getMenuItems. The define script must run before the toolbar script, since toolbar
 * entries refer to the variables it declares. Saving and looking up a single menu pass straight to
 * the DAO.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Constants;
import com.dormetia.pms.platform.organize.dao.MenuDao;
import com.dormetia.pms.platform.organize.model.MenuBean;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.List;
import java.util.Map;

public class Menu extends BaseObject {

	private static final long serialVersionUID = 2L;
	/**
	 * Looked up once when the class initialises, so every call uses this same DAO object.
	 */
	private static MenuDao dao = (MenuDao) BeanFactory
			.getSingleInstance("MenuDao");

	public static JsMenu[] getFirstMenu() {
		List list = dao.getFirstMenu();
		int len = list.size();
		// The array keeps the DAO's list order; an empty list gives an empty array.
		JsMenu[] jsMenuList = new JsMenu[len];
		for (int i = 0; i < len; i++) {
			MenuBean bean = (MenuBean) list.get(i);
			JsMenu menu = new JsMenu();
			menu.setId(bean.getId());
			menu.setText(bean.getName());
			menu.setTarget(bean.getOpenTypeId());
			menu.setFunctionId(bean.getFunctionId());
			menu.setLink(bean.getUrl(), bean.getPatternId(), bean.getAppId(),
					bean.getWorkflowId(), bean.getArgument());
			menu.setContion(bean.getContion());
			jsMenuList[i] = menu;
		}
		return jsMenuList;
	}

	public static boolean isUserAllowEdit(String userId) {
		return dao.isUserAllowEdit(userId);
	}

	public static List getChildMenu(String parentmenuid) {
		return dao.getChildMenu(parentmenuid);
	}

	public static List getChildMenu(String[] parentmenuids) {
		return dao.getChildMenu(parentmenuids);
	}

	/**
	 * 获取下拉列表式菜单JS
	 * 
	 * @return
	 */
	public static String getDropDownMenuJS() {
		List firstMenuList = getChildMenu(Constants.rootOrganiseID);
		StringBuffer output = new StringBuffer();
		output.append("var tb = new Ext.Toolbar('menuItem');");
		output.append("tb.add(");
		for (int i = 0; i < firstMenuList.size(); i++) {
			Map menu = (Map) firstMenuList.get(i);
			String menuid = menu.get("menuid").toString();
			String url = "";
			String target = "";
			// target is read only when url is present and non-null. Otherwise both stay empty, and
			// the entry gets no link, target or handler.
			if (menu.containsKey("url") && menu.get("url") != null) {
				url = menu.get("url").toString();
				target = menu.get("target").toString();
			}
			List childMenuList = getChildMenu(menuid);
			output.append("{");
			output.append("text:'").append(StringTool.escapeJavaScript((String) menu.get("menuname"))).append("',");
			if (url.length() > 0) {
				output.append("link:'").append(StringTool.escapeJavaScript(url)).append("',");
				output.append("target:'").append(StringTool.escapeJavaScript(target)).append("',");
				output.append("handler: onItemCheck,");
			}
			output.append("menu:");
			if (childMenuList != null && childMenuList.size() > 0) {
				// An entry with children points to a variable named "menu" plus the id with
				// hyphens removed, e.g. id "a1-b2" becomes menua1b2, which getDropDownMenuDefine
				// declares under the same name.
				output.append("menu").append(menuid.replaceAll("-", ""));
			} else {
				output.append("''");
			}
			output.append("},");
		}
		// Drops the comma after the last entry before the tb.add call is closed.
		output.deleteCharAt(output.length() - 1);
		output.append(");");
		return output.toString();
	}

	public static String getDropDownMenuDefine() {
		List firstMenuList = getChildMenu(Constants.rootOrganiseID);
		StringBuffer output = new StringBuffer();

		for (int i = 0; i < firstMenuList.size(); i++) {
			Map menu = (Map) firstMenuList.get(i);
			String menuid = menu.get("menuid").toString();
			List childMenuList = getChildMenu(menuid);
			// Only top-level menus with children get a variable, the same set that
			// getDropDownMenuJS refers to by name.
			if (childMenuList != null && childMenuList.size() > 0) {
				output.append("var menu").append(menuid.replaceAll("-", ""));
				output.append(" = new Ext.menu.Menu({");
				output.append("id: '").append(menuid.replaceAll("-", ""))
						.append("',");
				output.append("items: [");

				getMenuItems(childMenuList, output);
				output.append("]");
				output.append("});");
			}
		}
		return output.toString();
	}

	private static void getMenuItems(List menuList, StringBuffer output) {
		for (int i = 0; i < menuList.size(); i++) {
			Map menu = (Map) menuList.get(i);
			String menuid = menu.get("menuid").toString();
			String menuname = menu.get("menuname").toString();
			String url = "";
			String target = "";
			if (menu.containsKey("url") && menu.get("url") != null) {
				url = menu.get("url").toString();
				target = menu.get("target").toString();
			}

			List childMenuList = getChildMenu(menuid);
			// A node with children becomes a plain config whose nested menu items come from this
			// same method one level down; a leaf becomes an Ext.menu.CheckItem. Both kinds carry
			// link, target and the onItemCheck handler.
			if (childMenuList != null && childMenuList.size() > 0) {
				output.append("{");
				output.append("text:'").append(StringTool.escapeJavaScript(menuname)).append("',");
				output.append("link:'").append(StringTool.escapeJavaScript(url)).append("',");
				output.append("target:'").append(StringTool.escapeJavaScript(target)).append("',");
				output.append("group: 'theme',");
				output.append("cls: 'menuTitle',");
				output.append("handler: onItemCheck,");
				output.append("menu: {");
				output.append("items: [");
				getMenuItems(childMenuList, output);
				output.append("]");
				output.append("}");
				output.append("},");
			} else {
				output.append("new Ext.menu.CheckItem({");
				output.append("text:'").append(StringTool.escapeJavaScript(menuname)).append("',");
				output.append("link:'").append(StringTool.escapeJavaScript(url)).append("',");
				output.append("target:'").append(StringTool.escapeJavaScript(target)).append("',");
				output.append("group: 'theme',");
				output.append("cls: 'menuTitle',");
				output.append("handler: onItemCheck");
				output.append("}),");
			}
		}
		// Removes the comma after the last item written at this level. When menuList is empty the
		// last character is the opening bracket, so nothing is removed.
		if (output.charAt(output.length() - 1) == ',') {
			output.deleteCharAt(output.length() - 1);
		}
	}

	public static String saveMenuInfo(Map menuInfo) {
		if (dao.saveMenuInfo(menuInfo)) {
			// On success the id is read from the MENUID key of the map passed in; a failed save
			// gives an empty string.
			return menuInfo.get("MENUID").toString();
		} else {
			return "";
		}
	}

	public static Map getMenuInfo(String menuId) {
		return dao.getMenuInfo(menuId);
	}
}
