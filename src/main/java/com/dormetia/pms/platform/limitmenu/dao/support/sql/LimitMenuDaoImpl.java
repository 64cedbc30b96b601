/*
 * Answers menu-permission questions by building SQL text over the function-menu, user-role,
 * role-menu and builder-menu tables and running it through DbOper. Every caller-supplied string
 * goes through escapeSql, or an inline quote-doubling step, before it is concatenated. Each result
 * row with a non-null menuid becomes a LimitMenu holding id and name, plus a needLog flag that is
 * true only for the value "1". getJspMenu never sets that flag. When a query inside a try fails,
 * it is rethrown as an Exception whose message contains the full SQL.
 */
package com.dormetia.pms.platform.limitmenu.dao.support.sql;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.limitmenu.dao.LimitMenuDao;
import com.dormetia.pms.platform.limitmenu.po.LimitMenu;
import com.dormetia.pms.platform.menuBulid.BuilderMenu;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.jfree.util.Log;

public class LimitMenuDaoImpl implements LimitMenuDao {

	// doubles single quotes so a value cannot break out of a SQL string literal
	private static String escapeSql(String value){
		// A null value stays null, and StringBuilder then appends the text "null" into the SQL;
		// O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	public boolean isUserHasLimit(String limitMenuId ,String userId)throws Exception{
		limitMenuId = escapeSql(limitMenuId);
		userId = escapeSql(userId);
		// With the config flag "true" (any case), the menu must also be registered for the builder
		// that BuilderMenu resolves from the server name; an empty builder id denies access
		// outright.
		String isMenuLimitByBuilder = Global.getConfig("isMenuLimitByBuilder");
		if("true".equalsIgnoreCase(isMenuLimitByBuilder)){
			String ip = Global.getContext().getServerName();
			String builderId = BuilderMenu.getXmbh(ip);
			if(StringTool.isEmpty(builderId)){
				return false;
			}else{
				StringBuilder sql = new StringBuilder()
				.append("select 1 from [S].JXD7_XT_BUILDMENU")
				.append(" where menuid='").append(limitMenuId).append("'")
				.append(" and xmbh = '").append(builderId).append("'");
				// This query sits outside the try, so its SQLException reaches the caller
				// unwrapped and unlogged.
				RowSet rs = DbOper.executeQuery(sql.toString());
				if(!rs.next()){
					return false;
				}
			}
		}
		// The user holds the menu if any of the user's roles maps to it through the role-menu
		// table.
		StringBuilder sql = new StringBuilder()
			.append("select 1 from [S].JXD7_XT_USERROLE ur,[S].JXD7_XT_ROLEMENU rm")
			.append(" where ur.roleid = rm.roleid")
			.append(" and ur.userid = '").append(userId).append("'")
			.append(" and rm.menuid = '").append(limitMenuId).append("'");

		try{
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(!rs.next()){
				return false;
			}
			return true;
		}catch(SQLException e){
			Log.error("获取用户权限错误，出错的sql为："+sql.toString());
			throw new Exception("获取用户权限错误，出错的sql为："+sql.toString() , e);
		}
	}

