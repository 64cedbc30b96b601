/*
 * Tells whether a user may act on one countersign record, overriding the base FlowInstanceDao
 * check with SQL for this database. The record matches when its COUNTERSIGNDEPT relates to the
 * user under the rule chosen by COUNTERSIGNTYPE. A query failure is logged with the statement and
 * rethrown.
 */
package com.dormetia.pms.platform.workflow.dao.kingbase;

import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class FlowInstanceDao extends com.dormetia.pms.platform.workflow.dao.FlowInstanceDao
{
    private static Logger daoLogger = Logger.getLogger("FlowInstanceDao");

    @Override
	public boolean checkCounterSign(String counterSignId,String userId) throws Exception
    {
        boolean success = false;
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT 1 FROM [S].JXD7_WF_COUNTERSIGN WHERE COUNTERSIGNID='").append(escapeSql(counterSignId));
        // Type 0 compares COUNTERSIGNDEPT directly with the user id.
        sqlBuffer.append("' AND ((COUNTERSIGNTYPE=0 AND COUNTERSIGNDEPT='").append(escapeSql(userId)).append("')");
        sqlBuffer.append(" OR (COUNTERSIGNTYPE=2 AND EXISTS");
        sqlBuffer.append("(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,");
        sqlBuffer.append("JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID ");
        // Type 2 needs the level string of the user's department to start with the level of the
        // organisation named in COUNTERSIGNDEPT. For example, level 001002 matches organisation
        // level 001.
        sqlBuffer.append("AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL || '%' ");
        sqlBuffer.append("AND U.USERID='").append(escapeSql(userId)).append("' AND O2.ORGANISEID=COUNTERSIGNDEPT))");
        // Type 1 needs the user to hold a role whose id equals COUNTERSIGNDEPT.
        sqlBuffer.append(" OR (COUNTERSIGNTYPE=1 AND EXISTS(SELECT 1 FROM ");
        sqlBuffer.append("JXD7_XT_USERROLE R WHERE R.ROLEID=COUNTERSIGNDEPT ");
        sqlBuffer.append("AND R.USERID='").append(escapeSql(userId)).append("')))");
        String sql = sqlBuffer.toString();
        try
        {
            // Only existence is tested: any non-null value from the single-value query grants the
            // countersign.
            success = DbOper.executeQueryObject("defaultds",sql)!=null;
        } catch(SQLException exp)
        {
            daoLogger.error(new StringBuilder("检查会签权限失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());
            throw exp;
        }

        return success;
    }

    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
}
