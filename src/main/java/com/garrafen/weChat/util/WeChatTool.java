/*
 * Resolves a member's UserId from the code that an OAuth redirect carries, using the cached token
 * and a GET to getuserinfo; any failure is logged and gives null.
 */
package com.garrafen.weChat.util;

import com.garrafen.weChat.entity.TokenEntity;
import com.garrafen.weChat.proxy.WeChatProxy;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 企业微信网页授权
 */
public class WeChatTool {
	private static final Logger log = Logger.getLogger(WeChatTool.class);

	// 根据网页授权的code获取成员UserId，失败返回null
	public static String getUserIdByCode(String code) {
		TokenEntity token = WeChatGlobal.getTokenEntity();
		if (token == null) {
			return null;
		}
		try {
			String url = WeChatGlobal.getConfig("apiurl") + "/cgi-bin/user/getuserinfo?access_token="
					+ WeChatProxy.encode(token.getAccessToken()) + "&code=" + WeChatProxy.encode(code);
			JSONObject json = WeChatProxy.request(url, null);
			// A reply without errcode passes only if it holds UserId, so an answer that names no
			// member also ends as null.
			if (json.optInt("errcode", 0) == 0 && json.has("UserId")) {
				return json.getString("UserId");
			}
			log.error("根据code获取用户失败：" + json.optString("errmsg"));
		} catch (Exception e) {
			log.error("根据code获取用户失败：" + e.getMessage());
		}
		return null;
	}
}
