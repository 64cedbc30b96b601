/*
 * Wraps a servlet request so that each non-null parameter value read through getParameter is
 * matched against a regular expression taken from the "defenseSQLInjectionReg" configuration
 * entry. A match stops the read with a RuntimeException, after an ERROR_TYPE attribute is set on
 * the request. The constructor keeps the wrapped request and its Referer header, which is passed
 * into the check. The static getOrgRequest turns an instance back into the request it wraps.
 */
package com.garrafen.security;

import com.dormetia.pms.platform.base.Global;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Logger;

public class XssHttpServletRequestWrapper extends HttpServletRequestWrapper {
	/**
	 * The wrapped request; getParameter reads the URI and parameter map from it, and getOrgRequest
	 * hands it back.
	 */
	HttpServletRequest orgRequest = null;
	private static Map map = new HashMap();
	private static String referer = "";
	private static Logger log = Logger.getLogger(XssHttpServletRequestWrapper.class);

	public XssHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
		orgRequest = request;
		// The field is static, so it holds the Referer of the most recently constructed wrapper.
		referer = orgRequest.getHeader("Referer");
	}

	/**
	 * 覆盖getParameter方法，对参数值做xss检查，检测到恶意输入时中止请求。
	 */
	public String getParameter(String name) {
		String value = super.getParameter(name);
		map = orgRequest.getParameterMap() ;
		String url = orgRequest.getRequestURI() ;
		if (value != null) {
			try {
				// Any exception raised inside the check ends up in the catch below.
				xssCheck(url, name, value, map, referer);
			} catch (Exception e) {
				//这里放错误提示用的request属性
				if (url != null
						&& url
								.endsWith("servlet/com.dormetia.pms.platform.serviceBreak.Invoke"))
					setAttribute("ERROR_TYPE", 512);
				else
					setAttribute("ERROR_TYPE", 511);
				// ERROR_TYPE is 512 for URIs ending in the Invoke servlet path and 511 otherwise;
				// the original message and cause are kept.
				throw new RuntimeException(e.getMessage(),e);
			}
		}
		// A null value skips the check and is returned as it is.
		return value;
	}

	public String getHeader(String name) {
		return super.getHeader(name);
	}

	private void xssCheck(String url, String key, String value, Map paramets,
			String referer) throws Exception {
		// Only for the Invoke servlet path, a value wrapped in double quotes is checked without
		// them, so "abc" with its quotes is matched as abc; a lone quote, of length 1, is left
		// unchanged.
		if (url != null
				&& url.endsWith("servlet/com.dormetia.pms.platform.serviceBreak.Invoke")
				&& value != null && value.length() > 1
				&& value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}

		String rule = Global.getConfig("defenseSQLInjectionReg");
		// The pattern is compiled again on every call, and find() rejects the value when any
		// substring matches, not only the whole value.
		Pattern pattern = Pattern.compile(rule);
		Matcher m = pattern.matcher(value);
		if (m.find()) {
			throw new Exception("系统检测到当前请求的数据中含有恶意脚本，为了安全考虑，该请求被中止！\n\r"
					+ " 非法 请求" + url + "非法参数" + key + "非法输入" + value);
		}
	}

	public HttpServletRequest getOrgRequest() {
		return orgRequest;
	}

	/**
	 * 获取最原始的request
	 */
	public static HttpServletRequest getOrgRequest(HttpServletRequest req) {
		// Any other request, including null, is returned unchanged.
		if (req instanceof XssHttpServletRequestWrapper) {
			return ((XssHttpServletRequestWrapper) req).getOrgRequest();
		}
		return req;
	}

}
