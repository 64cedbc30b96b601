/*
 * Holds one workflow parameter definition, copied from a FlowParameterBean by load, with a numeric
 * type code and links to a form variable and form. convert coerces a raw value into the Java type
 * that code names, and getValue(FlowInstance) applies it to the value the instance holds under
 * this parameter's name. defaultParameter gathers the fixed names of built-in instance parameters.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.workflow.model.FlowParameterBean;

/**
 * 流程参数
 * 
 * 
 */
public class FlowParameter extends BaseClass {

	private static final long serialVersionUID = 1;

	/**
	 * 参数id
	 */
	private int id;

	/**
	 * 参数名称
	 */
	private String name;

	/**
	 * 参数类型
	 */
	private int type;

	/**
	 * Codes for the type field; TYPE_OBJ and any unlisted code fall to the default branch of
	 * convert, which passes the value through unchanged.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_INT = 1;
	public static final int TYPE_DOUBLE = 2;
	public static final int TYPE_BOOL = 3;
	public static final int TYPE_OBJ = 4;
	public static final int TYPE_ARRAY = 5;

	/**
	 * 参数默认值
	 */
	private Object value;

	/**
	 * 对应的表单变量
	 */
	private String formVariable;
	private int formVariableId;
	private int formId;
	private int varType;

	private int formParamId;
	private int paramFormId;

	/**
	 * Until load runs, type is 0 and name is null, so convert treats values as strings.
	 */
	public void load(FlowParameterBean model) {
		id = model.getId();
		name = model.getName();
		type = model.getType();
		value = model.getValue();
		formVariable = model.getFormVariable();
		formVariableId = model.getFormVariableId();
		formId = model.getFormId();
		varType = model.getVarType();
		formParamId = model.getFormParamId();
		paramFormId = model.getParamFormId();
	}

	public static final class defaultParameter {
		/**
		 * 实例名称
		 */
		public static final String NAME = "NAME";
		/**
		 * 实例开始时间
		 */
		public static final String STARTTIME = "STARTTIME";
		/**
		 * 实例结束时间
		 */
		public static final String ENDTIME = "ENDTIME";
		/**
		 * 实例发起人
		 */
		public static final String STARTUSER = "STARTUSER";
		/**
		 * 当前节点表单实例
		 */
		public static final String CURRENTFORMINSTANCEID = "CURRENTFORMINSTANCEID";
		/**
		 * 当前节点
		 */
		public static final String CURRENTNODEID = "CURRENTNODEID";
	}

	/**
	 * 将表单的值转换成参数类型的值
	 * 
	 * @param parameterValue
	 * @return
	 */
	public Object convert(Object parameterValue) throws Exception {
		// This local shadows the value field, so converting never alters the stored default.
		Object value = null;
		try {
			switch (type) {
			case TYPE_STRING:
				if (parameterValue != null) {
					// 字符串
					value = parameterValue.toString();
				}
				break;
			case TYPE_INT:
				// 整数
				if (parameterValue != null) {
					// Parsing goes through toString, so "12" gives 12 while "1.5" throws and is
					// reported by the catch below; null gives 0.
					value = new Integer(parameterValue.toString());
				} else {
					value = new Integer(0);
				}
				break;
			case TYPE_DOUBLE:
				// 实数
				if (parameterValue != null) {
					value = new Double(parameterValue.toString());
				} else {
					value = new Double(0.0);
				}
				break;
			case TYPE_BOOL:
				// 逻辑属性
				if (parameterValue != null) {
					// Only "true" in any letter case gives true; "1" or "yes" give false without
					// throwing.
					value = new Boolean(parameterValue.toString());
				} else {
					value = new Boolean(false);
				}
				break;
			case TYPE_ARRAY:
				// 数组
				if (parameterValue != null) {
					// A String is parsed by BeanTool.parse and an array is kept as is; any other
					// object leaves the result null.
					if (parameterValue instanceof String) {
						value = BeanTool.parse(parameterValue.toString());
					} else if (parameterValue.getClass().isArray()) {
						value = parameterValue;
					}
				}
				break;
			default:
				value = parameterValue;
				break;
			}

			return value;

		} catch (Exception exp) {
			// The original exception is dropped; only the numeric type code appears in the
			// message.
			throw new Exception("参数值的类型与参数定义不相符！参数类型应为：" + type);
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * 获得表单变量
	 * 
	 * @return
	 */
	public String getFormVariable() {
		return formVariable;
	}

	public String getName() {
		return name;
	}

	/**
	 * 获得参数值
	 * 
	 * @return
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 获取流程实例当前参数值
	 * 
	 * @param flowInstance
	 * @return
	 */
	public Object getValue(FlowInstance flowInstance) throws Exception {
		return convert(flowInstance.getParameter(name));

	}

	/**
	 * 获得表单变量id
	 * 
	 * @return
	 */
	public int getFormVariableId() {
		return formVariableId;
	}

	/**
	 * 获得表单id
	 * 
	 * @return
	 */
	public int getFormId() {
		return formId;
	}

	/**
	 * 获得表单变量类型
	 * 
	 * @return
	 */
	public int getVarType() {
		return varType;
	}

	public int getFormParamId() {
		return formParamId;
	}

	public int getParamFormId() {
		return paramFormId;
	}

}
