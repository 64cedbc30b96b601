/*
 * Holds one script file record: id, name, path, package name, sort value, module and data status,
 * each with a getter and a setter. createDate, createUserId and dataType have getters but no
 * setters here. dataType starts at the id of DataType.NORMAL instead of 0. It extends BaseClass.
 */
package com.dormetia.pms.platform.serviceBreak.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataType;

/**
 * 脚本文件（JXD7_PM_SCRIPT）
 */
public class ScriptBean extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String path;
	private String packageName;
	/**
	 * The sort value is an int, so it reads 0 until it is set.
	 */
	private int sortBy;
	private String moduleId;
	/**
	 * The data status is also an int defaulting to 0; its meaning is not defined in this class.
	 */
	private int dataStatusId;
	/**
	 * Read-only here: there is no setter, so it stays null unless assigned some other way.
	 */
	private String createDate;
	private String createUserId;
	/**
	 * Set at construction from DataType.NORMAL.getId(), and no method in this class changes it.
	 */
	private int dataType = DataType.NORMAL.getId();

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getSortBy() {
		return sortBy;
	}

	public void setSortBy(int sortBy) {
		this.sortBy = sortBy;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public int getDataStatusId() {
		return dataStatusId;
	}

	public void setDataStatusId(int dataStatusId) {
		this.dataStatusId = dataStatusId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public int getDataType() {
		return dataType;
	}
}
