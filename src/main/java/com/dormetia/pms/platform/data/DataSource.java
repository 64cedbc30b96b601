/*
 * Builds a registry of named database sources once, when the class loads, from the properties in
 * "/jdbc.properties". The static initializer registers the default source under "defaultds" and
 * then one source for each key shaped like "<word>.name". getFactoryConfig configures each source
 * by reading keys under its name prefix. A source holds either a JNDI-looked-up DataSource or a
 * DBCP BasicDataSource wrapped in a ConnectionFactory, along with a table of schema aliases.
 * Callers fetch sources by name through getDataSource and then read the factory, schemas and
 * users; the row-set creator is chosen lazily from the database type.
 */
package com.dormetia.pms.platform.data;

import com.dormetia.pms.platform.base.MyEncodedProperties;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.RowSet;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.log4j.Logger;

/**
 * <p>Title: 数据源类</p>
 */
public class DataSource {
	/**
	 * Set only on the non-JNDI path, by getFactoryConfig or clearConnectionFactory; it stays null
	 * for a JNDI-configured source, as does basicDataSource.
	 */
	private ConnectionFactory connectionFactory;
	private BasicDataSource basicDataSource;

	private String jndiName;
	private javax.sql.DataSource jndiDataSource;
	private String name;
	private String showName;
	/**
	 * One row per alias slot, with columns alias prefix, schema name and display name; slots with
	 * no configured user stay null.
	 */
	private String[][] users;
	private DbType dbType = null;
	private String schema = "";
	private String schemaFile;

	private CachedRowSetCreator rowSetCreator;

	/**
	 * 多数据源名称，可对应的数据源 注：1.defaultds为默认的数据源名称 2.其他多数据源名称
	 */
	public static Map dataSources = new ListOrderedMap();

	private static final Logger log = Logger.getLogger(DataSource.class); // 日志记录

	/**
	 * Declared above the static block because static initializers run in textual order, so dbProps
	 * and log already exist when initDataSources runs.
	 */
	final static Properties dbProps = loadProperties("/jdbc.properties");

	// 默认的id和name
	public static final String DEFAULTDATASOURCE = "defaultds";
	public static final String DEFAULTDATAUSER = "[S].";

	/**
	 * Rows 0 and 1 are reserved for the login and file-storage schemas, so configured users can
	 * occupy indexes 2 through 19.
	 */
	private static final int MAXUSERCOUNT = 20;

	static {
		initDataSources();
	}

	private static Properties loadProperties(String location) {
		MyEncodedProperties prop = new MyEncodedProperties();
		prop.load(location);
		return prop;
	}

	/**
	 * Instances are created only by getFactoryConfig, which fills every other field.
	 */
	private DataSource() {
		this.users = new String[MAXUSERCOUNT][3];
	}

	public static DataSource getDataSource() {
		return getDataSource(DEFAULTDATASOURCE);
	}

	/**
	 * 按名称获取数据源，名称为空时返回默认数据源
	 * 
	 * @param name
	 * @return
	 */
	public static DataSource getDataSource(String name) {
		String dsName = null;
		if (StringTool.isEmpty(name)) {
			dsName = DEFAULTDATASOURCE;
		} else
			dsName = name;
		// An unregistered name gives null, because the map has no entry for it.
		return (DataSource) dataSources.get(dsName);
	}

	/**
	 * 重新创建connectionFactory。
	 */
	public void clearConnectionFactory() {
		// Builds a new factory over the same pool and replaces the old one; the pool's settings
		// are not changed.
		connectionFactory = new DataSourceConnectionFactory(basicDataSource);
	}

	/**
	 * 创建一个支持可滚动和可更新的RowSet。
	 * 
	 * @param rs
	 * @return 返回A CachedRowSet object, 可更新
	 * @throws java.sql.SQLException
	 */
	public RowSet createCachedRowSet(ResultSet rs) throws SQLException {
		return getRowSetCreator().createCachedRowSet(rs);
	}

