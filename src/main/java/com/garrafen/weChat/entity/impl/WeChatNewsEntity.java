/*
 * Envelope of a news message: WeChatProxy sends user as touser, agentid and safe unchanged, and
 * news becomes the single article, read without a null check.
 */
package com.garrafen.weChat.entity.impl;

/**
 * 图文消息
 */
public class WeChatNewsEntity {
	private String user; // 接收者的企业微信UserId
	private String agentid;
	private String safe;
	private WeChatNewsContent news;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAgentid() {
		return agentid;
	}

	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}

	public String getSafe() {
		return safe;
	}

	public void setSafe(String safe) {
		this.safe = safe;
	}

	public WeChatNewsContent getNews() {
		return news;
	}

	public void setNews(WeChatNewsContent news) {
		this.news = news;
	}
}
