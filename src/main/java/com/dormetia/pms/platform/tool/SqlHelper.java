/*
 * Fills {NAME} placeholders in a SQL template. setValue stores the values, and getString
 * substitutes them in one left-to-right scan. A value is quote-escaped only when its placeholder
 * sits directly between single quotes.
 */
package com.dormetia.pms.platform.tool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * sql 模板：以 {NAME} 标记参数，setValue 设值，getString 取替换后的 sql。
 * 模板中写作 '{NAME}' 的参数按字符串处理（单引号转义），其余原样替换（如 in ({IDS})）。
 */
public class SqlHelper {

	private String sql;
	private Map values = new HashMap();

	public SqlHelper() {
	}

	public SqlHelper(String sql) {
		this.sql = sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setValue(String name, String value) {
		values.put(name, value == null ? "" : value);
	}

	public void setValue(String name, int value) {
		values.put(name, String.valueOf(value));
	}

	/** 替换参数后的 sql；未设值的参数保持原样 */
	public String getString() {
		// With no values set, the template is returned as is, including a null template.
		if (values.isEmpty()) {
			return sql;
		}
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			int open = sql.indexOf('{', i);
			if (open < 0) {
				break;
			}
			int close = sql.indexOf('}', open + 1);
			if (close < 0) {
				break;
			}
			String value = (String) values.get(sql.substring(open + 1, close));
			if (value == null) {
				// For an unknown name, copies up to and including the opening brace and resumes
				// just after it. In "{{A}", "{A" is unknown, the scan restarts at the second
				// brace, and {A} is still replaced.
				result.append(sql, i, open + 1);
				i = open + 1;
				continue;
			}
			// Example: with X set to O'Neil, "name='{X}'" becomes name='O''Neil', while "in ({X})"
			// inserts the value unchanged.
			boolean quoted = open > 0 && sql.charAt(open - 1) == '\''
					&& close + 1 < sql.length() && sql.charAt(close + 1) == '\'';
			result.append(sql, i, open);
			result.append(quoted ? value.replace("'", "''") : value);
			i = close + 1;
		}
		// Appends the rest of the template after the last handled placeholder, or everything from
		// i when no further brace pair exists.
		result.append(sql.substring(i));
		return result.toString();
	}
}
