/*
 * Keeps one shared registry that maps each timer id to a started TimerEntry, built from the
 * enabled rows of the timer table. load rebuilds the whole map from the database and marks the
 * scheduler running. refresh cancels and drops the given ids, then reloads only those.
 * removeFinished prunes entries whose status reports completion. Both loading paths go through
 * createNewEntry, which builds, registers, logs and starts each entry, so every entry placed in
 * the map has been started.
 */
package com.dormetia.pms.platform.base.timer;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.DataSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 系统定时器管理者
 * </p>
 * <p>
 * Description: 为单件模式
 * </p>
 */
public final class TimerScheduler {

	/**
	 * 定时器管理者
	 */
	private static final TimerScheduler m_scheduler = new TimerScheduler();


	/**
	 * 获得本类的唯一对象引用
	 *
	 */
	public static TimerScheduler getInstance() {
		return m_scheduler;
	}

	private static final Logger m_logger = Logger
			.getLogger(TimerScheduler.class);

	// 标识定时器是否已经停止：1，停止；2，正在运行
	private int m_status = STOP;

	// 用于存储定时器项的容器
	private HashMap/* timerId,timerEntry */m_timerContainer = new HashMap();

	/**
	 * 获得该系统定时器管理者的运行状态
	 *
	 * @return 该系统定时器管理者的运行状态
	 */
	public int getStatus() {
		return m_status;
	}

	/**
	 * 从数据库中加载所有有效的定时器项并启动所有的定时器项
	 *
	 */
	public void load() {
		String sql = "select timer_id, timer_name, timer_express, timer_function " +
				" from [S].jxd7_xt_timer " +
				" where timer_enabled = '1'";
		// Clearing before the query makes the map hold only the rows just read; if the query
		// fails, the map is left empty.
		m_timerContainer.clear();
		createNewEntry(sql);
		// The status becomes RUNNING even when the query failed and nothing was loaded.
		m_status = RUNNING;
	}

	/**
	 * 取消该系统定时器管理者持有的所有运行的定时器
	 *
	 */
	public void cancel() {

	}

	/**
	 * 删除所有已经执行完成的定时器项
	 *
	 */
	public void removeFinished() {
		Iterator it = m_timerContainer.entrySet().iterator();
		Map.Entry temp;
		TimerEntry entry;
		String id;
		// Ids are collected first and removed after the loop, because removing through the map
		// while iterating its entry set would throw ConcurrentModificationException.
		ArrayList removeList = new ArrayList();
		while (it.hasNext()) {
			temp = (Map.Entry) it.next();
			entry = (TimerEntry) temp.getValue();
			id = (String) temp.getKey();
			// 4 表示定时器项已执行完成
			if (4 == entry.getStatus()) {
				removeList.add(id);
			}
		}
		for (int i = 0; i < removeList.size(); i++) {
			m_timerContainer.remove(removeList.get(i));
		}
	}

	/**
	 * 根据提供的定时器编号数组，从数据库中获取定时器项，并启动它
	 *
	 * @param timerIdArray
	 *            定时器编号数组
	 */
	public void refresh(ArrayList timerIdArray) {
		TimerEntry entry;
		for (int i = 0; i < timerIdArray.size(); i++) {
			// An id already in the map has its entry cancelled and removed before the reload; ids
			// not in the map are skipped.
			entry = (TimerEntry) m_timerContainer.get(timerIdArray.get(i));
			if (entry != null) {
				entry.cancel();
				m_timerContainer.remove(timerIdArray.get(i));
			}
		}
		StringBuffer in = new StringBuffer("(");
		// Every id but the last gets a trailing comma and the last one closes the list, so ids 7
		// and 9 give ('7','9').
		for (int i = 0; i < timerIdArray.size() - 1; i++) {
			in.append(toSqlLiteral(timerIdArray.get(i)) + ",");
		}
		if (timerIdArray.size() > 0) {
			in.append(toSqlLiteral(timerIdArray.get(timerIdArray.size() - 1)) + ")");
		}
		String sql = new StringBuilder(
				"select timer_id, timer_name, timer_express, timer_function ")
				.append(" from [S].jxd7_xt_timer ").append(
						" where timer_enabled = '1' and timer_id in ").append(
						in.toString()).toString();
		// Only rows that are still enabled come back, so a disabled id is removed above and not
		// recreated.
		createNewEntry(sql);
	}

	/**
	 * 显示所有所管理的TimerEntry的下二十个执行时间，仅为测试使用
	 *
	 */
	void testAllTimer() {
		Iterator it = m_timerContainer.entrySet().iterator();
		TimerEntry entry;
		while (it.hasNext()) {
			entry = (TimerEntry) ((Map.Entry) it.next()).getValue();
			entry.logNext20Time();
		}
	}

	/**
	 * 单件模式
	 */
	private TimerScheduler() {

	}

	/**
	 * 将值转换为SQL字符串常量，转义其中的单引号
	 */
	private static String toSqlLiteral(Object value) {
		// Wraps the text in single quotes and doubles any embedded quote, so a'b becomes 'a''b'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * 根据执行sql返回的RowSet创建并启动TimeEntry
	 *
	 */
	private void createNewEntry(String sql) {
		DataSet ds = null;
		TimerEntry timer;
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			ds = new DataSet(rs);
		} catch (SQLException e) {
			// On a query failure the error is logged and ds stays null, so no entries are created.
			e.printStackTrace();
			m_logger.error(e);
		}

		if (ds != null) {
			while (ds.next()) {
				timer = new TimerEntry(ds.getString("timer_id"), ds
						.getString("timer_name"), ds
						.getString("timer_express"), ds
						.getString("timer_function"));
				// Keyed by timer_id, so a repeated id replaces the earlier map value; each entry
				// logs its next twenty run times before start is called.
				m_timerContainer.put(ds.getString("timer_id"), timer);
				timer.logNext20Time();
				timer.start();
			}
		}
	}

	// 以下为常量

	// 定时器管理者已经停止
	public static final int STOP = 1;

	// 定时器管理者正在运行
	public static final int RUNNING = 2;

}
