/*
 * Holder for one parameter of an action, linked to that action by actionId and placed among its
 * siblings by paramOrder. Its fields are filled through the setters.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 动作参数（JXD7_PM_ACTIONPARAM）
 */
public class ActionParamBean extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String actionId;
	private String paramName;
	private int paramType;
	/**
	 * paramOrder is the parameter's position within its action; as an int it reads 0 until set.
	 */
	private int paramOrder;
	private int dataType;
	private String description;
	private String paramValue;

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public int getParamOrder() {
		return paramOrder;
	}

	public void setParamOrder(int paramOrder) {
		this.paramOrder = paramOrder;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParamValue() {
		return paramValue;
	}
}
