/*
 * Plain data holder for one cache entry's id, type, type name, value, creation date, access count
 * and last access time, set and read through accessors.
 */
package com.dormetia.pms.platform.cacheMonitor.model;

/**
 * 一条缓存的详情（访问次数、最后访问时间）
 */
public class CacheDetailBean {
	private String cacheId;
	private String type;
	private String typeName;
	/**
	 * Held as Object so any cached value fits.
	 */
	private Object value;
	private String createDate;
	/**
	 * Access count; 0 until set.
	 */
	private int count;
	/**
	 * Both dates are kept as strings in whatever format the caller supplied.
	 */
	private String lastAccessTime;

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(String lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
}
