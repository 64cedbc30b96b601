/*
 * Runs SQL on named data sources and tracks transactions per thread. openDb binds a DbSession to
 * the thread and pushes a frame: null at the outermost level, a savepoint when nested. commitDb
 * commits only at the outermost frame and rollbackDb returns to the top savepoint or rolls back
 * fully. closeDb pops a frame and closes the session when none remain, so callers go openDb, then
 * commit or rollback, then closeDb in finally. Other methods use the bound session or a temporary
 * one they finish themselves.
 */
package com.dormetia.pms.platform.data;

import com.dormetia.pms.platform.tool.StringTool;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * <p>Title: 数据库操作类</p>
 * <p>Description: 执行SQL，替换数据库用户占位符（[S].、[SFILE].、[S2].…），
 * 查询返回断开式记录集；openDb后本线程内对同一数据源的操作共用该会话，可嵌套</p>
 */
public class DbOper {
	private static final Logger log = Logger.getLogger(DbOper.class);

	// 当前线程各数据源的事务层次：数据源名称 -> 各层保存点（最外层为null）
	private static ThreadLocal levels = new ThreadLocal();

	/* ---------------- 事务 ---------------- */

	public static DbSession openDb() throws SQLException {
		return openDb(DataSource.DEFAULTDATASOURCE);
	}

	/**
	 * 打开事务。本线程已有该数据源的会话时，作为嵌套事务加入该会话
	 */
	public static DbSession openDb(String dataSourceName) throws SQLException {
		String name = getName(dataSourceName);
		DbSession session = DbSession.getSession(name);
		List frames = getFrames(name);
		// With no bound session, leftover frames are dropped so the new session starts at depth 1.
		if (session == null) {
			session = new DbSession(DataSource.getDataSource(name));
			DbSession.setSession(name, session);
			frames.clear();
		}
		// The first call stores null and a nested call a savepoint, giving [null, sp] at depth 2.
		frames.add(frames.isEmpty() ? null : session.getConn().setSavepoint());
		return session;
	}

	/**
	 * 提交事务，嵌套事务在最外层提交时一并提交
	 */
	public static void commitDb(DbSession session) throws SQLException {
		if (session == null)
			return;
		// Depth 1 or less is the outermost level, so nested commits do nothing and the outer
		// commit covers their work.
		if (getFrames(session.getDataSource().getName()).size() <= 1)
			session.getConn().commit();
	}

	/**
	 * 回滚事务，嵌套事务只回滚到其开始处
	 */
	public static void rollbackDb(DbSession session) throws SQLException {
		if (session == null)
			return;
		List frames = getFrames(session.getDataSource().getName());
		// A nested frame rolls back to its savepoint; the outermost null frame, or no frame at
		// all, rolls back the whole transaction. The frame stays until closeDb pops it.
		Savepoint savepoint = frames.isEmpty() ? null : (Savepoint) frames.get(frames.size() - 1);
		if (savepoint == null)
			session.getConn().rollback();
		else
			session.getConn().rollback(savepoint);
	}

	/**
	 * 关闭事务，最外层关闭时关闭会话
	 */
	public static void closeDb(DbSession session) throws SQLException {
		if (session == null)
			return;
		List frames = getFrames(session.getDataSource().getName());
		if (!frames.isEmpty())
			frames.remove(frames.size() - 1);
		// The session closes only once the last frame is gone, i.e. at the closeDb matching the
		// first openDb.
		if (frames.isEmpty())
			DbSession.closeSession(session);
	}

	/**
	 * 打开独立会话执行查询，结果集放在会话中，由调用者关闭会话
	 */
	public static DbSession executeSession(String dataSourceName, String sql) throws SQLException {
		// This session is not bound to the thread and takes no part in openDb nesting; on failure
		// it is closed here before the exception is rethrown.
		String name = getName(dataSourceName);
		DbSession session = new DbSession(DataSource.getDataSource(name));
		try {
			session.setResultSet(session.getState().executeQuery(replaceUser(name, sql)));
		} catch (SQLException e) {
			log.error("执行SQL出错：" + sql, e);
			session.close();
			throw e;
		}
		return session;
	}

	/* ---------------- 查询 ---------------- */

	public static RowSet executeQuery(String sql) throws SQLException {
		return executeQuery(DataSource.DEFAULTDATASOURCE, sql);
	}

