/*
 * Turns stored delegation records into substitute actors for a workflow node, and creates, edits
 * and deletes those records. getFlowAgentManager makes an instance and fills flowAgentList through
 * loadFromDB; setAgentToActor then reads that list, so loading must come first. setAgentToActor
 * keeps actors that have no matching delegation and collects each delegate with its type. It then
 * queries the matching users through an SQL filter and labels directly delegated users with the
 * delegating user's name. The static methods write and read delegation rows and their flow-node
 * links through the shared FlowDao.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.organize.model.UserBean;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.dao.FlowDao;
import com.dormetia.pms.platform.workflow.model.FlowAgentBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlowAgentManager extends BaseClass
{

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance and by the static methods, and created once when the class is
     * initialised.
     */
    protected static FlowDao dao = FlowDao.createInstance();

    private String flowId;

    /**
     * Holds the FlowAgent objects built by loadFromDB; it stays null until a load gets a non-null
     * DAO result, and setAgentToActor dereferences it without a check.
     */
    private List flowAgentList;

    public static FlowAgentManager getFlowAgentManager(String id)
    {
        // A null or empty id returns null instead of an empty manager, so callers must check the
        // result before calling setAgentToActor.
        if (id == null || id.length() == 0)
        {
            return null;
        }

        FlowAgentManager flowAgentManager = new FlowAgentManager();
        flowAgentManager.loadFromDB(id);

        return flowAgentManager;
    }

    public void loadFromDB(String id)
    {
        List modeList = dao.getFlowAgent(id);
        // When the DAO returns null, the list is left as it was, possibly still null.
        if (modeList != null)
        {
            // 产生Container
            if (flowAgentList == null)
            {
                flowAgentList = new ArrayList();
            }
            // Entries are appended, not replaced, so a second loadFromDB call keeps the earlier
            // objects and repeats any rows loaded again.
            for (int i = 0; i < modeList.size(); i++)
            {
                FlowAgentBean model = (FlowAgentBean) modeList.get(i);
                FlowAgent flowAgent = new FlowAgent();
                flowAgent.load(model);
                flowAgentList.add(flowAgent);
            }
        }
    }

    /**
     * Returns a new map in which each actor with a matching delegation is replaced by its
     * delegates' users; kept actors keep their original values, while delegates map to User
     * objects. When the forbiddenagent config is "1", the input map itself is returned untouched.
     */
    public Map setAgentToActor(int nodeId, Map actors)
    {
        if ("1".equals(Global.getConfig("forbiddenagent")))
        {
            return actors;
        }
        Map map = new HashMap();
        boolean isHaveAgent = false;
        Map agentMap = new HashMap();
        Map agentSourceMap = new HashMap();
        // if was agenter the source for others,then in this section only other
        // users will process,as their agenter..
        for (Iterator it = actors.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            isHaveAgent = false;
            for (int j = 0; j < flowAgentList.size(); j++)
            {
                FlowAgent flowAgent = (FlowAgent) flowAgentList.get(j);
                {
                    // A stored node id of -1 matches every node. An actor with several delegations
                    // adds all of them, and if two actors delegate to the same target, the later
                    // source overwrites the earlier one in agentSourceMap.
                    if (flowAgent.getNodeId() == nodeId || flowAgent.getNodeId() == -1)
                    {
                        if (flowAgent.getAgentFrom().equals(entry.getKey().toString()))
                        {
                            agentMap.put(flowAgent.getAgentTo(), String.valueOf(flowAgent.getAgentToType()));
                            agentSourceMap.put(flowAgent.getAgentTo(), flowAgent.getAgentFrom());
                            isHaveAgent = true;
                        }
                    }
                }
            }
            if (!isHaveAgent)
            {
                // if there no agent settings for this user,then put this user
                // to list for this
                // node,or this user will no effect
                map.put(entry.getKey(), entry.getValue());
            }
        }
        List users = new ArrayList();
        List depts = new ArrayList();
        List roles = new ArrayList();
        for (Iterator it = agentMap.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            // Codes other than 0, 1 and 2 match no case, so that delegate is dropped from the
            // query.
            int type = Integer.parseInt(entry.getValue().toString());
            switch (type)
            {
            case 0:
                // user
                users.add(entry.getKey().toString());
                break;
            case 1:
                // role
                roles.add(entry.getKey().toString());
                break;
            case 2:
                // org
                depts.add(entry.getKey().toString());
                break;
            }
        }

        TreeMap treemap = new TreeMap();
        // Each branch below appends a condition followed by " OR ". With users and roles both
        // present, the buffer holds "<user condition> OR EXISTS(... <role condition>) OR " before
        // trimming.
        StringBuffer filterBuffer = new StringBuffer(1024);
        // Nothing is ever appended, so User.getUser receives an empty attach table.
        StringBuffer userAttachTableBuffer = new StringBuffer(256);
        boolean hasAgentUser = false;

        if (users.size() > 0)
        {
            hasAgentUser = true;
            filterBuffer.append(DbOper.toIn1000Sql("U.USERID", users)).append(" OR ");
        }

        if (depts.size() > 0)
        {
            hasAgentUser = true;
            filterBuffer.append(DbOper.toIn1000Sql("U.DEPTID", depts)).append(" OR ");

        }

        if (roles.size() > 0)
        {
            hasAgentUser = true;
            filterBuffer.append("EXISTS(SELECT 1 FROM [S].JXD7_XT_USERROLE R_R_ WHERE U.USERID=R_R_.USERID AND ");
            filterBuffer.append(DbOper.toIn1000Sql("R_R_.ROLEID", roles));
            filterBuffer.append(") OR ");
        }

        // When no delegate was collected, no query runs and only the undelegated actors are
        // returned.
        if (hasAgentUser)
        {
            if (filterBuffer.length() > 0)
            {
                // 加上括弧并去除最后面的OR关键字
                filterBuffer.insert(0, "(");
                // Removes the trailing " OR ", which is 4 characters, so "(A OR B OR " becomes "(A
                // OR B" before the closing parenthesis is added.
                filterBuffer.setLength(filterBuffer.length() - 4);
                filterBuffer.append(")");
            } else
            {
                // 没有任何符合条件SQL(nver)
                filterBuffer.append(" 1<>1 ");
            }

            String filter = filterBuffer.toString();
            String userAttachTable = userAttachTableBuffer.toString();
            String userAttachLimit = "";

            treemap = User.getUser(filter, userAttachTable, userAttachLimit);

            for (Iterator it = treemap.keySet().iterator(); it.hasNext();)
            {
                String userId = (String) it.next();
                User user = new User();
                user.init((UserBean) treemap.get(userId));
                // agentSourceMap is keyed by the delegation target id. Users found only through a
                // role or department target therefore find no source here and get no 委托 label.
                String soucreId = (String) agentSourceMap.get(userId);
                if (!StringTool.isEmpty(soucreId))
                {
                    User sourceUser = User.getUser(soucreId);
                    if (sourceUser != null)
                    {
                        // For delegate B acting for A, the display name becomes "B(A委托)".
                        String displayName = new StringBuilder(String.valueOf(user.getName())).append("(").append(sourceUser.getName()).append("委托)").toString();
                        user.setDisplayName(displayName);
                    }
                }
                // A delegate user overwrites any actor with the same id that was kept by the first
                // loop.
                map.put(userId, user);
            }
        } 

        return map;
    }

    public static boolean createAgent(int fromType, String from, String to,
            String flows, String nodes, String startTime, String endTime,
            String reson, int agentType) throws Exception
    {
        // Saves one delegation row per comma-separated entry in to, each with a new Guid and a
        // target type from FlowActor.checkGuidOfUDR. agentType 1 also requires flows.
        if (from == null || to == null || to.length() <= 0
                || startTime == null || endTime == null || reson == null)
        {
            throw new Exception("必须填写所有的代理信息，不可为空");
        }
        if (agentType == 1)
        {
            if (flows == null || flows.length() == 0)
            {
                throw new Exception("必须指定需要代理的流程");
            }
        }
        String[] arrTo = to.split(",");
        for (int i = 0; i < arrTo.length; i++) // 如果绑定了多个人
        {
            FlowAgentBean model = new FlowAgentBean();
            model.setAgengtId(Guid.create());
            model.setAgentType(agentType);
            model.setAgentFrom(from);
            model.setAgentFromType(fromType);
            model.setAgentTo(arrTo[i]);
            model.setAgentToType(FlowActor.checkGuidOfUDR(arrTo[i]));
            model.setStartTime(startTime);
            model.setEndTime(endTime);
            model.setReson(reson);
            dao.saveFlowAgent(model, DataModify.NEW);
            // Flow links are saved only when both flows and nodes are non-empty. They are paired
            // by position, so nodes needs at least as many entries as flows, or indexing past
            // arrFlowNode throws ArrayIndexOutOfBoundsException.
            if (flows != null && flows.length() > 0 && nodes != null && nodes.length() > 0)
            {
                String[] arrFlow = flows.split(",");
                String[] arrFlowNode = nodes.split(",");
                for (int j = 0; j < arrFlow.length; j++)
                {
                    dao.saveAgentFlow(model.getAgengtId(), arrFlow[j],
                            arrFlowNode[j], DataModify.NEW);
                }
            }
        }
        return true;
    }

    /**
     * flows为委托流程 nodes为对应的流程节点 startTime为委托开始时间 endTime为委托结束时间
     * reson为委托原因说明
     */
    public static boolean modifyAgent(String agentId, String flows,
            String nodes, String startTime, String endTime, String reson)
            throws Exception
    {
        // nodes must be non-null here even though flows may be null. Whether flows is required is
        // decided by the stored agentType, not by a parameter.
        if (agentId == null || startTime == null || endTime == null
                || reson == null || nodes == null)
        {
            throw new Exception("必须填写所有的代理信息，不可为空");
        }

        // 获取该委托对象并做相应修改
        List list = dao.loadAgentInfoById(agentId);

        // Only the first returned row is edited; an empty result throws below.
        if (list.size() > 0)
        {
            FlowAgentBean model = (FlowAgentBean) list.get(0);// 取出委托，对其相应信息进行修改
            if (model.getAgentType() == 1)
            {
                if (flows == null || flows.length() == 0)
                {
                    throw new Exception("部分代理必须设置要代理的流程节点数据信息");
                }
            }
            // 不能修改被代理人
            model.setStartTime(startTime);
            model.setEndTime(endTime);
            model.setReson(reson);

            FlowAgent flowAgent = new FlowAgent();
            flowAgent.load(model);
            flowAgent.modify();
            flowAgent.save();
            dao.saveAgentFlow(agentId, "-1", "-1", DataModify.DELETE);// 先删除此委托已设置的流程
            // If flows is empty after the delete, the delegation is left with no flow links. Both
            // paths return true, so failures surface only as exceptions.
            if (flows != null && flows.length() > 0)
            {
                String[] arrFlow = flows.split(",");
                String[] arrFlowNode = nodes.split(",");
                for (int j = 0; j < arrFlow.length; j++)
                {
                    dao.saveAgentFlow(model.getAgengtId(), arrFlow[j],
                            arrFlowNode[j], DataModify.NEW);// 添加新设置的流程
                }
                return true;
            }

        } else
        {
            throw new Exception("找不到需要的代理信息，原因：本代理已被删除或存在异常数据！");
        }
        return true;

    }

    /**
     * 删除委托
     */
    public static boolean delAgent(String agentId) throws Exception
    {
        // A null or empty id does nothing and still returns true.
        if (agentId != null && agentId.length() > 0)
        {
            dao.delFlowAgent(agentId);
        }
        return true;
    }

    /**
     * 根据ID加载委托关系列表
     */
    public static List loadFlowAgentBean(String agentId)
    {
        // This is the same lookup modifyAgent uses, and the DAO's list is returned as is.
        return dao.loadAgentInfoById(agentId);
    }
}
