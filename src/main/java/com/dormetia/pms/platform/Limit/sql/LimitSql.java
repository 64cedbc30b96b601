/*
 * Builds SQL query text for permission limits: one limit row, its consumer rows, and its resources
 * joined from the resource table. It also builds existence checks that a user has given roles,
 * departments or an arbitrary condition, and a generic field query. Each method only concatenates
 * its arguments into a new StringBuffer and returns the string; nothing is executed here. The [S]
 * table prefix is left in the text as is.
 */
package com.dormetia.pms.platform.Limit.sql;

public class LimitSql {

	public String getLimitSql (String h_LimitId) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("SELECT TABLEID, LIMITID, SHOWORDER, LIMITNAME, BEIZHU,DATASOURCENAME ");
		Sql.append("FROM [S].JXD7_XT_QX_LIMIT ");
		Sql.append("WHERE LIMITID = '").append(h_LimitId).append("'");
		return Sql.toString();
	}
	
	public String getLimitConsumerSql (String h_LimitId) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("SELECT LIMITID, SHOWORDER, CONSUMERTYPE, PARAMETERS ");
		Sql.append("FROM [S].JXD7_XT_QX_LIMITCONSUMER ");
		Sql.append("WHERE LIMITID = '").append(h_LimitId).append("'");
		Sql.append("ORDER BY SHOWORDER");
		return Sql.toString();
	}

	public String getLimitResouceSql (String h_LimitId) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("SELECT R.RESOURCEID, R.SHOWORDER, R.RESOURCENAME, R.LEVELTYPE, R.PARAMETERS, R.BEIZHU ");
		Sql.append("FROM [S].JXD7_XT_QX_LIMITRESOURCE L ");
		Sql.append("INNER JOIN [S].JXD7_XT_QX_RESOURCE R ON L.RESOURCEID = R.RESOURCEID ");
		Sql.append("WHERE L.LIMITID = '").append(h_LimitId).append("'");
		Sql.append("ORDER BY L.SHOWORDER");
		return Sql.toString();
	}
	
	public String getRoleUserSql (String h_UserId, String h_Roles) {
		StringBuffer Sql = new StringBuffer();
		// Selecting the constant 1 means the query only tells whether a matching row exists.
		Sql.append("SELECT 1 ");
		Sql.append("FROM [S].JXD7_XT_USERROLE ");
		Sql.append("WHERE USERID = '").append(h_UserId).append("' ");
		// h_Roles is inserted raw inside IN (...), so the caller must pass a ready list of SQL
		// literals such as 'R1','R2'; an empty string yields IN ().
		Sql.append("AND ROLEID IN (").append(h_Roles).append(")");
		return Sql.toString();
	}
	
	public String getDeptUserSql (String h_UserId, String h_Depts) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("SELECT 1 ");
		Sql.append("FROM [S].JXD7_XT_USER ");
		Sql.append("WHERE USERID = '").append(h_UserId).append("' ");
		Sql.append("AND DEPTID IN (").append(h_Depts).append(")");
		return Sql.toString();
	}
	
	public String getSelDefSql (String h_UserId, String h_table, String h_condition) {
		StringBuffer Sql = new StringBuffer();
		Sql.append(" SELECT 1 ");
		Sql.append(" FROM ").append(h_table);
		// The alias U is not declared here, so h_table must supply a table or join that defines
		// alias U.
		Sql.append(" WHERE U.USERID = '").append(h_UserId).append("' ");
		Sql.append(" AND ").append(h_condition);
		return Sql.toString();
	}
	
		public String getResouceData (String h_field, String h_table, String h_condition) {
			StringBuffer Sql = new StringBuffer();
			Sql.append(" SELECT ").append(h_field);
			Sql.append(" FROM ").append(h_table);
			// h_condition must not be null; an empty condition omits WHERE and selects every row
			// of h_table.
			if (h_condition.length() > 0) {
				Sql.append(" WHERE ").append(h_condition);
			}
			return Sql.toString();
		}
	
}
