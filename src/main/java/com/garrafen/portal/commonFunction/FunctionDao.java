/*
 * Reads and maintains function-menu entries and the roles and users linked to them, building every
 * statement as a SQL string and running it through DbOper. selectData reads a menu from
 * jxd7_xt_functionmenu with its assembled URL, while editData reads a row of
 * JXD7_XT_COMMONFUNCTIONMENU back for editing; both also read role names and child rows.
 * insertData, updateData, deleteData, allowData and banData write to the common-function menu
 * table, its role-link table and the per-user table jxd7_xt_commFunctionMenu_User. In that table a
 * status of 0 means enabled and 1 disabled. All methods are static and share no state, and results
 * come back as maps whose fixed key names callers depend on.
 */
package com.garrafen.portal.commonFunction;

import com.garrafen.portal.commonFunction.dao.GetSqlDao;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.RowSet;

public class FunctionDao {

	//查看功能菜单
	public static Map selectData(String id) throws SQLException, Exception {
		// Both query loops write into this one map; when no row matches id, it holds only the
		// child keys, or nothing at all.
		Map map = new HashMap();
		String sql1 = "select m.MENUID, m.MENUNAME,m.PARENTMENUID,m.URL,m.SHOWORDER,m.ARGUMENT,m.APPID,m.PATTERNID,m.WORKFLOWID,p.patternname from jxd7_xt_functionmenu m " +
				"left join JXD7_PM_PATTERN p on p.patternid = m.patternid where MENUID = '" + StringTool.escapeSql(id) + "'";
		// If more than one row matched, each later row overwrites the keys set by the earlier one.
		RowSet rs1 = DbOper.executeQuery(sql1);
		while (rs1.next()) {
			String menuId = rs1.getString("MENUID");
			String menuName = rs1.getString("MENUNAME");
			String parentmenuid = rs1.getString("PARENTMENUID");
			String patternname = rs1.getString("PATTERNNAME");
			// PATTERNNAME comes from the left join, so it is null when the menu has no matching
			// pattern.
			map.put("patternname", patternname);
			String url = rs1.getString("URL");
			String showOrder = rs1.getString("SHOWORDER");

			// Parameters are appended to temp, which starts as "?". Example: url "a.jsp", empty
			// argument, APPID "X" and PATTERNID "P" give temp "?&appID=X&p=P", then
			// "a.jsp?&appID=X&p=P", and the replace below turns that into "a.jsp?appID=X&p=P".
			if(url != null && url.length() > 0){
				String temp = "?";
				String argument = rs1.getString("ARGUMENT");
				if(argument != null && argument.length() > 0){
					// "[menu." is shortened to "[" before the text is passed to
					// StringTool.replaceKeyWord.
					argument = StringTool.replaceKeyWord(argument.replace("[menu.", "["));
					temp += argument;
				}
				String appid = rs1.getString("APPID");
				if(appid != null && appid.length() > 0){
					temp += "&appID=";
					temp += appid;
				}
				String patternid = rs1.getString("PATTERNID");
				if(patternid != null && patternid.length() > 0){
					temp += "&p=";
					temp += patternid;
					// The patternid key is set only inside this URL branch, so a row with an empty
					// URL leaves it out of the map.
					map.put("patternid", patternid);
				}else{

					map.put("patternid", null);
				}
				String workflowid = rs1.getString("WORKFLOWID");
				if(workflowid != null && workflowid.length() > 0){
					temp += "&f=";
					temp += workflowid;
				}
				// If none of the four parts was present, temp is still just "?" with length 1, and
				// the URL is set to an empty string instead of being kept bare.
				if(temp.length() > 1)url += temp;
				else url = "";
				// Needed when ARGUMENT is empty, because the first appended part then begins with
				// "&" right after "?".
				url = url.replace("?&", "?");
			}

			// Joins role links to roles on roleid = sheetid. Role ids and names are added at the
			// same index of the two lists below.
			String menusql = "SELECT  ROLEID ,SHEETNAME from jxd7_xt_rolemenu m,jxd7_xt_role  r where  m.roleid = r.sheetid and m.MENUID = '" + menuId + "'";
			RowSet menurs = DbOper.executeQuery(menusql);
			List menulistId = new ArrayList();
			List menulistText = new ArrayList();
			while (menurs.next()) {
				String roleId = menurs.getString("ROLEID");
				String roleName = menurs.getString("SHEETNAME");
				menulistId.add(roleId);
				menulistText.add(roleName);
			}
			map.put("menuRoleId", menulistId);
			map.put("menuRoleText", menulistText);
			map.put("menuId", menuId);
			map.put("menuName", menuName);
			map.put("parentmenuid",parentmenuid);
			map.put("url", url);
			map.put("showOrder", showOrder);
		}
		//查询子类目
		GetSqlDao getSqlDao = (GetSqlDao) Factory.getDao("defaultds", GetSqlDao.class);
		String sql3 = getSqlDao.getMenuSql(id,2);
		RowSet rs3 = DbOper.executeQuery(sql3);
		// The first child row is stored under "one" keys and every later row under "two" keys, so
		// with three or more children the "two" keys hold the last row read.
		String prefix = "one";
		while (rs3.next()) {

			String childId = rs3.getString("MENUID");
			String name = rs3.getString("MENUNAME");
			String url = rs3.getString("URL");

			// Builds the URL the same way as for the parent, except that the pattern id is not
			// copied into the map.
			if(url != null && url.length() > 0){
				String temp = "?";
				String argument = rs3.getString("ARGUMENT");
				if(argument != null && argument.length() > 0){
					argument = StringTool.replaceKeyWord(argument.replace("[menu.", "["));
					temp += argument;
				}
				String appid = rs3.getString("APPID");
				if(appid != null && appid.length() > 0){
					temp += "&appID=";
					temp += appid;
				}
				String patternid = rs3.getString("PATTERNID");
				if(patternid != null && patternid.length() > 0){
					temp += "&p=";
					temp += patternid;
				}
				String workflowid = rs3.getString("WORKFLOWID");
				if(workflowid != null && workflowid.length() > 0){
					temp += "&f=";
					temp += workflowid;
				}
				if(temp.length() > 1)url += temp;
				else url = "";
				url = url.replace("?&", "?");
			}

			String childsql = "SELECT  ROLEID ,SHEETNAME from jxd7_xt_rolemenu m,jxd7_xt_role  r where  m.roleid = r.sheetid and m.MENUID = '" + childId + "'";
			RowSet childrs = DbOper.executeQuery(childsql);
			List childlistId = new ArrayList();
			List childlistText = new ArrayList();
			while (childrs.next()) {
				String roleId = childrs.getString("ROLEID");
				String roleName = childrs.getString("SHEETNAME");
				childlistId.add(roleId);
				childlistText.add(roleName);
			}
			map.put(prefix+"RoleId", childlistId);
			map.put(prefix+"RoleText", childlistText);
			map.put(prefix+"Name", name);
			map.put(prefix+"Url", url);
			map.put(prefix+"Id", childId);
			prefix = "two";
		}
		return map;
	}

