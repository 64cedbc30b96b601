/*
 * Plain holder for one permission-controlled menu entry: its id and name, whether its use is
 * logged, and whether the current user may use it.
 */
package com.dormetia.pms.platform.limitmenu.po;

/**
 * 受权限控制的功能菜单（jxd7_xt_functionmenu）及当前用户是否有权限
 */
public class LimitMenu {
	private String menuId;
	private String menuName;
	private boolean needLog;
	/**
	 * limit holds the current user's permission result, not a setting of the menu.
	 */
	private boolean limit;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public boolean isNeedLog() {
		return needLog;
	}

	public void setNeedLog(boolean needLog) {
		this.needLog = needLog;
	}

	public boolean isLimit() {
		return limit;
	}

	public void setLimit(boolean limit) {
		this.limit = limit;
	}
}
