/*
 * Reads and writes the database records behind imported scripts: the script rows, their
 * dependencies on other scripts, their actions and the actions' parameters. Each method asks the
 * ServiceBreakSql helper for SQL text built from a model, runs it on the "defaultds" data source
 * through DbOper, and, for queries, copies each row into a bean. Queries return keyed maps or an
 * ordered list for the caller to merge with its in-memory models. Write methods log any
 * SQLException and rethrow it, so the caller decides how to recover.
 */
package com.dormetia.pms.platform.serviceBreak.dao;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.model.ActionBean;
import com.dormetia.pms.platform.form.model.ActionParamBean;
import com.dormetia.pms.platform.form.service.Action;
import com.dormetia.pms.platform.form.service.ActionParam;
import com.dormetia.pms.platform.serviceBreak.ScriptFile;
import com.dormetia.pms.platform.serviceBreak.model.ScriptBean;
import com.dormetia.pms.platform.serviceBreak.sql.ServiceBreakSql;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 引入脚本时,对业务层接口的维护提供数据访问
 */
public class ServiceBreakDao {
	private static Logger log = Logger.getLogger(ServiceBreakDao.class);

	/**
	 * Builds every SQL string this class runs; it is obtained once per instance in the
	 * constructor.
	 */
	private ServiceBreakSql sqlHelper;

	public ServiceBreakDao() {
		if (sqlHelper == null) {
			this.sqlHelper = (ServiceBreakSql) BeanFactory.getSqlInstance(
					getClass(), "ServiceBreakSql", "defaultds");
		}
	}

