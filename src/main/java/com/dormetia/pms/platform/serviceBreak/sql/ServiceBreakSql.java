/*
 * Builds the SQL text that ServiceBreakDao runs to maintain imported scripts, their dependencies,
 * their actions and the action parameters. Every method is stateless and returns a complete
 * statement as a string. Text values are wrapped in single quotes after esc doubles any quote
 * inside them, and numeric values are appended unquoted. Each table name carries the [S] prefix.
 */
package com.dormetia.pms.platform.serviceBreak.sql;

import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.DataType;
import com.dormetia.pms.platform.form.service.Action;
import com.dormetia.pms.platform.form.service.ActionParam;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.serviceBreak.ScriptFile;
import com.dormetia.pms.platform.tool.DateTool;

/**
 * 引入脚本时,对业务层接口的维护提供Sql语句
 */

public class ServiceBreakSql {
	/**
	 * Converts any value to text with String.valueOf first, so 3 becomes "3", then doubles its
	 * quotes, so a'b becomes a''b. Null is returned as null, and StringBuffer.append then writes
	 * it as the text null.
	 */
	private static String esc(Object value) {
		return value == null ? null : String.valueOf(value).replaceAll("'", "''");
	}

	/**
	 * Records that the script at path sid depends on the script at path dependId. It self-joins
	 * JXD7_PM_SCRIPT to turn both paths into SIDs, so if either path is absent the SELECT yields
	 * no row and nothing is inserted.
	 */
	public String addDepend(String sid, String dependId, DataType dataType) {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO [S].JXD7_PM_SCRIPTDEPEND ");
		sql.append("SELECT S1.SID,S2.SID,").append(dataType.getId());
		sql.append(" FROM [S].JXD7_PM_SCRIPT S1,");
		sql.append("[S].JXD7_PM_SCRIPT S2 where S1.FILEPATH='");
		sql.append(esc(sid)).append("' AND S2.FILEPATH='");
		sql.append(esc(dependId)).append("'");
		return sql.toString();
	}

	/**
	 * Inserts one dependency row for each script whose FILEPATH is in dependIds, with the model's
	 * id as the depending SID. dependIds goes into the IN list unchanged, so the caller must pass
	 * literals that are already quoted and escaped, such as 'a.js','b.js'.
	 */
	public String addDepends(ScriptFile model, String dependIds) {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO [S].JXD7_PM_SCRIPTDEPEND ");
		sql.append("SELECT '").append(esc(model.getId())).append("',S.SID,");
		sql.append(model.getDataType());
		sql.append("FROM [S].JXD7_PM_SCRIPT S");
		sql.append(" WHERE S.FILEPATH IN(").append(dependIds).append(")");
		return sql.toString();
	}

