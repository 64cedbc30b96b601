/*
 * Sends messages through the enterprise WeChat message API. Each sendMessage builds the JSON body.
 * send puts the access token into the send URL and maps the reply to a result map. request makes
 * the HTTP call and parses the JSON reply, and WeChatGlobal and WeChatTool use it and encode as
 * well. The news variant takes its token from the caller, while the text variant fetches it from
 * WeChatGlobal.
 */
package com.garrafen.weChat.proxy;

import com.garrafen.weChat.entity.TokenEntity;
import com.garrafen.weChat.entity.impl.WeChatNewsContent;
import com.garrafen.weChat.entity.impl.WeChatNewsEntity;
import com.garrafen.weChat.entity.impl.WeChatTextEntity;
import com.garrafen.weChat.util.WeChatGlobal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 企业微信消息发送
 */
public class WeChatProxy {

	// 发送图文消息
	public static Map<String, String> sendMessage(WeChatNewsEntity entity, TokenEntity token) {
		// The body is {touser, msgtype news, agentid, news:{articles:[one article]}, safe};
		// content must be non-null because its fields are read directly.
		WeChatNewsContent content = entity.getNews();
		JSONObject article = new JSONObject();
		article.put("title", content.getTitle());
		article.put("description", content.getDescription());
		article.put("url", content.isVerify() ? getOAuthUrl(content.getUrl()) : content.getUrl());
		article.put("picurl", content.getPicurl());
		JSONArray articles = new JSONArray();
		articles.add(article);
		JSONObject news = new JSONObject();
		news.put("articles", articles);
		JSONObject mess = new JSONObject();
		mess.put("touser", entity.getUser());
		mess.put("msgtype", "news");
		mess.put("agentid", entity.getAgentid());
		mess.put("news", news);
		mess.put("safe", entity.getSafe());
		return send(mess, token);
	}

	// 发送文本消息
	public static Map<String, String> sendMessage(WeChatTextEntity entity) {
		JSONObject text = new JSONObject();
		text.put("content", entity.getText());
		JSONObject mess = new JSONObject();
		mess.put("touser", entity.getUser());
		mess.put("msgtype", "text");
		mess.put("agentid", entity.getAgentid());
		mess.put("text", text);
		mess.put("safe", entity.getSafe());
		// The token comes from the shared cache, so a failed fetch ends as a fail result with a
		// reason, not as an exception.
		return send(mess, WeChatGlobal.getTokenEntity());
	}

	// 结果：result为success或fail，失败时reason为原因
	private static Map<String, String> send(JSONObject mess, TokenEntity token) {
		Map<String, String> result = new HashMap<String, String>();
		// Starts as fail, so every path that does not reach errcode 0 reports failure.
		result.put("result", "fail");
		if (token == null) {
			result.put("reason", "获取access_token失败");
			return result;
		}
		try {
			String url = WeChatGlobal.getConfig("apiurl") + "/cgi-bin/message/send?access_token="
					+ encode(token.getAccessToken());
			JSONObject json = request(url, mess.toString());
			// A reply without errcode counts as failure because the default is -1.
			if (json.optInt("errcode", -1) == 0) {
				result.put("result", "success");
			} else {
				result.put("reason", json.optString("errmsg"));
			}
		} catch (IOException e) {
			// Network errors end here with their message as the reason, and so do HTTP error
			// statuses, because getInputStream throws on those.
			result.put("reason", e.getMessage());
		}
		return result;
	}

	// 网页授权链接：打开时跳转回url并带上code
	private static String getOAuthUrl(String url) {
		// The target url is percent-encoded so that its own query survives inside redirect_uri;
		// the corporation id serves as appid.
		return WeChatGlobal.getConfig("oauthurl") + "/connect/oauth2/authorize?appid="
				+ encode(WeChatGlobal.getConfig("corpid")) + "&redirect_uri=" + encode(url)
				+ "&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
	}

	public static String encode(String value) {
		try {
			// Null becomes an empty string, and spaces become '+', as in form encoding.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}

	// 调用接口：body为null时GET，否则POST；返回JSON结果
	public static JSONObject request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The ten-second limits bound each call, which matters because WeChatGlobal calls this
		// while holding its class lock.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			data.write(buf, 0, len);
		}
		in.close();
		conn.disconnect();
		// The reply is decoded as UTF-8 and must be a JSON object, and the callers then check its
		// errcode.
		return JSONObject.fromObject(new String(data.toByteArray(), "UTF-8"));
	}
}
