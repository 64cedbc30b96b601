/*
 * Logs in a WeChat user without a password when no one is logged in and a "code" parameter
 * resolves through WeChatTool to a user id. It then builds a target URL by removing "/weChatPage"
 * from the URI and appending the query string re-decoded by codeToString. Mobile agents are sent
 * to a width-probe JSP until the session holds weChatMobileWidth, and all others are redirected at
 * once. The chain is never continued: every path ends in a redirect or forward.
 */
package com.garrafen.selfAdapt.filter;

import com.garrafen.weChat.util.WeChatTool;
import com.dormetia.pms.platform.organize.User;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面自适应过滤器
 */
public class AdaptFilter implements Filter {

	public void destroy() {
		
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest; 
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		//取得登录用户信息，用户自动登录
		User curUser = User.getCurrentUser();
		if (curUser==null){  //如果没有用户登录
			String code = request.getParameter("code");
			if(code!=null){
				String gh = WeChatTool.getUserIdByCode(code);
				if(gh!=null && gh.length()>0){
					User user = User.getUserByGh(gh);
					User.loginNoPass(user.getCode());
				}
			}		
		}
		// Every occurrence of "/weChatPage" is removed, not just a prefix.
		String codeRedictDestion = request.getRequestURI().toString().replace("/weChatPage", "");
		if(request.getQueryString()!=null&&!"".equals(request.getQueryString())){
			codeRedictDestion = codeRedictDestion+"?"+codeToString(request.getQueryString());
		}
		//检测用户浏览器是否为移动端浏览器
		if(request.getHeader("user-agent").indexOf("Android")>0||request.getHeader("user-agent").indexOf("Adr")>0||request.getHeader("user-agent").indexOf("iPhone")>0){
			if(request.getSession().getAttribute("weChatMobileWidth")!=null){
				response.sendRedirect(codeRedictDestion);
			}else if(request.getParameter("weChatGetMobileWidth")!=null){
				//session存储手机宽度，跳转回原来要去的页面
				request.getSession().setAttribute("weChatMobileWidth", request.getParameter("weChatGetMobileWidth"));
				// Cutting one character before the parameter name drops its '?' or '&' and all
				// after it, e.g. "/p.jsp?a=1&weChatGetMobileWidth=375" becomes "/p.jsp?a=1".
				codeRedictDestion = codeRedictDestion.substring(0, codeRedictDestion.indexOf("weChatGetMobileWidth")-1);
				response.sendRedirect(codeRedictDestion);
			}else{
				//直接跳转这个页面去获取当前手机的宽度，并确定重定向地址
				request.setAttribute("realPath", request.getRequestURI().toString()+"?"+codeToString(request.getQueryString()));
				RequestDispatcher dispatcher = request.getRequestDispatcher("/weChatMobilePage/weChatGetWidthPage.jsp");
				dispatcher.forward(request, response);
			}
		}else{
			response.sendRedirect(codeRedictDestion);
		}
	}

	public void init(FilterConfig arg0) throws ServletException {
		
	}
	/**
	 * Encodes the text as ISO-8859-1 bytes and decodes them with the platform default charset; on
	 * any exception the input comes back unchanged.
	 */
	private String codeToString(String str) { 
        String strString=str; 
        try { 
            byte[] tempB; 
            tempB = strString.getBytes("ISO-8859-1"); 
            strString = new String(tempB); 
            return strString; 
        } catch (Exception e) { 
            return strString; 
        } 
    }
	
}
