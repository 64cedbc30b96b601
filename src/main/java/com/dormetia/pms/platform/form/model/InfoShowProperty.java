/*
 * Describes the meaning of an attribute used by an information display field: its data source,
 * property name and type, an auxiliary info string kept exactly as given, and a multi-select flag.
 * meanId can only be set through the constructor, so it stays fixed for the life of the object.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 信息显示字段的属性含义（JXD7_XT_ATTRIMEAN），assitInfo保持原串
 */
public class InfoShowProperty extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String meanId;
	private String dataSourceName;
	private String propertyName;
	private String propertyType;
	private String assitInfo;
	/**
	 * allowMulSel is an int flag rather than a boolean and reads 0 when not set.
	 */
	private int allowMulSel;

	public InfoShowProperty(String meanId) {
		this.meanId = meanId;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getAssitInfo() {
		return assitInfo;
	}

	public void setAssitInfo(String assitInfo) {
		this.assitInfo = assitInfo;
	}

	public int getAllowMulSel() {
		return allowMulSel;
	}

	public void setAllowMulSel(int allowMulSel) {
		this.allowMulSel = allowMulSel;
	}
}
