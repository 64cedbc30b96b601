/*
 * Reads workflow data through DbOper and returns it as string maps for display. getFlowInfo splits
 * an operation id into flow and node instance ids, gathers the pending item's title, creator, node
 * branching settings and per-node single-operator flags, and asks FlowLimit for showStutus.
 * getFlowApproveInfo builds a node-by-node history with receivers and operators, getFlowInsStatus
 * reads an instance's run status, and getAllNodeOfAgentTree fetches a tree from TreeDao. The query
 * methods catch SQLException instead of throwing it, and getFlowInfo catches any exception.
 */
package com.garrafen.flowMessage;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.dao.TreeDao;
import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.model.TreeNodeBean;
import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowActorList;
import com.dormetia.pms.platform.workflow.service.FlowNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

public class FlowMessage {

	/**
	 * 通过标识获取流程的一些标题信息
	 * 
	 * @param operid
	 * @return
	 */
	public static Map<String, String> getFlowInfo(String operid) {
		Map<String, String> flowInfo = null;
		String flowInsId = "";
		String nodeInsId = "";
		// The id must be at least 37 characters: the first 36 are the flow instance id and the
		// rest the node instance id, so a 36-character id followed by "5" gives node id "5".
		// Shorter or null ids fall through to a map holding only showStutus "0".
		if (operid != null && operid.length() >= 37) {
			flowInsId = operid.substring(0, 36);
			nodeInsId = operid.substring(36);
			Map<String, String> flowTempInfo = new HashMap<String, String>();
			String sql = "SELECT w.TITLE,w.CONTENT,w.FLOWID,w.FLOWINSTANCEID,w.NODEINSTANCEID,ins.CREATEUSERNAME,ins.CREATEDATE,ins.RUNSTATUS "
					+ "from JXD7_WF_WECHARTWAITDO w ,JXD7_WF_INSTANCE ins "
					+ "WHERE ins.FLOWINSTANCEID = w.FLOWINSTANCEID AND w.FLOWINSTANCEID='"
					+ escapeLiteral(flowInsId) + "' AND NODEINSTANCEID='" + escapeLiteral(nodeInsId) + "'";
			RowSet rs;
			try {
				rs = DbOper.executeQuery(sql);
				// When several rows match, the last one wins; flowTempInfo collects only the keys
				// FlowLimit.getUserLimit reads.
				while (rs.next()) {
					flowInfo = new HashMap<String, String>();
					flowInfo.put("title", rs.getString("TITLE"));
					flowInfo.put("content", rs.getString("CONTENT"));
					flowInfo.put("username", rs.getString("CREATEUSERNAME"));
					flowInfo.put("flowInstanceid",
							rs.getString("FLOWINSTANCEID"));
					flowInfo.put("nodeid", rs.getString("NODEINSTANCEID"));
					flowInfo.put("applyTime", rs.getString("CREATEDATE"));
					flowInfo.put("flowId", rs.getString("FLOWID"));

					flowTempInfo.put("flow_runstatus", rs.getString("RUNSTATUS"));
					flowTempInfo.put("flowInstanceid",
							rs.getString("FLOWINSTANCEID"));
					flowTempInfo.put("nodeid", rs.getString("NODEINSTANCEID"));
				}
				int embranch = 0 ;
				int freeType = 0;
				String isSingleOperator = "";
				// With no matching row flowInfo is still null here, so this line throws
				// NullPointerException and the catch below returns showStutus "0".
				Flow flow = Flow.getFlow(flowInfo.get("flowId"));
				if(flow != null){
					String nodeModalSql = "SELECT FLOWNODEID,RUNSTATUS from JXD7_WF_NODEINSTANCE  WHERE FLOWINSTANCEID ='"+escapeLiteral(flowInfo.get("flowInstanceid"))+"' AND NODEINSTANCEID ='"+escapeLiteral(flowInfo.get("nodeid"))+"'";
					RowSet nodeModalRs = DbOper.executeQuery(nodeModalSql);
					int nodeModalId = 0;
					// If no node row is found, nodeModalId stays 0 and node_runstatus is absent,
					// which makes getUserLimit return 0.
					while(nodeModalRs.next()){
						nodeModalId = nodeModalRs.getInt("FLOWNODEID");
						flowTempInfo.put("node_runstatus", nodeModalRs.getString("RUNSTATUS"));
					}
					FlowNode flowNode = flow.getNodeById(nodeModalId);
					if(flowNode != null){
						embranch = flowNode.getEmbranch();
						freeType = flowNode.getFreeType();
					}
					Map map = flow.getNodes();
					if(map != null){
						// Builds entries like "3:1;4:0;", node id then 1 when the node's first
						// actor entry is a single-operator FlowActorList; nodes without such an
						// entry are left out, and order follows the map's iteration.
						for (Object obj : map.values()) {
							if (obj instanceof FlowNode) {
								FlowNode fNode = (FlowNode) obj;
								List actorList = fNode.getFlowActors();
								if(actorList != null && actorList.size()>0 && actorList.get(0) instanceof FlowActorList){
									FlowActorList flowActorList = (FlowActorList) actorList.get(0);
									String temp = flowActorList.isSingleOperator()?"1":"0";
									isSingleOperator += fNode.getId()+":"+temp+";";
								}
								
							}
						}
					}
				}		
				flowInfo.put("embranch", embranch+"");
				flowInfo.put("freeType", freeType+"");
				flowInfo.put("isSingleOperator", isSingleOperator);
				flowInfo.put("showStutus", FlowLimit.getUserLimit(flowTempInfo)+"");
				return flowInfo;
			}catch(Exception e){
				flowInfo = new HashMap<String, String>();
				flowInfo.put("showStutus", "0");
				return flowInfo;
			}
		}
		flowInfo = new HashMap<String, String>();
		flowInfo.put("showStutus", "0");
		return flowInfo;
	}

