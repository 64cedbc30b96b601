/*
 * Reads a flow node's actor setup from a JSON array and turns it into the users, or the roles and
 * organizations, that may act on a node of a running flow. load fills the id-to-type actor map,
 * the option flags and the scope settings. getOriginalActors sorts configured entries (or the
 * node's own actors when the target node limits groups) into user, department and role id lists.
 * It then either builds a SQL filter and queries users, or looks roles and organizations up
 * directly. getResource fills creator, sender and instance values into every SQL fragment first,
 * and the lookups see only the state that load has set.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.Organize;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.organize.model.UserBean;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.dao.FlowDao;
import com.dormetia.pms.platform.workflow.model.FlowActorBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONArray;

/**
 * 流程应用的操作人列表
 */
public class FlowActorList extends FlowActor {
	protected static FlowDao dao = FlowDao.createInstance();
	private static final long serialVersionUID = 1L;

	public static final int RES_NONE = 0; // 不过滤
	public static final int RES_CREATE_DEPT = 1; // 流程创建人所在组织机构范围
	public static final int RES_SEND_DEPT = 2; // 发送人所在组织机构范围

	// 是否可以多选
	private boolean moreSelect;

	// 是否定义到操作人
	private boolean appointToUser = true;

	// 是否限定单唯一操作者
	private boolean singleOperator = false;

	// 预筛选条件，非检索的动态限制条件。定义了最基本的范围。
	private String limit;

	// 指定人员时，用户信息的扩展信息表
	private String attachTable;

	// 指定人员时，用户信息的扩展信息表的过滤限制
	private String attachLimit;

	// 结构为 项ID,类型 的项目列表
	private Map actors;

	@Override
	public void load(FlowActorBean model) {
		// A new map on each load drops entries from any earlier load.
		actors = new HashMap();

		try {
			JSONArray jso = model.getData();
			// With fewer than three elements every field keeps its default. Layout: [0] "1" allows
			// multi-select, [1] scope code or an array starting with it, [2] list of [id, type]
			// pairs, [3] "0" means resolve to users (any other value means roles/organizations),
			// [4] "1" means a single operator.
			if (jso.size() >= 3) {
				moreSelect = "1".equals(jso.getString(0));
				// 过滤类型
				Object limitData = jso.get(1);
				String limit;
				// Code "3" must arrive as an array, because its extra table and limit sit at
				// positions 1 and 2; as a plain string the cast below throws and the catch ends
				// the load there.
				if (limitData instanceof net.sf.json.JSONArray) {
					limit = ((net.sf.json.JSONArray) limitData).getString(0);
				} else
					limit = (String) limitData;

				// The bracketed tokens stay in the SQL text until getResource swaps in the real
				// department ids at lookup time.
				if ("1".equals(limit)) {
					// 流程创建人所在组织机构范围
					this.limit = "U.DEPTID='[flow.creater.deptId]'";
				} else if ("2".equals(limit)) {
					// 发送人所在组织机构范围
					this.limit = "U.DEPTID='[flow.sender.deptId]'";
				} else if ("3".equals(limit)) {
					this.attachTable = ((net.sf.json.JSONArray) limitData).getString(1);
					this.attachLimit = ((net.sf.json.JSONArray) limitData).getString(2);
				}

				// 数据项
				JSONArray actorsData = jso.getJSONArray(2);
				for (int i = 0; i < actorsData.size(); i++) {
					JSONArray actorData = actorsData.getJSONArray(i);
					// A repeated id keeps only the type from its last pair.
					actors.put(actorData.getString(0), actorData.getString(1));
				}

				if (jso.size() >= 4) {
					appointToUser = "0".equals(jso.getString(3));
				}

				if (jso.size() >= 5) {
					// 是否设置单唯一操作者
					singleOperator = "1".equals(jso.getString(4));
				}
			}
		} catch (Exception e) {
			// Parse errors are printed and swallowed, so fields set before the error keep their
			// values and the rest keep defaults.
			e.printStackTrace();
		}
	}

	/**
	 * 获取原始操作者
	 * 
	 * @return 原始操作者
	 */
	@Override
	public Map getOriginalActors(FlowInstance flowInstance, int nodeInstanceId) {
		// -1 as target node means node-level group limits are never consulted.
		return getOriginalActors(flowInstance, nodeInstanceId, appointToUser, -1);
	}

