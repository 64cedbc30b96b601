// Stand-in for the hussar framework's object factory (com.dormetia.hussar.core.base72.Factory).
// It follows the tree's naming: DAO x.dao.FooDao -> x.dao.support.<db type>.FooDaoImpl (falling back to "sql"),
// service x.service.IFoo -> x.service.support.Foo. One shared instance per implementation class.
package com.dormetia.hussar.core.base72;

import com.dormetia.pms.platform.data.DataSource;

import java.util.HashMap;
import java.util.Map;

public class Factory {
	private static Map instances = new HashMap();

	public static Object getDao(Class daoClass) throws Exception {
		return getDao("defaultds", daoClass);
	}

	public static Object getDao(String dataSourceName, Class daoClass) throws Exception {
		String support = daoClass.getPackage().getName() + ".support.";
		String name = daoClass.getSimpleName() + "Impl";
		DataSource dataSource = DataSource.getDataSource(dataSourceName);
		if (dataSource != null && dataSource.getDbType() != null) {
			String className = support + dataSource.getDbType().getName() + "." + name;
			if (exists(className)) {
				return getInstance(className);
			}
		}
		return getInstance(support + "sql." + name);
	}

	public static Object getService(Const.LAYER layer, Class serviceClass) throws Exception {
		String name = serviceClass.getSimpleName();
		if (name.length() > 1 && name.charAt(0) == 'I' && Character.isUpperCase(name.charAt(1))) {
			name = name.substring(1);
		}
		return getInstance(serviceClass.getPackage().getName() + ".support." + name);
	}

	private static boolean exists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static synchronized Object getInstance(String className) throws Exception {
		Object instance = instances.get(className);
		if (instance == null) {
			instance = Class.forName(className).getDeclaredConstructor().newInstance();
			instances.put(className, instance);
		}
		return instance;
	}
}