	//添加功能菜单
	public static Map insertData(Map<String, Object> map) throws SQLException {

		// type is 1 on success and 0 when the try block fails; callers read it from dataMap under
		// "type".
		int type = 1;
		Map dataMap = new HashMap();
		dataMap.put("type", type);

		// The new id is a random UUID and is returned under "menuId" even when the insert fails.
		String menuId = UUID.randomUUID().toString();
		dataMap.put("menuId", menuId);
		String menuName = (String) map.get("menuName");
		String menuUrl = (String) map.get("menuUrl");
		String menuImg = (String) map.get("menuImg");
		String menuWait = (String) map.get("menuWait");
		// Both integers are parsed before the try block, so a missing or non-numeric value throws
		// NumberFormatException to the caller instead of yielding type 0.
		int menuStatus = Integer.parseInt((String) map.get("menuStatus"));
		int isMainFunction = Integer.parseInt((String) map.get("isMainFunction"));
		// Local time in yyyy-MM-dd HH:mm:ss form, inserted below as a quoted string.
		String createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
		DbSession session = DbOper.openDb();
		try {
			// The value MaxID.getMaxID gives for the showorder column becomes the new row's order.
			int showorder = MaxID.getMaxID("jxd7_xt_commonFunctionMenu", "showorder");

			List menulist = new ArrayList();
			StringBuffer sb = new StringBuffer();
			sb.append("insert into jxd7_xt_commonFunctionMenu (sheetId,commonName,commonIconPath,commonUrl,commonPatternId,createDate,showOrder,isMainFunction,dataStatusId)");
			// menuWait is stored in the commonPatternId column.
			sb.append("values(" + "'" + menuId + "'" + ",'" + StringTool.escapeSql(menuName) + "'" + ",'" + StringTool.escapeSql(menuImg) + "'" + ",'" + StringTool.escapeSql(menuUrl) + "'" + ",'" + StringTool.escapeSql(menuWait) + "'" + ",'" + createDate + "'," + showorder + "," + isMainFunction + "," + menuStatus +")") ;
			menulist.add(sb.toString());
			String menuRole = (String) map.get("menuRole");

			// A null menuRole throws here inside the try, giving type 0. An empty string splits
			// into one empty element, which still produces a role insert with an empty roleId.
			String[] roleIds = menuRole.split(",");

			StringBuffer sbRole = new StringBuffer();
			for (int i = 0; i < roleIds.length; i++) {
				String sheetId = UUID.randomUUID().toString();
				sbRole.append("insert into jxd7_xt_commFunctionMenu_roles (sheetId,commonId,roleId) ");
				sbRole.append("values('" + sheetId + "','" + menuId + "','" + StringTool.escapeSql(roleIds[i]) + "')");
				menulist.add(sbRole.toString());
				// The buffer is cleared so that each list entry holds exactly one insert.
				sbRole.setLength(0);
			}
			// The menu insert is first in the list, followed by one insert per role, and all of
			// them go in one executeNonQuery call.
			DbOper.executeNonQuery(menulist);
		} catch (Exception e) {
			DbOper.rollbackDb(session);
			type = 0;
			dataMap.put("type", type);
		} finally {
			DbOper.closeDb(session);
		}
		return dataMap;
	}

