/*
 * Keeps a SQL template and named string values. getString substitutes every stored value into a
 * copy of the template and leaves the template itself untouched, so it can be called repeatedly.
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
		// A null value is stored as "", so getString never dereferences null.
		values.put(name, value == null ? "" : value);
	}

	public void setValue(String name, int value) {
		values.put(name, String.valueOf(value));
	}

	/** 替换参数后的 sql；未设值的参数保持原样 */
	public String getString() {
		String result = sql;
		Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String token = "{" + entry.getKey() + "}";
			String value = (String) entry.getValue();
			// The quoted form is replaced first; otherwise the bare replace below would match
			// inside the quotes and skip escaping. Example: O'Neil for '{N}' becomes 'O''Neil'.
			result = result.replace("'" + token + "'", "'" + value.replace("'", "''") + "'");
			result = result.replace(token, value);
		}
		return result;
	}
}