	/**
	 * Replaces a script's dependency set. The delete and the insert go to DbOper in one call,
	 * delete first, so the insert does not add to stale rows. Each key of getDependsFile() is a
	 * depended-on file path: keys a.js and b'c.js build ",'a.js','b''c.js'", and substring(1)
	 * drops the leading comma for the IN list. With an empty map the second slot stays null and no
	 * insert is built.
	 */
	public boolean saveDepend(ScriptFile model) throws SQLException {
		String[] sqlText = new String[2];
		sqlText[0] = sqlHelper.delDepends(model);
		StringBuffer nowDependIds = new StringBuffer(256);
		Map depends = model.getDependsFile();
		if (depends.size() > 0) {
			Iterator it = depends.keySet().iterator();
			while (it.hasNext()) {
				String path = (String) it.next();
				nowDependIds.append(",'").append(esc(path)).append("'");
			}
			sqlText[1] = sqlHelper.addDepends(model, nowDependIds.substring(1));
		}
		try {
			DbOper.executeNonQuery("defaultds", sqlText);
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Loads every script whose FILEPATH starts with packageName and returns them keyed by path. A
	 * later row with the same path replaces an earlier one, and the HashMap does not keep the
	 * SORTBY order the query returns.
	 */
	public Map getScriptFileList(String packageName) throws SQLException {
		String sqlText = sqlHelper.getScriptFileList(packageName);
		Map files = new HashMap();
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sqlText);

			while (rs.next()) {
				ScriptBean bean = new ScriptBean();
				bean.setId(rs.getString("SID"));
				bean.setName(rs.getString("SNAME"));
				bean.setPath(rs.getString("FILEPATH"));
				bean.setPackageName(rs.getString("PACKAGENAME"));
				bean.setSortBy(rs.getInt("SORTBY"));
				bean.setModuleId(rs.getString("MODULEID"));
				bean.setDataStatusId(rs.getInt("DATASTATUSID"));
				files.put(bean.getPath(), bean);
			}

			return files;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Inserts one script row and returns true on success; on failure it logs and rethrows, so
	 * false is never returned.
	 */
	public boolean addScriptFile(ScriptFile model) throws SQLException {
		boolean isSucess = false;
		String sqlText = sqlHelper.addScriptFile(model);

		try {
			DbOper.executeNonQuery("defaultds", sqlText);
			isSucess = true;
			return isSucess;
		} catch (SQLException e) {
			isSucess = false;
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Updates the name and status of the script row with the model's id, with the same return and
	 * error contract as addScriptFile.
	 */
	public boolean updateScriptFile(ScriptFile model) throws SQLException {
		boolean isSucess = false;
		String sqlText = sqlHelper.updateScriptFile(model);

		try {
			DbOper.executeNonQuery("defaultds", sqlText);
			isSucess = true;
			return isSucess;
		} catch (SQLException e) {
			isSucess = false;
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Writes a whole map of script files with one DbOper call. Entries already marked
	 * DataModify.SAVED become updates and all others become inserts. The array is sized to the
	 * map, so each entry fills exactly one slot, and an empty map yields an empty array.
	 */
	public boolean saveScriptFile(Map model) throws SQLException {
		boolean isSucess = false;
		String[] sqlText = new String[model.size()];
		int index = 0;
		Iterator it = model.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			ScriptFile file = (ScriptFile) entry.getValue();
			if (file.getModify().is(DataModify.SAVED)) {
				sqlText[index++] = sqlHelper.updateScriptFile(file);
			} else
				sqlText[index++] = sqlHelper.addScriptFile(file);
		}
		try {
			DbOper.executeNonQuery("defaultds", sqlText);
			isSucess = true;
			return isSucess;
		} catch (SQLException e) {
			isSucess = false;
			log.error(e.getMessage());
			throw e;
		}
	}

	public boolean isExist() {
		return true;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; for example O'Neil
	 * becomes O''Neil, and null stays null.
	 */
	private static String esc(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * Returns the scripts the given script depends on, keyed by their path and mapped row by row
	 * in the same way as getScriptFileList.
	 */
	public Map getDepend(ScriptFile model) throws SQLException {
		Map depends = new HashMap();
		String sqlText = sqlHelper.getDepend(model);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sqlText);
			while (rs.next()) {
				ScriptBean bean = new ScriptBean();
				bean.setId(rs.getString("SID"));
				bean.setName(rs.getString("SNAME"));
				bean.setPath(rs.getString("FILEPATH"));
				bean.setPackageName(rs.getString("PACKAGENAME"));
				bean.setSortBy(rs.getInt("SORTBY"));
				bean.setModuleId(rs.getString("MODULEID"));
				bean.setDataStatusId(rs.getInt("DATASTATUSID"));
				depends.put(bean.getPath(), bean);
			}
			return depends;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the script's actions keyed by action code, so if two rows share a code only the last
	 * one is kept.
	 */
	public Map getAction(ScriptFile model) throws SQLException {
		Map actions = new HashMap();
		String sqlText = sqlHelper.getActions(model);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sqlText);
			while (rs.next()) {
				ActionBean bean = new ActionBean();
				bean.setId(rs.getString("ACTIONID"));
				bean.setName(rs.getString("ACTIONNAME"));
				bean.setCode(rs.getString("ACTIONCODE"));
				bean.setDataStatusId(rs.getInt("DATASTATUSID"));
				bean.setDataType(rs.getInt("DATATYPE"));
				bean.setSid(rs.getString("SID"));
				actions.put(bean.getCode(), bean);
			}
			return actions;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	public void addAction(Action action) throws SQLException {
		String sqlText = sqlHelper.addAction(action);
		try {
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	public void updateAction(Action action) throws SQLException {
		String sqlText = sqlHelper.updateAction(action);
		try {
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the parameters of all the script's actions as a list. The list keeps the query's
	 * ACTIONID then PARAMORDER order, which the maps above would lose.
	 */
	public List getParam(ScriptFile model) throws SQLException {
		List params = new ArrayList();
		String sqlText = sqlHelper.getParam(model);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sqlText);
			while (rs.next()) {
				ActionParamBean bean = new ActionParamBean();
				bean.setActionId(rs.getString("ACTIONID"));
				bean.setParamName(rs.getString("PARAMNAME"));
				bean.setParamType(rs.getInt("PARAMTYPEID"));
				bean.setParamOrder(rs.getInt("PARAMORDER"));
				bean.setDataType(rs.getInt("DATATYPE"));
				bean.setDescription(rs.getString("PARAMDESCRIPTION"));
				params.add(bean);
			}
			return params;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Deletes one parameter, identified by its action id and its name.
	 */
	public void delParam(ActionParam param) throws SQLException {
		String sqlText = sqlHelper.delParam(param);
		try {
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	public void addParam(ActionParam param) throws SQLException {
		String sqlText = sqlHelper.addParam(param);
		try {
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	public void updateParam(ActionParam param) throws SQLException {
		String sqlText = sqlHelper.updateParam(param);
		try {
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Finds the module whose PATH is a prefix of the given path, taking the single value DbOper
	 * returns. The SQL orders the longest matching prefix first.
	 */
	public String getModuleByPath(String path) throws SQLException {
		String sqlText = sqlHelper.getModuleByPath(path);
		try {
			String moduleId = (String) DbOper.executeQueryObject("defaultds",
					sqlText);
			return moduleId;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
	}
}
