/*
 * Holds the SQLite-specific SQL for two flow-instance operations and runs it through DbOper on the
 * "defaultds" source. checkCounterSign answers whether a user may act on a countersign entry.
 * doc2Run reopens a completed instance: it reads the latest receiver, builds five statements
 * (reset the instance, copy the latest node instance, its operators and its receivers, then add a
 * to-do entry) and hands them to DbOper in one call. Every caller-supplied or user-derived value
 * is put into the SQL text through escapeSql, and the statements after the first depend on running
 * in array order.
 */
package com.dormetia.pms.platform.workflow.dao.sqlite;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.model.FlowInstanceBean;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNodeInstance;

import java.sql.SQLException;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class FlowInstanceDao extends com.dormetia.pms.platform.workflow.dao.FlowInstanceDao {
    /**
     * One shared logger for both operations; each failure message carries the SQL text that
     * failed.
     */
    private static Logger daoLogger = Logger.getLogger("FlowInstanceDao");

    /**
     * Returns true when a COUNTERSIGN row with this id matches the user under one of three rules
     * chosen by COUNTERSIGNTYPE. Type 0 compares COUNTERSIGNDEPT with the user id directly. Type 2
     * matches when the user's department sits at or below the countersign organisation, because
     * its ORGANISELEVEL must start with that organisation's level: level "001" matches a user
     * department at "001002". Type 1 matches when the user holds the role named in
     * COUNTERSIGNDEPT.
     */
    public boolean checkCounterSign(String counterSignId, String userId) throws Exception {
        boolean success = false;
        StringBuffer sqlBuffer = new StringBuffer();

        sqlBuffer.append("SELECT 1 FROM [S].JXD7_WF_COUNTERSIGN WHERE COUNTERSIGNID='")
                .append(escapeSql(counterSignId));
        sqlBuffer
                .append("' AND ((COUNTERSIGNTYPE=0 AND COUNTERSIGNDEPT='")
                .append(escapeSql(userId))
                .append("')");
        sqlBuffer
                .append(" OR (COUNTERSIGNTYPE=2 AND EXISTS(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL || '%' AND U.USERID='")
                .append(escapeSql(userId)).append("' AND O2.ORGANISEID=COUNTERSIGNDEPT))");
        sqlBuffer
                .append(" OR (COUNTERSIGNTYPE=1 AND EXISTS(SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID=COUNTERSIGNDEPT AND R.USERID='")
                .append(escapeSql(userId)).append("')))");
        String sql = sqlBuffer.toString();
        try {
            // Any non-null result counts as permission, so the query only needs to return a row;
            // SELECT 1 is enough.
            success = DbOper.executeQueryObject("defaultds", sql) != null ? true : false;
            return success;
        } catch (SQLException exp) {
            // The failing SQL is logged and the exception is rethrown, so a database error never
            // reads as "no permission".
            daoLogger.error(new StringBuilder().append("检查会签权限失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());
            throw exp;
        }
    }

    /**
     * Returns 0 after the five statements run and 2 when the instance is not in the completed
     * state; any exception from loading or executing propagates to the caller.
     */
    public int doc2Run(String flowInstanceId) throws Exception {
        int success = 1;
        FlowInstanceBean flowInstance = createInstance().getFlowInstance(flowInstanceId);

        // Only completed instances are reopened; every other run status skips all SQL and returns
        // 2.
        if (flowInstance.getRunStatus() == FlowInstance.RUNSTATUS_COMPLET) {
            String receiverType = "";
            String receiverId = "";
            String instanceIdLiteral = escapeSql(flowInstanceId);

            // Takes the operator and type from the receiver row with the highest NODEINSTANCEID.
            // These fill the RECEIVERTYPE and RECEIVER columns of the new to-do entry.
            try {
                StringBuffer recesql = new StringBuffer();

                recesql.append("SELECT OPERATOR,TYPE FROM JXD7_WF_RECEIVER WHERE ");
                recesql.append(StringTool.format("FLOWINSTANCEID=\'{0}\'", new Object[]{instanceIdLiteral}));
                recesql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_RECEIVER WHERE flowinstanceid='")
                        .append(instanceIdLiteral).append("')");
                RowSet rs = DbOper.executeQuery(recesql.toString());
                if (rs.next()) {
                    receiverType = rs.getString("TYPE");
                    receiverId = rs.getString("OPERATOR");
                }
            } catch (Exception e) {
                // without a previous receiver the to-do entry gets empty receiver fields
            }
            // Slot order is execution order: sqls[1] creates the new node instance, and sqls[2]
            // and sqls[3] find it as MAX(NODEINSTANCEID) in the node-instance table.
            String[] sqls = new String[5];
            StringBuffer sql = new StringBuffer(512);

            sql.append("UPDATE [S].JXD7_WF_INSTANCE");
            sql.append(" SET ");
            sql.append("ENDDATE=\'\' ,");
            sql.append(StringTool.format("RUNSTATUS={0} ", new Object[]{String.valueOf(0)}));
            sql.append(" WHERE ");
            sql.append(StringTool.format("FLOWINSTANCEID=\'{0}\'", new Object[]{instanceIdLiteral}));
            // The RUNSTATUS=1 condition limits the reset to the completed state, so the row is not
            // touched if its status has already changed.
            sql.append(StringTool.format(" AND RUNSTATUS={0} ", new Object[]{String.valueOf(1)}));
            sqls[0] = sql.toString();

            sql.setLength(0);
            sql.append("INSERT INTO JXD7_WF_NODEINSTANCE ");
            sql.append("select FLOWINSTANCEID,");
            // The new node instance id is the current maximum plus one. When the maximum is 5, the
            // new row gets 6 and PRENODEINSTANCEIDS becomes "[5]", so it points back at the
            // previous latest node.
            sql.append("(SELECT MAX(NODEINSTANCEID)+1 FROM jxd7_wf_nodeinstance WHERE flowinstanceid='")
                    .append(instanceIdLiteral).append("') as NODEINSTANCEID,");
            // Node and flow identity, STATUSNAME and TAKESTATUS are copied from the row picked by
            // the MAX(NODEINSTANCEID)-1 subquery. Run status, times, creator and opener fields are
            // reset to the current user and time or to empty.
            sql.append("FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,STATUSNAME,0 AS RUNSTATUS,");
            sql.append("\'" + DateTool.getNow() + "\' as BEGINTIME,");
            sql.append("'' as ENDTIME,");
            sql.append(
                    "'['||(SELECT MAX(NODEINSTANCEID) FROM jxd7_wf_nodeinstance WHERE flowinstanceid='")
                    .append(instanceIdLiteral).append("')||']' as PRENODEINSTANCEIDS,");
            sql.append("\'" + DateTool.getNow()).append("\' as CREATEDATE,");
            sql.append("\'" + escapeSql(User.getCurrentUser().getId())).append("\' AS CREATEUSERID,");
            sql.append("\'" + escapeSql(User.getCurrentUser().getName())).append("\' AS CREATEUSERNAME,");
            sql.append("'' AS OPENERID,'' AS OPENERNAME,'' AS LASTOPENTIME,");
            sql.append("TAKESTATUS,'' AS OVERTIME,'' AS NOTES ");
            sql.append("from JXD7_WF_NODEINSTANCE WHERE ");
            sql.append("FLOWINSTANCEID=\'").append(instanceIdLiteral)
                    .append("\' ");
            sql.append(
                    "AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID)-1 FROM jxd7_wf_nodeinstance WHERE flowinstanceid='")
                    .append(instanceIdLiteral).append("')");
            sqls[1] = sql.toString();

            sql.setLength(0);
            sql.append("INSERT INTO JXD7_WF_OPERATOR ");
            sql.append("select FLOWINSTANCEID,");
            // Copies the operators of the highest operator node instance onto the node instance
            // just created, giving each a fresh BEGINTIME and an empty ENDTIME.
            sql.append(
                    "(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_NODEINSTANCE WHERE flowinstanceid='")
                    .append(instanceIdLiteral).append("') AS NODEINSTANCEID,");
            sql.append("OPERATOR,OPERATORNAME,");
            sql.append("\'" + DateTool.getNow() + "\' as BEGINTIME,");
            sql.append("'' AS ENDTIME,TYPE ");
            sql.append(" from JXD7_WF_OPERATOR WHERE ");
            sql.append(StringTool.format("FLOWINSTANCEID=\'{0}\'",
                    new Object[]{instanceIdLiteral}));
            sql.append(
                    "AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_OPERATOR WHERE flowinstanceid='")
                    .append(instanceIdLiteral).append("')");
            sqls[2] = sql.toString();

            sql.setLength(0);
            sql.append("INSERT INTO JXD7_WF_RECEIVER ");
            sql.append("select FLOWINSTANCEID,");
            // Receivers are copied the same way, but BEGINTIME is left empty.
            sql.append(
                    "(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_NODEINSTANCE WHERE flowinstanceid='")
                    .append(instanceIdLiteral).append("') AS NODEINSTANCEID,");
            sql.append("OPERATOR,OPERATORNAME,");
            sql.append("'' as BEGINTIME,");
            sql.append("'' AS ENDTIME,TYPE ");
            sql.append(" from JXD7_WF_RECEIVER WHERE ");
            sql.append(StringTool.format("FLOWINSTANCEID=\'{0}\'",
                    new Object[]{instanceIdLiteral}));
            sql.append(
                    "AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_RECEIVER WHERE flowinstanceid='")
                    .append(instanceIdLiteral).append("')");
            sqls[3] = sql.toString();

            FlowInstance flowinstance = FlowInstance.load(flowInstanceId);
            FlowNodeInstance nodeinstance = flowinstance.getLastNodeInstance();
            // getPreNodeInstanceIds must return at least one id, because only the first entry is
            // used to find the previous node.
            int[] instanceids = nodeinstance.getPreNodeInstanceIds();
            FlowNodeInstance prenode = flowinstance
                    .getFlowNodeInstance(instanceids[0]);
            int flowFormId = prenode.getDefaultForm();
            flowinstance.getForm(flowFormId);
            // Computed in memory to match the id that sqls[1] assigns: last node instance id plus
            // one.
            int nodeInstanceId = nodeinstance.getNodeInstanceId() + 1;

            String operUrl = new StringBuilder().append("/flow.do?i=")
                    .append(flowInstanceId).toString();
            // The to-do OPERID joins the instance id with the new node-instance number, for
            // example instance "abc" and node 6 give "abc6".
            String operId = new StringBuilder().append(flowinstance.getId())
                    .append(String.valueOf(nodeInstanceId)).toString();

            String operName = flowinstance.getFlowName();
            User currentUser = User.getCurrentUser();
            String sender;
            // With no current user the to-do SENDER is stored as an empty string.
            if (currentUser != null)
                sender = currentUser.getId();
            else {
                sender = "";
            }

            sql.setLength(0);
            sql.append(
                    "INSERT INTO [S].JXD7_XT_WAITDO(WAITDOID,OPERID,OPERNAME,OPERURL,SENDER,RECEIVERTYPE,RECEIVER,SENDTIME)");
            sql.append(" VALUES ('" + Guid.create() + "'");
            sql.append(",\'" + escapeSql(operId) + "\'");
            sql.append(",\'" + escapeSql(operName) + "\'");
            sql.append(",\'" + escapeSql(operUrl) + "\'");
            sql.append(",\'" + escapeSql(sender) + "\'");
            sql.append(",\'" + escapeSql(receiverType) + "\'");
            sql.append(",\'" + escapeSql(receiverId) + "\'");
            sql.append(",\'" + DateTool.getNow() + "\')");
            sqls[4] = sql.toString();
            try {
                // All five statements are passed together. success is set to 0 only after this
                // call returns without an exception.
                DbOper.executeNonQuery("defaultds", sqls);
                success = 0;
            } catch (SQLException e) {
                // The log lists all five statements, because the message does not say which one
                // failed.
                daoLogger.error(new StringBuilder()
                        .append("将流程实例复活出现错误 错误的Sql语句为：\n")
                        .append(sqls[0]).append("\n ").append(sqls[1])
                        .append("\n ").append(sqls[2]).append("\n ")
                        .append(sqls[3]).append("\n ").append(sqls[4])
                        .append("\n 错误信息：").append(e.getMessage())
                        .toString());
                throw e;
            }
        } else {
            success = 2;
        }
        return success;
    }

    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String escapeSql(String value) {
        // A null value stays null, and "O'Brien" becomes "O''Brien", so it stays one literal
        // inside the surrounding quotes.
        return value == null ? null : value.replace("'", "''");
    }

}
