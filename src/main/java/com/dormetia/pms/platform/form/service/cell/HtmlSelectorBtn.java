/*
 * Renders a small "..." button input at the right edge of its parent text cell and reads selector
 * settings from the cell's meaning value. setData sets the button's geometry, id and label, and
 * for Name_Selector or ID_Selector cells fills the colMean* fields before applying CSS classes.
 * When rendering, the disabled state comes from the parent cell's slot in the form instance, while
 * visibility comes from the button's own slot.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.io.Writer;

/**
 * 选择按钮
 *
 */
public class HtmlSelectorBtn extends DynamicCell {
	private static final long serialVersionUID = 1L;

	protected String colMeanUrl;// 字段含义跳转URL地址
	protected String colMeanActArg;// 与字段含义有关的操作参数
	protected String colMeanIdField;// ID字段
	protected String colMeanNameField;// 名称字段
	protected String colMeanTableName;// 对应的表名
	protected String colMeanDialogArg;// 对话框参数

	protected String btnLabel;// 按钮名称
	protected int btnHeight;// 按钮高度
	protected int btnWidth;// 按钮宽度

	// 文本框样式
	protected String btnTextStyle;
	// 只读样式
	protected String btnReadOnlyStyle;
	// 可编辑样式
	protected String btnBkStyle;
	// 字体样式
	protected String btnFontStyle;

	/**
	 * Defaults give a 30px high, 23px wide button; setData uses btnWidth and btnHeight to place
	 * the button, so they must be set before setData runs.
	 */
	public HtmlSelectorBtn(Form pattern) {
		super(pattern);
		this.setPattern(pattern);
		this.tagName = "input";
		attributes.put("type", "button");

		btnHeight = 30;
		btnWidth = 23;
		btnLabel = "...";// 设置按钮显示名称

	}

	public void setData(CellBean data) {
		this.data = data;
		this.id = data.cellId;
		this.setStyle();
		attributes.put("value", btnLabel);
		attributes.put("id", "cellId" + data.cellId + "selectorBtn");
		style.put("border", "0px");
		style.put("height", String.valueOf(btnHeight) + "px");
		style.put("width", String.valueOf(btnWidth) + "px");
		style.put("position", "absolute");
		style.put("padding-left", "0px");
		// A TextArea button is placed relative to the cell's own size, other buttons by the cell's
		// absolute corner; e.g. x1=100, width=200, btnWidth=23 gives left 277px.
		if ("TextArea".equals(SheetConstants.CELL.getType(data.cellType))) {
			style.put("top", String.valueOf(data.height - btnHeight) + "px");
			style.put("left", String.valueOf(data.width - btnWidth) + "px");
		} else {
			style.put("top", String.valueOf(data.y1) + "px");
			style.put("left", String.valueOf(data.x1 + data.width - btnWidth) + "px");
		}

		if (data.fieldMeanType != null
				&& (data.fieldMeanType.equals("Name_Selector") || data.fieldMeanType.equals("ID_Selector"))) {
			if (data.fieldMeanValue != null && data.fieldMeanValue.length() != 0) {
				// The parsed array needs at least five entries, otherwise reading temp[1] to
				// temp[4] throws ArrayIndexOutOfBoundsException.
				String temp[] = (String[]) StringTool.strToArray(data.fieldMeanValue);
				// Splits on a literal '?', so "list.do?mode=1" gives URL "list.do" and action
				// argument "mode=1"; without a '?' colMeanActArg keeps its earlier value.
				String url_actArg[] = temp[0].split("\\?");
				if (url_actArg.length > 0) {
					colMeanUrl = url_actArg[0];
				}
				if (url_actArg.length > 1) {
					colMeanActArg = url_actArg[1];
				}
				colMeanIdField = temp[1];
				colMeanNameField = temp[2];
				colMeanTableName = temp[3];
				colMeanDialogArg = temp[4];
				meanDataSourceName = data.meanDataSourceName;
			}
		}
		// Runs last so the classes are set after all geometry and selector fields.
		setClassName();
	}

	/**
	 * The top and left set here are overwritten in setData by the style map entries for the same
	 * positions.
	 */
	protected void setStyle() {
		if (this.getParentControls() instanceof Text) {
			this.setPosition(data.position);
			this.setTop(data.y1);
			this.setLeft(data.x1 + data.width - btnWidth);
		} else if (this.getParentControls() instanceof TextArea) {
			this.setPosition(data.position);
			this.setTop(data.height - 19);
			this.setLeft(data.width - btnWidth);
		}
	}

	@Override
	protected void renderBody(FormInstance instance) throws IOException {
	}

	protected void renderEnable(FormInstance instance) throws IOException {
		// 获得实际父字段
		ICell c = this.getParentControls();
		FormCell[] cells = instance.getCell();
		// Checks the parent cell's slot rather than this button's; an index out of range or an
		// empty slot leaves the button enabled.
		if (c.getId() < cells.length && cells[c.getId()] != null && !cells[c.getId()].isEnabled()) {
			Writer writer = instance.getRenderHtml();
			writer.write(" disabled=");
			writer.write(SheetConstants.HTML.ATTTRUE);
			writer.write("");
		}
	}

	protected void renderVisible(FormInstance instance) throws Exception {
		// Only a slot that exists and reports invisible writes display:none, so a missing slot
		// keeps the button shown.
		if (id < instance.getCell().length && instance.getCell()[id] != null && !instance.getCell()[id].isVisible()) {
			Writer writer = instance.getRenderHtml();
			writer.write("display:none;");
		}
	}

	protected void renderEvent(FormInstance instance) {
	}

	/**
	 * Adds one class per non-empty style field, keyed text, font, read and edit; null or empty
	 * fields add nothing.
	 */
	protected void setClassName() {
		if (btnTextStyle != null && btnTextStyle.length() != 0) {
			this.classNames.put("text", btnTextStyle);
		}
		if (btnFontStyle != null && btnFontStyle.length() != 0) {
			this.classNames.put("font", btnFontStyle);
		}
		if (btnReadOnlyStyle != null && btnReadOnlyStyle.length() != 0) {
			this.classNames.put("read", btnReadOnlyStyle);
		}

		if (btnBkStyle != null && btnBkStyle.length() != 0) {
			this.classNames.put("edit", btnBkStyle);
		}
	}

}
