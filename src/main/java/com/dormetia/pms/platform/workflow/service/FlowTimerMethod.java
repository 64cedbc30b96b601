/*
 * Wraps one stored timer-method record and keeps its fields and its bean in step. getInstance
 * rebuilds it from a loaded bean as SAVED, and createInstance builds a new bean with a fresh id as
 * NEW. invokeMethod starts the named method asynchronously with the stored parameters, uses up one
 * run, restarts the cycle countdown and marks the record changed. save then decides from the state
 * and the remaining runs whether the shared dao has to write the bean.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.workflow.dao.FlowTimerDao;
import com.dormetia.pms.platform.workflow.model.FlowTimerMethodBean;

/**
 * 流程定时器方法类
 * 
 * 
 */
public class FlowTimerMethod extends BaseClass {

	private static final long serialVersionUID = 1;

	/**
	 * 数据库操作类
	 */
	static FlowTimerDao dao = FlowTimerDao.createInstance();

	/**
	 * 方法ID
	 */
	String m_methodId;

	/**
	 * 方法名
	 */
	String m_methodName;

	/**
	 * 方法函数
	 */
	String m_methodFunction;

	/**
	 * 方法参数
	 */
	Object m_methodParam[];

	/**
	 * 方法执行周期数
	 */
	int m_methodCycle;

	/**
	 * 方法执行当前周期数
	 */
	int m_methodCurCycle;

	/**
	 * 方法执行次数
	 */
	int m_methodTimes;

	/**
	 * 方法数据库bean对象
	 */
	FlowTimerMethodBean m_model;

	/**
	 * 数据更新策略
	 */
	DataModify m_DataModify;

	/**
	 * 载入数据
	 * 
	 * @param model
	 *            数据对象
	 */
	private void load(FlowTimerMethodBean model) {
		// A null bean is ignored, which leaves every field at its default and m_model null.
		if (model != null) {
			m_methodId = model.getMethodId();
			m_methodName = model.getMethodName();
			m_methodFunction = model.getMethodFunction();
			m_methodParam = model.getObjectMethodParam();
			m_methodCycle = model.getMethodCycle();
			m_methodCurCycle = model.getMethodCurCycle();
			m_methodTimes = model.getMethodTimes();
			m_model = model;
		}
	}

	/**
	 * 构造一个新的定时方法实例
	 * 
	 * @param model
	 *            数据对象
	 * @return 定时方法
	 */
	public static FlowTimerMethod getInstance(FlowTimerMethodBean model) {
		FlowTimerMethod flowTimerMethod = new FlowTimerMethod();
		flowTimerMethod.load(model);
		// The bean comes from storage, so save() writes nothing until modify() or invokeMethod()
		// changes the state.
		flowTimerMethod.m_DataModify = DataModify.SAVED;
		return flowTimerMethod;
	}

	/**
	 * 创建新的定时方法
	 * 
	 * @return 定时方法实例
	 */
	public static FlowTimerMethod createInstance(String methodName,
			Object[] methodParam, int cycle, int curCycle, int times) {
		FlowTimerMethod flowTimerMethod = new FlowTimerMethod();
		FlowTimerMethodBean model = new FlowTimerMethodBean();
		model.setMethodId(Guid.create());
		// The display name is fixed; the methodName argument becomes the function string, which
		// getClassName and getMethodName split at its last dot.
		model.setMethodName("定时任务");
		model.setMethodFunction(methodName);
		model.setMethodParam(methodParam);
		model.setMethodCycle(cycle);
		model.setMethodCurCycle(curCycle);
		model.setMethodTimes(times);
		flowTimerMethod.load(model);
		// NEW makes the first save() a write, unless no runs remain.
		flowTimerMethod.m_DataModify = DataModify.NEW;
		return flowTimerMethod;
	}

	/**
	 * 保存流程定时方法
	 * 
	 * @return
	 */
	public boolean save() {
		// SAVED returns true with no write; NEW with times <= 0 is only marked SAVED and never
		// written; any other case hands the bean and current state to the dao and returns its
		// result, and the state is left as it was.
		if (m_DataModify.is(DataModify.SAVED)
				|| (DataModify.NEW.is(m_DataModify) && m_methodTimes <= 0)) {
			m_DataModify = DataModify.SAVED;
		} else {
			return dao.FlowTimerMethodSave(m_model, m_DataModify);
		}
		return true;
	}

	/**
	 * 修改定时方法信息
	 */
	public void modify() {
		// A NEW record stays NEW, so its first write is still made as NEW rather than MODIFY.
		if (!m_DataModify.is(DataModify.NEW))
			m_DataModify = DataModify.MODIFY;
	}

	/**
	 * 调用定时方法
	 * 
	 * @throws Exception
	 */
	public void invokeMethod() throws Exception {
		// The call is started before the counters change, so if it throws, times and cycle stay as
		// they were.
		BeanTool.invokeAsyncMethod(getClassName(), getMethodName(), m_methodParam);
		m_methodTimes--;
		m_methodCurCycle = m_methodCycle;
		// Both counters are copied into the bean because save() writes m_model, not these fields.
		m_model.setMethodTimes(m_methodTimes);
		m_model.setMethodCurCycle(m_methodCurCycle);
		this.modify();
	}

	/**
	 * 获取类名称
	 * 
	 * @return
	 */
	private String getClassName() {
		// For "a.b.Job.run" this gives "a.b.Job".
		if (m_methodFunction != null && !m_methodFunction.equals("")) {
			return m_methodFunction.substring(0, m_methodFunction
					.lastIndexOf("."));
		} else {
			return "";
		}
	}

	/**
	 * 获取方法名
	 * 
	 * @return
	 */
	private String getMethodName() {
		if (m_methodFunction != null && !m_methodFunction.equals("")) {
			// For "a.b.Job.run" this gives "run".
			return m_methodFunction.substring(m_methodFunction
					.lastIndexOf(".") + 1);
		} else {
			return "";
		}
	}
}
