/*
 * Overrides the role DAO's organisation query: it selects every organisation reachable from the
 * ones linked to the role in jxd7_xt_rolemorgan. It collects their ORGANISEID values into a list,
 * or logs and returns null when the query fails.
 */
package com.dormetia.pms.platform.roles.dao.oracle;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class roleSql extends com.dormetia.pms.platform.roles.dao.roleSql {
	private static Logger daoLoggerS = Logger.getLogger(roleSql.class);

	public List getAllManageOrgan(String MRoleID) {
		List MOragan = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct organiseid from jxd7_xt_organise ");
		sql
				.append("start with organiseid in(select organid from jxd7_xt_rolemorgan where roleid = '");
		// escape quotes so the role id stays inside the literal
		sql.append(MRoleID == null ? null : MRoleID.replace("'", "''"));
		sql.append("')");
		// Each step moves from a row to the row whose organiseid equals its preorganiseid, which
		// is its parent, so ancestors are included; distinct drops repeats reached from several
		// starting organisations.
		sql.append(" connect by prior preorganiseid=organiseid");
		try {
			RowSet rs = DbOper.executeQuery("defaultds",sql.toString());
			while (rs.next()) {
				MOragan.add(rs.getString("ORGANISEID"));
			}
		} catch (SQLException e) {
			daoLoggerS.error(e.getMessage());
			return null;
		}
		return MOragan;
	}
}
