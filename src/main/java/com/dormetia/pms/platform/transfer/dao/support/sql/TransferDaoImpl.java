/*
 * Moves or copies one user's permissions and pending workflow work to another user, by building
 * SQL strings and running them through DbOper. selectFlow lists the running workflow nodes whose
 * receiver rows match a caller-supplied WHERE clause, with operator names attached. The replace
 * methods delete the source user's rows (roles, groups, receiver and wait-do rows) and insert
 * matching rows for the target user. The copy methods delete only the target's existing rows
 * before inserting, so the source keeps its rows. Each write method collects its statements in a
 * list, hands the whole list to DbOper.executeNonQuery in one call, and returns true only when
 * that call returns a positive number.
 */
package com.dormetia.pms.platform.transfer.dao.support.sql;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.transfer.dao.TransferDao;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * In every write method, rows owned by wUserId are the ones removed or read as a template, and
 * rows for sUserId are the ones inserted.
 */
public class TransferDaoImpl implements TransferDao{
	
	private static Logger transferDaoLogger = Logger.getLogger(TransferDaoImpl.class);
	
	
	/**
	 * 查询委托人所拥有的流程实例
	 * 
	 */
	
	public List<Map<String, Object>> selectFlow(String filter) {
		// The filter is appended verbatim as the WHERE body, so it may refer to the aliases RE, ND
		// and U. A null or empty filter returns null rather than an empty list, so callers must
		// tell "no filter" (null) apart from "no rows or failed query" (empty list).
		if(filter!=null&&!"".equals(filter)){
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			StringBuffer stb = new StringBuffer();
			// Receiver rows are joined to node instances of the same flow only when RUNSTATUS = 0,
			// then to the user table for the operator name. Because the join is on FLOWINSTANCEID
			// alone, a receiver row pairs with every running node of its flow, and the GROUP BY
			// over all selected columns collapses exact duplicate rows.
			stb.append("SELECT RE.FLOWINSTANCEID , U.USERNAME,ND.FLOWNAME ,ND.FLOWNODENAME,ND.BEGINTIME,RE.NODEINSTANCEID FROM JXD7_WF_RECEIVER RE INNER JOIN JXD7_WF_NODEINSTANCE ND ")
			   .append("ON RE.FLOWINSTANCEID = ND.FLOWINSTANCEID AND ND.RUNSTATUS = 0 ")
			   .append("INNER JOIN JXD7_XT_USER U ON U.USERID = RE.OPERATOR ")
			   .append("WHERE ").append(filter)
			   .append(" GROUP BY RE.FLOWINSTANCEID , ND.FLOWNAME , ND.FLOWNODENAME , ND.BEGINTIME , U.USERNAME,RE.NODEINSTANCEID ")
			   .append("ORDER BY FLOWNAME ,ND.BEGINTIME");
			try {
				RowSet rs = DbOper.executeQuery(stb.toString());
				while (rs.next()) {
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("FLOWINSTANCEID", rs.getString("FLOWINSTANCEID"));
					map.put("USERNAME", rs.getString("USERNAME"));
					map.put("FLOWNAME", rs.getString("FLOWNAME"));
					map.put("FLOWNODENAME", rs.getString("FLOWNODENAME"));
					map.put("BEGINTIME", rs.getString("BEGINTIME"));
					map.put("NODEINSTANCEID", rs.getString("NODEINSTANCEID"));
					list.add(map);
				}
			} catch (Exception e) {
				// On any exception the error is logged and the list is still returned, holding
				// whatever rows were read before the failure, possibly none.
				transferDaoLogger.error("com.dormetia.pms.platform.transfer.dao.support.sql.TransferDaoImpl中的selectFlow方法："+e.getMessage());
			}
			return list;
		}else{
			transferDaoLogger.error("com.dormetia.pms.platform.transfer.dao.support.sql.TransferDaoImpl中的selectFlow方法：过滤条件为空！");
			return null;
		}
		

	}

