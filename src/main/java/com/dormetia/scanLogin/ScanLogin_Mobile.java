/*
 * Binds a scanned login uuid, read from the JSON request, to the current user's code through
 * ScanServlet.addUUID, and reports the outcome as a message on the mobile response object.
 */
package com.dormetia.scanLogin;

import com.garrafen.scan.ScanException;
import com.garrafen.scan.ScanServlet;
import com.dormetia.hussar.core.utils.HussarJson;
import com.dormetia.hussar.mobile.base.AppConfig;
import com.dormetia.hussar.mobile.base.bo.MobileResponseBo;
import com.dormetia.pms.platform.organize.User;

import java.util.Map;

public class ScanLogin_Mobile {

	public static void ScanLogin(String json) {
		Map<String, String> jmap = HussarJson.gson_fromJson(json, Map.class);
		String url = jmap.get("url");
		String uuid = jmap.get("uuid");
		User user = User.getCurrentUser();
		String userCode = user.getCode();

		MobileResponseBo response = AppConfig.getMobileResponse();

		try {
			// A false result leaves the response message unchanged, while a ScanException puts its
			// own message there instead.
			boolean flag = ScanServlet.addUUID(uuid, userCode);
			if (flag) {
				response.setMsg("登陆成功");
			}
		} catch (ScanException e) {
			e.printStackTrace();
			response.setMsg(e.getMessage());
		}
	}
}
