/*
 * Builds SQL text against the jxd7_xt_classmethodlist table, runs it through DbOper and maps the
 * first matching row into a ClassMethodPo. Every string value is put into the statement as a
 * quoted literal after escape doubles its single quotes. Reads return null when no row matches.
 * Writes report true only when DbOper returns a positive count. The black-list update writes
 * status '1' and the white-list update writes '2'.
 */
package com.dormetia.pms.platform.serviceBreak.dao.support.sql;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.serviceBreak.dao.ClassMethodDao;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;
import com.dormetia.pms.platform.tool.Guid;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class ClassMethodDaoImpl implements ClassMethodDao {

	private static final Logger log = Logger
			.getLogger(ClassMethodDaoImpl.class);

	// 转义sql字符串字面量中的单引号
	private static String escape(String value) {
		// Doubling is how SQL keeps a quote inside a literal, so O'Brien becomes O''Brien; null
		// passes through, and StringBuilder then appends the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public ClassMethodPo getByName(String className, String methodName)
			throws Exception {

		// 根据"类名"和"方法名"查找
		ClassMethodPo classMethod = null;
		StringBuilder sql = new StringBuilder();
		sql
				.append(
						"select sheetid,classname,methodname,status from [S].jxd7_xt_classmethodlist where classname = '")
				.append(escape(className)).append("' and methodname = '").append(
						escape(methodName)).append("'");
		try {

			RowSet rs = DbOper.executeQuery(sql.toString());

			// 结果集里可能会查到一条记录，也可能查不到
			if (rs.next()) {
				int status = rs.getInt("status");
				// Overwrites the parameters with the stored column values, so the returned object
				// carries what the database holds rather than the caller's text.
				className = rs.getString("className");
				methodName = rs.getString("methodName");

				// 把查出来的记录封装在一个业务对象实体
				classMethod = new ClassMethodPo();
				classMethod.setClassName(className);
				classMethod.setMethodName(methodName);
				classMethod.setStatus(status);
			}

		} catch (SQLException e) {
			log.error("获取黑白名单错误，错误的sql语句为：" + sql);
			// The full statement is logged first, then the SQLException is wrapped as the cause of
			// a generic Exception.
			throw new Exception("获取黑白名单错误！", e);
		}

		return classMethod;
	}

	public ClassMethodPo getById(String sheetId)
			throws SQLException {

		// 根据sheetId查找
		ClassMethodPo classMethod = null;
		StringBuilder sql = new StringBuilder();
		sql.append(
				"select sheetid,classname,methodname,status from [S].jxd7_xt_classmethodlist where sheetId = '")
				.append(escape(sheetId)).append("'");

		RowSet rs = DbOper.executeQuery(sql.toString());

		// 结果集里可能会查到一条记录，也可能查不到
		if (rs.next()) {
			int status = rs.getInt("status");
			String className = rs.getString("className");
			String methodName = rs.getString("methodName");

			// 把查出来的记录封装在一个业务对象实体
			classMethod = new ClassMethodPo();
			classMethod.setClassName(className);
			classMethod.setMethodName(methodName);
			classMethod.setStatus(status);
		}

		return classMethod;
	}

	public boolean save(ClassMethodPo classMethod) throws SQLException {

		// Each insert gets a fresh id from Guid.create, so saving the same class and method twice
		// adds two rows.
		String sheetId = Guid.create();
		StringBuilder sql = new StringBuilder();
		sql
				.append(
						"insert into [S].jxd7_xt_classmethodlist(sheetid,classname,methodname,status,createdate) values ('")
				.append(sheetId).append("','").append(
						escape(classMethod.getClassName())).append("','").append(
						escape(classMethod.getMethodName())).append("','").append(
						classMethod.getStatus()).append("','").append(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss")
								.format(new Date())).append("')");
		int i = DbOper.executeNonQuery(sql.toString());
		if (i > 0) {
			return true;
		} else {
			return false;
		}

	}

	public boolean updateToBlack(String[] sheetIds) throws SQLException {

		// 批量执行数据库修改操作，放入sql语句集合
		List<String> sqlList = new ArrayList<String>(sheetIds.length);
		for (String sheetId : sheetIds) {
			StringBuilder sql = new StringBuilder();
			sql.append(
					"update [S].jxd7_xt_classmethodlist set status = '1' where sheetid = '")
					.append(escape(sheetId)).append("'");
			sqlList.add(sql.toString());
		}

		// The result is true only when DbOper returns a positive value for the whole batch.
		int i = DbOper.executeNonQuery(sqlList);

		if (i > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Same flow as updateToBlack, except it writes status '2'.
	 */
	public boolean updateToWhite(String[] sheetIds) throws SQLException {

		// 批量执行数据库修改操作，放入sql语句集合
		List<String> sqlList = new ArrayList<String>(sheetIds.length);
		for (String sheetId : sheetIds) {
			StringBuilder sql = new StringBuilder();
			sql.append(
					"update [S].jxd7_xt_classmethodlist set status = '2' where sheetid = '")
					.append(escape(sheetId)).append("'");
			sqlList.add(sql.toString());
		}

		int i = DbOper.executeNonQuery(sqlList);

		if (i > 0) {
			return true;
		} else {
			return false;
		}

	}

}
