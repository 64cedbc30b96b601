/*
 * Renders a multi-line text cell that reuses MiniTextbox, switching it to the "mini-textarea" tag
 * and the textarea element with a 1.5 line height.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

import java.util.HashMap;
import java.util.Map;

public class MiniTextArea extends MiniTextbox {

	public MiniTextArea(Form pattern){
		super(pattern);
		setTagInfo("mini-textarea");
		setBQInfo("textarea");
		setHg("line-height:1.5;");
	}

	/**
	 * Returns an empty map when there is no runtime cell at id. Otherwise "visible" is always set,
	 * "readonly" is set only for a disabled cell, and "required" only when the limit equals 2.
	 */
	protected Map<String, String> getCellLimits(FormInstance form){
		Map<String, String> limits = new HashMap<String, String>();
		if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null) {
			if (!form.getCell()[id].isEnabled()) {
				limits.put("readonly", "true");
			}
			if (form.getCell()[id].isVisible()) {
				limits.put("visible", "true");
			} else {
				limits.put("visible", "false");
			}
			if(form.getCell()[id].getLimit()==2){
				limits.put("required", "true");
			}
		}
		return limits;
	}



}
