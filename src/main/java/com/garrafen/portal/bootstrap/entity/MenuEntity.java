/*
 * Holds one node of the portal menu tree, linked upward by parentId and downward by its children
 * list. The leaf flag starts true and addChild turns it false, so a node becomes a branch once a
 * child is added through that method; setLeaf can still override it.
 */
package com.garrafen.portal.bootstrap.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 门户菜单
 */
public class MenuEntity {
	private String id;
	private String text;
	private String url;
	private String target;
	private String contion;
	private String breadcrumb;
	private String parentId;
	private boolean leaf = true;
	/**
	 * The list is created with the node and getChildren returns it directly, so adding a child
	 * through that list leaves leaf unchanged.
	 */
	private List<MenuEntity> children = new ArrayList<MenuEntity>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getContion() {
		return contion;
	}

	public void setContion(String contion) {
		this.contion = contion;
	}

	public String getBreadcrumb() {
		return breadcrumb;
	}

	public void setBreadcrumb(String breadcrumb) {
		this.breadcrumb = breadcrumb;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public List<MenuEntity> getChildren() {
		return children;
	}

	// 添加下级菜单，本菜单不再是叶子
	public void addChild(MenuEntity child) {
		children.add(child);
		leaf = false;
	}
}
