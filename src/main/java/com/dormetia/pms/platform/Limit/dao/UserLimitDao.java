/*
 * Reads and rewrites user permission rows through SQL strings built by UserLimitSql and run by
 * DbOper against the "defaultds" data source. Each limit row carries a LIMITID, a SHOWORDER, a
 * consumer type and a PARAMETERS string listing user IDs. The read methods turn rows into ID
 * lists, LimitConsumer objects or column maps. saveUserLimit compares the submitted IDs with two
 * of those reads and then deletes, shrinks, extends or inserts rows. SQLExceptions are logged and
 * reported as null or false rather than thrown.
 */
package com.dormetia.pms.platform.Limit.dao;

import com.dormetia.pms.platform.Limit.bean.LimitConsumer;
import com.dormetia.pms.platform.Limit.sql.UserLimitSql;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class UserLimitDao {
	private static Logger daoLogger = Logger.getLogger(UserLimitDao.class);
	private static UserLimitSql sqlHelper = new UserLimitSql();
	/**
	 * @functionDescribe 获取用户权限
	 * @return List
	 */
	static List getLimit(String userID, String cousumerType){
		// cousumerType must be numeric; otherwise parseInt throws NumberFormatException before any
		// query runs, and the catch below does not cover it.
		int cousumerTypeInt = Integer.parseInt(cousumerType);
		List limit = new ArrayList();
		String sql = sqlHelper.getLimitSql(userID, cousumerTypeInt);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while(rs.next()){
				limit.add(rs.getString("LIMITID"));
			}
			return limit;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			// Null marks a failed query, distinct from the empty list returned when the user has
			// no limits.
			return null;
		}
	}

	/**
	 * @functionDescribe 获取用户权限元对象列表
	 * @return List
	 */
	static List getLimitConsumerObject(String userID, String cousumerType){
		int cousumerTypeInt = Integer.parseInt(cousumerType);
		List limitConsumer = new ArrayList();
		String sql = sqlHelper.getLimitConsumerObjectSql(userID, cousumerTypeInt);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while(rs.next()){
				LimitConsumer lc = new LimitConsumer();
				lc.setLimitId(rs.getString("LIMITID"));
				// SHOWORDER comes back as a string and is parsed, so each row needs a numeric
				// value here.
				lc.setShowOrder(Integer.parseInt(rs.getString("SHOWORDER")));
				// The consumer type is copied from the argument, not read from the row, and
				// saveUserLimit later reuses it when rewriting the row.
				lc.setConsumerType(cousumerTypeInt);
				lc.setParameters(rs.getString("PARAMETERS"));
				limitConsumer.add(lc);
			}
			return limitConsumer;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * @functionDescribe 保存所选用户的权限
	 * @return boolean
	 */
	static boolean saveUserLimit(String[] userLimit, String cousumerType){
		// Element 0 is the user and the rest are the selected limit IDs, e.g. {"u1","L2","L5"}
		// selects L2 and L5 for u1.
		String userID = userLimit[0];
		List userLimitIDList = new ArrayList();  //页面传过来的权限ID，正确的；
		boolean saved = true;
		for (int i=1; i<userLimit.length; i++){
			userLimitIDList.add(userLimit[i]);
		}
		int cousumerTypeInt = Integer.parseInt(cousumerType);
		//取数据库里已有的受约束用户的权限
		List limitConsumerInDB = UserLimitDao.getLimitConsumerObject(userID, cousumerType);
		List limitIDInDB = UserLimitDao.getLimit(userID, cousumerType);;
		//去掉不在用户把所选权限ID之中的
		for(int i=0; i<limitConsumerInDB.size(); i++){
			LimitConsumer limitConsumer = (LimitConsumer)limitConsumerInDB.get(i);
			if (!(userLimitIDList.contains(limitConsumer.getLimitId()))){
				String[] parameters = (String[])StringTool.strToArray(limitConsumer.getParameters());
				// When this user is the only entry, the whole row is deleted, identified by limit
				// ID and show order.
				if (parameters.length == 1 && parameters[0].equals(userID)){
					String sql = sqlHelper.deleteLimitSql(limitConsumer.getLimitId(), limitConsumer.getShowOrder());
					try {
						DbOper.executeNonQuery("defaultds", sql);
					} catch (SQLException e) {
						daoLogger.error(e.getMessage());
						saved = false;
					}
				} else if (parameters.length > 1){
					// temp is sized for the worst case, then trimmed into newParameters of exactly
					// len entries.
					String[] temp = new String[parameters.length];
					int len = 0;
					for (int j=0; j<parameters.length; j++){
						if (!(parameters[j].equals(userID))){
							temp[len] = parameters[j];
							len++;
						}
					}
					String[] newParameters = new String[len];
					for (int j=0; j<len; j++){
						newParameters[j] = temp[j];
					}
					String sql = sqlHelper.updateLimitSql(limitConsumer.getLimitId(), limitConsumer.getShowOrder(), limitConsumer.getConsumerType(), StringTool.arrayToStr(newParameters));
					try {
						DbOper.executeNonQuery("defaultds", sql);
					} catch (SQLException e) {
						daoLogger.error(e.getMessage());
						saved = false;
					}
				}
			}
		}
		//在权限表里添加新添加的权限ID
		for(int i=0; i<userLimitIDList.size(); i++){
			String userLimitID = (String)userLimitIDList.get(i);
			// Only IDs not already linked to the user are added; contains compares strings by
			// equality.
			if(!(limitIDInDB.contains(userLimitID))){//如果没有就在权限表里面添加新添加的权限ID
				String sql = sqlHelper.selectLimitSql(userLimitID, cousumerTypeInt);
				try {
					RowSet rs = DbOper.executeQuery("defaultds", sql);
					// An existing row for this limit and consumer type gets the user appended,
					// e.g. u1,u3 becomes u1,u3,u2. Without one, a new row is inserted naming only
					// this user.
					if (rs.next()){
						String[] parameters = (String[])StringTool.strToArray(rs.getString("PARAMETERS"));
						String[] temp = new String[parameters.length+1];
						for(int j=0; j<parameters.length; j++){
							temp[j] = parameters[j];
						}
						temp[parameters.length] = userID;
						sql = sqlHelper.updateLimitSql(userLimitID, Integer.parseInt(rs.getString("SHOWORDER")), cousumerTypeInt, StringTool.arrayToStr(temp));
						try {
							DbOper.executeNonQuery("defaultds", sql);
						} catch (SQLException e) {
							daoLogger.error(e.getMessage());
							// A failed statement clears saved, but the loops carry on, so false
							// means at least one step failed.
							saved = false;
						}
					} else {
						sql = sqlHelper.insertLimitSql(userLimitID, cousumerTypeInt, userID);
						try {
							DbOper.executeNonQuery("defaultds", sql);
						} catch (SQLException e) {
							daoLogger.error(e.getMessage());
							saved = false;
						}
					}
				} catch (SQLException e) {
					daoLogger.error(e.getMessage());
					saved = false;
				}
			}
		}
		return saved;
	}
	
	/**
	 * Collects the VNAME of each row matched by the user ID.
	 */
	static List getUser(String userID){
		List limit = new ArrayList();
		String sql = sqlHelper.getUserSqlByID(userID);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while(rs.next()){
				limit.add(rs.getString("VNAME"));
			}
			return limit;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Each row becomes its own HashMap of four string columns keyed by column name.
	 */
	static List getIsSaveThisLimit(String moduleID){
		ArrayList userGroup = new ArrayList();
		HashMap map = null;
		String sql = sqlHelper.getIsSaveThisLimitSql(moduleID);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while(rs.next()){
				map = new HashMap();
				map.put("SHEETID", rs.getString("SHEETID"));
				map.put("GROUPID", rs.getString("GROUPID"));
				map.put("USERID", rs.getString("USERID"));
				map.put("USERTYPE", rs.getString("USERTYPE"));
				userGroup.add(map);
			}
			return userGroup;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return  null;
		}
	}
	
	/**
	 * Same row shape as getIsSaveThisLimit, filtered by group ID instead of module ID.
	 */
	static List getIsSaveThisLimitByGroupId(String groupID){
		ArrayList userGroup = new ArrayList();
		HashMap map = null;
		String sql = sqlHelper.getIsSaveThisLimitByGroupSql(groupID);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while(rs.next()){
				map = new HashMap();
				map.put("SHEETID", rs.getString("SHEETID"));
				map.put("GROUPID", rs.getString("GROUPID"));
				map.put("USERID", rs.getString("USERID"));
				map.put("USERTYPE", rs.getString("USERTYPE"));
				userGroup.add(map);
			}
			return userGroup;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
	}
	
	static List getGroupAndUserNameByID(String groupID, String userID){
		ArrayList name = new ArrayList();
		String sql = null;
		sql = sqlHelper.getGroupAndUserNameByIDSql(groupID, userID);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// Names are appended in pairs, so indexes 2k and 2k+1 hold row k's group name and user
			// name.
			while(rs.next()){
				name.add(rs.getString("GROUPNAME"));
				name.add(rs.getString("VNAME"));
			}
			return name;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
	}
	
	static boolean getIsSaveThisUserGroup(String groupID, String userID){
		String sql = sqlHelper.getIsSaveThisUserGroupSql(groupID, userID);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// True when at least one row matches. A SQL failure also yields false, so it cannot be
			// told apart from absence.
			if (!(rs.next())){
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return false;
		}
	}
}
