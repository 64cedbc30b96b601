/*
 * Plain holder describing a link from a parent table to a child table: the two table ids, the
 * parent key column, the child link column, how linked data is shown and grouped, and the owning
 * module. Every setter stores its argument unchanged and every getter returns the field, so no
 * validation or defaulting happens here.
 */
package com.dormetia.pms.platform.form.model;

public class LinkInfo {
    private String  linkId        = null;  // (varchar(20),notnull) 关联ID
    private String  linkName      = null;  // (varchar(20)) 关联名称
    private String  pTableId      = null;  // (varchar(20),notnull) 主表ID
    private String  pKeyColumnId  = null;  // (int) 主表主键字段
    private String  cTableId      = null;  // (varchar(20),notnull) 从表ID
    private String  linkColumnId  = null;  // (int) 从表关联字段
	/**
	 * Left unset, this primitive is 0, which the comment's scheme reads as tree display.
	 */
	private int 	showType;				// (int)描述 关联应用类型 0：树形,1：列表

	private String  groupColumn;		// (varchar(1000))描述  关联字段用于给关联数据进行分组
	private String  groupOrderBy;		// (numeric(1))描述 组排序
	/**
	 * Also a primitive, so an unset module id reads as 0 rather than null.
	 */
	private int     moduleId;                // (int) 模块ID

	public String getCTableId() {
		return cTableId;
	}
	public void setCTableId(String cTableId) {
		this.cTableId = cTableId;
	}
	public String getGroupColumn() {
		return groupColumn;
	}
	public void setGroupColumn(String groupColumn) {
		this.groupColumn = groupColumn;
	}
	public String getGroupOrderBy() {
		return groupOrderBy;
	}
	public void setGroupOrderBy(String groupOrderBy) {
		this.groupOrderBy = groupOrderBy;
	}
	public String getLinkColumnId() {
		return linkColumnId;
	}
	public void setLinkColumnId(String linkColumnId) {
		this.linkColumnId = linkColumnId;
	}
	public String getLinkId() {
		return linkId;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	public String getLinkName() {
		return linkName;
	}
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
	public int getModuleId() {
		return moduleId;
	}
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
	public String getPKeyColumnId() {
		return pKeyColumnId;
	}
	/**
	 * The parameter has no p prefix, so it doesn't shadow the field and the assignment needs no
	 * this.
	 */
	public void setPKeyColumnId(String keyColumnId) {
		pKeyColumnId = keyColumnId;
	}
	public String getPTableId() {
		return pTableId;
	}
	public void setPTableId(String tableId) {
		pTableId = tableId;
	}
	/**
	 * @return 返回showType。
	 */
	public int getShowType() {
		return showType;
	}

	/**
	 * @param showType 要设置的 showType。
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}
	

}
