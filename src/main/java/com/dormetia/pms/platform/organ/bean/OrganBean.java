/*
 * Holds one organisation's base fields plus two lazily created collections: extra parameter values
 * keyed by parameter id, and a list of organisation ids for its permissions. After the DAO
 * supplies the base fields, OrganCtrl.getOrganInfo fills both collections.
 */
package com.dormetia.pms.platform.organ.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织机构信息(JXD7_XT_ORGANISE)，由OrganDao填充
 */
public class OrganBean {
	private String organId;
	private String organCode;
	private String organName;
	private int organTypeCode;
	private String preOrganId;
	private int showOrder;
	private String validityStart;
	private String validityEnd;
	/**
	 * parameter and limitInfo stay null until their first add, so readers must check for null.
	 */
	private Map parameter;
	private List limitInfo;

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getOrganCode() {
		return organCode;
	}

	public void setOrganCode(String organCode) {
		this.organCode = organCode;
	}

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public int getOrganTypeCode() {
		return organTypeCode;
	}

	public void setOrganTypeCode(int organTypeCode) {
		this.organTypeCode = organTypeCode;
	}

	public String getPreOrganId() {
		return preOrganId;
	}

	public void setPreOrganId(String preOrganId) {
		this.preOrganId = preOrganId;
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

	// 扩展属性：参数ID -> 值
	public Map getParameter() {
		return parameter;
	}

	/**
	 * Adds one parameter rather than replacing the map; a repeated id overwrites the earlier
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
	 * Appends one id per call, keeping duplicates in call order.
	 */
	public void setLimitInfo(String organId) {
		if (limitInfo == null) {
			limitInfo = new ArrayList();
		}
		limitInfo.add(organId);
	}
}
