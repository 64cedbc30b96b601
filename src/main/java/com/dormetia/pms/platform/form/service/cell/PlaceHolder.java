/*
 * A form cell that only holds other cells and renders them in place.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

/**
 * 占位符
 */
public class PlaceHolder extends CommonCell {
	private static final long serialVersionUID = 1L;

	public PlaceHolder(Form pattern){
		super(pattern);
	}
	
	/**
	 * Skips the base rendering and renders only the child cells.
	 */
	public void render(FormInstance form) throws Exception{
		renderChild(form);
	}
	
}
