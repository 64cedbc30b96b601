/*
 * Wraps a servlet request like the plain wrapper, but a hit of the "URLintercept.rule.jxd" pattern
 * is first resolved against white-list rules from SecurityService. These rules are looked up by a
 * key built from the URI, the parameter name and the other parameters. A hit can pass silently, be
 * logged as white-listed, or be stored as an intercepted instance and logged. Only when
 * ISURLinterceptException is "true" does an interception make getParameter throw, and the message
 * then carries an error code.
 */
package com.garrafen.security;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.security.model.WhiteRuleBean;
import com.dormetia.pms.platform.security.service.SecurityService;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Logger;

public class XssHttpServletRequestWrapperWithWhiteList extends
		HttpServletRequestWrapper {
	HttpServletRequest orgRequest = null;
	private static Map map = new HashMap();
	private static String referer = "";
	private static Logger log = Logger
			.getLogger(XssHttpServletRequestWrapperWithWhiteList.class);

	/**
	 * 带有白名单机制的过滤request
	 * @param request
	 */
	public XssHttpServletRequestWrapperWithWhiteList(HttpServletRequest request) {
		super(request);
		orgRequest = request;
		// The field is static, so it holds the Referer of the most recently constructed wrapper.
		referer = orgRequest.getHeader("Referer");
	}

	/**
	 * 覆盖getParameter方法，对参数值做xss检查，检测到恶意输入时按白名单规则处理。
	 */
	public String getParameter(String name) {
		String value = super.getParameter(name);
		map = orgRequest.getParameterMap() ;
		String url = orgRequest.getRequestURI() ;
		if (value != null) {
			try {
				xssCheck(url, name, value, map, referer);
			} catch (Exception e) {
				//这里放错误提示用的request属性
				if (url != null
						&& url
								.endsWith("servlet/com.dormetia.pms.platform.serviceBreak.Invoke"))
					setAttribute("ERROR_TYPE", 512);
				else
					setAttribute("ERROR_TYPE", 511);
				// ERROR_TYPE is 512 for the Invoke servlet path and 511 otherwise.
				throw new RuntimeException(e.getMessage(),e);
			}
		}
		// The check works on its own copy of the value, so an interception that does not throw
		// still returns the original, unescaped value.
		return value;
	}

	public String getHeader(String name) {
		return super.getHeader(name);
	}

	private void xssCheck(String url, String key, String value, Map paramets,
			String referer) throws Exception {
		if (url != null
				&& url.endsWith("servlet/com.dormetia.pms.platform.serviceBreak.Invoke")
				&& value != null && value.length() > 1
				&& value.startsWith("\"") && value.endsWith("\"")) {
			// A quoted value on the Invoke path is checked without its outer quotes.
			value = value.substring(1, value.length() - 1);
		}

		String rule = Global.getConfig("URLintercept.rule.jxd");
		Pattern pattern = Pattern.compile(rule);
		Matcher m = pattern.matcher(value);
		if (m.find()) {
			Map<String, String> paramMap = new HashMap<String, String>();
			Iterator it = paramets.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry me = (Map.Entry) it.next();
				String ok = (String) me.getKey();
				// Only the first value of each parameter is used; for example O'Neil becomes
				// O''Neil and is stored as "name=O''Neil" under its name.
				String ov = ((String[]) me.getValue())[0];
				// 恶意字段可能包含'，这里进行转译
				ov = ov.replace("'", "''");
				paramMap.put(ok, ok + "=" + ov);
			}
			String otherParams = SecurityService.getOtherParam(paramMap);
			String keyStr = url + "@JXD@" + key;
			// With URI /a, parameter q and other params x, the key is "/a@JXD@q@JXD@x"; an empty
			// result leaves "/a@JXD@q".
			if (!StringTool.isEmpty(otherParams)) {
				keyStr += "@JXD@" + otherParams;
			}

			boolean inWhiteRule = false;
			String interceptType = "";
			String interceptInsRule = "";
			boolean isPass = false;
			List<WhiteRuleBean> ruleList = SecurityService
					.getWhiteRuleByKey(keyStr);
			// Rules are checked in list order, and interceptInsRule ends up as the sheet id of the
			// last rule reached, including any skipped ones.
			for (int i = 0; i < ruleList.size(); i++) {
				WhiteRuleBean bean = ruleList.get(i);
				interceptInsRule = bean.getSheetid();
				if (bean.getPatternValue() != null
						&& !"".equals(bean.getPatternValue())) {

					Pattern whitePattern = null;

					try {
						whitePattern = Pattern.compile(bean.getPatternValue());
					} catch (Exception ex) {
						log.error(ex.getMessage());
						// A white pattern that fails to compile is logged and the next rule is
						// tried.
						continue;
					}

					Matcher matcher = whitePattern.matcher(value);
					if (matcher.find()) {
						// A second matching rule, while the earlier match still counts, lets the
						// value pass outright.
						if (inWhiteRule) {
							isPass = true;
							break;
						}
						inWhiteRule = true;
						//正则表达式中有分组时，用拦截规则检查各分组，含有拦截关键字则不算匹配白名单
						int num = matcher.groupCount();
						// A match counts only if no capturing group contains a hit of the
						// interception pattern.
						for (int j = 1; j <= num; j++) {
							String matchName = matcher.group(j);
							m = pattern.matcher(matchName);
							if (m.find()) {
								inWhiteRule = false;
								break;
							}
						}
					}
				} else if ("1".equals(bean.getIsJSON())) {
					//未配置正则且为JSON时，替换双引号后重新检查
					String jsonValue = value.replace("\"", "“");
					Matcher matcher1 = pattern.matcher(jsonValue);
					if (!matcher1.find()) {
						isPass = true;
						break;
					}
				}
			}
			// A passed value is neither logged nor stored.
			if (!isPass) {
				value = value.replace("'", "''");
				if (inWhiteRule) {
					// 白名单
					interceptType = "2";
					log.info("【" + url + "," + key + "," + value + "】匹配白名单，记录白名单允许日志");
					SecurityService.saveWhiteLog(url, key, value, otherParams,
							referer, interceptInsRule, interceptType);
					return;
				} else {
					interceptInsRule = "";

					// The interception is stored as type "0" with an empty rule id; saveReqIns
					// gives back the error code used in the message.
					interceptType = "0";
					log.info("【" + url + "," + key + "," + value + "】"
							+ "请求被拦截，记录拦截实例表和拦截日志表");
					String errorCode = "";
					errorCode = SecurityService.saveReqIns(url, key, value,
							otherParams);
					SecurityService.saveWhiteLog(url, key, value, otherParams,
							referer, interceptInsRule, interceptType);

					// Only the exact string "true" makes the read fail.
					if ("true".equals(Global
							.getConfig("ISURLinterceptException"))) {
						throw new Exception("系统检测到当前请求的数据中含有恶意脚本，为了安全考虑，该请求被中止！"
								+ "ERRORCODE:" + errorCode);
					}
				}
			}
		}
	}

	public HttpServletRequest getOrgRequest() {
		return orgRequest;
	}

	static public HttpServletRequest getOrgRequest(HttpServletRequest req) {
		// Any other request is returned unchanged.
		if (req instanceof XssHttpServletRequestWrapperWithWhiteList) {
			return ((XssHttpServletRequestWrapperWithWhiteList) req)
					.getOrgRequest();
		}
		return req;
	}

}
