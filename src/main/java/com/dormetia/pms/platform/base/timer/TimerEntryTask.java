/*
 * Runs one scheduled timer item: it keeps a row per timer in JXD7_XT_TIMER_EX, calls the
 * configured static-style "class.method" by reflection with the timer id and name, and writes
 * start, end or error messages to JXD7_XT_TIMER_LOG. run first ensures the row exists, marks it
 * running and stores last and next times, then invokes the method, stores the result and marks it
 * not running. For type 1 the held TimerEntry is asked to schedule the next occurrence once the
 * call is done. All SQL is built by concatenation, with single quotes in values doubled by
 * escapeSql.
 */
package com.dormetia.pms.platform.base.timer;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbType;
import com.dormetia.pms.platform.tool.BeanTool;

import java.net.InetAddress;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 系统定时器项 定时器任务
 * </p>
 * <p>
 * Description: 在定时器项运行时实例化一个本类的对象，从而完成对定时器项的具体操作
 * </p>
 *
 * @see TimerEntry
 */
public final class TimerEntryTask extends TimerTask {

	private static final Logger m_logger = Logger
			.getLogger(TimerEntryTask.class);

	// 定时器编号，不可修改
	private final String m_id;

	// 定时器名称，不可修改
	private final String m_name;

	// 定时器执行函数，包括所在类名和函数名，比如：“com.dormetia.pms.xtgl.start.MemCacheManager.fresh”，这样的格式，不可修改
	private final String m_function;

	// 持有的定时器项，不可修改
	private final TimerEntry m_entry;

	// 标识是否为一次循环定时器：0，否；1，是，不可修改
	private final int m_type;

	/**
	 * 构造函数
	 * 
	 * @param id
	 *            定时器编号
	 * @param name
	 *            定时器名称
	 * @param function
	 *            定时器执行函数
	 * @param timerEntry
	 *            相应的定时器，用于进行下一次定时器的启动
	 * @param type
	 *            标识是否为一次循环定时器：0，否；1，是
	 */
	public TimerEntryTask(String id, String name, String function,
			TimerEntry timerEntry, int type) {
		m_id = id;
		m_name = name;
		m_function = function;
		m_entry = timerEntry;
		m_type = type;
	}

	/**
	 * 本函数代表定时器执行时做的工作
	 */
	@Override
	public void run() {

		String startTime = null; // 开始时间
		String endTime = null; // 结束时间

		boolean success = true;// 是否执行成功

		Date date = new Date(); // 新建一个日期时间对象

		// A new SimpleDateFormat per run keeps the formatter local to this thread, as
		// SimpleDateFormat is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The same startTime string is written twice: first as the bare last time in
		// updateNextExecTime, later inside the result text in updateThisTimeResult.
		startTime = df.format(date);// 获取开始时间（当前时间）

		if (m_logger.isInfoEnabled()) {
			m_logger.info(new StringBuilder("timer id: ").append(m_id).append(
					", name: ").append(m_name).append(", start: ").append(
					startTime).toString());
		}

		// Must come before the status and time updates, which are plain UPDATEs and change nothing
		// if the row for this id does not exist yet.
		insertTimerExt(); // 插入相应的定时器到JXD7_XT_TIMER_EX表中

		setRunningStatus(); // 更新定时器运行状态：运行中

		// The next execution time is computed by the TimerEntry from the run's start date, not
		// from the end time.
		updateNextExecTime(startTime, date); // 更新定时器的上次执行时间及下次执行时间

		// An empty function still runs all bookkeeping, but invokes nothing and writes no log
		// rows, so the result stays 成功.
		if (!"".equals(m_function)) {
			// 拆分配置的定时器执行函数，拆分为类名和方法
			int pos = m_function.lastIndexOf('.');
			// Splits at the last dot, e.g. "a.b.Cache.fresh" gives class "a.b.Cache" and method
			// "fresh".
			String className = m_function.substring(0, pos);
			String methodName = m_function.substring(pos + 1);
			try {
				// The start message is logged before the call, so a run that fails leaves a start
				// row followed by an exception row instead of an end row.
				insertLog("定时器开始执行"); // 插入一条定时器开始执行的信息到JXD7_XT_TIMER_LOG表中

				// 执行
				BeanTool.invokeMethod(className, methodName, new Object[] {
						m_id, m_name });

				insertLog("定时器执行结束"); // 插入一条定时器执行结束的信息到JXD7_XT_TIMER_LOG表中
			} catch (Exception e) {
				// Any Exception from the invocation is caught here, so the remaining bookkeeping
				// still runs and the result row records 失败.
				success = false;// 执行失败
				insertLog(new StringBuilder("定时器执行异常：").append(e.toString())
						.toString()); // 插入执行异常的信息
				m_logger.error("定时器执行异常!", e);
			}
		}

		// endTime is only written to the application log; no table stores it.
		endTime = df.format(new Date());// 获取结束时间(执行结束时间)

		if (m_logger.isInfoEnabled()) {
			m_logger.info(new StringBuilder("timer id: ").append(m_id).append(
					", name: ").append(m_name).append(", end: ").append(endTime)
					.toString());
		}

		// Only one-shot timers (type 1) chain themselves, and only after the invoked method has
		// returned or failed.
		if (1 == m_type) {
			m_entry.nextTimer(); // 一次定时器，则新建下次定时器
		}

		// Overwrites the lasttimestate set in step 98 with the outcome, e.g. "成功(<startTime>)".
		updateThisTimeResult(startTime, success); // 更新执行结果

		setUnrunningStatus(); // 更新定时器运行状态：未运行中

	}

