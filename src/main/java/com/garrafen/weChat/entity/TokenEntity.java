/*
 * Holds an access token with its lifetime, counted from when this object is created.
 */
package com.garrafen.weChat.entity;

/**
 * 企业微信的access_token及其有效期
 */
public class TokenEntity {
	private String accessToken;
	private long expiresIn; // 有效时长(秒)
	private long createTime = System.currentTimeMillis();

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	// 是否已过期(提前一分钟视为过期)
	public boolean isExpired() {
		// Example: expiresIn 7200 expires 7140000 ms after creation; a lifetime of 60 seconds or
		// less is expired at once.
		return System.currentTimeMillis() >= createTime + (expiresIn - 60) * 1000;
	}
}
