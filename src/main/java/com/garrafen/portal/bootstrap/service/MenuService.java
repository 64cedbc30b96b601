/*
 * Turns the platform Menu lookups into MenuEntity objects for the portal menu. With no pid,
 * getMenu loads first-level menus and nests their children under them; with a pid, it returns that
 * menu's children, each with a breadcrumb built from the caller's. A second child lookup over the
 * collected menus then marks those that have children as non-leaf. getMenuUrl and getMenuTarget
 * turn each raw row map into a link and an open target.
 */
package com.garrafen.portal.bootstrap.service;

import com.garrafen.portal.bootstrap.entity.MenuEntity;
import com.dormetia.pms.platform.organize.JsMenu;
import com.dormetia.pms.platform.organize.Menu;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuService{
	
	/**
	 * 菜单列表
	 * @param pid 如果为null，则获取一级菜单及其二级菜单，反之获取该菜单的下一级菜单
	 * @return
	 */
	public static List getMenu(String pid,String breadcrumb){
        // 需要检查是否还有下级菜单的菜单放这里
        Map<String,MenuEntity> menuMap = new HashMap<String,MenuEntity>();
        //菜单列表，第一次返回一级菜单
		List<MenuEntity> list = new ArrayList<MenuEntity>();
		// In this branch only first-level entities go into list; second-level ones are reached
		// through addChild, and only they go into menuMap for the later leaf check.
		if(pid == null){
			JsMenu[] menuArr = Menu.getFirstMenu();
			Map<String,MenuEntity> firstMenuMap = new HashMap<String,MenuEntity>();
	        if ((menuArr != null) && (menuArr.length > 0)) {
	            // pidList gathers every first-level id, so one getChildMenu call fetches all
	            // second-level rows at once.
	            String[] pidList = new String[menuArr.length];
	            for (int i = 0; i < menuArr.length; i++) {
	            	JsMenu menu = menuArr[i];
	            	MenuEntity menuEntity = new MenuEntity();
	            	menuEntity.setId(menu.getId());
	            	menuEntity.setText(menu.getText());
	            	menuEntity.setTarget(menu.getTarget());
	            	menuEntity.setUrl(menu.getLink());
	            	menuEntity.setContion(menu.getContion());
	            	menuEntity.setBreadcrumb(menu.getText());
	            	//添加到map
	            	firstMenuMap.put(menuEntity.getId(), menuEntity);
	            	list.add(menuEntity);
	                pidList[i] = menu.getId();
	            }
	            List menuList = Menu.getChildMenu(pidList);
	            if ((menuList != null) && (menuList.size() > 0)) {
	                for (int i=0;i<menuList.size();i++) {
	                	MenuEntity secondmenuEntity = new MenuEntity();
	                    Map map = (Map)menuList.get(i);
	                    secondmenuEntity.setId((String)map.get("menuid"));
	                    secondmenuEntity.setText((String)map.get("menuname"));
	                    secondmenuEntity.setUrl(getMenuUrl(map));
	                    secondmenuEntity.setParentId((String) map.get("parentmenuid"));
	                    secondmenuEntity.setTarget(getMenuTarget((String) map.get("target"), (String)map.get("opentypeid")));
	                    // contion is copied only when it is present and not the literal text
	                    // "null".
	                    if(map.get("contion")!=null&&!"null".equals(map.get("contion"))){
	                    	secondmenuEntity.setContion(map.get("contion").toString());
	                    }
	                    MenuEntity parentEntity = firstMenuMap.get((String)map.get("parentmenuid"));
	                    // Breadcrumbs join parent and child text with four dashes; a parent
	                    // "System" and a child "Users" give "System----Users".
	                    secondmenuEntity.setBreadcrumb(parentEntity.getText()+"----"+secondmenuEntity.getText());
	                    //二级菜单添加到一级菜单
	                    parentEntity.addChild(secondmenuEntity);
	                    menuMap.put(secondmenuEntity.getId(), secondmenuEntity);
	                }
	            }
	        }
		}else{
			//非一级菜单
			List menuList = Menu.getChildMenu(pid);
			if ((menuList != null) && (menuList.size() > 0)) {
                for (int i=0;i<menuList.size();i++) {
                	MenuEntity menuEntity = new MenuEntity();
                    Map map = (Map)menuList.get(i);
                    menuEntity.setId((String)map.get("menuid"));
                    menuEntity.setText((String)map.get("menuname"));
                    menuEntity.setUrl(getMenuUrl(map));
                    // parentId comes from the requested pid, not from the row.
                    menuEntity.setParentId(pid);
                    menuEntity.setTarget(getMenuTarget((String) map.get("target"), (String)map.get("opentypeid")));
                    if(map.get("contion")!=null&&!"null".equals(map.get("contion"))){
                    	menuEntity.setContion(map.get("contion").toString());
                    }
                    // The caller's breadcrumb is extended, so "System----Users" plus child "Roles"
                    // gives "System----Users----Roles".
                    menuEntity.setBreadcrumb(breadcrumb+"----"+menuEntity.getText());
					menuMap.put(menuEntity.getId(), menuEntity);
					//添加到菜单列表
					list.add(menuEntity);
                }
			}
		}
		// One more child query over all collected ids shows which menus have children. A menu
		// named as parentmenuid in any returned row becomes non-leaf, and the others keep their
		// current flag.
		if(menuMap.size() > 0){
			List secondList = Menu.getChildMenu(menuMap.keySet().toArray(new String[menuMap.size()]));
			if ((secondList != null) && (secondList.size() > 0)) {
				for(int i = 0; i < secondList.size();i++){
					Map<String, Object> subMap = (Map<String, Object>)secondList.get(i);
					MenuEntity parentEntity = menuMap.get((String)subMap.get("parentmenuid"));
					// The check lets a parent with several child rows be handled more than once
					// without harm.
					if(parentEntity.isLeaf()){
						parentEntity.setLeaf(false);
                    }
				}
				return list;
			}
		}
		return list;
	}
	
	 /**
	  * Starts from url and appends a query made of argument, appID, p and f. For url "a.jsp",
	  * argument "x=1" and appid "7", the result is "a.jsp?x=1&appID=7". With no argument the "?"
	  * is followed directly by "&".
	  */
	 private static String getMenuUrl(Map<String, Object> map)
	  {
	    StringBuffer str = new StringBuffer();
	    String link = (String)map.get("url");
	    if ((link != null) && (link.trim().length() > 0)) {
	      str.append(link);
	      StringBuffer temp = new StringBuffer();
	      temp.append("?");

	      String argument = (String)map.get("argument");
	      if ((argument != null) && (argument.trim().length() > 0)) {
	        // "[menu." prefixes are shortened to "[" before StringTool.replaceKeyWord is applied.
	        argument = StringTool.replaceKeyWord(argument.replace("[menu.", "["), null);

	        temp.append(argument);
	      }

	      String appid = (String)map.get("appid");
	      if ((appid != null) && (appid.trim().length() > 0)) {
	        temp.append("&appID=").append(appid);
	      }
	      String patternid = (String)map.get("patternid");
	      if ((patternid != null) && (patternid.trim().length() > 0)) {
	        temp.append("&p=").append(patternid);
	      }
	      String workflowid = (String)map.get("workflowid");
	      if ((workflowid != null) && (workflowid.trim().length() > 0)) {
	        temp.append("&f=").append(workflowid);
	      }
	      // temp starts as "?", so a length above 1 means some part was added; otherwise no bare
	      // "?" is appended.
	      if (temp.length() > 1)
	        str.append(temp);
	    }
	    else
	    {
	      // Without a url, the processed argument alone becomes the link, and appid, patternid and
	      // workflowid are ignored.
	      String argument = (String)map.get("argument");
	      if ((argument != null) && (argument.trim().length() > 0)) {
	        argument = StringTool.replaceKeyWord(argument.replace("[menu.", "["), null);

	        str.append(argument);
	      }
	    }
	    return str.toString();
	  }

	  private static String getMenuTarget(String target, String openid)
	  {
	    // An empty target is treated as missing, so opentypeid decides it.
	    if ("".equals(target)) {
	      target = null;
	    }
	    int opentypeid = 0;
	    // A blank openid leaves opentypeid at 0, which falls through to "tab". Text that is not a
	    // number makes parseInt throw NumberFormatException.
	    if ((openid != null) && (openid.trim().length() > 0))
	    {
	      opentypeid = Integer.parseInt(openid);
	    }
	    if (target == null) {
	      if (opentypeid == 2)
	        target = "main";
	      else if (opentypeid == 3)
	        target = "open";
	      else if (opentypeid == 4)
	        target = "_blank";
	      else if (opentypeid == 5)
	        target = "collapseWest";
	      else if (opentypeid == 6)
	        target = "hideWest";
	      else if (opentypeid == 7)
	        target = "_parent";
	      else {
	        target = "tab";
	      }
	    }

	    // This also covers a target made only of spaces, which is replaced with "tab".
	    if ((target == null) || (target.trim().length() == 0)) {
	      target = "tab";
	    }
	    return target;
	  }


}
