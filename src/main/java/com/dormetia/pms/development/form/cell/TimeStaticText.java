/*
 * Renders a form cell as a div holding placeholder text and registers a client-side object for it
 * that is not saved with the form. setData fills the cell's type, id, label, element id and name
 * from the bean. render writes the div, then the registration script, which includes the cell's
 * limit when the form has a matching cell. The static refresh method returns the server's current
 * time as text.
 */
package com.dormetia.pms.development.form.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.DynamicCell;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public final class TimeStaticText extends DynamicCell {

	public TimeStaticText(Form pattern) {
		super(pattern);
	}

	public void render(FormInstance form) throws IOException {
		PrintWriter html = form.getRenderHtml();
		html.write("<div id='" + getCellId() + "'>time</div>");
		renderScriptObject(form);
	}

	public void setData(CellBean model) throws Exception {
		if (model == null)
			return;

		super.setData(model);
		data = model;
		cellType = model.cellType;
		id = model.cellId;
		label = model.cellLabel;
		setCellId(cellPrefix + id);
		setName(model.cellName);
	}

	protected void renderScriptObject(FormInstance form) {

		StringBuffer sb = new StringBuffer();
		sb.append("var TimeStaticText" + id);
		sb
				.append(" = new com.dormetia.pms.development.TimeStaticText({id:"
						+ id);
		sb.append(",needSave:false");
		// Guards against a missing cell array, an id past its end, or an empty slot. For example,
		// with 4 cells and id 4, the limit is left out.
		if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null) {
			sb.append(",limit:" + form.getCell()[id].getLimit());
		}
		sb.append(",tagId:document.getElementById(\"" + cellId + "\")");
		sb.append("});\r\n");
		sb.append("defaultForm.addChild(TimeStaticText" + id + ");");

		// Uses the same form_obj_cell_<id> key pattern as the other cells in this package.
		form.addScript("form_obj_cell_" + id, sb.toString());
	}

	/**
	 * Date.toString formats the time as EEE MMM dd HH:mm:ss zzz yyyy in the JVM's default time
	 * zone.
	 */
	public static String refresh() {

		Date now = new Date();

		return now.toString();
	}

}