	/**
	 * 获取流程流转信息
	 * 
	 * @param flowInsId
	 * @return
	 */
	public static List<Map<String, String>> getFlowApproveInfo(String flowInsId) {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		String getNodeSql = "SELECT FLOWINSTANCEID,NODEINSTANCEID,FLOWNODENAME,RUNSTATUS,CREATEDATE,BEGINTIME"
				+ " from JXD7_WF_NODEINSTANCE WHERE FLOWINSTANCEID ='"
				+ escapeLiteral(flowInsId) + "' ORDER BY CREATEDATE DESC";
		String getOperSql = "SELECT FLOWINSTANCEID,NODEINSTANCEID,OPERATORNAME,ENDTIME from JXD7_WF_OPERATOR WHERE FLOWINSTANCEID ='"
				+ escapeLiteral(flowInsId) + "'";
		String getReceiverSql = "SELECT FLOWINSTANCEID,NODEINSTANCEID,OPERATORNAME from JXD7_WF_RECEIVER WHERE FLOWINSTANCEID ='"
				+ escapeLiteral(flowInsId) + "'";
		Map<String, String> receiverMap = new HashMap<String, String>();
		Map<String, String> operMap = new HashMap<String, String>();
		try {
			RowSet receiverRs = DbOper.executeQuery(getReceiverSql);
			while (receiverRs.next()) {
				// Keys join the flow instance id and the integer node instance id, e.g. "F_5", so
				// all three result sets line up on the same node.
				String key = receiverRs.getString("FLOWINSTANCEID") + "_"
						+ receiverRs.getInt("NODEINSTANCEID");
				// Several receivers on one node are joined with commas in row order.
				if (receiverMap.containsKey(key)) {
					receiverMap.put(key, receiverMap.get(key) + ","
							+ receiverRs.getString("OPERATORNAME"));
				} else {
					receiverMap.put(key, receiverRs.getString("OPERATORNAME"));
				}
			}
			RowSet operRs = DbOper.executeQuery(getOperSql);
			while (operRs.next()) {
				String key = operRs.getString("FLOWINSTANCEID") + "_"
						+ operRs.getInt("NODEINSTANCEID");
				String value = "<p>处理人:"
						+ operRs.getString("OPERATORNAME") + "&nbsp;&nbsp;"
						+ operRs.getString("ENDTIME") + "</P>";
				// Each operator adds its own paragraph with name and end time, so several handlers
				// appear one after another.
				if (operMap.containsKey(key)) {
					operMap.put(key, operMap.get(key) + value);
				} else {
					operMap.put(key, value);
				}

			}
			RowSet nodeRs = DbOper.executeQuery(getNodeSql);
			// Nodes come newest first because the query orders by CREATEDATE descending.
			while (nodeRs.next()) {
				String key = nodeRs.getString("FLOWINSTANCEID") + "_"
						+ nodeRs.getInt("NODEINSTANCEID");
				Map<String, String> map = new HashMap<String, String>();
				map.put("flowName", nodeRs.getString("FLOWNODENAME"));
				map.put("status", nodeRs.getInt("RUNSTATUS") + "");
				String createDate = nodeRs.getString("CREATEDATE");
				map.put("createTime", createDate);
				// 日期(yyyy-MM-dd)与时分(HH:mm)取自CREATEDATE的文本，各数据库相同
				map.put("rq", createDate.substring(0, 10));
				map.put("sj", createDate.substring(11, 16));
				map.put("jssj", "接收时间："+nodeRs.getString("BEGINTIME"));

				if (receiverMap.containsKey(key)) {
					map.put("jsr", "接收人:"+receiverMap.get(key));
				} else {
					map.put("jsr", "");
				}
				if (operMap.containsKey(key)) {
					map.put("clInfo", operMap.get(key));
				} else {
					map.put("clInfo", "");
				}
				list.add(map);
			}
			return list;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取流程实例状态，查不到时返回1
	 * @param flowInstanceId
	 * @return
	 */
	public static int getFlowInsStatus(String flowInstanceId) {
		String sql = "SELECT RUNSTATUS from JXD7_WF_INSTANCE WHERE FLOWINSTANCEID ='"
				+ escapeLiteral(flowInstanceId) + "'";
		RowSet rs;
		// Status defaults to 1 when no row matches; with several rows the last one read is
		// returned.
		int status = 1;
		try {
			rs = DbOper.executeQuery(sql);
			while (rs.next()) {
				status = rs.getInt("RUNSTATUS");
			}
			return status;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * 通过应用标识获取一个权限树
	 * @param appId
	 * @return
	 */
	public static TreeNodeBean[] getAllNodeOfAgentTree(String appId) {
		TreeNodeBean[] nodeArr = null;
		TreeDao treeDao = new TreeDao(appId);
		if (treeDao != null) {
			LinkApp linkApp = treeDao.getLinkApp();
			if (linkApp != null) {
				// The array stays null when TreeDao yields no LinkApp.
				nodeArr = treeDao.getLinkAppRootNodeArray(linkApp, true, null, false);
			}
		}
		return nodeArr;
	}

	private static String escapeLiteral(String value) {
		// Same quote doubling as in FlowLimit, applied to every id placed in a query here.
		return value == null ? null : value.replace("'", "''");
	}

}
