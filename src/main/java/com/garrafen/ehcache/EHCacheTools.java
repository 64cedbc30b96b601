/*
 * Builds a ready ehcache 3 CacheManager from an XML configuration URL. The XML is parsed into an
 * XmlConfiguration, a manager is built from it and initialised before return. The caller then owns
 * the manager, since nothing here closes it.
 */
package com.garrafen.ehcache;

import java.io.IOException;
import java.net.URL;

import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.xml.XmlConfiguration;
import org.xml.sax.SAXException;

/**
 * ehcache 3 工具类
 */
public class EHCacheTools {

	/**
	 * 按 xml 配置文件（如 WEB-INF/ehcache-config.xml）创建并初始化缓存管理器
	 */
	public static CacheManager getCacheManager(URL configUrl) throws ClassNotFoundException, SAXException,
			InstantiationException, IllegalAccessException, IOException {
		if (configUrl == null)
			throw new IOException("未找到 ehcache 配置文件");
		XmlConfiguration config;
		try {
			config = new XmlConfiguration(configUrl);
		} catch (NoClassDefFoundError e) {
			// xml 解析需要 JAXB 运行库（org.glassfish.jaxb:jaxb-runtime）
			throw new ClassNotFoundException(e.getMessage(), e);
		}
		// newCacheManager returns an uninitialised manager, so init() has to run before any cache
		// is used.
		CacheManager cacheManager = CacheManagerBuilder.newCacheManager(config);
		cacheManager.init();
		return cacheManager;
	}
}
