/*
 * Oracle SQL for countersign checks, suspension records and reviving a completed workflow
 * instance, each built as concatenated SQL text and run through DbOper. checkCounterSign tells
 * whether a countersign grant reaches a user directly, through a role or through an organisation
 * level prefix. insertHandInfo and updateHandInfo share JXD7_WF_HANG: the first adds a row
 * numbered by the existing row count, and the second uses the same count to find that row and
 * record resume time, resumer and minutes suspended, so calls pair up per node instance. doc2Run
 * follows the same five-statement plan as the MySQL subclass, but joins text with || and escapes
 * only quotes.
 */
package com.dormetia.pms.platform.workflow.dao.oracle;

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

public class FlowInstanceDao extends
		com.dormetia.pms.platform.workflow.dao.FlowInstanceDao {

	/**
	 * Same logger name as the MySQL subclass, so log4j hands both the same logger.
	 */
	private static Logger daoLogger = Logger.getLogger("FlowInstanceDao");

	/**
	 * Doubles single quotes only, since Oracle literals give backslash no special meaning; null is
	 * returned as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 检查会签权限是否存在
	 * 
	 * @param counterSignId
	 *            String
	 * @param userId
	 *            String
	 * @return boolean
	 * @exception Exception
	 */
	@Override
	public boolean checkCounterSign(String counterSignId, String userId)
			throws Exception {
		boolean success = false;
		StringBuffer sqlBuffer = new StringBuffer();

		// Matches when COUNTERSIGNID equals the given id and one COUNTERSIGNTYPE rule holds;
		// COUNTERSIGNDEPT holds a user id for type 0, a role id for type 1 and an organisation id
		// for type 2.
		sqlBuffer.append("SELECT 1 FROM [S].JXD7_WF_COUNTERSIGN WHERE COUNTERSIGNID='");
		sqlBuffer.append(escapeSql(counterSignId));
		sqlBuffer.append("' AND ((COUNTERSIGNTYPE=0 AND COUNTERSIGNDEPT='");
		sqlBuffer.append(escapeSql(userId)).append("')");

		// Type 2 accepts a user whose department's ORGANISELEVEL starts with the granted
		// organisation's level, so a grant at level 0102 also covers a department at 010203.
		sqlBuffer
				.append(" OR (COUNTERSIGNTYPE=2 AND EXISTS(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL || '%' AND U.USERID='");
		sqlBuffer.append(escapeSql(userId)).append(
				"' AND O2.ORGANISEID=COUNTERSIGNDEPT))");
		sqlBuffer
				.append(" OR (COUNTERSIGNTYPE=1 AND EXISTS(SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID=COUNTERSIGNDEPT AND R.USERID='");
		sqlBuffer.append(escapeSql(userId)).append("')))");

		String sql = sqlBuffer.toString();
		try {
			success = DbOper.executeQueryObject("defaultds", sql) != null;
		} catch (SQLException exp) {
			daoLogger.error("检查会签权限失败,错误为:" + exp.getMessage() + "\nsql为："
					+ sql);
			throw exp;
		}

		return success;
	}

	/**
	 * 将流程的挂起信息插入到数据库
	 * 
	 * @param flowInstanceId
	 * @param flowNodeInstanceId
	 * @exception java.sql.SQLException
	 */
	@Override
	public void insertHandInfo(String flowInstanceId, int flowNodeInstanceId)
			throws SQLException {
		// HANDORDER is the count of hang rows already stored for this instance and node plus one,
		// so the first suspension of a node gets 1 and the third gets 3.
		String sqlText = "SELECT COUNT(*) AS HANGS FROM [S].JXD7_WF_HANG WHERE FLOWINSTANCEID='"
				+ escapeSql(flowInstanceId)
				+ "' AND NODEINSTANCEID="
				+ flowNodeInstanceId;

		try {
			RowSet rs = DbOper.executeQuery("defaultds", sqlText);
			int handCount = 0;
			if (rs.next()) {
				handCount = rs.getInt("HANGS");
			}

			handCount++;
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
			sql.append("	'" + escapeSql(flowInstanceId) + "',");
			sql.append("	" + flowNodeInstanceId + ",");
			sql.append("	" + handCount + ",");
			sql.append("	'" + DateTool.getNow() + "',");
			// RESUME and RESUMERID stay empty and TIMESLICE 0 until updateHandInfo fills them.
			sql.append("	'',");
			sql.append("	'" + escapeSql(userId) + "',");
			sql.append("	'',");
			sql.append("	0");
			sql.append(")");
			sqlText = sql.toString();
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
			// sqlText holds the count query or the insert, whichever step failed, so the log shows
			// the statement that was running.
			daoLogger
					.error("将流程的挂起信息插入到数据库出现错误" + " 错误的Sql语句为：\n" + sqlText
							+ "\n 错误信息：" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 恢复时更新挂起记录的恢复时间、恢复人和挂起时长
	 * 
	 * @param flowInstanceId
	 * @param flowNodeInstanceId
	 * @exception java.sql.SQLException
	 */
	@Override
	public void updateHandInfo(String flowInstanceId, int flowNodeInstanceId)
			throws SQLException {

		// The current row count is taken as the HANDORDER being resumed, matching insertHandInfo's
		// 1-based numbering: after three suspensions the row with HANDORDER 3 is closed.
		String sqlText = "SELECT COUNT(*) AS HANGS FROM [S].JXD7_WF_HANG WHERE FLOWINSTANCEID='"
				+ escapeSql(flowInstanceId)
				+ "' AND  NODEINSTANCEID="
				+ flowNodeInstanceId;
		// A SQLException anywhere in this block ends the method without logging or rethrowing, so
		// the caller sees a normal return.
		try {
			User user = User.getCurrentUser();
			String userId = "";
			if (user != null) {
				userId = user.getId();
			}
			RowSet rs = DbOper.executeQuery("defaultds", sqlText);
			int handCount = 0;
			if (rs.next()) {
				handCount = rs.getInt("HANGS");
			}

			// 在挂起表中查到flowinstanceId和nodeInstanceId下的hangTime,再与当前时间相减算出时间间隔(分钟)
			long timeSpI = 0;
			// With no hang rows the count is 0, an order insertHandInfo never writes, so no
			// HANGTIME is found and TIMESLICE stays 0.
			sqlText = "SELECT HANGTIME FROM [S].JXD7_WF_HANG WHERE FLOWINSTANCEID='"
					+ escapeSql(flowInstanceId)
					+ "' AND NODEINSTANCEID='"
					+ flowNodeInstanceId + "' AND HANDORDER =" + handCount;
			rs = DbOper.executeQuery("defaultds", sqlText);
			while (rs.next()) {
				timeSpI = DateTool.parseDate(DateTool.getNow()).getTime()
						- DateTool.parseDate(rs.getString("HANGTIME"))
								.getTime();
				// Whole minutes, truncated: hung at 10:00:00 and resumed at 11:30:59 gives 90; the
				// break keeps only the first row.
				timeSpI = (timeSpI / (60 * 1000));
				break;
			}

			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE [S].JXD7_WF_HANG");
			sql.append(" SET");
			sql.append("	RESUME = '" + DateTool.getNow() + "' ,");
			sql.append("	RESUMERID = '" + escapeSql(userId) + "',");
			sql.append("	TIMESLICE = " + String.valueOf(timeSpI));

			sql.append(" WHERE FLOWINSTANCEID='" + escapeSql(flowInstanceId) + "'");
			sql.append(" AND NODEINSTANCEID = " + flowNodeInstanceId);
			sql.append(" AND HANDORDER=	" + handCount);

			sqlText = sql.toString();
			DbOper.executeNonQuery("defaultds", sqlText);
		} catch (SQLException e) {
		}
	}

	/**
	 * 复活公文流程
	 * 
	 * @param flowInstanceId
	 *            实例id
	 * @return 操作返回码 0 正常复活 2 流程实例的运行状态不为1，未复活
	 * @throws Exception
	 */
	@Override
	public int doc2Run(String flowInstanceId) throws Exception {
		// Returns 0 once the batch has run and 2 when the instance is not completed; every other
		// failure surfaces as an exception.
		int success = 1;
		FlowInstanceBean flowInstance = createInstance().getFlowInstance(
				flowInstanceId);
		if (flowInstance.getRunStatus() == FlowInstance.RUNSTATUS_COMPLET) {
			String receiverType = "";
			String receiverId = "";

			// Reads TYPE and OPERATOR of the first receiver on the newest receiver node; any
			// exception is dropped and leaves both empty.
			try {
				StringBuffer recesql = new StringBuffer();
				recesql.append("SELECT OPERATOR,TYPE FROM JXD7_WF_RECEIVER WHERE ");
				recesql.append(StringTool.format("FLOWINSTANCEID='{0}'",
						escapeSql(flowInstanceId)));
				recesql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_RECEIVER ");
				recesql.append("WHERE flowinstanceid='").append(
						escapeSql(flowInstanceId));
				recesql.append("')");
				RowSet rs = DbOper.executeQuery(recesql.toString());

				if (rs.next()) {
					receiverType = rs.getString("TYPE");
					receiverId = rs.getString("OPERATOR");
				}
			} catch (Exception e) {

			}

			String[] sqls = new String[5];
			StringBuffer sql = new StringBuffer(512);
			// sqls[0] clears ENDDATE and sets RUNSTATUS to 0, but only while the stored RUNSTATUS
			// is still 1.
			sql.append("UPDATE [S].JXD7_WF_INSTANCE");
			sql.append(" SET ");
			sql.append("ENDDATE='' ,");
			sql.append(StringTool.format("RUNSTATUS={0} ",
					String.valueOf(0)));
			sql.append(" WHERE ");
			sql.append(StringTool.format("FLOWINSTANCEID='{0}'", escapeSql(flowInstanceId)));
			sql.append(StringTool.format(" AND RUNSTATUS={0} ",
					String.valueOf(1)));
			sqls[0] = sql.toString();

			sql.setLength(0);
			// sqls[1] copies the node instance just below the highest id into a new row at MAX+1
			// whose predecessor list names the highest: with ids up to 7 it inserts node 8 with
			// '[7]', copied from node 6.
			sql.append("INSERT INTO JXD7_WF_NODEINSTANCE ");
			sql.append("select FLOWINSTANCEID,");
			sql.append("(SELECT MAX(NODEINSTANCEID)+1 FROM jxd7_wf_nodeinstance ");
			sql.append("WHERE flowinstanceid='").append(escapeSql(flowInstanceId)).append(
					"') as NODEINSTANCEID,");
			sql.append(
					"FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,STATUSNAME,0 AS RUNSTATUS,");
			sql.append("'").append(DateTool.getNow()).append(
					"' as BEGINTIME,");
			sql.append("'' as ENDTIME,");
			sql
					.append(
							"'['||(SELECT MAX(NODEINSTANCEID) FROM jxd7_wf_nodeinstance WHERE flowinstanceid='")
					.append(escapeSql(flowInstanceId)).append(
							"')||']' as PRENODEINSTANCEIDS,");

			sql.append("'").append(DateTool.getNow()).append(
					"' as CREATEDATE,");

			sql.append("'").append(escapeSql(User.getCurrentUser().getId())).append(
					"' AS CREATEUSERID,");
			sql.append("'").append(escapeSql(User.getCurrentUser().getName())).append(
					"' AS CREATEUSERNAME,");

			sql.append("'' AS OPENERID,");
			sql.append("'' AS OPENERNAME,");
			sql.append("'' AS LASTOPENTIME,");

			sql.append("TAKESTATUS,");

			sql.append("'' AS OVERTIME,");
			sql.append("'' AS NOTES ");
			sql.append("from JXD7_WF_NODEINSTANCE WHERE ");
			sql.append("FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("' ");
			sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID)-1 FROM jxd7_wf_nodeinstance ");
			sql.append("WHERE flowinstanceid='").append(
					escapeSql(flowInstanceId)).append("')");
			sqls[1] = sql.toString();

			sql.setLength(0);
			// sqls[2] and sqls[3] stamp the copied operator and receiver rows with
			// MAX(NODEINSTANCEID) from JXD7_WF_NODEINSTANCE, which is the new node's id only after
			// sqls[1] has run.
			sql.append("INSERT INTO JXD7_WF_OPERATOR ");
			sql.append("select FLOWINSTANCEID,");
			sql.append("(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_NODEINSTANCE ");
			sql.append("WHERE flowinstanceid='").append(escapeSql(flowInstanceId))
					.append("') AS NODEINSTANCEID,");
			sql.append("OPERATOR,OPERATORNAME,");
			sql.append("'").append(DateTool.getNow()).append(
					"' as BEGINTIME,");
			sql.append("'' AS ENDTIME,TYPE ");
			sql.append(" from JXD7_WF_OPERATOR WHERE ");
			sql.append(StringTool.format("FLOWINSTANCEID='{0}'", escapeSql(flowInstanceId)));
			sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_OPERATOR WHERE flowinstanceid='").append(escapeSql(flowInstanceId)).append("')");
			sqls[2] = sql.toString();

			sql.setLength(0);
			sql.append("INSERT INTO JXD7_WF_RECEIVER ");
			sql.append("select FLOWINSTANCEID,");
			sql.append("(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_NODEINSTANCE ");
			sql.append("WHERE flowinstanceid='").append(escapeSql(flowInstanceId)).append("') AS NODEINSTANCEID,");
			sql.append("OPERATOR,OPERATORNAME,");
			sql.append("'' as BEGINTIME,");
			sql.append("'' AS ENDTIME,TYPE ");
			sql.append(" from JXD7_WF_RECEIVER WHERE ");
			sql.append(StringTool.format("FLOWINSTANCEID='{0}'", escapeSql(flowInstanceId)));
			sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_RECEIVER WHERE flowinstanceid='").append(escapeSql(flowInstanceId)).append("')");
			sqls[3] = sql.toString();

			FlowInstance flowinstance = FlowInstance.load(flowInstanceId);
			FlowNodeInstance nodeinstance = flowinstance.getLastNodeInstance();

			// The last node instance must list at least one predecessor, or indexing [0] throws
			// before any SQL runs.
			int[] instanceids = nodeinstance.getPreNodeInstanceIds();
			FlowNodeInstance prenode = flowinstance
					.getFlowNodeInstance(instanceids[0]);
			int flowFormId = prenode.getDefaultForm();
			flowinstance.getForm(flowFormId);

			// Equals the MAX+1 of sqls[1] only when the loaded last node instance has the highest
			// id; operId is the instance id followed by it as text, so instance 42 and node 8 give
			// 428.
			int nodeInstanceId = nodeinstance.getNodeInstanceId() + 1;
			String operUrl = "/flow.do?i=" + flowInstanceId;
			String operId = String.valueOf(flowinstance.getId()) + String.valueOf(nodeInstanceId);
			String operName = flowinstance.getFlowName();
			User currentUser = User.getCurrentUser();
			String sender;
			if (currentUser != null) {
				sender = currentUser.getId();
			} else {
				sender = "";
			}

			// sqls[4] adds the to-do entry for the receiver found at the start, with the current
			// user as sender or an empty sender if none.
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer
					.append("INSERT INTO [S].JXD7_XT_WAITDO(WAITDOID,OPERID,OPERNAME,OPERURL,SENDER,RECEIVERTYPE,RECEIVER,SENDTIME)");
			sqlBuffer.append(" VALUES ('" + Guid.create() + "'");
			sqlBuffer.append(",'" + escapeSql(operId) + "'");
			sqlBuffer.append(",'" + escapeSql(operName) + "'");
			sqlBuffer.append(",'" + escapeSql(operUrl) + "'");
			sqlBuffer.append(",'" + escapeSql(sender) + "'");
			sqlBuffer.append(",'" + escapeSql(receiverType) + "'");
			sqlBuffer.append(",'" + escapeSql(receiverId) + "'");
			sqlBuffer.append(",'" + DateTool.getNow() + "')");
			sqls[4] = sqlBuffer.toString();

			try {
				// The instance update and node insert sit ahead of the statements that read the
				// new node's id.
				DbOper.executeNonQuery("defaultds", sqls);
				success = 0;
			} catch (Exception exp) {
				// Any exception from the batch, not only SQLException, is logged with all five
				// statements and rethrown.
				daoLogger.error("将流程实例复活出现错误 错误的Sql语句为：\n" + sqls[0]
						+ "\n " + sqls[1] + "\n " + sqls[2] + "\n " + sqls[3]
						+ "\n " + sqls[4] + "\n 错误信息："
						+ exp.getMessage());
				throw exp;
			}

		} else {
			success = 2;
		}

		return success;
	}
}
