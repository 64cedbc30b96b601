/*
 * Builds an iframe form cell whose source comes from the cell's assist info. setData fixes
 * scrolling and CSS size from the cell data. render adds the source and a zero frame border, then
 * writes a resize script after the tag. renderScriptObject registers a client-side IFrame object
 * that is never saved.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;

/**
 * 框架
 * 
 * 
 */
public class IFrame extends CommonCell {

	private static final long serialVersionUID = 1L;

	/**
	 * 对应传递的地址
	 */
	String src;

	public IFrame(Form pattern) {
		super(pattern);
		this.setPattern(pattern);
		this.tagName = "iframe";
	}

	public String getTextAttribute(){
		return "src";
	}
	
	public String getValueAttribute(){
		return "src";
	}
	
	public void setData(CellBean data) throws Exception {
		super.setData(data);
		src = data.assitInfo;
		String scroll = "auto";
		// compareTypeId 0 gives "yes", 1 gives "no", and any other value leaves "auto".
		if (data.compareTypeId != -1) {
			if (data.compareTypeId == 0) {
				scroll = "yes";
			} else if (data.compareTypeId == 1) {
				scroll = "no";
			}
		}
		attributes.put("scrolling", scroll);

		String width = this.width + "px";
		// A non-empty scale string such as "50%" overrides the pixel width.
		if (widthScale != null && widthScale.length() != 0) {
			width = widthScale;
		}
		style.put("width", width);
		String height = this.height + "px";
		// A height scale of "0" is treated as unset, so the pixel height is kept.
		if (heightScale != null && heightScale.length() != 0 && !heightScale.equals("0")) {
			height = heightScale;
		}
		style.put("height", height);
	}

	public void render(FormInstance instance) throws Exception {
		// Keywords are resolved at each render, so the stored src keeps its placeholders.
		String src = StringTool.replaceKeyWord(this.src);
		attributes.put("src", src);
		attributes.put("frameborder", "0");
		super.render(instance);
		Writer writer = instance.getRenderHtml();
		writer.write(outSctipt());
	}

	protected void renderScriptObject(FormInstance instance) {
		String src = StringTool.replaceKeyWord(this.src);

		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.IFrame({id:").append(id);
		sb.append(",tagId:").append("document.getElementById(\"cellId" + id + "\")");
		sb.append(",showName:\"" + cellName + "\"");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:").append("'");

		sb.append(StringTool.toJson(userDefinfo)).append("'");

		// needSave false keeps the frame's content out of form saving.
		sb.append(",url:\"" + StringTool.toJson(src)).append("\"");
		sb.append(",needSave:false");
		if (instance.getCell() != null && id < instance.getCell().length && instance.getCell()[id] != null) {
			sb.append(",limit:").append(instance.getCell()[id].getLimit());
		}
		sb.append(",isPrint:").append(data.isPrint);
		sb.append("}));");
		instance.addScript("form_obj_cell_" + id, sb.toString());
	}

	private String outSctipt() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n<script>");
		// Only a "100%" height is kept in step with the window: the frame is sized to the body
		// height minus its top offset minus 10; otherwise an empty script is written.
		if (heightScale != null && heightScale.equals("100%")) {
			sb.append("\n var iframeTop_" + cellId + " = document.getElementById('" + cellId + "').style.top==''?0:document.getElementById('"
					+ cellId + "').style.top;");
			sb.append("\n function iframeResize_" + cellId + "(){document.getElementById('" + cellId
					+ "').style.height = document.body.clientHeight - parseInt(iframeTop_" + cellId + ") - 10;}");
			// Assigning window.onresize replaces any handler set earlier on the page.
			sb.append("\n window.onresize=iframeResize_" + cellId + ";");
			sb.append("\n iframeResize_" + cellId + "()");
		}
		sb.append("\n</script>");
		return sb.toString();
	}

}
