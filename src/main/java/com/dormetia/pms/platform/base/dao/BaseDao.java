/*
 * Creates DAO instances. It prefers a subclass tied to the data source's database type when such a
 * class exists, and otherwise instantiates the requested class itself.
 */
package com.dormetia.pms.platform.base.dao;

import com.dormetia.pms.platform.data.DataSource;
import com.dormetia.pms.platform.data.DbType;
import com.dormetia.pms.platform.tool.BeanTool;

public class BaseDao {
	protected BaseDao() {
	}

	protected static BaseDao createInstance(Class daoClass) {
		return createInstance(daoClass, "defaultds");
	}

	protected static BaseDao createInstance(Class daoClass, String dataSourceName) {
		String className = daoClass.getName();
		String packageName = daoClass.getPackage().getName();
		// The leading '.' is kept, so com.x.FooDao leaves ".FooDao". With a non-SQL type named
		// "xyz", the candidate class becomes com.x.xyz.FooDao.
		className = className.substring(packageName.length());
		StringBuffer path = new StringBuffer();
		path.append(packageName);
		DataSource dataSource = DataSource.getDataSource(dataSourceName);
		// Non-SQL databases look for a database-specific subclass in a sub-package
		if (!DbType.SQL.equals(dataSource.getDbType())) {
			path.append(".").append(dataSource.getDbType().getName());
		}
		path.append(className);
		Object dao;
		if (BeanTool.isExist(path.toString()))
			dao = BeanTool.getInstance(path.toString());
		else {
			dao = BeanTool.getInstance(daoClass);
		}
		// Whichever class is chosen must extend BaseDao, or this cast fails.
		return ((BaseDao) dao);
	}
}
