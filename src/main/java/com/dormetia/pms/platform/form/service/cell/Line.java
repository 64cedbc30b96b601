/*
 * Models a line cell on a form as a div. setData turns the bean's start point, signed width and
 * height, and line width into a normalized box, and setBorder and setTo turn that box into CSS,
 * with the stroke drawn as the div's background colour. A horizontal or vertical line becomes a
 * div whose missing dimension equals the border thickness. A diagonal line, with width and height
 * both above 1, is hidden at render and drawn by a drawSlash script call built from the raw
 * endpoints, the stroke colour and the border. setData must run before render so that the style
 * and tempPosition are filled.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

public class Line extends CommonCell {
	private static final long serialVersionUID = 1L;

	private int strokeweight;

	private String strokecolor;

	private String tempPosition;

	private String lineType = "line";

	public Line(Form pattern) {
		super(pattern);
		this.tagName = "div";
	}

	@Override
	protected void setBorder(int lineWidth) {
		this.border = lineWidth;
		// A zero or negative lineWidth is raised to 1, so the line always keeps a visible 1px
		// stroke.
		if (this.border <= 0) {
			this.border = 1;
		}
		if (this.data.borderStyle == null) {
			this.data.borderStyle = "";
		}
		// The default LINECOLOR is used when no borderStyle is set, when the named Css is not
		// found, or when that Css has no border-color.
		if (this.data.borderStyle.length() == 0) {
			this.strokecolor = SheetConstants.CELL.LINECOLOR;
		} else {
			Css css = (Css) Form.getCss().get(this.data.borderStyle);
			if (css != null) {
				String cssText = css.getValue("border-color");
				if (cssText != null) {
					this.strokecolor = cssText;
				} else {
					this.strokecolor = SheetConstants.CELL.LINECOLOR;
				}
			} else {
				this.strokecolor = SheetConstants.CELL.LINECOLOR;
			}
		}
		// The line is painted by filling the div with the stroke colour rather than by using a CSS
		// border.
		this.style.put("background-color", strokecolor);
	}

	@Override
	protected void setWidth(int width) {
		noRender();
		this.width = width;
		// The pixel width reaches the style only when no widthScale overrides it.
		if (StringTool.isEmpty(widthScale))
			setTo();
	}

	@Override
	protected void setHeight(int height) {
		noRender();
		this.height = height;
		if (StringTool.isEmpty(heightScale))
			this.setTo();
	}

	@Override
	public void setWidthScale(String widthScale) {
		// An empty scale clears the override without recomputing the style; setData calls setWidth
		// and setHeight first, so the pixel sizes are already applied.
		if (StringTool.isEmpty(widthScale)) {
			this.widthScale = null;
		} else {
			this.widthScale = widthScale;
			this.setTo();
		}
	}

	@Override
	public void setHeightScale(String heightScale) {
		if (StringTool.isEmpty(heightScale)) {
			this.heightScale = null;
		} else {
			this.heightScale = heightScale;
			this.setTo();
		}
	}

	/**
	 * A scale string wins over a positive pixel size. A dimension with neither becomes the border
	 * thickness, and the div is shifted back by half of it so the stroke centres on the
	 * coordinate. For example, a horizontal line at top 100 with border 3 gets height 3px and top
	 * 100 - 3/2 = 99px.
	 */
	private void setTo() {
		String styleWidth = null;
		String styleHeight = null;
		if (StringTool.isEmpty(widthScale)) {
			if (this.width > 0)
				styleWidth = String.valueOf(this.width) + "px";
		} else
			styleWidth = widthScale;
		if (StringTool.isEmpty(heightScale)) {
			if (this.height > 0)
				styleHeight = String.valueOf(this.height) + "px";
		} else
			styleHeight = heightScale;
		style.put("overflow", "hidden");
		if (StringTool.isEmpty(styleWidth)) {
			style.put("width", this.border + "px");
			style.put("left", String.valueOf(this.left - this.border / 2)
					+ "px");
		} else {
			style.put("width", styleWidth);
		}

		if (StringTool.isEmpty(styleHeight)) {
			style.put("height", this.border + "px");
			style.put("top", String.valueOf(this.top - this.border / 2) + "px");
		} else {
			style.put("height", styleHeight);
		}
	}

	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Line({id:");
		sb.append(this.id);
		sb.append(",typeName:'Line'");
		sb.append(",tagId:").append(
				"document.getElementById(\"cellId" + this.id + "\")");
		sb.append(",showName:\"" + this.cellName + "\"");
		sb.append(",divId:").append(this.data.areaId);
		sb.append(",userDefinfo:");
		sb.append("'" + StringTool.toJson(this.userDefinfo) + "'");
		sb.append(",isDashType:" + false);
		sb.append(",needSave:" + false);
		// limit is added only when the form instance has a cell at this id, which guards against a
		// missing or short array.
		if (form.getCell() != null && id < form.getCell().length
				&& form.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(form.getCell()[id].getLimit());
		}
		sb.append(",isPrint:");
		sb.append(this.data.isPrint);
		sb.append("}));");
		// For a diagonal line, the stroke colour and border are appended to the endpoint string
		// from setData, giving for example 10;20;110;70;#000;2, and drawSlash draws from that
		// string.
		if (this.width > 1 && this.height > 1) {
			String tempPosition = this.tempPosition;
			this.tempPosition = tempPosition + this.strokecolor + ";"
					+ String.valueOf(this.border);
			sb.append("defaultForm.getCellById(" + this.getId() + ")"
					+ ".drawSlash('" + this.tempPosition + "')");
		}
		form.addScript("form_obj_cell_" + this.id, sb.toString());
	}

	/**
	 * 绑定数据
	 */
	@Override
	public void setData(CellBean model) throws Exception {
		if (model == null)
			return;
		super.setData(model);
		this.setAreaId(this.data.areaId);
		this.setPosition(data.position);
		// The raw start and end points are kept, with the end at start plus the signed size, so
		// the line's direction survives the normalization below.
		tempPosition = String.valueOf(data.x1) + ";" + String.valueOf(data.y1)
				+ ";" + String.valueOf(data.x1 + data.width) + ";"
				+ String.valueOf(data.y1 + data.height) + ";";
		int width;
		int left;
		// A negative width means the line runs leftward; for example, x1 50 and width -30 give
		// left 20 and width 30.
		if (data.width < 0) {
			width = Math.abs(data.width);
			left = data.x1 + data.width;
		} else {
			width = data.width;
			left = data.x1;
		}
		int height;
		int top;
		if (data.height < 0) {
			height = Math.abs(data.height);
			top = data.y1 + data.height;
		} else {
			height = data.height;
			top = data.y1;
		}

		this.setTop(top);
		this.setLeft(left);
		// The border is set before width and height because setTo uses it for the thickness and
		// the half-offset of a dimension that has no size.
		this.setBorder(data.lineWidth);
		this.setWidth(width);
		this.setHeight(height);
		this.setWidthScale(this.data.widthScale);
		this.setHeightScale(this.data.heightScale);
	}

	@Override
	public void render(FormInstance form) throws Exception {
		// 设置消隐
		if (this.width > 1 && this.height > 1) {
			style.put("display", "none");
		}

		super.render(form);
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}
}
