// Stand-in for the hussar framework's JSON helper (com.dormetia.hussar.core.utils.HussarJson), which wrapped Gson.
// Written over json-lib (reading) and a small writer: maps -> objects, lists/arrays -> arrays, other beans -> their fields.
package com.dormetia.hussar.core.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class HussarJson {
	public static <T> T gson_fromJson(String json, Class<T> classType) {
		// Numbers come back as json-lib's own types here (Integer, Long, Double and so on),
		// whereas Gson, which the hussar helper wrapped, by default reads numbers into maps and
		// lists as Double.
		Object value = toJava(JSONSerializer.toJSON(json));
		if (value != null && !classType.isInstance(value)) {
			value = JSONObject.toBean(JSONObject.fromObject(json), classType);
		}
		return (T) value;
	}

	public static String gson_toJson(Object obj) {
		StringBuffer sb = new StringBuffer(256);
		write(sb, obj);
		return sb.toString();
	}

	public static String toPureJson(Object obj) {
		return gson_toJson(obj);
	}

	// a JSON array as strings: nested values keep their JSON text
	public static Object[] strToArray(String str) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		JSONArray array = JSONArray.fromObject(str);
		String[] result = new String[array.size()];
		for (int i = 0; i < result.length; i++) {
			Object item = array.get(i);
			result[i] = item instanceof JSONNull ? null : String.valueOf(item);
		}
		return result;
	}

	private static Object toJava(Object json) {
		if (json instanceof JSONNull || (json instanceof JSONObject && ((JSONObject) json).isNullObject())) {
			return null;
		} else if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			Map map = new LinkedHashMap();
			Iterator it = object.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		} else if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			List list = new ArrayList();
			for (int i = 0; i < array.size(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return json;
	}

	private static void write(StringBuffer sb, Object obj) {
		if (obj == null) {
			sb.append("null");
		} else if (obj instanceof Number || obj instanceof Boolean) {
			sb.append(obj);
		} else if (obj instanceof Map) {
			sb.append("{");
			Iterator it = ((Map) obj).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				quote(sb, String.valueOf(entry.getKey()));
				sb.append(":");
				write(sb, entry.getValue());
				if (it.hasNext()) {
					sb.append(",");
				}
			}
			sb.append("}");
		} else if (obj instanceof Collection) {
			write(sb, ((Collection) obj).toArray());
		} else if (obj.getClass().isArray()) {
			sb.append("[");
			int len = Array.getLength(obj);
			for (int i = 0; i < len; i++) {
				if (i > 0) {
					sb.append(",");
				}
				write(sb, Array.get(obj, i));
			}
			sb.append("]");
		} else if (obj instanceof Date) {
			quote(sb, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) obj));
		} else if (obj instanceof CharSequence || obj instanceof Character || obj.getClass().getName().startsWith("java.")) {
			quote(sb, obj.toString());
		} else {
			sb.append("{");
			boolean first = true;
			for (Class c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				Field[] fields = c.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					int mod = fields[i].getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
						continue;
					}
					Object value;
					try {
						fields[i].setAccessible(true);
						value = fields[i].get(obj);
					} catch (Exception e) {
						continue;
					}
					if (value == null) {
						continue;
					}
					if (!first) {
						sb.append(",");
					}
					first = false;
					quote(sb, fields[i].getName());
					sb.append(":");
					write(sb, value);
				}
			}
			sb.append("}");
		}
	}

	private static void quote(StringBuffer sb, String str) {
		sb.append('"');
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch == '\n') {
				sb.append("\\n");
			} else if (ch == '\r') {
				sb.append("\\r");
			} else if (ch == '\t') {
				sb.append("\\t");
			} else if (ch < 0x20 || (ch == '/' && i > 0 && str.charAt(i - 1) == '<')) {
				sb.append(String.format("\\u%04x", new Object[] { Integer.valueOf(ch) }));
			} else {
				sb.append(ch);
			}
		}
		sb.append('"');
	}
}
