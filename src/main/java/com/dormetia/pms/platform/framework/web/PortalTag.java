/*
 * JSP tag that lists the portals stored in JXD7_PM_PORTAL as labelled checkboxes, three per table
 * row, in descending SHOWORDER. getDefaultPortal separately reads the rows flagged as default and
 * packs their codes and names into one string.
 */
package com.dormetia.pms.platform.framework.web;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class PortalTag extends TagSupport
{
	private static final long serialVersionUID = 1710942977243010746L;
	private static Logger log = Logger.getLogger(FrameworkTag.class);
	public int doEndTag() throws JspException
	{
		JspWriter out = pageContext.getOut();
		RowSet rs = null;
		String portalName = "";
		String portalCode = "";
		try
		{
			String sql = "SELECT SHEETNAME, PORTALCODE, PORTALPATTERNID, URL FROM JXD7_PM_PORTAL ORDER BY SHOWORDER DESC";
			rs = DbOper.executeQuery("defaultds", sql);
					
			StringBuffer output = new StringBuffer();
			int index = 0;
			while(rs != null && rs.next())
			{
				portalName = rs.getString("SHEETNAME");
				portalCode = rs.getString("PORTALCODE");
				
				// A new row starts at every third item, and the previous row is closed first
				// unless this is the first item. Example: seven portals open rows at items 0, 3
				// and 6, and the tr after the loop closes the last one.
				if(index % 3 == 0)
				{
					if(index != 0)
						output.append("</tr>");
					output.append("<tr>");
				}
				
				output.append("<td>");
				output.append("<input type='checkbox' id='module_").append(portalCode);
				output.append("' " + "value='").append(portalName).append("' />");
				output.append("&nbsp;<label for='module_").append(portalCode).append("'>");
				output.append(portalName + "(" + portalCode + ")");
				output.append("</label>");
				output.append("</td>");
				index++;
			}
			// With no rows nothing at all is written, not even an empty row.
			if(index > 0)
				output.append("</tr>");
			
			out.println(output.toString());
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage());
			JspException jspExp = new JspException(ex);
			throw jspExp;
		}
		return super.doEndTag();
	}
	
	public String getDefaultPortal()
	{
		RowSet rs = null;
		String portal = "";
		String portalName = "";
		String portalCode = "";
		try
		{
			String sql = "SELECT SHEETNAME, PORTALCODE FROM JXD7_PM_PORTAL WHERE ISDEFAULT = '1' ORDER BY SHOWORDER DESC";
			rs = DbOper.executeQuery("defaultds", sql);
			// Codes and names are collected into two parallel comma-separated lists; the trailing
			// commas are trimmed below.
			while(rs != null && rs.next())
			{
				portalName += rs.getString("SHEETNAME") + ",";
				portalCode += rs.getString("PORTALCODE") +",";
			}
			if(portalName.length() > 0 && portalName.endsWith(","))
			{
				portalName = portalName.substring(0, portalName.length()-1);
			}
			if(portalCode.length() > 0 && portalCode.endsWith(","))
			{
				portalCode = portalCode.substring(0, portalCode.length()-1);
			}
			// The result is codes@names; for example, rows (A, Home) and (B, News) give
			// A,B@Home,News. The result is an empty string when no default row exists.
			if(portalName.length() > 0 && portalCode.length() > 0)
			{
				portal = portalCode + "@" +portalName;
			}
			return portal;
		}
		catch (SQLException e)
		{
			// SQL errors are only logged, and the caller then gets an empty string, the same as
			// when there is no default.
			log.error(e.getMessage());
		}
		return "";
	}
}
