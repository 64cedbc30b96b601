/*
 * Holds the enterprise WeChat settings and a cached access token for the whole application.
 * Settings load from weChat.properties on the first getConfig. getTokenEntity reuses the token
 * until it is near expiry and otherwise fetches a new one. Both methods lock on the class, so only
 * one fetch runs at a time.
 */
package com.garrafen.weChat.util;

import com.dormetia.pms.platform.base.Global;
import com.garrafen.weChat.entity.TokenEntity;
import com.garrafen.weChat.proxy.WeChatProxy;

import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 企业微信配置(WEB-INF/weChat.properties)及access_token缓存
 * corpid：企业ID，corpsecret：应用密钥，
 * apiurl：接口地址(如 https://qyapi.weixin.qq.com)，oauthurl：网页授权地址(如 https://open.weixin.qq.com)
 */
public class WeChatGlobal {
	private static final Logger log = Logger.getLogger(WeChatGlobal.class);
	private static Properties config;
	private static TokenEntity token;

	public static synchronized String getConfig(String key) {
		if (config == null) {
			config = Global.loadProperties("weChat.properties");
		}
		String value = config.getProperty(key);
		// A missing key gives an empty string and values are trimmed, so no built URL contains
		// null.
		return value == null ? "" : value.trim();
	}

	// 获取access_token，过期时重新获取；失败返回null
	public static synchronized TokenEntity getTokenEntity() {
		if (token != null && !token.isExpired()) {
			return token;
		}
		// The stale token is dropped first, so any failure below returns null rather than an
		// expired token.
		token = null;
		try {
			String url = getConfig("apiurl") + "/cgi-bin/gettoken?corpid=" + WeChatProxy.encode(getConfig("corpid"))
					+ "&corpsecret=" + WeChatProxy.encode(getConfig("corpsecret"));
			JSONObject json = WeChatProxy.request(url, null);
			// A reply without errcode passes if it carries access_token; a missing expires_in
			// defaults to 7200 seconds.
			if (json.optInt("errcode", 0) == 0 && json.has("access_token")) {
				TokenEntity entity = new TokenEntity();
				entity.setAccessToken(json.getString("access_token"));
				entity.setExpiresIn(json.optLong("expires_in", 7200));
				token = entity;
			} else {
				log.error("获取access_token失败：" + json.optString("errmsg"));
			}
		} catch (Exception e) {
			log.error("获取access_token失败：" + e.getMessage());
		}
		return token;
	}
}
