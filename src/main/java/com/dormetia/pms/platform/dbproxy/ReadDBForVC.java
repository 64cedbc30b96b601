/*
 * Servlet that takes an optional data source name from the POST parameter h_dataSourceName,
 * falling back to "defaultds" when it is absent, and hands the request and response to
 * ExecuteRequestOper to run.
 */
package com.dormetia.pms.platform.dbproxy;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReadDBForVC extends HttpServlet
{
	private static final long serialVersionUID = 832214177761290080L;

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		String dataSourceName = request
				.getParameter("h_dataSourceName");
		if (dataSourceName == null) dataSourceName = "defaultds";
		ExecuteRequestOper executeRqOper = new ExecuteRequestOper(request,
				response);
		executeRqOper.execute(dataSourceName);
	}
	
}
