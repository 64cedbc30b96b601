/*
 * Holds the settings of a tree cell: a linked app, an open-level count kept as a string, and
 * whether nodes show check boxes, each read and written through a plain getter and setter.
 */
package com.dormetia.pms.platform.form.service.cell.ins;

import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.service.FormCell;

public class TreeIns extends FormCell {
	private LinkApp linkApp;
	private String openLevelCount;
	private boolean showCheckBox;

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

}
