/*
 * Holds one menu item whose children list doubles as the leaf marker. addChild creates the list
 * lazily, so the first added child turns a leaf into a branch, while setChildren(null) makes it a
 * leaf again.
 */
package com.garrafen.portal.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级菜单项：children为null表示叶子，空集合表示有下级但未加载
 */
public class MenuEntity {
	private String id;
	private String text;
	private String url;
	private String target;
	/**
	 * Null by default, so a newly created item is a leaf.
	 */
	private List<MenuEntity> children;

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

	public List<MenuEntity> getChildren() {
		return children;
	}

	public void setChildren(List<MenuEntity> children) {
		this.children = children;
	}

	public void addChild(MenuEntity child) {
		if (children == null) {
			children = new ArrayList<MenuEntity>();
		}
		children.add(child);
	}
}
