/*
 * Static entry points for generic table maintenance: each method either makes a fresh MaintainDao
 * or MenuDao and forwards to it, or delegates to another overload, so no state is kept between
 * calls. The setValue overloads narrow down to the six-argument form. They do this either by
 * building a WHERE condition from a tree type and row key, or by filling in the default data
 * source "defaultds" and the prefix "[S].". Menu copying is recursive: isSetMenuInfoByCopy copies
 * one row and handleChildMenuByRecursion walks the source's children, and both share one map of
 * ids created during the copy.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.organize.dao.MaintainDao;
import com.dormetia.pms.platform.organize.dao.MenuDao;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Maintain {

	public static String getValue(String dataSourceName, String dataUserName, String col, String tbl, String cond) {
		String result = "";
		MaintainDao dao = new MaintainDao();
		result = dao.getVal(dataSourceName, dataUserName, col, tbl, cond);
		return result;
	}

	public static int setValue(String dataSourceName, String dataUserName, String col, String val, String tbl,
			String cond) throws Exception {
		int result = 0;
		MaintainDao dao = new MaintainDao();
		result = dao.setVal(dataSourceName, dataUserName, col, val, tbl, cond);
		return result;
	}

	public static int setValue(String dataSourceName, String dataUserName, String col, String val, String tbl,
			String treeType, String rowKeyId, String toTreeID) throws Exception {

		StringBuffer condcol = new StringBuffer();
		// For ORG the condition matches only the row rowKeyId, and only while its ORGANISETYPE is
		// listed in JXD7_XT_ORGTYPERELA as a child type of toTreeID's type. A target that does not
		// accept that type therefore matches no row. Ids pass through escapeSql before being
		// placed inside quotes.
		if ("ORG".equals(treeType)) { // 组织信息，相当于SPS.JXD7_XT_ORGANISE
			condcol.append("ORGANISETYPE IN(SELECT B.CHILDTYPEID FROM JXD7_XT_ORGANISE A, JXD7_XT_ORGTYPERELA B")
					.append(" WHERE A.ORGANISETYPE=B.TYPEID AND A.ORGANISEID='").append(StringTool.escapeSql(toTreeID)).append("')")
					.append(" AND ORGANISEID='").append(StringTool.escapeSql(rowKeyId)).append("'");
		} else if ("USER".equals(treeType)) { // 用户信息，相当于SPS.JXD7_XT_USER
			// USER and MENU ignore toTreeID and match on their key column alone.
			condcol.append("USERID ='").append(StringTool.escapeSql(rowKeyId)).append("'");
		} else if ("MENU".equals(treeType)) { // 菜单信息，相当于SPS.JXD7_XT_MENU
			condcol.append("MENUID ='").append(StringTool.escapeSql(rowKeyId)).append("'");
		}

		int result = 0;
		MaintainDao dao = new MaintainDao();
		result = dao.setVal(dataSourceName, dataUserName, col, val, tbl, condcol.toString());
		return result;
	}

	// 主要用于sql在where字句中内嵌子查询的情况
	public static int setValue(String col, String val, String tbl, String treeType, String rowKeyId, String toTreeID,
			String sign) throws Exception {

		// Builds the same condition as the overload above, then sends it through the six-argument
		// form with the default data source and prefix.
		StringBuffer condcol = new StringBuffer();
		if ("ORG".equals(treeType)) { // 组织信息，相当于SPS.JXD7_XT_ORGANISE
			condcol.append("ORGANISETYPE IN(SELECT B.CHILDTYPEID FROM JXD7_XT_ORGANISE A, JXD7_XT_ORGTYPERELA B")
					.append(" WHERE A.ORGANISETYPE=B.TYPEID AND A.ORGANISEID='").append(StringTool.escapeSql(toTreeID)).append("')")
					.append(" AND ORGANISEID='").append(StringTool.escapeSql(rowKeyId)).append("'");
		} else if ("USER".equals(treeType)) { // 用户信息，相当于SPS.JXD7_XT_USER
			condcol.append("USERID ='").append(StringTool.escapeSql(rowKeyId)).append("'");
		} else if ("MENU".equals(treeType)) { // 菜单信息，相当于SPS.JXD7_XT_MENU
			condcol.append("MENUID ='").append(StringTool.escapeSql(rowKeyId)).append("'");
		}

		String dataSourceName = "defaultds";
		String dataUserName = "[S].";
		return setValue(dataSourceName, dataUserName, col, val, tbl, condcol.toString());
	}

	/**
	 * Shorthand for the default data source "defaultds" and prefix "[S]." with a condition the
	 * caller builds.
	 */
	public static int setValue(String col, String val, String tbl, String cond) throws Exception {
		String dataSourceName = "defaultds";
		String dataUserName = "[S].";
		return setValue(dataSourceName, dataUserName, col, val, tbl, cond);
	}

	public static int insValue(String dataSourceName, String dataUserName, String tbl, String cols, String vals)
			throws Exception {
		int result = 0;
		MaintainDao dao = new MaintainDao();
		result = dao.insVal(dataSourceName, dataUserName, tbl, cols, vals);
		return result;
	}

	public static int delValue(String dataSourceName, String dataUserName, String tbl, String cond) throws Exception {
		int result = 0;
		MaintainDao dao = new MaintainDao();
		result = dao.delVal(dataSourceName, dataUserName, tbl, cond);
		return result;
	}

	public static int insSelValue(String dataSourceName, String dataUserName, String toTbl, String vals,
			String fromTbl, String cond) throws Exception {
		int result = 0;
		MaintainDao dao = new MaintainDao();
		result = dao.insSelVal(dataSourceName, dataUserName, toTbl, vals, fromTbl, cond);
		return result;
	}

	public static String getCompId(String deptId) {
		MaintainDao dao = new MaintainDao();
		return dao.getCompId(deptId);
	}

	public static String getPreDeptId(String deptId) {
		MaintainDao dao = new MaintainDao();
		return dao.getPreDeptId(deptId);
	}

	public static boolean resetUserPassword(String[] userIds) {
		MaintainDao dao = new MaintainDao();
		return dao.resetUserPassword(userIds);
	}

	public static boolean isUserCodeExists(String userCode, String userId) {
		MaintainDao dao = new MaintainDao();
		return dao.checkUserCode(userCode, userId);
	}

	public static boolean isRoleNameExists(String roleName, String deptID) {
		MaintainDao dao = new MaintainDao();
		return dao.checkRoleUnique(roleName, deptID);
	}

	public static boolean updateUserCompId() {
		MaintainDao dao = new MaintainDao();
		return dao.updateUserCompId();
	}
	// 批量删除用户前, 检查用户下是否有流程在办
	public static String getHasWorkUser(String[] userIds) {
		MaintainDao dao = new MaintainDao();
		return dao.getHasWorkUser(userIds);
	}

	public static boolean orderByName(String tablename, String columnName, String orderName, String organiseid) {
		MaintainDao dao = new MaintainDao();
		return dao.orderByName(tablename, columnName, orderName, organiseid);
	}
	
	/**
	 * 通过平移复制，根据菜单ID设置菜单信息
	 * @param fromMenuId
	 * @param toParentMenuId
	 * @return
	 */
	public static boolean isSetMenuInfoByCopy(String fromMenuId,
			String toParentMenuId) {
		// Each top-level copy starts with a new id map, so ids created by an earlier copy are not
		// skipped.
		Map<String,String> menuMap = new HashMap<String,String>();
		return isSetMenuInfoByCopy(fromMenuId, toParentMenuId, menuMap);
	}
	
	/**
	 * 通过平移复制，根据菜单ID设置菜单信息
	 * @param fromMenuId
	 * @param toParentMenuId
	 * @param menuMap
	 * @return
	 */
	public static boolean isSetMenuInfoByCopy(String fromMenuId,
			String toParentMenuId, Map<String,String> menuMap) {
		boolean result = false;
		MaintainDao dao = new MaintainDao();
		// The copy gets a new GUID as its id. A positive count from the DAO means fromMenuId's row
		// was copied under toParentMenuId; otherwise no children are visited and false is
		// returned.
		String newMenuId = Guid.create();
		if(dao.isSetMenuInfoByCopy(newMenuId, fromMenuId, toParentMenuId) > 0) {
			// The new id is recorded before descending so the child walk can recognise this copy
			// if it appears among the source's children.
			menuMap.put(newMenuId, newMenuId);
			// The result is true only if this row copy and every child copy below it succeeded.
			if(handleChildMenuByRecursion(fromMenuId, newMenuId, menuMap)) {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean handleChildMenuByRecursion(String fromMenuId,
			String toParentMenuId, Map<String,String> menuMap) {
		boolean result = true;
		String fromChildMenuId;
		MenuDao menuDao = new MenuDao();
		Map map = null;
		// Children are read after the parent copy is written. Example: copying menu M under M
		// itself creates copy N under M, so getChildMenu(M) returns N; without the menuMap check,
		// N would be copied under N again and again without end.
		List list = menuDao.getChildMenu(fromMenuId);
		int len = list.size();
		for(int i = 0; i < len; i++) {
			map = (Map)list.get(i);
			fromChildMenuId = (String)map.get("menuid");
			// 跳过本次复制新建的菜单
			if(menuMap.containsKey(fromChildMenuId)) {
				continue;
			}
			// Using &= keeps the loop going after a failed child, so the remaining siblings are
			// still copied while the overall result becomes false.
			result &= isSetMenuInfoByCopy(fromChildMenuId, toParentMenuId, menuMap);
		}
		return result;
	}
}
