/*
 * Builds SQL text for organisation, user and role maintenance and returns it as a string without
 * running it; callers execute it. The company lookups climb PREORGANISEID links from a department,
 * checking the department and at most six levels of ancestors, and take the first row whose
 * ORGANISETYPE is 1. The password reset picks between a fixed PASSWD value and a salted form
 * according to the PasswordSecurityLevel setting. The methods that take an array of user ids
 * return an empty string for null or empty input, so callers must treat "" as nothing to run.
 */
package com.dormetia.pms.platform.organize.sql;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.SysConfig;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.Calendar;
import java.util.Date;

public class MaintainSql {
	/**
	 * 根据部门ID找到公司ID
	 * 
	 * @param deptId
	 * @return
	 */
	public String getCompIdSql(String deptId) {
		// Each WHEN/THEN pair climbs one more PREORGANISEID step. The first pair tests the
		// department row t itself, the next its parent o1, and so on up to o6, six levels above;
		// the first level with ORGANISETYPE 1 wins.
		StringBuffer sql = new StringBuffer();
		sql.append("select case ");
		sql.append("when organisetype=1 ");
		sql.append("then ORGANISEID ");
		// The unqualified organisetype here resolves to o1, the nearest table in scope, so this
		// pair tests the parent.
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid and organisetype=1) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid and organisetype=1) ");
		// Example: department D has parent P of type 2, and P's parent C is of type 1. The first
		// two pairs fail and this pair returns C.
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o2 where o2.organisetype=1 and o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o2 where o2.organisetype=1 and o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o3 where o3.organisetype=1 and o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid))) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o3 where o3.organisetype=1 and o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid))) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o4 where o4.organisetype=1 and o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)))) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o4 where o4.organisetype=1 and o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)))) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o5 where o5.organisetype=1 and o5.organiseid = (select preorganiseid from [S].jxd7_xt_organise o4 where o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid))))) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o5 where o5.organisetype=1 and o5.organiseid = (select preorganiseid from [S].jxd7_xt_organise o4 where o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid))))) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o6 where o6.organisetype=1 and o6.organiseid = (select preorganiseid from [S].jxd7_xt_organise o5 where o5.organiseid = (select preorganiseid from [S].jxd7_xt_organise o4 where o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)))))) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o6 where o6.organisetype=1 and o6.organiseid = (select preorganiseid from [S].jxd7_xt_organise o5 where o5.organiseid = (select preorganiseid from [S].jxd7_xt_organise o4 where o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)))))) ");
		// If no company lies within six levels the result is an empty string, not NULL. An unknown
		// deptId gives no row at all.
		sql.append("else '' end as ORGANISEID ");
		sql.append("from [S].jxd7_xt_organise t where organiseid = '")
				.append(StringTool.escapeSql(deptId)).append("'");
		return sql.toString();
	}

	/**
	 * 根据部门ID获取父部门ID
	 * 
	 * @param deptId
	 * @return
	 */
	public String getPreDeptId(String deptId) {
		StringBuffer sql = new StringBuffer();
		// Yields one row holding the parent id, or no row if the department does not exist.
		sql
				.append(
						"SELECT PREORGANISEID FROM [S].JXD7_XT_ORGANISE WHERE ORGANISEID = '")
				.append(deptId).append("'");
		return sql.toString();
	}

	/**
	 * 重置用户密码
	 * 
	 * @param userIds
	 * @return
	 */
	public String getResetUserPasswordSql(String[] userIds) {
		// Null or empty arrays produce "" rather than a statement.
		if (userIds != null && userIds.length != 0) {
			// This expiry is used when the pwexpires setting is 0 or below.
			String expires = "2099-12-31 23:59:59";
			int pwExpires = SysConfig.getInstance().getInt("pwexpires");
			// With a positive setting, the expiry becomes the moment of the reset, formatted by
			// DateTool.dateToStr, in place of the far-off fixed value.
			if (pwExpires > 0) {
				Date now = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(now);
				expires = DateTool.dateToStr(cal.getTime(), null);
			}
			StringBuffer sql = new StringBuffer();
			Object securityLevel = Global.getConfig("PasswordSecurityLevel");
			// The salted form is chosen only when PasswordSecurityLevel is exactly the string
			// "true". A missing setting, or any other value, falls through to the fixed-value
			// branch.
			if (securityLevel != null && "true".equals((String) securityLevel)) {
				String randomNumber = "1111";
				// Math.random() * 9000 + 1000, truncated to int, lies between 1000 and 9999, so
				// the number always has four digits; e.g. 0.5 gives 5500. One number is drawn per
				// call, so every user in the batch gets the same RANDOMNUMBER and the same PASSWD.
				int i = (int) (Math.random() * 9000 + 1000);
				randomNumber = i + "";
				// StringTool.encryptStr2 combines the fixed value with the four-digit number, and
				// the number itself is written to RANDOMNUMBER alongside the result.
				String pwd = StringTool.encryptStr2(
						"21E7D8C79D965D2BC334DAD71B147B76", randomNumber);
				sql.append("update [S].JXD7_XT_USER set PASSWD='").append(pwd)
						.append("',RANDOMNUMBER='").append(randomNumber)
						.append("', passwordexpires = '").append(expires)
						.append("' where userId in (");
			} else {
				// In this branch PASSWD gets the fixed value directly, and RANDOMNUMBER is left
				// unchanged.
				sql
						.append(
								"update [S].JXD7_XT_USER set PASSWD='21E7D8C79D965D2BC334DAD71B147B76', passwordexpires = '")
						.append(expires).append("' where userId in (");
			}
			// Ids are joined into a quoted, comma-separated IN list; e.g. ids a and b give in
			// ('a','b') when escapeSql leaves them as they are.
			for (int i = 0; i < userIds.length; i++) {
				if (i > 0) {
					sql.append(",");
				}
				sql.append("'").append(StringTool.escapeSql(userIds[i])).append("'");
			}
			sql.append(")");
			return sql.toString();
		} else {
			return "";
		}
	}

	/**
	 * 检查用户是否有相同登录名
	 * 
	 * @param userCode
	 * @param userId
	 * @return
	 */
	public String getUserByCodeSql(String userCode, String userId) {
		// Any returned row means another user already holds this login code. Excluding userId lets
		// a user who is being saved keep their own code.
		StringBuffer sql = new StringBuffer();
		sql
				.append(
						"select USERCODE from [S].JXD7_XT_USER where USERCODE = '")
				.append(StringTool.escapeSql(userCode)).append("'");
		sql.append(" and USERID <> '").append(StringTool.escapeSql(userId)).append("'");
		return sql.toString();
	}

	/**
	 * 更新用户的公司
	 * 
	 * @return
	 */
	public String getUpdateUserCompSql() {
		// A correlated update with no WHERE clause, so every row of JXD7_XT_USER gets COMPID
		// recomputed from its own DEPTID, using the same six-level climb as getCompIdSql.
		StringBuffer sql = new StringBuffer();
		sql.append("update [S].jxd7_xt_user u set compid=(");
		sql.append("select case ");
		sql.append("when organisetype=1 ");
		sql.append("then ORGANISEID ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid and organisetype=1) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid and organisetype=1) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o2 where o2.organisetype=1 and o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o2 where o2.organisetype=1 and o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o3 where o3.organisetype=1 and o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid))) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o3 where o3.organisetype=1 and o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid))) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o4 where o4.organisetype=1 and o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)))) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o4 where o4.organisetype=1 and o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)))) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o5 where o5.organisetype=1 and o5.organiseid = (select preorganiseid from [S].jxd7_xt_organise o4 where o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid))))) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o5 where o5.organisetype=1 and o5.organiseid = (select preorganiseid from [S].jxd7_xt_organise o4 where o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid))))) ");
		sql
				.append("when exists (select * from [S].jxd7_xt_organise o6 where o6.organisetype=1 and o6.organiseid = (select preorganiseid from [S].jxd7_xt_organise o5 where o5.organiseid = (select preorganiseid from [S].jxd7_xt_organise o4 where o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)))))) ");
		sql
				.append("then (select ORGANISEID from [S].jxd7_xt_organise o6 where o6.organisetype=1 and o6.organiseid = (select preorganiseid from [S].jxd7_xt_organise o5 where o5.organiseid = (select preorganiseid from [S].jxd7_xt_organise o4 where o4.organiseid = (select preorganiseid from [S].jxd7_xt_organise o3 where o3.organiseid=(select preorganiseid from [S].jxd7_xt_organise o2 where o2.organiseid=(select preorganiseid from [S].jxd7_xt_organise o1 where o1.organiseid=t.preorganiseid)))))) ");
		// A user whose company lies beyond six levels gets an empty string.
		sql.append("else '' end as ORGANISEID ");
		// u.deptid ties the subquery to the user row being updated. A DEPTID that matches no
		// organisation makes the subquery return no row, which sets COMPID to NULL.
		sql.append("from [S].jxd7_xt_organise t where organiseid = u.deptid");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * 用户是否有未完成的流程
	 * 
	 * @param userIds
	 * @return
	 */
	public String getHasWorkUserSql(String[] userIds) {
		// Null or empty arrays produce "" rather than a statement.
		if (userIds != null && userIds.length != 0) {
			StringBuffer sql = new StringBuffer();
			// An operator row counts as open when ENDTIME is null or empty. DISTINCT returns each
			// operator name once, even when that operator has several open steps.
			sql
					.append(
							"select distinct OPERATORNAME from [S].JXD7_WF_OPERATOR where (ENDTIME is null or ENDTIME='') and OPERATOR in('");
			// The opening quote is already written. Each pass adds an id and its closing quote,
			// then ,' before the next id, so ids a and b give in('a','b').
			for (int i = 0; i < userIds.length; i++) {
				sql.append(userIds[i]);
				sql.append("'");
				if (i < userIds.length - 1) {
					sql.append(",'");
				}
			}
			sql.append(")");
			return sql.toString();
		} else {
			return "";
		}
	}

	/**
	 * 检查角色的名称是否重复
	 * 
	 * @param roleName
	 * @param deptID
	 * @return
	 */
	public String getRoleCheckSql(String roleName, String deptID) {
		// Returns a single count under the alias n; a value above 0 means the name is already
		// taken in that organisation.
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select count(1) as n from JXD7_XT_ROLE where SHEETNAME = '")
				.append(StringTool.escapeSql(roleName));
		sql.append("' and ORGANISEID = '").append(StringTool.escapeSql(deptID)).append("'");
		return sql.toString();
	}

	/**
	 * 按名称排序查询记录
	 * 
	 * @param tablename
	 * @param orderName
	 * @param condition
	 * @return
	 */
	public String getOrderByNameSql(String tablename, String orderName,
			String condition) {
		// condition follows the table name with no space between them, so it must start with its
		// own space; e.g. T, NAME, " where a=1" gives select * from T where a=1 order by NAME asc.
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ").append(tablename).append("").append(
				condition);
		sql.append(" order by ").append(orderName).append(" asc");
		return sql.toString();
	}

	/**
	 * 更新显示排序
	 * 
	 * @param tablename
	 * @param columnName
	 * @param condition
	 * @param showorder
	 * @return
	 */
	public String getOrderByNameUpdateSql(String tablename, String columnName,
			String condition, int showorder) {
		// condition follows the number directly, so it must bring its own leading space and WHERE.
		// With an empty condition every row of the table is updated. Example: T, SHOWORDER, "
		// where id='x'", 3 gives update T set SHOWORDER = 3 where id='x'.
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append(tablename).append(" set ").append(
				columnName).append(" = ").append(showorder).append(condition);
		return sql.toString();
	}
}
