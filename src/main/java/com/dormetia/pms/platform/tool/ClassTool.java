/*
 * Resolves a cell type name to a class path and instantiates it through BeanTool. getClassPath
 * tries these sources in order: a leading slash carrying the full path, the cell.properties
 * mapping loaded on first use, the fixed alias table, and then each candidate package joined with
 * the type name. The first hit wins; if nothing resolves, getInstance logs at debug level and
 * returns null.
 */
package com.dormetia.pms.platform.tool;

import com.dormetia.pms.platform.base.Global;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 按元件类型名（SheetConstants.CELL.getType 的结果）取得元件实例
 */
public class ClassTool {

	private static Logger log = Logger.getLogger(ClassTool.class);

	// 元件类所在的包，按顺序查找同名类
	private static final String[] CELL_PACKAGES = { "com.dormetia.pms.platform.form.service.cell.",
			"com.dormetia.pms.platform.form.service.cell.easyui.", "com.dormetia.pms.platform.form.service.newlist.",
			"com.dormetia.pms.platform.form.service.minicell.", "com.dormetia.pms.development.form.cell." };

	// 类名与类型名不同的元件
	private static final Map ALIAS = new HashMap();

	// WEB-INF/classfactory/cell.properties：类型名=类路径（如 cell143=...minicell.MiniDataGrid）
	private static Properties cellClasses;

	static {
		ALIAS.put("Grid", "com.dormetia.pms.platform.form.service.cell.ListCell");
		ALIAS.put("User", "com.dormetia.pms.platform.form.service.cell.UserCell");
		ALIAS.put("File", "com.dormetia.pms.platform.form.service.cell.Upload");
	}

	/**
	 * 取得类型名对应元件的实例，未找到时返回 null
	 * 
	 * @param typeName 类型名；以“/”开头时其后为完整类路径
	 * @param args 构造函数参数
	 */
	public static Object getInstance(String typeName, Object[] args) {
		// Constructor arguments are passed unchanged to BeanTool.getInstance once a class path is
		// found.
		String classPath = getClassPath(typeName);
		if (classPath == null) {
			log.debug("未找到元件类型对应的类：" + typeName);
			return null;
		}
		return BeanTool.getInstance(classPath, args);
	}

	private static String getClassPath(String typeName) {
		if (typeName == null || typeName.length() == 0)
			return null;
		if (typeName.startsWith("/"))
			return typeName.substring(1);
		// The properties file is loaded lazily on the first lookup. If loading gives null, it is
		// tried again on each later call.
		if (cellClasses == null)
			cellClasses = Global.loadProperties("classfactory/cell.properties");
		// A properties entry takes precedence over both the aliases and the package search. Its
		// value is trimmed, so trailing spaces in the file do not reach the class loader.
		if (cellClasses != null && cellClasses.getProperty(typeName) != null)
			return cellClasses.getProperty(typeName).trim();
		if (ALIAS.containsKey(typeName))
			return (String) ALIAS.get(typeName);
		// Package order matters: a name present in several packages resolves to the earliest one.
		// Names such as "Grid" never reach this search, because the alias table matches first.
		for (int i = 0; i < CELL_PACKAGES.length; i++) {
			if (BeanTool.isExist(CELL_PACKAGES[i] + typeName))
				return CELL_PACKAGES[i] + typeName;
		}
		return null;
	}
}