	/**
	 * 修改委托确认 角色转移
	 * 
	 */
	public boolean replaceQX_role(String wUserId, String sUserId, String roleIds) {
		boolean flag = false;
		// roleIds is escaped as a whole and then split on commas, so each id is used exactly as it
		// appears between commas, including any surrounding spaces.
		wUserId = StringTool.escapeSql(wUserId);
		sUserId = StringTool.escapeSql(sUserId);
		String[] idList = StringTool.escapeSql(roleIds).split(",");
		List<String> sqlList = new ArrayList<String>();
		for (int i = 0; i < idList.length; i++) {
			// Each role yields three statements in a fixed order: drop it from the source, drop it
			// from the target, then insert it for the target. Deleting the target's row first
			// keeps the insert from duplicating a role the target already had. For example,
			// "r1,r2" produces six statements.
			String delSql = "DELETE FROM JXD7_XT_USERROLE WHERE USERID='"
					+ wUserId + "' AND ROLEID ='" + idList[i] + "'";
			sqlList.add(delSql);
			String delSql_self = "DELETE FROM JXD7_XT_USERROLE WHERE USERID='"
					+ sUserId + "' AND ROLEID ='" + idList[i] + "'";
			sqlList.add(delSql_self);
			String insertSql = "INSERT INTO JXD7_XT_USERROLE (USERID,ROLEID)"
					+ " VALUES ('" + sUserId + "','" + idList[i] + "')";
			sqlList.add(insertSql);
		}
		try {
			int i = DbOper.executeNonQuery(sqlList);
			// The result depends only on the value DbOper returns for the whole batch; an
			// exception is logged and leaves the result false.
			if (i > 0) {
				flag = true;
			}
		} catch (Exception e) {
			transferDaoLogger.error("com.dormetia.pms.platform.transfer.dao.support.sql.TransferDaoImpl中的replaceQX_role方法："+e.getMessage());
		}
		return flag;
	}

	/**
	 * 修改委托确认 组转移
	 */
	public boolean replaceQX_group(String wUserId, String sUserId,
			Object[] roleIds) {
		boolean flag = false;
		List<String> sqlList = new ArrayList<String>();
		// Each element must be a Map carrying SHEETID and GROUPID. Any other element type makes
		// the cast fail before the try block. An empty array still sends an empty list to
		// executeNonQuery.
		if (roleIds.length > 0) {
			for (Object obj : roleIds) {
				Map<String, String> map = (Map<String, String>) obj;
				// The source membership is removed by its SHEETID row key, so wUserId is never
				// read here.
				String delSql = "DELETE FROM JXD7_QX_USERGROUP WHERE SHEETID = '"
					+ StringTool.escapeSql(map.get("SHEETID")) + "'";
				sqlList.add(delSql);
				// The target's existing membership in the same group is cleared so the following
				// insert leaves one row per group for that user.
				String delSql_self = "DELETE FROM JXD7_QX_USERGROUP WHERE GROUPID ='"
						+ StringTool.escapeSql(map.get("GROUPID"))
						+ "' AND USERID='"
						+ StringTool.escapeSql(sUserId)
						+ "'";
				sqlList.add(delSql_self);
				// The new membership row gets USERTYPE 0 and a fresh random UUID as its SHEETID.
				String insertSql = "INSERT INTO JXD7_QX_USERGROUP (GROUPID,USERID,USERTYPE,SHEETID)"
						+ " VALUES ('"
						+ StringTool.escapeSql(map.get("GROUPID"))
						+ "','" + StringTool.escapeSql(sUserId) + "',0,'"+UUID.randomUUID().toString()+"')";
				sqlList.add(insertSql);
			}
		}
		try {
			int i = DbOper.executeNonQuery(sqlList);
			if (i > 0) {
				flag = true;
			}
		} catch (Exception e) {
			transferDaoLogger.error("com.dormetia.pms.platform.transfer.dao.support.sql.TransferDaoImpl中的replaceQX_group方法："+e.getMessage());
		}
		return flag;
	}


