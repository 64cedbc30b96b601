/*
 * CommonCell rendered with a span tag; a null model is skipped before the parent's setData runs.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;

/**
 * 跟CommonCell没什么区别,只是标签不同
 * 
 */
public class Span extends CommonCell {

	private static final long serialVersionUID = 1L;

	public Span(Form pattern) {
		super(pattern);
		this.tagName = "span";
	}

	public void setData(CellBean model) throws Exception {
		if (model == null) {
			return;
		}
		super.setData(model);
	}

}
