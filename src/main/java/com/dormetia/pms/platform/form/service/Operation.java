/*
 * Builds a compact option string for a data source and parent value from the drop-down options
 * returned by the PatternDao bean.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.DropDownOptionBean;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.List;

public class Operation {
	public static String getPropertyOptions(String datasourceName,
			String pValue) {
		StringBuffer sb = new StringBuffer();

		PatternDao dao = (PatternDao) BeanFactory.getClass("PatternDao");
		List options = dao.getdropDownOption(datasourceName, pValue, null);
		for (int i = 0; i < options.size(); i++) {
			DropDownOptionBean option = (DropDownOptionBean) options.get(i);
			// Each option is written as value,text, joined with @ and no trailing separator. For
			// example, two options give "a,A@b,B", and an empty list gives "".
			if (i != options.size() - 1) {
				sb.append(option.getOptionValue()).append(",").append(
						option.getOptionText()).append("@");
			} else {
				sb.append(option.getOptionValue()).append(",").append(
						option.getOptionText());
			}
		}
		dao = null;
		return sb.toString();
	}

}
