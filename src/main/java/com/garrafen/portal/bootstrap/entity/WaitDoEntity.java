/*
 * Carries one portal to-do row: its name and content, who sent it, the receiver and receiver type,
 * the business record it refers to and the URL to open. Every field, the creation date included,
 * is a plain String, so nothing is parsed or checked here.
 */
package com.garrafen.portal.bootstrap.entity;

/**
 * 门户待办(jxd7_xt_waitdo)
 */
public class WaitDoEntity {
	private String id;
	private String name;
	private String businessId;
	private String url;
	private String senderId;
	private String receiverType;
	private String receiver;
	private String content;
	/**
	 * Kept as text, so its format is whatever the code that fills this object supplies.
	 */
	private String createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
