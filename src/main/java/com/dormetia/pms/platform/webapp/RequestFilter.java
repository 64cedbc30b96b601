/*
 * Prepares each request for the rest of the application and cleans up after it. For HTTP requests
 * it sets GBK encoding and picks a content type from the URL suffix. It then wraps the servlet
 * context, request and response in a WebContext and publishes it to both Global classes before
 * running the rest of the chain. Code such as LimitMenuFilter reads the session through
 * Global.getContext(). The finally block releases the context and closes every DbSession, whether
 * the chain returns or throws.
 */
package com.dormetia.pms.platform.webapp;

import com.dormetia.hussar.core.base72.bo.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.WebContext;
import com.dormetia.pms.platform.data.DbSession;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 转换、存储请求信息
 * 
 */
public class RequestFilter implements Filter {
	static Logger log = Logger.getLogger(RequestFilter.class);
	protected FilterConfig filterConfig = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		this.filterConfig = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 * javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Set before any parameter is read so that form data decodes as GBK.
		request.setCharacterEncoding("GBK");
		response.setCharacterEncoding("GBK");
		Context context = null;
		// 转换请求request 和response
		if (request instanceof HttpServletRequest
				&& response instanceof HttpServletResponse) {
			HttpServletRequest req = (HttpServletRequest) request;
			HttpServletResponse resp = (HttpServletResponse) response;
			
			String url = req.getRequestURL().toString();
			// getRequestURL excludes the query string, so "a.do?x=1" still matches ".do". Suffixes
			// not listed here leave the content type unset.
			if (url.endsWith(".jsp") || url.endsWith(".do")
					|| url.endsWith(".html")) {
				response.setContentType("text/html;charset=GBK");
			} else if (url.endsWith(".js")) {
				response.setContentType("text/javascript;charset=GBK");
			} else if (url.endsWith(".Invoke")) {// 由js触发的servlet
				response.setContentType("text/html;charset=GBK");
			} else if (url.endsWith(".xml")) {
				response.setContentType("text/xml;charset=GBK");
			} else if (url.endsWith(".css")) {
				response.setContentType("text/css;charset=GBK");
			} else if (url.endsWith(".gif")) {
				response.setContentType("image/gif;charset=GBK");
			}
			// 存储context
			context = new WebContext(this.filterConfig.getServletContext(),
					req, resp);
			// The same context is published to the platform Global and to the base72 Global, so
			// code using either reads this request's state.
			Global.setContext(context);
			com.dormetia.hussar.core.base72.Global.setContext(context);
		}
		// 继续执行
		try {
			chain.doFilter(request, response);
		} finally {
			// The context is null only for non-HTTP requests, which had nothing published.
			if (context != null) {
				context.release();
				context = null;
			}
			try {
				// Failures while closing sessions are ignored, so they cannot replace an exception
				// already thrown by the chain.
				DbSession.closeAllSession();
			} catch (Exception e) {
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// Kept so doFilter can reach the ServletContext when building each WebContext.
		this.filterConfig = filterConfig;
	}

}
