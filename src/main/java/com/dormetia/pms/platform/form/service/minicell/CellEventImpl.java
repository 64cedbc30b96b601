/*
 * Default CellEvents hook that returns the rendered MiniDom unchanged and ignores the cell.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.service.ICell;

public class CellEventImpl implements CellEvents {

	@Override
	public MiniDom afterRenderHtml(ICell cell, MiniDom miniDom) {
		return miniDom;
	}

}
