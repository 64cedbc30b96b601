/*
 * Stores and reads menu IDs per project number, and resolves a project number from an IP address.
 * save replaces a project's menu rows with one delete followed by one insert per menu ID, all
 * handed to DbOper as a single list. getMenu reads those rows back. getXmbh consults the shared
 * Cache before querying the builder table. Every value placed into SQL goes through escape.
 */
package com.dormetia.pms.platform.menuBulid;

import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class BuilderMenu {
	private static Logger log = Logger.getLogger(BuilderMenu.class);

	/**
	 * The delete is first in the list, so the inserts replace the project's rows rather than add
	 * to them; an empty menuIds leaves only the delete. Returns false only when DbOper throws
	 * SQLException.
	 */
	public static boolean save(String projectId, Object[] menuIds) {
		List<String> sqlList = new ArrayList();
		StringBuffer sql = new StringBuffer();

		sql.append("DELETE FROM [S].JXD7_XT_BUILDMENU WHERE XMBH = '").append(
				escape(projectId)).append("'");
		sqlList.add(sql.toString());

		for (int i = 0; i < menuIds.length; i++) {
			// The same buffer is reused for each insert, so it is cleared on every pass.
			sql.delete(0, sql.length());
			sql.append(
					"INSERT INTO [S].JXD7_XT_BUILDMENU(XMBH,MENUID,SHEETID)VALUES('")
					.append(escape(projectId)).append("','").append(escape(menuIds[i])).append(
							"',NEWID())");
			sqlList.add(sql.toString());
		}
		try {
			DbOper.executeNonQuery(sqlList);

		} catch (SQLException e) {
			e.printStackTrace();
			log.error("保存项目菜单信息失败！", e);
			return false;
		}
		return true;
	}

	public static List<String> getMenu(String sysId) {
		List<String> menuIds = new ArrayList<String>();
		String sql = "SELECT MENUID FROM [S].JXD7_XT_BUILDMENU WHERE XMBH = '"
				+ escape(sysId) + "'";
		try {
			RowSet rs = DbOper.executeQuery(sql);
			while (rs.next()) {
				String MENUID = rs.getString("MENUID");
				// Rows with a null or empty MENUID are skipped; on SQLException the IDs collected
				// so far are returned.
				if (MENUID != null && !"".equals(MENUID)) {
					menuIds.add(MENUID);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.error("获取系统菜单异常！", e);
		}
		return menuIds;
	}

	public static String getXmbh(String ip) {
		String xmbh = Cache.getXmbhCache(ip);

		if (xmbh == null) {
			// The cache is read again inside the lock on Cache.instance, so only one thread
			// queries the database for a given missing IP.
			synchronized (Cache.instance) {
				xmbh = Cache.getXmbhCache(ip);
				if (xmbh == null) {
					String sql = "SELECT XMBH FROM [S].JXD7_XT_BUILDER WHERE IP = '"
							+ escape(ip) + "'";
					try {
						RowSet rs = DbOper.executeQuery(sql);
						if (rs.next()) {
							xmbh = rs.getString("XMBH");
							Cache.setXmbhCache(ip, xmbh);

						} else {
							// An IP with no row is cached as the empty string, so later calls
							// return "" without a query. This call returns null because xmbh is
							// not set here. On SQLException nothing is cached and null is
							// returned.
							Cache.setXmbhCache(ip, "");
							
						}
					} catch (SQLException e) {
						e.printStackTrace();
						log.error("获取系统项目编号异常！", e);
					}
				}
			}
		} 
		return xmbh;
	}

	// 转义单引号，防止拼接进 SQL 字符串的值破坏语句
	private static String escape(Object value) {
		// A null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
}
