/*
 * Runs a scan-to-login flow, picking the branch from the "method" request parameter. createCode
 * stores a new ScanEntity through ScanDao and returns its uuid, and printCode renders that uuid
 * with the site's base URL as a PNG QR code. The static addUUID records a user code on a stored,
 * unexpired uuid. check is then polled with the uuid: once a user code is present it logs that
 * user in without a password and deletes the record, so ScanDao is the state shared across these
 * requests.
 */
package com.garrafen.scan;

import com.garrafen.scan.dao.ScanDao;
import com.garrafen.scan.entity.ScanEntity;
import com.garrafen.scan.tools.TwoDimensionCode;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScanServlet extends HttpServlet
{

	private static final long serialVersionUID = 1L;

	/**
	 * 扫码登陆Servlet的入口方法
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// 确定业务标示
		String method = req.getParameter("method");
		// Only a non-null result is written as text, so printCode, which streams its own image,
		// and any unknown method leave the body to be written elsewhere or empty.
		String mess = null;
		if ("createCode".equals(method))// 创建二维码
		{
			mess = createCode(req, res);
		}
		else if ("printCode".equals(method))// 二维码
		{
			printCode(req, res);
		}
		else if("loginByCode".equals(method))//二维码登陆
		{
			mess = loginByCode(req, res);
		}
		else if("check".equals(method))//检查二维码登陆状态
		{
			mess = check(req, res);
		}
		// 回送结果
		if (mess != null)
		{
			// The encoding is set before getWriter so the Chinese messages are sent as UTF-8.
			res.setCharacterEncoding("UTF-8");
			PrintWriter out = res.getWriter();
			out.print(mess);
			out.flush();
			out.close();
		}
	}

	// 创建并保存用户回话标示
	private String createCode(HttpServletRequest req, HttpServletResponse res)
	{
		ScanEntity po = ScanEntity.createEntity();
		ScanDao.saveScan(po);
		return po.getUuid();
	}

	// 输出二维码图片
	private void printCode(HttpServletRequest req, HttpServletResponse res)
	{
		String uuid = req.getParameter("uuid");
		
		StringBuffer path = req.getRequestURL();
		String servletPath = req.getServletPath();
		// indexOf finds the first occurrence of the servlet path, so a request URL ending in
		// /app/scan with servlet path /scan keeps everything up to /app.
		String url = path.substring(0, path.indexOf(servletPath));
		// Both values are escaped so quotes or backslashes cannot break the JSON; a missing uuid
		// gives escapeJson null, which concatenates as the text null.
		String codeMess = "{\"url\":\"" + escapeJson(url) + "\",\"uuid\":\"" + escapeJson(uuid) + "\"}";
		res.setContentType("image/png");
		try
		{
			ServletOutputStream output = res.getOutputStream();
			TwoDimensionCode handler = new TwoDimensionCode();
			handler.encoderQRCode(codeMess, output, "png", 7);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private String check(HttpServletRequest req, HttpServletResponse res)
	{
		StringBuffer sb = new StringBuffer();
		
		try
		{
			String uuid = req.getParameter("uuid");
			if(StringTool.isEmpty(uuid))
			{
				throw new ScanException("用户回话标示（uuid）不能为空！");
			}
			ScanEntity po = ScanDao.getScan(uuid);
			//验证用户标示是否存在
			if(po==null)
			{
				throw new ScanException("用户回话标示（uuid）不存在！");
			}
			//验证用户标示是否已失效
			long now = Calendar.getInstance().getTimeInMillis();
			String limtTemp = po.getLimitTime();
			// The limit is stored as text holding epoch milliseconds; text that cannot be parsed
			// throws, and the catch below turns it into a false result.
			if(now>Double.parseDouble(limtTemp))
			{
				throw new ScanException("Error_TimeExpire", "回话标示已过期！");
			}
			//验证是否登陆，并尝试登陆
			String userCode = po.getLoginerCode();
			// An empty code or the literal text "null" means no one has scanned yet, so the client
			// gets false without an error code.
			if(StringTool.isEmpty(userCode)||"null".equals(userCode))
			{
				sb.append("{\"result\":false,\"message\":\"未登录！\"}");
			}
			else
			{
				// 手机二维码登陆
				User.loginNoPass(userCode);
				//删除登陆成功的uuid
				ScanDao.delScan(po);
				sb.append("{\"result\":true,\"message\":\"登录成功！\"}");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// An expired uuid, for example, yields result false, its message and errorCode
			// Error_TimeExpire.
			sb.append("{\"result\":false");
			String message = e.getMessage();
			if(!StringTool.isEmpty(message))
			{
				sb.append(",\"message\":\"").append(message).append("\"");
			}
			if(e instanceof ScanException)
			{
				ScanException ee = (ScanException) e;
				String errorCode = ee.getErrorCode();
				if(!StringTool.isEmpty(errorCode))
				{
					sb.append(",\"errorCode\":\"").append(errorCode).append("\"");
				}
			}
			sb.append("}");
		}
				
		return sb.toString();
	}
	
	// 转义JSON字符串值中的特殊字符
	private static String escapeJson(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			}
			else if (c < 0x20)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	//登陆
	private String loginByCode(HttpServletRequest req, HttpServletResponse res)
	{
		StringBuffer sb = new StringBuffer();
		
		return sb.toString();
	}

	/**
	 * Runs the same existence and expiry checks as check, then saves the user code so the next
	 * check logs that user in; it returns true or throws ScanException.
	 */
	public static boolean addUUID(String uuid,String userCode) throws ScanException
	{
		if(StringTool.isEmpty(userCode))
		{
			throw new ScanException("用户ID不能为空！");
		}
		if(StringTool.isEmpty(uuid))
		{
			throw new ScanException("用户回话标示（uuid）不能为空！");
		}
		ScanEntity po = ScanDao.getScan(uuid);
		//验证用户标示是否存在
		if(po==null)
		{
			throw new ScanException("用户回话标示（uuid）不存在！");
		}
		//验证用户标示是否已失效
		long now = Calendar.getInstance().getTimeInMillis();
		String limtTemp = po.getLimitTime();
		if(now>Double.parseDouble(limtTemp))
		{
			throw new ScanException("Error_TimeExpire", "回话标示已过期！");
		}
		po.setLoginerCode(userCode);
		ScanDao.saveScan(po);
		return true;
	}

}
