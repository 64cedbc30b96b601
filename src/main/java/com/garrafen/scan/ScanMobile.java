/*
 * Takes a JSON parameter from a mobile scan, reads the uuid, and links it to the code of the
 * current user through ScanServlet.addUUID. The result is reported by setting a message on the
 * mobile response object.
 */
package com.garrafen.scan;

import com.dormetia.hussar.core.utils.HussarJson;
import com.dormetia.hussar.mobile.base.AppConfig;
import com.dormetia.hussar.mobile.base.bo.MobileResponseBo;
import com.dormetia.pms.platform.organize.User;

import java.util.Map;

public class ScanMobile
{

	public static void ScanLogin(String parameter)
	{
		System.out.println("------------------"+parameter);
		//解析json用户标识（uuid）和访问路径（url）
		Map<String, String> jmap = HussarJson.gson_fromJson(parameter, Map.class);
		String url = jmap.get("url");
		String uuid = jmap.get("uuid");
		User user = User.getCurrentUser();
		String userCode = user.getCode();
		MobileResponseBo response = AppConfig.getMobileResponse();
		try
		{
			boolean flag = ScanServlet.addUUID(uuid, userCode);
			// When addUUID returns false, no message is set.
			if(flag)
			{
				response.setMsg("登陆成功");
			}
		}
		catch (ScanException e)
		{
			e.printStackTrace();
			// If addUUID throws a ScanException, that exception's message is set on the response
			// in place of the success text.
			response.setMsg(e.getMessage());
		}
	}

}
