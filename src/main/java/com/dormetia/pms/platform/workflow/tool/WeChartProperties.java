/*
 * Reads weChat.properties as GBK text from the directory just above the classpath's classes
 * folder, and keeps it in a static Properties on first use. getProperty returns "" for absent
 * keys. getProperties pairs each key starting with "agentid" with its matching name key and
 * returns the non-empty pairs as two-element rows.
 */
package com.dormetia.pms.platform.workflow.tool;

import com.dormetia.pms.platform.tool.StringTool;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class WeChartProperties {
	/**
	 * Filled lazily by whichever public method runs first, then reused for the life of the class.
	 */
	private static Properties global;

	public static Object[][] getProperties() {

		List<String[]> list = new ArrayList<String[]>();
		if (global == null)
			global = load("weChat.properties");
		Set<String> set = global.stringPropertyNames();
		for (String id : set) {
			if (id.startsWith("agentid")) {
				String key = getProperty(id);
				// Every "id" in the key is replaced, so "agentid2" looks up "agentname2".
				String name = id.replace("id", "name");
				String value = getProperty(name);
				// A missing name key reads as "" here, so that entry is skipped.
				if (StringTool.isEmpty(key) || StringTool.isEmpty(value))
					continue;
				String[] idName = { key, value };
				list.add(idName);
			}
		}
		
		// Row order follows the set's iteration, not the file's order.
		return list.toArray(new String[list.size()][]);

	}

	public static String getProperty(String key) {
		if (global == null)
			global = load("weChat.properties");
		String value = global.getProperty(key);
		if (value == null)
			value = "";
		return value;
	}

	private static Properties load(String location) {
		Properties property = new Properties();
		String path = Thread.currentThread().getContextClassLoader().getResource("").getPath();
		
		// 取 classes 目录的上级目录
		path = path.substring(path.matches("/[A-Za-z]:.*") ? 1 : 0, path.indexOf("classes"));
		try {
			new BufferedReader(
					new InputStreamReader(new FileInputStream(path + location), "GBK"));
			property.load(new InputStreamReader(new FileInputStream(path + location), "GBK"));
		} catch (FileNotFoundException e) {
			// On a missing or unreadable file the trace is printed and the Properties is still
			// returned and cached, so lookups of keys it lacks give "".
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return property;
	}
}