	//编辑查看查询
	public static Map editData(String id) throws SQLException {
		// Same key layout as selectData, but with "RoleName", "Rolesheetid" and "Img" keys, read
		// from the common-function tables.
		Map map = new HashMap();

		// 查询自己
		String sql1 = "select * from JXD7_XT_COMMONFUNCTIONMENU m left join JXD7_PM_PATTERN p on p.PATTERNID = m.commonpatternid where m.sheetid = '" + StringTool.escapeSql(id) + "'";
		RowSet rs1 = DbOper.executeQuery(sql1);
		while (rs1.next()) {

			String menuName = rs1.getString("COMMONNAME");
			String menuImg = rs1.getString("COMMONICONPATH");
			String menuUrl = rs1.getString("COMMONURL");
			String menuPatternname = rs1.getString("PATTERNNAME");
			String menuPattern = rs1.getString("COMMONPATTERNID");
			String status = rs1.getString("DATASTATUSID");
			map.put("menuName", menuName);
			map.put("menuImg", menuImg);
			map.put("menuUrl", menuUrl);
			map.put("menuPattern", menuPattern);
			map.put("menuPatternName", menuPatternname);
			map.put("status", status);

			// The link row's own sheetid is collected as well, at the same index as the role name
			// and role id.
			String rolesql = "select r.SHEETNAME,m.ROLEID,m.sheetid from jxd7_xt_commFunctionMenu_roles m,jxd7_xt_role  r  where m.roleid = r.sheetid and m.commonId = '" + StringTool.escapeSql(id) + "'";
			RowSet rolers = DbOper.executeQuery(rolesql);
			List listName = new ArrayList();
			List listId = new ArrayList();
			List listsheetid = new ArrayList();
			while (rolers.next()) {
				String roleName = rolers.getString("SHEETNAME");
				String roleId = rolers.getString("ROLEID");
				String roleSheetid = rolers.getString("SHEETID");
				listsheetid.add(roleSheetid);
				listName.add(roleName);
				listId.add(roleId);

			}
			map.put("menuroleId", listId);
			map.put("menuroleName", listName);
			map.put("menuroleSheetid", listsheetid);
		}

		// 查询子类目
		String sql2 = "select * from JXD7_XT_COMMONFUNCTIONMENU where CommonParentId = '" + StringTool.escapeSql(id) + "' order by showorder asc";
		RowSet rs2 = DbOper.executeQuery(sql2);
		String prefix = "one";
		while (rs2.next()) {
			// 查询子类目的角色
			String sheetid = rs2.getString("SHEETID");
			String sql3 = "SELECT m.SHEETID, m.ROLEID ,r.SHEETNAME from jxd7_xt_commFunctionMenu_roles m,jxd7_xt_role  r where  m.roleid = r.sheetid and m.commonId = '" + sheetid + "'";
			RowSet rs3 = DbOper.executeQuery(sql3);
			List listid = new ArrayList();
			List listname = new ArrayList();
			List listsheetid = new ArrayList();
			while (rs3.next()) {
				String childRoleName = rs3.getString("SHEETNAME");
				String childRoleid = rs3.getString("ROLEID");
				String childRolesheetid = rs3.getString("SHEETID");
				listid.add(childRoleid);
				listname.add(childRoleName);
				listsheetid.add(childRolesheetid);
			}
			map.put(prefix + "RoleId", listid);
			map.put(prefix + "RoleName", listname);
			map.put(prefix + "Rolesheetid", listsheetid);

			String menuName = rs2.getString("COMMONNAME");
			String menuImg = rs2.getString("COMMONICONPATH");
			String menuUrl = rs2.getString("COMMONURL");
			map.put(prefix + "Sheetid", sheetid);
			map.put(prefix + "Name", menuName);
			map.put(prefix + "Img", menuImg);
			map.put(prefix + "Url", menuUrl);
			prefix = "two";
		}
		return map;
	}

