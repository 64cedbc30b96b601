/*
 * Read-only text cell rendered as a div. Its body is the label with spaces turned into &ensp; and
 * CRLF into <BR>, optionally merged into a style template taken from assist info. Multi-line
 * bodies get hidden vertical overflow, while single-line bodies are kept on one line and sized
 * through line height. renderScriptObject registers a client object that is never saved.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

/**
 * 静态文本
 * 
 */
public class StaticText extends CommonCell {

	private static final long serialVersionUID = 1L;

	public StaticText(Form pattern) {
		super(pattern);
		this.tagName = "div";
	}

	public void setData(CellBean model) throws Exception {
		if (model == null) {
			return;
		}
		super.setData(model);

		label = StringTool.replace(label, " ", "&ensp;");
		label = StringTool.replace(label, "\r\n", "<BR>");

		if (label == null) {
			this.cellBody = "";
		} else if (!StringTool.isEmpty(model.assitInfo)) {
			try {
				// The template is the first element of the first array parsed from assist info; a
				// parse or cast failure falls back to the bare label.
				String cellStyle = (String) ((Object[]) ((Object[]) BeanTool
						.parse(model.assitInfo))[0])[0];
				cellStyle = StringTool.replace(cellStyle, "\r\n", "<BR>");

				// 如果包含"h_CellLabel"则替换为label;否则label放在前面
				if (cellStyle != null
						&& cellStyle.indexOf("h_CellLabel") >= 0) {
					this.cellBody = StringTool.replace(cellStyle,
							"h_CellLabel", label);
				} else {

					this.cellBody = label + cellStyle;
				}
			} catch (Exception exp) {
				this.cellBody = label;
			}
		} else {
			this.cellBody = label;
		}
		if (this.cellBody != null && this.cellBody.indexOf("<BR>") != -1) {

			this.style.put("overflow-Y", "hidden");
			this.style.put("line-height", "100%");
		} else {
			this.attributes.put("nowrap", "true");
			this.style.put("white-space", "nowrap");

			// Line height is the cell height less both borders; height 24 with border 1 gives
			// "22px".
			this.style.put("line-height", String.valueOf(this.data.height - 2
					* this.border)
					+ "px");
		}

		if (data != null && data.extAttrs != null) {
			String attritubeValue = data.extAttrs
					.get("79B814DF-68C8-4CD7-8B74-9EDF9F9FD3AC");
			// Only "1" or "0" sets a writing mode; any other value leaves it unset.
			if ("1".equalsIgnoreCase(attritubeValue)) {
				this.style.put("writing-mode", "tb-rl");
			} else if ("0".equalsIgnoreCase(attritubeValue)) {
				this.style.put("writing-mode", "lr-tb");
			}
		}
	}

	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();

		// The object is created inline inside addChild, so no global variable is declared for it.
		sb
				.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.StaticText({id:")
				.append(this.id);
		sb.append(",tagId:").append("document.getElementById(\"cellId").append(
				this.id).append("\")");
		sb.append(",isPrint:").append(this.data.isPrint);
		sb.append(",needSave:false");
		sb.append(",showName:\"").append(StringTool.toJson(this.cellName))
				.append("\"");
		sb.append(",divId:").append(this.data.areaId);
		sb.append(",userDefinfo:").append(
				"'" + StringTool.toJson(userDefinfo) + "'");

		if (form.getCell() != null && this.id < form.getCell().length
				&& form.getCell()[this.id] != null) {
			sb.append(",limit:").append(form.getCell()[this.id].getLimit());
		}
		sb.append("}));");
		form.addScript("form_obj_cell_" + this.id, sb.toString());
	}

}
