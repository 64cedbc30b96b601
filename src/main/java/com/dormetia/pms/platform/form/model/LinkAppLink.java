/*
 * Ties one link relation, by linkId and its LinkInfo, to an app by appId, with group display type,
 * group column, order and attached group settings. No getter fills in defaults, so unset Strings
 * read as null and showType as 0.
 */
package com.dormetia.pms.platform.form.model;

public class LinkAppLink {
	/** 应用号 */
	private String appId;
	
	/** 联动关系号 */
	private String linkId;
	
	/** 组显示类型 */
	private int showType;
	
	/** 分组字段 */
	private String groupColumn;
	
	/** 排序字段 */
	private String showOrder;
	
	/** 附属分组 */
	private String attGroup;
	
	/** 联动关系 */
	private LinkInfo linkInfo;
	
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAttGroup() {
		return attGroup;
	}
	
	public void setAttGroup(String attGroup) {
		this.attGroup = attGroup;
	}
	
	public String getGroupColumn() {
		return groupColumn;
	}
	
	public void setGroupColumn(String groupColumn) {
		this.groupColumn = groupColumn;
	}
	
	public String getLinkId() {
		return linkId;
	}
	
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	
	public LinkInfo getLinkInfo() {
		// Returns whatever setLinkInfo stored, null until then; nothing checks it against appId or
		// linkId.
		return linkInfo;
	}
	
	public void setLinkInfo(LinkInfo linkInfo) {
		this.linkInfo = linkInfo;
	}
	
	public String getShowOrder() {
		return showOrder;
	}
	
	public void setShowOrder(String showOrder) {
		this.showOrder = showOrder;
	}
	
	public int getShowType() {
		return showType;
	}
	
	public void setShowType(int showType) {
		this.showType = showType;
	}
}
