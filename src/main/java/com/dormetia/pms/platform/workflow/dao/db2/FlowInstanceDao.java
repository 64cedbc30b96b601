/*
 * Reads and writes workflow runtime rows by building SQL text through string concatenation and
 * running it with DbOper, mostly against the "defaultds" data source. The methods check and copy
 * counter-signs, persist node instances with their receivers and operators, record hangs, and
 * reopen a completed flow instance. The save methods branch on DataModify to choose INSERT, DELETE
 * or UPDATE. Text values pass through escapeSql and sit between single quotes, while numbers are
 * appended without quotes. Every method that catches a SQLException logs the failing SQL with the
 * message and rethrows, so callers still see the failure.
 */
package com.dormetia.pms.platform.workflow.dao.db2;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.model.FlowInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowOperatorBean;
import com.dormetia.pms.platform.workflow.model.FlowReceiverBean;
import com.dormetia.pms.platform.workflow.service.CounterSign;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNodeInstance;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * Overrides persistence methods of the generic workflow FlowInstanceDao; its SQL uses locate,
 * trim(char(bigint(...))) and || concatenation.
 */
public class FlowInstanceDao extends com.dormetia.pms.platform.workflow.dao.FlowInstanceDao {
	/**
	 * Shared logger, looked up by the plain name "FlowInstanceDao"; each catch block writes the
	 * failing statement here before rethrowing.
	 */
	private static Logger daoLogger = Logger.getLogger("FlowInstanceDao");

