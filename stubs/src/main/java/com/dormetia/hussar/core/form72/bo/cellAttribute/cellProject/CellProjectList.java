// Stand-in for the hussar form BO of a list cell's settings
// (com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject.CellProjectList), over the platform's ListStyle.
package com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject;

import com.dormetia.pms.platform.form.service.cell.ListStyle;

public class CellProjectList {
	private ListStyle listStyle;

	public CellProjectList(ListStyle listStyle) {
		this.listStyle = listStyle;
	}

	// number of rows the list yields
	public int getRowCount() throws Exception {
		listStyle.getData();
		return listStyle.getRowsCount();
	}
}
