/*
 * Settings holder for a tree form cell. Besides the linked app id and LinkApp object, it keeps an
 * expansion depth, a set of display and selection flags and a root-node name, each exposed through
 * a plain getter and setter with no validation.
 */
package com.dormetia.pms.platform.form.service.minicell.ins;

import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.service.FormCell;

/** 微单元：树型列表 **/
public class MiniTreeIns extends FormCell {
	private String appId;// 连接的信息应用ID
	private LinkApp linkApp;// 关联的树形信息应用
	private String openLevelCount;// 最大展开层数
	/**
	 * Starts false, as does createAllNode below, since neither field has an initializer.
	 */
	private boolean showCheckBox;// 显示复选框
	private boolean createAllNode;// 渲染每个节点
	private boolean autoCheckParent = false;// 启用选择某个节点时自动选择其父节点
	/**
	 * The only flag that starts true, so a new instance cascades a parent's selection to its
	 * children until setCheckRecursive(false) is called.
	 */
	private boolean checkRecursive = true;// 启用选取父节点时自动选取所有子节点
	private boolean addRootNode = false; // 是否显示跟目录
	/**
	 * Stays null until set, and the setter does not tie it to addRootNode, so a name may be stored
	 * while the root node is off.
	 */
	private String rootNodeName;// 根目录名称

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public LinkApp getLinkApp() {
		return linkApp;
	}

	public void setLinkApp(LinkApp linkApp) {
		this.linkApp = linkApp;
	}

	public String getOpenLevelCount() {
		return openLevelCount;
	}

	public void setOpenLevelCount(String openLevelCount) {
		this.openLevelCount = openLevelCount;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public boolean isCreateAllNode() {
		return createAllNode;
	}

	public void setCreateAllNode(boolean createAllNode) {
		this.createAllNode = createAllNode;
	}

	public boolean isAutoCheckParent() {
		return autoCheckParent;
	}

	public void setAutoCheckParent(boolean autoCheckParent) {
		this.autoCheckParent = autoCheckParent;
	}

	public boolean isCheckRecursive() {
		return checkRecursive;
	}

	public void setCheckRecursive(boolean checkRecursive) {
		this.checkRecursive = checkRecursive;
	}

	public boolean isAddRootNode() {
		return addRootNode;
	}

	public void setAddRootNode(boolean addRootNode) {
		this.addRootNode = addRootNode;
	}

	public String getRootNodeName() {
		return rootNodeName;
	}

	public void setRootNodeName(String rootNodeName) {
		this.rootNodeName = rootNodeName;
	}

}