	//编辑功能菜单
	public static int updateData(Map<String, Object> map) throws SQLException {

		// Returns 1 on success, or 0 when anything in the try block throws.
		DbSession session = DbOper.openDb();
		int type = 1;
		try {
			List list = new ArrayList();
			String menuName = (String) map.get("menuName");
			String menuSheetid = (String) map.get("menuSheetid");
			String menuUrl = (String) map.get("menuUrl");
			String menuImg = (String) map.get("menuImg");
			String menuWait = (String) map.get("menuWait");
			// Parsed inside the try, so a missing or non-numeric status yields 0 rather than an
			// exception.
			int menuStatus = Integer.parseInt((String) map.get("menuStatus"));

			StringBuffer sb = new StringBuffer();
			sb.append("update JXD7_XT_COMMONFUNCTIONMENU set " + "commonName = " + "'" + StringTool.escapeSql(menuName) + "'" + ",commonIconPath = " + "'" + StringTool.escapeSql(menuImg) + "'" + ",commonUrl = " + "'" + StringTool.escapeSql(menuUrl) + "'" + ",commonPatternId = " + "'" + StringTool.escapeSql(menuWait) + "'" + ",dataStatusId = " + "'" + menuStatus + "'");
			sb.append("where sheetId = " + "'" + StringTool.escapeSql(menuSheetid) + "'");
			list.add(sb.toString());

			List rolelist = new ArrayList();
			StringBuffer mrolesb = new StringBuffer();
			// Every role link of the menu is deleted here and rebuilt further down from menuRole.
			mrolesb.append("delete from JXD7_XT_COMMFUNCTIONMENU_ROLES where commonid = " + "'" + StringTool.escapeSql(menuSheetid) + "'");
			rolelist.add(mrolesb.toString());
			// The menu update and the link delete run as two separate calls, then the user-table
			// updates, then each role insert on its own.
			DbOper.executeNonQuery(list);
			DbOper.executeNonQuery(rolelist);

			String sqlBan = "";
			String userDel = "";
			List userList = new ArrayList();
			//状态为0（启用）：用户记录置为0，showorder为30000的置为2
			if (menuStatus == 0) {
				sqlBan = "update jxd7_xt_commFunctionMenu_User set dataStatusId = 0 where commonid = " + "'" + StringTool.escapeSql(menuSheetid) + "' and showorder<>30000";
				userList.add(sqlBan);
				userDel = "update jxd7_xt_commFunctionMenu_User set dataStatusId = 2 where commonid = " + "'" + StringTool.escapeSql(menuSheetid) + "' and showorder=30000";
				userList.add(userDel);
			  }
			//状态为1（禁用）：所有关联用户记录置为1
			if (menuStatus == 1) {
				userDel = "update jxd7_xt_commFunctionMenu_User set dataStatusId = 1 where commonid = " + "'" + StringTool.escapeSql(menuSheetid) + "'";
				userList.add(userDel);
			  }
			// For a status other than 0 or 1, userList is empty and is passed as it is.
			DbOper.executeNonQuery(userList);

			String menuRole = (String) map.get("menuRole");
			// Empty entries are skipped, so "r1,,r2" inserts two rows; each link row's sheetId
			// comes from NEWID() in the database.
			String[] roleIds = menuRole.split(",");
			for (int i = 0; i < roleIds.length; i++) {
				StringBuffer sbRole = new StringBuffer();
				if (roleIds[i] != null && roleIds[i].length() > 0) {
					sbRole.append("insert into jxd7_xt_commFunctionMenu_roles (sheetId,commonId,roleId) ");
					sbRole.append("values(" + "NEWID(),'" + StringTool.escapeSql(menuSheetid) + "','" + StringTool.escapeSql(roleIds[i]) + "')");
					DbOper.executeNonQuery(sbRole.toString());
				}
			}


		} catch (Exception e) {
			DbOper.rollbackDb(session);
			type = 0;
		} finally {
			DbOper.closeDb(session);
		}
		return type;
	}

