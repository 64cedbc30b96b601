// Stand-in for the hussar workflow service (com.dormetia.hussar.core.workflow72.service.support.WorkFlowServices),
// called by reflection from FlowNode/FlowNodeEnd for nodes with permission groups (LIMITGROUPIDS, a JSON array of
// JXD7_QX_PERMITGROUP ids). A user who belongs to one of the groups (JXD7_QX_USERGROUP: USERTYPE 0 user, 1 role,
// 2 organ) keeps each cell's designed limit (JXD7_PM_PATTERNCELL.LIMIT); anyone else gets it capped at read-only (1).
// Result: cell path ["cellId","patternId"] -> String limit, as FlowNode's form variable limits.
package com.dormetia.hussar.core.workflow72.service.support;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.RowSet;

public class WorkFlowServices {
	public static TreeMap getFlowFormVariableLimitFor71(String formPatternId, String userId, String limitGroups)
			throws Exception {
		boolean member = isInGroups(userId, limitGroups);
		TreeMap limits = new TreeMap();
		RowSet rs = DbOper.executeQuery("SELECT CELLID, LIMIT FROM [S].JXD7_PM_PATTERNCELL WHERE PATTERNID='"
				+ toSqlText(formPatternId) + "' AND CELLID >= 0");
		while (rs.next()) {
			int limit = rs.getInt("LIMIT");
			if (!member && limit > 1) {
				limit = 1;
			}
			limits.put("[\"" + rs.getInt("CELLID") + "\",\"" + formPatternId + "\"]", String.valueOf(limit));
		}
		return limits;
	}

	// at the end node the form is no longer edited: limits as above, capped at read-only
	public static TreeMap getEndNodeFlowFormVariableLimitFor71(String formPatternId, String userId, String limitGroups)
			throws Exception {
		TreeMap limits = getFlowFormVariableLimitFor71(formPatternId, userId, limitGroups);
		Iterator it = limits.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (Integer.parseInt((String) entry.getValue()) > 1) {
				entry.setValue("1");
			}
		}
		return limits;
	}

	private static boolean isInGroups(String userId, String limitGroups) throws Exception {
		Object[] groups = StringTool.strToArray(limitGroups);
		if (userId == null || groups == null || groups.length == 0) {
			return false;
		}
		StringBuffer in = new StringBuffer();
		for (int i = 0; i < groups.length; i++) {
			in.append(i > 0 ? "," : "").append("'").append(toSqlText(groups[i])).append("'");
		}
		String user = toSqlText(userId);
		String sql = "SELECT 1 FROM [S].JXD7_QX_USERGROUP UG WHERE UG.GROUPID IN (" + in + ") AND ("
				+ "(UG.USERTYPE = 0 AND UG.USERID = '" + user + "')"
				+ " OR (UG.USERTYPE = 1 AND UG.USERID IN (SELECT ROLEID FROM [S].JXD7_XT_USERROLE WHERE USERID = '" + user + "'))"
				+ " OR (UG.USERTYPE = 2 AND UG.USERID IN (SELECT DEPTID FROM [S].JXD7_XT_USER WHERE USERID = '" + user + "')))";
		return DbOper.executeQuery(sql).next();
	}

	private static String toSqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
}
