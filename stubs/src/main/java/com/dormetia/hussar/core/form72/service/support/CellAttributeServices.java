// Stand-in for the hussar form service of cell settings
// (com.dormetia.hussar.core.form72.service.support.CellAttributeServices): here only list styles.
package com.dormetia.hussar.core.form72.service.support;

import com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject.CellProjectList;
import com.dormetia.pms.platform.form.service.cell.ListStyle;

public class CellAttributeServices {
	// the settings of the list style styleId, or null if there is none
	public static Object getFormCellAttribute(String styleId) throws Exception {
		ListStyle listStyle = ListStyle.getInstance(styleId);
		return listStyle == null ? null : new CellProjectList(listStyle);
	}
}
