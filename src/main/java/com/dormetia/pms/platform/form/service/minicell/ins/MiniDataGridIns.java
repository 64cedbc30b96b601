/*
 * Settings holder for a data-grid form cell: it adds to FormCell a list style id and the ListStyle
 * object itself, each set and read only through plain accessors.
 */
package com.dormetia.pms.platform.form.service.minicell.ins;

import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.cell.ListStyle;

/** 微单元：数据列表 **/
public class MiniDataGridIns extends FormCell {
	private String styleId;// 关联的列表式样id
	private ListStyle listStyle;// 关联的列表式样

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public ListStyle getListStyle() {
		return listStyle;
	}

	public void setListStyle(ListStyle listStyle) {
		this.listStyle = listStyle;
	}

}