	public static RowSet executeQuery(String dataSourceName, String sql) throws SQLException {
		return executeQuery(dataSourceName, sql, null);
	}

	/**
	 * 执行查询，params按顺序绑定到SQL中的?
	 */
	public static RowSet executeQuery(String dataSourceName, String sql, Object[] params) throws SQLException {
		try {
			// Params fill the ? marks in order from position 1; null params binds nothing.
			return query(getName(dataSourceName), sql, params);
		} catch (SQLException e) {
			log.error("执行SQL出错：" + sql, e);
			throw e;
		}
	}

	/**
	 * 返回第一行第一列的值，没有数据时返回null
	 */
	public static Object executeQueryObject(String sql) throws SQLException {
		return executeQueryObject(DataSource.DEFAULTDATASOURCE, sql);
	}

	public static Object executeQueryObject(String dataSourceName, String sql) throws SQLException {
		RowSet rs = executeQuery(dataSourceName, sql);
		// Value of the first column of the first row, or null when there is no row.
		return rs.next() ? rs.getObject(1) : null;
	}

	/**
	 * 返回所有行，每行为 列名->字符串值 的ListMap
	 */
	public static ArrayList executeList(String dataSourceName, String sql) throws SQLException {
		RowSet rs = executeQuery(dataSourceName, sql);
		ArrayList list = new ArrayList();
		while (rs.next())
			list.add(toMap(rs));
		return list;
	}

	/**
	 * 返回第一行（列名->字符串值），没有数据时返回空Map
	 */
	public static Map executeMap(String dataSourceName, String sql) throws SQLException {
		RowSet rs = executeQuery(dataSourceName, sql);
		// An empty ListMap, not null, when there is no row.
		return rs.next() ? toMap(rs) : new ListMap();
	}

	public static DataTable executeDataTable(String dataSourceName, String sql) {
		DataTable table = new DataTable();
		// A SQLException is logged, not thrown, so the returned table may hold columns with only
		// some rows, or be empty.
		try {
			RowSet rs = executeQuery(dataSourceName, sql);
			ResultSetMetaData md = rs.getMetaData();
			int count = md.getColumnCount();
			for (int i = 1; i <= count; i++) {
				table.addColumn(md.getColumnLabel(i)).setColumnType(md.getColumnType(i));
			}
			while (rs.next()) {
				DataRow row = table.newRow();
				for (int i = 1; i <= count; i++) {
					// JDBC columns count from 1 and row slots from 0, hence i - 1; each value
					// passes through DbmsSpecificImpl.toCommonType with its SQL type.
					row.setValue(i - 1, DbmsSpecificImpl.toCommonType(rs.getObject(i), md.getColumnType(i)));
				}
				table.getRows().add(row);
			}
		} catch (SQLException e) {
			log.error("读取数据表出错：" + sql, e);
		}
		return table;
	}

	public static RowSet getRowSet(String dataSourceName, ResultSet rs) throws SQLException {
		return DataSource.getDataSource(getName(dataSourceName)).createCachedRowSet(rs);
	}

	/**
	 * 读取第一行第一列的二进制数据
	 */
	public static byte[] getPictureData(String sql) throws SQLException {
		return getPictureData(DataSource.DEFAULTDATASOURCE, sql);
	}

	public static byte[] getPictureData(String dataSourceName, String sql) throws SQLException {
		String name = getName(dataSourceName);
		DbSession session = begin(name);
		Statement st = null;
		ResultSet rs = null;
		// The bytes are read from a plain Statement while its result set is still open, not
		// through a cached row set; no row gives null.
		try {
			st = session.getConn().createStatement();
			rs = st.executeQuery(replaceUser(name, sql));
			return rs.next() ? rs.getBytes(1) : null;
		} catch (SQLException e) {
			log.error("执行SQL出错：" + sql, e);
			throw e;
		} finally {
			close(rs, st);
			end(name, session, true);
		}
	}

	/* ---------------- 更新 ---------------- */

	public static int executeNonQuery(String sql) throws SQLException {
		return executeNonQuery(DataSource.DEFAULTDATASOURCE, sql);
	}

	public static int executeNonQuery(String dataSourceName, String sql) throws SQLException {
		return executeNonQuery(dataSourceName, new String[] { sql });
	}

