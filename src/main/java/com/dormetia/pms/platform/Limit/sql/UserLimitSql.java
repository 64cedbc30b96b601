/*
 * Builds SQL text over LIMITCONSUMER, user-group, permit-group and JXD7_V_URD tables, and each
 * table name keeps the literal "[S]." prefix. Consumer rows are located either by consumer type
 * plus a substring of PARAMETERS, or by LIMITID with SHOWORDER and sometimes type. These are the
 * keys used by the delete, update and select builders. insertLimitSql is the only method whose
 * text depends on more than its arguments, because its SHOWORDER comes from MaxID.getMaxID.
 */
package com.dormetia.pms.platform.Limit.sql;

import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.tool.StringTool;

public class UserLimitSql {	
	
	/**
	 * Yields distinct LIMITID/SHOWORDER pairs for rows of the given type whose PARAMETERS contain
	 * userID anywhere in the text.
	 */
	public String getLimitSql (String userID, int cousumerType) {
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct LIMITID, SHOWORDER from [S].JXD7_XT_QX_LIMITCONSUMER ");
		sql.append("where (CONSUMERTYPE=").append(cousumerType).append(") ");
		sql.append("and (PARAMETERS like '%").append(userID).append("%')");
		return sql.toString();
	}
	
	/**
	 * Same filter as getLimitSql, but also returns PARAMETERS so the caller has the stored
	 * consumer list for each row.
	 */
	public String getLimitConsumerObjectSql (String userID, int cousumerType) {
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct LIMITID, SHOWORDER, PARAMETERS from [S].JXD7_XT_QX_LIMITCONSUMER ");
		sql.append("where (CONSUMERTYPE=").append(cousumerType).append(") ");
		sql.append("and (PARAMETERS like '%").append(userID).append("%')");
		return sql.toString();
	}	
	
	/**
	 * Addresses a row only by LIMITID and SHOWORDER, so it matches whatever consumer type that row
	 * has.
	 */
	public String deleteLimitSql (String limitID, int showOrder) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from [S].JXD7_XT_QX_LIMITCONSUMER ");
		sql.append("where (LIMITID = '").append(limitID).append("') ");
		sql.append("and (SHOWORDER = ").append(showOrder).append(")");
		return sql.toString();
	}	
	
	/**
	 * Only newParameters goes through StringTool.escapeSql. The target row must match all three of
	 * LIMITID, SHOWORDER and CONSUMERTYPE.
	 */
	public String updateLimitSql (String limitID, int showOrder, int consumerType, String newParameters) {
		StringBuffer sql = new StringBuffer();
		sql.append("update [S].JXD7_XT_QX_LIMITCONSUMER ");
		sql.append("set PARAMETERS = '").append(StringTool.escapeSql(newParameters)).append("' ");
		sql.append("where (LIMITID = '").append(limitID).append("') ");
		sql.append("and (SHOWORDER = ").append(showOrder).append(") ");
		sql.append("and (CONSUMERTYPE = ").append(consumerType).append(")");
		return sql.toString();
	}

	/**
	 * Lists SHOWORDER and PARAMETERS for every row of one limit and type, which gives the
	 * SHOWORDER keys that deleteLimitSql and updateLimitSql take.
	 */
	public String selectLimitSql (String limitID, int cousumerType) {
		StringBuffer sql = new StringBuffer();
		sql.append("select SHOWORDER, PARAMETERS from [S].JXD7_XT_QX_LIMITCONSUMER ");
		sql.append("where (LIMITID='").append(limitID).append("') ");
		sql.append("and (CONSUMERTYPE=").append(cousumerType).append(")");
		return sql.toString();
	}
	
	public String insertLimitSql (String userLimitID, int cousumerType, String userID) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into [S].JXD7_XT_QX_LIMITCONSUMER ");
		sql.append("(LIMITID, SHOWORDER, CONSUMERTYPE, PARAMETERS) ");
		sql.append("values ('").append(userLimitID).append("', ");
		// MaxID.getMaxID runs while the string is being built, not when the statement executes, so
		// its result is fixed into the text.
		sql.append(MaxID.getMaxID("[S].JXD7_XT_QX_LIMITCONSUMER", "SHOWORDER")).append(", ");
		// PARAMETERS is stored as a bracketed list holding one quoted ID. For example, userID "u1"
		// becomes the literal '["u1"]'.
		sql.append(cousumerType).append(", '[\"");
		sql.append(userID).append("\"]')");
		return sql.toString();
	}
	
	public String getUserSqlByID (String userID) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT VU.VNAME ");
		sql.append("FROM [S].JXD7_V_URD VU WHERE ");
		sql.append("VU.VID = '").append(userID).append("'");
		return sql.toString();
	}

    /**
     * Returns the membership rows of every group that JXD7_QX_PERMITGROUP links to the given
     * MODULEID, using an IN subquery.
     */
    public String getIsSaveThisLimitSql (String moduleID) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT UG.GROUPID, UG.USERID, UG.USERTYPE, UG.SHEETID ");
        sql.append("FROM [S].JXD7_QX_USERGROUP UG WHERE ");
        sql.append("UG.GROUPID IN ");
        sql.append("(SELECT PG.GROUPID FROM [S].JXD7_QX_PERMITGROUP PG WHERE PG.MODULEID = '").append(moduleID).append("')");
        return sql.toString();
    }

    /**
     * Same columns as getIsSaveThisLimitSql, but for one group named directly instead of via a
     * module.
     */
    public String getIsSaveThisLimitByGroupSql (String groupID) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT UG.GROUPID, UG.USERID, UG.USERTYPE, UG.SHEETID ");
        sql.append("FROM [S].JXD7_QX_USERGROUP UG WHERE ");
        sql.append("UG.GROUPID = '").append(groupID).append("'");
        return sql.toString();
    }

    /**
     * Combines the two filtered tables with no join condition, so a row comes back only when both
     * the user ID and the group ID match.
     */
    public String getGroupAndUserNameByIDSql (String groupID, String userID) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT VU.VNAME, PG.GROUPNAME ");
        sql.append("FROM [S].JXD7_V_URD VU, [S].JXD7_QX_PERMITGROUP PG WHERE ");
        sql.append("VU.VID = '").append(userID).append("' AND PG.GROUPID = '").append(groupID).append("'");
        return sql.toString();
    }

    public String getIsSaveThisUserGroupSql (String groupID, String userID) {
        StringBuffer sql = new StringBuffer();
        // Selects a constant, so the caller learns only whether a membership row exists, not its
        // contents.
        sql.append("SELECT 1 ");
        sql.append("FROM [S].JXD7_QX_USERGROUP UG WHERE ");
        sql.append("UG.GROUPID = '").append(groupID).append("' AND UG.USERID = '").append(userID).append("'");
        return sql.toString();
    }
	
}