	private CachedRowSetCreator getRowSetCreator() {
		// Created on first use and then reused: Oracle sources get the Oracle-specific creator and
		// every other type gets the default one.
		if (rowSetCreator == null) {
			if (DbType.ORACLE == dbType) {
				rowSetCreator = new OracleCachedRowSetCreator();
			} else {
				rowSetCreator = new DefaultCachedRowSetCreator();
			}
		}
		return rowSetCreator;
	}

	/**
	 * 由于初始化dataSources，如果存在多个数据源配置，则将所有多个数据源都加载入内存，以便后续应用
	 * 
	 */
	private static void initDataSources() {
		Iterator it = dbProps.keySet().iterator();
		/*
		 * 设置默认数据源
		 */
		dataSources.put(DEFAULTDATASOURCE, getFactoryConfig(DEFAULTDATASOURCE));
		/*
		 * 对生成的所有配置属性键值对KEY值列表枚举，找出所有数据源
		 */
		while (it.hasNext()) {
			String key = (String) it.next();
			// Skips user alias keys such as "user2.name", which would otherwise match the pattern
			// below.
			if (!key.startsWith("user")) {
				if (key.matches("\\w+\\.name")) {
					// Removes the five characters of ".name", so "report.name" gives source
					// "report"; because \w excludes dots, "report.user2.name" never matches.
					key = key.substring(0, key.length() - 5);
					dataSources.put(key, getFactoryConfig(key));
				}
			}
		}
	}

