/*
 * Turns the platform's Menu data into trees of MenuEntity objects for the portal. Top-level menus
 * come from Menu.getFirstMenu as JsMenu objects, which carry their own link and target. Lower
 * levels come from Menu.getChildMenu as maps keyed by "menuid", "menuname", "url", "target",
 * "opentypeid" and the like. getMenuUrl and getMenuTarget turn each such map into a link and a
 * target name. getMenu loads every level recursively, getSubNextMenu loads one or two levels on
 * request, and getFirstMenu builds two levels with batched lookups.
 */
package com.garrafen.portal.menu;

import com.dormetia.pms.platform.organize.JsMenu;
import com.dormetia.pms.platform.organize.Menu;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAction {

	/**
	 * With a non-null pid, that menu's children become the roots; with null, the top-level menus
	 * do. Either way the result is an empty list, not null, when nothing is found.
	 */
	public static List<MenuEntity> getMenu(String pid){
		List<MenuEntity> list=new ArrayList<MenuEntity>();
		if(pid != null){
			List menuList=Menu.getChildMenu(pid);
			if(menuList!=null&&menuList.size()>0){
				for(int i=0;i<menuList.size();i++){
					MenuEntity menuEntity=new MenuEntity();
					Map<String,Object> map=(Map)menuList.get(i);
					menuEntity.setId((String) map.get("menuid"));
					menuEntity.setText((String) map.get("menuname"));
					menuEntity.setUrl(getMenuUrl(map)); 
					menuEntity.setTarget(getMenuTarget((String)map.get("target"),(String)map.get("opentypeid")));
					// getAllSubMenu keeps descending until it reaches menus that have no children,
					// so this loads the full tree under each root.
					menuEntity.setChildren(getAllSubMenu(menuEntity.getId())); 
					list.add(menuEntity);
				}
				return list;
			}			
		}else{
			JsMenu[] menuArr = Menu.getFirstMenu();
			if (menuArr != null && menuArr.length > 0){
				for (JsMenu menu : menuArr){
					MenuEntity menuEntity=new MenuEntity();
					menuEntity.setId(menu.getId());
					menuEntity.setText(menu.getText());
					menuEntity.setChildren(getAllSubMenu(menuEntity.getId()));
					menuEntity.setTarget(menu.getTarget());
					menuEntity.setUrl(menu.getLink());
					list.add(menuEntity);
				}
				return list;				
			}

		}
				
		return  list;

	}

	/**
	 * Returns an empty list for a menu without children.
	 */
	private static List<MenuEntity> getAllSubMenu(String menuId){
		List<MenuEntity> menuEntityList=new ArrayList<MenuEntity>();
		List childMenuList=Menu.getChildMenu(menuId);
		if(childMenuList!=null&&childMenuList.size()>0){
			for(int i=0;i<childMenuList.size();i++){
				MenuEntity childMenu=new MenuEntity();
				Map<String,Object> map=(Map)childMenuList.get(i);
				childMenu.setId((String) map.get("menuid"));
				childMenu.setText((String) map.get("menuname"));
				childMenu.setUrl(getMenuUrl(map)); 
				childMenu.setTarget(getMenuTarget((String)map.get("target"),(String)map.get("opentypeid")));
				
				// setChildren is only called for a menu with at least one child, so leaves keep
				// whatever children value a new MenuEntity starts with.
				if(Menu.getChildMenu(childMenu.getId()).size()>0){
					childMenu.setChildren(getAllSubMenu(childMenu.getId())) ;
				}
				menuEntityList.add(childMenu);
				
			}
			return  menuEntityList;			
		}
		return  menuEntityList;		
		
	}
	
	/**
	 * Example: url "page.jsp", argument "x=1" and appid "A" give "page.jsp?x=1&appID=A". With no
	 * argument the result is "page.jsp?&appID=A". Without a url, only the rewritten argument is
	 * returned, or "" if there is none.
	 */
	private static String getMenuUrl(Map<String,Object> map){
		StringBuffer url=new StringBuffer();
		String link = (String) map.get("url");
		// 当链接存在时，才会在后面加上父结点属性
		if (link != null && link.trim().length() > 0) {
			// 记下链接的路径
			url.append(link);
				StringBuffer temp = new StringBuffer();
				temp.append("?");

				// 父结点的参数可能为空
				String argument = (String) map.get("argument");
				if (null != argument && argument.trim().length() > 0) {
					argument = StringTool.replaceKeyWord(argument.replace("[menu.", "["), null);
					temp.append(argument);
				}
				
				// 最小级--应用ID
				String appid = (String) map.get("appid");

				if (null != appid && appid.trim().length() > 0) {
					temp.append("&appID=").append(appid);
				}

				// 模式ID
				String patternid = (String) map.get("patternid");

				if (null != patternid && patternid.trim().length() > 0) {
					temp.append("&p=").append(patternid);
				}
				
				// 流程ID
				String workflowid = (String) map.get("workflowid");

				if (null != workflowid && workflowid.trim().length() > 0) {
					temp.append("&f=").append(workflowid);
				}

				// temp starts as "?", so a length above 1 means some part was added. With no
				// parts, the link stays bare and has no trailing "?".
				if (temp.length() > 1) {
					url.append(temp);
				}
		} else {
			// 链接不存在时，不会在后面加上参数
			// 最小级的参数
			String argument = (String) map.get("argument");

			if (null != argument && argument.trim().length() > 0) {
				argument = StringTool.replaceKeyWord(argument.replace("[menu.", "["), null);
				url.append(argument);
			}
		}
		return url.toString();
	}
	
	/**
	 * A non-empty target from the row wins. Otherwise opentypeid picks one, for example "4" gives
	 * "_blank". An empty or missing id counts as 0 and falls to "tab". A non-numeric id makes
	 * parseInt throw NumberFormatException.
	 */
	private static String getMenuTarget(String target, String openid) {

		target=("".equals(target))?null:target;
		int opentypeid = 0;
		if (null != openid && openid.trim().length() > 0) {
			opentypeid = Integer.parseInt(openid);
		}

		if (null == target) {
			if (opentypeid == 2) {
				target = "main";
			} else if (opentypeid == 3) {
				target = "open";
			} else if (opentypeid == 4) {
				target = "_blank";
			} else if (opentypeid == 5) {
				target = "collapseWest";
			} else if (opentypeid == 6) {
				target = "hideWest";
			} else if (opentypeid == 7) {
				target = "_parent";
			}else {
				target = "tab";
			}
		}

		// A target made only of whitespace skips the mapping above and becomes "tab" here.
		if (null == target || target.trim().length() == 0)
			target = "tab";

		return target;
	}


	/**
	 * 取得多级菜单,默认取得前三层菜单
	 * @return
	 */
	public static List<MenuEntity> getFirstMenu() {
		// getFirstMenuNew fully builds only the first two levels. Third-level menus only cause
		// their parents to get an empty children list.
		return  getFirstMenuNew();
	}

	/**
	 * 取得指定菜单的下级菜单，flag为true时再取一层下级菜单
	 * @param menuId 菜单id
	 * @param flag 是否再取一层下级菜单
	 * @return 没有下级菜单时返回null
	 */
	public static List<MenuEntity> getSubNextMenu(String menuId,boolean flag) {
		List<MenuEntity> menuEntityList=new ArrayList<MenuEntity>();
		List childMenuList=Menu.getChildMenu(menuId);
		if(childMenuList!=null&&childMenuList.size()>0){
			for(int i=0;i<childMenuList.size();i++){
				MenuEntity childMenu=new MenuEntity();
				Map<String,Object> map=(Map)childMenuList.get(i);
				childMenu.setId((String) map.get("menuid"));
				childMenu.setText((String) map.get("menuname"));
				childMenu.setUrl(getMenuUrl(map)); 
				childMenu.setTarget(getMenuTarget((String)map.get("target"),(String)map.get("opentypeid")));
				
				// Children use three states: null means no children, an empty list means children
				// exist but are not loaded, and a filled list means they are loaded. With flag
				// true, one more level is filled by calling this method with flag false.
				List childSubMenuList=Menu.getChildMenu(childMenu.getId());
				if(childSubMenuList!=null&&childSubMenuList.size()>0){
					if (flag)
						childMenu.setChildren(getSubNextMenu(childMenu.getId(),false));
					else
						childMenu.setChildren(new ArrayList<MenuEntity>());
				}else{
					childMenu.setChildren(null) ;
				}
				menuEntityList.add(childMenu);
				
			}
			
		}
		// Returns null instead of an empty list, so callers must check for null.
		if(menuEntityList.size()==0){
			menuEntityList=null;
		}
		return menuEntityList;
	}

	/**
	 * 逐层获取多层菜单
	 */
	public static List<MenuEntity> getFirstMenuNew(){
		// menuMap indexes every entity built so far by id, so the flat batch results can be
		// attached by their "parentmenuid".
		Map<String,MenuEntity> menuMap=new HashMap<String,MenuEntity>();//用于保存所有菜单的map
		List<MenuEntity> list=new ArrayList<MenuEntity>();//用于最终的返回结果，即所有的最顶层菜单
		//获取所有的第一层菜单
		JsMenu[] menuFirst = Menu.getFirstMenu();
		// Starting with an empty list lets the later levels be skipped when there are no top-level
		// menus, giving an empty result.
		List menuSecond=new ArrayList();
		//如果第一层菜单不为空，则循环
		if(menuFirst!=null&&menuFirst.length>0){
			String[] secondMenuPids=new String[menuFirst.length];//将所有的id放在一个String数组，用于获取下一级菜单
			for(int i=0;i<menuFirst.length;i++){
				JsMenu menu=menuFirst[i];
				MenuEntity menuEntity=new MenuEntity();
				String menuid=menu.getId();
				menuEntity.setId(menu.getId());
				menuEntity.setText(menu.getText() );
				menuEntity.setTarget( menu.getTarget() );
				menuEntity.setUrl(menu.getLink()); //设置url
				
				list.add(menuEntity);
				menuMap.put(menuid, menuEntity);
				secondMenuPids[i]=menuid;
			}
			//取得所有的第二级菜单
			menuSecond = Menu.getChildMenu(secondMenuPids);
		}
		
		List menuThird=new ArrayList();
		//如果第二层菜单不为空，则循环
		if(menuSecond!=null&&menuSecond.size()>0){
			String[] thirdMenuPids=new String[menuSecond.size()];//将所有的第二级菜单的id放在一个String数组，用于获取下一级菜单
			for(int i=0;i<menuSecond.size();i++){
				Map map=(Map)menuSecond.get(i);
				String parentmenuid=(String)map.get("parentmenuid");
				String menuid=(String) map.get("menuid");
				MenuEntity menuEntity=new MenuEntity();
				menuEntity.setId((String)map.get("menuid")); 
				menuEntity.setText((String)map.get("menuname"));
				menuEntity.setUrl(getMenuUrl(map));  //设置url
				menuEntity.setTarget(getMenuTarget((String)map.get("target"),(String)map.get("opentypeid")));
				// This relies on each row's parentmenuid being one of the ids just requested. A
				// parent missing from menuMap would leave pMenuEntity null.
				MenuEntity pMenuEntity = menuMap.get(parentmenuid);
				pMenuEntity.addChild(menuEntity);
				menuMap.put(menuid, menuEntity);
				
				thirdMenuPids[i]=menuid;
			}
			//取得所有的第三级菜单
			menuThird = Menu.getChildMenu(thirdMenuPids);
		}
		
		//如果第三级菜单为空，则前面的数据即为整个页面的完整菜单,如不为空，需要将所有第三级菜单的父菜单的children属性都赋予一个空值new ArrayList
		if(menuThird!=null&&menuThird.size()>0){
			// Third-level rows are not turned into entities. Their parents only get an empty list,
			// which follows getSubNextMenu's "children exist but not loaded" state.
			for(int i=0;i<menuThird.size();i++){
				Map map=(Map)menuThird.get(i);
				String parentmenuid=(String)map.get("parentmenuid");
				MenuEntity pMenuEntity = menuMap.get(parentmenuid);
				// A parent with several third-level children is reset to an empty list each time,
				// which gives the same result. Second-level menus without children keep their
				// default children value.
				pMenuEntity.setChildren(new ArrayList<MenuEntity>());
			}
			return list;
		}
		return list;
	}
}
