/*
 * Servlet that invokes a named class method from request parameters and writes the outcome as JSON
 * or raw text. doPost gathers the "_p" arguments and resolves the class and method from "_c" and
 * "_m". It then applies a login check, a class restriction and an optional black or white list
 * before calling BeanTool.invokeMethod. The result, or the HTML-escaped error message, goes into a
 * JsTransObject that is rendered according to "_sender". GET requests are handled exactly like
 * POST.
 */
package com.dormetia.pms.platform.serviceBreak;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodCacheService;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodService;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Invoke extends HttpServlet {
	private static final long serialVersionUID = 7050627681287776609L;

	private static final Logger m_logger = Logger.getLogger(Invoke.class);

	public Invoke() {
		super();
	}

	public void init() throws ServletException {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// Must run before any parameter is read; otherwise the parameters would already be decoded
		// with the container's default encoding.
		request.setCharacterEncoding("UTF-8");

		Map paramList = new HashMap();
		Enumeration paramNames = request.getParameterNames();

		while (paramNames.hasMoreElements()) {
			String paramName = (String) paramNames.nextElement();
			// Only names starting with "_p" count as arguments, and their values are taken from
			// the global context rather than from this request object.
			if (paramName.startsWith("_p")) {
				paramList.put(paramName, Global.getContext().getParameter(paramName));
			}
		}

		int argSize = paramList.size();

		String replaceKeyWord = request.getParameter("_rk");

		String param = null;
		Class[] parTypes = new Class[argSize];
		Object[] args = new Object[argSize];
		// Arguments are looked up by position as _p0, _p1 and so on: _p0 and _p1 give two
		// arguments, while a name such as _px raises the count but leaves its slot's value null.
		for (int j = 0; j < argSize; j++) {
			parTypes[j] = String.class;
			param = (String) paramList.get("_p" + j);
			// Keyword replacement runs unless "_rk" is given with a value other than "true",
			// compared ignoring case.
			if (replaceKeyWord == null || replaceKeyWord.equalsIgnoreCase("true")) {
				param = StringTool.replaceKeyWord(param);
			}
			args[j] = BeanTool.parse(param);
		}

		// 构造返回对象
		JsTransObject jto = new JsTransObject();

		String _c = request.getParameter("_c");
		String _m = request.getParameter("_m");
		String _nr = request.getParameter("_nr");
		String methodName = null;
		String className = null;
		// Without "_m", "_c" carries both parts and is split at its last dot: "a.b.Cls.run" gives
		// class "a.b.Cls" and method "run".
		if (_m == null || _m.length() == 0) {
			if (_c != null && _c.length() != 0) {
				int index = _c.lastIndexOf(".");
				className = _c.substring(0, index);
				methodName = _c.substring(index + 1);
			}
		} else {
			className = _c;
			methodName = _m;
		}

		try {
			if (className == null) {
				throw new Exception("未指定调用方法的路径！");
			}

			// These classes and class-method pairs may be called without a logged-in user; every
			// other call needs a current user.
			if (className.startsWith("com.dormetia.pms.logoffservice")
					|| "com.dormetia.pms.platform.organize.User".equals(className)
					|| ("com.dormetia.pms.platform.form.service.FormInstance".equals(className) && "close"
							.equals(methodName))
					|| ("com.dormetia.pms.platform.form.service.cell.Tree".equals(className) && "getChildNodeArray"
							.equals(methodName))
					|| ("com.dormetia.pms.platform.form.service.minicell.MiniTree".equals(className) && "getChildNodeList"
							.equals(methodName))
					|| ("com.dormetia.pms.platform.form.service.cell.Upload".equals(className) && "show"
							.equals(methodName)
					) || "com.dormetia.pms.platform.tool.Base64".equals(className)
					|| ("com.dormetia.hussar.mobile.resouces.services.ResServices".equals(className) && "downLoadFile"
							.equals(methodName))
					|| ("com.dormetia.hussar.mobile.form.services.ServerMethod".equals(className) && "saveFile"
							.equals(methodName))) {

			} else {
				User curUser = User.getCurrentUser();
				if (curUser == null) {
					throw new Exception("您还没有登录或者登录超时,请重新登录！");
				}
			}

			// This applies to logged-in users too: DbOper is always refused, and so is any class
			// that BeanTool does not accept as a program class.
			if ("com.dormetia.pms.platform.data.DbOper".equals(className) || !BeanTool.isProgramClass(className)) {
				throw new Exception("你没有调用此方法的权限！");
			}

			// When the "blockorwhite" setting is absent, no list check is made at all.
			String blockorwhite = Global.getConfig("blockorwhite");
			String uuid = (String) Global.getContext().getSession("USERUUID");
			// 1：黑名单模式，2：白名单模式
			if (blockorwhite != null) {
				IClassMethodCacheService cacheService = (IClassMethodCacheService) Factory.getService(Const.LAYER.CORE,
						IClassMethodCacheService.class);
				IClassMethodService methodService = (IClassMethodService) Factory.getService(Const.LAYER.CORE,
						IClassMethodService.class);
				ClassMethodPo classMethod = cacheService.getFromCache(className, methodName);
				// A method seen for the first time is saved with status 0, and it is added to the
				// cache only when the save reports success.
				if (classMethod == null) {
					// 首次调用的方法登记下来
					classMethod = new ClassMethodPo();
					classMethod.setClassName(className);
					classMethod.setMethodName(methodName);
					classMethod.setStatus(0);
					boolean res = methodService.save(classMethod);
					if (res) {
						cacheService.addToCache(classMethod);
					}
				}
				// Mode "1" refuses only methods marked black, while mode "2" refuses any method
				// that is not marked white.
				if ("1".equalsIgnoreCase(blockorwhite)) {
					if (classMethod != null && classMethod.isBlack()) {
						m_logger.warn("用户会话id：" + uuid + "\n已阻止访问黑名单中方法：" + _c + " " + _m);
						throw new Exception("你没有调用此方法的权限！此方法已被设为黑名单。");
					}
				} else if ("2".equalsIgnoreCase(blockorwhite) && (classMethod == null || !classMethod.isWhite())) {
					m_logger.warn("用户会话id：" + uuid + "\n已阻止访问非白名单中方法：" + _c + " " + _m);
					throw new Exception("你没有调用此方法的权限！此方法未被设为白名单。");
				}
			}

			m_logger.info("用户会话id：" + uuid + "\n允许访问方法："
					+ _c + "\t" + _m);
			Object o = BeanTool.invokeMethod(className, methodName, args);
			jto.setValue(o);
			jto.setSuccess(true);
		} catch (Exception exp) {
			// The exception message is HTML-escaped before being added to the response messages,
			// and the success flag is not set on this path.
			String msg = exp.getMessage();
			if (!StringTool.isEmpty(msg)) {
				jto.addMsg(StringTool.escapeHtml(msg));
			}
			m_logger.error("调用函数: " + className + "." + methodName);
			m_logger.error(exp.getMessage());
			exp.printStackTrace();
		}
		// 如果_nr参数有值，则直接返回，不再渲染页面
		if (_nr == null) {
			// Reached only when "_nr" is absent. "VC" senders get plain JSON, which is also echoed
			// to standard output, and "page" senders get the raw value. All other senders get
			// BeanTool's JSON object form.
			PrintWriter out = response.getWriter();
			if ("VC".equals(request.getParameter("_sender"))) {
				String mess = BeanTool.toPureJson(jto);
				System.out.println("VC***********************************************************");
				System.out.println(mess);
				out.print(mess);
			} else if ("page".equals(request.getParameter("_sender"))) {
				out.print(jto.getValue());
			} else {
				out.print(BeanTool.toJsonObject(jto));
			}
			out.flush();
			out.close();
		}
	}

}
