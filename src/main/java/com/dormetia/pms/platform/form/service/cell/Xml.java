/*
 * Builds the form's xml data island. setData fixes its id at 1 and collects every form cell
 * carrying a "d" attribute. For each such cell it buffers an empty element named after that cell.
 * renderChild prints that buffered markup as the island's content.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Xml是一个专用来包裹表单数据的控件数据的数据岛容器职能
 */

public class Xml extends com.dormetia.pms.platform.form.service.cell.Cell {
	private static final long serialVersionUID = 1L;

	private Form pattern = null;

	public Xml(Form pattern) {
		this.pattern = pattern;
		tagName = "xml";
	}

	public void setData() {
		id = 1;
		cellId = SheetConstants.CELL.FORMDATA_PREFIX + id;
		attributes.put("id", cellId);
		// Both the list and the buffer are recreated on each call, so repeated calls do not
		// duplicate nodes; renderChild prints this buffer, so setData must run first.
		controls = new ArrayList<>();
		renderHtml = new StringBuffer(512);

		// 收集带有"d"属性的控件，并为每个控件生成一个空的xml节点
		for (int i = 0; i < pattern.getCells().length; i++) {
			// Null slots are skipped. Nodes follow cell array order, so a cell named amount yields
			// "<amount/>".
			if (pattern.getCells()[i] != null && pattern.getCells()[i].getAttributes().containsKey("d")) {
				controls.add(pattern.getCells()[i]);
				renderHtml.append("<");
				renderHtml.append(pattern.getCells()[i].getCellName());
				renderHtml.append("/>");
			}
		}
	}

	// 子级渲染
	public void renderChild(FormInstance form) throws IOException {
		form.getRenderHtml().print(renderHtml);
	}
}