	/**
	 * 
	 * 委托转移
	 * @see com.dormetia.pms.platform.transfer.dao.TransferDao#replaceQX_flow(java.lang.String, 
	 * java.lang.String, java.lang.Object[], java.lang.String)
	 */
	public boolean replaceQX_flow(String wUserId, String sUserId,
			Object[] roleIds, String sUserName) {
		boolean flag = false;
		sUserId = StringTool.escapeSql(sUserId);
		List<String> sqlList = new ArrayList<String>();
		// Each element must be a Map holding FLOWINSTANCEID and NODEINSTANCEID. The non-empty
		// check also guarantees that the OR lists built below have something to trim.
		if (roleIds.length > 0) {
			StringBuffer sb = new StringBuffer(128);
			sb.append(" SELECT * FROM JXD7_WF_RECEIVER WHERE OPERATOR ='")
				.append(StringTool.escapeSql(wUserId)).append("' ");
			sb.append(" AND ( ");
			StringBuffer filterSQL = new StringBuffer(128);
			for (Object obj : roleIds) {
				Map<String, String> map = (Map<String, String>) obj;
				// Each pair is written as "( FLOWINSTANCEID='F' AND NODEINSTANCEID='N') OR". With
				// pairs (F1,N1) and (F2,N2), the trimmed text reads "(…F1…N1') OR( …F2…N2') ",
				// with the last OR removed.
				filterSQL.append("( FLOWINSTANCEID='")
						 .append(StringTool.escapeSql(map.get("FLOWINSTANCEID")))
						 .append("' AND NODEINSTANCEID='")
						 .append(StringTool.escapeSql(map.get("NODEINSTANCEID"))).append("') OR");
			}
			// Removing the last two characters drops the trailing "OR" left by the loop.
			sb.append(filterSQL.substring(0, filterSQL.length() - 2).toString());
			sb.append(" )  ");
			
			
			//wait
			
			StringBuffer sbf = new StringBuffer(128);
			// Pending wait-do items are matched to a flow through OPER2, which is compared with
			// FLOWINSTANCEID, and only items whose RECEIVER is the source user are selected.
			sbf.append(" SELECT * FROM JXD7_XT_WAITDO WHERE RECEIVER ='")
				.append(StringTool.escapeSql(wUserId)).append("' ");
			sbf.append(" AND ( ");
			StringBuffer fSQL = new StringBuffer(128);
			for (Object obj : roleIds) {
				Map<String, String> map = (Map<String, String>) obj;
				fSQL.append("( OPER2='")
						 .append(StringTool.escapeSql(map.get("FLOWINSTANCEID")))
						 .append("') OR");
			}
			sbf.append(fSQL.substring(0, fSQL.length() - 2).toString());
			sbf.append(" )  ");
			
			
			try {
				// rsMap is keyed by FLOWINSTANCEID followed directly by NODEINSTANCEID; for
				// example, F1 and N1 give "F1N1". Each stored row already has OPERATOR and
				// OPERATORNAME set to the target user, so it can be used as-is for the insert.
				RowSet fRs = DbOper.executeQuery(sb.toString());
				Map<String, Map<String, String>> rsMap = new HashMap<String, Map<String, String>>();
				Map<String,String> tempMap = null;
				while (fRs.next()) {
					tempMap = new HashMap<String, String>();
					tempMap.put("FLOWINSTANCEID", fRs.getString("FLOWINSTANCEID"));
					tempMap.put("NODEINSTANCEID", fRs.getString("NODEINSTANCEID"));
					tempMap.put("OPERATOR", sUserId);
					tempMap.put("OPERATORNAME", StringTool.escapeSql(sUserName));
					tempMap.put("BEGINTIME", fRs.getString("BEGINTIME"));
					tempMap.put("ENDTIME", fRs.getString("ENDTIME"));
					tempMap.put("TYPE", fRs.getString("TYPE"));
					rsMap.put(fRs.getString("FLOWINSTANCEID") 
							 + fRs.getString("NODEINSTANCEID"), tempMap);
				}
				
				    // rMap is keyed by OPER2 followed by RECEIVER. Since the query fixed RECEIVER
				    // to wUserId, the lookup below uses the flow instance id plus wUserId. When
				    // several items share a flow instance, the last one read replaces the earlier
				    // ones in the map.
				    RowSet r = DbOper.executeQuery(sbf.toString());
				    Map<String,Map<String,String>> rMap = new HashMap<String,Map<String,String>>();
				    Map<String,String> tMap = null;
				    while(r.next()){
				    	tMap = new HashMap<String,String>();
				    	tMap.put("WAITDOID", r.getString("WAITDOID"));
				    	tMap.put("OPERID", r.getString("OPERID"));
				    	tMap.put("OPERNAME", r.getString("OPERNAME"));
				    	tMap.put("OPERURL", r.getString("OPERURL"));
				    	tMap.put("SENDER", r.getString("SENDER"));
				    	tMap.put("RECEIVERTYPE", r.getString("RECEIVERTYPE"));
				    	tMap.put("RECEIVER", r.getString("RECEIVER"));
				    	tMap.put("RESLIMIT", r.getString("RESLIMIT"));
				    	tMap.put("SENDTIME", r.getString("SENDTIME"));
				    	tMap.put("OPERCONTENT", r.getString("OPERCONTENT"));
				    	tMap.put("OPENTYPE", r.getString("OPENTYPE"));
				    	tMap.put("MODULEID", r.getString("MODULEID"));
				    	tMap.put("OPER1", r.getString("OPER1"));
				    	tMap.put("OPER2", r.getString("OPER2"));
				    	tMap.put("OPER3", r.getString("OPER3"));
				    	rMap.put(r.getString("OPER2") + r.getString("RECEIVER"), tMap);
				
				    }
				
				// Pairs not found among the source's receiver rows add no receiver statements. The
				// wait-do step below runs either way.
				for (Object obj : roleIds) {
					Map<String, String> map = (Map<String, String>) obj;
					Map<String,String> tmap = rsMap.get(map.get("FLOWINSTANCEID")+map.get("NODEINSTANCEID"));
					if(tmap!=null){
						// Order matters: remove the source's receiver row, remove any existing row
						// for the target on the same node, then insert the target's row.
						String delSql = "DELETE FROM JXD7_WF_RECEIVER WHERE FLOWINSTANCEID = '"
							+ StringTool.escapeSql(map.get("FLOWINSTANCEID")) 
							+ "' AND NODEINSTANCEID='" 
							+ StringTool.escapeSql(map.get("NODEINSTANCEID")) 
							+ "' AND OPERATOR = '" 
							+ StringTool.escapeSql(wUserId)  
							+ "'";
					sqlList.add(delSql);
					String delSql_self = "DELETE FROM JXD7_WF_RECEIVER WHERE FLOWINSTANCEID = '"
							+ StringTool.escapeSql(map.get("FLOWINSTANCEID")) 
							+ "' AND NODEINSTANCEID='" 
							+ StringTool.escapeSql(map.get("NODEINSTANCEID")) 
							+ "' AND OPERATOR = '" 
							+ sUserId  
							+ "'";
					sqlList.add(delSql_self);
					// Values come from the stored row without re-escaping, except OPERATORNAME,
					// which was escaped when stored. A null ENDTIME is written as SQL NULL rather
					// than the text 'null'.
					String insertSql = 
						"INSERT INTO JXD7_WF_RECEIVER (FLOWINSTANCEID, NODEINSTANCEID, OPERATOR, OPERATORNAME, BEGINTIME, ENDTIME, TYPE)"+
						" VALUES ('"
						+  tmap.get("FLOWINSTANCEID")
						+ "', '" 
						+ tmap.get("NODEINSTANCEID") 
						+ "', '" 
						+ tmap.get("OPERATOR") 
						+ "', '" 
						+ tmap.get("OPERATORNAME") 
						+ "', '" 
						+ tmap.get("BEGINTIME") 
						+ "', " 
						+ (tmap.get("ENDTIME") == null ? "NULL" : "'" + tmap.get("ENDTIME") + "'")
						+ ", '" 
						+ tmap.get("TYPE") 
						+ "')";
					
					sqlList.add(insertSql);	
					}
					
					//waitTable
					Map<String,String> tempmap = rMap.get(map.get("FLOWINSTANCEID")+wUserId);
					if(tempmap!=null){
						// This deletes every wait-do row of the source for that flow instance,
						// even though only the single mapped row is re-inserted.
						String delSql = "DELETE FROM JXD7_XT_WAITDO WHERE OPER2 = '"
			    			+ StringTool.escapeSql(map.get("FLOWINSTANCEID"))
			    			+ "' AND RECEIVER = '"
			    			+ StringTool.escapeSql(wUserId) 
			    			+ "'";				    			
				    sqlList.add(delSql);
				    
				    String delSql_self = "DELETE FROM JXD7_XT_WAITDO WHERE OPER2 = '"
						  + StringTool.escapeSql(map.get("FLOWINSTANCEID"))
						  + "' AND RECEIVER = '"
						  + sUserId 
						  + "'";				    			
				      sqlList.add(delSql_self);
				    StringBuffer insertSql = new StringBuffer(128);
				    // The re-inserted item keeps the original WAITDOID, because the source's row
				    // was deleted earlier in the same batch. RECEIVER becomes the target user, and
				    // OPERCONTENT is escaped again because it was read raw from the database.
				    insertSql.append("INSERT INTO JXD7_XT_WAITDO")
				        .append(" (WAITDOID, OPERID, OPERNAME, OPERURL, SENDER, RECEIVERTYPE, RECEIVER, RESLIMIT, SENDTIME, OPERCONTENT, OPENTYPE, MODULEID, OPER1, OPER2, OPER3)")
				        .append(" VALUES ('")
				        .append(tempmap.get("WAITDOID"))
				        .append("', '")
				        .append(tempmap.get("OPERID"))
				        .append("', '")
				        .append(tempmap.get("OPERNAME"))
				        .append("', '")
				        .append(tempmap.get("OPERURL"))
				        .append("', '")
				        .append(tempmap.get("SENDER"))
				        .append("', '")
				        .append(tempmap.get("RECEIVERTYPE"))
				        .append("', '")
				        .append(sUserId)
				        .append("', '")
				        .append(tempmap.get("RESLIMIT"))
				        .append("', '")
				        .append(tempmap.get("SENDTIME"))
				        .append("', '")
				        .append(StringTool.escapeSql(tempmap.get("OPERCONTENT")))
				        .append("', '")
				        .append(tempmap.get("OPENTYPE"))
				        .append("', '")
				        .append(tempmap.get("MODULEID"))
				        .append("', '")
				        .append(tempmap.get("OPER1"))
				        .append("', '")
				        .append(tempmap.get("OPER2"))
				        .append("', '")
				        .append(tempmap.get("OPER3"))
				        .append("')");
				    sqlList.add(insertSql.toString());
					}
					
					
					
				}
				
				
				
			} catch (SQLException e) {
				// If a query fails, the stack trace is printed and execution continues. Any
				// statements already added to sqlList are still run by the batch below.
				e.printStackTrace();
			}
			
		}
		// When roleIds is empty, an empty list is sent to executeNonQuery and the result rests on
		// what it returns.
		try {
			int i = DbOper.executeNonQuery(sqlList);
			if (i > 0) {
				flag = true;
			}
		} catch (Exception e) {
			transferDaoLogger.error("com.dormetia.pms.platform.transfer.dao.support.sql.TransferDaoImpl中的replaceQX_flow方法："+e.getMessage());
		}
		return flag;
	}