	public List<LimitMenu> getFormMenu(String url,String patternId ,Map<String,String[]>param)throws Exception{
		List<LimitMenu> menus = new ArrayList<LimitMenu>();
		// A null url throws NullPointerException here. The slash is stripped so each pattern below
		// can add it back or omit it.
		if(url.startsWith("/")){
			url = url.substring(1);
		}
		url = escapeSql(url);
		patternId = escapeSql(patternId);
		// Matches an exact url with the same patternid, or any url or argument that starts with
		// the url and carries p=patternId after ? or &. For example, url "/form.do" with pattern
		// "12" matches url like '/form.do%?p=12%'.
		StringBuilder sql = new StringBuilder()
				.append("select menuid,menuname,argument,needlog from [S].jxd7_xt_functionmenu")
				.append(" where (DATASTATUSID IS NULL or DATASTATUSID = '0') and (")
				.append("(url = '/").append(url).append("' and patternid ='").append(patternId).append("')")
				.append(" or url like '/").append(url).append("%?p=").append(patternId).append("%'")
				.append(" or url like '/").append(url).append("%&p=").append(patternId).append("%'")
				.append(" or argument like '/").append(url).append("%?p=").append(patternId).append("%'")
				.append(" or argument like '/").append(url).append("%&p=").append(patternId).append("%'")
				.append(" or argument like '").append(url).append("%?p=").append(patternId).append("%'")
				.append(" or argument like '").append(url).append("%&p=").append(patternId).append("%')");

		try{
			RowSet rs = DbOper.executeQuery(sql.toString());
			while(rs.next()){
				String menuid = rs.getString("menuid");
				String menuName = rs.getString("menuname");
				String needLog =  rs.getString("needLog");

				rs.getString("argument");

				// Rows without a menuid are dropped.
				if(menuid != null){
					LimitMenu menu = new LimitMenu();
					menu.setMenuId(menuid);
					menu.setMenuName(menuName);
					menu.setNeedLog("1".equals(needLog));
					menus.add(menu);
				}
			}
		}catch(SQLException e){
			throw new Exception("获取表单菜单权限错误，出错的sql为："+sql.toString() , e);
		}
		return menus;
	}

	public List<LimitMenu> getFlowMenu(String flowVersion ,Map<String,String[]>param)throws Exception{
		List<LimitMenu> menus = new ArrayList<LimitMenu>();
		flowVersion = escapeSql(flowVersion);
		// Matches the createFlow.do entry whose workflowid equals the version, or any url or
		// argument that contains createFlow.do followed by f=version after ? or &.
		StringBuilder sql = new StringBuilder()
			.append("select menuid,menuname,argument,needlog from [S].jxd7_xt_functionmenu")
			.append(" where (DATASTATUSID IS NULL or DATASTATUSID = '0') and (")
			.append("(url = '/createFlow.do'and workflowid ='").append(flowVersion).append("')")
			.append(" or url like '%/createFlow.do%?f=").append(flowVersion).append("%'")
			.append(" or url like '%/createFlow.do%&f=").append(flowVersion).append("%'")
			.append(" or argument like '%/createFlow.do%?f=").append(flowVersion).append("%'")
			.append(" or argument like '%/createFlow.do%&f=").append(flowVersion).append("%'")
			.append(" or argument like '%createFlow.do%?f=").append(flowVersion).append("%'")
			.append(" or argument like '%createFlow.do%&f=").append(flowVersion).append("%')");

		try{
			RowSet rs = DbOper.executeQuery(sql.toString());
			while(rs.next()){
				String menuid = rs.getString("menuid");
				String menuName = rs.getString("menuname");
				rs.getString("argument");
				String needLog =  rs.getString("needLog");

				if(menuid != null){
					LimitMenu menu = new LimitMenu();
					menu.setMenuId(menuid);
					menu.setMenuName(menuName);
					menu.setNeedLog("1".equals(needLog));
					menus.add(menu);
				}
			}
			return menus;
		}catch(Exception e){
			throw new Exception("获取流程菜单权限错误，出错的sql为："+sql.toString() , e);
		}
	}

	public List<LimitMenu> getJspMenu(String url ,Map<String,String[]>param)throws Exception{
		List<LimitMenu> menus = new ArrayList<LimitMenu>();
		// No leading-slash trimming here; any menu whose argument contains the url anywhere
		// matches.
		url = escapeSql(url);
		StringBuilder sql = new StringBuilder()
			.append("select menuid,menuname,argument from [S].jxd7_xt_functionmenu")
			.append(" where (DATASTATUSID IS NULL or DATASTATUSID = '0') and (")
			.append("argument like '%").append(url).append("%')");
		try{
			RowSet rs = DbOper.executeQuery(sql.toString());
			while(rs.next()){
				String menuid = rs.getString("menuid");
				String menuName = rs.getString("menuname");
				rs.getString("argument");
				if(menuid != null){
					LimitMenu menu = new LimitMenu();
					menu.setMenuId(menuid);
					menu.setMenuName(menuName);
					menus.add(menu);
				}
			}
		}catch(Exception e){
			throw new Exception("获取jsp菜单权限错误，出错的sql为："+sql.toString() , e);
		}
		return menus;
	}

