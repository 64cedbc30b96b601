/*
 * Reopens a completed workflow instance on MySQL by building five SQL statements and handing them
 * together to DbOper.executeNonQuery. doc2Run first reads the newest receiver's OPERATOR and TYPE.
 * It then resets the instance row to running, copies a node instance into a new one numbered one
 * above the highest, copies the newest operator and receiver rows onto that number, and adds a
 * to-do entry for the recovered receiver. The copy statements find the new node through
 * MAX(NODEINSTANCEID) subqueries, so their order in the array matters.
 */
package com.dormetia.pms.platform.workflow.dao.mysql;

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

public class FlowInstanceDao extends com.dormetia.pms.platform.workflow.dao.FlowInstanceDao
{

    /**
     * Logger looked up by the fixed name FlowInstanceDao; log4j keeps one logger per name, so the
     * Oracle subclass writes through the same one.
     */
    private static Logger daoLogger = Logger.getLogger("FlowInstanceDao");

    /**
     * 将已完成的流程实例恢复为运行状态
     * 
     * @param flowInstanceId
     *            流程实例id
     * @return 0 恢复成功，2 流程不处于已完成状态
     * @throws Exception
     */
    @Override
	public int doc2Run(String flowInstanceId) throws Exception
    {
        // Default result code; the completed branch either sets 0 or throws, and every other
        // status sets 2, so callers only ever receive 0 or 2.
        int success = 1;
        FlowInstanceBean flowInstance = this.createInstance().getFlowInstance(flowInstanceId);

        // 当流程处于已完成的状态，方能进行更改。
        if (flowInstance.getRunStatus() == FlowInstance.RUNSTATUS_COMPLET)
        {
            String[] sqls=new String[5];
            String escapedInstanceId = escapeSql(flowInstanceId);
            
            /** 查询办理人信息开始 */
            String receiverType="";
            String receiverId="";
            try
            {
                //查询办理人信息，恢复到当前节点时用到
                StringBuffer recesql = new StringBuffer();
                // Takes the highest NODEINSTANCEID this instance has in JXD7_WF_RECEIVER and reads
                // only the first returned row, so with several receivers on that node one is
                // picked by result order.
                recesql.append("SELECT OPERATOR,TYPE FROM JXD7_WF_RECEIVER WHERE ");
                recesql.append("FLOWINSTANCEID='").append(escapedInstanceId).append("'");
                recesql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_RECEIVER WHERE flowinstanceid='");
                recesql.append(escapedInstanceId).append("')");
                RowSet rs = DbOper.executeQuery(recesql.toString());
                if(rs.next()){
                    receiverType=rs.getString("TYPE");
                    receiverId=rs.getString("OPERATOR");
                }
            } catch(Exception ex)
            {
                // 查询失败时办理人信息留空
            }
            /** 查询办理人信息结束 */
   
            /**流程实例修改**/
            StringBuffer sql = new StringBuffer(512);
            sql.append("UPDATE [S].JXD7_WF_INSTANCE");
            sql.append(" SET ");
            sql.append("ENDDATE='' ,");
            sql.append(StringTool.format("RUNSTATUS={0} ", String.valueOf(0)));
            sql.append(" WHERE ");
            sql.append("FLOWINSTANCEID='").append(escapedInstanceId).append("'");
            //仅当流程仍处于已完成状态时才更新
            sql.append(StringTool.format(" AND RUNSTATUS={0} ", String.valueOf(1)));
            sqls[0]=sql.toString();
            sql.setLength(0);
            
            /** 节点实例表新建 开始 */
            sql.append("INSERT INTO JXD7_WF_NODEINSTANCE ");
            // sqls[1] copies a node-instance row into a new one: with ids up to 7 the new row gets
            // id 8 and PRENODEINSTANCEIDS '[7]', while its flow, node, status name and TAKESTATUS
            // come from node instance 6, one below the highest.
            sql.append("select FLOWINSTANCEID,");
            sql.append("(SELECT MAX(NODEINSTANCEID)+1 FROM jxd7_wf_nodeinstance WHERE flowinstanceid='");
            sql.append(escapedInstanceId).append("') as NODEINSTANCEID,");
            sql.append("FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,STATUSNAME,0 AS RUNSTATUS,");
            sql.append("'").append(DateTool.getNow()).append("' as BEGINTIME,");
            sql.append("'' as ENDTIME,");
            sql.append("concat('[',(SELECT MAX(NODEINSTANCEID) FROM jxd7_wf_nodeinstance WHERE flowinstanceid='");
            sql.append(escapedInstanceId).append("'),']') as PRENODEINSTANCEIDS,");
            sql.append("'").append(DateTool.getNow()).append("' as CREATEDATE,");
            sql.append("'").append(escapeSql(User.getCurrentUser().getId())).append("' AS CREATEUSERID,");
            sql.append("'").append(escapeSql(User.getCurrentUser().getName())).append("' AS CREATEUSERNAME,");
            sql.append("'' AS OPENERID,'' AS OPENERNAME,'' AS LASTOPENTIME,");
            sql.append("TAKESTATUS,'' AS OVERTIME,'' AS NOTES ");
            sql.append("from JXD7_WF_NODEINSTANCE WHERE ");
            sql.append("FLOWINSTANCEID='").append(escapedInstanceId).append("' ");
            sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID)-1 FROM jxd7_wf_nodeinstance WHERE flowinstanceid='");
            sql.append(escapedInstanceId).append("')");
            sqls[1]=sql.toString();
            sql.setLength(0);
            /**节点实例表新建结束**/
            
            /**操作人新建开始**/
            sql.append("INSERT INTO JXD7_WF_OPERATOR ");
            // sqls[2] copies the operator rows of the newest operator node and stamps them with
            // MAX(NODEINSTANCEID) from JXD7_WF_NODEINSTANCE, which is the new node's id only after
            // sqls[1] has run.
            sql.append("select FLOWINSTANCEID,");
            sql.append("(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_NODEINSTANCE WHERE flowinstanceid='");
            sql.append(escapedInstanceId).append("') AS NODEINSTANCEID,");
            sql.append("OPERATOR,OPERATORNAME,");
            sql.append("'").append(DateTool.getNow()).append("' as BEGINTIME,");
            sql.append("'' AS ENDTIME,TYPE ");
            sql.append(" from JXD7_WF_OPERATOR WHERE ");
            sql.append("FLOWINSTANCEID='").append(escapedInstanceId).append("'");
            sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_OPERATOR WHERE flowinstanceid='");
            sql.append(escapedInstanceId).append("')");
            sqls[2]=sql.toString();
            sql.setLength(0);
            /**操作人新建结束**/
            
            /**办理人新建开始**/
            sql.append("INSERT INTO JXD7_WF_RECEIVER ");
            // sqls[3] does the same for receivers but leaves BEGINTIME empty.
            sql.append("select FLOWINSTANCEID,");
            sql.append("(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_NODEINSTANCE WHERE flowinstanceid='");
            sql.append(escapedInstanceId).append("') AS NODEINSTANCEID,");
            sql.append("OPERATOR,OPERATORNAME,");
            sql.append("'' as BEGINTIME,");
            sql.append("'' AS ENDTIME,TYPE ");
            sql.append(" from JXD7_WF_RECEIVER WHERE ");
            sql.append("FLOWINSTANCEID='").append(escapedInstanceId).append("'");
            sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_RECEIVER WHERE flowinstanceid='");
            sql.append(escapedInstanceId).append("')");
            sqls[3]=sql.toString();
            /**办理人新建结束**/
            
            //重建待办项并存入数据库
            FlowInstance flowinstance=FlowInstance.load(flowInstanceId);
            FlowNodeInstance nodeinstance=flowinstance.getLastNodeInstance();
            // Next node number computed in Java; it equals the MAX+1 of sqls[1] only when the
            // loaded last node instance has the highest id. The to-do id below is the instance id
            // followed by this number as text, so instance 42 and node 8 give 428.
            int nodeInstanceId = nodeinstance.getNodeInstanceId()+1;
            //得到操作的url
            String operUrl = new StringBuilder("/flow.do?i=").append(flowInstanceId).toString();
            // 当前操作的id号
            String operId = new StringBuilder(String.valueOf(flowinstance.getId())).append(
                    String.valueOf(nodeInstanceId)).toString();
            // 当前操作的名称
            String operName = flowinstance.getFlowName();
            // 当前送信人
            String sender = null;
            User currentUser = User.getCurrentUser();
            if (currentUser != null)
                sender = currentUser.getId();
            else
                sender = "";
            //插入存储数据库

            StringBuffer sqlBuffer = new StringBuffer();
            // sqls[4]: the to-do row gets a fresh Guid key, the flow name, a /flow.do?i= link and
            // the receiver TYPE and OPERATOR read at the start, or empty strings if none was
            // found.
            sqlBuffer.append("INSERT INTO [S].JXD7_XT_WAITDO(WAITDOID,OPERID,OPERNAME,OPERURL,SENDER,RECEIVERTYPE,RECEIVER,SENDTIME)");
            sqlBuffer.append(" VALUES ('").append(Guid.create()).append("'");
            sqlBuffer.append(",'").append(escapeSql(operId)).append("'");
            sqlBuffer.append(",'").append(escapeSql(operName)).append("'");
            sqlBuffer.append(",'").append(escapeSql(operUrl)).append("'");
            sqlBuffer.append(",'").append(escapeSql(sender)).append("'");
            sqlBuffer.append(",'").append(escapeSql(receiverType)).append("'");
            sqlBuffer.append(",'").append(escapeSql(receiverId)).append("'");
            sqlBuffer.append(",'").append(DateTool.getNow()).append("')");
            sqls[4]=sqlBuffer.toString();
            
            try
            {
                // The array puts the instance update and node insert ahead of the statements that
                // read the new node's id.
                DbOper.executeNonQuery("defaultds",sqls);
                success = 0;
            } catch(SQLException exp)
            {
                // Only SQLException is logged, with all five statements; other exceptions pass
                // through unlogged.
                daoLogger.error(new StringBuilder("将流程实例复活出现错误 错误的Sql语句为：\n").append(sqls[0]).append("\n ").append(sqls[1]).append("\n ").append(sqls[2]).append("\n ").append(sqls[3]).append("\n ").append(sqls[4]).append("\n 错误信息：").append(exp.getMessage()).toString());
                throw exp;
            }
            
        }
        else
        {
            success=2;
        }
        return success;
    }

    /**
     * Doubles backslashes and single quotes, since MySQL treats backslash as an escape inside
     * quoted literals by default; null is returned as null. O'Neil\x becomes O''Neil\\x.
     */
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
