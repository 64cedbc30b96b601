/*
 * Reads and updates timer rows in JXD7_XT_TIMER, keeps a per-timer run-state row in
 * JXD7_XT_TIMER_EX and appends execution records to JXD7_XT_TIMER_LOG, building each statement as
 * an SQL string and sending it through DbOper. All methods are static and share only the logger.
 * None lets an SQLException escape: each prints the stack trace and, where it returns a result,
 * returns false or null instead. The state updates only touch an existing JXD7_XT_TIMER_EX row, so
 * insertTimerExt has to run first for a timer's state to be recorded.
 */
package com.dormetia.pms.platform.timeManager.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbType;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.timeManager.po.TimerPO;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 定时器DAO类
 */
public class TimerDAO {
	private static Logger logger = Logger.getLogger(TimerDAO.class);
	/**
	 * 切换定时器的启用/屏蔽状态
	 * @param timerId
	 */
	public static boolean setDisableOrNot(String timerId){
		// The CASE flips the flag in one statement, so '0' becomes '1' and any other value,
		// including '1', becomes '0'; the id has its single quotes doubled so it stays inside the
		// string literal.
		String sql = new StringBuilder(" update JXD7_XT_TIMER set timer_enabled = (case when  timer_enabled = '0' then '1' else '0' end) where timer_id = '")
           	.append(String.valueOf(timerId).replace("'", "''")).append("'").toString();
		int i;
		try {
			i = DbOper.executeNonQuery(sql);
			 // Success means exactly one row changed, so an unknown id (0 rows) and a duplicated
			 // id (2 or more rows) both give false.
			 if(i != 1){
				 return false;
			 }
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 根据ID获取定时器信息
	 * @param timerId
	 * @return
	 */
	public static TimerPO getTimerById(String timerId){
		TimerPO po = null;
		   // Only the first matching row is read; when there is none or the query fails, po stays
		   // null and null is returned.
		   String sql = new StringBuilder("select timer_id,timer_name,timer_function from JXD7_XT_TIMER where timer_id = '")
	           	.append(String.valueOf(timerId).replace("'", "''")).append("'").toString();
		   try {
			   RowSet rs = DbOper.executeQuery(sql);
			   if(rs.next()){
				   timerId = rs.getString("timer_id");
				   String timerName = rs.getString("timer_name");
				   String timerFunction = rs.getString("timer_function");
				   po = new TimerPO();
				   po.setTimerId(timerId);
				   po.setTimerName(timerName);
				   po.setTimerFunction(timerFunction);
			   }
		   } catch (SQLException e) {
				e.printStackTrace();
		   }
		return po;
	}
	
	/**
	 *对定时器执行情况写日志
	 * @param po			定时器信息
	 * @param startTime		执行开始时间
	 * @param endTime		执行结束时间
	 * @param success		执行状态 true 执行成功  false 失败
	 * @param execType		执行类型
	 * 
	 */
	public static void insertLog1(TimerPO po,String startTime,String endTime,boolean success,String execType){
		 try {
			 List<String> sqlList = new ArrayList<String>();
			 //JXD7_XT_TIMER_EX
			 String updateSql = new StringBuilder("update JXD7_XT_TIMER_EX set lasttimestate = '")
			 .append(success?"成功":"失败").append("(").append(startTime).append(")' where timerid = '")
			 .append(po.getTimerId()).append("'").toString();
			 sqlList.add(updateSql);
			 User user = User.getCurrentUser();
			 // Without a current user the EXECUTIVE column gets an empty string rather than null.
			 String userName = "";
			 if(user != null){
				 userName = user.getName();
			 }
			 //JXD7_XT_TIMER_LOG
			 String insertSql = new StringBuilder("insert into JXD7_XT_TIMER_LOG(datastatusid,datatype,sheetid,timerid,timername,starttime,endtime,EXECUTIVE,EXECUTERESULT,T_TYPE)")
			 .append("values ('1','1',newId(),'").append(po.getTimerId()).append("','").append(po.getTimerName()).append("','").append(startTime).append("','")
			 .append(endTime).append("','").append(userName)
			 .append("','").append(success?"1":"0").append("','").append(execType).append("')").toString();
			 sqlList.add(insertSql);
			 // Both statements go to DbOper in one call, and its count is only logged, so callers
			 // cannot tell whether the log was written.
			 int i = DbOper.executeNonQuery(sqlList);
			 if(i >= 1){
				 logger.info(po.getTimerName()+":添加定时器日志成功！");
			 }else{
				 logger.info(po.getTimerName()+":添加定时器日志失败！");
			 }
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *对定时器执行情况写日志
	 * @param po			定时器信息
	 * @param message		日志内容
	 * @param execType		执行类型
	 * 
	 */
	public static void insertLog(TimerPO po,String message,String execType){
		 try {
			 // Resolving the local address can throw UnknownHostException, which is why this
			 // method catches Exception rather than only SQLException; the address is stored with
			 // each log row.
			 String ipAddress = InetAddress.getLocalHost().getHostAddress();
			 String insertSql = null;
			 // Single quotes in the message are doubled so free text such as an exception message
			 // keeps the literal closed; a null message becomes the text null.
			 String safeMessage = String.valueOf(message).replace("'", "''");
			 // Each branch generates the row id and creation time with the database's own
			 // functions: NEWID and GETDATE for SQL Server, SYS_GUID and SYSDATE for Oracle, UUID
			 // and NOW for MySQL.
			 if (DbOper.getDbType()==DbType.SQL){
				 insertSql = new StringBuilder("INSERT INTO JXD7_XT_TIMER_LOG(DATASTATUSID,DATATYPE,SHEETID,TIMERID,TIMERNAME,CREATEDATE,MESSAGE,T_TYPE,IPADDRESS)")
				 .append("VALUES ('1','1',NEWID(),'").append(po.getTimerId()).append("','").append(po.getTimerName())
				 .append("',CONVERT(VARCHAR(100), GETDATE()),'").append(safeMessage).append("','").append(execType).append("','").append(ipAddress).append("')").toString();
			 }else if (DbOper.getDbType()==DbType.ORACLE){
				 insertSql = new StringBuilder("INSERT INTO JXD7_XT_TIMER_LOG(DATASTATUSID,DATATYPE,SHEETID,TIMERID,TIMERNAME,CREATEDATE,MESSAGE,T_TYPE,IPADDRESS)")
				 .append("VALUES ('1','1',SYS_GUID(),'").append(po.getTimerId()).append("','").append(po.getTimerName())
				 .append("',TO_CHAR(SYSDATE,'YYYY-MM-DD HH24:MI:SS'),'").append(safeMessage).append("','").append(execType).append("','").append(ipAddress).append("')").toString();
			 }else if (DbOper.getDbType()==DbType.MYSQL){
				 insertSql = new StringBuilder("INSERT INTO JXD7_XT_TIMER_LOG(DATASTATUSID,DATATYPE,SHEETID,TIMERID,TIMERNAME,CREATEDATE,MESSAGE,T_TYPE,IPADDRESS)")
				 .append("VALUES ('1','1',UUID(),'").append(po.getTimerId()).append("','").append(po.getTimerName())
				 .append("',NOW(),'").append(safeMessage).append("','").append(execType).append("','").append(ipAddress).append("')").toString();
			 }
			 
			 // For any other database type no statement is built and nothing is written.
			 if (insertSql!=null){
				 int i = DbOper.executeNonQuery(insertSql);
				 if(i < 1){
					 logger.info(po.getTimerName()+":添加定时器日志失败！");
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置定时器未运行状态
	 * @param po
	 */
	public static void setUnrunningStatus(TimerPO po){
		 try {
			 // State '0' marks the timer as not running; when no extension row exists for the id,
			 // zero rows change and only the failure message is logged.
			 String updateSql = new StringBuilder("update JXD7_XT_TIMER_EX set state = '0' where timerid = '")
			 .append(po.getTimerId()).append("'").toString();
			 int i = DbOper.executeNonQuery(updateSql);
			 if(i >= 1){
				 logger.info(po.getTimerName()+":定时器扩展信息更新未运行状态成功！");
			 }else{
				 logger.info(po.getTimerName()+":定时器扩展信息更新未运行状态失败！");
			 }
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置定时器状态为运行状态
	 * @param po
	 */
	public static void setRunningStatus(TimerPO po){
		 try {
			 // State '1' is the running mark; like the reset, it only takes effect once
			 // insertTimerExt has created the row.
			 String updateSql = new StringBuilder("update JXD7_XT_TIMER_EX set state = '1' where timerid = '")
			 .append(po.getTimerId()).append("'").toString();
			 int i = DbOper.executeNonQuery(updateSql);
			 if(i >= 1){
				 logger.info(po.getTimerName()+":定时器扩展信息更新运行状态成功！");
			 }else{
				 logger.info(po.getTimerName()+":定时器扩展信息更新运行状态失败！");
			 }
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 如果该定时器扩展信息还不存在，则为该定时器保存扩展信息
	 * @param po 定时器信息
	 */
	public static void insertTimerExt(TimerPO po){
		// Counting first keeps the insert from adding a second extension row for a timer that
		// already has one.
		String querySql = new StringBuilder("select count(1) as num  from JXD7_XT_TIMER_EX where timerid = '")
        .append(po.getTimerId()).append("'").toString();
		RowSet rs;
		try {
			rs = DbOper.executeQuery(querySql);
			if(rs.next()){
				int count = rs.getInt("num");
				if(count == 0){
					String insertSql = new StringBuilder("insert into JXD7_XT_TIMER_EX(timerid,timername)values('")
			        .append(po.getTimerId()).append("','").append(po.getTimerName()).append("')").toString();
					DbOper.executeNonQuery(insertSql);
					logger.info(po.getTimerName()+":定时器扩展信息保存成功");
				}else{
					logger.info(po.getTimerName()+":定时器扩展信息已存在。");
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
}
