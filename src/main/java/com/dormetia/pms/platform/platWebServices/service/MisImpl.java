/*
 * Implements the mis service. Three methods echo or compute on their input, test blocks for five
 * seconds, and interfaceCallBack marks a workflow interface call as done. The callback reads the
 * beans that FlowInterFace.cache holds under the token and passes them to FlowTimer.
 */
package com.dormetia.pms.platform.platWebServices.service;

import com.dormetia.pms.platform.platWebServices.mis;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceBean;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceInstanceBean;
import com.dormetia.pms.platform.workflow.service.FlowInterFace;
import com.dormetia.pms.platform.workflow.service.FlowTimer;

/**
 * 功能描述: 简单的webservices服务
 */

public class MisImpl implements mis {

	public MisImpl() {
	}

	// 测试程序
	@Override
	public String helloWord(String message) {
		return message;
	}

	// 测试程序
	@Override
	public int add(Integer order1, Integer order2) {
		// Unboxing throws NullPointerException for a null argument; sums past Integer.MAX_VALUE
		// wrap to negative.
		return order1.intValue() + order2.intValue();
	}
	
	// 测试程序
	@Override
	public int addResult(Integer orgNum) {
		// Doubles the value, so 21 gives 42; null input throws NullPointerException.
		return orgNum.intValue() * 2;		
	}
	
	// 测试程序
	@Override
	public void test() throws Exception{
		System.out.println("getName 方法正在执行");
		// Blocks the calling thread for 5000 ms.
		Thread.sleep(5000);		
	}

	/**
	 * The cached entry must be an Object[] with the interface pattern at index 0 and its instance
	 * at index 1; a null entry makes the indexing throw NullPointerException.
	 */
	@Override
	public void interfaceCallBack(String tokenId) throws Exception{
		Object[] params = (Object[]) FlowInterFace.cache.get(tokenId);
		FlowInterFaceBean interfacePattern = (FlowInterFaceBean) params[0];
		FlowInterFaceInstanceBean interfaceInstance = (FlowInterFaceInstanceBean)params[1];
		//回调即本次调用成功：由流程定时器按直接返回完成调用并提交流程
		interfacePattern.setReturnType(1);
		interfaceInstance.setCallStatus(2);
		// The timer gets FlowInterFace.METHODNAME and a new two-element array holding the same
		// updated beans.
		FlowTimer.addFlowTimerMethod(FlowInterFace.METHODNAME, new Object[]{interfacePattern,interfaceInstance}, 1, 1, 1);
	}
}
