/*
 * Serializable drop-down option: the stored value, its display text and a selected flag;
 * setOptionValue fills the value and setOptionText the display text.
 */
package com.dormetia.pms.platform.form.model;

import java.io.Serializable;

public class DropDownOptionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String optionValue; // 键值
	private String optionText; // 文本值
	private boolean selected;

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionkey) {
		this.optionValue = optionkey;
	}

	public String getOptionText() {
		return optionText;
	}

	public void setOptionText(String optionValue) {
		this.optionText = optionValue;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
