/*
 * Public fields for a column lookup source: id and name with their field names, module, data
 * source name and raw assistInfo.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

public class ColumnMeanBean extends BaseClass {
	public String assistInfo;
	public String id, idFieldname;
	public String moduleName;
	public String name, nameFieldname;
	public String dataSourceName;

}
