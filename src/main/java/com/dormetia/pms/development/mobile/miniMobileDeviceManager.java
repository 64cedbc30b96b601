/*
 * Static lookups that each read one name column by id through DbOper and return an empty string
 * when no row matches.
 */
package com.dormetia.pms.development.mobile;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.sql.RowSet;

public class miniMobileDeviceManager {
	
	
	
	/**
	 * 用于获取设备名称
	 */
	public static String querySbName(String sbId) throws SQLException{
		// The id is quoted after doubling its single quotes, so O'Brien ends up as 'O''Brien'
		// inside the literal.
		String sql = "select sbname from JXD7_M_SJGL where " +
				"sheetID ='"+escapeSql(sbId)+"'";
		RowSet rs = DbOper.executeQuery(sql);
		String sbName = "";
		// Every row is read and the last one's value wins; with no rows the empty default is
		// returned.
		while (rs.next()) {
			sbName = rs.getString("sbname");
		}
		
		return sbName;
	}
	
	/**
	 * 获取组织机构名称
	 * @param vid
	 * @return 
	 * @throws SQLException 
	 */
	public static String queryBmName(String vid) throws SQLException{
		
		String sql = "select  organisename  from JXD7_XT_ORGANISE where organiseId = '" + 
					escapeSql(vid) + "' ";
		RowSet rs = DbOper.executeQuery(sql);
		String organisename="";
		while(rs.next()){
			organisename = rs.getString("organisename");
		}
		
		return organisename;
	}
	
	// 转义单引号，防止拼接的SQL被注入
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
