/*
 * Supplies organisation SQL for the DM database, using hierarchical START WITH / CONNECT BY
 * queries to find the company above a department. It extends the package-level MaintainSql and
 * adds these two statements: one that looks up a department's company and one that recomputes
 * COMPID for all users.
 */
package com.dormetia.pms.platform.organize.sql.dm;

public class MaintainSql extends com.dormetia.pms.platform.organize.sql.MaintainSql {
	public String getCompIdSql(String deptId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ORGANISEID,ORGANISENAME FROM [S].JXD7_XT_ORGANISE WHERE ROWNUM=1 AND ORGANISETYPE=1 ");
		// The walk starts at deptId and climbs through PREORGANISEID to each parent. Rows must
		// have ORGANISETYPE=1, and ROWNUM=1 limits the result to a single row. The quotes in
		// deptId are doubled.
		sql.append("START WITH ORGANISEID='").append(deptId == null ? null : deptId.replace("'", "''")).append("' CONNECT BY PRIOR PREORGANISEID=ORGANISEID");
		return sql.toString();
	}

	public String getUpdateUserCompSql() {
		StringBuffer sql = new StringBuffer();
		// Has no WHERE, so every row of JXD7_XT_USER is updated. The subquery starts at that
		// user's own DEPTID. If no organisation of type 1 is found above it, the scalar subquery
		// yields no row and COMPID becomes null.
		sql.append("update [S].JXD7_XT_USER U set COMPID=(");
		sql.append("SELECT ORGANISEID FROM [S].JXD7_XT_ORGANISE WHERE ROWNUM=1 AND ORGANISETYPE=1 ");
		sql.append("START WITH ORGANISEID=U.DEPTID CONNECT BY PRIOR PREORGANISEID=ORGANISEID");
		sql.append(")");
		return sql.toString();
	}
}
