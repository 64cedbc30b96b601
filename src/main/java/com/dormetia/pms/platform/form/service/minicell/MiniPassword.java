/*
 * Password cell built on the textbox cell, differing only in the tag and BQ info its constructor
 * sets.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.service.Form;

public class MiniPassword extends MiniTextbox {

	public MiniPassword(Form pattern) {
		super(pattern);
		this.setTagInfo("mini-password");
		this.setBQInfo("input");
	}

}
