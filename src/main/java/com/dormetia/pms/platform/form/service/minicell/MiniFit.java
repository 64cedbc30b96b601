/*
 * Lays out child controls inside a mini-fit div positioned from this cell's settings. render
 * writes the opening div, renders each child in order followed by CRLF, closes the div, then
 * registers this cell's script under form_obj_cell_ plus its id; since renderScriptObject returns
 * null here, that script entry is null.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;

import java.io.Writer;

/**
 * 自适应布局容器
 * 输出一个 class 为 mini-fit 的 div，并在其中渲染子控件。
 */
public class MiniFit extends MiniCell {
	
	/**
	 * 构造函数
	 * @param pattern 表单模版(定义对象)
	 */
	public MiniFit(Form pattern) {
		super(pattern);
	}

	public void render(FormInstance formIns) throws Exception {
		Writer out = formIns.getRenderHtml();
		out.write(renderStart(formIns));
		// A null controls list is skipped, producing an empty container.
		if (controls != null) {
			for (int i = 0; i < controls.size(); i++) {
				ICell child = controls.get(i);
				child.render(formIns);
				out.write("\r\n");
			}
		}
		out.write(renderEnd(formIns));
		formIns.addScript("form_obj_cell_" + this.id, renderScriptObject(formIns));
	}
	
	protected String renderHtml(FormInstance form) throws Exception {
		return null;
	}
	protected String renderScriptObject(FormInstance formIns) throws Exception {
		return null;
	}

	/**
	 * Does nothing, so children of this container get no defaults through it.
	 */
	public void setDefault(FormInstance form) {
	}
	
	protected String renderStart(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Width is always 100%; position comes straight from the cell.
		sb.append("<div class=\"mini-fit\"").append(" style=\"")
				.append("position:").append(this.position + ";width:100%;");

		if (!"relative".equals(this.position)) {//非相对定位时输出top和left
			sb.append("top:").append(this.top + "px").append(";left:")
					.append(this.left + "px;");
		}
		if ("" != data.zIndex) {
			sb.append("z-index:").append(data.zIndex).append(";");
		}
		sb.append("\"");
		sb.append(">");

		return sb.toString();
	}
	
	protected String renderEnd(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("</div>");
		return sb.toString();
	}
}