	/**
	 * 插入相应的定时器到JXD7_XT_TIMER_EX表中
	 */
	private void insertTimerExt() {
		// 这里需要插入数据到JXD7_XT_TIMER_EX表中
		// 查询记录
		try {
			// count(1) checks whether the row exists, so repeated runs do not insert duplicate
			// rows for the same timer id.
			String querySql = new StringBuilder(
					"select count(1)as num  from JXD7_XT_TIMER_EX where timerid = '")
					.append(escapeSql(m_id)).append("'").toString();
			RowSet rs = DbOper.executeQuery(querySql);
			if (rs.next()) {
				int count = rs.getInt("num");
				// 如果没有相应的记录则插入一条记录
				if (count == 0) {
					String insertSql = new StringBuilder(
							"insert into JXD7_XT_TIMER_EX(timerid,timername)values('")
							.append(escapeSql(m_id)).append("','").append(escapeSql(m_name)).append(
									"')").toString();
					DbOper.executeNonQuery(insertSql);
				}
			}
		} catch (SQLException e) {
			// Database errors here are only printed; run carries on with the next step.
			e.printStackTrace();
		}
	}

	/**
	 * 更新定时器的上次执行时间及下次执行时间
	 * 
	 * @param startTime
	 *            上次执行时间
	 * @param date
	 *            当前时间
	 */
	private void updateNextExecTime(String startTime, Date date) {
		// 获取下次执行时间
		String nextTime = m_entry.getNextExecTime(date);

		// lasttimestate receives the bare start time for now; updateThisTimeResult replaces it
		// once the call finishes.
		String updateSql = new StringBuilder(
				"update JXD7_XT_TIMER_EX set lasttimestate = '").append(
				startTime).append("',nexttime='").append(nextTime).append(
				"' where timerid = '").append(escapeSql(m_id)).append("'").toString();

		try {
			DbOper.executeNonQuery(updateSql);
		} catch (SQLException e) {
			m_logger
					.info(new StringBuilder(String.valueOf(m_name)).append(":定时器扩展信息更新下次运行时间失败！")
							.toString());
			e.printStackTrace();
		}

	}

	/**
	 * 更新执行结果
	 * 
	 * @param startTime
	 *            上次执行时间
	 * @param result
	 *            上次执行结果
	 */
	private void updateThisTimeResult(String startTime, boolean result) {
		// 更新执行结果
		String updateSql = new StringBuilder(
				"update JXD7_XT_TIMER_EX set lasttimestate = '").append(
				result ? "成功" : "失败").append("(").append(startTime).append(")")
				.append("' where timerid = '").append(escapeSql(m_id)).append("'")
				.toString();

		try {
			DbOper.executeNonQuery(updateSql);
		} catch (SQLException e) {
			m_logger.info(new StringBuilder(String.valueOf(m_name)).append(
					":定时器扩展信息更新本次执行结果失败！").toString());
			e.printStackTrace();
		}
	}

