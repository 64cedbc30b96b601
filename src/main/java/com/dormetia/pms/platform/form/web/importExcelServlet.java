/*
 * Reads an uploaded Excel file through CqExcelFile and returns its rows to the opening browser
 * window. The reply is a script that loads pms.js, sets window.returnValue to the rows as a JSON
 * string and closes the window. Parameter isexcel=2 selects the 2007-format reader, and any other
 * value selects the older reader. GET requests are handled exactly like POST.
 */
package com.dormetia.pms.platform.form.web;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class importExcelServlet
 */
public class importExcelServlet extends HttpServlet implements Servlet {
	private static Logger daoLogger = Logger
	.getLogger(importExcelServlet.class);

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// 读取上传的excel文件，按参数isexcel分xls或xlsx两种方法读取excel内容，返回一个List数组
		try {
			CqExcelFile excelFile = new CqExcelFile(request);
			List<HashMap<String, HashMap<String, String>>> listData = new ArrayList<HashMap<String, HashMap<String, String>>>();
			String state = request.getParameter("isexcel");
			// excel2007以上
			if ("2".equals(state)) {
				listData = excelFile.getDataInExcel07();				
			}
			else{				
				// excel2003以下
				listData = excelFile.getDataInExcel();
			}
			StringBuffer sb = new StringBuffer();
			sb
					.append("<script src='"
							+ Global.getName()
							+ "/pms/platform/pms.js'></script>"
							+ "<script>"
							+ "window.returnValue=\"");
			   // The rows pass through BeanTool.toJson and then StringTool.toJson, and the result
			   // is placed between the double quotes of the returnValue assignment.
			   sb.append(StringTool.toJson(BeanTool.toJson(listData)));
			sb.append("\";window.close();</script>");
			String str=sb.toString();
			response.getWriter().write(str);
		} catch (Exception exp) {// 出现异常时只记录日志
			StringBuffer logError = new StringBuffer(256);
			logError.append("可编辑列表导入数据失败, 错误为:").append(exp.getMessage());
			daoLogger.error(logError);
			exp.printStackTrace();
		}
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	// 生成该用户所有文件的文件名
	public String getfilename(HttpServletRequest request) {
		// The name is the user's name, the time to the second and ".xls", so two calls by one user
		// in the same second produce the same name.
		String userCode = User.getCurrentUser().getName();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String now_time = format.format(new Date());
		return userCode + now_time+".xls";
	}
	// 去掉字符串中的所有空格
	public String trimSpace(String str){		
		String temp="";
		    // Only the ASCII space character is dropped, and tabs and other whitespace stay; for
		    // example " a b " becomes "ab". A null argument throws.
		    for (int i=0;i<str.length();i++){
		      String ch=str.substring(i,i+1);
		      if (ch.equals("")||ch.equals(" ")){
		        continue;
		      }else{
		        temp=temp+ch;
		      }
		    }
		return temp;
	}
}
