/*
 * Draws a rectangle as four Line cells, one per edge, each created through the bean factory with
 * the same form. setData gives every line the rect's model, collapses it to zero height or width,
 * and moves it onto its edge. It then links each line to this rect. render outputs only the
 * children, and renderScriptObject registers a client Rect object that is never saved.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.ArrayList;

public class Rect extends CommonCell {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These are the four edge lines; they are created in the constructor, so setData can rely on
	 * them being non-null.
	 */
	CommonCell topLine = null;
	CommonCell rightLine = null;
	CommonCell bottomLine = null;
	CommonCell leftLine = null;

    public Rect(Form pattern){
		super(pattern);
		// Each Rect gets its own fresh child list before any lines are linked to it.
		controls = new ArrayList();
		topLine = (CommonCell)BeanFactory.getClass("Line", new Object[]{pattern});
		rightLine = (CommonCell)BeanFactory.getClass("Line", new Object[]{pattern});
		bottomLine = (CommonCell)BeanFactory.getClass("Line", new Object[]{pattern});
		leftLine = (CommonCell)BeanFactory.getClass("Line", new Object[]{pattern});
	}

	public void setData(CellBean model) throws Exception {
		// The base setData runs first so that border, left, top, width and height are set before
		// the edges are computed from them.
		super.setData(model);
		topLine.setData(model);
		topLine.setHeight(0);
		topLine.setBorder(border);
		// The top edge is shifted left by half the border; for example, x1 20 with border 4 gives
		// 18.
		topLine.setLeft(model.x1 - border / 2);

		rightLine.setData(model);
		// The right edge sits at left plus width; for example, left 10 and width 100 put it at
		// 110.
		rightLine.setLeft(this.left + this.width);
		rightLine.setWidth(0);
		rightLine.setTop(model.y1 - border / 2);

		bottomLine.setData(model);
		// The bottom edge sits at top plus height, the vertical counterpart of the right edge.
		bottomLine.setTop(this.top + this.height);
		bottomLine.setHeight(0);
		bottomLine.setBorder(border);
		// The bottom edge is shifted right by half the border, the opposite way to the top edge's
		// shift.
		bottomLine.setLeft(model.x1 + border / 2);

		leftLine.setData(model);
		leftLine.setWidth(0);
		leftLine.setTop(model.y1 + border / 2);

		// The lines are linked to this rect only after all four are positioned.
		topLine.setParentControls(this);
		rightLine.setParentControls(this);
		bottomLine.setParentControls(this);
		leftLine.setParentControls(this);
	}

	public void render(FormInstance form) throws Exception {
		renderChild(form);
	}
	
	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Rect({id:");
		sb.append(this.id);
		sb.append(",tagId:");
		sb.append("document.getElementById(\"cellId" + this.id+"\")");
		sb.append(",needSave:false");
		sb.append(",showName:\""+cellName+"\"");
		sb.append(",divId:").append(this.data.areaId);
		sb.append(",userDefinfo:");
		sb.append("'"+StringTool.toJson(this.userDefinfo)+"'");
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
