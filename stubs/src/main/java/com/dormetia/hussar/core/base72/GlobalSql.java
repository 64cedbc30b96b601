// Stand-in for the hussar framework's query helper (com.dormetia.hussar.core.base72.GlobalSql).
// Builds a WHERE fragment (without "where") from a filter map column -> value: an array or list gives
// "col IN (...)", null gives "col IS NULL", any other value "col = '...'"; values are quoted, column names checked.
package com.dormetia.hussar.core.base72;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GlobalSql {
	public static String getQuerySql(Map queryParam) throws Exception {
		if (queryParam == null) {
			return null;
		}
		StringBuffer sql = new StringBuffer();
		Iterator it = queryParam.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String column = String.valueOf(entry.getKey());
			if (!column.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
				throw new Exception("查询条件中的字段名不合法：" + column);
			}
			if (sql.length() > 0) {
				sql.append(" AND ");
			}
			Object value = entry.getValue();
			if (value == null) {
				sql.append(column).append(" IS NULL");
			} else if (value instanceof List || value instanceof Object[]) {
				Object[] values = value instanceof List ? ((List) value).toArray() : (Object[]) value;
				if (values.length == 0) {
					sql.append("1=2");
					continue;
				}
				sql.append(column).append(" IN (");
				for (int i = 0; i < values.length; i++) {
					if (i > 0) {
						sql.append(",");
					}
					sql.append(toText(values[i]));
				}
				sql.append(")");
			} else {
				sql.append(column).append(" = ").append(toText(value));
			}
		}
		return sql.toString();
	}

	private static String toText(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
