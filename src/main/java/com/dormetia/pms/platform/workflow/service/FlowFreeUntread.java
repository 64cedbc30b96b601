/*
 * Records a return reason against every successor node of a workflow node instance.
 * insertUntreadReason reads the node's NEXTNODEINSTANCEIDS from the node-instance table, strips
 * the brackets and splits on commas. It builds one insert per non-empty id, stamped with the
 * current user and time, then runs all inserts in a single executeNonQuery call on the defaultds
 * source. Query or insert failures are logged with their SQL and rethrown.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class FlowFreeUntread {
	private static Logger log = Logger.getLogger(FlowFreeUntread.class);

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static void insertUntreadReason(String flowInstanceId,
			int nodeInstanceId, String reason) throws SQLException {
		String now = DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		String userid = User.getCurrentUser().getId();
		String username = User.getCurrentUser().getName();
		
		List<String> sqlList = new ArrayList<String>();
		// String.valueOf of an int is never empty, so only flowInstanceId gates the work.
		if(!StringTool.isEmpty(flowInstanceId)&&!StringTool.isEmpty(String.valueOf(nodeInstanceId))){
			String sqlString = "SELECT NEXTNODEINSTANCEIDS FROM [S].JXD7_WF_NODEINSTANCE WHERE FLOWINSTANCEID ='"+escapeSql(flowInstanceId)+"' AND NODEINSTANCEID = "+nodeInstanceId+"";
			try{
				RowSet rs = DbOper.executeQuery("defaultds", sqlString);
					// Only the first matching row is read; with no row, nothing is inserted.
					if(rs.next()){
					String nextnodeinstanceids = rs.getString("NEXTNODEINSTANCEIDS");
					if(!StringTool.isEmpty(nextnodeinstanceids)){
						// For example, "[12,15]" becomes "12,15", which gives ids 12 and 15.
						String nodeIdList = nextnodeinstanceids.replace("[", "").replace("]", "");
						String[] nextNodeArr = nodeIdList.split(",");
						for(int i=0;i<nextNodeArr.length;i++){
							if(!StringTool.isEmpty(nextNodeArr[i])){
								// The successor id goes into the SQL unquoted, as a number; the
								// text values pass through escapeSql.
								String sqlString2 = "INSERT INTO [S].JXD7_WF_UNTREAD(FLOWINSTANCEID,NODEINSTANCEID,REASON,CREATEDATE,CREATEUSERID,CREATEUSERNAME) VALUES('"+escapeSql(flowInstanceId)+"',"+nextNodeArr[i]+",'"+escapeSql(reason)+"','"+now+"','"+escapeSql(userid)+"','"+escapeSql(username)+"')";
								sqlList.add(sqlString2);
							}
						}
					}
				}
			}catch (SQLException e) {
				log.error("获取流程后继节点错误,错误的Sql语句为：\n" + sqlString + "\n"
						+ " FlowFreeUntread.insertUntreadReason()错误信息：" + e.getMessage());
				throw e;
			}
			// Skips the write when no successor ids were found.
			if (sqlList.size() > 0) {
				try {
					DbOper.executeNonQuery("defaultds", sqlList);
				} catch (SQLException e) {
					log.error("插入退回原因表失败,错误为:\n" + "sql为："
							+ sqlList.toString());
					throw e;
				}
			}
		}
	}
}
