/*
 * Renders a form button as an HTML input element and registers its client-side script object and
 * event handlers. Each render step looks up the runtime FormCell at this button's id in the form's
 * cell array. An id past the end of the array, or a null entry, is treated as having no runtime
 * state. A visible but disabled cell gets the read class, a disabled attribute, display:none and
 * no event script; other states use the edit class. render sets limit 3 for CLOSE and OPENASSIST
 * buttons before handing off to the parent.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;

public class Button extends CommonCell {
	private static final long serialVersionUID = 1L;

	private String inputType = "button";

	// assitInfo
	public static String CLOSE = "CLOSE";
	public static String WITHDRAW = "WITHDRAW";//撤回
	public static String OPENASSIST = "OPENASSIST";

	public Button(Form pattern) {
		super(pattern);

		pattern.setOldPattern(true);
		this.setPattern(pattern);

		this.tagName = "input";

		attributes.put("type", inputType);
	}

	protected void renderClass(FormInstance form) throws Exception {
		Writer renderHtml = form.getRenderHtml();

		renderHtml.write(" class=\"");
		renderCommonClass(form);

		// With no runtime state the edit class is used, so an id of 5 with a three-entry cell
		// array never indexes the array.
		if (id >= form.getCell().length || form.getCell()[id] == null) { // cell对象不存在

			renderEditClass(form);

		} else {

			FormCell cell = form.getCell()[id];

			// Only the visible-and-disabled combination gets the read class; a hidden cell keeps
			// the edit class.
			if (!cell.isVisible() || cell.isEnabled()) { // 不可见或可用
				renderEditClass(form);

			} else { // 可见且不可用

				renderReadClass(form);
			}
		}

		renderHtml.write("\"");
	}

	protected void renderAttribute(FormInstance form) throws Exception {
		renderEnable(form);
		renderBlank(form);

		// Padding goes into the style map before the parent renders attributes, so it appears in
		// the output.
		this.style.put("padding", "1px 0px 1px 0px");

		super.renderAttribute(form);
	}

	protected void setName(String cellName) {
		super.setName(cellName);

		// The button text shown is the label, and the tooltip is the cell name.
		attributes.put("value", label);
		attributes.put("title", cellName);
	}

	protected void renderEnable(FormInstance form) throws Exception {
		if (id < form.getCell().length && form.getCell()[id] != null) {
			FormCell cell = form.getCell()[id];
			if (cell.isVisible() && !cell.isEnabled()) { // 可见且不可用
				Writer renderHtml = form.getRenderHtml();

				renderHtml.write(" d=1 disabled=\"");
				renderHtml.write(SheetConstants.HTML.ATTTRUE);
				renderHtml.write("\"");
			}
		}
	}

	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Button({id:");
		sb.append(id);
		sb.append(",needSave:false");

		// The limit property is written only when a runtime cell exists, so the script object may
		// not have it.
		if (form.getCell() != null && id < form.getCell().length
				&& form.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(form.getCell()[id].getLimit());
		}

		sb
				.append(",tagId:"
						+ "document.getElementById(\"cellId" + id
								+ "\")");
		sb.append(",typeName:'Button'");
		sb.append(",showName:\"" + this.cellName + "\"");
		sb.append(",divId:").append(data.areaId);

		sb.append(",userDefinfo:");
		sb.append("'" + StringTool.toJson(this.userDefinfo) + "'");

		sb.append("}));");
		form.addScript("form_obj_cell_" + id, sb.toString());
	}

	protected void renderVisible(FormInstance form) throws Exception {
		if(this.id >= form.getCell().length) 
			return;
		FormCell formCell = form.getCell()[id];

		// Unlike the class logic, this hides a cell that is either hidden or disabled; a null cell
		// adds no style.
		if (formCell != null && (!formCell.isVisible() || !formCell.isEnabled())) {
			Writer renderHtml = form.getRenderHtml();
			renderHtml.write("display:none;");
		}
	}

	@Override
	protected void renderEvent(FormInstance form) {
		if(this.id >= form.getCell().length) 
			return;

		FormCell formCell = form.getCell()[id];
		
		if  (formCell == null) return;
		// Visible disabled buttons get no event script, while hidden enabled ones still register
		// their handlers.
		if (formCell.isVisible() && !formCell.isEnabled()) 
			return;
		
		StringBuffer sb = new StringBuffer(128);
		for (int i = 0; i < MAXEVENT; i++) {
			if (events[i] != null) {
				String sender = "defaultForm.getCellById(" + id + ")";
				sb.append(events[i].toString(sender));
			}
		}
		form.addScript("form_obj_cell_" + id + "_event", sb.toString());
	}

	public void render(FormInstance form) throws Exception {
		// For a CLOSE button whose id is within the cell array, limit 3 is set on the cell before
		// the parent renders.
		if (CLOSE.equals(data.assitInfo) && this.id < form.getCell().length) { // 窗体关闭按钮
			FormCell formCell = form.getCell()[id];
			if (formCell == null) {
				formCell = new FormCell(id);
			}
			formCell.setLimit(3);
		}

		if (OPENASSIST.equals(data.assitInfo) && this.id < form.getCell().length) {

			FormCell formCell = form.getCell()[id];
			if (formCell == null) {
				formCell = new FormCell(id);
			}
			formCell.setLimit(3);
		}

		if (WITHDRAW.equals(data.assitInfo) && this.id < form.getCell().length) { // 窗体撤回按钮
			FormCell formCell = form.getCell()[id];
			if (formCell == null) {
				formCell = new FormCell(id);
			}
		}
		super.render(form);
	}

}
