/*
 * Holds one form-variable limit for a flow node, copied from its database bean: the node and flow
 * form it belongs to, the cell path and an integer limit. load overwrites all five fields, and
 * getters expose the limit, the path and the flow form id.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.workflow.model.FormVariableLimitBean;

/**
 * 表单限制变量
 */
public class FormVariableLimit extends BaseClass {
	// 序列化版本ID，因为继承自BaseClass，该类已经继承自Serializable
	private static final long serialVersionUID = 1L;
	
	// 表单限制变量ID
	private int id;
	
	// 所属流程节点ID
	private int nodeId;
	
	// 所属流程表单ID
	private int flowFormId;
	
	// 限制
	private int limit;
	
	// 单元格路径
	private String path;
	
	/**
	 * 从数据库实体类中加载表信息
	 */
	public void load(FormVariableLimitBean model) {
		// Until load runs, the int fields stay 0 and the path stays null.
		this.id = model.getId();
		this.nodeId = model.getNodeId();
		this.flowFormId = model.getFlowFormId();
		this.limit = model.getLimit();
		this.path = model.getPath();
	}
	
	public int getLimit() {
		return this.limit;
	}
	
	public String getPath() {
		return this.path;
	}
	public int getFlowFormId(){
		return this.flowFormId;
	}
}
