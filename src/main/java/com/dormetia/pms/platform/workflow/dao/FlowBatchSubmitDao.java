/*
 * Submits a batch of running flow instances in one step. It moves each instance from its latest
 * node instance to the target nodes of that node's outgoing transitions, assigning the flow's
 * creator as receiver. batchSubmit opens a session and calls getFlowInsArr, which loads one
 * FlowInsBean per instance. setNextNode then fills in next nodes and receivers through
 * setNextNodeAndUser and collects the statements from getSqlList. The whole statement list runs in
 * one executeNonQuery call, and any exception rolls back and returns false. Statements are built
 * as text, with strings passed through sqlText. Every method is static and no fields are shared.
 */
package com.dormetia.pms.platform.workflow.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.workflow.model.flowbatchsubmit.FlowInsBean;
import com.dormetia.pms.platform.workflow.model.flowbatchsubmit.NodeInsBean;
import com.dormetia.pms.platform.workflow.model.flowbatchsubmit.Receiver;
import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowActor;
import com.dormetia.pms.platform.workflow.service.FlowActorCreater;
import com.dormetia.pms.platform.workflow.service.FlowActorList;
import com.dormetia.pms.platform.workflow.service.FlowActorNodeOperator;
import com.dormetia.pms.platform.workflow.service.FlowActorParam;
import com.dormetia.pms.platform.workflow.service.FlowNode;
import com.dormetia.pms.platform.workflow.service.FlowTrans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

/**
 * 流程批量处理Dao
 *
 */
public class FlowBatchSubmitDao {
	/**
	 * 获取全部流程实例信息
	 * @param flowInsIdArr 流程实例的编号数组
	 * @return 需要执行的sql语句
	 * @throws Exception 
	 */
	private static List<String> getFlowInsArr(List<String> flowInsIdArr) throws Exception {
		
		List<FlowInsBean> flowInsArr = new ArrayList<FlowInsBean>();
		
		// The result becomes the body of the IN clause below.
		String flowInsIds = DbOper.toInSql(flowInsIdArr);
		
		//查询全部需要批量提交的流程实例信息
		StringBuilder insSql = new StringBuilder()
		.append("select f.flowinstanceid,")
		.append("       f.flowid,")
		.append("       n.flownodeid,")
		.append("       n.nodeinstanceid,")
		.append("       f.createuser,")
		.append("       f.createusername")
		.append("  from jxd7_wf_instance f")
		.append("  left join (select flowinstanceid,")
		.append("                    flownodeid,")
		.append("                    flowid,")
		.append("                    nodeinstanceid")
		.append("               from jxd7_wf_nodeInstance t1")
		.append("              where not exists (select 1 from jxd7_wf_nodeInstance t2 where t1.flowinstanceid = t2.flowinstanceid and t1.nodeinstanceid < t2.nodeinstanceid)) n")
		.append("    on f.flowinstanceid = n.flowinstanceid")
		.append(" where f.flowinstanceid in (").append(flowInsIds).append(")")
		.append("   and f.runstatus = 0");
		
		// The NOT EXISTS subquery keeps, per flow instance, only the node instance with the
		// largest nodeinstanceid, e.g. ids 1, 2 and 3 leave 3. The outer filter keeps only
		// instances with runstatus 0.
		RowSet insRs = DbOper.executeQuery(insSql.toString());
		while(insRs.next()){
			String flowId = insRs.getString("flowid");
			String flowInstanceId = insRs.getString("flowinstanceid");
			int nodeId = insRs.getInt("flownodeid");
			int nodeInstanceId = insRs.getInt("nodeinstanceid");
			String createUser = insRs.getString("createuser");
			String createUserName = insRs.getString("createusername");
			
			Flow flow = Flow.getFlow(flowId);
			
			FlowInsBean flowIns = new FlowInsBean();
			// Stores the latest node instance id plus one, e.g. latest 3 gives 4.
			flowIns.setNextNodeInstanceId(nodeInstanceId + 1);
			flowIns.setCreateUserName(createUserName);
			flowIns.setCreateUserId(createUser);
			flowIns.setFlowInstanceId(flowInstanceId);
			flowIns.setFlow(flow);
			
			// Resolves the node definition from the latest node instance's flownodeid within the
			// loaded flow definition.
			FlowNode node = flow.getNodeById(nodeId);
			
			NodeInsBean nodeIns = new NodeInsBean();
			nodeIns.setNodeInstanceId(nodeInstanceId);
			nodeIns.setNode(node);
			
			flowIns.setCurrentNodeIns(nodeIns);
			
			flowInsArr.add(flowIns);
		}
		// SQL is generated only after every row has been read, so each instance's next nodes and
		// statements are produced in query order.
		return setNextNode(flowInsArr);
	}
	
	/**
	 * 设置全部的后续节点信息
	 * @param flowInsArr 流程实例Bean数组
	 * @return 需要执行的sql语句
	 * @throws Exception 
	 */
	private static List<String> setNextNode(List<FlowInsBean> flowInsArr) throws Exception {
		List<String> sqlList = new ArrayList<String>();
		for(FlowInsBean flowIns:flowInsArr){
			setNextNodeAndUser(flowIns);
			sqlList.addAll(getSqlList(flowIns));
		}
		return sqlList;
	}
	
