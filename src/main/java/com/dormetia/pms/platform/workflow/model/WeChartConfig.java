/*
 * Holds a node's WeChat message settings: app id, title, content, receiver filter SQL, URL, button
 * flags, image link and an enabled flag.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.BaseClass;

import java.util.HashMap;

/**
 * 节点微信配置 (JXD7_WF_FLOWNODE.WECHART)
 */
public class WeChartConfig extends BaseClass {

	private static final long serialVersionUID = 1L;
	private String appId;// 应用程序ID
	private String title;// 标题
	private String content;// 内容
	private String sqlLimit;// 接收人过滤语句
	private String url;// 访问路径
	/**
	 * Maps button keys to integers and is not copied, so callers share the map they pass in.
	 */
	private HashMap<String, Integer> buton;// 按钮组合 bs/bu/bd/bl
	private String imglink;// 图片地址
	/**
	 * A boxed Integer that can be null; only a setter is provided here.
	 */
	private Integer isValid;// 是否启用 1启用

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSqlLimit() {
		return sqlLimit;
	}

	public void setSqlLimit(String sqlLimit) {
		this.sqlLimit = sqlLimit;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, Integer> getButon() {
		return buton;
	}

	public void setButon(HashMap<String, Integer> buton) {
		this.buton = buton;
	}

	public String getImglink() {
		return imglink;
	}

	public void setImglink(String imglink) {
		this.imglink = imglink;
	}

	public void setIsValid(Integer isValid) {
		this.isValid = isValid;
	}
}
