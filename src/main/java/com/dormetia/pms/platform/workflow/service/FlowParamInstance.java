/*
 * Represents one named string parameter of a workflow instance, with a dataModify state that
 * decides whether save writes it. create builds a NEW parameter, load marks a database row SAVED,
 * and setParamValue turns SAVED into MODIFY. save sends a fresh bean with the state to the shared
 * dao, then resets the state to SAVED. The replace methods substitute [flow.param.name] tokens in
 * text with parameter values.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowParamInstanceBean;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 流程参数类。
 */
public class FlowParamInstance extends BaseClass {

	private static final long serialVersionUID = 1L;

	static Logger log = Logger.getLogger(FlowNodeInstance.class);

	/** 工作流数据连接。 **/
	protected static FlowInstanceDao dao = FlowInstanceDao.createInstance();

	/** 流程实例 ID **/
	private String flowInstanceId;

	/** 参数名 **/
	private String paramName;

	/** 参数值 **/
	private String paramValue;

	/** 数据修改状态 **/
	private DataModify dataModify;

	/**
	 * 方法功能：将参数表数据库对象赋值给流程参数对象
	 * 
	 * @param model
	 *            参数表数据库对象
	 */
	public void load(FlowParamInstanceBean model) {
		this.flowInstanceId = model.getFlowInstanceId();
		this.paramName = model.getParamName();
		this.paramValue = model.getParamValue();
		dataModify = DataModify.SAVED;
	}

	/**
	 * 参数对象构造方法。 方法功能：根据传递过来的参数对对象进行赋值
	 * 
	 * @param flowInstanceId
	 *            流程实例ID
	 * @param paramName
	 *            参数名
	 * @param paramValue
	 *            参数值
	 */
	public static FlowParamInstance create(String flowInstanceId,
			String paramName, Object paramValue) {
		FlowParamInstance paramInstance = new FlowParamInstance();
		FlowParamInstanceBean model = new FlowParamInstanceBean();
		model.setFlowInstanceId(flowInstanceId);
		model.setParamName(paramName);
		// load copies the fresh bean's value, which is unset, so setParamValue must come after it;
		// the NEW state set first survives setParamValue, which only changes SAVED.
		paramInstance.load(model);
		paramInstance.dataModify = DataModify.NEW;
		paramInstance.setParamValue(paramValue);
		return paramInstance;
	}

	/**
	 * 方法功能：返回流程实例ID
	 * 
	 * @return 流程实例ID
	 */
	public String getFlowInstanceId() {
		return this.flowInstanceId;
	}

	/**
	 * 方法功能：返回参数名字
	 * 
	 * @return 参数名字
	 */
	public String getParamName() {
		return this.paramName;
	}

	/**
	 * 方法功能：返回参数值
	 * 
	 * @return 参数值
	 */
	public Object getParamValue() {
		return paramValue;
	}

	/**
	 * 方法功能：将字符串中的 [flow.param.参数名] 替换为参数值，参数值为空时替换为空串
	 * 
	 * @param str
	 *            待替换的字符串
	 */
	public String replace(String str) {
		// A null input yields an empty string rather than null. For paramName count and value 3,
		// "total [flow.param.count]" becomes "total 3".
		if (str != null) {
			if (paramValue != null) {
				return StringTool.replace(str, "[flow.param."
						+ this.paramName + "]", paramValue);
			} else {
				return StringTool.replace(str, "[flow.param."
						+ this.paramName + "]", "");
			}
		} else {
			return "";
		}

	}

	/**
	 * Applies each parameter in turn to the running result and ignores the map keys; every value
	 * must be a FlowParamInstance. An empty map returns str unchanged, even null, while a
	 * non-empty map turns a null str into an empty string.
	 */
	public static String replace(String str, Map params) {

		String ostr = str;
		FlowParamInstance flowParamInstance;

		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			flowParamInstance = (FlowParamInstance) entry.getValue();
			ostr = flowParamInstance.replace(ostr);
		}
		return ostr;
	}

	/**
	 * 方法功能：参数值设置 如果参数数据库状态为已保存，则设置其值为更新状态
	 * 
	 * @param paramValue
	 *            参数值
	 */
	public void setParamValue(Object paramValue) {
		// Any non-null value must already be a String; other types throw ClassCastException at the
		// cast.
		if (paramValue == null)
			this.paramValue = null;
		else
			this.paramValue = (String) paramValue;
		if (dataModify.is(DataModify.SAVED))
			dataModify = DataModify.MODIFY;
	}

	/**
	 * 方法功能：将参数保存到数据库
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception {
		FlowParamInstanceBean model;
		// Only an unsaved state reaches the dao. The state becomes SAVED afterwards whether or not
		// a write happened, but stays as it was if the dao call throws.
		if (!dataModify.is(DataModify.SAVED)) {
			model = new FlowParamInstanceBean();
			model.setFlowInstanceId(flowInstanceId);
			model.setParamName(paramName);
			model.setParamValue(paramValue);
			dao.saveParamInstance(model, dataModify);
		}
		dataModify = DataModify.SAVED;
	}
}
