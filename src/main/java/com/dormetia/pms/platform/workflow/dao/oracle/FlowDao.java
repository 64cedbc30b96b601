/*
 * Oracle variant of the flow DAO that builds SQL listing the users, user types and node ids of
 * every group named in a flow node's limit-group list.
 */
package com.dormetia.pms.platform.workflow.dao.oracle;

public class FlowDao extends com.dormetia.pms.platform.workflow.dao.FlowDao {

	public FlowDao() {
		super();
	}

	/**
	 * 取得某步骤的全部执行人的Sql语句
	 * 
	 * @param flowId
	 * @param nodeId
	 * @return
	 */
	@Override
	protected String getFlowNodeActors_MSql(String flowId, int nodeId) {
		StringBuffer mobileFlowNodeActorSql = new StringBuffer();
		// Oracle's || operator builds the LIKE pattern, matching rows where the group id occurs
		// anywhere within LIMITGROUPIDS.
		mobileFlowNodeActorSql
				.append("SELECT USERID,USERTYPE,FLOWNODEID FROM JXD7_QX_USERGROUP G,JXD7_WF_FLOWNODE N ")
				.append("where N.LIMITGROUPIDS LIKE '%'||G.GROUPID||'%' ")
				.append("AND FLOWID='").append(escapeSql(flowId)).append("' ")
				.append("AND FLOWNODEID='").append(nodeId).append("'");

		return mobileFlowNodeActorSql.toString();
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
