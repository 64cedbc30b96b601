/*
 * Holds one named parameter value of a specific flow instance, with both name and value stored as
 * strings.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 流程参数实例 JXD7_WF_PARAMINSTANCE
 */
public class FlowParamInstanceBean extends BaseClass {

	private static final long serialVersionUID = 1L;
	/**
	 * Links the parameter value to its flow instance.
	 */
	private String flowInstanceId;
	private String paramName;
	private String paramValue;

	public String getFlowInstanceId() {
		return flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId) {
		this.flowInstanceId = flowInstanceId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
