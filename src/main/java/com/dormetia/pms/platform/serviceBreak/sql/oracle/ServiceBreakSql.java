/*
 * Builds a query for modules whose PATH is a prefix of the given path, longest first, so /a/b/c
 * finds /a/b before /a; single quotes in the path are doubled.
 */
package com.dormetia.pms.platform.serviceBreak.sql.oracle;

public class ServiceBreakSql extends com.dormetia.pms.platform.serviceBreak.sql.ServiceBreakSql{

	@Override
	public String getModuleByPath(String path) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT MODULEID FROM [S].JXD7_DM_MODULE WHERE '").append(path == null ? null : path.replace("'", "''"))
				.append("' LIKE PATH || '%' ORDER BY LENGTH(PATH) DESC");
		return sql.toString();
	}
}