	/**
	 * 更新定时器运行状态：运行中
	 */
	private void setRunningStatus() {
		try {
			String updateSql = new StringBuilder(
					"update JXD7_XT_TIMER_EX set state = '1' where timerid = '")
					.append(escapeSql(m_id)).append("'").toString();
			int i = DbOper.executeNonQuery(updateSql);
			// executeNonQuery returns the affected row count; 0 means no JXD7_XT_TIMER_EX row
			// matched this id.
			if (i < 1) {
				m_logger.info(new StringBuilder(String.valueOf(m_name)).append(
						":定时器扩展信息更新运行状态失败！").toString());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新定时器运行状态：未运行中
	 */
	private void setUnrunningStatus() {
		try {
			String updateSql = new StringBuilder(
					"update JXD7_XT_TIMER_EX set state = '0' where timerid = '")
					.append(escapeSql(m_id)).append("'").toString();
			int i = DbOper.executeNonQuery(updateSql);
			if (i < 1) {
				m_logger.info(new StringBuilder(String.valueOf(m_name)).append(
						":定时器扩展信息更新未运行状态失败！").toString());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一条定时器日志信息到JXD7_XT_TIMER_LOG表中
	 * 
	 * @param message
	 *            日志信息
	 */
	private void insertLog(String message) {

		try {
			// The local host address is stored with each log row to record which server ran the
			// timer.
			String ipAddress = InetAddress.getLocalHost().getHostAddress();

			String insertSql = null;// 插入定时器日志表的sql

			// 由于各个环境支持的数据库环境不一样，所以需要分开处理
			// 如果是SQLServer数据库
			if (DbOper.getDbType() == DbType.SQL) {
				// SQL Server: sheetid comes from newId() and createdate from GETDATE() converted
				// to varchar.
				insertSql = new StringBuilder(
						"insert into JXD7_XT_TIMER_LOG(datastatusid,datatype,sheetid,timerid,timername,createdate,message,T_TYPE,IPADDRESS)values ('1','1',newId(),'")
						.append(escapeSql(m_id))
						.append("','")
						.append(escapeSql(m_name))
						.append("',CONVERT(varchar(100), GETDATE()),'")
						.append(escapeSql(message)).append("','0','").append(ipAddress)
						.append("')").toString();
			}
			// 如果是Oracle数据库
			else if (DbOper.getDbType() == DbType.ORACLE) {
				// Oracle: SYS_GUID() for sheetid and createdate formatted with TO_CHAR as
				// yyyy-MM-dd HH:mm:ss.
				insertSql = new StringBuilder(
						"insert into JXD7_XT_TIMER_LOG(datastatusid,datatype,sheetid,timerid,timername,createdate,message,T_TYPE,IPADDRESS)values ('1','1',SYS_GUID(),'")
						.append(escapeSql(m_id)).append("','").append(escapeSql(m_name)).append(
								"', TO_CHAR(SYSDATE,'YYYY-MM-DD HH24:MI:SS'),'")
						.append(escapeSql(message)).append("','0','").append(ipAddress)
						.append("')").toString();
			} else if (DbOper.getDbType() == DbType.MYSQL) {
				// MySQL: uuid() for sheetid and NOW() for createdate.
				insertSql = new StringBuilder(
						"insert into JXD7_XT_TIMER_LOG(datastatusid,datatype,sheetid,timerid,timername,createdate,message,T_TYPE,IPADDRESS)values ('1','1',uuid(),'")
						.append(escapeSql(m_id)).append("','").append(escapeSql(m_name)).append(
								"',NOW(),'").append(escapeSql(message)).append("','0','")
						.append(ipAddress).append("')").toString();
			}
			// Any other database type leaves insertSql null, so nothing is logged to the table.
			if (insertSql != null) {
				// 执行插入操作
				int i = DbOper.executeNonQuery(insertSql);
				if (i < 1) {
					m_logger.info(new StringBuilder(String.valueOf(m_name)).append(
							":添加定时器日志失败！").toString());
				}
			}

		} catch (Exception e) {
			// Also catches the UnknownHostException from getLocalHost; logging never interrupts
			// run.
			e.printStackTrace();
		}
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Example: "O'Neil" becomes "O''Neil". A null stays null, which StringBuilder then appends
		// as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

}
