// Stand-in for the hussar form PO of a field meaning (com.dormetia.hussar.core.form72.po.FormCellMeanPo):
// a JXD7_XT_ATTRIMEAN row, with ASSITINFO kept as the raw string.
package com.dormetia.hussar.core.form72.po;

public class FormCellMeanPo {
	private String dataSourceName;
	private String assitinfo;

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getAssitinfo() {
		return assitinfo;
	}

	public void setAssitinfo(String assitinfo) {
		this.assitinfo = assitinfo;
	}
}
