/*
 * Counts log records per operation type within an optional time window and returns the counts
 * aligned with a fixed list of type names. getLogNum builds the WHERE clause and uses assembleSql
 * to turn the type codes into an IN list. It runs the grouped query through DbOper and maps each
 * returned type code back to a slot in the counts array.
 */
package com.dormetia.pms.platform.logmanage;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 系统日志操作类
 */
public class SysLog {
	
	/** 日志类型对应的值 */
	private static int[] logTypes = new int[] {1, 2, 3, 4, 5, 6,10, 11, 12, 13,14,15,16,17,18,19};
	/**
	 * Parallel to logTypes: the name at position i labels code logTypes[i], and the counts array
	 * returned by getLogNum uses the same positions.
	 */
	private static String[] logTypesName = new String[]{"创建","保存","删除","提交","登录","注销","角色用户分配","角色用户审核","经授权访问","企图越权访问",
        "角色新增","角色删除","角色修改","用户新增","用户删除","用户修改"};
	
	private static Logger log = Logger
	.getLogger(SysLog.class);
	
	/**
	 * 按时间段，统计日志数量
	 * 
	 * @return
	 */
	public static Map<String, Object> getLogNum(String startTime, String endTime) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		
		// 构建查询条件
		int[] retArr = new int[logTypes.length];
		StringBuffer timeSql = new StringBuffer(64);
		// The " 1 = 1 " seed lets each optional bound begin with AND whether or not the other
		// bound is present.
		timeSql.append(" 1 = 1 ");
		if (startTime != null && !"".equals(startTime)) {
			// Single quotes are doubled so the value stays inside the SQL string literal; a null
			// or empty bound adds no condition.
			timeSql.append(" AND CREATEDATE >= '").append(startTime.replace("'", "''")).append("' ");
		}
		if (endTime != null && !"".equals(endTime)) {
			timeSql.append(" AND CREATEDATE <= '").append(endTime.replace("'", "''")).append("' ");
		}

		StringBuffer sqlText = new StringBuffer(64);
		sqlText
				.append(
						"SELECT CZLX, COUNT(1) AS NUM FROM JXD7_XT_LOG WHERE ")
				.append(timeSql.toString()).append(" AND CZLX IN (").append(
						assembleSql(logTypes)).append(
						") GROUP BY CZLX ORDER BY CZLX");
		try {
			RowSet rs = DbOper.executeQuery(sqlText.toString());
			int index = 0;
			while (rs.next()) {
				// Maps a type code to its position in logTypes: codes 1–6 go to 0–5, and codes 10
				// and up go to 6 onward. For example, code 12 gives 12 - 4 = 8, and logTypes[8] is
				// 12. Types with no rows keep a count of 0.
				index = rs.getInt("CZLX") >= 10 ? rs.getInt("CZLX") - 4 : rs
						.getInt("CZLX") - 1;
				retArr[index] = rs.getInt("NUM");
			}
		} catch (SQLException e) {
			// On SQLException the error is logged and the counts filled so far are still returned.
			e.printStackTrace();
			log.error("SysLog.java->getLogNum方法出现错误，获取日志数量失败："
              + e.getMessage());
		}
		retMap.put("colName",logTypesName);
		retMap.put("colValue",retArr);
		
		return retMap;
	}

	/**
	 * Joins the codes with commas and no trailing comma, e.g. {1,2,3} gives "1,2,3".
	 */
	private static String assembleSql(int[] logTypes) {
		StringBuffer sBuffer = new StringBuffer(64);

		for (int i = 0; i < logTypes.length; i++) {
			if (i != logTypes.length - 1) {
				sBuffer.append(logTypes[i]).append(",");
			} else {
				sBuffer.append(logTypes[i]);
			}
		}
		return sBuffer.toString();
	}

}
