/*
 * Builds a flow-specific pending task that records its flow node, flow instance, node instance,
 * receiver type and receiver, then turns it into a plain WaitDo ready for saving. create fills
 * these fields through the setters, and getWaitDo reads them back. getWaitDo checks that the four
 * references are set, derives the task number, name, content and form URL from the flow instance
 * and node, and takes the sender from the session user. It also copies template and instance ids
 * into the extra oper fields. It returns a new WaitDo object rather than this one.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.organize.User;

/**
 * 流程待办
 */
public class FlowWaitDo extends WaitDo {

	// 序列化版本ID
	private static final long serialVersionUID = 1L;

	// 待办所属的流程节点
	private FlowNode flowNode;

	// 待办所属的流程实例
	private FlowInstance owner;

	// 待办所属的流程节点实例
	private FlowNodeInstance flowNodeInstance;

	// 待办类型(0-用户,1-角色,2-部门,3-单位)
	private int type;

	// 待办接收者
	private String receiver;

	/**
	 * 静态工厂方法，使用该方法创建一个待办
	 * 
	 * @param flowNode
	 *            待办所属的流程节点,必须
	 * @param owner
	 *            待办所属的流程实例,必须
	 * @param flowNodeInstance
	 *            待办所属的流程节点实例,必须
	 * @param type
	 *            待办接收者类型
	 * @param receiver
	 *            待办接收者,必须
	 */
	public static FlowWaitDo create(FlowNode flowNode, FlowInstance owner, FlowNodeInstance flowNodeInstance, int type,
			String receiver) {
		FlowWaitDo flowWaitDo = new FlowWaitDo();
		flowWaitDo.setFlowNode(flowNode);
		flowWaitDo.setOwner(owner);
		flowWaitDo.setFlowNodeInstance(flowNodeInstance);
		flowWaitDo.setType(type);
		flowWaitDo.setReceiver(receiver);
		return flowWaitDo;
	}

	/**
	 * 将 FlowWaitDo 转换成 WaitDo
	 * 
	 * @return 待办 WaitDo 实例
	 */
	public WaitDo getWaitDo() throws Exception {
		// The checks run in this order and the first missing value raises. type is not checked:
		// left unset it is 0, the same value as WaitDo.ACTOR_USER.
		if (this.flowNode == null)
			throw new Exception("未设置待办所属的流程节点");
		if (this.owner == null)
			throw new Exception("未设置待办所属的流程实例");
		if (this.flowNodeInstance == null)
			throw new Exception("未设置待办所属的流程节点实例");
		if (this.receiver == null)
			throw new Exception("未设置待办的接收人");

		// 获得待办编号
		int nodeInstanceId = this.flowNodeInstance.getNodeInstanceId();
		// The task number is the flow instance id followed directly by the node instance id, with
		// no separator; for example instance "12" and node instance 3 give "123".
		String operId = new StringBuilder(String.valueOf(owner.getId())).append(String.valueOf(nodeInstanceId))
				.toString();

		// 获得待办名称
		String operName = owner.getFlowName();

		// 获得待办内容(工作明细)
		String operContent = (String) owner.getParameter("NAME");

		// 获得待办打开URL
		int flowFormId = flowNode.getDefaultForm();
		// The flow instance may hold no instance of the node's default form; formInstanceId then
		// stays null and is passed that way to getFormUrl.
		FlowFormInstance flowFormInstance = owner.getForm(flowFormId);
		String formInstanceId = null;
		if (flowFormInstance != null)
			formInstanceId = flowFormInstance.getInstanceId();
		String operUrl = FlowInstanceSession.getFormUrl(owner, nodeInstanceId, flowFormId, formInstanceId, false);

		// 如果在session中能获取到用户，则使用这个作为发送者，没有就使用空字符串
		String sender = "";
		// With no user in the session the sender stays the empty string rather than null.
		User currentUser = User.getCurrentUser();
		if (currentUser != null) {
			sender = currentUser.getId();
		}

		// resLimit is passed as null. A null operContent becomes "" inside WaitDo.create.
		WaitDo waitDo = WaitDo.create(operId, operName, operUrl, sender, this.type, this.receiver, null, operContent,
				flowNode.getOpenType());
		// These slots tie the task back to its flow: oper1 holds the template's flow version,
		// oper2 the flow instance id, and oper3 the node instance id as a string.
		waitDo.setModuleId(this.owner.getTemplet().getModuleId());
		waitDo.setOper1(this.owner.getTemplet().getFlowVersion());
		waitDo.setOper2(this.owner.getId());
		waitDo.setOper3(String.valueOf(nodeInstanceId));
		return waitDo;
	}

	public FlowNode getFlowNode() {
		return flowNode;
	}

	public void setFlowNode(FlowNode flowNode) {
		this.flowNode = flowNode;
	}

	public FlowNodeInstance getFlowNodeInstance() {
		return flowNodeInstance;
	}

	public void setFlowNodeInstance(FlowNodeInstance flowNodeInstance) {
		this.flowNodeInstance = flowNodeInstance;
	}

	public FlowInstance getOwner() {
		return owner;
	}

	public void setOwner(FlowInstance owner) {
		this.owner = owner;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setType(int type) {
		this.type = type;
	}

}
