/*
 * Holds one field-meaning definition. setAssitinfo takes text but stores it as Object[] through
 * StringTool.strToArray, so the getter returns the converted array rather than the original
 * string. moduleId and mulsel can be set but have no getters here.
 */
package com.dormetia.pms.platform.table.model;

import java.io.Serializable;
import com.dormetia.pms.platform.tool.StringTool;

/**
 * 字段含义（JXD7_XT_ATTRIMEAN）
 */
public class FieldMeanBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String dataSourceName;
	private String name;
	/**
	 * Holds the converted array, not the raw text.
	 */
	private Object[] assitinfo;
	private String moduleId;
	private String mulsel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setMulsel(String mulsel) {
		this.mulsel = mulsel;
	}

	public Object[] getAssitinfo() {
		return assitinfo;
	}

	/**
	 * The conversion runs on every call, and each call replaces the whole array. The split rules
	 * are those of StringTool.strToArray.
	 */
	public void setAssitinfo(String assitinfo) {
		this.assitinfo = StringTool.strToArray(assitinfo);
	}
}
