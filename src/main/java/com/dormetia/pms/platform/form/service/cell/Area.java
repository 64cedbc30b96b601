/*
 * Models a positioned div that groups other form cells and emits the browser-side script object
 * describing it. setData reads the record's cell type into areaType, which chooses extra styling.
 * Normal areas take an explicit or scaled width and height, query areas force limit 0, and
 * floating areas get a movable look and are registered on the form pattern as fixed.
 * setParentControls ties the area into its parent's layout, and renderBody appends a spacer after
 * the children when the width is auto.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;
import java.util.ArrayList;

public class Area extends VisualCell {
	private static final long serialVersionUID = 1L;

	/**
	 * Width as written into the style, for example "200px" or a scale string; only normal areas
	 * set it, and all others keep "".
	 */
	private String oWidth = "";

	private int areaType; // 0：普通区域 1：查询控件区域 2：打印区域 3：浮动区域

	public static final int NOAREA = -1;
	public static final int NORMAL = 0;
	public static final int QUERY = 1;
	public static final int PRINT = 2;
	public static final int FLOAT = 3;
	
	public Area(Form pattern) {
		super(pattern);

		this.tagName = "div";
		this.cellPrefix = SheetConstants.CELL.AREA_PREFIX;

		this.controls = new ArrayList<ICell>();
	}

	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb
				.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Area({id:");
		sb.append(id);
		sb.append(",tagId:document.getElementById(\"a").append(id).append("\")");
		sb.append(",needSave:false");
		sb.append(",showName:\"" + this.cellName + "\"");
		sb.append(",divId:").append(data.areaId);
		sb.append(",areaType:").append(areaType);

		// The limit is added only when the form holds a cell at this id, so ids past the end of
		// the array are skipped.
		if (form.getCell() != null && id < form.getCell().length
				&& form.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(form.getCell()[id].getLimit());
		}
		sb.append(",childPosition:");
		sb.append("'" + childPosition + "'");

		sb.append("}));");
		form.addScript("form_obj_cell_" + id, sb.toString());
	}

	@Override
	public Form getPattern() {
		return this.pattern;
	}

	/**
	 * 设置style,包括top,left,width,height等属性
	 */
	protected void setStyle() {
		setPosition(data.position);
		setTop(data.y1);
		setLeft(data.x1);
		String w = data.width + "px";
		setWidth(data.width);
		setHeight(data.height);
		setScroll(data.scroll);

		if(!StringTool.isEmpty(data.zIndex)) {
			style.put("z-index", data.zIndex);
		}
	}

	public void setData(CellBean model) throws Exception {
		super.setData(model);

		childPosition = model.childPosition;
		setLimit(model.limit);

		areaType = model.cellType;
		switch (areaType) {
		case NORMAL:
			// For width 200 and no widthScale the style is "200px"; a widthScale such as "auto"
			// replaces it and later causes renderBody to add the spacer.
			oWidth = width + "px";
			if (model.widthScale != null && model.widthScale.length() != 0)
				oWidth = model.widthScale;
			style.put("width", oWidth);
			String oHeight = height + "px";
			if (model.heightScale != null && model.heightScale.length() != 0)
				oHeight = model.heightScale;
			style.put("height", oHeight);
			break;
		case QUERY:
			setLimit(0);
			break;
		case FLOAT:

			style.put("z-index", "3");
			style.put("cursor", "move");
			style.put("background-color", "#eee");
			style.put("border", "#c3daf9 1px solid");
			pattern.addAttribute("fix", this.cellId);
			break;
		// NOAREA, PRINT and unknown types get no extra style.
		default:
		}
		attributes.put("t", areaType + "");
		attributes.put("top", top + "px");
		attributes.put("left", left + "px");
		addClassName("areaStyle", model.areaStyle);
		attributes.put("left", left + "px");
	}

	public void setParentControls(ICell parentControls) {
		// An area with no parent yet is removed from the pattern before it is attached; after
		// attaching, it takes the parent's child positioning mode.
		if (getParentControls() == null) {
			pattern.removeCell(this);
		}

		super.setParentControls(parentControls);

		if (parentControls != null) {
			setPosition(parentControls.getChildPosition());
		}
	}

	@Override
	public void setDefault(FormInstance form) {
	}

	// 当宽度是auto时，要在Area最后添加一个<b>
	public void renderBody(FormInstance form) throws Exception {
		super.renderBody(form);

		if (oWidth.equals("auto")) {
			Writer renderHtml = form.getRenderHtml();
			renderHtml
					.write("<b style=\"float:right; height:0; overflow:hidden\"></b>");
		}
	}
}
