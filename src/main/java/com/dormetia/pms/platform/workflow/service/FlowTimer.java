/*
 * Static entry points for scheduled workflow methods stored through a shared FlowTimerDao.
 * addFlowTimerMethod builds and saves one FlowTimerMethod, while executeFlowTimerMethod advances
 * all cycles, invokes and saves each stored method, then deletes finished ones.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.workflow.dao.FlowTimerDao;
import com.dormetia.pms.platform.workflow.model.FlowTimerMethodBean;

import java.util.List;

public class FlowTimer extends BaseClass {

	private static final long serialVersionUID = 1;
	/**
	 * 数据库操作类
	 */
	static FlowTimerDao dao = FlowTimerDao.createInstance();

	/**
	 * 增加流程定时器方法
	 * 
	 * @param methodName
	 *            方法名称
	 * @param methodParam
	 *            方法参数
	 * @param cycle
	 *            方法执行周期数
	 * @param curCycle
	 *            方法起始周期
	 * @param times
	 *            方法执行次数
	 * @return
	 * @throws Exception
	 */
	public static boolean addFlowTimerMethod(String methodName,
			Object[] methodParam, int cycle, int curCycle, int times)
			throws Exception {

		// 创建定时器方法
		FlowTimerMethod flowTimerMethod = FlowTimerMethod.createInstance(
				methodName, methodParam, cycle, curCycle, times);
		// 是否立即执行此方法
		if (curCycle <= 0) {
			// A curCycle of 0 or below runs the method before saving; if it throws, nothing is
			// saved.
			flowTimerMethod.invokeMethod();
		}
		flowTimerMethod.save();
		return true;
	}

	/**
	 * 删除定时器已经执行完毕的方法
	 * 
	 * @return true:执行成功;false:执行失败
	 */
	public static boolean delFlowTimerMethod() {
		try {
			// Failures are swallowed and reported only as false, which executeFlowTimerMethod
			// ignores.
			dao.delFlowTimerMethod();
			return true;
		} catch (Exception exp) {
			return false;
		}
	}

	/**
	 * 执行各个定时器方法
	 * 
	 * @throws Exception
	 */
	public static void executeFlowTimerMethod(String id, String name)
			throws Exception {

		// 更新所有方法周期数
		dao.initAllMethodCurCycle();
		// 获取定时器方法
		List list = dao.getFlowTimerMethods();
		FlowTimerMethodBean model;
		FlowTimerMethod flowTimerMethod;

		// 依次执行list集合内的定时器方法
		for (int i = 0, len = list.size(); i < len; i++) {

			model = (FlowTimerMethodBean) list.get(i);
			// An exception from any invoke or save ends the loop, skipping later methods and the
			// cleanup.
			flowTimerMethod = FlowTimerMethod.getInstance(model);

			// 调用方法
			flowTimerMethod.invokeMethod();

			// 保存方法信息
			flowTimerMethod.save();
		}

		// 删除已经执行完毕的定时器方法
		delFlowTimerMethod();
	}

}
