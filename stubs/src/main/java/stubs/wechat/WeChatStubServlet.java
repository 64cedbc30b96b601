/*
 * Stand-in for the Enterprise WeChat (企业微信) server, which cannot be reached here.
 * Answers only the endpoints the client com.garrafen.weChat.* calls, under the base address
 * set as apiurl/oauthurl in WEB-INF/weChat.properties (mapped e.g. at /wechat-stub/*):
 *   GET  /cgi-bin/gettoken?corpid=&corpsecret=          -> {"errcode":0,"access_token":..,"expires_in":7200}
 *   GET  /cgi-bin/user/getuserinfo?access_token=&code=  -> {"errcode":0,"UserId":..}
 *   POST /cgi-bin/message/send?access_token=            -> {"errcode":0}; the message is kept in memory
 *   GET  /connect/oauth2/authorize?redirect_uri=&state=&userid=
 *        the OAuth page: "userid" stands for the WeChat member using the phone; issues a code
 *        for that member and redirects to redirect_uri with code and state
 *   GET  /messages                                      -> the messages sent so far (JSON array)
 */
package stubs.wechat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WeChatStubServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final Set tokens = new HashSet();
	private static final Map codes = new HashMap(); // code -> UserId
	private static final List messages = new ArrayList();

	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		JSONObject out = new JSONObject();
		if (path.endsWith("/connect/oauth2/authorize")) {
			String userId = req.getParameter("userid");
			String redirect = req.getParameter("redirect_uri");
			if (userId == null || redirect == null) {
				res.sendError(400, "userid and redirect_uri are required");
				return;
			}
			String code = UUID.randomUUID().toString().replace("-", "");
			synchronized (codes) {
				codes.put(code, userId);
			}
			String state = req.getParameter("state") == null ? "" : req.getParameter("state");
			res.sendRedirect(redirect + (redirect.indexOf('?') < 0 ? "?" : "&") + "code=" + code + "&state=" + state);
			return;
		} else if (path.endsWith("/messages")) {
			synchronized (messages) {
				write(res, JSONArray.fromObject(messages).toString());
			}
			return;
		} else if (path.endsWith("/cgi-bin/gettoken")) {
			if (isEmpty(req.getParameter("corpid")) || isEmpty(req.getParameter("corpsecret"))) {
				error(out, 40013, "invalid corpid or corpsecret");
			} else {
				String token = UUID.randomUUID().toString().replace("-", "");
				synchronized (tokens) {
					tokens.add(token);
				}
				error(out, 0, "ok");
				out.put("access_token", token);
				out.put("expires_in", Integer.valueOf(7200));
			}
		} else if (!isToken(req.getParameter("access_token"))) {
			error(out, 40014, "invalid access_token");
		} else if (path.endsWith("/cgi-bin/user/getuserinfo")) {
			String userId;
			synchronized (codes) {
				userId = (String) codes.remove(req.getParameter("code"));
			}
			if (userId == null) {
				error(out, 40029, "invalid code");
			} else {
				error(out, 0, "ok");
				out.put("UserId", userId);
			}
		} else if (path.endsWith("/cgi-bin/message/send")) {
			JSONObject mess = JSONObject.fromObject(readBody(req));
			if (isEmpty(mess.optString("touser")) || isEmpty(mess.optString("msgtype"))) {
				error(out, 40003, "invalid touser or msgtype");
			} else {
				synchronized (messages) {
					messages.add(mess);
				}
				error(out, 0, "ok");
				out.put("invaliduser", "");
			}
		} else {
			res.sendError(404);
			return;
		}
		write(res, out.toString());
	}

	private static boolean isToken(String token) {
		synchronized (tokens) {
			return token != null && tokens.contains(token);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static void error(JSONObject out, int code, String msg) {
		out.put("errcode", Integer.valueOf(code));
		out.put("errmsg", msg);
	}

	private static String readBody(HttpServletRequest req) throws IOException {
		InputStream in = req.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			data.write(buf, 0, len);
		}
		return new String(data.toByteArray(), "UTF-8");
	}

	private static void write(HttpServletResponse res, String text) throws IOException {
		res.setContentType("application/json;charset=UTF-8");
		res.getWriter().print(text);
	}
}
