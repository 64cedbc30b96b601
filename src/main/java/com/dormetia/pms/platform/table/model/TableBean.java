/*
 * Resolves table configuration beans through a shared cache, falling back to TableDao on a miss,
 * either by a composite data-source, owner and table-name key or by table id. Both lookups use
 * double-checked locking on Cache.instance, so concurrent misses load a bean once and later calls
 * read it from the cache. Each lookup also records which path ran in the static type field.
 */
package com.dormetia.pms.platform.table.model;

import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.form.model.Table;
import com.dormetia.pms.platform.table.dao.TableDao;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.Serializable;
import java.sql.SQLException;

public class TableBean extends Table implements Serializable {
	private static final long serialVersionUID = 1L;
	private static TableDao dao = (TableDao) BeanFactory
			.getSingleInstance("TableDao");

	private static String type;

	/**
	 * 根据表名获得表的配置信息
	 * 
	 * @param dataSourceName
	 * @param dataUserName
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	public static TableBean getTableByName(String dataSourceName,
			String dataUserName, String tableName) throws SQLException {
		// Parts are joined with underscores, so source "ds", owner "u" and table "t" give the key
		// "ds_u_t".
		String key = dataSourceName + "_" + dataUserName + "_" + tableName;
		TableBean tableBean = Cache.getTableByNameCache(key);
		setType("tableByName");
		if (tableBean == null) {
			synchronized (Cache.instance) {
				// Checking again inside the lock lets a thread that waited behind another loader
				// reuse its result instead of querying again.
				tableBean = Cache.getTableByNameCache(key);
				if (tableBean == null) {
					tableBean = dao.getTableByName(dataSourceName, dataUserName,
							tableName);
					Cache.setTableByNameCache(key, tableBean);
				}
			}
		}
		return tableBean;
	}

	public static TableBean getTableById(String tableId) throws SQLException {
		TableBean tableBean = Cache.getTableByIdCache(tableId);
		setType("tableById");
		if (tableBean == null) {
			synchronized (Cache.instance) {
				tableBean = Cache.getTableByIdCache(tableId);
				if (tableBean == null) {
					tableBean = dao.getTable(tableId);
					Cache.setTableByIdCache(tableId, tableBean);
				}
			}
		}

		return tableBean;
	}

	public static String getType() {
		return type;
	}

	public static void setType(String type) {
		TableBean.type = type;
	}
}
