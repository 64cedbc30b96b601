/*
 * Looks up and updates system parameter rows by parameter id and an optional module id. AppSql
 * builds each SQL text, and DbOper runs it against the "defaultds" data source. The read methods
 * return a column from the first row, or null. The update returns DbOper's result, or -1 on
 * failure. Each SQLException is logged and swallowed rather than thrown.
 */
package com.dormetia.pms.platform.base.dao;

import com.dormetia.pms.platform.base.sql.AppSql;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class AppDao {
	private static Logger daoLogger = Logger.getLogger(AppDao.class);

	private AppSql sqlHelper = null;

	public AppDao() {
		if (this.sqlHelper == null) {
			// The helper is fetched from BeanFactory under the name "AppSql" when the object is
			// constructed, and every method below depends on it.
			this.sqlHelper = ((AppSql) BeanFactory.getSqlInstance(getClass(), "AppSql", "defaultds"));
		}
	}

	public String getSysParamValue(int paramId, String moduleId) {
		String sql = this.sqlHelper.getSysParamValue(paramId, moduleId);
		String paramValue = null;
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// Only the first matching row is read. With no rows the result stays null, the same as
			// when the query fails.
			if (rs.next()) {
				paramValue = rs.getString("PVALUE");
			}
		} catch (SQLException e) {
			daoLogger.error("获取系统参数失败,错误为:" + e.getMessage() + "\n" + "sql为：" + sql);
		}
		return paramValue;
	}

	public String getSysParamRemark(int paramId, String moduleId) {
		String sql = this.sqlHelper.getSysParamRemark(paramId, moduleId);
		String paramRemark = null;
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next()) {
				paramRemark = rs.getString("REMARK");
			}
		} catch (SQLException e) {
			daoLogger.error("获取系统参数失败,错误为:" + e.getMessage() + "\n" + "sql为：" + sql);
		}
		return paramRemark;
	}

	public int setSysParamValue(int paramId, String value, String moduleId) {
		String sql = this.sqlHelper.setSysParamValue(paramId, value, moduleId);
		// Stays -1 only when executeNonQuery throws; otherwise it holds whatever that call
		// returned.
		int returnValue = -1;
		try {
			returnValue = DbOper.executeNonQuery("defaultds", sql);
		} catch (SQLException e) {
			daoLogger.error("更新系统参数失败,错误为:" + e.getMessage() + "\n" + "sql为：" + sql);
		}
		return returnValue;
	}
}