	/**
	 * 复制委托确认 角色转移
	 */
	public boolean copyQX_role(String wUserId, String sUserId, String roleIds) {
		boolean flag = false;
		// wUserId is never read here: only the target's rows are cleared and re-inserted, so the
		// source keeps every role. For example, "r1,r2" produces four statements.
		sUserId = StringTool.escapeSql(sUserId);
		String[] idList = StringTool.escapeSql(roleIds).split(",");
		List<String> sqlList = new ArrayList<String>();
		for (int i = 0; i < idList.length; i++) {
			String delSql_self = "DELETE FROM JXD7_XT_USERROLE WHERE USERID='"
					+ sUserId + "' AND ROLEID ='" + idList[i] + "'";
			sqlList.add(delSql_self);
			String insertSql = "INSERT INTO JXD7_XT_USERROLE (USERID,ROLEID)"
					+ " VALUES ('" + sUserId + "','" + idList[i] + "')";
			sqlList.add(insertSql);
		}
		try {
			int i = DbOper.executeNonQuery(sqlList);
			if (i > 0) {
				flag = true;
			}
		} catch (Exception e) {
			transferDaoLogger.error("com.dormetia.pms.platform.transfer.dao.support.sql.TransferDaoImpl中的copyQX_role方法："+e.getMessage());
		}
		return flag;
	}

