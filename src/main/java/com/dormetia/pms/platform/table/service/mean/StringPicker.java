/*
 * String picker field that uses the behaviour it inherits from FieldMean.
 */
package com.dormetia.pms.platform.table.service.mean;

/**
 * 字符串选择器
 */
public class StringPicker extends FieldMean implements IFieldMean {

	private static final long serialVersionUID = 1L;

}
