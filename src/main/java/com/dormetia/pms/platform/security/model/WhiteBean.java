/*
 * Holds one whitelist row. It has setters only and getKey, which joins url, paramName and
 * otherParams into a lookup key. sheetid and paramValue are stored but do not take part in the
 * key.
 */
package com.dormetia.pms.platform.security.model;

import java.io.Serializable;

/**
 * XSS白名单（JXD7_UP_WHITELIST）
 */
public class WhiteBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sheetid;
	private String paramName;
	private String paramValue;
	private String url;
	private String otherParams;

	public void setSheetid(String sheetid) {
		this.sheetid = sheetid;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setOtherParams(String otherParams) {
		this.otherParams = otherParams;
	}

	/**
	 * For example, url "/a.do", paramName "x" and otherParams null give "/a.do@JXD@x@JXD@null".
	 * Null fields turn into the text "null", so two rows differing only by null versus the string
	 * "null" get the same key.
	 */
	public String getKey() {
		return url + "@JXD@" + paramName + "@JXD@" + otherParams;
	}
}
