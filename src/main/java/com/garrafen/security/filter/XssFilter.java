/*
 * Sets GBK encoding on every request and response, and on a session's first pass reissues its
 * JSESSIONID cookie as HttpOnly, scoped to the context path. When the defenseSQLInjection setting
 * read in init equals "true" in any case, requests other than the InterFace servlet URI go down
 * the chain wrapped in XssHttpServletRequestWrapper. Exceptions thrown further down are then
 * turned into an error status with a message attribute.
 */
package com.garrafen.security.filter;

import com.garrafen.security.XssHttpServletRequestWrapper;
import com.dormetia.pms.platform.base.Global;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class XssFilter  implements Filter {
	
    /**
     * Only the exact text "true", ignoring case, turns wrapping on; null or any other value sends
     * requests through unwrapped.
     */
    private String ISURLintercept ;
    public static final String ERROR_TYPE = "ERROR_TYPE";
    public static final String ERROR_MSG = "ERROR_MSG";
    private Logger log = Logger.getLogger(XssFilter.class);
    public void destroy() {
        
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws IOException,
            ServletException {
    	// Encoding has to be set before anything reads parameters, or it has no effect on them.
    	request.setCharacterEncoding("GBK");
		response.setCharacterEncoding("GBK");
		HttpSession session = ((HttpServletRequest) request).getSession();
    	Object its = session.getAttribute("isIni");
		//httponly
		if((null== its)||(!(Boolean)its)){
			session.setAttribute("isIni", true);
			 //JSESSIONID 写在应用上下文路径上
			 ((HttpServletResponse) response).setHeader("Set-Cookie", "JSESSIONID="+session.getId()+";Path="+((HttpServletRequest) request).getContextPath()+";HttpOnly");

		}	
        /* 参数过滤开关控制 */
		if("true".equalsIgnoreCase(ISURLintercept))
		{
		
			/* 接口请求不做参数过滤 */
			String url = ((HttpServletRequest)request).getRequestURI();
			if (url != null && url.endsWith("/servlet/com.dormetia.pms.platform.webapp.InterFace")) {
				filterChain.doFilter(request, response);
			} else {
	
				XssHttpServletRequestWrapper xssRequest = new XssHttpServletRequestWrapper((HttpServletRequest) request);
				try
				{
				
					filterChain.doFilter(xssRequest, response);
				}
				catch (Exception e) {
					if (response instanceof HttpServletResponse) {
						Integer errorType = (Integer)xssRequest.getAttribute(ERROR_TYPE);
						HttpServletResponse res = (HttpServletResponse) response;
						String mess = e.getMessage();
						Throwable cause = e.getCause();
						String mess1 = cause==null?"":cause.getMessage();
						// A message containing "Exception" is swapped for the cause's message, and
						// if that also contains it, blanked. For example, "java.io.IOException: x"
						// with cause message "bad id" yields "bad id".
						if(mess!=null && mess.indexOf("Exception")!=-1){mess = mess1;}
						if(mess!=null && mess.indexOf("Exception")!=-1){mess = "";} 
						xssRequest.setAttribute(ERROR_MSG, (mess!=null && !"".equals(mess))?mess:"应用程序错误！");
						// The status comes from an ERROR_TYPE attribute set downstream; null or 0
						// falls back to 511.
						res.sendError(errorType!=null && errorType!=0?errorType:511);
						
						log.warn(mess,e);
					}
				}		
		
            
        }
			
		} else
		
		{
			
			filterChain.doFilter(request, response);
			
		}
    		
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
      this.ISURLintercept = Global.getConfig("defenseSQLInjection");
    }
    

    

}
