/*
 * Servlet used only for its init hook: it loads log4j.properties through the platform Global and
 * applies it with PropertyConfigurator, the same step AppListener runs at context start.
 */
package com.dormetia.pms.platform.webapp;

import com.dormetia.pms.platform.base.Global;

import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.PropertyConfigurator;

public class Log4jInitServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		 Properties props = Global.loadProperties("log4j.properties");
		 PropertyConfigurator.configure(props);
	}
}
