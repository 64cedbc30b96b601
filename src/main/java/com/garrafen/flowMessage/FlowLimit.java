/*
 * Decides whether the current user may act on a workflow node: getUserLimit returns 1 only when
 * both the flow and node run status read "0" and checkReceiverUser matches the user. The user is
 * matched against the node's receivers by department, role or user. Ids reach the SQL through
 * escapeLiteral.
 */
package com.garrafen.flowMessage;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.Organize;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.workflow.service.FlowActor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

public class FlowLimit {
	
	
	
	/**
	 * 判断是否有权限显示状态信息
	 * @param flowMap
	 * @return
	 */
	public static int getUserLimit(Map<String,String> flowMap){
		int showStutus = 0;
		// A missing key or any other value, including null, leaves the result at 0; the database
		// is queried only after both checks pass.
		if(flowMap.containsKey("flow_runstatus") && "0".equals(flowMap.get("flow_runstatus"))){
			if(flowMap.containsKey("node_runstatus") && "0".equals(flowMap.get("node_runstatus"))){
				boolean isReceiver = checkReceiverUser(flowMap.get("flowInstanceid"), flowMap.get("nodeid"));
				if(isReceiver){
					showStutus = 1;
				}
			}
		}
		return showStutus;
	}
	
	/**
	 * 检查当前用户是否为节点接收人
	 * @param flowInstanceId
	 * @param nodeInstanceId
	 * @return
	 */
	private static boolean checkReceiverUser(String flowInstanceId,String nodeInstanceId){
		boolean result = false;
		User currentUser = User.getCurrentUser();
		String currentUserId =  currentUser.getId();
		// 如果当前用户是正在处理人
		String timeSql = "SELECT ENDTIME from JXD7_WF_OPERATOR WHERE OPERATOR='"+escapeLiteral(currentUserId)+"' AND FLOWINSTANCEID ='"+escapeLiteral(flowInstanceId)+"' AND NODEINSTANCEID='"+escapeLiteral(nodeInstanceId)+"'";
		RowSet timeRs;
		boolean timeResult = false;
		try
		{
			// Only the first matching row is read; an SQLException is printed and leaves
			// timeResult false, so the receiver check below still runs.
			timeRs = DbOper.executeQuery(timeSql);
			if (timeRs.next())
			{
				String endtime = timeRs.getString("ENDTIME");
				// An ENDTIME that is null, empty or the text "null" means the user has not
				// finished this node yet.
				if(endtime==null||"".equals(endtime)||"null".equalsIgnoreCase(endtime)){
					timeResult = true;
				}else{
					timeResult = false;
				}
			}
		}
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}
		// The receiver lookup runs only when no open operator row was found for the user;
		// otherwise result stays false.
		if(!timeResult){
			//查询流程接收人列表
			String sql = "SELECT OPERATOR,TYPE from JXD7_WF_RECEIVER WHERE FLOWINSTANCEID ='"+escapeLiteral(flowInstanceId)+"' AND NODEINSTANCEID='"+escapeLiteral(nodeInstanceId)+"'";
			RowSet rs = null;
			List<Map<String,String>> receList = new ArrayList<Map<String,String>>();
			try {
				rs = DbOper.executeQuery(sql);
				while(rs.next()){
					Map<String,String> map = new HashMap<String,String>();
					map.put("operator", rs.getString("OPERATOR"));
					map.put("type", rs.getString("TYPE"));
					receList.add(map);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(receList.size()>0){
				// 因为默认可以有多人同时处理流程（某些节点）
				// 因此去判断任意一条数据符合，就算是正在处理人
				// 因此设置符合人数
				int [] resultArr = new int[receList.size()];
				for(int i=0;i<receList.size();i++){
					resultArr[i] = 0;
					Map<String,String> map = receList.get(i);
					if(map.containsKey("type") && map.containsKey("operator")){
						// Integer.parseInt throws NumberFormatException for a null or non-numeric
						// TYPE, and this method does not catch it.
						int type = Integer.parseInt(map.get("type"));
						if(type == FlowActor.ACTOR_DEPT){
							// 判断是否在此部门下
							boolean deptResult = Organize.isMember(map.get("operator"), currentUserId);
							if(deptResult){
								resultArr[i] = 1;
							}
						}else if(type == FlowActor.ACTOR_ROLE){
							// 判断是否在此角色下
							boolean roleResult = Role.isMember(map.get("operator"), currentUserId);
							if(roleResult){
								resultArr[i] = 1;
							}
						}else if(type == FlowActor.ACTOR_USER){
							// 判断是否为此人
							boolean personResult = User.isCurrent(map.get("operator"));
							if(personResult){
								resultArr[i] = 1;
							}
						}
					}
				}
				// Summing the flags counts matching rows; e.g. flags [0,1,0] sum to 1, so one
				// match is enough to return true.
				int resNum = 0;
				for(int res : resultArr){
					resNum += res;
				}
				// 只要大于0，有一条数据符合即可
				if(resNum > 0){
					result = true;
				}
				return result;
			}
		}
		return result;
	}

	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value stays inside its SQL literal, e.g. a'b becomes
		// a''b; null is returned as is and then concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
