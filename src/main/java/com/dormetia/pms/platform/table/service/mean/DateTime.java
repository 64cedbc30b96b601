/*
 * Field meaning that formats a stored date for display, using the bean's first assist-info entry
 * as the pattern given to DateTool.formatDate.
 */
package com.dormetia.pms.platform.table.service.mean;

import com.dormetia.pms.platform.table.model.FieldMeanBean;
import com.dormetia.pms.platform.tool.DateTool;

public class DateTime extends FieldMean implements IFieldMean {

	private static final long serialVersionUID = 1L;

	/**
	 * assitinfo[0]: 日期显示格式
	 */
	private String assitinfo;

	@Override
	public void init(FieldMeanBean bean) {
		super.init(bean);
		String[] l = (String[]) bean.getAssitinfo();
		Object o = l[0];
		// The pattern stays null when that entry is null.
		if (o instanceof String)
			this.assitinfo = (String) o;
	}

	@Override
	public String getText(String value) {
		return DateTool.formatDate(value, this.assitinfo);
	}

}
