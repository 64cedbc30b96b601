/*
 * Settings holder for a pop-up tree form cell. It extends FormCell with the linked app's id and
 * LinkApp object, an expansion depth, a checkbox flag and popTableId, all kept as plain fields
 * behind getters and setters.
 */
package com.dormetia.pms.platform.form.service.minicell.ins;

import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.service.FormCell;

/** 微单元：弹出树形列表 **/
public class MiniPopTreeIns extends FormCell {
	private String appId;// 连接的信息应用ID
	private LinkApp linkApp;// 关联的树形信息应用
	/**
	 * Kept as text, so no numeric check or range applies when it is set.
	 */
	private String openLevelCount;// 最大展开层数
	private boolean showCheckBox;// 显示复选框
	/**
	 * Has no default and no checks, so it stays null until setPopTableId is called.
	 */
	private String popTableId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public LinkApp getLinkApp() {
		return linkApp;
	}

	public void setLinkApp(LinkApp linkApp) {
		this.linkApp = linkApp;
	}

	public String getOpenLevelCount() {
		return openLevelCount;
	}

	public void setOpenLevelCount(String openLevelCount) {
		this.openLevelCount = openLevelCount;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public String getPopTableId() {
		return popTableId;
	}

	public void setPopTableId(String popTableId) {
		this.popTableId = popTableId;
	}

}