	public static int executeNonQuery(List sqls) throws SQLException {
		return executeNonQuery(DataSource.DEFAULTDATASOURCE, sqls);
	}

	public static int executeNonQuery(String dataSourceName, List sqls) throws SQLException {
		String[] array = new String[sqls.size()];
		// String.valueOf turns a null element into the text null, so unlike a null array element
		// it is not skipped.
		for (int i = 0; i < array.length; i++)
			array[i] = String.valueOf(sqls.get(i));
		return executeNonQuery(dataSourceName, array);
	}

	/**
	 * 在一个事务中执行多条SQL，返回影响的总行数
	 */
	public static int executeNonQuery(String dataSourceName, String[] sqls) throws SQLException {
		String name = getName(dataSourceName);
		DbSession session = begin(name);
		Statement st = null;
		boolean ok = false;
		String sql = null;
		try {
			st = session.getConn().createStatement();
			int count = 0;
			// Affected counts add up, e.g. statements changing 2, 0 and 1 rows return 3; null
			// entries are skipped. sql keeps the current statement so the log names the one that
			// failed.
			for (int i = 0; i < sqls.length; i++) {
				sql = sqls[i];
				if (sql != null)
					count += st.executeUpdate(replaceUser(name, sql));
			}
			// Set only after every statement succeeds, so a temporary session is committed on
			// success and rolled back on any failure; a bound session is left to its openDb
			// caller.
			ok = true;
			return count;
		} catch (SQLException e) {
			log.error("执行SQL出错：" + sql, e);
			throw e;
		} finally {
			close(null, st);
			end(name, session, ok);
		}
	}

	/**
	 * 将流绑定到SQL中唯一的?执行更新
	 */
	public static boolean updatePicture(String dataSourceName, String sql, InputStream in, long length) throws SQLException {
		String name = getName(dataSourceName);
		DbSession session = begin(name);
		PreparedStatement ps = null;
		boolean ok = false;
		try {
			ps = session.getConn().prepareStatement(replaceUser(name, sql));
			// The stream is bound to parameter 1 with the given length; the result is true when at
			// least one row changed.
			ps.setBinaryStream(1, in, length);
			ok = ps.executeUpdate() > 0;
			return ok;
		} catch (SQLException e) {
			log.error("执行SQL出错：" + sql, e);
			throw e;
		} finally {
			close(null, ps);
			end(name, session, true);
		}
	}

	public static boolean updatePicture(String dataSourceName, String sql, InputStream in, int length) throws SQLException {
		// Widens the length to long and delegates.
		return updatePicture(dataSourceName, sql, in, (long) length);
	}

	/* ---------------- 元数据 ---------------- */

	/**
	 * 默认数据源的数据库用户前缀，如"dbo."，未设置时为""
	 */
	public static String getSchema() {
		// A schema of dbo gives dbo., and no schema gives an empty string.
		return toPrefix(DataSource.getDataSource().getSchema());
	}

	public static DbType getDbType() {
		return DataSource.getDataSource().getDbType();
	}

	public static int getDbTypeId() {
		return DataSource.getDataSource().getDbTypeId();
	}

