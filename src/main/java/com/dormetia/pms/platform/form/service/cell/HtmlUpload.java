/*
 * Renders a cell as an HTML file input; a cell disabled in the form instance gets a readonly
 * attribute, and renderAttribute writes the cell's value after the inherited attributes.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

import java.io.Writer;

/**
 * 附件
 * 
 * 
 */
public class HtmlUpload extends DynamicCell {
	private static final long serialVersionUID = 1L;
	private String inputType = "file";

	public HtmlUpload(Form pattern) {
		super(pattern);
		this.setPattern(pattern);
		this.tagName = "input";
		attributes.put("type", inputType);
	}

	protected void renderEnable(FormInstance instance) throws Exception {
		// An id past the end of the cell array or an empty slot leaves the input editable.
		if (id < instance.getCell().length && instance.getCell()[id] != null && !instance.getCell()[id].isEnabled()) {
			Writer writer = instance.getRenderHtml();
			writer.write(" readonly=\"");
			writer.write(SheetConstants.HTML.ATTTRUE);
			writer.write("\"");
		}
	}

	protected void renderAttribute(FormInstance instance) throws Exception {
		super.renderAttribute(instance);
		this.renderValue(instance);
	}
}
