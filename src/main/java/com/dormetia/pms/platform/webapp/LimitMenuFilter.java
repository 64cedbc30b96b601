/*
 * Enforces per-menu access rights on each request and logs every decision. doFilter first decides
 * whether checking is on: the isMenuLimitControl setting must be "1", or SECURITY_AUDIT is "true",
 * which forces "1". Checks run only for HTTP requests while a user is logged in. checkLimit asks
 * the ILimitMenuServer obtained in init for the menu entries that match the servlet path and
 * parameters. The request is passed on only if the service grants the user those entries, and each
 * grant or denial is written to PlatformLogger. Without the service or any matching entries, the
 * request is allowed.
 */
package com.dormetia.pms.platform.webapp;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.PlatformLogger;
import com.dormetia.pms.platform.limitmenu.po.LimitMenu;
import com.dormetia.pms.platform.limitmenu.service.ILimitMenuServer;
import com.dormetia.pms.platform.organize.User;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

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
 * 获取菜单Url和权限的对应关系。
 * 
 */
public class LimitMenuFilter implements Filter {
    // 菜单权限log日志，用于排查错误
    private static Logger log = Logger.getLogger(LimitMenuFilter.class);

    /**
     * Static, so the service set by init is shared by every instance of this filter. It stays null
     * if init failed.
     */
    private static ILimitMenuServer limitMenuServer = null;

    /*
     * 释放filter
     */
    public void destroy() {
    }

    /*
     * 过滤未授权的url
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        // Must run before any parameter is read, which happens below, or the GBK decoding would
        // not apply.
        request.setCharacterEncoding("GBK");
        response.setCharacterEncoding("GBK");

        String isMenuLimitControl = Global.getConfig("isMenuLimitControl");
        // 获取是否启用安全审计系统配置
        String securityAudit = Global.getConfig("SECURITY_AUDIT");
        // 如果启用，需要加限制菜单
        if ("true".equalsIgnoreCase(securityAudit))
            isMenuLimitControl = "1";
        if (request instanceof HttpServletRequest
                && response instanceof HttpServletResponse) {

            HttpServletRequest req = (HttpServletRequest) request;
            HttpServletResponse resp = (HttpServletResponse) response;

            // 此用户回话id
            String uuid = (String) Global.getContext().getSession("USERUUID");
            StringBuffer url = req.getRequestURL();
            // 用于保存访问的资源信息
            Enumeration<String> names = request.getParameterNames();
            url.append("?");
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                String value = request.getParameter(name);
                url.append("&").append(name);
            }
            // 判断是否启用菜单权限控制
            if ("1".equals(isMenuLimitControl)
                    && User.getCurrentUser() != null) {
                // 采用try catch语句，方便找出错误
                boolean result = false;
                // Any failure during the check is logged and rethrown as a ServletException, so
                // the request is not passed on.
                try {
                    result = checkLimit(req, resp);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    log.error("获取用户菜单权限异常！", e1);
                    throw new ServletException("获取用户菜单权限异常！", e1);
                }
                if (result) {
                    log.info("用户会话id：" + uuid + "\n访问资源,允许：" + url);
                    chain.doFilter(request, response);
                } else {
                    log.info("用户会话id：" + uuid + "\n访问资源,被禁止：" + url);
                    // A denied request is rejected with an exception instead of a written
                    // response, leaving the error page to the container.
                    throw new ServletException("您没有权限访问该菜单！");
                }
            } else {
                // With no logged-in user, or with checking off, the request always proceeds; only
                // the log text differs.
                if (User.getCurrentUser() == null) {
                    log.info("无法获取当前登录用户，用户会话id：" + uuid + "\n访问资源,允许：" + url);
                    chain.doFilter(request, response);
                } else {
                    log.info("未启用菜单权限控制，用户会话id：" + uuid + "\n访问资源,允许：" + url);
                    chain.doFilter(request, response);
                }
            }

        } else {
            // Non-HTTP requests skip the check entirely.
            chain.doFilter(request, response);

        }
    }

    /*
     * 初始化limitMenuServer
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        // If the service lookup fails, only a warning is logged. checkLimit then allows every
        // request.
        try {
            // 从base72中获取服务
            limitMenuServer = (ILimitMenuServer) Factory.getService(
                    Const.LAYER.CORE, ILimitMenuServer.class);
        } catch (Exception e) {
            log.warn("初始化菜单权限server出错。");
        }

    }

    /*
     * 判断是否有权限
     */
    public boolean checkLimit(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // A missing service lets the request through and logs the same warning as init.
        if (limitMenuServer != null) {
            // 获取请求的url,获取请求访问的路径
            String url = request.getServletPath();

            // 获取的参数
            Map param = request.getParameterMap();

            // Matches menu entries by servlet path, which excludes context path and query string,
            // and by the full parameter map.
            List<LimitMenu> limitMenus = limitMenuServer.getLimitMenu(url,
                    param);
            User user = User.getCurrentUser();

            // No matching menu entry means the URL is not access-controlled, so the method falls
            // through to return true.
            if (limitMenus != null && limitMenus.size() > 0) {

                boolean hasLimit = limitMenuServer.isUserHasLimit(limitMenus,
                        user);
                // The servlet parameter map holds String[] values, so the first "p" and "s" values
                // become the IDs passed to PlatformLogger. A missing parameter leaves an empty
                // string.
                Object p = param.get("p");
                String PId = "";
                String SId = "";
                if (p != null) {
                    PId = ((String[]) p)[0];
                }
                Object s = param.get("s");
                if (s != null) {
                    SId = ((String[]) s)[0];
                }

                if (hasLimit) { // 允许访问
                    for (LimitMenu limitMenu : limitMenus) {
                        // On a grant, only entries marked both for logging and as limited are
                        // recorded as allowed.
                        if (limitMenu.isNeedLog() && limitMenu.isLimit()) {
                            PlatformLogger.log(PId, SId, "访问允许："
                                    + limitMenu.getMenuName(), PlatformLogger.ASSESSALLOW);
                        }
                    }
                    return true;
                } else { // 禁止访问
                    for (LimitMenu limitMenu : limitMenus) {
                        // On a denial, only loggable entries whose isLimit is false are recorded
                        // as blocked.
                        if (limitMenu.isNeedLog() && !limitMenu.isLimit()) {
                            PlatformLogger.log(PId, SId, "访问禁止："
                                    + limitMenu.getMenuName(), PlatformLogger.ASSESSBLOCK);
                        }
                    }

                    return false;

                }

            }
        } else {
            log.warn("初始化菜单权限server出错。");
        }

        return true;
    }
}
