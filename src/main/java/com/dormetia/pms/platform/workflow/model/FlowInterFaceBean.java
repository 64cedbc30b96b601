/*
 * Extends InterFaceBean with the flow-specific settings of an interface call: flow and node ids, a
 * parameter table, wait settings, a return mode, a callback id, a timeout, and a failure policy.
 * Two setters parse a packed string through StringTool.strToArray: setFlowInterfaceParam builds
 * the parameter table, and setFailure derives the failure type, retry interval and retry count.
 * The plain setters for those three derived values overwrite what setFailure derived, and a later
 * setFailure call resets all three.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.tool.StringTool;

public class FlowInterFaceBean extends InterFaceBean
{
	/**
	 * A public instance field holding this class's fully qualified name.
	 */
	public String	_c							= "com.dormetia.pms.platform.workflow.model.FlowInterFaceBean";
	private String	flowId;
	private int		flowNodeId;
	protected String[][]	flowInterfaceParam;

	//------------参数定义begin--------------------
	//参数方式
	public static int PARAM_CONST = 0;//参数常量
	public static int PARAM_FLOWPARAM = 1;//流程参数
	//------------参数定义end--------------------
	/*返回值类型*/
	private boolean isWait;
	/**
	 * Stored as given; nothing in this class checks the range or ties it to isWait.
	 */
	private int waitSeconds;
	/*返回类型取值*/
	private int returnType;
	/*立即返回*/
	public final static int RETURN_IMMEDIACY = 1;
	/*主动返回*/
	public final static int RETURN_INITIATIVE = 2;
	/*被动返回*/
	public final static int RETURN_PASSIVITY = 3;
	/*回调作业标识*/
	private String callbackId;
	/*接口最大空闲时间*/
	private int timeout;

	/*失败类型*/
	private String failure;
	/*是否中止流程(失败重动)*/
	private int failureType;
	/*失败调用间隔*/
	private int failureCallSpace;
	/*失败调用次数*/
	private int failureCallTimes;
	/*0.中止流程*/
	public final static int FAILURETYPE_ABORT = 0;
	/*1.失败重调*/
	public final static int FAILURETYPE_RECALL = 1;

	public String getCallbackId()
	{
		return callbackId;
	}

	public void setCallbackId(String callbackId)
	{
		this.callbackId = callbackId;
	}

	public int getFailureCallSpace()
	{
		return failureCallSpace;
	}

	/**
	 * Resets the type to FAILURETYPE_ABORT and both counters to 0 before parsing, so a short or
	 * null split leaves those defaults in place. The first element sets the type; the interval and
	 * count are read only when at least three elements exist, so a two-element split changes only
	 * the type. Example: a split of ["1","30","5"] gives type FAILURETYPE_RECALL, interval 30 and
	 * count 5. The split result must be a String[] or the cast throws, and a non-numeric element
	 * makes parseInt throw.
	 */
	public void setFailure(String failure)
	{
		this.failure = failure;
		failureType = FAILURETYPE_ABORT;
		failureCallTimes = 0;
		failureCallSpace = 0;
		String[] array = (String[]) StringTool.strToArray(this.failure);
		if (array != null)
		{
			if (array.length >= 1)
				failureType = Integer.parseInt(array[0]);
			if (array.length >= 3)
			{
				failureCallSpace = Integer.parseInt(array[1]);
				failureCallTimes = Integer.parseInt(array[2]);
			}
		}
	}

	public int getFailureCallTimes()
	{
		return failureCallTimes;
	}

	public int getFailureType()
	{
		return failureType;
	}

	public String getFlowId()
	{
		return flowId;
	}

	public void setFlowId(String flowId)
	{
		this.flowId = flowId;
	}

	public int getFlowNodeId()
	{
		return flowNodeId;
	}

	public void setFlowNodeId(int flowNodeId)
	{
		this.flowNodeId = flowNodeId;
	}

	public String[][] getFlowInterfaceParam()
	{
		return flowInterfaceParam;
	}

	public void setFlowInterfaceParam(String flowInterfaceParam)
	{
		// The split result must be a two-dimensional String array, or the cast throws
		// ClassCastException.
		this.flowInterfaceParam = (String[][]) StringTool.strToArray(flowInterfaceParam);
	}

	public boolean isWait()
	{
		return isWait;
	}

	/**
	 * Only the value 1 maps to true; 0, 2, -1 and every other value give false.
	 */
	public void setWait(int isWait)
	{
		this.isWait = (1 == isWait);
	}

	public void setWait(boolean isWait)
	{
		this.isWait = isWait;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getReturnType()
	{
		return returnType;
	}

	public void setReturnType(int returnType)
	{
		this.returnType = returnType;
	}

	public int getWaitSeconds()
	{
		return waitSeconds;
	}

	public void setWaitSeconds(int waitSeconds)
	{
		this.waitSeconds = waitSeconds;
	}

	public void setFailureCallSpace(int failureCallSpace)
	{
		this.failureCallSpace = failureCallSpace;
	}

	public void setFailureCallTimes(int failureCallTimes)
	{
		this.failureCallTimes = failureCallTimes;
	}

	public void setFailureType(int failureType)
	{
		this.failureType = failureType;
	}

}
