/*
 * Holds process-wide state for the web application: its path and name, the request context bound
 * to the current thread, and settings read lazily from globalconfig.properties. getConfig loads
 * the file on first use and keeps it until setPath clears it. setPath then reloads it at once to
 * refresh version, and both steps take the Global class lock.
 */
package com.dormetia.pms.platform.base;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * 平台全局信息：应用路径和名称、当前线程的请求上下文、全局配置（WEB-INF/globalconfig.properties）及界面文字
 */
public class Global {
	// 全局配置文件，同时保存界面文字（form.cell.list.*等）
	public static final String CONFIG_FILE = "globalconfig.properties";

	// 操作系统类型
	public static int OSType = 0;

	// 启动时间，用于脚本地址防缓存
	public static long sysTime = System.currentTimeMillis();

	// 版本，取自配置项version
	public static String version;

	/**
	 * Ends with a separator whenever set to a non-null value.
	 */
	private static String path;

	private static String name = "";

	/**
	 * Cached settings; null means they are loaded on the next getConfig call.
	 */
	private static Properties config;

	/**
	 * Per-thread slot for the current request's Context.
	 */
	private static ThreadLocal context = new ThreadLocal();

	/**
	 * 应用在服务器上的路径（getRealPath("/")）
	 */
	public static String getPath() {
		return path;
	}

	/**
	 * 设置应用路径，并按新路径重新读取配置
	 */
	public static void setPath(String realPath) {
		// 部分容器（Jetty）返回的路径不带结尾分隔符，调用方按带分隔符拼接
		path = realPath != null && !realPath.endsWith("/") && !realPath.endsWith(java.io.File.separator) ? realPath + java.io.File.separator : realPath;
		// Uses the same lock as the synchronized getConfig, so clearing waits for any load in
		// progress.
		synchronized (Global.class) {
			config = null;
		}
		version = getConfig("version");
	}

	/**
	 * 应用名称（ContextPath，如/pms）
	 */
	public static String getName() {
		return name;
	}

	public static void setName(String appName) {
		name = appName;
	}

	/**
	 * 当前线程的请求上下文，不在请求中时为null
	 */
	public static Context getContext() {
		return (Context) context.get();
	}

	public static void setContext(Context ctx) {
		if (ctx == null)
			context.remove();
		else
			context.set(ctx);
	}

	public static synchronized String getConfig(String key) {
		if (config == null) {
			MyEncodedProperties props = new MyEncodedProperties();
			// 先赋值：load过程中会读取isJdbcEncode
			config = props;
			props.load(CONFIG_FILE);
		}
		return config.getProperty(key);
	}

	public static String getMessage(String key) {
		return getConfig(key);
	}

	public static String getMessage(String key, Object[] args) {
		String message = getMessage(key);
		// A missing key gives null instead of formatting; otherwise args fill {0}, {1} and so on
		// in the stored text.
		return message == null ? null : MessageFormat.format(message, args);
	}

	public static boolean isDebug() {
		return "true".equals(getConfig("isDebug"));
	}

	/**
	 * 读取WEB-INF下的配置文件
	 */
	public static Properties loadProperties(String fileName) {
		// Builds a new properties object on every call; the result is not cached and does not
		// change config.
		MyEncodedProperties props = new MyEncodedProperties();
		props.load(fileName);
		return props;
	}
}
