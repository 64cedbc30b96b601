/*
 * Describes one article of a news message. WeChatProxy copies title, description and picurl, and
 * either url itself or, when verify is true, an OAuth link that redirects back to url.
 */
package com.garrafen.weChat.entity.impl;

/**
 * 图文消息的一篇文章
 */
public class WeChatNewsContent {
	private String title;
	private String description;
	private String url;
	private String picurl;
	private boolean verify; // 链接是否经OAuth认证(打开时带上code以识别用户)

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}
}
