/*
 * Default timeout handler for a node: createInstance picks this class or a named subclass, load
 * records which flow and node instance timed out, and run passes that node on through
 * FlowInstance.submit.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

/**
 * 实现超时处理
 */
public class FlowOverTime extends BaseClass {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程实例ID
	 */
	protected String flowInstanceId;

	/**
	 * 节点实例ID
	 */
	protected int nodeInstanceId;

	/**
	 * 功能：类的实例化
	 * 
	 * @param classPath
	 *            超时处理类的类名，为空时使用默认实现
	 * @return 流程超时处理类
	 */
	public static final FlowOverTime createInstance(String classPath)
			throws Exception {
		// An empty class path gives the default handler; otherwise BeanTool instantiates the named
		// class, which must be FlowOverTime or a subclass or the cast throws ClassCastException.
		if (StringTool.isEmpty(classPath))
			return new FlowOverTime();
		else
			return (FlowOverTime) BeanTool.getInstance(classPath);
	}

	/**
	 * 功能：装载流程实例Id和节点实例Id
	 * 
	 * @param pFlowInstanceId
	 *            流程实例Id
	 * @param pNodeInstanceId
	 *            节点实例Id
	 */
	public void load(String pFlowInstanceId, int pNodeInstanceId) {
		this.flowInstanceId = pFlowInstanceId;
		this.nodeInstanceId = pNodeInstanceId;
	}

	/**
	 * 功能：对一个节点进行流程超时的处理
	 * 
	 * @throws Exception
	 */
	public void run() throws Exception {
		// 此处处理超时，为默认的送交下一个节点。
		// 其他处理可以写在FlowOverTime的子类中
		System.out.println("流程超时,自动提交!");
		FlowInstance.submit(this.flowInstanceId, this.nodeInstanceId, null,
				false);
	}
}