	/**
	 * 获取原始操作者
	 * 
	 * @param appointToUser
	 *            是否选择到人
	 * @param flowNodeId
	 *            目标节点
	 * @return 操作者列表
	 */
	private Map getOriginalActors(FlowInstance flowInstance, int nodeInstanceId, boolean appointToUser, int flowNodeId) {
		List users = new ArrayList();
		List deptIds = new ArrayList();
		List roleIds = new ArrayList();
		String limitGroupIds = null;

		if (flowNodeId != -1) {
			limitGroupIds = flowInstance.getTemplet().getNodeById(flowNodeId).limitGroups;
		}

		// 目标节点限定了分组时，使用节点上设置的操作者
		if (!StringTool.isEmpty(limitGroupIds) && !"[]".equals(limitGroupIds)) {
			// 有组选项
			Map actors = dao.getFlowNodeActors_M(flowInstance.getFlowId(), flowNodeId);
			if (actors != null) {
				Iterator it = actors.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					// Types other than user, role or department are skipped; a non-numeric type
					// throws out of this method.
					int type = Integer.parseInt(entry.getValue().toString());
					switch (type) {
					case ACTOR_USER:
						users.add(entry.getKey().toString());
						break;
					case ACTOR_ROLE:
						roleIds.add(entry.getKey().toString());
						break;
					case ACTOR_DEPT:
						deptIds.add(entry.getKey().toString());
						break;
					}
				}
			}
		} else {
			if (actors != null) {
				Iterator it = actors.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					int type = Integer.parseInt(entry.getValue().toString());
					switch (type) {
					case ACTOR_USER:
						users.add(entry.getKey().toString());
						break;
					case ACTOR_ROLE:
						roleIds.add(entry.getKey().toString());
						break;
					case ACTOR_DEPT:
						deptIds.add(entry.getKey().toString());
						break;
					}
				}
			}
		}

		Map resultUsers = new HashMap();

		// 筛选的时候去处理动态SQL
		String userAttachTable = getResource(flowInstance, nodeInstanceId, attachTable);
		String userAttachLimit = getResource(flowInstance, nodeInstanceId, attachLimit);

		if (appointToUser) {
			// 1.指定到人员
			TreeMap treemap = new TreeMap();

			// Each id list adds one clause ending in " OR ", so the clauses are OR-joined.
			StringBuffer filterBuffer = new StringBuffer(1024);
			// 1.1.个人
			if (users.size() > 0) {
				filterBuffer.append(DbOper.toIn1000Sql("U.USERID", users)).append(" OR ");
			}

			// 1.2.机构
			if (deptIds.size() > 0) {
				filterBuffer.append(DbOper.toIn1000Sql("U.DEPTID", deptIds)).append(" OR ");
			}
			// 1.3.角色
			if (roleIds.size() > 0) {
				// Matches users who hold any listed role, through the user-role table.
				filterBuffer.append("EXISTS(SELECT 1 FROM [S].JXD7_XT_USERROLE R_R_ WHERE U.USERID=R_R_.USERID AND ");
				filterBuffer.append(DbOper.toIn1000Sql("R_R_.ROLEID", roleIds));
				filterBuffer.append(") OR ");
			}
			// With no configured actors, a missing limit gives "1=2", which matches nobody;
			// otherwise the limit alone sets the range.
			if (filterBuffer.length() <= 0) {
				if (limit == null || limit.length() == 0) {
					// 一个都不选
					filterBuffer.append("1=2");
				} else
					filterBuffer.append(limit);
			} else {
				filterBuffer.insert(0, "(");
				// Cuts the trailing " OR " (4 chars): "(U.USERID IN (...) OR " becomes "(U.USERID
				// IN (...)", then ")" and an optional " AND (limit)" are added.
				filterBuffer.setLength(filterBuffer.length() - 4);
				filterBuffer.append(")");
				if (limit != null && limit.length() != 0)
					filterBuffer.append(" AND (").append(limit).append(")");
			}
			String filter = null;
			// 每次都进行动态转换
			filter = getResource(flowInstance, nodeInstanceId, filterBuffer.toString());
			// Results are keyed by user id, and each bean is wrapped in a User object.
			treemap = User.getUser(filter, userAttachTable, userAttachLimit);
			Iterator it = treemap.keySet().iterator();
			while (it.hasNext()) {
				String userId = (String) it.next();
				User user = new User();
				user.init((UserBean) treemap.get(userId));
				resultUsers.put(userId, user);
			}

			return resultUsers;
		}
		// 选择角色/机构
		else {
			// 角色
			if (roleIds.size() > 0) {
				List roles;
				try {
					// A failing role lookup yields no roles instead of an error.
					roles = Role.getRoles(roleIds, userAttachTable, userAttachLimit);
				} catch (Exception exp) {
					roles = new ArrayList();
				}
				int len = roles.size();
				for (int i = 0; i < len; i++) {
					Role role = (Role) roles.get(i);
					resultUsers.put(role.getId(), role);
				}
			}

			// 机构
			if (deptIds.size() > 0) {
				List depts;
				try {
					depts = Organize.getOrganizes(deptIds, userAttachTable, userAttachLimit);
				} catch (Exception exp) {
					depts = new ArrayList();
				}
				int len = depts.size();
				for (int i = 0; i < len; i++) {
					Organize organize = (Organize) depts.get(i);
					resultUsers.put(organize.getId(), organize);
				}
				// Returns the same map as the final return below.
				return resultUsers;
			}
		}
		return resultUsers;
	}

	@Override
	public Map getActors(FlowInstance flowInstance, int nodeInstanceId, int newNodeId) {
		// Users resolved for the target node go on to the four-argument getActors; in
		// role/organization mode the original actors are returned as they are.
		if (this.appointToUser) {
			return getActors(flowInstance, nodeInstanceId,
					getOriginalActors(flowInstance, nodeInstanceId, true, newNodeId), newNodeId);
		} else {
			return getOriginalActors(flowInstance, nodeInstanceId, false, newNodeId);
		}
	}

	/**
	 * 获取最终操作者(始终选择到人)
	 * */
	public Map getFinalActors(FlowInstance flowInstance, int nodeInstanceId, int newNodeId) {
		// Always resolves to users, whatever appointToUser says.
		return getActors(flowInstance, nodeInstanceId,
				getOriginalActors(flowInstance, nodeInstanceId, true, newNodeId), newNodeId);
	}

	public boolean isMoreSelect() {
		return moreSelect;
	}

	private String getResource(FlowInstance flowInstance, int nodeInstanceId, String sql) {
		String sqlFilter = sql;
		Map replace = new HashMap();

		String createUserId = flowInstance.getCreateUserId();
		replace.put("[flow.creater.id]", createUserId);
		User createUser = flowInstance.getCreateUser();
		// Without a creator User, [flow.creater.deptId] stays unreplaced in the SQL.
		if (createUser != null) {
			replace.put("[flow.creater.deptId]", createUser.getDeptId());
		}
		// Sender values are filled only for an existing node instance, or at flow creation (-1)
		// when a current user exists; otherwise the sender tokens remain in the text.
		if ((nodeInstanceId == -1 && User.getCurrentUser() != null) || (nodeInstanceId > -1)) {
			// 发送人
			User sendUser;
			String sendUserId;
			if (nodeInstanceId == -1) { // 流程新建立的时候采用当前用户(发送人)
				sendUser = User.getCurrentUser();
				sendUserId = sendUser.getId();
			} else {
				// 已经在执行的流程需要采用发送人
				FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
				sendUserId = nodeInstance.getCreateUserId();
				sendUser = nodeInstance.getCreateUser();
			}
			replace.put("[flow.sender.deptId]", sendUser.getDeptId());
			replace.put("[flow.sender.id]", sendUserId);
		}
		// Fixed tokens are replaced first, then instance values, then keyword handling.
		sqlFilter = StringTool.replace(sqlFilter, replace);
		sqlFilter = flowInstance.replace(sqlFilter);
		sqlFilter = StringTool.replaceKeyWord(sqlFilter);// 帮助识别关键字
		return sqlFilter;
	}

	/**
	 * Returns the live map, so changes by callers alter this object's actor setup.
	 */
	public Map getActors() {
		return this.actors;
	}

	public boolean isAppointToUser() {
		return appointToUser;
	}

	public String getAttachLimit() {
		return attachLimit;
	}

	public String getAttachTable() {
		return attachTable;
	}

	public String getLimit() {
		return limit;
	}

	public boolean isSingleOperator() {
		return this.singleOperator;
	}
}