	/**
	 * 设置下一个节点和接收者
	 * @param flowIns 流程实例Bean
	 * @throws Exception 
	 */
	private static void setNextNodeAndUser(FlowInsBean flowIns) throws Exception {
		
		NodeInsBean curentNodeIns = flowIns.getCurrentNodeIns();
		FlowNode node = curentNodeIns.getNode();
		// Each outgoing transition yields one next NodeInsBean, so a node with two transitions
		// produces two new node instances.
		Map tranMap = node.getNextTrans();
		Iterator it = tranMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowTrans tran = (FlowTrans) entry.getValue();
			FlowNode toNode = tran.getTo();
			NodeInsBean nodeIns = new NodeInsBean();
			nodeIns.setNode(toNode);
			flowIns.addNextNodesIns(nodeIns);
			
			List<FlowActor> actorList = toNode.getFlowActors();
			// Only FlowActorCreater is handled: it adds the instance creator as a receiver of type
			// 0. Every other actor kind throws. That exception reaches batchSubmit and rolls back
			// the whole batch, not just this instance.
			for (FlowActor actor : actorList) {
				if (actor instanceof FlowActorList) {
					throw new Exception("未实现参与者列表");
				} else if (actor instanceof FlowActorCreater) {
					Receiver receiver = new Receiver();
					receiver.setId(flowIns.getCreateUserId());
					receiver.setName(flowIns.getCreateUserName());
					receiver.setType(0);
					nodeIns.addReceiver(receiver);
					continue;
				} else if (actor instanceof FlowActorNodeOperator) {
					throw new Exception("未实现节点处理人");
				} else if(actor instanceof FlowActorParam){
					throw new Exception("未实现流程参数");
				} else{
					throw new Exception("未实现自定义参与者");
				}
			}
		}
	}
	
	/**
	 * 获取需要执行的sql语句
	 * @param flowIns 流程实例Bean
	 * @return 结果
	 */
	private static List<String> getSqlList(FlowInsBean flowIns){
		
		List<String> list = new ArrayList<String>();
		
		// The current user becomes the operator of the ended node and the creator and sender of
		// the new rows. A single createTime is shared by all statements for this instance.
		User user = User.getCurrentUser();
		String userId = sqlText(user.getId());
		String userName = sqlText(user.getName());
		String createTime = DateTool.getNow();
		
		// One buffer is reused; it is cleared with delete before each statement so that no text
		// carries over.
		StringBuffer sb = new StringBuffer();

		// 结束当前节点实例
		sb.delete(0, sb.length());
		// Ends the current node instance only while it still has runstatus 0. It sets status 1 and
		// stop note 6, appends the batch marker to notes, and records the next node instance ids
		// in brackets.
		sb
				.append("update jxd7_wf_nodeinstance").append("   set runstatus           = '1',")
				.append("       runstatusnote_stop  = '6',").append(
						"       endtime  = '").append(createTime).append("',")
				.append("       notes               = notes + ' 批量提交',")
				.append("       nextNodeinstanceids = '[").append(flowIns.getCurrentNodeIns().getNextNodeInsId()).append("]'")
				.append(" where nodeinstanceid = '").append(flowIns.getCurrentNodeIns().getNodeInstanceId()).append("'")
				.append("   and runstatus = 0").append("   and flowinstanceid = '").append(sqlText(flowIns.getFlowInstanceId())).append("'");
		list.add(sb.toString());

		// 写操作人表
		sb.delete(0, sb.length());
		// Records the current user as operator of the ended node, with type 0 and identical begin
		// and end times.
		sb
				.append("insert into jxd7_wf_operator (flowinstanceid,nodeinstanceid,operator,operatorname,begintime,endtime,type)values(")
				.append("'").append(sqlText(flowIns.getFlowInstanceId())).append("',")
				.append(flowIns.getCurrentNodeIns().getNodeInstanceId())
				.append(",'").append(userId)
				.append("','").append(userName)
				.append("','").append(createTime).append("','").append(createTime)
				.append("',0)");
		list.add(sb.toString());

		// 清空待办
		sb.delete(0, sb.length());
		// Clears every to-do item whose oper2 is this flow instance id. The to-do inserts below
		// write the same id into oper2.
		sb.append("delete from jxd7_xt_waitdo").append(" where oper2 = '").append(sqlText(flowIns.getFlowInstanceId())).append("'");
		list.add(sb.toString());

		List<NodeInsBean> nextNodeInsArr = flowIns.getNextNodesIns();
		// 增加下一个节点信息
		for (NodeInsBean nodeIns : nextNodeInsArr) {

			// 插入节点实例信息
			sb.delete(0, sb.length());
			// Inserts one node instance row per next node. prenodeinstanceids holds the current
			// node instance id in brackets, and runstatusnote_start is 2.
			sb
					.append("insert into jxd7_wf_nodeinstance(flowinstanceid,nodeinstanceid,flowid,flowname,flownodeid,flownodename,runstatus,endtime,begintime,prenodeinstanceids,createdate,createuserid,createusername,takestatus,notes,vnextnodeinstanceid,vprenodeinstanceid,nextNodeinstanceids,runstatusnote_stop,runstatusnote_start)values( '")
					.append(sqlText(flowIns.getFlowInstanceId())).append("','").append(nodeIns.getNodeInstanceId())
					.append("','").append(sqlText(flowIns.getFlow().getId()))
					.append("','").append(sqlText(flowIns.getFlow().getFlowName()))
					.append("',").append(nodeIns.getNode().getId())
					.append(",'").append(sqlText(nodeIns.getNode().getName()));
			// A node of type 3 is inserted already finished, with runstatus 1 and endtime set.
			// Other nodes get runstatus 0 and an empty endtime.
			if(nodeIns.getNode().getNodeType() == 3){
				sb.append("',1,'").append(createTime).append("','"); 
			} else {
				sb.append("',0,'','"); 
			}
			sb.append(createTime).append("',")
			.append("'[")
			.append(flowIns.getCurrentNodeIns().getNodeInstanceId()).append("]' ,'")
			.append(createTime)
			.append("','").append(userId)
			.append("','").append(userName).append("',0,'',-1,-1,'[]',0 ,2 )");
			list.add(sb.toString());
			
			// For type 3 the flow instance itself is also closed with runstatus 1 and enddate.
			// continue then skips writing receivers and to-do items for that node.
			if(nodeIns.getNode().getNodeType() == 3){
				sb.delete(0, sb.length());
				sb.append("update jxd7_wf_instance set runstatus = 1, enddate = '").append(createTime).append("' where flowinstanceid = '")
				.append(sqlText(flowIns.getFlowInstanceId())).append("'");
				list.add(sb.toString());
				
				continue;
			}
			
			sb.delete(0, sb.length());

			// 写接收人信息
			List<Receiver> receivers = nodeIns.getRecivers();
			// Each receiver produces two statements: a jxd7_wf_receiver row and a to-do row.
			for (Receiver receiver : receivers) {

				sb
						.append("insert into jxd7_wf_receiver(flowinstanceid,nodeinstanceid,operator,operatorname,type)values(")
						.append("'").append(sqlText(flowIns.getFlowInstanceId()))
						.append("','").append(nodeIns.getNodeInstanceId())
						.append("','").append(sqlText(receiver.getId()))
						.append("','").append(sqlText(receiver.getName()))
						.append("','").append(receiver.getType()).append("')");
				list.add(sb.toString());

				sb.delete(0, sb.length());
				// The database's newid() supplies waitdoid. operid is the flow instance id with
				// the node instance id appended directly, e.g. F1 and 4 give F14. oper1, oper2 and
				// oper3 hold the flow id, flow instance id and node instance id.
				sb
						.append("insert into jxd7_xt_waitDo(waitdoid,operid,opername,operurl,sender,receiverType,receiver,sendtime,opercontent,opentype,moduleid,oper1,oper2,oper3) values(")
						.append("newid(),'").append(sqlText(flowIns.getFlowInstanceId())).append(nodeIns.getNodeInstanceId())
						.append("','").append(sqlText(flowIns.getFlow().getFlowName()))
						.append("','flow.do?i=").append(sqlText(flowIns.getFlowInstanceId())).append("&n=").append(nodeIns.getNodeInstanceId())
						.append("&formInstanceId=&flowFormId=&flowNodeId=").append(nodeIns.getNode().getId())
						.append("','").append(userId)
						.append("','").append(receiver.getType())
						.append("','").append(sqlText(receiver.getId()))
						.append("','").append(createTime)
						.append("','批量提交','tab','").append(sqlText(flowIns.getFlow().getModuleId()))
						.append("','").append(sqlText(flowIns.getFlow().getId())).append("','")
						.append(sqlText(flowIns.getFlowInstanceId())).append("','").append(nodeIns.getNodeInstanceId())
						.append("')");
				list.add(sb.toString());
				sb.delete(0, sb.length());
			}
		}
		return list;
	}
	
	/**
	 * 批量提交
	 * @param flowInsArr
	 * @return
	 * @throws SQLException
	 */
	public static boolean batchSubmit(List<String> flowInsArr) throws SQLException{
		
		// The session is opened before any SQL is built, so exceptions during building, such as
		// the unsupported actor kinds, are also rolled back. finally closes it on both paths.
		DbSession session = DbOper.openDb("defaultds");
		try{
			List<String> sqlList = getFlowInsArr(flowInsArr);
			DbOper.executeNonQuery(sqlList);
		}catch(Exception e){
			// The exception is printed and swallowed. Callers see only false, while true means
			// every statement ran without an exception.
			e.printStackTrace();
			DbOper.rollbackDb(session);
			return false;
		}finally{
			DbOper.closeDb(session);
		}
		return true;
	}
	
	/**
	 * 转换为SQL字符串常量中的文本
	 */
	private static String sqlText(Object value) {
		// Doubles single quotes for use inside '...' literals, e.g. O'Neil becomes O''Neil. null
		// stays null.
		return value == null ? null : value.toString().replace("'", "''");
	}
}
