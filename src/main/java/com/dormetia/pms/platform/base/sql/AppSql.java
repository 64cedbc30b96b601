/*
 * Builds SQL text for reading and updating system parameter rows. Text values are wrapped in
 * single quotes with embedded quotes doubled. A null module id drops the MODULEID filter entirely.
 */
package com.dormetia.pms.platform.base.sql;

public class AppSql {
	public String getSysParamValue(int paramId, String moduleId) {
		StringBuffer sql = new StringBuffer(128);

		sql.append("SELECT PVALUE FROM [S].JXD7_DM_SYSTEMPARAMETER");
		sql.append(" WHERE");
		sql.append(" PID=").append(paramId);
		if (moduleId != null)
			sql.append(" AND MODULEID=").append(quote(moduleId));
		return sql.toString();
	}

	public String getSysParamRemark(int paramId, String moduleId) {
		StringBuffer sql = new StringBuffer(128);

		sql.append("SELECT REMARK FROM [S].JXD7_DM_SYSTEMPARAMETER");
		sql.append(" WHERE");
		sql.append(" PID=").append(paramId);
		if (moduleId != null)
			sql.append(" AND MODULEID=").append(quote(moduleId));
		return sql.toString();
	}

	public String setSysParamValue(int paramId, String value, String moduleId) {
		StringBuffer sql = new StringBuffer(128);

		sql.append("UPDATE [S].JXD7_DM_SYSTEMPARAMETER ");
		// The value is quoted inline rather than through quote(). A null value is appended as the
		// text null, giving PVALUE='null', and "it's" becomes 'it''s'.
		sql.append("SET PVALUE='").append(value == null ? null : value.replace("'", "''"));
		sql.append("' WHERE PID=").append(paramId);
		if (moduleId != null)
			sql.append(" AND MODULEID=").append(quote(moduleId));
		return sql.toString();
	}

	private static String quote(String text) {
		return "'" + text.replace("'", "''") + "'";
	}
}
