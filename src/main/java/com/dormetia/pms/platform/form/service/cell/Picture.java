/*
 * Sets up an image cell on a form and writes the client-side script for it. setData builds the
 * image source and layer order from the model. renderEvent joins the cell's event handlers into
 * one script entry. renderScriptObject registers a client Picture object with needSave false,
 * adding the cell's limit when the form has a cell at this id.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

/**
 * 表单图片控件
 */
public class Picture extends CommonCell {
	private static final long serialVersionUID = 1L;

	public Picture(Form pattern){
		super(pattern);
		tagName = "image";
	}
	

	public void setData(CellBean model) throws Exception {
		if (model == null)
			return;

		super.setData(model);
		// The source is Global.getName() joined directly to model.assitInfo, with no separator
		// added between them.
		attributes.put("src", Global.getName() + model.assitInfo);
		style.put("z-Index", "2");
		// Only the exact string "1" removes the width and height style entries; null or any other
		// value keeps whatever sizes the style already holds.
		if(model.slaveSignCells!=null &&model.slaveSignCells.equals("1")){
			style.remove("width");
			style.remove("height");
		}
	}

	protected void renderEvent(FormInstance form){
		// If the id is beyond the form's cell array, or that slot is null, no event script is
		// added at all.
		if (id < form.getCell().length) {
			FormCell formCell = form.getCell()[id];
			if (formCell == null) {
				return;
			}
			StringBuffer sb = new StringBuffer(128);
			for (int i = 0; i < MAXEVENT; i++) {
				if (events[i] != null) {
					// Each event receives a script expression that finds this cell by id; for
					// example, id 7 gives "defaultForm.getCellById(7)".
					String sender = "defaultForm.getCellById(" + id + ")";
					sb.append(events[i].toString(sender));
				}
			}
			// This key ends in "_event", so it stays separate from the object script stored under
			// the plain "form_obj_cell_" key.
			form.addScript("form_obj_cell_" + id + "_event", sb.toString());
		}
	}
	
	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Picture({id:");
		sb.append(this.id);
		sb.append(",tagId:");
		sb.append("document.getElementById(\"cellId" + this.id+"\")");
		sb.append(",showName:\""+cellName+"\"");
		sb.append(",divId:").append(this.data.areaId);
		sb.append(",userDefinfo:");
		sb.append("'"+StringTool.toJson(this.userDefinfo)+"'");
		sb.append(",needSave:false");
		if (form.getCell() != null && this.id < form.getCell().length && form.getCell()[this.id]!=null){
			sb.append(",limit:");
			sb.append(form.getCell()[this.id].getLimit());
		}
		sb.append(",isPrint:");
		sb.append(this.data.isPrint);
		sb.append("}));");
		form.addScript("form_obj_cell_" + this.id, sb.toString());
	}
}
