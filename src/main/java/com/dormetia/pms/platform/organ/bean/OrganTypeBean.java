/*
 * Holds one organisation type: its row id, numeric type code and name.
 */
package com.dormetia.pms.platform.organ.bean;

/**
 * 组织机构类型(JXD7_XT_ORGANISETYPE)
 */
public class OrganTypeBean {
	/**
	 * OrganTypeCtrl compares sheetId to tell whether a type code belongs to the row being edited
	 * or to another type.
	 */
	private String sheetId;
	private int organTypeCode;
	private String organTypeName;

	public String getSheetId() {
		return sheetId;
	}

	public void setSheetId(String sheetId) {
		this.sheetId = sheetId;
	}

	public int getOrganTypeCode() {
		return organTypeCode;
	}

	public void setOrganTypeCode(int organTypeCode) {
		this.organTypeCode = organTypeCode;
	}

	public String getOrganTypeName() {
		return organTypeName;
	}

	public void setOrganTypeName(String organTypeName) {
		this.organTypeName = organTypeName;
	}
}