	/**
	 * Returns true when the counter-sign row with this id exists and the user qualifies under its
	 * COUNTERSIGNTYPE. Type 0 compares COUNTERSIGNDEPT directly with the user id. Type 1 requires
	 * a JXD7_XT_USERROLE row with that role. Type 2 requires the ORGANISELEVEL of the user's
	 * department to contain the level of the organisation in COUNTERSIGNDEPT: target level "001"
	 * and department level "001002" give locate 1, so the user matches. Rows with any other type
	 * never match.
	 */
	@Override
	public boolean checkCounterSign(String counterSignId, String userId) throws Exception {
		boolean success = false;
		StringBuffer sqlBuffer = new StringBuffer();
		// The quote opened before the counter-sign id is closed by the "' AND" at the start of the
		// next append.
		sqlBuffer.append("SELECT 1 FROM [S].JXD7_WF_COUNTERSIGN WHERE COUNTERSIGNID='").append(escapeSql(counterSignId));
		sqlBuffer.append("' AND ((COUNTERSIGNTYPE=0 AND COUNTERSIGNDEPT='").append(escapeSql(userId)).append("')");
		sqlBuffer.append(" OR (COUNTERSIGNTYPE=2 AND EXISTS(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID AND locate(O2.ORGANISELEVEL,O1.ORGANISELEVEL)>0 AND U.USERID='").append(escapeSql(userId)).append("' AND O2.ORGANISEID=COUNTERSIGNDEPT))");
		sqlBuffer.append(" OR (COUNTERSIGNTYPE=1 AND EXISTS(SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID=COUNTERSIGNDEPT AND R.USERID='").append(escapeSql(userId)).append("')))");
		String sql = sqlBuffer.toString();
		try {
			// A match counts as success whenever executeQueryObject returns a non-null value for
			// the SELECT 1.
			success = DbOper.executeQueryObject("defaultds", sql) != null;
		} catch (SQLException exp) {
			daoLogger.error(new StringBuilder("检查会签权限失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());
			throw exp;
		}

		return success;
	}

	/**
	 * Reads every counter-sign row of the old node instance and rebuilds each one as a CounterSign
	 * under the new node instance id. Flow fields, department and type are kept; an old node with
	 * no rows gives an empty list.
	 */
	@Override
	public List copyCounterSign(String flowInstanceId, int oldNodeInstanceId, int newNodeInstanceId) throws Exception {
		List counterSigns = new ArrayList();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT COUNTERSIGNID,FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,CREATETIME,COUNTERSIGNDEPT,COUNTERSIGNTYPE,COUNTERSIGNTIME,COUNTERSIGNUSER,COUNTERSIGNCONTENT,ISCOMPLET FROM [S].JXD7_WF_COUNTERSIGN WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId))	;
		sqlBuffer.append("' AND NODEINSTANCEID=").append(oldNodeInstanceId).append("");
		String sql = sqlBuffer.toString();
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				// CounterSign.create receives the new node instance id, not the one stored in the
				// row, which is how the copy moves to the new node.
				CounterSign counterSign = CounterSign.create(flowInstanceId, newNodeInstanceId, rs.getString("FLOWID"), rs.getString("FLOWNAME"), rs.getInt("FLOWNODEID"), rs.getString("FLOWNODENAME"), rs.getString("COUNTERSIGNDEPT"), rs.getInt("COUNTERSIGNTYPE"));
				// Replays the original submission with the stored user, the COUNTERSIGNTIME text
				// parsed by DateTool.parseDate, and the stored content.
				counterSign.submit(rs.getString("COUNTERSIGNUSER"), DateTool.parseDate(rs.getString("COUNTERSIGNTIME")), rs.getString("COUNTERSIGNCONTENT"));
				counterSigns.add(counterSign);
			}
		} catch (SQLException exp) {
			daoLogger.error(new StringBuilder("复制会签信息失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());
			throw exp;
		}
		return counterSigns;
	}

	/**
	 * 节点实例状态持久化
	 */
	@Override
	public void saveNodeInstance(FlowNodeInstanceBean model, DataModify curModify) throws SQLException {
		// DataModify.NEW builds an INSERT of all 25 columns; every other value, DELETE included,
		// builds an UPDATE keyed by FLOWINSTANCEID and NODEINSTANCEID.
		StringBuffer sql = new StringBuffer(512);
		if (DataModify.NEW.is(curModify)) {
			sql.append("INSERT INTO [S].JXD7_WF_NODEINSTANCE");
			sql.append("(");
			sql.append("	FLOWINSTANCEID,");
			sql.append("	NODEINSTANCEID,");
			sql.append("	FLOWID,");
			sql.append("	FLOWNAME,");
			sql.append("	FLOWNODEID,");
			sql.append("	FLOWNODENAME,");
			sql.append("	STATUSNAME,");
			sql.append("	RUNSTATUS,");
			sql.append("	RUNSTATUSNOTE_START,");
			sql.append("	RUNSTATUSNOTE_STOP,");
			sql.append("	TAKESTATUS,");
			sql.append("	BEGINTIME,");
			sql.append("	ENDTIME,");
			sql.append("	PRENODEINSTANCEIDS,");
			sql.append("	NEXTNODEINSTANCEIDS,");
			sql.append("	VPRENODEINSTANCEID,");
			sql.append("	VNEXTNODEINSTANCEID,");
			sql.append("	CREATEDATE,");
			sql.append("	CREATEUSERID,");
			sql.append("	CREATEUSERNAME,");
			sql.append("	OPENERID,");
			sql.append("	OPENERNAME,");
			sql.append("	OVERTIME,");
			// LASTOPENTIME comes before NOTES here, so the VALUES list ends with the opener time
			// and then the notes in the same order.
			sql.append("	LASTOPENTIME,"+"NOTES");
			sql.append(")");
			sql.append("VALUES");
			sql.append("(");
			// Text columns are escaped and quoted; numeric columns such as NODEINSTANCEID are
			// written bare through String.valueOf.
			sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowInstanceId())));
			sql.append(StringTool.format(" {0} ,", String.valueOf(model.getNodeInstanceId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowName())));
			sql.append(StringTool.format(" {0} ,", String.valueOf(model.getFlowNodeId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowNodeName())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getStatusName())));
			sql.append(StringTool.format(" {0} ,", String.valueOf(model.getRunStatus())));
			sql.append(StringTool.format(" {0} ,", String.valueOf(model.getRunStatusNoteStart())));
			sql.append(StringTool.format(" {0} ,", String.valueOf(model.getRunStatusNoteStop())));
			sql.append(StringTool.format(" {0} ,", String.valueOf(model.getTakeStatus())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getBeginTimeString())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getEndTimeString())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getPreNodeInstanceIdsString())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getNextNodeInstanceIdsString())));
			// The virtual predecessor and successor ids are written unquoted as integers.
			sql.append(StringTool.format(" {0},", Integer.valueOf(model.getvPreNodeInstanceId())));
			sql.append(StringTool.format(" {0},", Integer.valueOf(model.getvNextNodeInstanceId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getCreateTimeString())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getCreateUserId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getCreateUserName())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getOpenerId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getOpenerName())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getOverTimeString())));
			// The opener time fills LASTOPENTIME, matching its place in the column list; the final
			// value has no trailing comma before the closing parenthesis.
			sql.append(StringTool.format("'{0}', ", escapeSql(model.getOpenerTimeString())));
			sql.append(StringTool.format("'{0}'", escapeSql(model.getNotes())));
			sql.append(")");
		} else {
			sql.append("UPDATE [S].JXD7_WF_NODEINSTANCE");
			sql.append(" SET ");
			// FLOWID, FLOWNAME and FLOWNODEID are not in the SET list, so an update never changes
			// which flow and node a row belongs to.
			sql.append(StringTool.format("	FLOWNODENAME = '{0}',", escapeSql(model.getFlowNodeName())));
			sql.append(StringTool.format("	STATUSNAME = '{0}',", escapeSql(model.getStatusName())));
			sql.append(StringTool.format("	RUNSTATUS = {0},", String.valueOf(model.getRunStatus())));
			sql.append(StringTool.format("	RUNSTATUSNOTE_START = {0},", String.valueOf(model.getRunStatusNoteStart())));
			sql.append(StringTool.format("	RUNSTATUSNOTE_STOP = {0},", String.valueOf(model.getRunStatusNoteStop())));
			sql.append(StringTool.format("	TAKESTATUS = {0},", String.valueOf(model.getTakeStatus())));
			sql.append(StringTool.format("	BEGINTIME = '{0}',", escapeSql(model.getBeginTimeString())));
			sql.append(StringTool.format("	ENDTIME = '{0}',", escapeSql(model.getEndTimeString())));
			sql.append(StringTool.format("	PRENODEINSTANCEIDS = '{0}',", escapeSql(model.getPreNodeInstanceIdsString())));
			sql.append(StringTool.format("	NEXTNODEINSTANCEIDS = '{0}',", escapeSql(model.getNextNodeInstanceIdsString())));
			sql.append(StringTool.format("	VPRENODEINSTANCEID = {0},", Integer.valueOf(model.getvPreNodeInstanceId())));
			sql.append(StringTool.format("	VNEXTNODEINSTANCEID = {0},", Integer.valueOf(model.getvNextNodeInstanceId())));
			sql.append(StringTool.format("	CREATEDATE = '{0}',", escapeSql(model.getCreateTimeString())));
			sql.append(StringTool.format("	CREATEUSERID = '{0}',", escapeSql(model.getCreateUserId())));
			sql.append(StringTool.format("	CREATEUSERNAME = '{0}',", escapeSql(model.getCreateUserName())));
			sql.append(StringTool.format("	OPENERID = '{0}',", escapeSql(model.getOpenerId())));
			sql.append(StringTool.format("	OPENERNAME = '{0}',", escapeSql(model.getOpenerName())));
			sql.append(StringTool.format("	OVERTIME = '{0}',", escapeSql(model.getOverTimeString())));
			sql.append(StringTool.format("	NOTES = '{0}',", escapeSql(model.getNotes())));
			// SET order is free, but this last assignment must have no trailing comma because the
			// WHERE clause follows.
			sql.append(StringTool.format("	LASTOPENTIME = '{0}'", escapeSql(model.getOpenerTimeString())));
			// If no row has this instance and node id pair, the UPDATE changes nothing and raises
			// no error.
			sql.append(StringTool.format(" WHERE   FLOWINSTANCEID='{0}'", escapeSql(model.getFlowInstanceId())));
			sql.append(StringTool.format("    AND NODEINSTANCEID={0}", String.valueOf(model.getNodeInstanceId())));
		}
		String sqlText = sql.toString();
		try {
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			// The StringBuffer itself is appended, so the log shows the full statement text.
			daoLogger.error(new StringBuilder("将节点实例保存到数据库出现错误 错误的Sql语句为：\n").append(sql).append("\n 错误信息：").append(e.getMessage()).toString());
			throw e;
		}
	}

	@Override
	public void saveNodeInstanceReceiver(FlowReceiverBean model, DataModify curDataModify) throws SQLException {
		StringBuffer sql = new StringBuffer();
		if (DataModify.NEW.is(curDataModify)) {
			sql.append("INSERT INTO [S].JXD7_WF_RECEIVER");
			sql.append("(");
			sql.append("FLOWINSTANCEID,");
			sql.append("NODEINSTANCEID,");
			sql.append("OPERATOR,");
			sql.append("OPERATORNAME,");
			sql.append("BEGINTIME,");
			sql.append("ENDTIME,");
			sql.append("TYPE");
			sql.append(")");
			sql.append("VALUES");
			sql.append("(");
			sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowInstanceId())));
			sql.append(StringTool.format("{0},", String.valueOf(model.getNodeInstanceId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getOperatorId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getOperatorName())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getBeginTimeString())));
			sql.append(StringTool.format("'{0}', ", escapeSql(model.getEndTimeString())));
			// TYPE comes from the model and is the last column, so it carries no trailing comma.
			sql.append(StringTool.format(" {0} ", String.valueOf(model.getType())));
			sql.append(")");
		} else if (DataModify.DELETE.is(curDataModify)) {
			sql.append("DELETE FROM [S].JXD7_WF_RECEIVER");
			sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'", escapeSql(model.getFlowInstanceId())));
			sql.append(StringTool.format(" AND NODEINSTANCEID={0}", String.valueOf(model.getNodeInstanceId())));
			sql.append(StringTool.format(" AND OPERATOR = '{0}'", escapeSql(model.getOperatorId())));
		} else {
			sql.append("UPDATE [S].JXD7_WF_RECEIVER");
			sql.append(" SET ");
			sql.append(StringTool.format("	BEGINTIME = '{0}',", escapeSql(model.getBeginTimeString())));
			sql.append(StringTool.format("	ENDTIME = '{0}'", escapeSql(model.getEndTimeString())));
			sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'", escapeSql(model.getFlowInstanceId())));
			sql.append(StringTool.format(" AND NODEINSTANCEID={0}", String.valueOf(model.getNodeInstanceId())));
			sql.append(StringTool.format(" AND OPERATOR = '{0}'", escapeSql(model.getOperatorId())));
		}
		String sqlText = sql.toString();

		try {
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			daoLogger.error(new StringBuilder("将节点实例接收人信息保存到数据库出现错误 错误的Sql语句为：\n").append(sql).append("\n 错误信息：").append(e.getMessage()).toString());
			throw e;
		}
	}

	@Override
	public void saveNodeInstanceOperator(FlowOperatorBean model, DataModify curDataModify) throws SQLException {
		StringBuffer sql = new StringBuffer();
		if (DataModify.NEW.is(curDataModify)) {
			sql.append("INSERT INTO [S].JXD7_WF_OPERATOR");
			sql.append("(");
			sql.append("FLOWINSTANCEID,");
			sql.append("NODEINSTANCEID,");
			sql.append("OPERATOR,");
			sql.append("OPERATORNAME,");
			sql.append("BEGINTIME,");
			sql.append("ENDTIME,");
			sql.append("TYPE");
			sql.append(")");
			sql.append("VALUES");
			sql.append("(");
			sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowInstanceId())));
			sql.append(StringTool.format("{0},", String.valueOf(model.getNodeInstanceId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getOperatorId())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getOperatorName())));
			sql.append(StringTool.format("'{0}',", escapeSql(model.getBeginTimeString())));
			sql.append(StringTool.format("'{0}', ", escapeSql(model.getEndTimeString())));
			// TYPE is always written as 0 on insert, whatever the model holds.
			sql.append(StringTool.format(" {0} ", String.valueOf(0)));
			sql.append(")");
		} else if (DataModify.DELETE.is(curDataModify)) {
			sql.append("DELETE FROM [S].JXD7_WF_OPERATOR");
			sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'", escapeSql(model.getFlowInstanceId())));
			sql.append(StringTool.format(" AND NODEINSTANCEID={0}", String.valueOf(model.getNodeInstanceId())));
			sql.append(StringTool.format(" AND OPERATOR = '{0}'", escapeSql(model.getOperatorId())));
		} else {
			sql.append("UPDATE [S].JXD7_WF_OPERATOR");
			sql.append(" SET ");
			sql.append(StringTool.format("	BEGINTIME = '{0}',", escapeSql(model.getBeginTimeString())));
			sql.append(StringTool.format("	ENDTIME = '{0}'", escapeSql(model.getEndTimeString())));
			sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'", escapeSql(model.getFlowInstanceId())));
			sql.append(StringTool.format(" AND NODEINSTANCEID={0}", String.valueOf(model.getNodeInstanceId())));
			sql.append(StringTool.format(" AND OPERATOR = '{0}'", escapeSql(model.getOperatorId())));
		}
		String sqlText = sql.toString();

		try {
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			daoLogger.error(new StringBuilder("将节点实例处理人信息保存到数据库出现错误 错误的Sql语句为：\n").append(sql).append("\n 错误信息：").append(e.getMessage()).toString());
			throw e;
		}
	}

	/**
	 * Reopens a flow instance whose run status equals FlowInstance.RUNSTATUS_COMPLET and returns 0
	 * after its five statements run. Any other status returns 2 without touching the database. SQL
	 * failures are logged and rethrown.
	 */
	@Override
	public int doc2Run(String flowInstanceId) throws Exception {
		int success = 1;
		FlowInstanceBean flowInstance = createInstance().getFlowInstance(flowInstanceId);
		if (flowInstance.getRunStatus() == FlowInstance.RUNSTATUS_COMPLET) {
			String instanceId = escapeSql(flowInstanceId);
			// Both values stay empty when the lookup below finds no row or fails, because its
			// catch discards the exception; the to-do row is then written with empty receiver
			// fields.
			String receiverType = "";
			String receiverId = "";
			try {
				StringBuffer recesql = new StringBuffer();
				// Reads the receiver rows of the highest NODEINSTANCEID recorded for this instance
				// in JXD7_WF_RECEIVER; only the first returned row is used.
				recesql.append("SELECT OPERATOR,TYPE FROM JXD7_WF_RECEIVER WHERE ");
				recesql.append(StringTool.format("FLOWINSTANCEID='{0}'", instanceId));
				recesql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_RECEIVER WHERE flowinstanceid='").append(instanceId).append("')");
				RowSet rs = DbOper.executeQuery(recesql.toString());
				if (rs.next()) {
					receiverType = rs.getString("TYPE");
					receiverId = rs.getString("OPERATOR");
				}
			} catch (Exception e) {
			}
			// The five statements run in this order through one call. Each later statement reads
			// MAX(NODEINSTANCEID) after the earlier ones have written, so reordering them changes
			// which node ids they read.
			String[] sqls = new String[5];
			StringBuffer sql = new StringBuffer(512);
			// Clears ENDDATE and sets RUNSTATUS to 0, only for the row whose RUNSTATUS is
			// currently 1.
			sql.append("UPDATE [S].JXD7_WF_INSTANCE");
			sql.append(" SET ");
			sql.append("ENDDATE='' ,");
			sql.append(StringTool.format("RUNSTATUS={0} ", String.valueOf(0)));
			sql.append(" WHERE ");
			sql.append(StringTool.format("FLOWINSTANCEID='{0}'", instanceId));
			sql.append(StringTool.format(" AND RUNSTATUS={0} ", String.valueOf(1)));
			sqls[0] = sql.toString();
			sql.setLength(0);
			// 生成NODEINSTANCEID +1 的数据
			sql.append("INSERT INTO JXD7_WF_NODEINSTANCE ");
			// INSERT ... SELECT without a column list, so the selected expressions must follow the
			// table's column order.
			sql.append("select FLOWINSTANCEID,");
			// With node instances 1 to 4, the new row gets id 5, PRENODEINSTANCEIDS "[4]", and
			// copies flow, node, status name and TAKESTATUS from node 3, the row chosen by MAX-1.
			sql.append("(SELECT MAX(NODEINSTANCEID)+1 FROM jxd7_wf_nodeinstance WHERE flowinstanceid='").append(instanceId).append("') as NODEINSTANCEID,");
			sql.append("FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,STATUSNAME,0 AS RUNSTATUS,");
			sql.append("'").append(DateTool.getNow()).append("' as BEGINTIME,");
			sql.append("'' as ENDTIME,");
			// trim(char(bigint(...))) turns the current maximum into unpadded text, so the
			// brackets hold only the digits, for example "[4]".
			sql.append("'['||(SELECT trim(char(bigint(MAX(NODEINSTANCEID)))) FROM jxd7_wf_nodeinstance WHERE flowinstanceid='").append(instanceId).append("')||']' as PRENODEINSTANCEIDS,");
			sql.append("'").append(DateTool.getNow()).append("' as CREATEDATE,");
			// Creator id and name come from the current user at the moment the statement is built.
			sql.append("'").append(escapeSql(User.getCurrentUser().getId())).append("' AS CREATEUSERID,");
			sql.append("'").append(escapeSql(User.getCurrentUser().getName())).append("' AS CREATEUSERNAME,");
			sql.append("'' AS OPENERID,'' AS OPENERNAME,'' AS LASTOPENTIME,"+"TAKESTATUS,'' AS OVERTIME,'' AS NOTES ");
			sql.append("from JXD7_WF_NODEINSTANCE WHERE ");
			sql.append("FLOWINSTANCEID='").append(instanceId).append("' ");
			sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID)-1 FROM jxd7_wf_nodeinstance WHERE flowinstanceid='").append(instanceId).append("')");
			sqls[1] = sql.toString();
			sql.setLength(0);
			// 将原节点的RECEIVER的数据复制一份到最新的节点上
			sql.append("INSERT INTO JXD7_WF_RECEIVER ");
			sql.append("select FLOWINSTANCEID,");
			// By the time this runs, the previous statement has added the new node, so this MAX
			// yields the new id, 5 in the earlier example.
			sql.append("(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_NODEINSTANCE WHERE flowinstanceid='").append(instanceId).append("') AS NODEINSTANCEID,");
			sql.append("OPERATOR,OPERATORNAME,");
			sql.append("'' as BEGINTIME,");
			sql.append("'' AS ENDTIME,TYPE ");
			sql.append(" from JXD7_WF_RECEIVER WHERE ");
			sql.append(StringTool.format("FLOWINSTANCEID='{0}'", instanceId));
			// The source receiver rows are those whose node id equals the highest NODEINSTANCEID
			// found in JXD7_WF_OPERATOR; the copies get blank begin and end times.
			sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_OPERATOR WHERE flowinstanceid='").append(instanceId).append("')");
			sqls[2] = sql.toString();
			sql.setLength(0);
			// 将原节点的OPERATOR的数据复制一份到最新的节点上
			sql.append("INSERT INTO JXD7_WF_OPERATOR ");
			sql.append("select FLOWINSTANCEID,");
			sql.append("(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_NODEINSTANCE WHERE flowinstanceid='").append(instanceId).append("') AS NODEINSTANCEID,");
			sql.append("OPERATOR,OPERATORNAME,");
			sql.append("'").append(DateTool.getNow()).append("' as BEGINTIME,");
			sql.append("'' AS ENDTIME,TYPE ");
			sql.append(" from JXD7_WF_OPERATOR WHERE ");
			sql.append(StringTool.format("FLOWINSTANCEID='{0}'", instanceId));
			sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_OPERATOR WHERE flowinstanceid='").append(instanceId).append("')");
			sqls[3] = sql.toString();
			// 插入一条新的记录到待办表内
			// 取出下一个operid
			FlowInstance flowinstance = FlowInstance.load(flowInstanceId);
			// The instance is loaded before the statements run, so its last node instance is still
			// the old one.
			FlowNodeInstance nodeinstance = flowinstance.getLastNodeInstance();
			int[] instanceids = nodeinstance.getPreNodeInstanceIds();
			// The default form comes from the first predecessor of that old last node.
			FlowNodeInstance prenode = flowinstance.getFlowNodeInstance(instanceids[0]);
			int flowFormId = prenode.getDefaultForm();
			flowinstance.getForm(flowFormId);
			// The old last id plus one is the id that the node-instance insert will produce when
			// the last node also has the highest id.
			int nodeInstanceId = nodeinstance.getNodeInstanceId() + 1;
			String operUrl = new StringBuilder("/flow.do?i=").append(flowInstanceId).toString();
			// Concatenates the instance id and the new node id as text, for example 12 and 5 give
			// "125".
			String operId = new StringBuilder(String.valueOf(flowinstance.getId())).append(String.valueOf(nodeInstanceId)).toString();
			String operName = flowinstance.getFlowName();
			User currentUser = User.getCurrentUser();
			String sender;
			// With no current user, the to-do row records an empty sender.
			if (currentUser != null)
				sender = currentUser.getId();
			else
				sender = "";
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("INSERT INTO [S].JXD7_XT_WAITDO(WAITDOID,OPERID,OPERNAME,OPERURL,SENDER,RECEIVERTYPE,RECEIVER,SENDTIME)");
			// A fresh GUID keys the to-do row; the receiver type and id come from the earlier
			// receiver lookup.
			sqlBuffer.append(" VALUES ('").append(Guid.create()).append("'");
			sqlBuffer.append(",'").append(escapeSql(operId)).append("'");
			sqlBuffer.append(",'").append(escapeSql(operName)).append("'");
			sqlBuffer.append(",'").append(escapeSql(operUrl)).append("'");
			sqlBuffer.append(",'").append(escapeSql(sender)).append("'");
			sqlBuffer.append(",'").append(escapeSql(receiverType)).append("'");
			sqlBuffer.append(",'").append(escapeSql(receiverId)).append("'");
			sqlBuffer.append(",'").append(DateTool.getNow()).append("')");
			sqls[4] = sqlBuffer.toString();
			try {
				// Uses the array overload of executeNonQuery, so all five statements go to
				// "defaultds" in one call.
				DbOper.executeNonQuery("defaultds", sqls);
				success = 0;
			} catch (SQLException e) {
				// All five statements are logged, because the exception does not say which one
				// failed.
				daoLogger.error(new StringBuilder("将流程实例复活出现错误 错误的Sql语句为：\n").append(sqls[0]).append("\n ").append(sqls[1]).append("\n ").append(sqls[2]).append("\n ").append(sqls[3]).append("\n ").append(sqls[4]).append("\n 错误信息：").append(e.getMessage()).toString());
				throw e;
			}
		} else
			success = 2;
		return success;
	}

	/**
	 * 插入操作的挂起表
	 * 
	 * @throws SQLException
	 */
	@Override
	public void insertHandInfo(String flowInstanceId, int flowNodeInstanceId) throws SQLException {
		// Counts the existing hang rows for this instance and node, then inserts the next one with
		// HANDORDER equal to that count plus one. Two earlier hangs give order 3, and none gives
		// 1.
		String sqlText = new StringBuilder("SELECT COUNT(*) AS HANGS FROM [S].JXD7_WF_HANG WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("' AND NODEINSTANCEID=").append(flowNodeInstanceId).toString();
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sqlText);
			int handCount = 0;
			if (rs.next()) {
				handCount = rs.getInt("HANGS");
			}
			handCount++;
			// The hanger id is the current user's id, or an empty string when there is none.
			User user = User.getCurrentUser();
			String userId = "";
			if (user != null) {
				userId = user.getId();
			}
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO [S].JXD7_WF_HANG");
			sql.append("(");
			sql.append("	FLOWINSTANCEID,");
			sql.append("	NODEINSTANCEID,");
			sql.append("	HANDORDER,");
			sql.append("	HANGTIME,");
			sql.append("	RESUME,");
			sql.append("	HANDERID,");
			sql.append("	RESUMERID,");
			sql.append("	TIMESLICE");
			sql.append(")");
			sql.append("VALUES");
			sql.append("(");
			sql.append(new StringBuilder("	'").append(escapeSql(flowInstanceId)).append("',").toString());
			sql.append(new StringBuilder("	").append(flowNodeInstanceId).append(",").toString());
			sql.append(new StringBuilder("	").append(handCount).append(",").toString());
			sql.append(new StringBuilder("	'").append(DateTool.getNow()).append("',").toString());
			// RESUME and RESUMERID are written empty and TIMESLICE is written as 0 when the hang
			// is recorded.
			sql.append("	'',");
			sql.append(new StringBuilder("	'").append(escapeSql(userId)).append("',").toString());
			sql.append("	'',");
			sql.append("	0");
			sql.append(")");

			// sqlText is reassigned so that the catch block logs whichever statement failed, the
			// count query or this insert.
			sqlText = sql.toString();
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			daoLogger.error(new StringBuilder("将流程的挂起信息插入到数据库出现错误 错误的Sql语句为：\n").append(sqlText).append("\n 错误信息：").append(e.getMessage()).toString());
			throw e;
		}
	}

	/**
	 * Doubles each single quote so the text can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b; null is returned unchanged as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
