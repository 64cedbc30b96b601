/*
 * Gates login on the client address. The remote IP is matched against the comma-separated allowIP
 * setting, the attempt is recorded through saveIP, and only then is User.loginByEncode called with
 * the still-encoded credentials. When isDetermiIP is not "1", every attempt is recorded as
 * allowed.
 */
package com.dormetia.pms.logoffservice;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.Base64;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;

import java.sql.SQLException;

import javax.security.auth.login.LoginException;

public class LogWithIP {
	private static final long serialVersionUID = 2L;

	/**
	 * 用于判断登录用户的IP是否为指定IP
	 * 
	 * @return
	 * @throws Exception 
	 */

	public static boolean loginByEncode(String userCode, String userPass) throws Exception {
		String clientIp = Global.getContext().getRemoteAddr();
		// Only the decoded user code is logged; the encoded form is what goes on to the login
		// call.
		String decodeUserCode = Base64.decode(userCode);
		//指定IP的集合
		String allowIP = Global.getConfig("allowIP");
		String[] allowIPs = allowIP.split(",");
		// 用于判断当前登录用户的IP是否为指定IP，若值为1，则允许登录，否则不允许
		int isAllow = 0;
		for(int i = 0; i < allowIPs.length; i++){
			if(clientIp.equals(allowIPs[i])){
				isAllow = 1;
				break;
			}
		}
		// 判断是否启用IP检测功能
		String isDetermiIP = Global.getConfig("isDetermiIP");
		if ("1".equals(isDetermiIP)) {
			if (isAllow == 1) {
				saveIP(clientIp, "1", decodeUserCode);
			} else {
				// A rejected attempt is stored with flag "0" before the LoginException is thrown,
				// so denied logins stay recorded.
				saveIP(clientIp, "0", decodeUserCode);
				throw new LoginException("用户IP不符合，请联系管理员开放IP！");
			} 
		} else {
			// 若不启用IP检测，则统一记录为符合，用户均可登录
			saveIP(clientIp, "1", decodeUserCode);
		}

		return User.loginByEncode(userCode, userPass);
	}
	
	/**
	 * 用于记录用户登录信息
	 * @param ip
	 * @param isDetermine
	 * @param userCode
	 */
	private static void saveIP(String ip, String isDetermine, String userCode){
		String nowTime = DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		String sql = "insert into cbhs_ip_save(ip,dlsj,sheetid,isDetermine,zh)" 
					  + "values('" + escapeSql(ip) + "','" + nowTime + "','" + Guid.create() + "','" + isDetermine
					  + "','" + escapeSql(userCode) + "')";
		// A failed insert is only printed, so the login still goes ahead.
		try {
			DbOper.executeNonQuery(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 转义单引号，防止拼接的SQL被注入
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
