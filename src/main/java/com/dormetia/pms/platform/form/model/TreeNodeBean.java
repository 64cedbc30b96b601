/*
 * Models one node of a tree shown in the front end, with its own and parent ids, text, icons,
 * flags and an array of child nodes that can nest to any depth. Setting the children also sets the
 * leaf flag and the folder value, which have no setters of their own. A map of extra fields
 * travels with each node for display.
 */
package com.dormetia.pms.platform.form.model;

import java.util.HashMap;

public class TreeNodeBean {
	private String objectId;	//对象ID,为表单的主键ID
	private String id;	//节点ID
	private String text;
	private String tableId;
	private String parentObjectId;
	private String parentId;
	private TreeNodeBean[] childs;
	private boolean isExpanded = false;
	private boolean isLeaf = false;
	private int folder = 0;
	private String InfoShowProjectId;
	private String iconSrc;
	private boolean isGetData = false;
	/**
	 * The group marker is a String, not a boolean. isGroup(), getGroup() and getIsGroup() all read
	 * it, and setGroup and setIsGroup both write it.
	 */
	private String isGroup = null;
	private String gId;
	private int isShowInfo;
	private String infoFormId;
	private String linkId;
	private boolean isChecked;
	private boolean isDisabled;

	/**
	 * Public and created empty with the node, so callers may put entries straight into it.
	 * setAttachField swaps in another map, null included.
	 */
	public HashMap attachField=new HashMap();//前台显示节点的辅助字段map
	
	
	private String miniIconSrc;
	
	
	
	
	
	public String getMiniIconSrc() {
		return miniIconSrc;
	}
	public void setMiniIconSrc(String miniIconSrc) {
		this.miniIconSrc = miniIconSrc;
	}
	public TreeNodeBean[] getChilds() {
		return childs;
	}
	/**
	 * This is the only place isLeaf and folder change. Null children mark a leaf with folder 0,
	 * while any non-null array, even an empty one, marks a non-leaf with folder 1. Until this is
	 * called, the node reports isLeaf false and folder 0.
	 */
	public void setChilds(TreeNodeBean[] childs) {
		this.childs = childs;
		if(childs != null){
			this.isLeaf = false;
			folder = 1;
		}else {
			this.isLeaf = true;
			folder = 0;
		}
		
	}
	public String getGId() {
		return gId;
	}
	/**
	 * The parameter named id here sets gId, not the id field.
	 */
	public void setGId(String id) {
		gId = id;
	}
	public String getIconSrc() {
		return iconSrc;
	}
	public void setIconSrc(String iconSrc) {
		this.iconSrc = iconSrc;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInfoFormId() {
		return infoFormId;
	}
	public void setInfoFormId(String infoFormId) {
		this.infoFormId = infoFormId;
	}
	public String getInfoShowProjectId() {
		return InfoShowProjectId;
	}
	public void setInfoShowProjectId(String infoShowProjectId) {
		InfoShowProjectId = infoShowProjectId;
	}
	public boolean isExpanded() {
		return isExpanded;
	}
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	public boolean isGetData() {
		return isGetData;
	}
	public void setGetData(boolean isGetData) {
		this.isGetData = isGetData;
	}
	public String isGroup() {
		return isGroup;
	}
	public void setGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	public String getGroup() {
		return isGroup;
	}
	public int getIsShowInfo() {
		return isShowInfo;
	}
	public void setIsShowInfo(int isShowInfo) {
		this.isShowInfo = isShowInfo;
	}
	public String getLinkId() {
		return linkId;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentObjectId() {
		return parentObjectId;
	}
	public void setParentObjectId(String parentObjectId) {
		this.parentObjectId = parentObjectId;
	}
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getIsGroup() {
		return isGroup;
	}
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isDisabled() {
		return isDisabled;
	}
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
	/**
	 * Both this method and isLeaf() return the same flag.
	 */
	public boolean isIsLeaf() {
		return isLeaf;
	}
	public boolean isLeaf() {
		return isLeaf;
	}
	public int getFolder() {
		return folder;
	}
	public HashMap getAttachField() {
		return attachField;
	}
	public void setAttachField(HashMap attachField) {
		this.attachField = attachField;
	}
}
