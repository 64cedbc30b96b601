/*
 * Runs a timer on demand: execTimer loads its definition through TimerDAO, refuses to start unless
 * this host matches the configured timer IP, and makes sure the extension row exists. It then
 * calls the method named in the timer's function text by reflection through BeanTool. Around that
 * call it sets the running state and writes start, end or error log rows, clearing the running
 * state on both the normal and the exception path. The remaining methods pass straight to TimerDAO
 * or work out the local IP.
 */
package com.dormetia.pms.platform.timeManager.service;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.timeManager.dao.TimerDAO;
import com.dormetia.pms.platform.timeManager.po.TimerPO;
import com.dormetia.pms.platform.tool.BeanTool;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class TimerService {
	private static Logger logger = Logger.getLogger(TimerService.class);
	/**
	 * Execution-type codes written to the log's T_TYPE column.
	 */
	private static String EXCETYPE_PLAN = "0";			//计划启动
	private static String EXCETYPE_NOPLAN = "1";		//非计划启动
	
	public static boolean execTimer(String timerId){
		TimerPO timer = TimerDAO.getTimerById(timerId);
		if (timer == null) {
			return false;
		}
		//启动的不一致，不能启动
		if (!checkCanStart()){
			insertLog(timer,"本机IP与配置IP不一致不允许启动",EXCETYPE_NOPLAN);
			return false;//不成功
		}
		//定时器的扩展信息
		insertTimerExt(timer);
		//时间相关
		String startTime = null;
		String endTime = null;
		boolean success = true;
		Date dateStart = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		startTime = df.format(dateStart);
		String function = timer.getTimerFunction();
		//执行与定时器关联的方法
		if(!"".equals(function)){
			int pos = function.lastIndexOf('.');
			String className = function.substring(0, pos);
			String methodName = function.substring(pos + 1);
			// The invoked method receives the timer id and name as its two arguments.
			Object[] values = new Object[]{timer.getTimerId(),timer.getTimerName()};
			try {
				//插入运行状态
				setRunningStatus(timer);
				insertLog(timer,"定时器开始执行",EXCETYPE_NOPLAN);
				BeanTool.invokeMethod(className,methodName,values);
				insertLog(timer,"定时器执行结束",EXCETYPE_NOPLAN);
				setUnrunningStatus(timer);
			} catch (Exception e) {
				success = false;
				insertLog(timer,"定时器执行异常" + e.getMessage(),EXCETYPE_NOPLAN);
				setUnrunningStatus(timer);
			}
		}
		Date dateEnd = new Date();
		endTime = df.format(dateEnd);
		return success;
	}
		
  	/**
  	 * 写定时器日志
  	 * @param po
  	 * @param mess
  	 * @param execType
  	 */
  	private static void insertLog(TimerPO po,String mess,String execType){
    		TimerDAO.insertLog(po,mess,execType);	
  	}
 	
  	/**
  	 * 设置定时器为未运行状态
  	 * @param po
  	 */
 	private static void setUnrunningStatus(TimerPO po){
 		TimerDAO.setUnrunningStatus(po);
 	}
 	
  	/**
  	 * 设置定时器为运行状态
  	 * @param po
  	 */
 	private static void setRunningStatus(TimerPO po){
 		TimerDAO.setRunningStatus(po);
 	}
 	
 	/**
  	 * 保存定时器扩展信息
  	 * @param po
  	 */
 	private static void insertTimerExt(TimerPO po){
 		TimerDAO.insertTimerExt(po);
 	}
 	
 	
 	public static boolean setDisableOrNot(String timerId){
 		return TimerDAO.setDisableOrNot(timerId);
 	}
 	
	/**
	* 函数目的: 获取本机IP
	* @return String 本机IP地址
	*/ 
	public static String getIpAddress(){
		//获取本机IP
		String ipAddress = "";
		try {
			ipAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// An unresolved host yields an empty string, which checkCanStart treats as a mismatch
			// when timerIp is set.
			ipAddress = "";
			logger.error(" 获取本机IP失败 " + e.getMessage());
			e.printStackTrace();
		}
		return ipAddress;
	}

	/**
	* 函数目的: 是否可以启动定时器，取决于两个IP是否相同，相同的可以启动
	* @return 是否允许启动 true false
	*/ 
	public static boolean checkCanStart(){
		boolean retBoolean = true;
		//要启动的IP地址
		String conIpAddress = Global.getConfig("timerIp");
		//获取本机IP
		String ipAddress = getIpAddress(); 

		//配置了启动IP且与本机IP不同时不允许启动
		if ((!(conIpAddress==null || "".equals(conIpAddress))) && ( !ipAddress.equals(conIpAddress)) ){
			retBoolean = false;
		}	
		return retBoolean;
	}
 	
}