	private boolean checkParam( String argument , Map<String,String[]>param){
		// An empty or null argument places no constraint and yields true.
		if(StringTool.isEmpty(argument)){
			return true;
		}
		// The kept part starts at the "?" itself.
		int index = argument.indexOf("?");
		if(index!=-1){
			argument = argument.substring(index);
		}
		String[] arguments = argument.split("&");
		boolean result = true;
		for(String keyValue:arguments){
			String[] temp = keyValue.split("=",1);
			if(temp.length==2){
				String key = temp[0];
				String value = temp[1];
				String[] paramValues = param.get(key);
				String paramValue =null;
				if(paramValues!=null){
					paramValue = paramValues[0];
				}
				// A pair with an empty value is not checked. Otherwise the first request value for
				// the key must equal it, ignoring case; the first mismatch ends the loop with
				// false.
				if(!StringTool.isEmpty(value) && !value.equalsIgnoreCase(paramValue)){
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public List<LimitMenu> getMenu(String url , String limitConfig ,Map<String,String[]>param)throws Exception{
		if(url.startsWith("/")){
			url = url.substring(1);
		}
		url = escapeSql(url);
		List<LimitMenu> menus = new ArrayList<LimitMenu>();
		// The base query matches menus whose url or argument starts with the url, with or without
		// a leading slash; each limit name then appends an AND condition.
		StringBuilder sql = new StringBuilder()
			.append("select menuid,menuname,needlog ")
			.append(" from [S].jxd7_xt_functionmenu where  (DATASTATUSID IS NULL or DATASTATUSID = '0') and ((url like '")
			.append(url).append("%' or url like '/").append(url).append("%' or argument like '").append(url)
			.append("%' or argument like '/").append(url).append("%'))");
		String[] limits =null;
		// A null limitConfig adds no conditions.
		if(limitConfig  !=null){
			limits = limitConfig.split(",");
		}else{
			limits = new String[0];
		}

		for(int i=0;i<limits.length;i++){
			String limit = limits[i];
			String paramValue = null;
			// Blank entries, as in "a,,b", are skipped.
			if(StringTool.isEmpty(limit)){
				continue;
			}else{
				// param must be non-null once limitConfig names any entry; only the first request
				// value counts.
				String[] paramValues = param.get(limit);
				if(paramValues!=null && paramValues.length>0){
					paramValue = paramValues[0];
				}
			}
			if(paramValue!=null && paramValue.indexOf("'")!=-1){
				paramValue = paramValue.replaceAll("'", "''");
			}
			// With limitConfig "type,mode", type=["A"] and no mode, this appends: and (argument
			// like '%?type=A%' or argument like '%&type=A%') and argument not like '%?mode=%' and
			// argument not like '%&mode=%'. So a parameter absent from the request excludes menus
			// that carry it.
			if(StringTool.isEmpty(paramValue)){
				sql.append(" and argument not like '%?").append(limit).append("=%'");
				sql.append(" and argument not like '%&").append(limit).append("=%'");
			}else{
				sql.append(" and (argument like '%?").append(limit).append("=").append(paramValue).append("%'");
				sql.append(" or argument like '%&").append(limit).append("=").append(paramValue).append("%')");
			}
		}

		try{
			RowSet rs = DbOper.executeQuery(sql.toString());
			while(rs.next()){
				String menuid = rs.getString("menuid");
				String menuName = rs.getString("menuname");
				String needLog =  rs.getString("needlog");
				if(menuid != null){
					LimitMenu menu = new LimitMenu();
					menu.setMenuId(menuid);
					menu.setMenuName(menuName);
					menu.setNeedLog("1".equals(needLog));
					menus.add(menu);
				}
			}
		}catch(Exception e){
			// The message reuses the JSP wording, but the failing SQL is the one built in this
			// method.
			throw new Exception("获取jsp菜单权限错误，出错的sql为："+sql.toString() , e);
		}
		return menus;
	}
}