	/**
	 * 判断表是否存在
	 */
	public static boolean isExist(String dataSourceName, String dataUserName, String tableName) {
		String user = dataUserName == null ? "" : dataUserName;
		try {
			// WHERE 1=2 returns no rows, so only parsing and table lookup matter; any
			// SQLException, including a connection failure, gives false. dataUserName sits
			// directly before the table name, so it must carry its own dot, as in dbo. plus T
			// giving dbo.T.
			query(getName(dataSourceName), "SELECT 1 FROM " + user + tableName + " WHERE 1=2", null);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/* ---------------- SQL文本 ---------------- */

	/**
	 * 转为SQL字符串常量中的文本（单引号加倍），null为""
	 */
	public static String toDb(String value) {
		// For example, O'Neil becomes O''Neil.
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * 返回 'a','b' 形式的列表，用于 IN (...)
	 */
	public static String toInSql(String[] values) {
		if (values == null || values.length == 0)
			return "''";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(",");
			// For example, {a, b'c} gives 'a','b''c'.
			sb.append("'").append(toDb(values[i])).append("'");
		}
		return sb.toString();
	}

	public static String toInSql(List values) {
		return toInSql(toArray(values));
	}

	/**
	 * 返回 (col IN (...) OR col IN (...)) 形式的条件，每个IN最多1000项；列表为空时为 1=2
	 */
	public static String toIn1000Sql(String column, String[] values) {
		if (values == null || values.length == 0)
			return "1=2";
		StringBuffer sb = new StringBuffer("(");
		// Values are cut into groups of at most 1000: 2500 values give three IN lists of 1000,
		// 1000 and 500, joined by OR inside one pair of parentheses.
		for (int i = 0; i < values.length; i += 1000) {
			String[] part = new String[Math.min(1000, values.length - i)];
			System.arraycopy(values, i, part, 0, part.length);
			if (i > 0)
				sb.append(" OR ");
			sb.append(column).append(" IN (").append(toInSql(part)).append(")");
		}
		return sb.append(")").toString();
	}

	public static String toIn1000Sql(String column, List values) {
		return toIn1000Sql(column, toArray(values));
	}

	/* ---------------- 内部 ---------------- */

	private static String getName(String dataSourceName) {
		// A null or empty name falls back to the default data source.
		return StringTool.isEmpty(dataSourceName) ? DataSource.DEFAULTDATASOURCE : dataSourceName;
	}

	private static List getFrames(String name) {
		// Creates the thread's map and the frame list on first use, so callers never get null.
		Map map = (Map) levels.get();
		if (map == null) {
			map = new HashMap();
			levels.set(map);
		}
		List frames = (List) map.get(name);
		if (frames == null) {
			frames = new ArrayList();
			map.put(name, frames);
		}
		return frames;
	}

	// 取本线程绑定的会话，没有时新建一个临时会话
	private static DbSession begin(String name) throws SQLException {
		DbSession session = DbSession.getSession(name);
		if (session == null)
			session = new DbSession(DataSource.getDataSource(name));
		return session;
	}

	// 临时会话在此提交（或回滚）并关闭，绑定的会话由openDb的调用者处理
	private static void end(String name, DbSession session, boolean ok) throws SQLException {
		// Compared by identity with the session bound to this thread for the same name.
		if (session == DbSession.getSession(name))
			return;
		try {
			if (ok)
				session.getConn().commit();
			else
				session.getConn().rollback();
		} finally {
			session.close();
		}
	}

	private static RowSet query(String name, String sql, Object[] params) throws SQLException {
		DbSession session = begin(name);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = session.getConn().prepareStatement(replaceUser(name, sql));
			if (params != null) {
				for (int i = 0; i < params.length; i++)
					ps.setObject(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			// Rows are copied into a cached row set before finally closes the result set,
			// statement and any temporary session, so the returned set stays readable afterwards.
			return DataSource.getDataSource(name).createCachedRowSet(rs);
		} finally {
			close(rs, ps);
			end(name, session, true);
		}
	}

	private static void close(ResultSet rs, Statement st) {
		try {
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
		} catch (SQLException e) {
			log.error(e.toString(), e);
		}
	}

	/**
	 * 将SQL中的数据库用户占位符替换为数据源配置的用户
	 */
	private static String replaceUser(String name, String sql) {
		String[][] users = DataSource.getDataSource(name).getDataSourceUser();
		for (int i = 0; i < users.length; i++) {
			// Each pair maps a placeholder to a schema, and every occurrence is replaced; e.g.
			// [S].T with schema APP becomes APP.T, and with no schema the placeholder is removed.
			if (users[i][0] != null && sql.indexOf(users[i][0]) >= 0)
				sql = sql.replace(users[i][0], toPrefix(users[i][1]));
		}
		return sql;
	}

	private static String toPrefix(String schema) {
		return StringTool.isEmpty(schema) ? "" : schema + ".";
	}

	private static ListMap toMap(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		ListMap row = new ListMap();
		for (int i = 1; i <= md.getColumnCount(); i++)
			row.put(md.getColumnLabel(i), rs.getString(i));
		return row;
	}

	private static String[] toArray(List values) {
		// A null list gives null, which toInSql and toIn1000Sql treat as empty.
		if (values == null)
			return null;
		String[] array = new String[values.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = String.valueOf(values.get(i));
		return array;
	}
}
