/*
 * Creates objects by looking up a requested name in beanFactory.properties, loaded once into a
 * static table, and passing the mapped class name to BeanTool for a singleton or a new instance.
 * getSqlInstance instead builds a class path from a DAO's package and prefers a database-specific
 * subpackage.
 */
package com.dormetia.pms.platform.webapp;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DataSource;
import com.dormetia.pms.platform.data.DbType;
import com.dormetia.pms.platform.tool.BeanTool;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * @function 获得对象实例工厂
 * @explain
 * 实现类名从 beanFactory.properties 中按传入的类名查找
 */
public class BeanFactory {
	static Logger log = Logger.getLogger(BeanFactory.class);
	// 对象实现类映射表，即配置表
	private static Properties dbProps = Global.loadProperties("beanFactory.properties");

	public static Object getSingleInstance(String className) {
		Object instance = null;
		// A name missing from the table gives a null class name, which is passed to BeanTool as
		// is.
		String aImplClassName = dbProps.getProperty(className);
		instance = BeanTool.getSingleInstance(aImplClassName);
		return instance;
	}

	public static Object getClass(String className) {
		return getClass(className, null);
	}

	public static Object getClass(String className, Object[] par) {
		Object instance = null;
		String aImplClassName = dbProps.getProperty(className);
		instance = BeanTool.getInstance(aImplClassName, par);
		return instance;
	}
	/**
	 * 获取 SQL 实例
	 * @param daoClass
	 * @param className
	 * @param dataSourceName
	 * @return
	 */
	public static Object getSqlInstance(Class daoClass, String className, String dataSourceName) {
		// 如yyy.dao.YyyyDao -> 先找 {yyy}.sql.{数据库类型}.xxxSql，不存在时用 {yyy}.sql.xxxSql
		String packageName = daoClass.getPackage().getName();
		// For example, com.x.dao becomes com.x and then com.x.sql; a package not ending in .dao
		// just gets .sql appended.
		if (packageName.endsWith(".dao")) {
			packageName = packageName.substring(0, packageName.length() - 4);
		}
		packageName += ".sql";

		String classPath = packageName;
		DataSource dataSource = DataSource.getDataSource(dataSourceName);
		if (dataSource != null) {
			// An unknown data source or the SQL type leaves out the database subpackage, so both
			// branches below build the same path.
			if (!DbType.SQL.equals(dataSource.getDbType())) {
				// 数据库
				classPath += "." + dataSource.getDbType().getName();
			}
		}
		classPath += "." + className;

		Object sqlClass;
		// If no database-specific class exists, the generic class is used instead, for example
		// com.x.sql.OrderSql.
		if (BeanTool.isExist(classPath)) {
			sqlClass = BeanTool.getInstance(classPath);
		} else {
			sqlClass = BeanTool.getInstance(packageName + "." + className);
		}
		return sqlClass;
	}
}
