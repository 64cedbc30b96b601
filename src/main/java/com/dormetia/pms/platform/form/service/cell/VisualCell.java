/*
 * Base for cells drawn as positioned HTML elements. The constructor gives each cell its own style
 * and class maps and clears inherited events. setData fills the maps from the model, then links
 * the cell to its containing area cell or, with no area, adds it straight to the form.
 * renderAttribute writes class, style and event attributes after the parent's attributes.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

import java.io.Writer;
import java.util.TreeMap;

public class VisualCell extends Cell {
	private static final long serialVersionUID = 1L;
	protected Form pattern = null;
	/**
	 * -1 means the cell belongs to no area and is attached directly to the form.
	 */
	private int areaId = -1;

	public VisualCell(Form pattern) {
		super();
		this.style = new TreeMap<>(); // 样式
		this.classNames = new TreeMap<>(); // 样式类
		this.clearEvent();
		this.setPattern(pattern);
	}

	protected void renderAttribute(FormInstance form) throws Exception {
		super.renderAttribute(form);
		renderClass(form);
		renderStyle(form);
		renderEvent(form);
	}

	protected void renderStyle(FormInstance form) throws Exception {
		Writer renderHtml = form.getRenderHtml();

		renderHtml.write(" style=\"");
		renderCommonStyle(form);
		renderVisible(form);
		renderPrint(form);
		// The quote closes only after the visibility and print parts, so all three write into one
		// style attribute.
		renderHtml.write("\"");
	}

	protected void renderClass(FormInstance form) throws Exception {

		Writer renderHtml = form.getRenderHtml();
		renderHtml.write(" class=\"");
		renderCommonClass(form);
		renderEditClass(form);
		renderHtml.write("\"");

	}

	public void setData(CellBean model) throws Exception {
		if (model == null) {
			return;
		}
		super.setData(model);
		setAreaId(model.areaId);
		setStyle();
		setClassName();
		// areaId indexes pattern.getCells(), so it must be a valid index; if that slot is null,
		// the parent is set to null.
		if (getAreaId() != -1) {
			setParentControls(pattern.getCells()[getAreaId()]);
		} else {
			setParentControls(null);
			pattern.addCell(this);
		}
	}

	public int getAreaId() {
		return areaId;
	}

	protected void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public Form getPattern() {
		return pattern;
	}

	public void setPattern(Form pattern) {
		this.pattern = pattern;
	}

}
