/*
 * Resolves the limit menus for a requested URL and checks whether a user holds them. getLimitMenu
 * chooses a DAO query by the URL. Form and create-form requests key on the "p" parameter,
 * create-flow requests on the "f" parameter, and flow requests get no menus. Any other URL passes
 * its entry from a WEB-INF properties file to the generic query. The DAO and the properties are
 * static and shared by all instances.
 */
package com.dormetia.pms.platform.limitmenu.service.support;

import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.limitmenu.dao.LimitMenuDao;
import com.dormetia.pms.platform.limitmenu.po.LimitMenu;
import com.dormetia.pms.platform.limitmenu.service.ILimitMenuServer;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LimitMenuServer implements ILimitMenuServer {
	private static Logger log = Logger.getLogger(LimitMenuServer.class);

	/**
	 * Obtained once at class load; if the factory throws, only a warning is logged and the field
	 * stays null, so later DAO calls fail with a NullPointerException.
	 */
	private static LimitMenuDao limitMenuDao;
	static {
		try {
			limitMenuDao = (LimitMenuDao) Factory.getDao(LimitMenuDao.class);
		} catch (Exception e) {
			log.warn("limitMenuDao初始化异常！");
		}
	}

	private static Properties menuLimit;

	private static void loadLimitProperties() {
		try {

			// Replaced before the file is opened, so a missing or unreadable file leaves an empty
			// table and every lookup then returns an empty string rather than older values.
			menuLimit = new Properties();
			String path = Global.getPath() + "WEB-INF/isMenuLimitControl.properties";
			File file = new File(path);
			try (InputStream inStream = new FileInputStream(file)) {
				menuLimit.load(inStream);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得权限配置客户化配置
	 */
	public static String getLimitConfig(String url) {
		// Loaded lazily on the first lookup; in debug mode it is reloaded on every lookup, so
		// edits to the file take effect without a restart.
		if (menuLimit == null || Global.isDebug()) {
			loadLimitProperties();
		}
		String value = menuLimit.getProperty(url);

		return value == null ? "" : value;
	}

	@Override
	public List<LimitMenu> getLimitMenu(String url, Map<String, String[]> param) throws Exception {
		List<LimitMenu> menus = null;
		// indexOf is case-sensitive, so "createFlow.do", which contains "Flow.do" and not
		// "flow.do", is not caught by the flow.do branch below.
		if ((url.indexOf("form.do") != -1) || (url.indexOf("createForm.do") != -1)) {
			String[] patternIds = param.get("p");
			String patternId = null;
			if (patternIds != null)
				patternId = patternIds[0];
			if (patternId != null && patternId.indexOf("'") != -1)// 判断是否有sql注入
			{
				throw new Exception("请求涉嫌sql注入！");
			}
			// An absent or empty pattern id skips the query, and the method returns null.
			if (!StringTool.isEmpty(patternId)) {
				menus = limitMenuDao.getFormMenu(url, patternId, param);
			}
		} else if (url.indexOf("flow.do") != -1) {
			// flow.do 请求不返回菜单
		} else if (url.indexOf("createFlow.do") != -1) {
			String[] flowVersions = param.get("f");
			String flowVersion = null;
			if (flowVersions != null)
				flowVersion = flowVersions[0];
			if (flowVersion != null && flowVersion.indexOf("'") != -1)// 判断是否有sql注入
				throw new Exception("请求涉嫌sql注入！");
			if (!StringTool.isEmpty(flowVersion)) {
				menus = limitMenuDao.getFlowMenu(flowVersion, param);
			}
			
		} else {
			String limitConfig = getLimitConfig(url);
			menus = limitMenuDao.getMenu(url, limitConfig, param);
		}
		return menus;
	}

	@Override
	public boolean isUserHasLimit(String limitMenuId, String userId) throws Exception {
		// A menu without an id is open to everyone; this is checked before the user, so it passes
		// even when no user id is given.
		if (StringTool.isEmpty(limitMenuId))
		{
			return true;
		}
		if(StringTool.isEmpty(userId))
		{
			return false;
		}
		return limitMenuDao.isUserHasLimit(limitMenuId, userId);
	}

	@Override
	public boolean isUserHasLimit(LimitMenu limitMenu, User user) throws Exception  {
		String limitMenuId = limitMenu.getMenuId();
		String userId = user.getId();
		boolean result = isUserHasLimit(limitMenuId, userId);
		// Stores the outcome on the menu itself, so callers can read it back from the menu later.
		limitMenu.setLimit(result);
		return result;
	}

	@Override
	public boolean isUserHasLimit(List<LimitMenu> limitMenus, User user) throws Exception  {
		boolean hasLimit = false;
		// Stops at the first granted menu, so menus after it keep whatever limit flag they had
		// before; an empty list yields false.
		for(LimitMenu limitMenu:limitMenus)
		{
			hasLimit = isUserHasLimit(limitMenu, user);
			if(hasLimit == true)
			{
				break;
			}
		}
		return hasLimit;
	}
	
	

}
