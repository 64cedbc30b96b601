/*
 * Carries the settings of one toolbar button: its id, name, enabled and disabled images, flags,
 * action, owner ids, type and display order. All of these are exposed through plain getters and
 * setters with no checks.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

public class ToolBarButton extends BaseClass {
	private String id;
	private String name;
	private String enImage;
	private String disImage;
	/**
	 * The visible and enabled flags start at 1, so a new button is shown and usable until set
	 * otherwise. The ints are stored as given with no range check.
	 */
	private int isVisible = 1;
	private int isEnable = 1;
	private String btnAction;
	private String patternId;// 所属的流程ID或表单ID
	/**
	 * Unlike patternId, this owner id is an int, so an unset button reports 0 here.
	 */
	private int cellId;// 所属的步骤ID或表单ID

	private int btnType;
	/**
	 * 界面显示排序
	 */
	private int showOrder;

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public String getBtnAction() {
		return this.btnAction;
	}

	public void setBtnAction(String action) {
		this.btnAction = action;
	}

	public int getCellId() {
		return cellId;
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public String getId() {
		return id;
	}

	/**
	 * 返回disImage
	 */
	public String getDisImage() {
		return this.disImage;
	}

	/**
	 * 设置disImage
	 */
	public void setDisImage(String imgSrcDisabled) {
		this.disImage = imgSrcDisabled;
	}

	/**
	 * 返回enImage
	 */
	public String getEnImage() {
		return this.enImage;
	}

	/**
	 * 设置enImage
	 */
	public void setEnImage(String imgSrcEnable) {
		this.enImage = imgSrcEnable;
	}

	/**
	 * 返回isEnable
	 */
	public int getIsEnable() {
		return this.isEnable;
	}

	/**
	 * 设置isEnable
	 */
	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	/**
	 * 返回isVisible
	 */
	public int getIsVisible() {
		return this.isVisible;
	}

	/**
	 * 设置isVisible
	 */
	public void setIsVisible(int isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * 返回name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}

	public int getBtnType() {
		return btnType;
	}

	public void setBtnType(int btnType) {
		this.btnType = btnType;
	}
}
