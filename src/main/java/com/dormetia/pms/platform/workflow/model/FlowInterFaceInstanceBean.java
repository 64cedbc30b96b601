/*
 * Records one call of an interface within a flow: instance, flow-instance, node-instance and
 * interface ids, the call count and times, the parameter names, types and values, the return
 * value, a status code and a DataModify. The parameter values and the return value can also move
 * as strings through BeanTool: setParamValue(String) parses one into an array, and
 * getStrReturnValue renders the return value as JSON.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.tool.BeanTool;

public class FlowInterFaceInstanceBean
{
	/**
	 * A public instance field holding this class's fully qualified name.
	 */
	public String		_c	= "com.dormetia.pms.platform.workflow.model.FlowInterFaceInstanceBean";
	protected String	instanceId;
	protected String	flowInstanceId;
	protected int		nodeInstanceId;
	protected String	interfaceId;

	protected int		callNum;
	/**
	 * The call and completion times are kept as raw strings with no parsing.
	 */
	protected String	callTime;
	/**
	 * The three parameter arrays are set independently, and nothing here keeps their lengths
	 * equal.
	 */
	protected String[]	paramName;
	protected String[]	paramType;
	protected Object[]	paramValue;
	protected String	completTime;
	protected Object	returnValue;
	protected int		callStatus;
	protected DataModify	dataModify;

	/**
	 * callStatus codes run from 0 to 4; a new instance reads 0, which is CALLSTATUS_WAITFORCALL,
	 * and setCallStatus stores any int unchecked.
	 */
	public final static int CALLSTATUS_WAITFORCALL = 0;
	public final static int CALLSTATUS_CALL = 1;
	public final static int CALLSTATUS_WAITFORBACK = 2;
	public final static int CALLSTATUS_SUCCESS = 3;
	public final static int CALLSTATUS_FAILURE = 4;

	public Object[] getParamValue()
	{
		return paramValue;
	}

	public int getCallNum()
	{
		return callNum;
	}

	public void setCallNum(int callNum)
	{
		this.callNum = callNum;
	}

	public int getCallStatus()
	{
		return callStatus;
	}

	public void setCallStatus(int callStatus)
	{
		this.callStatus = callStatus;
	}

	public String getCallTime()
	{
		return callTime;
	}

	public void setCallTime(String callTime)
	{
		this.callTime = callTime;
	}

	public String getCompletTime()
	{
		return completTime;
	}

	public void setCompletTime(String completTime)
	{
		this.completTime = completTime;
	}

	public String getFlowInstanceId()
	{
		return flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId)
	{
		this.flowInstanceId = flowInstanceId;
	}

	public String getInterfaceId()
	{
		return interfaceId;
	}

	public void setInterfaceId(String interfaceId)
	{
		this.interfaceId = interfaceId;
	}

	public int getNodeInstanceId()
	{
		return nodeInstanceId;
	}

	public void setNodeInstanceId(int nodeInstanceId)
	{
		this.nodeInstanceId = nodeInstanceId;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	/**
	 * Computed on each call from the current returnValue through BeanTool.toJson; nothing is
	 * cached.
	 */
	public String getStrReturnValue()
	{
		return BeanTool.toJson(returnValue);
	}

	public void setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
	}

	public DataModify getDataModify()
	{
		return dataModify;
	}

	public void setDataModify(DataModify dataModify)
	{
		this.dataModify = dataModify;
	}

	/**
	 * Stores the array reference as given.
	 */
	public void setParamValue(Object[] paramValue)
	{
		this.paramValue = paramValue;
	}

	/**
	 * BeanTool.parse must yield an Object[] here, or the cast throws ClassCastException.
	 */
	public void setParamValue(String paramValue)
	{
		this.paramValue = (Object[]) BeanTool.parse(paramValue);
	}

	public String[] getParamName()
	{
		return paramName;
	}

	public void setParamName(String[] paramName)
	{
		this.paramName = paramName;
	}

	public String[] getParamType()
	{
		return paramType;
	}

	public void setParamType(String[] paramType)
	{
		this.paramType = paramType;
	}

	public String getInstanceId()
	{
		return instanceId;
	}

	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}

}
