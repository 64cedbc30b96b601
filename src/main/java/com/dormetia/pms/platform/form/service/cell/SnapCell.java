/*
 * Div cell that calls snap(this) on double-click unless an ondblclick handler is already defined
 * for it.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;

/**
 * 快照控件，双击时调用snap
 * 
 */
public class SnapCell extends Div {

	private static final long serialVersionUID = 1L;

	
	public SnapCell(Form pattern) {
		super(pattern);
	}

	public void setData(CellBean model) throws Exception {
		// A null model returns early without calling the parent.
		if (model == null) {
			return;
		}
		super.setData(model);
	}

	
	public void addEvent(CellActionBean action) {
		if (!hasEvent("ondblclick")) {
			addEvent("ondblclick", "snap(this);");
		}
		super.addEvent(action);
	}

}
