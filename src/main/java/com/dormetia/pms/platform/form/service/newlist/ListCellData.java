/*
 * Holds one list cell's text, value, column span and row span.
 */
package com.dormetia.pms.platform.form.service.newlist;

/**
 * <p>
 * Description: 列表单元格所屬PO对象
 */
public final class ListCellData {
	String text;
	String value;
	int colspan;
	int rowspan;
}