	/**
	 * Removes all dependency rows of the model's script; saveDepend calls it before addDepends to
	 * replace the set.
	 */
	public String delDepends(ScriptFile model) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM [S].JXD7_PM_SCRIPTDEPEND ");
		sql.append(" WHERE SID='").append(esc(model.getId())).append("'");
		return sql.toString();
	}

	/**
	 * Selects the script row stored under a given file path; the parameter sid is compared to
	 * FILEPATH.
	 */
	public String getIsExistSql(String sid) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT SID,PACKAGENAME,SNAME,FILEPATH,DATASTATUSID,CREATEDATE,CREATEUSERID,SCRIPTTYPE,SORTBY FROM ");
		sql.append("[S].JXD7_PM_SCRIPT WHERE FILEPATH='");
		sql.append(esc(sid)).append("'");
		return sql.toString();

	}

	/**
	 * Inserts a new script row. The column list and the VALUES list are positional, so a change to
	 * one must be mirrored in the other. CREATEUSERID gets an empty string, and
	 * model.getDataType() fills both SCRIPTTYPE and DATATYPE.
	 */
	public String addScriptFile(ScriptFile model) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("INSERT INTO [S].JXD7_PM_SCRIPT(SID,SNAME,FILEPATH,DATASTATUSID,CREATEDATE,CREATEUSERID,SCRIPTTYPE,PACKAGENAME,DATATYPE,SORTBY,MODULEID)");
		sql.append("VALUES('").append(esc(model.getId())).append("'");
		sql.append(",'").append(esc(model.getName())).append("'");
		sql.append(",'").append(esc(model.getPath())).append("'");
		sql.append(",").append(model.getDataStatusId());
		sql.append(",'").append(esc(model.getCreateDate())).append("'");
		sql.append(",'").append("").append("'");
		sql.append(",").append(model.getDataType());
		sql.append(",'").append(esc(model.getPackageName())).append("'"); // 脚本包名
		sql.append(",").append(model.getDataType());
		sql.append(",").append(model.getSortBy());
		sql.append(",'").append(esc(model.getModuleId())).append("')");
		return sql.toString();
	}

	/**
	 * Matches by path prefix: a packageName of abc gives FILEPATH LIKE 'abc%'. Quotes are escaped,
	 * but any % or _ in packageName still acts as a LIKE wildcard.
	 */
	public String getScriptFileList(String packageName) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT SID,SNAME,FILEPATH,DATASTATUSID,CREATEDATE,CREATEUSERID,SCRIPTTYPE,PACKAGENAME,DATATYPE,SORTBY,MODULEID FROM [S].JXD7_PM_SCRIPT");
		sql.append(" WHERE FILEPATH LIKE '").append(esc(packageName)).append("%'");
		sql.append(" ORDER BY SORTBY");
		return sql.toString();
	}

	/**
	 * Changes only SNAME and DATASTATUSID, keyed by SID; the path, package, order and module keep
	 * the values they were inserted with.
	 */
	public String updateScriptFile(ScriptFile model) {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE [S].JXD7_PM_SCRIPT SET SNAME='").append(
				esc(model.getName())).append("'");
		sql.append(",DATASTATUSID=").append(model.getDataStatusId());
		sql.append(" WHERE SID='").append(esc(model.getId())).append("'");
		return sql.toString();
	}

	/**
	 * Joins the dependency table to the script table on DEPENDSID, so the rows returned are the
	 * scripts the model's script depends on, ordered by SORTBY.
	 */
	public String getDepend(ScriptFile model) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT S.SID,SNAME,FILEPATH,DATASTATUSID,CREATEDATE,CREATEUSERID,SCRIPTTYPE,PACKAGENAME,S.DATATYPE,SORTBY,MODULEID ");
		sql
				.append("FROM [S].JXD7_PM_SCRIPTDEPEND D,[S].JXD7_PM_SCRIPT S WHERE D.DEPENDSID=S.SID AND D.SID='");
		sql.append(esc(model.getId())).append("'");
		sql.append(" ORDER BY SORTBY");
		return sql.toString();
	}

	/**
	 * Selects every action attached to the script through its SID.
	 */
	public String getActions(ScriptFile model) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT ACTIONID,ACTIONCODE,ACTIONNAME,JSORJAVA,PARAMSIZE,PARAMETER,ISNEGLECT");
		sql
				.append(",CANBACK,MODULEID,DATASTATUSID,CREATEDATE,CREATEUSERID,CODE,SID,DATATYPE");
		sql.append(" FROM [S].JXD7_PM_ACTION");
		sql.append(" WHERE SID='").append(esc(model.getId())).append("'");
		return sql.toString();
	}

	/**
	 * Rewrites an action's code and name and resets its status to DataStatus.NORMAL, keyed by
	 * ACTIONID.
	 */
	public String updateAction(Action action) {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE [S].JXD7_PM_ACTION SET ");
		sql.append(" ACTIONCODE='").append(esc(action.getCode())).append("'");
		sql.append(",ACTIONNAME='").append(esc(action.getName())).append("'");
		sql.append(",DATASTATUSID=").append(DataStatus.NORMAL.getId());
		sql.append("WHERE ACTIONID='").append(esc(action.getId())).append("'");
		return sql.toString();
	}

	/**
	 * Inserts an action linked to its script through SID. JSORJAVA, PARAMSIZE, PARAMETER,
	 * ISNEGLECT, CANBACK and MODULEID get the fixed values 0, 0, '', 0, 0, 0, and CODE gets an
	 * empty string. The status is NORMAL, CREATEDATE comes from DateTool.getNow() and CREATEUSERID
	 * from the current user.
	 */
	public String addAction(Action action) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("INSERT INTO [S].JXD7_PM_ACTION(ACTIONID,ACTIONCODE,ACTIONNAME,JSORJAVA,PARAMSIZE,PARAMETER,ISNEGLECT");
		sql
				.append(",CANBACK,MODULEID,DATASTATUSID,CREATEDATE,CREATEUSERID,CODE,SID,DATATYPE) VALUES('");
		sql.append(esc(action.getId())).append("'");
		sql.append(",'").append(esc(action.getCode())).append("'");
		sql.append(",'").append(esc(action.getName())).append("',0,0,'',0,0,0");
		sql.append(",").append(DataStatus.NORMAL.getId());
		sql.append(",'").append(esc(DateTool.getNow())).append("'");
		sql.append(",'").append(esc(User.getCurrentUser().getId())).append("'");
		sql.append(",'','").append(esc(action.getSid())).append("'");
		sql.append(",").append(action.getDataType()).append(")");
		return sql.toString();
	}

	/**
	 * Deletes a parameter by action id and parameter name, so the name acts as the key within an
	 * action.
	 */
	public String delParam(ActionParam param) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM [S].JXD7_PM_ACTIONPARAM");
		sql.append(" WHERE ACTIONID='");
		sql.append(esc(param.getActionId())).append("'");
		sql.append(" AND PARAMNAME='").append(esc(param.getName())).append("'");
		return sql.toString();
	}

	/**
	 * Joins parameters to actions so that one query returns the parameters of every action of the
	 * script, grouped by action and sorted by PARAMORDER.
	 */
	public String getParam(ScriptFile model) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT P.ACTIONID,P.PARAMNAME,P.PARAMTYPEID,P.PARAMORDER,P.DATATYPE,P.PARAMDESCRIPTION ");
		sql
				.append("FROM [S].JXD7_PM_ACTIONPARAM P,[S].JXD7_PM_ACTION A");
		sql.append(" WHERE A.ACTIONID=P.ACTIONID AND A.SID='").append(
				esc(model.getId())).append("'");
		sql.append(" ORDER BY P.ACTIONID,P.PARAMORDER");
		return sql.toString();
	}

	/**
	 * Inserts a parameter. Unlike updateParam, it also stores PARAMID and the data type's id;
	 * PARAMDESCRIPTION is not set.
	 */
	public String addParam(ActionParam param) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("INSERT INTO [S].JXD7_PM_ACTIONPARAM(ACTIONID,PARAMID,PARAMNAME,PARAMTYPEID,PARAMORDER,DATATYPE");
		sql.append(") VALUES('");
		sql.append(esc(param.getActionId())).append("'");
		sql.append(",'").append(esc(param.getId())).append("'");
		sql.append(",'").append(esc(param.getName())).append("'");
		sql.append(",").append(param.getType());
		sql.append(",").append(param.getParamOrder());
		sql.append(",").append(param.getDataType().getId()).append(")");
		return sql.toString();
	}

	/**
	 * The WHERE clause matches on the same name that SET writes, so the row is found only under
	 * its current name and the update changes only its type and order.
	 */
	public String updateParam(ActionParam param) {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE [S].JXD7_PM_ACTIONPARAM SET");
		sql.append(" PARAMNAME='").append(esc(param.getName())).append("'");
		sql.append(",PARAMTYPEID=").append(param.getType());
		sql.append(",PARAMORDER=").append(param.getParamOrder());
		sql.append(" WHERE ACTIONID='");
		sql.append(esc(param.getActionId())).append("'");
		sql.append(" AND PARAMNAME='").append(esc(param.getName())).append("'");
		return sql.toString();
	}

	/**
	 * Reverses the usual LIKE: the given path is the string tested and each module PATH plus '%'
	 * is the pattern, so a module matches when its PATH is a prefix of the path. For path a/b/c.js
	 * with modules a and a/b both match, and LEN(PATH) DESC puts a/b first.
	 */
	public String getModuleByPath(String path) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT MODULEID FROM [S].JXD7_DM_MODULE WHERE '").append(
				esc(path)).append("' LIKE PATH + '%' ORDER BY LEN(PATH) DESC");
		return sql.toString();
	}

}