	/**
	 * 复制委托确认 组转移
	 */
	public boolean copyQX_group(String wUserId, String sUserId,
			Object[] roleIds) {
		boolean flag = false;
		List<String> sqlList = new ArrayList<String>();
		if (roleIds.length > 0) {
			for (Object obj : roleIds) {
				Map<String, String> map = (Map<String, String>) obj;
				// No SHEETID delete is issued, so the source's group membership stays in place
				// next to the new target row.
				String delSql_self = "DELETE FROM JXD7_QX_USERGROUP WHERE GROUPID ='"
						+ StringTool.escapeSql(map.get("GROUPID"))
						+ "' AND USERID='"
						+ StringTool.escapeSql(sUserId)
						+ "'";
				sqlList.add(delSql_self);
				// As in replaceQX_group, the inserted row gets USERTYPE 0 and a new random
				// SHEETID.
				String insertSql = "INSERT INTO JXD7_QX_USERGROUP (GROUPID,USERID,USERTYPE,SHEETID)"
						+ " VALUES ('"
						+ StringTool.escapeSql(map.get("GROUPID"))
						+ "','" + StringTool.escapeSql(sUserId) + "',0,'"+UUID.randomUUID().toString()+"')";
				sqlList.add(insertSql);
			}
		}
		try {
			int i = DbOper.executeNonQuery(sqlList);
			if (i > 0) {
				flag = true;
			}
		} catch (Exception e) {
			transferDaoLogger.error("com.dormetia.pms.platform.transfer.dao.support.sql.TransferDaoImpl中的copyQX_group方法："+e.getMessage());
		}
		return flag;
	}

