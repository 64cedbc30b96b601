/*
 * Holds one user's base fields, plus lazily created extra parameters keyed by parameter id and a
 * list of organisation ids for permissions. It follows OrganBean's layout, and its two collection
 * setters add single entries rather than replacing the whole collection.
 */
package com.dormetia.pms.platform.organ.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息(JXD7_XT_USER)，由OrganDao填充
 */
public class UserBean {
	private String userId;
	private String userCode;
	private String userName;
	private String passWord;
	private String organId;
	private String sexCode;
	private int showOrder;
	private String validityStart;
	private String validityEnd;
	private int maxSession;
	/**
	 * Both collections are null until their first add, so getParameter and getLimitInfo can return
	 * null.
	 */
	private Map parameter;
	private List limitInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getSexCode() {
		return sexCode;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public String getValidityStart() {
		return validityStart;
	}

	public void setValidityStart(String validityStart) {
		this.validityStart = validityStart;
	}

	public String getValidityEnd() {
		return validityEnd;
	}

	public void setValidityEnd(String validityEnd) {
		this.validityEnd = validityEnd;
	}

	public int getMaxSession() {
		return maxSession;
	}

	public void setMaxSession(int maxSession) {
		this.maxSession = maxSession;
	}

	// 扩展属性：参数ID -> 值
	public Map getParameter() {
		return parameter;
	}

	/**
	 * Creates the map on first use, then puts the value; putting an existing id replaces its
	 * value.
	 */
	public void setParameter(String id, Object value) {
		if (parameter == null) {
			parameter = new HashMap();
		}
		parameter.put(id, value);
	}

	// 权限(组织机构ID)集合，没有时为null
	public List getLimitInfo() {
		return limitInfo;
	}

	/**
	 * Creates the list on first use, then appends; duplicate ids are kept in call order.
	 */
	public void setLimitInfo(String organId) {
		if (limitInfo == null) {
			limitInfo = new ArrayList();
		}
		limitInfo.add(organId);
	}
}
