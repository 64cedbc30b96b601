/*
 * Runs a workflow node's external interface call in the background. invoke builds the call's
 * parameter values from the configured bean and the running flow instance, creates a pending call
 * record, and hands interFaceTimer to FlowTimer by name. When the timer runs it, interFaceTimer
 * calls a web service, exe or bat, records the outcome through invokeReturn and saveInvoke, and
 * then either schedules a retry, submits the flow onward, schedules a callback interface, or parks
 * the result in the shared cache. The static dao, flowDao and cache are shared by all objects, and
 * load must set m_Model before invoke or isWait is used.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.platWebServices.service.InvokeAplicate;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.workflow.dao.FlowDao;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceBean;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceInstanceBean;
import com.dormetia.pms.platform.workflow.model.InterFaceBean;

import org.apache.log4j.Logger;

public class FlowInterFace extends BaseClass{
	private static final long serialVersionUID = 1L;

	private static Logger log;

	protected static FlowInstanceDao dao;
	
	protected static FlowDao flowDao;
	
	protected FlowInterFaceBean m_Model;
	
	public static Cache cache;
	
	/**
	 * Must name interFaceTimer exactly; every scheduling call pairs it with a two-element array
	 * {FlowInterFaceBean, FlowInterFaceInstanceBean} matching that method's parameters, so
	 * renaming or reordering them breaks every scheduled call.
	 */
	public static String METHODNAME = "com.dormetia.pms.platform.workflow.service.FlowInterFace.interFaceTimer";

	static {
		log = Logger.getLogger(FlowInstance.class);
		dao = FlowInstanceDao.createInstance();
		flowDao = FlowDao.createInstance();
		// Shared result store for passive-return interfaces, keyed by the interface's return value
		// and holding {config, call record}.
		cache = Cache.getCache("com.dormetia.pms.platform.workflow.service.FlowInterFace", 100);
	}

	public static FlowInterFace getInstance(FlowInterFaceBean model) {
		FlowInterFace flowInterFace = new FlowInterFace();
		flowInterFace.load(model);
		return flowInterFace;
	}

	public void load(FlowInterFaceBean model) {
		m_Model = model;
	}

	public void invoke(FlowInstance flowInstance, int nodeInstanceId)
			throws Exception {
		String[][] param = m_Model.getInterfaceParam();
		String[][] flowParam = m_Model.getFlowInterfaceParam();
		// A missing parameter array counts as empty, so an interface with no parameters is still
		// scheduled.
		if (param == null) {
			param = new String[0][0];
		}
		if (flowParam == null) {
			flowParam = new String[0][0];
		}
		// If the interface and the flow mapping disagree on how many parameters there are, nothing
		// is scheduled and no error is raised.
		if (param.length != flowParam.length) {
			return;
		}
		String[] paramName = new String[param.length];
		String[] paramType = new String[param.length];
		Object[] paramValue = new Object[param.length];

		// Each param row is {name, type}; each flowParam row holds a source kind in column 1 and
		// either a constant or a flow parameter index in column 2. A row {.., kind, "3"} with a
		// non-constant kind yields String.valueOf(flowInstance.getParameterValue(3)), so a null
		// value becomes "null"; a non-numeric column throws NumberFormatException.
		for (int i = 0; i < param.length; i++) {
			paramName[i] = param[i][0];
			paramType[i] = param[i][1];
			if (FlowInterFaceBean.PARAM_CONST == Integer
					.parseInt(flowParam[i][1])) {
				paramValue[i] = flowParam[i][2];
			} else {
				paramValue[i] = String.valueOf(flowInstance
						.getParameterValue(Integer.parseInt(flowParam[i][2])));
			}
		}
	
		FlowInterFaceInstanceBean instance = createInvoke(flowInstance.getId(), nodeInstanceId,
				m_Model.getInterfaceId());
		
		instance.setParamName(paramName);
		instance.setParamType(paramType);
		instance.setParamValue(paramValue);		
		Object[] methodParam = {m_Model,instance};
		// The first attempt is queued with cycle values 1, 1, 1; if FlowTimer refuses it, the node
		// fails with an exception instead of waiting forever.
		if (!FlowTimer.addFlowTimerMethod(METHODNAME, methodParam, 1, 1, 1)){
			throw new Exception("调用外部接口失败！");
		}			
	}
	
	
	/**
	 * Stamps the completion time and result. A record still marked NEW stays NEW, so the next
	 * saveInvoke inserts it rather than updating a row that does not exist.
	 */
	public static void invokeReturn(FlowInterFaceInstanceBean instance, boolean isSuccess, Object returnValue){
		instance.setReturnValue(returnValue);
		instance.setCompletTime(DateTool.getNow());
		if (isSuccess) {
			instance.setCallStatus(FlowInterFaceInstanceBean.CALLSTATUS_SUCCESS);
		} else {
			instance.setCallStatus(FlowInterFaceInstanceBean.CALLSTATUS_FAILURE);
		}
		
		if (!DataModify.NEW.is(instance.getDataModify())){
			instance.setDataModify(DataModify.MODIFY);
		}		
	}

	
	/**
	 * Writes using the record's current modify state, then marks it SAVED so a later invokeReturn
	 * switches it to MODIFY.
	 */
	public static void saveInvoke(FlowInterFaceInstanceBean instance) throws Exception {
		dao.saveInterFaceInstance(instance,instance.getDataModify());
		instance.setDataModify(DataModify.SAVED);		
	}

	public boolean isWait(){
		return m_Model.isWait();
	}
	
	/**
	 * Returns null for any status outside the five listed.
	 */
	public static final String getCallStatusName(int callStatus) {
		String name = null;
		switch (callStatus) {
		case FlowInterFaceInstanceBean.CALLSTATUS_WAITFORCALL:
			name = "等待调用";
			break;
		case FlowInterFaceInstanceBean.CALLSTATUS_CALL:
			name = "正在调用";
			break;
		case FlowInterFaceInstanceBean.CALLSTATUS_WAITFORBACK:
			name = "等待返回";
			break;
		case FlowInterFaceInstanceBean.CALLSTATUS_SUCCESS:
			name = "调用成功";
			break;
		case FlowInterFaceInstanceBean.CALLSTATUS_FAILURE:
			name = "调用失败";
			break;
		}
		return name;
	}

	/**
	 * Each attempt gets a fresh Guid, callNum 1 and status WAITFORCALL, and is marked NEW so its
	 * first save inserts a row.
	 */
	public static FlowInterFaceInstanceBean createInvoke(String flowInstanceId, int nodeInstanceId,String interfaceId)
			throws Exception {
		FlowInterFaceInstanceBean instance = new FlowInterFaceInstanceBean();
		instance.setInstanceId(Guid.create());
		instance.setFlowInstanceId(flowInstanceId);
		instance.setCallNum(1);
		instance.setCallStatus(FlowInterFaceInstanceBean.CALLSTATUS_WAITFORCALL);
		instance.setCallTime(DateTool.getNow());
		instance.setNodeInstanceId(nodeInstanceId);
		instance.setDataModify(DataModify.NEW);
		instance.setInterfaceId(interfaceId);
		return instance;
	}
	
	/**
	 * Picks the transport from interfaceType; an unknown type returns null without calling
	 * anything. The exe and bat paths cast every value to String, which holds for values built by
	 * invoke and by the callback path.
	 */
	public static Object invoke(int interfaceType, String interfacePath,String interfaceMethod, String[] paramName, String[] paramType,	
			Object[] paramValue, int timeout) throws Exception{
		
		Object returnValue = null;
		
		switch (interfaceType){
			case InterFaceBean.INTERFACE_WEBSERVICE : 
				returnValue = InvokeAplicate.invokeNetWebServices(interfacePath,interfaceMethod, paramName, paramType, paramValue, timeout);
				break;
			case InterFaceBean.INTERFACE_EXE : 
				String[] strParamValue = new String[paramValue.length];
				for (int i = 0; i < strParamValue.length; i++) {
					strParamValue[i] = (String)paramValue[i];
				}
				returnValue = InvokeAplicate.invokeExeAplicate(interfacePath,strParamValue);
				break;
			case InterFaceBean.INTERFACE_BAT :
				String[] strParamValue1 = new String[paramValue.length];
				for (int i = 0; i < strParamValue1.length; i++) {
					strParamValue1[i] = (String)paramValue[i];
				}
				returnValue = InvokeAplicate.invokeBatAplicate(interfacePath,strParamValue1);
				break;
		}
		
		
		return returnValue;
	}
	

	/**
	 * 接口调用方法
	 * @param interfacePattern：FlowInterFaceBean,配置的对象
	 * @param interfaceInstance：FlowInterFaceInstanceBean,接口调用实例
	 * @throws Exception
	 */
	public static void interFaceTimer(FlowInterFaceBean interfacePattern,FlowInterFaceInstanceBean interfaceInstance)throws Exception{
		Object returnValue = null;		
		
		int callStatus = interfaceInstance.getCallStatus();
		try {
			// Only a record waiting for a call is invoked; any other status skips the call and
			// falls through to the success handling with a null return value.
			if (callStatus == FlowInterFaceInstanceBean.CALLSTATUS_WAITFORCALL){
				interfaceInstance.setCallStatus(FlowInterFaceInstanceBean.CALLSTATUS_CALL);				
				returnValue = invoke(interfacePattern.getInterfaceType(),interfacePattern.getInterfacePath(),interfacePattern.getInterfaceMethod(),
						interfaceInstance.getParamName(), interfaceInstance.getParamType(), interfaceInstance.getParamValue(), interfacePattern.getTimeout());	
			}
			
		} catch (Exception exp) {
			// A failed call is saved first, so every attempt leaves its own record.
			invokeReturn(interfaceInstance,false,null);
			saveInvoke(interfaceInstance);
			int callNum = interfaceInstance.getCallNum();
			// Retries while attempts are below getFailureCallTimes: with 3, attempts 1 and 2 lead
			// to a retry, and when attempt 3 fails callNum is 3, which is not below 3, so the else
			// branch runs.
			if (callNum < interfacePattern.getFailureCallTimes() && interfacePattern.getFailureType() != FlowInterFaceBean.FAILURETYPE_ABORT){
				//失败后再调用
				if (interfacePattern.getFailureType() == FlowInterFaceBean.FAILURETYPE_RECALL){
					//启动定时器再次调用。
					String flowInstanceId = interfaceInstance.getFlowInstanceId();
					// Each retry is a new record carrying the next callNum and the same
					// parameters, run after getFailureCallSpace cycles.
					FlowInterFaceInstanceBean newInstance = createInvoke(flowInstanceId, interfaceInstance.getNodeInstanceId(), interfacePattern.getInterfaceId());
					callNum++;
					newInstance.setCallNum(callNum);
					newInstance.setParamName(interfaceInstance.getParamName());
					newInstance.setParamType(interfaceInstance.getParamType());
					newInstance.setParamValue(interfaceInstance.getParamValue());
					Object[] param = {interfacePattern,newInstance};
					int cycle = interfacePattern.getFailureCallSpace();
					FlowTimer.addFlowTimerMethod(METHODNAME, param, cycle, cycle, 1);	
				}
			}else{
				// Once retries are used up or the failure type aborts, a waiting node is still
				// submitted so the flow does not stall.
				if (interfacePattern.isWait()){
					//仍然提交流程
					String flowInstanceId = interfaceInstance.getFlowInstanceId();
					FlowInstance.submit(flowInstanceId, interfaceInstance.getNodeInstanceId(), null, false);
				}				
			}			
			return ;
		}
		
		//调用成功。
		String flowInstanceId = interfaceInstance.getFlowInstanceId();
		if (FlowInterFaceBean.RETURN_IMMEDIACY == interfacePattern.getReturnType()){
			invokeReturn(interfaceInstance,true,returnValue);
			saveInvoke(interfaceInstance);
			//提交流程;	
			if (interfacePattern.isWait()){				
				FlowInstance.submit(flowInstanceId, interfaceInstance.getNodeInstanceId(), null, false);
			}
		}else {
			// The saved state is WAITFORBACK, while the in-memory status goes back to WAITFORCALL
			// so the same record can be run again as the callback call. In the passive case the
			// return value and record are put in the shared cache instead.
			interfaceInstance.setCallStatus(FlowInterFaceInstanceBean.CALLSTATUS_WAITFORBACK);
			saveInvoke(interfaceInstance);
			interfaceInstance.setCallStatus(FlowInterFaceInstanceBean.CALLSTATUS_WAITFORCALL);
			if (FlowInterFaceBean.RETURN_INITIATIVE == interfacePattern.getReturnType()){
				//启动回调方法：
				String callbackId = interfacePattern.getCallbackId();
				// The callback config is changed so that its own run returns at once, aborts on
				// failure and asks for no further callback, which ends the chain after one hop.
				FlowInterFaceBean interFaceCallBack = flowDao.getInterFace(callbackId);
				interFaceCallBack.setCallbackId(null);
				interFaceCallBack.setReturnType(FlowInterFaceBean.RETURN_IMMEDIACY);
				interFaceCallBack.setWait(interfacePattern.isWait());
				interFaceCallBack.setFailureType(FlowInterFaceBean.FAILURETYPE_ABORT);
				interFaceCallBack.setTimeout(interfacePattern.getTimeout());
				String[][] callbackParam = interFaceCallBack.getInterfaceParam();
				String[] callbackName = new String[1];
				String[] callbackType = new String[1];
				// Only the callback's first declared parameter is used, and it receives the
				// stringified return value; with no declared parameters its name and type stay
				// null.
				if (callbackParam != null && callbackParam.length > 0) {
					callbackName[0] = callbackParam[0][0];
					callbackType[0] = callbackParam[0][1];
				}
				interfaceInstance.setParamName(callbackName);
				interfaceInstance.setParamType(callbackType);
				interfaceInstance.setParamValue(new Object[]{String.valueOf(returnValue)});
				Object[] param = {interFaceCallBack,interfaceInstance};
				FlowTimer.addFlowTimerMethod(METHODNAME, param, 1, 1, 1);
				
			}else if (FlowInterFaceBean.RETURN_PASSIVITY == interfacePattern.getReturnType()){
				//将调用结果备案
				cache.put(returnValue, new Object[]{interfacePattern,interfaceInstance});
			}	
		}	
	}
	
	
}
