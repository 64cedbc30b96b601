/*
 * Mutable holder for one action defined in a script file, exposing id, name, code, status, data
 * type and sid through plain getters and setters. It extends BaseClass and sets a fixed
 * serialVersionUID.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 脚本文件中的动作（JXD7_PM_ACTION）
 */
public class ActionBean extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String code;
	/**
	 * The status and data-type codes are ints, so they read 0 until a setter assigns them.
	 */
	private int dataStatusId;
	private int dataType;
	private String sid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDataStatusId() {
		return dataStatusId;
	}

	public void setDataStatusId(int dataStatusId) {
		this.dataStatusId = dataStatusId;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
