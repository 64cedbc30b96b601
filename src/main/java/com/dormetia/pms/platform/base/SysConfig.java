/*
 * Holds system settings read from one fixed row of jxd7_xt_config as strings in a shared map,
 * reached through a single eagerly created instance. The constructor loads that row, so the first
 * getInstance() call reads the database. reload() refreshes the map first and then PlatformLogger,
 * so the logger's switches follow the new logcontent.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public final class SysConfig {
	private static SysConfig m_instance = new SysConfig();
	private final Map m_values = new HashMap();

	public static SysConfig getInstance() {
		return m_instance;
	}

	public static void reload() {
		getInstance().load();
		PlatformLogger.load();
	}

	/**
	 * An empty or missing value becomes -2; any other text that is not an integer makes parseInt
	 * throw NumberFormatException.
	 */
	public int getInt(String key) {
		String value = getString(key);
		if (value.length() == 0) {
			value = "-2";
		}
		return Integer.parseInt(value);
	}
	/**
	 * Missing keys and null column values both come back as an empty string, never null.
	 */
	public String getString(String key) {
		String value = null;
		synchronized (m_values) {
			if (m_values.containsKey(key)) {
				value = (String) m_values.get(key);
			}
		}
		if (value == null) {
			value = "";
		}
		return value;
	}

	public void load() {
		String sql = "select";
		sql += " pwminlen, pwcomplex, pwexpires, pwrepeatold, pwmaxfail,";
		sql += "    pwbanminute, logcontent, usmaxsession, ususermaxsession, iplimit, iplimitdisable";
		sql += "   from [S].jxd7_xt_config";
		sql += "  where sheetid = '455487A5-EEED-5079-835E-8947A2D00F39'";
		try {
			RowSet rowSet = DbOper.executeQuery("defaultds", sql);
			// If no row matches or the query fails, the values already in the map stay in place,
			// and a failure is only logged.
			if (rowSet.next()) {
				synchronized (m_values) {
					m_values.put("pwminlen", rowSet.getString("pwminlen"));
					m_values.put("pwcomplex", rowSet.getString("pwcomplex"));
					m_values.put("pwexpires", rowSet.getString("pwexpires"));
					m_values.put("pwrepeatold", rowSet.getString("pwrepeatold"));
					m_values.put("pwmaxfail", rowSet.getString("pwmaxfail"));
					m_values.put("pwbanminute", rowSet.getString("pwbanminute"));
					m_values.put("logcontent", rowSet.getString("logcontent"));
					m_values.put("usmaxsession", rowSet.getString("usmaxsession"));
					m_values.put("ususermaxsession", rowSet.getString("ususermaxsession"));
					m_values.put("iplimit", rowSet.getString("iplimit"));
					m_values.put("iplimitdisable", rowSet.getString("iplimitdisable"));
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(SysConfig.class).error(e);
		}
	}

	private SysConfig() {
		load();
	}
}
