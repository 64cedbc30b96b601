/*
 * Holds the settings for a workflow node that calls a child flow: the owning flow and node, how
 * the call is made, which child flow is called, whether several child flows run, iteration data
 * and a parameter map. Every member is a plain getter or setter except setParameterValue, which
 * fills the map by parsing a string.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.tool.BeanTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程节点对象
 */
public class FlowNodeChildBean {

	private String flowId; // 流程编号
	private int flowNodeId; // 本流程编号
	private int invokeType; 	//调用方式
	private String childFlow; 	//调用子流程ID
	private int beMulChild; 	//是否多子流程
	private int iteratorId; 	//多子流程数据id
	private int iteratorVar; 	//多子流程数据var
	private Map parameterValue;	//关联子流程参数 

	public int getBeMulChild() {
		return beMulChild;
	}

	public void setBeMulChild(int beMulChild) {
		this.beMulChild = beMulChild;
	}

	public String getChildFlow() {
		return childFlow;
	}

	public void setChildFlow(String childFlow) {
		this.childFlow = childFlow;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public int getFlowNodeId() {
		return flowNodeId;
	}

	public void setFlowNodeId(int flowNodeId) {
		this.flowNodeId = flowNodeId;
	}

	public int getInvokeType() {
		return invokeType;
	}

	public void setInvokeType(int invokeType) {
		this.invokeType = invokeType;
	}

	public int getIteratorId() {
		return iteratorId;
	}

	public void setIteratorId(int iteratorId) {
		this.iteratorId = iteratorId;
	}

	public int getIteratorVar() {
		return iteratorVar;
	}

	public void setIteratorVar(int iteratorVar) {
		this.iteratorVar = iteratorVar;
	}

	public Map getParameterValue() {
		return parameterValue;
	}

	/**
	 * A null or empty string returns at once and keeps the earlier map, which is null if the
	 * method never ran. Any other string replaces the whole map. BeanTool.parse must give a
	 * String[][] or the cast throws ClassCastException. Each row must hold at least two entries:
	 * the first is the key and the second the value. A repeated key keeps the value of its last
	 * row.
	 */
	public void setParameterValue(String parameter) {
		if(parameter == null || parameter.length() == 0){
			return;
		}
		parameterValue = new HashMap();
		String[][] array = (String[][]) BeanTool.parse(parameter);
    	for (int i = 0; i < array.length; i++) {
			this.parameterValue.put(array[i][0], array[i][1]);
		}
	}

}
