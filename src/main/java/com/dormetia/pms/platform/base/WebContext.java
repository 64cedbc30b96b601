/*
 * Wraps one servlet request, its response and the servlet context behind the Context interface,
 * passing most calls straight to the servlet API. The session getters and removeSession leave a
 * missing session absent, while getSessionId and setSession create one. writeFileToResponse
 * streams a FileBean as a download. release drops all three references and clears the thread's
 * Global context, so the object cannot be used afterwards.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.pms.platform.form.model.FileBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.log4j.Logger;

/**
 * Web请求的上下文：包装servlet的ServletContext、request、response和session
 */
public class WebContext implements com.dormetia.hussar.core.base72.bo.Context {
	private static final Logger log = Logger.getLogger(WebContext.class);

	private ServletContext servletContext;
	private HttpServletRequest request;
	private HttpServletResponse response;

	public WebContext(ServletContext servletContext, HttpServletRequest request,
			HttpServletResponse response) {
		this.servletContext = servletContext;
		this.request = request;
		this.response = response;
	}

	public void release() {
		servletContext = null;
		request = null;
		response = null;
		// After this, Global.getContext() returns null on this thread.
		Global.setContext(null);
	}

	public int getBufferSize() {
		return response.getBufferSize();
	}

	public String getContextPath() {
		return request.getContextPath();
	}

	public PrintWriter getWriter() {
		try {
			// Returns null instead of throwing when the writer cannot be obtained.
			return response.getWriter();
		} catch (IOException e) {
			log.error(e.toString(), e);
			return null;
		}
	}

	public Map getParameter() {
		return request.getParameterMap();
	}

	public String getParameter(String param) {
		return request.getParameter(param);
	}

	public String getParameterNoQuotes(String param) {
		// Removes every single and double quote, e.g. a'b"c becomes abc; null stays null.
		String value = request.getParameter(param);
		if (value != null)
			value = value.replace("'", "").replace("\"", "");
		return value;
	}

	public String getCookie(String key) {
		// Returns the value of the first cookie whose name matches exactly, or null when none
		// matches or the request has no cookies.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals(key))
					return cookies[i].getValue();
			}
		}
		return null;
	}

	/**
	 * The arguments run value first, then name.
	 */
	public void setCookie(String value, String key) {
		response.addCookie(new Cookie(key, value));
	}

	public String getRemoteAddr() {
		return request.getRemoteAddr();
	}

	public String getRealPath(String path) {
		return servletContext.getRealPath(path);
	}

	public Object getRequest(String key) {
		return request.getAttribute(key);
	}

	public String getSessionId() {
		// Creates a session if the request has none.
		return request.getSession().getId();
	}

	public Object getSession(String key) {
		// getSession(false) keeps reading from creating a session; a missing session gives null.
		HttpSession session = request.getSession(false);
		return session == null ? null : session.getAttribute(key);
	}

	public void setRequest(String key, Object value) {
		request.setAttribute(key, value);
	}

	public void setSession(String key, Object value) {
		// Creates a session if needed before storing.
		request.getSession().setAttribute(key, value);
	}

	public void removeSession(String key) {
		HttpSession session = request.getSession(false);
		if (session != null)
			session.removeAttribute(key);
	}

	public Object getAttribute(String key) {
		return request.getAttribute(key);
	}

	public List getDiskFileUploadFile(DiskFileUpload dfu) throws Exception {
		return dfu.parseRequest(request);
	}

	/**
	 * 把文件作为附件写到response
	 */
	public void writeFileToResponse(FileBean bean) throws IOException {
		String contentType = bean.getContentType();
		// Falls back to application/octet-stream when the bean gives no type.
		response.setContentType(contentType == null ? "application/octet-stream" : contentType);
		if (bean.getFileName() != null) {
			// URLEncoder turns spaces into +, which is swapped for %20, so my file.pdf is sent as
			// my%20file.pdf.
			response.setHeader("Content-Disposition", "attachment; filename=\""
					+ URLEncoder.encode(bean.getFileName(), "UTF-8").replace("+", "%20") + "\"");
		}
		InputStream in = bean.getFileStream();
		// With no stream the headers are set but no body is written.
		if (in == null)
			return;
		// Copies in 8192-byte chunks and closes only the input; the response output stream is
		// flushed and left open.
		try {
			OutputStream out = response.getOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.flush();
		} finally {
			in.close();
		}
	}

	public void setCharacterEncoding(String str) throws UnsupportedEncodingException {
		request.setCharacterEncoding(str);
	}

	public void setContentType(String str) {
		response.setContentType(str);
	}

	public void write(String str) throws IOException {
		response.getWriter().write(str);
	}

	public String getHeader(String str) {
		return request.getHeader(str);
	}

	public String getServerName() {
		return request.getServerName();
	}

	public String getLocalAddr() {
		return request.getLocalAddr();
	}
}
