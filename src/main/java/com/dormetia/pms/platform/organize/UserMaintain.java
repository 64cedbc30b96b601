/*
 * Checks a batch of submitted user records for login codes and job numbers that are already taken.
 * A repeat inside the batch is flagged at once; the first occurrence of each value is checked
 * against the user table through the defaultds data source. checkInfo drives the two database
 * checks and returns both lists as JSON text.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.RowSet;

import net.sf.json.JSONArray;

/**
 * 平台用户维护
 * @classpath: com.dormetia.pms.platform.organize.UserMaintain
 */
public class UserMaintain {
	
	/**
	 * 用户信息检测：包括登录账号重复、工号重复等
	 * @param arrInfo - 用户信息数组（HashMap[]）
	 * @return JSON数组：[登录账号重复的用户列表, 工号重复的用户列表]
	 */
	public static String checkInfo(Object arrInfo) {
		List<HashMap<String,String>> userCodeList = new ArrayList<HashMap<String,String>>();
		List<HashMap<String,String>> jobNumberList = new ArrayList<HashMap<String,String>>();
		HashMap<String,String> map = new HashMap<String,String>();
		if (null != arrInfo) {
			HashMap<String,String> tempMap = new HashMap<String,String>();
			HashMap<String,String> jobNumberMap = new HashMap<String,String>();
			// arrInfo must really be a HashMap array; any other type throws ClassCastException.
			HashMap [] data = (HashMap [])arrInfo;
			List<HashMap<String,String>> changeListCode = new ArrayList<HashMap<String,String>>();
			List<HashMap<String,String>> changeListJobNumber = new ArrayList<HashMap<String,String>>();
			
			for (int i = 0; i < data.length; i++) {
				HashMap<String,String> item = data[i];
				String userid = item.get("userid");
				String usercode = item.get("usercode");
				String jobNumber = item.get("jobNumber");
				// 提交数据内登录账号重复检测
				if (tempMap.get(usercode) == null) {
					tempMap.put(usercode, usercode);
					changeListCode.add(item);
				} else {
					map.put(userid, usercode);
					userCodeList.add(item);
				}
				// 提交数据内工号重复检测
				if (jobNumberMap.get(jobNumber) == null) {
					jobNumberMap.put(jobNumber, jobNumber);
					changeListJobNumber.add(item);
				} else {
					map.put(userid, usercode);
					jobNumberList.add(item);
				}

			}
			// 登录账号验证
			for (int j = 0; j < changeListCode.size(); j++) {
				HashMap<String,String> item = changeListCode.get(j);
				String userid = item.get("userid");
				String usercode = item.get("usercode");
				String jobNumber = item.get("jobNumber");
				// The query excludes the row's own userid, so a user keeping an unchanged code is
				// not reported.
				boolean isExists = isExistsUsercode(userid, usercode);
				if (isExists) {
					map.put(userid, usercode);
					userCodeList.add(item);
				}
			}
			// 工号验证
			for (int j = 0; j < changeListJobNumber.size(); j++) {
				HashMap<String,String> item = changeListJobNumber.get(j);
				String userid = item.get("userid");
				String usercode = item.get("usercode");
				String jobNumber = item.get("jobNumber");
				boolean isExists = isExistsJobNubmer(userid, jobNumber);
				if (isExists) {
					map.put(userid, usercode);
					jobNumberList.add(item);
				}
			}
			
		}
		
		// The result is always two arrays, login-code duplicates and then job-number duplicates. A
		// null input gives [[],[]].
		JSONArray json = JSONArray.fromObject(new List []{
				userCodeList,
				jobNumberList
		});
		return json.toString();
	}
	
	/**
	 * 是否重复用户登录账号
	 * @param userid	用户id
	 * @param usercode	用户登录账号
	 * @return 其他用户已使用该登录账号时返回true
	 */
	public static boolean isExistsUsercode(String userid, String usercode) {
		boolean flag = false;
		// Values are escaped with escapeSql before being placed inside quotes.
		String sql = new StringBuilder("SELECT 1 FROM [S].JXD7_XT_USER")
							.append(" WHERE USERID <> '").append(escapeSql(userid))
							.append("' AND USERCODE = '")
							.append(escapeSql(usercode))
							.append("'")
							.toString();
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// Any returned row means another user already holds the code.
			if (rs.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			// A query failure is printed and reported as not taken (false).
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 是否重复用户工号信息
	 * @param userid	用户id
	 * @param jobNumber	用户工号
	 * @return 其他用户已使用该工号时返回true
	 */
	public static boolean isExistsJobNubmer(String userid, String jobNumber) {
		boolean flag = false;
		String sql = new StringBuilder("SELECT 1 FROM [S].JXD7_XT_USER")
							.append(" WHERE USERID <> '").append(escapeSql(userid))
							.append("' AND jobNumber = '")
							.append(escapeSql(jobNumber))
							.append("'")
							.toString();
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// Any returned row means another user already holds this job number; on a query
			// failure the method returns false.
			if (rs.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside the literal; null is passed
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
