/*
 * Splitter bar cell rendered as a div with the area prefix, configured by assist info of the form
 * "type@firstDiv@secondDiv". setData stores those parts and sizes the bar. renderBody then appends
 * a two-button table whose clicks call toLeft and toRight. renderScriptObject builds the
 * Spliter_<id> object, passes it the same div IDs and type through init, and adds it to
 * defaultForm. Type "1" uses the Horizonal images with a 5px width; any other type uses the
 * Vertical images with a 5px height.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;
import java.util.ArrayList;

/**
 * 分割条 Spliter
 * 
 */
public class Spliter extends CommonCell {

	private static final long serialVersionUID = 1L;

	private Form pattern = null;

	// 分割类型，默认为1
	private String splitType = "1";

	// 分割条分割的第一个DIV的ID
	private String splitDivI;

	// 分割条分割的第二个DIV的ID
	private String splitDivII;

	public Spliter(Form pattern) {
		super(pattern);
		// Creating a Spliter flags the whole form pattern as old-style.
		pattern.setOldPattern(true);
		this.tagName = "div";
		this.cellPrefix = SheetConstants.CELL.AREA_PREFIX;
		this.pattern = pattern;
		// Starts with an empty child control list.
		this.controls = new ArrayList();
	}

	public Form getPattern() {
		return pattern;
	}

	/**
	 * Position and size come straight from the cell model, with scrolling turned off.
	 */
	protected void setStyle() {
		setPosition(data.position);
		setTop(data.y1);
		setLeft(data.x1);
		setWidth(data.width);
		setHeight(data.height);
		setScroll("no");
	}

	public void setData(CellBean model) throws Exception {
		super.setData(model);
		String assitInfo = model.assitInfo;
		// Example: "2@areaA@areaB" sets type "2" and both div IDs. "1@areaA" leaves splitDivII
		// null. Text without @ keeps type "1" and leaves both IDs null.
		if (assitInfo != null && assitInfo.split("@").length > 1) {
			splitType = assitInfo.split("@")[0];
			splitDivI = assitInfo.split("@")[1];
			if (assitInfo.split("@").length > 2) {
				splitDivII = assitInfo.split("@")[2];
			}
		}

		if (splitType.equals("1")) {
			// A missing, empty or "0" scale falls back to the model's pixel size written without a
			// unit, so height 300 gives "300". Otherwise the scale text, such as "50%", is used as
			// is.
			if (model.heightScale == null || model.heightScale.length() == 0
					|| model.heightScale.equals("0")) {
				this.style.put("height", "" + model.height);
			} else {
				this.style.put("height", model.heightScale);
			}
			this.style.put("width", "5px");
			this.style.put("background-image", "url(" + Global.getName()
					+ "/pms/platform/image/Spliter_Horizonal_bk.gif);");
		} else {
			if (model.widthScale == null || model.widthScale.length() == 0
					|| model.widthScale.equals("0")) {
				this.style.put("width", "" + model.width);
			} else {
				this.style.put("width", model.widthScale);
			}
			this.style.put("height", "5px");
			this.style.put("background-image", "url(" + Global.getName()
					+ "/pms/platform/image/Spliter_Vertical_bk.gif);");
		}
		// Reads top and left as they stand after the parent's setData has run.
		this.attributes.put("top", "" + this.top + "px");
		this.attributes.put("left", "" + this.left + "px");

	}

	public void renderBody(FormInstance form) throws Exception {
		// The arrow table is written after the parent's body content.
		super.renderBody(form);

		Writer renderHtml = form.getRenderHtml();
		renderHtml.write(outTable());
	}

	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();

		sb.append("var Spliter_").append(this.id).append(
				" = new com.dormetia.pms.platform.form.cell.Spliter({id:").append(
				this.id);
		sb.append(",typeName:'Spliter'");
		sb.append(",showName:\"").append(this.cellName).append("\"");
		// Always false: this cell never saves data.
		sb.append(",needSave:false");
		sb.append(",divId:").append(this.data.areaId);
		sb.append(",userDefinfo:").append(
				"'" + StringTool.toJson(userDefinfo) + "'");

		if (form.getCell() != null && this.id < form.getCell().length
				&& form.getCell()[this.id] != null) {
			sb.append(",limit:").append(form.getCell()[this.id].getLimit());
		}
		sb.append("});");

		// init runs before addChild. A null div ID is appended as the text null, giving for
		// example 'areaA','null','1'.
		sb.append("Spliter_").append(this.id).append(".init('").append(
				this.cellId).append("','").append(splitDivI).append("','")
				.append(splitDivII).append("','").append(splitType).append(
						"');");
		sb
				.append("defaultForm.addChild(Spliter_").append(this.id)
				.append(")");
		form.addScript("form_obj_cell_" + this.id, sb.toString());
	}

	private String outTable() {
		StringBuffer sb = new StringBuffer();

		// Type "1" stacks two rows 16 high; other types put two cells 16 wide in one row. In both
		// layouts the first button calls toLeft and the second calls toRight.
		if (splitType.equals("1")) {
			sb
					.append(
							"\n<table cellspacing=0 cellpadding=0 style='width:100%;background-image: url(")
					.append(Global.getName()).append(
							"/pms/platform/image/Spliter_Horizonal_bk.gif);'>");
			sb.append("\n<tr height='16'><td onclick='Spliter_").append(
					this.id).append(
					".toLeft();' style='cursor:hand;background-image: url(")
					.append(Global.getName()).append(
							"/pms/platform/image/Spliter_Horizonal_first.gif);'></td></tr>");
			sb.append("\n<tr height='16'><td onclick='Spliter_").append(
					this.id).append(
					".toRight();' style='cursor:hand;background-image: url(")
					.append(Global.getName()).append(
							"/pms/platform/image/Spliter_Horizonal_third.gif);'></td></tr>");
		} else {
			sb
					.append(
							"\n<table cellspacing=0 cellpadding=0 style='height:100%;background-image: url(")
					.append(Global.getName()).append(
							"/pms/platform/image/Spliter_Vertical_bk.gif);'>");
			sb.append("\n<tr height=6><td width='16' onclick='Spliter_")
					.append(this.id).append(
							".toLeft();' style='cursor:hand;background-image: url(")
					.append(Global.getName()).append(
							"/pms/platform/image/Spliter_Vertical_first.gif);'></td>");
			sb.append("\n<td width='16' onclick='Spliter_").append(this.id)
					.append(
							".toRight();' style='cursor:hand;background-image: url(").append(
							Global.getName()).append(
							"/pms/platform/image/Spliter_Vertical_third.gif);'></td></tr>");
		}

		sb.append("\n</table>");
		return sb.toString();
	}

}
