/*
 * Renders a form cell as an ActiveX OBJECT whose class id comes from the cell's configuration.
 * setData must run before render. It copies the bean's type, id, label and name into the cell and
 * extracts m_classId from the assist info. render then writes the OBJECT tag with that class id, a
 * codebase under the application name, fixed size parameters and a fallback message.
 */
package com.dormetia.pms.development.form.cell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.DynamicCell;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * ActiveX 控件单元格
 */
public final class OcxCell extends DynamicCell {
	/**
	 * Holds the second element of the parsed assist info. It stays unset when that info is empty
	 * or has fewer than two elements.
	 */
	private String m_classId;

	public OcxCell(Form pattern) {
		super(pattern);
	}

	public void render(FormInstance form) throws IOException {
		PrintWriter html = form.getRenderHtml();
		html.write("<OBJECT id='" + getCellId() + "' classid='clsid:"
				+ m_classId + "' ");
		html.write("codebase='" + Global.getName()
				+ "/resource/JxdEdit.ocx#version=<%=Global.getParam(2,null)%>' ");
		html.write("border='0' VIEWASTEXT>\r\n");
		html
				.write("<PARAM NAME='_Version' VALUE='65536'> <PARAM NAME='_ExtentX' VALUE='22119'> ");
		html
				.write("<PARAM NAME='_ExtentY' VALUE='10530'> <PARAM NAME='_StockProps' VALUE='0'>\r\n");

		html
				.write("您的浏览器禁止运行ActiveX控件，请先修改浏览器设置，否则程序无法运行  </OBJECT>");
	}

	/**
	 * Returns without changing anything when the bean is null. The element id is cellPrefix
	 * followed by the numeric cell id.
	 */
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

		if (model.assitInfo != null && model.assitInfo.length() != 0) {
			Object[] assistInfos = StringTool.strToArray(model.assitInfo);
			// Only index 1 is read and cast to String; index 0 is ignored here.
			if (assistInfos.length > 1) {
				m_classId = (String) assistInfos[1];
			}
		}
	}
}
