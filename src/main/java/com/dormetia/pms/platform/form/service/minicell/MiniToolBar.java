/*
 * Renders a toolbar container that wraps its child cells. render writes the opening div from
 * renderStart, then has each child render itself into the same writer, then writes the closing div
 * and registers the result of renderScriptObject under "form_obj_cell_" plus id. renderStart
 * computes position, size and stacking order, and scales left and width by an optional session
 * adapt rate.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;

import java.io.Writer;

public class MiniToolBar extends MiniCell {

	public MiniToolBar(Form pattern){
		super(pattern);
	}

	/**
	 * Children write straight into the shared writer, so they land between the opening and closing
	 * tags. Each child is followed by CRLF.
	 */
	public void render(FormInstance formIns) throws Exception {

		Writer out = formIns.getRenderHtml();
		out.write(renderStart(formIns));
		if (controls != null) {
			for (int i = 0; i < controls.size(); i++) {
				ICell child = controls.get(i);
				child.render(formIns);
				out.write("\r\n");
			}
		}
		out.write(renderEnd(formIns));

		// renderScriptObject here returns null, so the value registered under this key is null.
		formIns.addScript("form_obj_cell_" + this.id, renderScriptObject(formIns));
	}

	protected String renderStart(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"mini-toolbar\"").append(" style=\"")
				.append("position:").append(position).append(";top:").append(
						this.top + "px;");

		// When the session holds "weChatAdaptRate", left and pixel width are multiplied by it and
		// rounded. For example, left 100 with rate "0.5" gives "left:50px". A non-numeric rate
		// throws NumberFormatException.
		Object mobileRate = com.dormetia.pms.platform.base.Global.getContext().getSession("weChatAdaptRate");
		if(mobileRate != null){
			double actLeft = this.left * Double.parseDouble(mobileRate.toString().trim());
			int actLeftInt = (int) Math.round(actLeft);
			sb.append("left:").append(actLeftInt + "px").append(";");
		}else{
			sb.append("left:").append(this.left + "px").append(";");
		}
		// A widthScale that is set, non-empty and not "0" is used verbatim, such as "100%".
		// Otherwise the pixel width is used, scaled when a rate exists.
		if(this.data.widthScale!=null&&!"0".equals(this.data.widthScale)&&!"".equals(this.data.widthScale)){
			sb.append("width:").append(this.data.widthScale).append(";");
		}else{
			if(mobileRate != null){
				double actWidth = this.data.width * Double.parseDouble(mobileRate.toString().trim());
				int actWidthInt = (int) Math.round(actWidth);
				sb.append("width:").append(actWidthInt + "px").append(";");
			}else{
				sb.append("width:").append(this.data.width + "px").append(";");
			}

		}
		// Height follows the same heightScale rule but is never scaled by the rate.
		if(this.data.heightScale!=null&&!"0".equals(this.data.heightScale)&&!"".equals(this.data.heightScale)){
			sb.append("height:").append(this.data.heightScale).append(";");
		}else{
			sb.append("height:").append(this.data.height + "px").append(";");
		}
		if (""!=this.data.zIndex) {
			sb.append("z-index:").append(this.data.zIndex).append(";");
		}
		sb.append("\"");

		sb.append(" borderStyle=\"").append("border-width:").append("1px\"");

		sb.append(">");
		return sb.toString();
	}

	protected String renderEnd(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("</div>");
		return sb.toString();
	}

	protected String renderHtml(FormInstance formIns) throws Exception {
		return null;
	}

	protected String renderScriptObject(FormInstance formIns) throws Exception {
		return null;
	}

	/**
	 * Has no effect for a toolbar.
	 */
	public void setDefault(FormInstance form) {

	}





}
