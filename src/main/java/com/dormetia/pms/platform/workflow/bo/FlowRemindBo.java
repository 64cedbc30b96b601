/*
 * Holds the flow instance id, node instance id and receiver for a flow reminder, plus a DataModify
 * value. All are set through plain setters; this class adds no getters or other logic.
 */
package com.dormetia.pms.platform.workflow.bo;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;

/**
 * @function 流程微信催办业务对象
 */
public class FlowRemindBo extends BaseClass {
	private static final long serialVersionUID = 1L;

	private String flowInstanceId;// 流程实例Id
	private int nodeInstanceId;// 节点实例ID
	private String receiver;// 接收者

	// 辅助变量
	private DataModify modify;

	public void setFlowInstanceId(String flowInstanceId) {
		this.flowInstanceId = flowInstanceId;
	}

	public void setNodeInstanceId(int nodeInstanceId) {
		this.nodeInstanceId = nodeInstanceId;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setModify(DataModify modify) {
		this.modify = modify;
	}
}
