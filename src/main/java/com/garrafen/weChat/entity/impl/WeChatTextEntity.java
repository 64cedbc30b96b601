/*
 * Envelope of a text message: WeChatProxy sends user as touser, agentid and safe unchanged, and
 * text as the message content.
 */
package com.garrafen.weChat.entity.impl;

/**
 * 文本消息
 */
public class WeChatTextEntity {
	private String user; // 接收者的企业微信UserId
	private String agentid;
	private String safe;
	private String text;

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
