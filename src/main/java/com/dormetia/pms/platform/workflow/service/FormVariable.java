/*
 * Holds one form variable copied from its database bean: its id, name, owning form id, cell path
 * and type. load overwrites all five fields, and only the path has a getter.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.workflow.model.FormVariableBean;

/**
 * 表单变量
 */
public class FormVariable extends BaseClass {
	// 序列化版本ID,因为继承自BaseClass,该类已经继承了Serializable
	private static final long serialVersionUID = 1L;
	
	// 表单变量ID
	private int id;
	
	// 表单变量名称
	private String name;
	
	// 所属表单ID
	private int formId;
	
	// 单元格路径
	private String path;
	
	// 变量类型
	private int type;
	
	/**
	 * 从数据库实体类中加载表信息
	 */
	public void load(FormVariableBean model) {
		// A null model throws a NullPointerException here before any field is set.
		this.id = model.getId();
		this.name = model.getName();
		this.formId = model.getFormId();
		this.path = model.getPath();
		this.type = model.getType();
	}
	
	public String getPath() {
		return this.path;
	}
}
