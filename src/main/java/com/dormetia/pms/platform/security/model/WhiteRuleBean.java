/*
 * Carries one whitelist rule: a pattern, the URL and parameter it applies to, and a JSON flag as
 * text. Its derived key is what SecurityService passes when evicting cached rule lists.
 */
package com.dormetia.pms.platform.security.model;

import java.io.Serializable;

public class WhiteRuleBean implements Serializable{
    private String sheetid;
    private String patternValue;
    private String patternParam;
	private String paramName;
	private String url;
	private String otherParams;
	private String isJSON;

	public String getSheetid() {
		return sheetid;
	}

	public void setSheetid(String sheetid) {
		this.sheetid = sheetid;
	}

	public String getPatternValue() {
		return patternValue;
	}

	public void setPatternValue(String patternValue) {
		this.patternValue = patternValue;
	}

	public String getPatternParam() {
		return patternParam;
	}

	public void setPatternParam(String patternParam) {
		this.patternParam = patternParam;
	}
	
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getOtherParams() {
		return otherParams;
	}
	public void setOtherParams(String otherParams) {
		this.otherParams = otherParams;
	}


	public String getIsJSON() {
		return isJSON;
	}

	public void setIsJSON(String isJSON) {
		this.isJSON = isJSON;
	}

	public String getKey(){
		return url+"@JXD@"+paramName+"@JXD@"+otherParams;
	}
}
