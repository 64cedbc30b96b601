/*
 * Reads and rewrites the participants of workflow nodes, kept as one serialized actordata string
 * per flow and node in the jxd7_wf_actor table. Reads go through getActorData or queryActorData,
 * and StringTool.strToArray turns the string into an Object array. Element 2 of that array holds
 * [id, type] pairs, where type 0 is a user, 1 a role and 2 a unit. Writes rebuild the array,
 * double single quotes, serialize it with arrayToStr and embed the result in SQL. selectNodeActor
 * and saveNodeActor work on one node, while getActorNode and saveActorNode work from one
 * participant across many nodes; each successful write then calls Flow.afterModify for the flows
 * it touched.
 */
package com.dormetia.pms.development.workflow.dao;

import com.dormetia.pms.development.workflow.sql.NodeActorSql;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;
import com.dormetia.pms.platform.workflow.service.Flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class NodeActorDao {
	/**
	 * Looks up the NodeActorSql helper for the given data source through BeanFactory; every call
	 * in this class asks for "defaultds".
	 */
	private static NodeActorSql getSqlHelper(String m_dataSourceName) {
		return (NodeActorSql) (BeanFactory.getSqlInstance(NodeActorDao.class,
				"NodeActorSql", m_dataSourceName));
	}

	private static Logger daoLogger = Logger.getLogger(NodeActorDao.class);

	/**
	 * <p>
	 * ******************************
	 * </p>
	 * <p>
	 * 以下为对节点参与者的操作，包括查询参与者、修改参与者
	 * </p>
	 */
	/*******************************************************************************
	 * 查询流程节点的参与者 输入：流程编号 流程节点编号 输出数据结构：【用户参与者列表，角色参与者列表，单位参与者列表】
	 * 
	 * @param flowid
	 * @param flownodeid
	 * @return
	 ******************************************************************************/
	public List selectNodeActor(String flowid, String flownodeid) {

		List act = new ArrayList();// 定义参与者列表
		Object[] actors = null; // 存放参与者数据
		List organs = new ArrayList(); //节点参与者单位
		List users = new ArrayList(); //节点参与者用户
		List roles = new ArrayList(); //节点参与者角色
		if (flowid != null && flownodeid != null) {
			String nodeActor = new NodeActorDao().getActorData(flowid,
					flownodeid);
			// The parsed array must have at least three elements, because element 2 is cast to
			// String[][] and read as [id, type] pairs.
			actors = StringTool.strToArray(nodeActor);
			if(actors ==null){
				return null;
			}
			if(actors.length < 3){
				return null;
			}
			// Sorts each pair by its type code: for example, ["u1","0"] goes to users and
			// ["r9","1"] goes to roles.
			for (int i = 0; i < ((String[][]) actors[2]).length; i++) {
				String a[] = ((String[][]) actors[2])[i];
				if(a[1].equals("0")){users.add(a[0]);}
				else if(a[1].equals("1")){roles.add(a[0]);}
				else if(a[1].equals("2")){organs.add(a[0]);}
				else{
					// A pair with any other type code is only printed and is left out of the
					// result.
					System.out.println("无法识别参与者类型！");
				}

			}
			// The result's order is fixed: index 0 is users, 1 is roles and 2 is units.
			act.add(users);
			act.add(roles);
			act.add(organs);
			return act;
		} else {
			return null;
		}
	}

	/**
	 * 保存节点参与者，先查询原有的数据列表，然后添加新的数据，最后保存
	 * 
	 * @param flowid
	 *            流程ID
	 * @param flownodeid
	 *            节点ID
	 * @param userActor
	 *            用户参与者数组
	 * @param roleActor
	 *            角色与者数组
	 * @param orgActor
	 *            单位参与者数组
	 * @return true/false
	 */
	public boolean saveNodeActor(String flowid, String flownodeid,
			String[] userActor, String[] roleActor, String[] orgActor) {
		Object[] actors = null; // 存放参与者数据
		// 获取用户参与者个数
		int i = userActor.length - 1;
		// 获取角色参与者个数
		int j = roleActor.length - 1;
		// 获取单位参与者个数
		int k = orgActor.length - 1;
		// 获取总参与者个数
		int n = i + j + k;
		// The counts i, j and k exclude element 0 of each array, which is never saved. For
		// example, userActor {"x","u1","u2"} gives i = 2. When every array holds only its first
		// element, n is 0 and the node's row is deleted.
		if (flownodeid == null || flownodeid.equals("")) {
			return false;
		} else {
			// queryActorData returns null only on a SQL error and "" when no row exists, so a
			// failed read aborts here while a missing row goes on to an insert.
			String nodeActor = queryActorData(flowid, flownodeid);
			if (nodeActor == null) {
				return false;
			}
			actors = StringTool.strToArray(nodeActor);
			List asc = new ArrayList();
			List s = new ArrayList();
			s.add("0");
			// Without usable stored data, a default head of "1" and a list holding "0" is used.
			// Otherwise the stored elements 0 and 1 are kept unchanged.
			if (actors == null || actors.length < 3) {
				asc.add("1");
				asc.add(s);
			} else {
				asc.add(0, actors[0]);
				asc.add(1, actors[1]);
			}
			// 用于存放用户名和用户类型
			List str = new ArrayList();
			// 如果是删除所有参与者的事件
			if (n == 0) {
				// Deletes the whole row, header included. The flowid is quote-doubled and the node
				// id goes through parseInt, so a non-numeric flownodeid throws
				// NumberFormatException here.
				String sql = "delete from jxd7_wf_actor where flowid ='"
						+ String.valueOf(flowid).replace("'", "''")
						+ "' and flownodeid = " + Integer.parseInt(flownodeid);
				try {
					DbOper.executeNonQuery("defaultds", sql);
					Flow.afterModify(flowid);
					return true;
				} catch (SQLException e) {
					this.daoLogger.error(e.getMessage() + "\nsql为：" + sql);
					return false;
				}

			}

			// 将每一个参与者的信息添加到参与者数组中（跳过各数组的第一个元素）
			for (int e = 1; e <= i; e++) {
				// Each loop starts at index 1 to skip element 0. Ids have their quotes doubled now
				// because the serialized string is later pasted straight into a SQL literal.
				String strr[] = new String[2];
				strr[0] = StringTool.replace(userActor[e], "'", "''");
				strr[1] = "0";
				str.add(strr);
			}
			for (int e = 1; e <= j; e++) {
				String strr[] = new String[2];
				strr[0] = StringTool.replace(roleActor[e], "'", "''");
				strr[1] = "1";
				str.add(strr);
			}
			for (int e = 1; e <= k; e++) {
				String strr[] = new String[2];
				strr[0] = StringTool.replace(orgActor[e], "'", "''");
				strr[1] = "2";
				str.add(strr);
			}
			// The new pair list replaces element 2 only, so any stored elements 0 and 1 survive
			// the save.
			asc.add(2, str.toArray());
			if (actors == null || actors.length < 3) {
				actors = asc.toArray();
			} else {
				actors[2] = asc.toArray()[2];
			}
			// 对第二段数据中的条件字符串转义单引号
			if (actors[1] instanceof String[]) {
				// Condition strings at positions 1 and 2 of element 1 are also quote-doubled
				// before serialization, so they don't break the SQL literal.
				String llLogoutOrgCondition[] = (String[]) actors[1];
				if (llLogoutOrgCondition.length > 2) {
					llLogoutOrgCondition[1] = StringTool.replace(
							llLogoutOrgCondition[1], "'", "''");
					llLogoutOrgCondition[2] = StringTool.replace(
							llLogoutOrgCondition[2], "'", "''");
					actors[1] = llLogoutOrgCondition;
				}
			}
			String actorData = StringTool.arrayToStr(actors).toString();
			String sql = "update jxd7_wf_actor set actordata ='" + actorData
					+ "' where flowid ='" + String.valueOf(flowid).replace("'", "''") + "'" + " and flownodeid = "
					+ Integer.parseInt(flownodeid);
			// isHaveActorData returns true when no row exists or the check fails. In that case the
			// UPDATE is swapped for an INSERT with actortype 0.
			boolean inNew = new NodeActorDao().isHaveActorData(flowid, Integer
					.parseInt(flownodeid));
			if (inNew) {
				sql = "insert into jxd7_wf_actor(flowid,actordata,flownodeid,actortype) values('"
						+ String.valueOf(flowid).replace("'", "''") + "','" + actorData + "'," + Integer.parseInt(flownodeid) + "," + 0 + ")";
			}

			try {
				DbOper.executeNonQuery("defaultds", sql);
				Flow.afterModify(flowid);
				return true;
			} catch (SQLException e) {
				this.daoLogger.error(e.getMessage() + "\nsql为：" + sql);
				return false;
			}
		}
	}

	/**
	 * <p>
	 * ************************
	 * </p>
	 * <p>
	 * 以下为对参与者关联节点的管理操作，包括查询参与者所关注节点、添加新关注节点、删除关注节点
	 * </p>
	 * 查询参与者关注的节点：根据操作对象、操作对象类型返回关注其的节点数据 {流程编号,节点编号}
	 * 
	 * @return
	 */
	public List getActorNode(String actorid, String actorType) {
		List nodeData = new ArrayList();
		List actorNodeData = new NodeActorDao().getActorNodeData(actorid,
				actorType);
		List flowIDs = (List) actorNodeData.get(1);
		List nodeIDs = (List) actorNodeData.get(2);
		for (int i = 0; i < flowIDs.size(); i++) {
			String dat[] = new String[2];
			dat[0] = (String) flowIDs.get(i);
			dat[1] = (String) nodeIDs.get(i);
			nodeData.add(i, dat);
		}
		return nodeData;
	}

	/**
	 * 更新参与者与关注节点关系 获取欲增加的关注节点(数据库中无记录)的参与者数据(包括一些原有数据)，
	 * 获取欲删除的关注节点(数据库中存在记录)的参与者数据(包括一些数据)，同时组装数据生成sql语句， 然后批量更新数据库。
	 * 
	 * @param actorid
	 *            参与者id
	 * @param actorType
	 *            参与者类型
	 * @param nodedata
	 *            数据库中获取的节点数据
	 * @param selectNode
	 *            欲关注的节点数据
	 * @return boolean
	 */
	public boolean saveActorNode(String actorid, String actorType,
			Object[] nodedata, Object[] selectNode) {

		// checkANotInB returns the entries of its second argument that are missing from its first.
		// Here that gives the nodes newly selected (addNode) and the nodes no longer selected
		// (calNode).
		List addNode = new NodeActorDao().checkANotInB(nodedata, selectNode);// 求出欲增加的关注的节点数据
		List calNode = new NodeActorDao().checkANotInB(selectNode, nodedata);// 求出欲删除的关注的节点数据
		String[] actorInfo = new String[2];
		actorInfo[0] = StringTool.replace(actorid, "'", "''");
		actorInfo[1] = actorType;
		List sql = new ArrayList();
		List flowids = new ArrayList();
		for (int i = 0; i < addNode.size(); i++) {
			String nodeinfo[] = (String[]) addNode.get(i);
			String actordata = new NodeActorDao().getActorData(nodeinfo[0],
					nodeinfo[1]);
			Object[] actors = StringTool.strToArray(actordata);
			flowids.add(nodeinfo[0].toString());
			List asc = new ArrayList();
			// A node with no stored pairs gets a fresh array: a default head plus a single pair
			// for this participant.
			if (actors.length < 3 || ((Object[]) actors[2]).length <= 0) { // 如果参与者数据不存在(原为空)
				List s = new ArrayList();
				s.add("0");
				asc.add("1");
				asc.add(s);
				List str = new ArrayList();
				str.add(actorInfo);
				asc.add(str);
				actors = asc.toArray();
			} else { // 如果原有参与者数据存在
				asc.add(0, actors[0]);
				asc.add(1, actors[1]);
				List strr = new ArrayList();
				String[][] sn = (String[][]) actors[2];
				for (int j = 0; j < sn.length; j++) {
					strr.add(sn[j]);
				}
				// Otherwise the participant is appended after the existing pairs. No check is made
				// for an existing pair with the same id and type.
				strr.add(actorInfo);
				asc.add(strr);
				actors[2] = asc.toArray()[2];
			}
			if (actors[1] instanceof String[]) {
				String llLogoutOrgCondition[] = (String[]) actors[1];
				if (llLogoutOrgCondition.length > 2) {
					llLogoutOrgCondition[1] = StringTool.replace(
							llLogoutOrgCondition[1], "'", "''");
					llLogoutOrgCondition[2] = StringTool.replace(
							llLogoutOrgCondition[2], "'", "''");
					actors[1] = llLogoutOrgCondition;
				}
			}
			String str = StringTool.arrayToStr(actors).toString(); // 回转数组，欲更新的参与者数据
			String sq = getSqlHelper("defaultds").getActorNodeUpdateSql(
					nodeinfo[0], nodeinfo[1], str); // 当前数据的update语句
			sql.add(sq);
		}
		for (int i = 0; i < calNode.size(); i++) {
			String nodeinfo[] = (String[]) calNode.get(i);
			String actordata = new NodeActorDao().getActorData(nodeinfo[0],
					nodeinfo[1]);
			Object[] actors = StringTool.strToArray(actordata);
			flowids.add(nodeinfo[0].toString());
			// For a removed node, every pair except the one matching both actorid and actorType is
			// kept.
			String[][] sn = (String[][]) actors[2];
			List strr = new ArrayList();
			for (int j = 0; j < sn.length; j++) {
				// 去掉当前参与者，保留其他参与者
				if (sn[j][0].equals(actorid) && sn[j][1].equals(actorType)) {
					continue;
				} else {
					strr.add(sn[j]);
				}
			}

			List asc = new ArrayList();
			asc.add(0, actors[0]);
			asc.add(1, actors[1]);
			asc.add(strr);
			actors[2] = asc.toArray()[2];
			if (actors[1] instanceof String[]) {
				String llLogoutOrgCondition[] = (String[]) actors[1];
				if (llLogoutOrgCondition.length > 2) {
					llLogoutOrgCondition[1] = StringTool.replace(
							llLogoutOrgCondition[1], "'", "''");
					llLogoutOrgCondition[2] = StringTool.replace(
							llLogoutOrgCondition[2], "'", "''");
					actors[1] = llLogoutOrgCondition;
				}
			}
			String str = StringTool.arrayToStr(actors).toString(); // 回转数组，欲更新的参与者数据
			String sq = getSqlHelper("defaultds").getActorNodeUpdateSql(
					nodeinfo[0], nodeinfo[1], str); // 当前数据的update语句
			sql.add(sq);
		}

		try {
			// All UPDATE statements are sent in one call. flowids has one entry per changed node,
			// so a flow with several changed nodes gets afterModify more than once.
			DbOper.executeNonQuery("defaultds", sql);
			for (int i = 0; i < flowids.size(); i++) {
				Flow.afterModify(flowids.get(i).toString());
			}
			return true;
		} catch (SQLException e) {
			this.daoLogger.error(e.getMessage());
			return false;
		}

	}

	/**
	 * 查询参与者关注节点数据，此为包含所有列的数据
	 * 
	 * @param actorid
	 *            参与者id
	 * @param actorType
	 *            参与者类型
	 * @return 指定用户指定类型的所有关注节点数据
	 */
	public List getActorNodeData(String actorid, String actorType) {
		List actorNodeData = new ArrayList();
		List flowIdData = new ArrayList();
		List flowNodeIdData = new ArrayList();
		List actorData = new ArrayList();
		String sql = getSqlHelper("defaultds").getSelectActorNodeSql(actorid,
				actorType);
		try {
			// Builds three parallel lists of actordata, flowid and flownodeid, which getActorNode
			// pairs up by index. On a SQL error the error is only logged, and the returned list
			// may hold fewer than three lists.
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				actorData.add(rs.getString("actordata"));
				flowIdData.add(rs.getString("flowid"));
				flowNodeIdData.add(rs.getString("flownodeid"));
			}
			actorNodeData.add(actorData);
			actorNodeData.add(flowIdData);
			actorNodeData.add(flowNodeIdData);
			return actorNodeData;
		} catch (SQLException e) {
			this.daoLogger.error(e.getMessage());
		}
		return actorNodeData;
	}

	/**
	 * 获取特定行的数据
	 * 
	 * @param flowid
	 *            流程编号
	 * @param flownodeid
	 *            流程内节点编号
	 * @return 参与者数据
	 */
	public String getActorData(String flowid, String flownodeid) {
		String sql = getSqlHelper("defaultds").getSelectNodeActorSql(flowid,
				flownodeid); // 查询指定流程节点的参与者数据
		// Stays "" when no row matches or the query fails, so callers can't tell these cases
		// apart.
		String nodeActor = "";
		try {

			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next()) {
				nodeActor = rs.getString("actordata");
			}
		} catch (SQLException e) {
			this.daoLogger.error(e.getMessage() + "\nsql为：" + sql);
		}
		return nodeActor;
	}

	private String queryActorData(String flowid, String flownodeid) {
		String sql = getSqlHelper("defaultds").getSelectNodeActorSql(flowid,
				flownodeid);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// A null actordata column becomes "" through nullToStr, which keeps null reserved for
			// the error case.
			return rs.next() ? StringTool.nullToStr(rs.getString("actordata")) : "";
		} catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\nsql为：" + sql);
			return null;
		}
	}

	/**
	 * 检查参与者关系里面可能需要增加的关注节点(如数据库中没存储该节点的关注数据，则需增加)
	 * 
	 * @param nodedata
	 *            查询出的关注节点数据
	 * @param selectNode
	 *            欲更新的关注节点数据
	 * @return 在selectNode中而不在nodedata中的节点列表
	 */
	public List checkANotInB(Object[] nodedata, Object[] selectNode) {
		List midNode = new ArrayList();
		// Both arrays are read from index 1, so element 0 of each is ignored. Nodes match on flow
		// id and node id together. For example, with selectNode {h, [f1,3], [f2,5]} and nodedata
		// {h, [f1,3]}, the result is [[f2,5]].
		for (int i = 1; i < selectNode.length; i++) {
			boolean isHave = false;
			String nodeinfo[] = (String[]) selectNode[i];
			for (int j = 1; j < nodedata.length; j++) {
				String[] nodeDatainfo = (String[]) nodedata[j];
				if (nodeDatainfo[0].equals(nodeinfo[0])
						&& nodeDatainfo[1].equals(nodeinfo[1])) {
					isHave = true;
					break;
				} else {
					isHave = false;
				}
			}
			if (!isHave) {
				midNode.add(nodeinfo);
			}
		}
		return midNode;
	}

	/**
	 * 检查指定行是否有数据
	 * 
	 * @param flowid
	 *            流程编号
	 * @param flownodeid
	 *            流程节点id
	 * @return 无数据（或查询出错）时为true，否则为false
	 */
	public boolean isHaveActorData(String flowid, int flownodeid) {
		String sql = "select 1 from jxd7_wf_actor where flowid = '"
				+ String.valueOf(flowid).replace("'", "''")
				+ "' and flownodeid =" + flownodeid;
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// The return value is inverted from what the name suggests: a found row gives false,
			// and no row or a query error gives true.
			if (rs.next()) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			this.daoLogger.error(e.getMessage() + "\nsql为：" + sql);
		}
		return true;
	}
}