	//删除功能菜单
	public static Boolean deleteData(String[] sheetId) {
		Boolean boo = false;
		List delList = new ArrayList();
		for (int i = 0; i < sheetId.length; i++) {
			String menusql = "delete from JXD7_XT_COMMONFUNCTIONMENU where sheetid = '" + StringTool.escapeSql(sheetId[i]) + "'";
			delList.add(menusql);
			String usersql = "delete from jxd7_xt_commFunctionMenu_User where commonid = '" + StringTool.escapeSql(sheetId[i]) + "'";
			delList.add(usersql);
		}
		try {
			DbOper.executeNonQuery(delList);
			boo = true;
		} catch (SQLException e) {
			e.printStackTrace();
			boo = false;
		}
		return boo;
	}

	//解除禁用
	public static void allowData(String[] sheetId) {
		List list = new ArrayList();
		for (int i = 0; i < sheetId.length; i++) {
			String sql = "update JXD7_XT_COMMONFUNCTIONMENU set dataStatusId = 0 where sheetid = '" + StringTool.escapeSql(sheetId[i]) + "'";
			list.add(sql);
			String userBan = "update jxd7_xt_commFunctionMenu_User set dataStatusId = 0 where commonId = '" + StringTool.escapeSql(sheetId[i]) + "' and showOrder<>30000";
			list.add(userBan);
			String userDel = "update jxd7_xt_commFunctionMenu_User set dataStatusId = 2 where commonId = '" + StringTool.escapeSql(sheetId[i]) + "' and showOrder=30000";
			list.add(userDel);
		}
		try {
			DbOper.executeNonQuery(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//禁用功能菜单
	public static void banData(String[] sheetId) {
		List list = new ArrayList();
		for (int i = 0; i < sheetId.length; i++) {
			String sql = "update JXD7_XT_COMMONFUNCTIONMENU set dataStatusId = 1 where sheetid = '" + StringTool.escapeSql(sheetId[i]) + "'";
			list.add(sql);
			String userBan = "update jxd7_xt_commFunctionMenu_User set dataStatusId = 1 where commonId = '" + StringTool.escapeSql(sheetId[i]) + "'";
			list.add(userBan);
		}
		try {
			DbOper.executeNonQuery(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