	/**
	 * 返回根据数据源名称生成的数据源列表
	 * 
	 * @return 二维数组:对数据源序号进行标注 [i][0]：数据源名称; [i][1]：数据源显示名称; [i][2]：数据源DBType;
	 *         [i][3]：数据源连接的数据库用户;
	 */
	public static Object[][] getDataSources() {
		// One row per registered source, in insertion order.
		Object[][] dbs = new Object[dataSources.size()][4];
		Iterator it = dataSources.entrySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			dbs[i][0] = name;
			DataSource ds = (DataSource) entry.getValue();
			dbs[i][1] = ds.getShowName();
			dbs[i][2] = String.valueOf(ds.getDbTypeId());
			// Column 3 holds a reference to the source's whole users table, not a copy.
			dbs[i++][3] = ds.getDataSourceUser();
		}
		return dbs;
	}

	public String[][] getDataSourceUser() {
		return this.users;
	}

	/**
	 * 加载多数据源配置信息
	 * 
	 * @param Name
	 *            数据源名称
	 */
	private static DataSource getFactoryConfig(String Name) {

		DataSource ds = new DataSource();
		String prefix = "";
		/*
		 * 处理datasource名称
		 */
		if (Name == null || DEFAULTDATASOURCE.equals(Name)) {
			ds.name = DEFAULTDATASOURCE;
			prefix = "";
			ds.showName = dbProps.getProperty(prefix + "name");
			if (StringTool.isEmpty(ds.showName)) {
				ds.showName = "默认数据源";
			}
		} else {
			ds.name = Name;
			prefix = Name + ".";
			ds.showName = dbProps.getProperty(prefix + "name");
		}

		/*
		 * 设置DB的类型
		 */
		ds.setDbType(dbProps.getProperty(prefix + "db.type"));

		/*
		 * 设置系统登陆数据库schema
		 */
		ds.setSchema(dbProps.getProperty(prefix + "db.schema"));

		/*
		 * 文件存储数据库schema
		 */
		ds.setSchemaFile(dbProps.getProperty(prefix + "db.fileSchema"));

		/*
		 * 设置数据库连接信息
		 */
		// 如果存在 jndi配置，那么优先采用jndi配置初始化DataSource
		String jndiName = dbProps.getProperty(prefix + "jdbc.jndiName");
		// A JNDI name takes precedence, so no pool is built and connectionFactory stays null.
		if (!StringTool.isEmpty(jndiName)) {
			ds.setJndiName(jndiName);
			try {
				InitialContext ic = new InitialContext();
				javax.sql.DataSource dds = (javax.sql.DataSource) ic.lookup(
						"java:comp/env/" + jndiName);
				ds.setJndiDataSource(dds);
			} catch (NamingException e) {
				log.error("无法获取jndi：" + jndiName + ",请检查相关配置");
				e.printStackTrace();
			}
		} else {
			ds.basicDataSource = new BasicDataSource();
			String driveClassName = dbProps.getProperty(prefix
					+ "jdbc.driverClassName");
			String url = dbProps.getProperty(prefix + "jdbc.url");
			String username = dbProps.getProperty(prefix + "jdbc.username");
			String password = dbProps.getProperty(prefix + "jdbc.password");
			String initialSize = dbProps.getProperty(prefix
					+ "dataSource.initialSize");
			String minIdle = dbProps.getProperty(prefix + "dataSource.minIdle");
			String maxIdle = dbProps.getProperty(prefix + "dataSource.maxIdle");
			String maxWait = dbProps.getProperty(prefix + "dataSource.maxWait");
			String maxActive = dbProps.getProperty(prefix
					+ "dataSource.maxActive");
			String testWhileIdle = dbProps.getProperty(prefix
					+ "dataSource.testWhileIdle");
			String minEvictableIdleTime = dbProps.getProperty(prefix
					+ "dataSource.minEvictableIdleTime");
			String timeBetweenEvictionRuns = dbProps.getProperty(prefix
					+ "dataSource.timeBetweenEvictionRuns");
			String numTestsPerEvictionRun = dbProps.getProperty(prefix
					+ "dataSource.numTestsPerEvictionRun");
			String validationQuery = dbProps.getProperty(prefix
					+ "dataSource.validationQuery");
			ds.basicDataSource.setDriverClassName(driveClassName);
			ds.basicDataSource.setUrl(url);
			if (!StringTool.isEmpty(username)) {
				ds.basicDataSource.setUsername(username);
			}
			if (!StringTool.isEmpty(username)) {
				ds.basicDataSource.setPassword(password);
			}
			// 初始连接数
			if (initialSize != null) {
				// A non-numeric value makes parseInt throw during static initialization, which
				// fails loading of the class.
				ds.basicDataSource.setInitialSize(Integer.parseInt(initialSize));
			}
			// 最小空闲连接数
			if (minIdle != null) {
				ds.basicDataSource.setMinIdle(Integer.parseInt(minIdle));
			}
			// 最大空闲连接数
			if (maxIdle != null) {
				ds.basicDataSource.setMaxIdle(Integer.parseInt(maxIdle));
			}
			// 最大等待时间
			if (maxWait != null) {
				ds.basicDataSource.setMaxWait(Long.parseLong(maxWait));
			}
			// 配置为0时不设置最大连接数
			if (maxActive != null && !(maxActive.trim().equals("0"))) {
				ds.basicDataSource.setMaxActive(Integer.parseInt(maxActive));
			}
			// 空闲时检测连接，并按数据库类型设置默认检测语句
			if (testWhileIdle != null) {
				if ("true".equalsIgnoreCase(testWhileIdle)) {
					ds.basicDataSource.setTestWhileIdle(true);
					ds.basicDataSource
							.setTimeBetweenEvictionRunsMillis(30 * 60000);
					// Picks a per-type default validation query; an explicit validationQuery
					// property, applied later, replaces it.
					if (DbType.ORACLE.getId() == ds.dbType.getId())
						ds.basicDataSource.setValidationQuery("select 1 from dual");
					else if(DbType.SQL.getId() == ds.dbType.getId())
						ds.basicDataSource.setValidationQuery("select top 1 1 from sysfiles");
					else if(DbType.DM.getId() == ds.dbType.getId())
						ds.basicDataSource.setValidationQuery("select * from SYSDBA.SYSDUAL");
					else if(DbType.MYSQL.getId() == ds.dbType.getId())
						ds.basicDataSource.setValidationQuery("select  1");
				} else {
					ds.basicDataSource.setTestWhileIdle(false);
				}
			}
			if (minEvictableIdleTime != null) {
				// The property is in seconds, so 600 becomes 600000 ms.
				ds.basicDataSource
						.setMinEvictableIdleTimeMillis(Long
								.parseLong(minEvictableIdleTime) * 1000);
			}
			if (numTestsPerEvictionRun != null) {
				ds.basicDataSource.setNumTestsPerEvictionRun(Integer
						.parseInt(numTestsPerEvictionRun));
			}
			if (timeBetweenEvictionRuns != null) {
				ds.basicDataSource
						.setTimeBetweenEvictionRunsMillis(Long
								.parseLong(timeBetweenEvictionRuns) * 1000);
			}
			if (validationQuery != null) {
				ds.basicDataSource.setValidationQuery(validationQuery);
			}
			ds.connectionFactory = new DataSourceConnectionFactory(
					ds.basicDataSource);
		}
		/*
		 * 设置系统用户信息
		 */
		// 系统用户
		ds.users[0][0] = DEFAULTDATAUSER;
		// Row 0 maps the "[S]." alias to the login schema.
		ds.users[0][1] = ds.getSchema();
		ds.users[0][2] = "登陆用户";
		// 文件存储用户
		ds.users[1][0] = "[SFILE].";
		ds.users[1][2] = "文件存储用户";
		// Row 1 maps "[SFILE]." to the file schema, or to the login schema when none is set.
		if (!StringTool.isEmpty(ds.getSchemaFile())) {
			ds.users[1][1] = ds.getSchemaFile();
		} else
			ds.users[1][1] = ds.getSchema();

		// 从user2开始到达到最大用户数一直循环，如果发现有user配置则将其添加到集合
		for (int i = 2; i < MAXUSERCOUNT; i++) {
			// Reads "user2" to "user19" under the prefix. For example, "user3=ARCHIVE" with no
			// "user3.name" fills row 3 with "[S3].", "ARCHIVE", "ARCHIVE", and an unset index
			// leaves its row null.
			String _temp_userId = "user" + i;
			String _temp_userDbName = dbProps.getProperty(prefix + _temp_userId);

			if (!StringTool.isEmpty(_temp_userDbName)) {
				String _temp_userName = dbProps.getProperty(prefix
						+ _temp_userId + ".name");
				if (StringTool.isEmpty(_temp_userName)) {
					_temp_userName = _temp_userDbName;
				}
				ds.users[i][0] = "[S" + i + "].";
				ds.users[i][1] = _temp_userDbName;
				ds.users[i][2] = _temp_userName;
			}
		}

		return ds;
	}

	/**
	 * 系统登录用的schema
	 * 
	 * @return schema
	 */
	public String getSchema() {
		return schema;
	}

	/*
	 * 获取文件存储使用的schema
	 */
	public String getSchemaFile() {
		// An empty file schema falls back to the login schema, matching the fallback used for row
		// 1 of users.
		if (StringTool.isEmpty(schemaFile)) {
			return getSchema();
		} else {
			return schemaFile;
		}
	}

	private void setSchema(String schema) {
		this.schema = schema;
	}

	private void setSchemaFile(String schemaFile) {
		this.schemaFile = schemaFile;
	}

	public DbType getDbType() {
		return dbType;
	}

	private void setDbType(String dbType) {
		// Stores the value that DbType.getDbType returns for the raw property string, which is
		// read from the "db.type" key.
		this.dbType = DbType.getDbType(dbType);
	}

	public int getDbTypeId() {
		// Dereferences dbType, so it relies on setDbType having stored a value.
		return dbType.getId();
	}

	public ConnectionFactory getConnectionFactory() {
		return this.connectionFactory;
	}

	public String getName() {
		return name;
	}

	public String getShowName() {
		return showName;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public javax.sql.DataSource getJndiDataSource() {
		return jndiDataSource;
	}

	public void setJndiDataSource(javax.sql.DataSource jndiDataSource) {
		this.jndiDataSource = jndiDataSource;
	}

}
