/*
 * Wraps one connection taken from a DataSource, through its JNDI source when present or else its
 * connection factory, with auto-commit switched off. Each session caches at most one Statement and
 * one PreparedStatement, plus a ResultSet the caller hands in. The static methods keep a
 * per-thread map from source name to session, and a blank name maps to
 * DataSource.DEFAULTDATASOURCE. Callers open a session, store it with setSession, fetch it with
 * getSession, and end it with closeSession or closeAllSession.
 */
package com.dormetia.pms.platform.data;

import com.dormetia.pms.platform.tool.StringTool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Title: 数据库会话类</p>
 * <p>Description: 持有数据源的数据库连接，并按数据源名称管理当前线程内的会话</p>
 */
public class DbSession {
	private DataSource dataSource;
	private Connection conn;
	private Statement state;
	private PreparedStatement preState;
	private ResultSet resultSet;

	private static ThreadLocal session = new ThreadLocal();// 当前线程按数据源名称保存的会话

	public DbSession(DataSource dataSource) throws SQLException {
		this.dataSource = dataSource;
		if (dataSource.getJndiDataSource() != null) { // 使用jndi连接
			javax.sql.DataSource ds = dataSource.getJndiDataSource();
			conn = ds.getConnection();
		} else {
			conn = dataSource.getConnectionFactory().createConnection();
		}
		conn.setAutoCommit(false);// 不自动提交
	}

	public Connection getConn() {
		return conn;
	}

	/**
	 * Closes the previous prepared statement before preparing the new one, so only the latest
	 * stays usable and an earlier one must not be reused.
	 */
	public PreparedStatement getPreState(String sql) throws SQLException {
		if (preState == null) {
			conn.setAutoCommit(false);// 不自动提交
		} else {
			preState.close();
		}
		preState = conn.prepareStatement(sql);
		return preState;
	}

	/**
	 * Created once on first call and then reused for the life of the session.
	 */
	public Statement getState() throws SQLException {
		if (state == null) {
			conn.setAutoCommit(false);// 不自动提交
			state = conn.createStatement();
		}
		return state;
	}

	/**
	 * Switching auto-commit back on first makes JDBC commit any pending work before the
	 * statements, result set and connection are closed.
	 */
	public void close() throws SQLException {
		conn.setAutoCommit(true);// 自动提交
		if (state != null) {
			state.close();
		}
		if (preState != null) {
			preState.close();
		}
		if (resultSet != null) {
			resultSet.close();
		}
		conn.close();
	}

	/**
	 * Returns null when this thread has no map yet or nothing is stored under the name; a blank
	 * name looks up the default key.
	 */
	public static DbSession getSession(String sourceName) {
		if (session.get() == null) {
			return null;
		} else {
			Map map = (Map) session.get();
			// 判断是否设置默认数据源
			if (StringTool.isEmpty(sourceName)) {
				return (DbSession) (map.get(DataSource.DEFAULTDATASOURCE));
			} else {
				return (DbSession) map.get(sourceName);
			}
		}
	}

	/**
	 * The map is created lazily per thread; a null session removes the entry rather than storing
	 * null.
	 */
	public static void setSession(String sourceName, DbSession dbSession) {
		Map map = null;
		if (session.get() == null) {
			map = new HashMap();
		} else {
			map = ((Map) session.get());
		}
		String name;
		if (StringTool.isEmpty(sourceName)) {
			name = DataSource.DEFAULTDATASOURCE;
		} else {
			name = sourceName;
		}
		if (dbSession == null) {
			map.remove(name);
		} else {
			map.put(name, dbSession);
		}
		// Needed the first time, when the new map is not yet attached to the thread.
		session.set(map);
	}

	public static void closeSession(DbSession dbSession) throws SQLException {
		if (dbSession != null) {
			if (session.get() != null) {
				Map map = ((Map) session.get());
				// The entry is removed under the data source's own name before the connection is
				// closed.
				map.remove(dbSession.dataSource.getName());
			}
			dbSession.close();
		}
	}

	/**
	 * Closes every stored session; the first SQLException stops the loop and is rethrown, but the
	 * finally block still drops the whole map, so later sessions are no longer reachable.
	 */
	public static void closeAllSession() throws SQLException {
		if (session.get() != null) {
			Map map = (Map) session.get();
			Iterator it = map.entrySet().iterator();
			try {
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					DbSession dbSession = (DbSession) entry.getValue();
					dbSession.close();
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				throw sqle;
			} finally {
				session.set(null);
			}
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}
}
