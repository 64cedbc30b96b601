/*
 * Name and value of one form field as restored from the page's JSON by the keys field and value.
 * Only value can be changed through a setter.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 字段名与值（由页面Json按字段名field、value还原）
 */
public class FieldValue extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String field;
	private String value;

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
