/*
 * Holds one organisation parameter row, used both as a definition (id, name, type) and as a stored
 * value for an organisation. OrganCtrl.getOrganParaValue joins the two kinds on paraId and takes
 * the value from the first matching value row.
 */
package com.dormetia.pms.platform.organ.bean;

/**
 * 组织机构扩展属性(JXD7_XT_ORGANPARA/JXD7_XT_ORGANPARAV)
 */
public class OrganParaBean {
	private String organId;
	/**
	 * paraId is the join key, and lookups compare it with equals, so the match is case-sensitive.
	 */
	private String paraId;
	private String paraName;
	private String paraType;
	private String paraValue;
	private String paraNote;

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getParaId() {
		return paraId;
	}

	public void setParaId(String paraId) {
		this.paraId = paraId;
	}

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	public String getParaType() {
		return paraType;
	}

	public void setParaType(String paraType) {
		this.paraType = paraType;
	}

	public String getParaValue() {
		return paraValue;
	}

	public void setParaValue(String paraValue) {
		this.paraValue = paraValue;
	}

	public String getParaNote() {
		return paraNote;
	}

	public void setParaNote(String paraNote) {
		this.paraNote = paraNote;
	}
}
