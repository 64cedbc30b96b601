/*
 * JSP tag that writes the menu tree as nested divs, starting from the children of the root
 * organisation id. getMenuHtml walks the list recursively and fetches each entry's children
 * through Menu.getChildMenu. An entry with children becomes a clickable outer div plus a hidden
 * inner container; any other entry becomes a plain leaf div. getLinkDiv writes the label div with
 * its link attributes.
 */
package com.dormetia.pms.platform.framework.web;

import com.dormetia.pms.platform.base.Constants;
import com.dormetia.pms.platform.organize.Menu;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class MenuTag extends TagSupport
{
	private static final long serialVersionUID = -5756746419387182647L;
	private static Logger log = Logger.getLogger(FrameworkTag.class);
	public int doEndTag() throws JspException
	{
		JspWriter out = pageContext.getOut();
		StringBuffer output = new StringBuffer();
		try
		{
			List firstMenuList = Menu.getChildMenu(Constants.rootOrganiseID);
			getMenuHtml(firstMenuList, output, 0);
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
	
	private void getMenuHtml(List menuList, StringBuffer output, int aIndex)
	{
		// index is the nesting depth, used as a CSS class suffix: top-level entries with children
		// get outdiv0, their nested parents outdiv1, and so on; the increment and decrement around
		// the recursive call restore it for the next sibling.
		int index = aIndex;
		for(int i=0; i<menuList.size(); i++)
		{
			Map menu = (Map)menuList.get(i);
			String menuid = menu.get("menuid").toString();
			List childMenuList = Menu.getChildMenu(menuid);
			//ID中不能带－
			String divid = menuid.replaceAll("-", "");
			output.append("<div align='left' id='").append(divid);
			if(childMenuList != null && childMenuList.size() > 0)
			{
				output.append("'  class='outdiv");
				output.append(index).append("' onclick='showDiv(IN_").append(divid).append(")'>");
				
				getLinkDiv(menu, output);
				
				output.append("</div>\r\n");
				output.append("<div style='display:none' align='left' id='IN_").append(divid);
				output.append("' class='indiv'>\r\n");
				index++;
				getMenuHtml(childMenuList, output, index);
				output.append("</div>\r\n");
				index--;
			}
			else
			{
				output.append("' class='indiv'>");
				getLinkDiv(menu, output);
				output.append("</div>\r\n");
			}
		}
	}
	
	private void getLinkDiv(Map menu, StringBuffer output)
	{
		output.append("<div class='linkdiv' id='").append(menu.get("menuid")).append("'");
		// Link attributes and the openLink handler are added only when url is present, non-empty
		// and not the literal text "null"; otherwise the label is plain text. The id here keeps
		// the hyphens.
		if(menu.containsKey("url") && menu.get("url") != null && !"".equals(menu.get("url").toString()) && !"null".equals(menu.get("url").toString()))
		{
			output.append(" link='").append(menu.get("url"));
			output.append("' text='").append(menu.get("menuname"));
			output.append("' target='").append(menu.get("target"));
			output.append("' onclick='openLink(this)'");
		}
		output.append(">&nbsp;&nbsp;").append(menu.get("menuname"));
		output.append("</div>\r\n");
		
	}
}
