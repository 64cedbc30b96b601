/*
 * Menu item handed to the front end. setTarget and setLink derive their values from raw menu
 * settings rather than storing them as given.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.tool.StringTool;

/**
 * 前台使用的菜单项
 */
public class JsMenu {
	private String id;
	private String text;
	private String target;
	private String functionId;
	private String link;
	private String contion;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTarget() {
		return target;
	}

	// 按打开方式设置目标窗口
	public void setTarget(String openTypeId) {
		// A null or blank open type counts as 0 and falls to "tab", as does any code outside 2 to
		// 7; non-numeric text throws NumberFormatException.
		int openType = 0;
		if (openTypeId != null && openTypeId.trim().length() > 0) {
			openType = Integer.parseInt(openTypeId.trim());
		}
		if (openType == 2) {
			target = "main";
		} else if (openType == 3) {
			target = "open";
		} else if (openType == 4) {
			target = "_blank";
		} else if (openType == 5) {
			target = "collapseWest";
		} else if (openType == 6) {
			target = "hideWest";
		} else if (openType == 7) {
			target = "_parent";
		} else {
			target = "tab";
		}
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getLink() {
		return link;
	}

	// 由地址、参数、应用、模式、流程组成菜单链接
	public void setLink(String url, String patternId, String appId, String workflowId, String argument) {
		// Example: url "a.jsp", argument "x=1" and patternId "p1" give "a.jsp?x=1&p=p1", while no
		// argument with appId "7" gives "a.jsp?&appID=7". Without a url the link is the processed
		// argument alone and the ids are dropped; with nothing set it is "".
		StringBuffer str = new StringBuffer();
		if (argument != null && argument.trim().length() > 0) {
			// "[menu." markers are shortened to "[" before StringTool.replaceKeyWord processes the
			// argument.
			argument = StringTool.replaceKeyWord(argument.replace("[menu.", "["));
		}
		if (url != null && url.trim().length() > 0) {
			str.append(url);
			StringBuffer temp = new StringBuffer("?");
			if (argument != null && argument.trim().length() > 0) {
				temp.append(argument);
			}
			if (appId != null && appId.trim().length() > 0) {
				temp.append("&appID=").append(appId);
			}
			if (patternId != null && patternId.trim().length() > 0) {
				temp.append("&p=").append(patternId);
			}
			if (workflowId != null && workflowId.trim().length() > 0) {
				temp.append("&f=").append(workflowId);
			}
			// The query part is added only when something followed the "?".
			if (temp.length() > 1) {
				str.append(temp);
			}
		} else if (argument != null && argument.trim().length() > 0) {
			str.append(argument);
		}
		link = str.toString();
	}

	public String getContion() {
		return contion;
	}

	public void setContion(String contion) {
		this.contion = contion;
	}
}
