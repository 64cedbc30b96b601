/*
 * JSP tag that builds the page header from layout cells read from the database. doEndTag loads the
 * cells of one fixed pattern ordered by X1 then Y1. It turns each row into a map of position and
 * alignment values and sorts the maps into the top panel or the toolbar panel by area name. If no
 * usable row is found, it writes a script that sends the browser to the default index page
 * instead. getTopPanel and getToolBarPanel wrap the lists in divs, getItem emits one table cell
 * per map and dispatches on the cell name to a per-item writer, and getCellPosition completes the
 * shared style and align attributes. contextPath and logo are instance fields set at the start of
 * doEndTag, so the item writers rely on doEndTag having run first.
 */
package com.dormetia.pms.platform.framework.web;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class FrameworkTag extends TagSupport
{
	private static final long serialVersionUID = -5756746419387182647L;
	private static Logger log = Logger.getLogger(FrameworkTag.class);
	/**
	 * Request context path, set in doEndTag and used by getRemindItem to prefix the reminder image
	 * URL.
	 */
	private String contextPath = "";
	/**
	 * The starting value is replaced by the "logo" config entry on each doEndTag; a "logo" cell's
	 * ASSITINFO only fills it when that entry is empty.
	 */
	private String logo = "/pms/platform/image/toolbar.png";
	public int doEndTag() throws JspException
	{
		//标题
		logo = Global.getConfig("logo");
		
		JspWriter out = pageContext.getOut();
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		//工程路径
		contextPath = request.getContextPath();
		
		Map cellMap = null;
		RowSet rs = null;
		try
		{
			// Only cells of this one pattern are read, and ordering by X1 then Y1 fixes the
			// left-to-right order in which the items are emitted.
			String sql = "SELECT DISTINCT A.CELLNAME, B.AREANAME, A.X1, A.Y1, A.WIDTH, A.HEIGHT, A.ASSITINFO, A.WIDTHSCALE" +
								" FROM [S].JXD7_PM_PATTERNCELL A, [S].JXD7_PM_AREAINFO B" +
								" WHERE A.AREAID = B.AREAID AND A.PATTERNID = B.PATTERNID" +
								" AND (A.PATTERNID = '0BBEE455-1794-4A19-B597-758FB6AC4382')" +
								" ORDER BY A.X1,A.Y1";
			
			rs = DbOper.executeQuery("defaultds", sql);
			
			List topPanelItem = new ArrayList();
			List toolBarPanelItem = new ArrayList();
			
			// Stays true until some row reaches the end of the loop body; a "logo" row consumed by
			// the continue below does not count, so a pattern holding only that row still triggers
			// the redirect.
			boolean wasNull = true;
			while(rs != null && rs.next())
			{
				cellMap = new HashMap();
				//单元格模板名称
				String itemId = rs.getString("CELLNAME");
				cellMap.put("itemId", itemId);
				//左坐标
				cellMap.put("left", rs.getString("X1"));
				//上坐标
				cellMap.put("top", rs.getString("Y1"));
				//宽度
				cellMap.put("width", rs.getString("WIDTH"));
				//高度
				cellMap.put("height", rs.getString("HEIGHT"));
				//百分比宽度
				cellMap.put("widthscale", rs.getString("WIDTHSCALE"));
				
				// The logo row is taken out of the layout only when no logo was configured;
				// otherwise it falls through as an ordinary cell, which getItem renders as an
				// empty td because no item writer matches its name.
				if(StringTool.isEmpty(logo) && "logo".equals(itemId))
				{
					if(rs.getString("ASSITINFO") != null && !"".equals(rs.getString("ASSITINFO")))
					{
						logo = rs.getString("ASSITINFO");
					}
					continue;
				}
				
				//附加信息：水平对齐;文字显示位置
				String assitinfo = rs.getString("ASSITINFO");
				if(assitinfo != null)
				{
					// ASSITINFO is stored like an array literal, so quotes and brackets are
					// stripped before splitting. Example: ["x","right","center","bottom"] becomes
					// x,right,center,bottom, giving cellAlign right, textAlign center and
					// cellValign bottom; element 0 is not used.
					assitinfo = StringTool.replace(assitinfo, "\"", "");
					assitinfo = StringTool.replace(assitinfo, "[", "");
					assitinfo = StringTool.replace(assitinfo, "]", "");
					String[] cellInfo = assitinfo.split(",");
					if(cellInfo.length > 1)
					{
						//单元格水平对齐方式
						cellMap.put("cellAlign", cellInfo[1]);
					}
					if(cellInfo.length > 2)
					{
						//文字显示位置
						cellMap.put("textAlign", cellInfo[2]);
					}
					if(cellInfo.length > 3)
					{
						//单元格上下对齐方式
						cellMap.put("cellValign", cellInfo[3]);
					}
				}
				
				// A row whose area is neither panel is left out of the output but still clears
				// wasNull.
				String panelId = rs.getString("AREANAME");
				if("topPanel".equals(panelId))
				{
					topPanelItem.add(cellMap);
				}
				if("toolBarPanel".equals(panelId))
				{
					toolBarPanelItem.add(cellMap);
				}
				wasNull = false;
			}	
			
			// Return right after writing the redirect script so that neither panel is rendered.
			if(wasNull)
			{
				String defaultPage = contextPath + "/pms/platform/index_default.jsp";
				out.println("<script>window.location.href=\""+ defaultPage +"\"</script>");
				return 0;
			}
			
			StringBuffer output = new StringBuffer();
			
			getTopPanel(topPanelItem, output);
			
			getToolBarPanel(toolBarPanelItem, output);
			
			out.println(output.toString());
		}
		catch (Exception ex)
		{
			// Any failure, whether in the query, the row reads or the writer, is logged and
			// rethrown wrapped in a JspException.
			log.error(ex.getMessage());
			JspException jspExp = new JspException(ex);
			throw jspExp;
		}
      return super.doEndTag();
   }
	
	private void getTopPanel(List topPanelItem, StringBuffer output)
	{
		output.append("<div id='topPanel' class='logo'>");
			
		List topUpList = new ArrayList();
		List topDownList = new ArrayList();
		for(int i=0; i<topPanelItem.size(); i++)
		{
			Map cellMap = (Map)topPanelItem.get(i);
			// A missing cellValign defaults to top; a value other than top or bottom (case
			// ignored) leaves the cell out of both lists.
			String cellValign =  cellMap.get("cellValign")!= null? cellMap.get("cellValign").toString() : "top";
			if("top".equalsIgnoreCase(cellValign))
				topUpList.add(cellMap);
			if("bottom".equalsIgnoreCase(cellValign))
				topDownList.add(cellMap);	
		}
		
		if(topUpList.size() > 0)
		{
			output.append("<div id='topArea' style='width:100%;'>");
			getItem(topUpList, output);
			output.append("</div>");
		}
		if(topDownList.size() > 0)
		{
			// The bottom area is absolutely positioned against the panel's bottom edge, while the
			// top area flows normally.
			output.append("<div id='bottomArea' style='width:100%;position:absolute;bottom:0px;margin-bottom:0px;'>");
			getItem(topDownList, output);
			output.append("</div>");
		}
		
		output.append("</div>");
	}
	
	private void getToolBarPanel(List toolBarPanelItem, StringBuffer output)
	{
		output.append("<div id='toolBarPanel' class='toolBar'><table><tr>");
		getItem(toolBarPanelItem, output);
		output.append("</tr></table></div>\r\n");
	}
	
	private void getItem(List cellList, StringBuffer output)
	{
		for(int i=0; i<cellList.size(); i++)
		{
			Map cellMap = (Map)cellList.get(i);
			
			// Every map gets a td even when its name matches none of the writers below, which
			// leaves an empty cell.
			String itemId = cellMap.get("itemId").toString();
			output.append("<td nowrap>");
			
			if("iconItem".equals(itemId))
				getIconItem(cellMap, output);
			
			if("timeItem".equals(itemId))
				getTimeItem(cellMap, output);
			
			if("remindItem".equals(itemId))
				getRemindItem(cellMap, output);
			
			if("loginItem".equals(itemId))
				getLoginItem(cellMap, output);
			
			if("menuItem".equals(itemId))
				getMenuItemItem(cellMap, output);
			
			output.append("</td>");
		}
	}
	
	private void getIconItem(Map cellMap, StringBuffer output)
	{
		// The style attribute is opened here and closed by getCellPosition, which also appends the
		// align attribute before the closing bracket below.
		output.append("<div id='iconItem' style='margin-top:10px;");
		getCellPosition(cellMap, output);
		output.append(" >\r\n");
		output.append("<a href='#' title='返回首页' class='home'");
		output.append("onclick='Viewer.loadDesktop();'>");
		output.append("</a>&nbsp;&nbsp;\r\n");
		output.append("<a href='#' title='切换用户' class='qiehuan'");
		output.append("onclick='Viewer.showLogin(this);'>");
		output.append("</a>&nbsp;&nbsp;\r\n");
		output.append("<a href='#' title='修改密码' class='gaimi' ");
		output.append("onclick='Viewer.showPassword(this);'>");
		output.append("</a>&nbsp;&nbsp;\r\n");
		output.append("<a href='#' title='帮助' class='help' ");
		output.append("onclick='Viewer.loadHelp();'>");
		output.append("</a>&nbsp;&nbsp;\r\n");
		output.append("<a href='#' title='用户自定义设置' class='config' ");
		output.append("onclick='Viewer.showTabSet();'>");
		output.append("</a>&nbsp;&nbsp;\r\n");
		output.append("<a href='#' title='注销'  class='zhuxiao' ");
		output.append("onclick=\"Viewer.logout();\">");
		output.append("</a>&nbsp;&nbsp;\r\n");
		output.append("</div>\r\n");
	}
	private void getTimeItem(Map cellMap, StringBuffer output)
	{
		output.append("<div id='timeItem' style='");
		getCellPosition(cellMap, output);
		output.append(" >\r\n");
		output.append("<span id='tTime' format='yy年mm月dd日 we'></span>\r\n");
		output.append("</div>\r\n");
	}
	private void getRemindItem(Map cellMap, StringBuffer output)
	{
		output.append("<div id='remindItem' style='width:30px;");
		getCellPosition(cellMap, output);
		output.append(" >\r\n");
		output.append("<img style='cursor:hand;display:none' id='remind' onclick='Viewer.loadPending();' ");
		// contextPath must already have been set by doEndTag, or the image URL loses its context
		// prefix.
		output.append("src='").append(contextPath);
		output.append("/pms/platform/image/tixinga_1.gif' width='13' height='16'>\r\n");
		output.append("</div>\r\n"); 
	}
	private void getLoginItem(Map cellMap, StringBuffer output)
	{
		output.append("<div id='loginItem' style='");
		getCellPosition(cellMap, output);
		output.append(" >\r\n");
		output.append("<span id='loginInfo' format='CURRUSER[CURRDEPT]'></span>\r\n");
		output.append("</div>\r\n");
	}
	private void getMenuItemItem(Map cellMap, StringBuffer output)
	{
		// Defaults to right here, unlike the center default in getCellPosition; cellAlign and
		// widthscale are not applied to this item.
		String textAlign =  cellMap.get("textAlign")!= null? cellMap.get("textAlign").toString() : "right";
		output.append("<div id='menuItem' style='overflow-x:hidden;'");
		output.append(" >\r\n");
		output.append("<table>\r\n");
		output.append("<tr>\r\n");
		output.append("<td align='").append(textAlign);
		output.append("' id='moduleList'></td>\r\n");
		output.append("</tr>\r\n");
		output.append("</table>\r\n");
		output.append("</div>\r\n");
		
		// Closes the td that getItem opened and starts a second cell for the scroll arrows;
		// getItem's closing tag then ends this second cell.
		output.append("</td>");
		output.append("<td nowrap style=''>");
		output.append("<div id='menuFlow' style='float: right;' >\r\n");
		// Each click or double click on an arrow shifts the menuItem div's scroll position by 50
		// pixels.
		output.append("<img src='pms/platform/image/menuToLeft.gif' ondblclick='menuItem.scrollLeft-=50;' onclick='menuItem.scrollLeft-=50;' style='width:9;cursor:hand' />\r\n");
		output.append("<img src='pms/platform/image/menuToRight.gif' ondblclick='menuItem.scrollLeft+=50;' onclick='menuItem.scrollLeft+=50;' style='width:9;cursor:hand' />\r\n");
		output.append("</div>\r\n");
	}
	private void  getCellPosition(Map cellMap, StringBuffer output)
	{
		String cellAlign =  cellMap.get("cellAlign")!= null? cellMap.get("cellAlign").toString() : "left";
		String textAlign =  cellMap.get("textAlign")!= null? cellMap.get("textAlign").toString() : "center";
		String widthscale =  cellMap.get("widthscale")!= null? cellMap.get("widthscale").toString() : "";
		// The literal text "null" is treated like an absent value, so no width is written.
		// Example: widthscale 30% with no alignment info appends width:30%;float:left;'
		// align='center' .
		if(!"".equals(widthscale) && !"null".equals(widthscale))
		{
			output.append("width:").append(widthscale).append(";");
		}
		output.append("float:").append(cellAlign).append(";' ");
		output.append("align='").append(textAlign).append("' ");
	}
}
