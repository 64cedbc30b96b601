/*
 * Renders a form cell as a div holding one input element, and registers a matching client-side
 * object through a script snippet. setData fills the shared cell fields from the bean and then
 * loads its extension attributes. The inherited render calls renderHtml and then
 * renderScriptObject. The script object carries the cell's id, size, escaped text, limits and
 * events, and adds the editor's script file to the form instance.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiniCKEditor extends MiniCell {
	/**
	 * Path relative to the application name; renderScriptObject prefixes it with Global.getName()
	 * before registering it.
	 */
	private String jsPath = "/pms/platform/form/miniCell/ckeditor/ckeditor.js";

	public MiniCKEditor(Form pattern) {
		super(pattern);
	}

	@Override
	public void setData(CellBean model) throws Exception {
		// The base setData must run first, because readAttributesExt reads the data field that it
		// sets; with a null model, dataExt stays unset.
		super.setData(model);
		readAttributesExt();
	}

	@Override
	protected String renderHtml(FormInstance formIns) throws Exception {

		MiniDom divdom = new MiniDom("div");
		MiniDom textAreaDom = new MiniDom("input");

		divdom.add("id", this.getCellId());
		textAreaDom.add("id", "ckedit" + this.getId());
		divdom.add("name", cellName);
		divdom.add("width", this.getWidth());
		divdom.add("height", this.getHeight());
		divdom.add("inputStyle", "line-height:1.5;");

		divdom.addStyle("overflow", "hidden");
		// Limits become plain attributes on the div, while positions and sizes go into its style.
		divdom.add(getCellLimits(formIns));
		divdom.addStyle(getCellPositions(formIns));
		divdom.addStyle(getCellSizes(formIns));
		divdom.appendChild(textAreaDom);

		StringBuffer buffer = new StringBuffer(1024);
		divdom.render(buffer);
		return buffer.toString();
	}

	@Override
	protected String renderScriptObject(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.word({");
		sb.append("id:").append(id);
		sb.append(",miniid:'").append(getCellId()).append("'");
		sb.append(",valueField:'").append(data.valueField).append("'");
		sb.append(",textField:'").append(data.textField).append("'");
		sb.append(",width:'").append(getWidth()).append("'");
		// Height comes straight from data.height with "px" added, so it never uses heightScale the
		// way getWidth uses widthScale.
		sb.append(",height:'").append(data.height).append("px").append("'");
		// Tabs, carriage returns and newlines are removed first, then the text is escaped so it
		// can sit inside the single-quoted value literal.
		sb.append(",value:'").append(StringTool.escapeJavaScript(formIns.getCell()[id].getText().replaceAll("[\\t\\n\\r]", ""))).append("'");
		sb.append(",limits:'").append(this.getCellLimits(formIns)).append("'");
		// The lookup id is built as "cellId" plus id, which is the same id that getCellId() gave
		// the rendered div.
		sb.append(",tagId:").append("document.getElementById(\"" + "cellId" + id + "\")");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:").append("'" + StringTool.toJson(this.userDefinfo) + "'");
		sb.append(",limit:").append(formIns.getCell()[id].getLimit());
		// needSave, needPrint and showName are only emitted when the static Form.FOrmType equals
		// "0".
		if (Form.FOrmType.equals("0")) {
			sb.append(",needSave:");
			sb.append(this.isNeedSave());
			sb.append(",needPrint:");
			sb.append(formIns.getCell()[id].isPrint());
			sb.append(",showName:\"" + this.cellName + "\"");
		}
		sb.append("}));\r\n");

		sb.append(this.getEventScript(formIns));
		formIns.addScriptExtend("MiniCKEditor", Global.getName() + this.jsPath);
		return sb.toString();
	}

	/**
	 * A null input gives an empty string; otherwise every whitespace character is removed.
	 */
	public static String replaceBlank(String text) {
		String dest = "";
		if (text != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(text);
			dest = m.replaceAll("");
		}
		return dest;
	}

}
