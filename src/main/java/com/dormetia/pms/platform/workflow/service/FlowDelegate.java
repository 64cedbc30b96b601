/*
 * Records and reports delegations of a workflow node instance. create first asks isDelegate
 * whether the current user already delegated this flow and node instance, and only then stores a
 * new record through the shared DelegateDao. getDelegateInfo reads the stored records back and
 * turns each saved target map into readable names of users, roles and departments. A target map
 * pairs an id with a type code held as text: 0 for a user, 1 for a role, 2 for a department.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.organize.Organize;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.workflow.dao.DelegateDao;
import com.dormetia.pms.platform.workflow.model.FlowDelegateBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 流程代办类
 * 
 */
public class FlowDelegate extends BaseClass {
    private static final long serialVersionUID = 1L;

    /**
     * Created once when the class loads and shared by every static method.
     */
    protected static DelegateDao dao = DelegateDao.createInstance();

    private String delegateId;

    private String flowInstanceId;

    private int nodeInstanceId;

    private String operator;

    private int delegateType; // 代办类型

    private Map delegateTo;

    private String reason;  // 代办原因

    private String backReason;  //回收代办原因

    /**
     * 根据流程实例和节点实例号创建代办
     * 
     * @param flowInstanceId
     * @param nodeInstanceId
     * @param delegateTo
     * @param reason
     */
    public static void create(String flowInstanceId, int nodeInstanceId,
            Map delegateTo, String reason) throws Exception {
        // The duplicate check is per current user, so a repeat by the same user for the same flow
        // and node instance throws.
        if (!isDelegate(flowInstanceId, nodeInstanceId)) {
            FlowDelegateBean model = new FlowDelegateBean();
            model.setDelegateId(Guid.create());
            model.setFlowInstanceId(flowInstanceId);
            model.setNodeInstanceId(nodeInstanceId);
            // The operator is the logged-in user, the same key isDelegate checks.
            model.setOperator(User.getCurrentUser().getId());
            // The target map is stored as JSON text, which getDelegateInfo later parses back.
            model.setDelegateTo(BeanTool.toJson(delegateTo));
            model.setReason(reason);
            model.setCreateTime(Calendar.getInstance().getTime());
            dao.createDelegate(model);
        } else {
            throw new Exception("不能重复创建代办！");
        }
    }
    
    /**
     * 删除代办
     * @param model
     */
    public static void delete(FlowDelegateBean model) {
    	
    }
    
    /**
     * 代办回收
     * @param model
     */
    public static void callback(FlowDelegateBean model) {
    	
    }

    /**
     * 判断代办是否存在
     * 
     * @param flowInstanceId
     * @param nodeInstanceId
     * @return
     */
    public static boolean isDelegate(String flowInstanceId, int nodeInstanceId) throws Exception {
        // Builds a query bean keyed by flow instance, node instance and current user, and lets the
        // DAO decide whether a matching delegation exists.
        FlowDelegateBean model = new FlowDelegateBean();
        model.setFlowInstanceId(flowInstanceId);
        model.setNodeInstanceId(nodeInstanceId);
        model.setOperator(User.getCurrentUser().getId());
        return dao.isDelegate(model);
    }
    
    /*
     * 查询流程代办信息
     */
   
    public static List<Map<String, String>> getDelegateInfo(String flowInstanceId, int nodeInstanceId) throws Exception  {
    	//初始化结果列表
    	List<Map<String, String>> delegateList = new ArrayList<Map<String, String>>();
    	//取到Dao层代办基础信息
    	List<Map<String, String>> list = dao.getDelegateInfo(flowInstanceId, nodeInstanceId);
    	//循环处理数据
    	for (int i = 0; i <list.size(); i++) {
    		// Each row supplies the operator id under "operator" and the stored target map text
    		// under "delegateto".
    		Map<String,String> map = list.get(i);
    		//获取操作人名称
    		String operator = map.get("operator");
    		User user = User.getUser(operator);
    		String operatorName = user.getName();
    		//获取受托人名称
    		String delegateto = map.get("delegateto");
    		// Stored text may be wrapped as new java.util.HashMap(...); the wrapper prefix and
    		// every ')' are removed before BeanTool.parse, whose result is cast to HashMap.
    		delegateto = delegateto.replace( "new java.util.HashMap(","").replace(")","");
    		//初始化受托人名称
    		String delegateToName = "";
			HashMap delegateMap = (HashMap) BeanTool.parse(delegateto);
			for (Iterator it = delegateMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry)it.next();
				String delegateToId = (String) entry.getKey();
				// Each value must be a String holding the type code; a non-numeric code throws and
				// aborts the whole lookup.
				int delegateToType = Integer.parseInt((String)entry.getValue());
				// Codes other than 0, 1 and 2 add nothing; names are comma-joined in HashMap
				// iteration order, so a user and a role give the user's name, a comma, then the
				// role name with its role suffix.
				switch(delegateToType){
				  case 0: //用户
					  delegateToName += (delegateToName.length() > 0 ? "," : "") + User.getUser(delegateToId).getName();
						break;
				  case 1: //角色
					  delegateToName += (delegateToName.length() > 0 ? "," : "") + Role.getRole(delegateToId).getName()+"(角色)";
						break;
				  case 2: //部门
					  delegateToName += (delegateToName.length() > 0 ? "," : "") + Organize.getOrganize(delegateToId).getName()+"(部门)";
						break;
				 }
			}
			// Each output entry holds the operator name, the joined target names and an info line
			// of the form operator->targets.
			Map<String,String> newMap = new HashMap<String, String>();
			newMap.put("operatorName", operatorName);
			newMap.put("delegateToName", delegateToName);
			newMap.put("info",operatorName+"->"+delegateToName);
			delegateList.add(newMap);
		 }
		return delegateList;
    }
    
}
