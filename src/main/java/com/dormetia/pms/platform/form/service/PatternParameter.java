/*
 * Holds a parameter referenced by a form pattern; id, name, type and value are set once in the
 * constructor and only read afterwards.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * <p/>
 * <p/>
 * Title: 功能模板参数类 <br>
 * Description: 表单中引用的参数
 * </p>
 */

public class PatternParameter extends BaseClass {

	private static final long serialVersionUID = 1L;
	/**
	 * These -1 and null defaults are replaced by the constructor's arguments.
	 */
	private int paraID = -1;
	private String paraName = null;
	private int paraType = -1;
	private String paraValue = null;

	// 构造函数
	public PatternParameter(int ID, String Name, int Type, String Value) {
		paraID = ID;
		paraName = Name;
		paraType = Type;
		paraValue = Value;
	}

	public int getParaID() {
		return paraID;
	}

	public String getParaName() {
		return paraName;
	}

	public int getParaType() {
		return paraType;
	}

	public String getParaValue() {
		return paraValue;
	}

}
