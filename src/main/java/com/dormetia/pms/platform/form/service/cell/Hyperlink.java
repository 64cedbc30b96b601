/*
 * Renders a cell as an anchor whose link and open mode come from the cell's auxiliary info, and
 * registers a matching client-side Hyperlink object. setData fills href, openType and the cv and
 * value attributes; renderScriptObject later writes them into a script keyed by the cell id, and
 * addEvent binds clicks to that object's openHref. setData therefore has to run before the script
 * and events are rendered.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.io.Writer;

/**
 * 超链接
 * 
 * 
 */
public class Hyperlink extends DynamicCell {

	private static final long serialVersionUID = 1L;

	protected String href;
	protected String openType;
	private String inputType = "hyperlink";

	public Hyperlink(Form pattern) {
		super(pattern);
		this.tagName = "a";
		attributes.put("type", inputType);
	}

	public void setData(CellBean data) throws Exception {
		String readBkColorStyle = data.readBkColorStyle;
		// A read-only cell (limit 1) briefly gets the grey S105 style so super.setData uses it;
		// the original is restored afterwards, so the bean itself is left unchanged.
		if (data.limit == 1) {
			data.readBkColorStyle = "S105";// 如果是只读的样式为灰色
		}
		super.setData(data);
		data.readBkColorStyle = readBkColorStyle;
		if (data.assitInfo != null && data.assitInfo.length() != 0) {
			String temp[] = (String[]) StringTool.strToArray(data.assitInfo);
			// One entry is the address with open type "3"; two or more entries give the open type
			// first and the address second, e.g. ["1","page.do"] gives openType "1" and href
			// "page.do".
			if (temp.length < 1) {
				href = "#";
				openType = "3";
			} else if (temp.length == 1) {
				href = temp[0];
				openType = "3";
			} else if (temp.length > 1) {
				href = temp[1];
				openType = temp[0];
			}
			// 超链接的地址放入CV属性中
			attributes.put("cv", href);
			// 显示的名称放在VALUE属性中
			attributes.put("value", cellName);
			if (data.limit == 1) {
				attributes.put("disabled ", new Boolean(true));
			}
			style.put("cursor", "pointer");
		}
	}

	public void renderBody(FormInstance instance) throws IOException {
		Writer writer = instance.getRenderHtml();
		writer.write(cellName);
	}

	protected void renderScriptObject(FormInstance instance) {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Hyperlink({id:").append(id);
		sb.append(",tagId:").append("document.getElementById(\"cellId" + id + "\")");
		sb.append(",showName:\"" + cellName + "\"");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:").append("'");

		sb.append(StringTool.toJson(userDefinfo)).append("'");

		sb.append(",isPrint:").append(data.isPrint);
		sb.append(",needSave:false");
		// limit is written only when the instance has a filled slot for this id.
		if (instance.getCell() != null && id < instance.getCell().length && instance.getCell()[id] != null) {
			sb.append(",limit:").append(instance.getCell()[id].getLimit());
		}
		sb.append(",hyperlinkAddress:");
		sb.append("\"").append(href).append("\"");
		sb.append(",hyperlinkText:");
		sb.append("\"").append(cellName).append("\"");
		sb.append(",openType:");
		sb.append("\"").append(openType).append("\"");
		sb.append("}));\r\n");
		instance.addScript("form_obj_cell_" + id, sb.toString());
	}

	public void addEvent(CellActionBean cellAction) {
		// The handler calls the client object that renderScriptObject registers under the same id.
		String readonly = "defaultForm.getCellById(" + id + ").openHref()";
		this.addEvent("onclick", readonly);
	}

}
