/*
 * Builds an SQL update that sets DATASTATUSID to 1 on rows whose given column matches any of the
 * given IDs.
 */
package com.dormetia.pms.platform.form.sql;

public class PredesignFromSql {
	public String getDeleteObjectSql(String tableName, String cname, String sheetID[]) {
		StringBuffer sql = new StringBuffer();
		sql.append("update [S].");
		sql.append(tableName);
		sql.append(" set DATASTATUSID=1 where ");
		sql.append(cname);
		sql.append(" in (");
		for (int i = 0; i < sheetID.length; i++) {
			sql.append("'");
			// Doubles single quotes inside each ID, and a null element becomes the text null.
			sql.append(String.valueOf(sheetID[i]).replace("'", "''"));
			sql.append("'");
			if (i < sheetID.length - 1)
				sql.append(",");
		}
		sql.append(")");
		return sql.toString();
	}
}
