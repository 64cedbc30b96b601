/*
 * Reads upload settings from a properties file into one shared static table. getConfig replaces
 * that table through Global on every call, while getKey reads the WEB-INF file itself only when
 * the table is empty or debug mode is on, so each method can overwrite what the other loaded.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class UploadProperties {
	
	// 上传属性配置
	private static Properties uploadProperties = null;

	private static Logger log = Logger.getLogger(UploadProperties.class);

	public UploadProperties() {
	}
	
	/**
	 * 获取property
	 * 
	 */
	public static String getConfig(String key) {
		uploadProperties = Global.loadProperties("upload.properties");
		String value = uploadProperties.getProperty(key);
		return value == null ? "" : value;
	}

	/**
	 * 加载配置文件
	 * 
	 */
	private static void loadProperties() {
		try {
			uploadProperties = new Properties();

			// No separator is added, so the path from Global.getPath must already end with one.
			String path = Global.getPath() + "WEB-INF/upload.properties";
			File file = new File(path);
			InputStream inStream = new FileInputStream(file);
			uploadProperties.load(inStream);
		} catch (FileNotFoundException e) {
			// The table was already reset to empty, so after a failure every key returns "".
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取配置文件的属性
	 * 
	 * key 配置文件的key 属性
	 * 
	 */
	public static String getKey(String key) {
		// A null key gives null, unlike a missing key, which gives "".
		if (key == null) {
			return null;
		}
		// In debug mode the file is read again on every call, so edits show up without a restart.
		if (uploadProperties == null || Global.isDebug()) {
			loadProperties();
		}
		String value = uploadProperties.getProperty(key);
		if (value == null) {
			log.error("获取queryParam失败：" + key);
		}
		return value == null ? "" : value;
	}
}