	/**
	 * 
	 * 复制
	 * @see com.dormetia.pms.platform.transfer.dao.TransferDao#copyQX_flow(java.lang.String, 
	 * java.lang.String, java.lang.Object[], java.lang.String)
	 */
	public boolean copyQX_flow(String wUserId, String sUserId,
			Object[] roleIds, String sUserName) {
		boolean flag = false;
		sUserId = StringTool.escapeSql(sUserId);
		List<String> sqlList = new ArrayList<String>();
		// The two SELECT statements are built exactly as in replaceQX_flow, with the same
		// requirement that each element is a Map with FLOWINSTANCEID and NODEINSTANCEID.
		if (roleIds.length > 0) {
			StringBuffer sb = new StringBuffer(128);
			sb.append(" SELECT * FROM JXD7_WF_RECEIVER WHERE OPERATOR ='")
				.append(StringTool.escapeSql(wUserId)).append("' ");
			sb.append(" AND ( ");
			StringBuffer filterSQL = new StringBuffer(128);
			for (Object obj : roleIds) {
				Map<String, String> map = (Map<String, String>) obj;
				filterSQL.append("( FLOWINSTANCEID='")
						 .append(StringTool.escapeSql(map.get("FLOWINSTANCEID")))
						 .append("' AND NODEINSTANCEID='")
						 .append(StringTool.escapeSql(map.get("NODEINSTANCEID"))).append("') OR");
			}
			sb.append(filterSQL.substring(0, filterSQL.length() - 2).toString());
			sb.append(" )  ");
			
			
			//wait
			
			StringBuffer sbf = new StringBuffer(128);
			sbf.append(" SELECT * FROM JXD7_XT_WAITDO WHERE RECEIVER ='")
				.append(StringTool.escapeSql(wUserId)).append("' ");
			sbf.append(" AND ( ");
			StringBuffer fSQL = new StringBuffer(128);
			for (Object obj : roleIds) {
				Map<String, String> map = (Map<String, String>) obj;
				fSQL.append("( OPER2='")
						 .append(StringTool.escapeSql(map.get("FLOWINSTANCEID")))
						 .append("') OR");
			}
			sbf.append(fSQL.substring(0, fSQL.length() - 2).toString());
			sbf.append(" )  ");
			
			
			try {
				// Here the lookups serve only as templates: the source's receiver and wait-do rows
				// are read but never deleted.
				RowSet fRs = DbOper.executeQuery(sb.toString());
				Map<String, Map<String, String>> rsMap = new HashMap<String, Map<String, String>>();
				Map<String,String> tempMap = null;
				while (fRs.next()) {
					tempMap = new HashMap<String, String>();
					tempMap.put("FLOWINSTANCEID", fRs.getString("FLOWINSTANCEID"));
					tempMap.put("NODEINSTANCEID", fRs.getString("NODEINSTANCEID"));
					tempMap.put("OPERATOR", sUserId);
					tempMap.put("OPERATORNAME", StringTool.escapeSql(sUserName));
					tempMap.put("BEGINTIME", fRs.getString("BEGINTIME"));
					tempMap.put("ENDTIME", fRs.getString("ENDTIME"));
					tempMap.put("TYPE", fRs.getString("TYPE"));
					rsMap.put(fRs.getString("FLOWINSTANCEID") 
							 + fRs.getString("NODEINSTANCEID"), tempMap);
				}
				
				    RowSet r = DbOper.executeQuery(sbf.toString());
				    Map<String,Map<String,String>> rMap = new HashMap<String,Map<String,String>>();
				    Map<String,String> tMap = null;
				    while(r.next()){
				    	tMap = new HashMap<String,String>();
				    	tMap.put("WAITDOID", r.getString("WAITDOID"));
				    	tMap.put("OPERID", r.getString("OPERID"));
				    	tMap.put("OPERNAME", r.getString("OPERNAME"));
				    	tMap.put("OPERURL", r.getString("OPERURL"));
				    	tMap.put("SENDER", r.getString("SENDER"));
				    	tMap.put("RECEIVERTYPE", r.getString("RECEIVERTYPE"));
				    	tMap.put("RECEIVER", r.getString("RECEIVER"));
				    	tMap.put("RESLIMIT", r.getString("RESLIMIT"));
				    	tMap.put("SENDTIME", r.getString("SENDTIME"));
				    	tMap.put("OPERCONTENT", r.getString("OPERCONTENT"));
				    	tMap.put("OPENTYPE", r.getString("OPENTYPE"));
				    	tMap.put("MODULEID", r.getString("MODULEID"));
				    	tMap.put("OPER1", r.getString("OPER1"));
				    	tMap.put("OPER2", r.getString("OPER2"));
				    	tMap.put("OPER3", r.getString("OPER3"));
				    	rMap.put(r.getString("OPER2") + r.getString("RECEIVER"), tMap);
				
				    }
				
				for (Object obj : roleIds) {
					Map<String, String> map = (Map<String, String>) obj;
					Map<String,String> tmap = rsMap.get(map.get("FLOWINSTANCEID")+map.get("NODEINSTANCEID"));
					if(tmap!=null){
					// Only the target's existing row on the node is cleared before the insert, so
					// afterwards both users hold a receiver row for that node.
					String delSql_self = "DELETE FROM JXD7_WF_RECEIVER WHERE FLOWINSTANCEID = '"
							+ StringTool.escapeSql(map.get("FLOWINSTANCEID")) 
							+ "' AND NODEINSTANCEID='" 
							+ StringTool.escapeSql(map.get("NODEINSTANCEID")) 
							+ "' AND OPERATOR = '" 
							+ sUserId  
							+ "'";
					sqlList.add(delSql_self);
					String insertSql = 
						"INSERT INTO JXD7_WF_RECEIVER (FLOWINSTANCEID, NODEINSTANCEID, OPERATOR, OPERATORNAME, BEGINTIME, ENDTIME, TYPE)"+
						" VALUES ('"
						+  tmap.get("FLOWINSTANCEID")
						+ "', '" 
						+ tmap.get("NODEINSTANCEID") 
						+ "', '" 
						+ tmap.get("OPERATOR") 
						+ "', '" 
						+ tmap.get("OPERATORNAME") 
						+ "', '" 
						+ tmap.get("BEGINTIME") 
						+ "', " 
						+ (tmap.get("ENDTIME") == null ? "NULL" : "'" + tmap.get("ENDTIME") + "'")
						+ ", '" 
						+ tmap.get("TYPE") 
						+ "')";
					sqlList.add(insertSql);	
					}
					
					//waitTable
					Map<String,String> tempmap = rMap.get(map.get("FLOWINSTANCEID")+wUserId);
					if(tempmap!=null){
				    // Only the target's wait-do rows for the flow are removed. The source's
				    // pending items remain.
				    String delSql_self = "DELETE FROM JXD7_XT_WAITDO WHERE OPER2 = '"
						  + StringTool.escapeSql(map.get("FLOWINSTANCEID"))
						  + "' AND RECEIVER = '"
						  + sUserId 
						  + "'";				    			
				    	sqlList.add(delSql_self);
				    	
				    StringBuffer insertSql = new StringBuffer(128);
				    insertSql.append("INSERT INTO JXD7_XT_WAITDO")
				        .append(" (WAITDOID, OPERID, OPERNAME, OPERURL, SENDER, RECEIVERTYPE, RECEIVER, RESLIMIT, SENDTIME, OPERCONTENT, OPENTYPE, MODULEID, OPER1, OPER2, OPER3)")
				        .append(" VALUES ('")
				        .append(UUID.randomUUID().toString())
				        .append("', '")
				        .append(tempmap.get("OPERID"))
				        .append("', '")
				        .append(tempmap.get("OPERNAME"))
				        .append("', '")
				        .append(tempmap.get("OPERURL"))
				        .append("', '")
				        .append(tempmap.get("SENDER"))
				        .append("', '")
				        .append(tempmap.get("RECEIVERTYPE"))
				        .append("', '")
				        .append(sUserId)
				        .append("', '")
				        .append(tempmap.get("RESLIMIT"))
				        .append("', '")
				        .append(tempmap.get("SENDTIME"))
				        .append("', '")
				        .append(StringTool.escapeSql(tempmap.get("OPERCONTENT")))
				        .append("', '")
				        .append(tempmap.get("OPENTYPE"))
				        .append("', '")
				        .append(tempmap.get("MODULEID"))
				        .append("', '")
				        .append(tempmap.get("OPER1"))
				        .append("', '")
				        .append(tempmap.get("OPER2"))
				        .append("', '")
				        .append(tempmap.get("OPER3"))
				        .append("')");
				    sqlList.add(insertSql.toString());
					}
					
					
					
				}
				
				
				
			} catch (SQLException e) {
				// As in replaceQX_flow, statements built before a query failure are still sent to
				// the batch below.
				e.printStackTrace();
			}
			
		}
		try {
			// The result is true only when the batch returns a positive value. An exception is
			// logged and the method returns false.
			int i = DbOper.executeNonQuery(sqlList);
			if (i > 0) {
				flag = true;
			}
		} catch (Exception e) {
			transferDaoLogger.error("com.dormetia.pms.platform.transfer.dao.support.sql.TransferDaoImpl中的copyQX_flow方法："+e.getMessage());
		}
		return flag;
	}

}
