/*
 * Runs one instance of a workflow template (Flow). It creates the instance, loads it with its
 * node, form, parameter, child and interface instances through FlowInstanceDao, and saves it in
 * one database session. It moves the instance through submit, return (untread), callback, hang,
 * resume, terminate, complete and revival. Loaded objects are cached in the request session or,
 * without a request context, in a per-thread map, and node instances sit in a list indexed by
 * their node instance id. Most entry points check whether the version field equals "7.2" and then
 * hand over to the methods ending in 72; other instances use the older FlowNode submitToNext and
 * untreadToNext calls. The static syncMap marks an instance id as busy during submit, untread and
 * callback, and openerId with lastopentime works as an edit lock that canOpen checks.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.hussar.core.utils.HussarString;
import com.dormetia.hussar.core.workflow72.bo.IFlowInstance;
import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.PlatformLogger;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.form.model.TreeNodeBean;
import com.dormetia.pms.platform.form.service.cell.Tree;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowChildInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowFormInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowParamInstanceBean;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 流程实例
 */

public class FlowInstance extends BaseObject implements IFlowInstance {
    //在提交流程或者退回流程时使用，防止同时对同一个流程进行操作
    public final static Map<String, String> syncMap = Collections.synchronizedMap(new HashMap<String, String>());

	private static final long serialVersionUID = 1L;
	/**
	 * Single data-access object shared by every instance; the loaders, save, hang, resume,
	 * doc2Run, updateOpener and the untread-reason lookups all go through it.
	 */
	protected static FlowInstanceDao dao = FlowInstanceDao.createInstance();
    private static Logger log = Logger.getLogger(FlowInstance.class);
    
    
    /**
     * Built from Global.getName() when the class loads; setWF_IMGPATH rebuilds it from another
     * root with the same suffix.
     */
    public static String WF_IMGPATH = Global.getName() + "/pms/platform/image/flow/";
	static{
		// Runs once, when the class is first initialised, before any FlowInstance object exists.
		FlowInstanceDao.clearFlowOperInfo();
	}

    /**
     * Session cache keys are this prefix followed by the instance id, e.g. id "abc" is stored
     * under "FLOWINSTANCEabc". The per-thread fallback map in currentContext uses the bare id
     * instead.
     */
    public static final String SESSION_KEY = "FLOWINSTANCE";
	public final static int MAX_NODEINSTANCE_NUM = 30;
	
    /**
     * Leaves every collection null; only the Flow constructor below creates them, so an object
     * built here has no node, parameter or form storage until those fields are set.
     */
    protected FlowInstance()
    {
    }
    /**
     * Creates empty node, parameter, form, interface and child collections and copies the
     * template's name and id. Registering with the template comes last, after all fields are set.
     */
    public FlowInstance(Flow flow)
    {
        nodeInstances = new ArrayList();
        paramInstance = new HashMap();
        formInstance = new HashMap();
        interFaceInstances = new HashMap();
        templet = flow;
        flowName = flow.getFlowName();
        flowId = flow.getId();
        nodeChildInstance = new ArrayList();
        flow.registerEvent(this);        
    } 
    /**
     * Builds a brand-new instance in memory: fresh GUID, NEW modify state, NORMAL data status and
     * running status. It is cached before the start node runs, so code reached from there that
     * calls load(id) gets this object rather than a database copy. Nothing is written to the
     * database here; a later save() inserts it.
     */
    public static FlowInstance create(Flow flow) throws Exception
    {   
    	FlowInstance flowInstance = new FlowInstance(flow);
    	
    	flowInstance.id = Guid.create();
    	flowInstance.dataModify = DataModify.NEW;
    	flowInstance.dataStatus = DataStatus.NORMAL;
    	flowInstance.runStatus = RUNSTATUS_CURRENT;
    	flowInstance.saveToCache();
    	
        flowInstance.createDate = DateTool.parseDate(DateTool.getNow());
        flowInstance.endDate = null;
        flowInstance.version = "7.2";
        
        // A current user must be bound at this point, because its id is read without a null check;
        // the createUser branch below is the only place that tolerates a missing user.
        flowInstance.opener = User.getCurrentUser();
        flowInstance.openerId = User.getCurrentUser().getId();     
        flowInstance.lastopentime = DateTool.getCalendar(new Date());
        // Every template parameter becomes a FlowParamInstance keyed by parameter name and holding
        // the template's value; the setParameter calls below then overwrite or add entries in this
        // map.
        Map map = flow.getParameters();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext())
        {
            Entry entry = (Entry)it.next();
            FlowParameter fp = (FlowParameter)entry.getValue();
            flowInstance.paramInstance.put(fp.getName(), FlowParamInstance.create(flowInstance.id, fp.getName(), fp.getValue()));
        }
        // Because the name is NAME, setParameter also copies the value into the name field and
        // calls modify(), which keeps the NEW state set above.
        flowInstance.setParameter("NAME", "未命名");
        
        
        // STARTTIME is the formatted creation time; ENDTIME starts empty and is not filled
        // anywhere in this class.
        flowInstance.setParameter("STARTTIME", DateTool.formatDateTime(flowInstance.createDate));
        flowInstance.setParameter("ENDTIME", "");       
        
        // With no current user the creator becomes an empty User and STARTUSER is not set here, so
        // it keeps whatever the template supplied.
        User user = User.getCurrentUser();
        if (user != null)
        {
            flowInstance.createUser = user;
            flowInstance.setParameter("STARTUSER", user.getId());            
        }
        else
            flowInstance.createUser = new User();
        // The start node is started only after the parameters are seeded, so it already sees NAME,
        // STARTTIME and STARTUSER.
        flow.getStartNode().start(flowInstance, -1, null);
        flowInstance.fire(AFTER_START);
        // Log code 1 is written on creation; save uses 2 and the delete helpers use 3.
        PlatformLogger.log(flowInstance.getFlowId(), flowInstance.getId(), "流程实例",  1);
        return flowInstance;
    }
    /**
     * Cache first, database second. loadFromDb caches what it reads, so a second load in the same
     * session or thread returns the same object. The result is null when the instance's template
     * Flow cannot be found.
     */
    public static FlowInstance load(String flowInstanceId) throws Exception
    {
        FlowInstance instance = loadFromCache(flowInstanceId);
        if (instance == null)
        {
            instance = loadFromDb(flowInstanceId);
        }
        return instance;
    }
    /**
     * With a request context the object is read from the session under SESSION_KEY + id; without
     * one it is read by bare id from the map held in currentContext for this thread. Returns null
     * when neither holds it.
     */
    public static FlowInstance loadFromCache(String flowInstanceId)
    {
        FlowInstance instance = null;
        if (Global.getContext() != null)
        {
            String key = SESSION_KEY + flowInstanceId;
            instance = (FlowInstance)Global.getContext().getSession(key);
        }
        else
        {
        	Map map = (HashMap)currentContext.get();
        	if (map != null)
        		instance =  (FlowInstance)map.get(flowInstanceId);
        }
        return instance;
    }
    /**
     * Fetches the stored row and builds the object from it; the overload called here also puts the
     * result into the cache.
     */
    public static FlowInstance loadFromDb(String flowInstanceId) throws Exception
    {
        FlowInstanceBean model = dao.getFlowInstance(flowInstanceId);    
        return loadFromDb(model);
    }
    
    /**
     * Same database read as loadFromDb but does not touch the cache, so any cached copy stays as
     * it was.
     */
    public static FlowInstance loadFromDbNotUpdateCache(String flowInstanceId) throws Exception
    {
        FlowInstanceBean model = dao.getFlowInstance(flowInstanceId);    
        return loadFromDbNotUpdateCache(model);
    }

    /**
     * 从数据库中加在流程实例，不会更新缓存
     * <br>封装方法：public static FlowInstance loadFromDbNotUpdateCache(FlowInstanceBean model)<br>
     * <br>使用方法：</p>需要传入FlowInstanceBean对象<br>
     * <br>功能描述：从数据库中加在流程实例，不会更新缓存<br> void<br>
	 */
    public static FlowInstance loadFromDbNotUpdateCache(FlowInstanceBean model) throws Exception
    {
   
        // A missing template makes the whole load return null; the submit, untread and callback
        // entry points turn that null into an exception.
        Flow flow = Flow.getFlow(model.getFlowId());
        if (flow == null) return null;
        // The Flow constructor supplies the empty collections and template link; the steps below
        // fill in the stored state.
        FlowInstance flowInstance = new FlowInstance(flow);
        flowInstance.createDate = model.getCreateDate();
        flowInstance.createUser = User.getUser(model.getCreateUserId());
        flowInstance.dataStatus = model.getDataStatus();
        flowInstance.endDate = model.getEndDate();
        flowInstance.flowId = model.getFlowId();
        flowInstance.flowName = model.getFlowName();
        flowInstance.id = model.getId();
        flowInstance.name = model.getName();
        flowInstance.runStatus = model.getRunStatus();
        flowInstance.opener = User.getUser(model.getOpenerId());
        flowInstance.openerId = model.getOpenerId();
        // parseCal turns the stored text back into a Calendar; save() writes it with
        // DateTool.formatDateTime, so the two formats have to agree.
        flowInstance.lastopentime = DateTool.parseCal(model.getLastopentime());
        // An empty stored version leaves version null, and such instances then take the older,
        // non-"7.2" paths everywhere in this class.
        if (!StringTool.isEmpty(model.getVersion()))
        {
        	flowInstance.version = model.getVersion();
        }
        // Marked SAVED so that save() skips rewriting the instance row unless a later call runs
        // modify().
        flowInstance.dataModify = DataModify.SAVED;
        FlowNodeInstance.loadFlowNodeInstance(flowInstance);
        List list = dao.getFlowFormInstance(model.getId());
        if (list != null && list.size() > 0)
        {
            // Rows are grouped by flow form id: the first row for an id creates the
            // FlowFormInstance and later rows with the same id are added to it. E.g. rows (form 3,
            // A) and (form 3, B) give one entry "3" holding both A and B.
            for (int i = 0; i < list.size(); i++)
            {
                FlowFormInstanceBean ffiModel = (FlowFormInstanceBean)list.get(i);
                FlowFormInstance ffi = (FlowFormInstance)flowInstance.formInstance.get(String.valueOf(ffiModel.getFlowFormId()));
                if (ffi == null)
                {
                    ffi = new FlowFormInstance();
                    ffi.load(ffiModel);
                    flowInstance.formInstance.put(String.valueOf(ffiModel.getFlowFormId()), ffi);
                }
                else
                { // 有可能有多个同一个模版的表单实例在一个流程实例上
                    ffi.loadAddFormInstance(ffiModel.getFormInstanceId());
                }
            }
        }
        // Each stored row becomes one parameter instance keyed by parameter name; if two rows
        // share a name, the later one replaces the earlier.
        list = dao.getFlowParamInstance(model.getId());
        if (list != null && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                FlowParamInstance fpi = new FlowParamInstance();
                FlowParamInstanceBean fpiModel = (FlowParamInstanceBean)list.get(i);
                fpi.load(fpiModel);
                flowInstance.paramInstance.put(fpiModel.getParamName(), fpi);
            }
        }
        
        // Unlike the two lists above, this list and the interface list are iterated without a null
        // check, so the DAO must return an empty list rather than null.
        list = dao.getChildInstance(model.getId());
        for (int i = 0; i < list.size(); i++){
        	FlowChildInstanceBean fncimodel = (FlowChildInstanceBean)list.get(i);
            FlowChildInstance fncInstance = new FlowChildInstance();            
            fncInstance.load(fncimodel);
            flowInstance.nodeChildInstance.add(fncInstance);
        }
        //调用接口
        list = dao.getInterFaceInstance(model.getId());
        // Interface rows are grouped into lists keyed by the string form of their node instance
        // id, e.g. rows for node instances 2, 2 and 5 give key "2" with two rows and "5" with one;
        // getInterFaceInstances reads this map.
        for (int i = 0; i < list.size(); i++){
        	FlowInterFaceInstanceBean interFaceInstance = (FlowInterFaceInstanceBean)list.get(i);
            int nodeInstanceId = interFaceInstance.getNodeInstanceId();
            List interFaceInstances = (List)flowInstance.interFaceInstances.get(String.valueOf(nodeInstanceId));
            if (interFaceInstances==null){
                interFaceInstances = new ArrayList();
                flowInstance.interFaceInstances.put(String.valueOf(nodeInstanceId), interFaceInstances);
            }
            interFaceInstances.add(interFaceInstance);
        }
        return flowInstance;

    }

    /**
     * Finds the instance that owns the given form instance id and loads it through
     * loadFromDb(model), which also caches it.
     */
    public static FlowInstance loadFromDbByForm(String formInstanceId) throws Exception
    {
        FlowInstanceBean model = dao.getFlowInstanceByForm(formInstanceId);
        return loadFromDb(model);
    }
    /**
     * Loads, then caches; a null result (missing template) is returned without being cached.
     */
    public static FlowInstance loadFromDb(FlowInstanceBean model) throws Exception
    {
        FlowInstance flowInstance = loadFromDbNotUpdateCache(model);
        if (flowInstance != null)
        {
            flowInstance.saveToCache();
        }
        return flowInstance;
    }
    /**
     * Loads the instance (cache or database), merges the form variables into its parameters and
     * saves. Passing an empty formParam map means form-level parameters handled in setFormVariable
     * are set to null.
     */
    public static boolean save(String flowInstanceId, Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId) throws Exception
    {
        FlowInstance flowInstance = load(flowInstanceId);
        return flowInstance.save(formVariable, formVariableValue, formVariableText, flowFormId, new HashMap());
    }

    public static boolean save(String flowInstanceId, Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId, Map formParam) throws Exception
    {
        FlowInstance flowInstance = load(flowInstanceId);
        return flowInstance.save(formVariable, formVariableValue, formVariableText, flowFormId, formParam);
    }
    /**
     * Always runs the full save(), unlike the five-argument overload, which for instances that are
     * already stored only rewrites parameters, forms and node operators.
     */
    public boolean save(Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId) throws Exception
    {
        setFormVariable(formVariable, formVariableValue, formVariableText, flowFormId, new HashMap());
        return save();
    }
    
    /**
     * 保存流程中的变量
     * <br>封装方法：public boolean save(Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId, Map formParam) throws Exception<br>
     * <br>使用方法：</p>传入formVariable, formVariableValue, formVariableText, flowFormId,formParam<br>
     * <br>功能描述：保存流程中的变量<br> void<br>
	 */
    public boolean save(Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId, Map formParam) throws Exception
    {
 
        // Parameters are updated in memory first. A NEW instance needs the full save so that its
        // row and node instances are created; a stored one is updated through saveFlowInfo.
        setFormVariable(formVariable, formVariableValue, formVariableText, flowFormId, formParam);
        if (getDataModify().is(DataModify.NEW))
        {
        	return save();
        }
        else
        {
            return saveFlowInfo();
        }
    }
    
    /**
     * Writes parameter and form instances without opening a DbSession, checking the open lock or
     * firing AFTER_SAVE, and then saves the operator data of the node instance named in the
     * request. Any exception is printed and reported as false instead of being thrown.
     */
    private boolean saveFlowInfo()
    {
        try
        {
            // 流程参数
            Iterator it = paramInstance.entrySet().iterator();
            while (it.hasNext())
            {
                Entry entry = (Entry)it.next();
                FlowParamInstance paramInstance = (FlowParamInstance)entry.getValue();
                paramInstance.save();
            }
            // 表单
            it = formInstance.entrySet().iterator();
            while (it.hasNext())
            {
                Entry entry = (Entry)it.next();
                FlowFormInstance formInstance = (FlowFormInstance)entry.getValue();
                formInstance.save();
            }
            
            // -1 means no node instance was named. Parameter n wins over h_flowNodeInstanceId,
            // e.g. n=4 with h_flowNodeInstanceId=7 selects node instance 4. A request context is
            // required, and a non-numeric value raises NumberFormatException, which the catch
            // turns into false.
            int nodeInstanceId = -1;
           
            // 移动端在填写表单保存的时候，参数存放在h_flowNodeInstanceId中
        	if(!StringTool.isEmpty(Global.getContext().getParameterNoQuotes("n"))){
        		nodeInstanceId = Integer.parseInt(Global.getContext().getParameterNoQuotes("n"));
        	}
        	else if(!StringTool.isEmpty(Global.getContext().getParameterNoQuotes("h_flowNodeInstanceId"))){
        		nodeInstanceId = Integer.parseInt(Global.getContext().getParameterNoQuotes("h_flowNodeInstanceId"));
        	}
        	
        	// Both outcomes return true; the lookup only decides whether operator data is also
        	// written. An id beyond the list, or a padded gap, gives null and is skipped.
        	if(nodeInstanceId >= 0){
        		 FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
                 if (nodeInstance != null)
                 {
                     nodeInstance.saveOperatorManager();
                     return true;
                 }
        	}
            
            return true;
        }
        catch (Exception e){
        	e.printStackTrace();
        	return false;
        }      
    }
    
    /**
     * 保存流程中的变量
     * <br>封装方法：public static boolean save(String flowInstanceId, int flowFormId, Map formVariable) throws Exception<br>
     * <br>使用方法：</p>流程实例ID，流程表单ID，表单变量<br>
     * <br>功能描述：保存流程中的变量<br> void<br>
	 */
    public static boolean save(String flowInstanceId, int flowFormId, Map formVariable) throws Exception
    {
        FlowInstance flowInstance = load(flowInstanceId);
        return flowInstance.save(formVariable, null, null, flowFormId, new HashMap());
    }
    /**
     * Writes the whole instance inside one DbSession on the "defaultds" source, in this order: the
     * instance row, every non-null node instance, every parameter, every form instance and every
     * non-null child instance. AFTER_SAVE then fires and the session commits. On any exception it
     * rolls back, rethrows and leaves dataModify unchanged.
     */
    public boolean save() throws Exception
    {
    	// canOpen also switches this object to read-only when it returns false, so a refused save
    	// leaves the instance marked readOnly.
    	if (!canOpen()){
    		throw new Exception("流程已被【"+opener.getName()+"】打开，无法执行当前操作！");
    	}
       
        boolean success = false;
        DbSession session = DbOper.openDb("defaultds");
        try
        {
            FlowInstanceBean model = new FlowInstanceBean();
            model.setCreateDate(createDate);
            model.setCreateUserId(createUser.getId());
            model.setCreateUserName(createUser.getName());
            model.setDataStatus(dataStatus);
            model.setEndDate(endDate);
            model.setFlowId(flowId);
            model.setFlowName(flowName);
            model.setId(id);
            model.setName(name);
            model.setRunStatus(runStatus);
            
            if (!StringTool.isEmpty(version))
            {
            	model.setVersion(version);
            }
            
            if( opener != null){
            	model.setOpener(opener.getName());
            }
            if ( getOpenerId() != null){
            	model.setOpenerId(getOpenerId());
            }
            if( getLastopentime() != null){
            	model.setLastopentime(DateTool.formatDateTime(getLastopentime().getTime()));
            }
     
            // Node, parameter, form and child instances are still saved below even when the
            // instance row itself is skipped.
            if (!DataModify.SAVED.is(dataModify)) //如果流程实例未修改，此处就不需要保存。
            {
                dao.saveInstance(model, dataModify);
            }
            // 流程节点
            Iterator it = nodeInstances.iterator();
            while (it.hasNext())
            {
                FlowNodeInstance nodeInstance = (FlowNodeInstance)it.next();
                if (nodeInstance != null)
                {
                    nodeInstance.save();
                }
            }
            // 流程参数
            it = paramInstance.entrySet().iterator();
            while (it.hasNext())
            {
                Entry entry = (Entry)it.next();
                FlowParamInstance paramInstance = (FlowParamInstance)entry.getValue();
                paramInstance.save();
            }
            // 表单
            it = formInstance.entrySet().iterator();
            while (it.hasNext())
            {
                Entry entry = (Entry)it.next();
                FlowFormInstance formInstance = (FlowFormInstance)entry.getValue();
                formInstance.save();
            }
            //子流程实例
            if (nodeChildInstance != null && nodeChildInstance.size() >0){
            	for (int i = 0 ; i< nodeChildInstance.size() ; i++){
            		FlowChildInstance flowNodeChildInstance = (FlowChildInstance)nodeChildInstance.get(i);
            		if ( flowNodeChildInstance != null){
            			flowNodeChildInstance.save();
            		}
            	}
            }
            // AFTER_SAVE fires before the commit, so an exception thrown by a listener rolls back
            // the whole save.
            fire(AFTER_SAVE);
            DbOper.commitDb(session);
            // A deleted instance is not logged with code 2 here; the static delete helpers log it
            // with code 3 after this save returns.
            if (!DataModify.DELETE.is(dataModify))
            	PlatformLogger.log(flowId, id, "流程实例",  2);
            
            success = true;
        }
        catch (Exception exp)
        {
            DbOper.rollbackDb(session);
            success = false;
            throw exp;
        }
        finally
        {
            DbOper.closeDb(session);
        }
        // Reached only after a successful commit, because the catch rethrows. A failed save
        // therefore leaves NEW or MODIFY in place, and a retry writes the row again.
        dataModify = DataModify.SAVED;
        return success;
    }
    /**
     * Stores this object under SESSION_KEY + id in the session when a request context exists,
     * otherwise under the bare id in this thread's map, which is created on first use. Caching the
     * same id again replaces the earlier object.
     */
    public void saveToCache()
    {
        String key = SESSION_KEY + id;
        if (Global.getContext() != null)
        {
            Global.getContext().setSession(key, this);
        }
        else
        {
        	Map map = (Map)currentContext.get();
			if (map==null)
				map = new HashMap();
			map.put(id, this);
			currentContext.set(map);
        }
    }
    
    /**
     * Removes exactly the key saveToCache wrote; when the thread has no map yet there is nothing
     * to remove.
     */
    public void clearCache()
    {
        String key = SESSION_KEY + id;
        if (Global.getContext() != null)
        {
            Global.getContext().removeSession(key);
        }
        else
        {
        	Map map = (Map)currentContext.get();
			if (map!=null)
			{
				map.remove(id);
				currentContext.set(map);
			}
        }
    }
    /**
     * Deletes the ids in array order and saves after each one. The first failure prints its stack
     * trace and returns false, and instances already processed stay deleted. An empty array
     * returns true.
     */
    public static boolean delete(String[] flowInstanceIds)
    {
        try
        {
            String flowInstanceId = "";
            for (int i = 0 ; i < flowInstanceIds.length; i++)
            {
                flowInstanceId = flowInstanceIds[i];
                // delete() only marks the object and removes form rows; this save() then writes
                // the DELETE status and the node changes.
                FlowInstance flowInstance = load(flowInstanceId);
                flowInstance.delete();
                flowInstance.save();
                PlatformLogger.log(flowInstance.getFlowId(), flowInstanceId, "流程实例",  3);
            }
            return true;
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            return false;
        }
        
    }
    /**
     * 根据流程实例ID删除数据
     * <br>封装方法：public static boolean delete(String flowInstanceId)<br>
     * <br>使用方法：</p>传入流程实例ID<br>
     * <br>功能描述：根据流程实例ID删除数据<br> boolean<br>
	 */
    public static boolean delete(String flowInstanceId)
    {
        // Same as the array form for a single id, but a failure is swallowed without printing and
        // reported as false.
        try
        {
            FlowInstance flowInstance = load(flowInstanceId);
            flowInstance.delete();
            flowInstance.save();
            PlatformLogger.log(flowInstance.getFlowId(), flowInstanceId, "流程实例",  3);
            return true;
        }
        catch (Exception exp)
        {
            return false;
        }
    }
    /**
     * Finds the instance through one of its form instance ids. The cache is not consulted, but the
     * loaded object is cached.
     */
    public static boolean deleteByForm(String formInstanceId)
    {
        try
        {
            FlowInstance flowInstance = loadFromDbByForm(formInstanceId);
            flowInstance.delete();
            flowInstance.save();
            PlatformLogger.log(flowInstance.getFlowId(), flowInstance.getId(), "流程实例",  3);
            return true;
        }
        catch (Exception exp)
        {
            return false;
        }
    }
    /**
     * Soft delete between BEFORE_DELETE and AFTER_DELETE: sets dataStatus to DELETE, marks the
     * instance modified and calls delete on each non-null node instance. The form rows removed by
     * deleteFlowForm are deleted at once; everything else reaches the database only on the next
     * save().
     */
    public void delete() throws Exception
    {
        fire(BEFORE_DELETE);
        dataStatus = DataStatus.DELETE;
        modify();
        Iterator it = nodeInstances.iterator();
        while (it.hasNext())
        {
            FlowNodeInstance nodeInstance = (FlowNodeInstance)it.next();
            if (nodeInstance != null)
                nodeInstance.delete();
        }   
        deleteFlowForm();
        fire(AFTER_DELETE);
    }
    
    /**
     * Reads the form instance ids stored for this flow instance, then the storage table of each
     * form instance through the index/pattern join. It builds one DELETE per table and form
     * instance and runs them all in one executeNonQuery call. Any exception is ignored, so
     * delete() continues even if this cleanup fails.
     */
    public void deleteFlowForm(){
    	try{
    		List list = new ArrayList();
    		String formSql1="select FORMINSTANCEID from JXD7_WF_FORMINSTANCE where flowinstanceid='"+quoteLiteral(this.id)+"'";
    		RowSet formrs=DbOper.executeQuery(formSql1);
    		while(formrs.next()){
    			String forminstanceid=formrs.getString("FORMINSTANCEID");
    			String formSql2="select p.tablename from jxd7_pm_index i,jxd7_pm_pattern p where i.sheetid='"+quoteLiteral(forminstanceid)+"' and i.patternid=p.patternid";
    			RowSet tablers=DbOper.executeQuery(formSql2);
    			while(tablers.next()){
    				String tablename=tablers.getString("TABLENAME");
    				// Rows whose table name is the empty string produce no statement.
    				if(!"".equals(tablename)){
    					String delformSql="delete from "+tablename+" where sheetid = '"+quoteLiteral(forminstanceid)+"'";
    					list.add(delformSql);
    				}
    			}
    		}
    		// An empty list is passed through as well when the flow has no form instances.
    		DbOper.executeNonQuery(list);
    	} catch(Exception e){

    	}
    }
    
    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. it's becomes
     * it''s; null becomes an empty string.
     */
    private static String quoteLiteral(String value)
    {
        return value == null ? "" : value.replace("'", "''");
    }
    
    /**
     * Moves any state except NEW to MODIFY. NEW is kept, so save() still passes NEW to the DAO for
     * an instance that has never been stored.
     */
    private void modify()
    {
    	if (!dataModify.is(DataModify.NEW))
            dataModify = DataModify.MODIFY;
    }
    
    /**
     * Load, hang and save in one call; any failure, including a wrong run status, is reported only
     * as false.
     */
    public static boolean hang(String flowInstanceId){
    	try{
    		FlowInstance flowInstance = load(flowInstanceId);
    		flowInstance.hang();
    		flowInstance.save();
    		return true;
    	}
    	catch(Exception e){
    		return false;
    	}
    }
    
    /**
     * Only a running instance can be hung. The hang is recorded against the last running node
     * instance, so at least one node instance must be running, or getLastRunStatusInstance returns
     * null.
     */
    public void hang() throws Exception{
    	if (runStatus == RUNSTATUS_CURRENT){
    		fire(BEFORE_HANG);
    		dao.insertHandInfo(id, getLastRunStatusInstance().getNodeInstanceId());
    		runStatus = RUNSTATUS_HANG;
    		modify();
    		fire(AFTER_HANG);
    	}
    	else{
    		throw new Exception("本流程处于非运行状态，不可挂起!");
    	}
    }
    
    /**
     * Load, resume and save; any failure, including an instance that is not hung, gives false.
     */
    public static boolean resume(String flowInstanceId){
    	try{
    		FlowInstance flowInstance = load(flowInstanceId);
    		flowInstance.resume();
    		flowInstance.save();
    		return true;
    	}
    	catch(Exception e){
    		return false;
    	}
    }
    
    /**
     * Reverse of hang(): only a hung instance resumes; the DAO updates the hang record of the last
     * running node instance and the status returns to RUNSTATUS_CURRENT.
     */
    public void resume() throws Exception{
    	if (runStatus == RUNSTATUS_HANG){
    		fire(BEFORE_RESUME);
    		dao.updateHandInfo(id, getLastRunStatusInstance().getNodeInstanceId());
    		runStatus = RUNSTATUS_CURRENT;
    		modify();
    		fire(AFTER_RESUME);
    	}
    	else{
    		throw new Exception("本流程处于非挂起状态，不可以恢复！");
    	}
    }
    
    /**
     * Load, terminate and save; terminating an already finished instance still saves and returns
     * true.
     */
    public static boolean terminate(String flowInstanceId)
    {
        try
        {
            FlowInstance flowInstance = load(flowInstanceId);
            flowInstance.terminate();
            flowInstance.save();
            return true;
        }
        catch (Exception exp)
        {
            return false;
        }
    }

    /**
     * 流程结束
     * <br>封装方法：public void terminate() throws Exception<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：流程结束<br> void<br>
	 */
    public void terminate() throws Exception
    {
        // Terminated or completed instances are left as they are and fire no events, so calling
        // this again does nothing.
        if (runStatus == RUNSTATUS_TERMINATE || runStatus == RUNSTATUS_COMPLET)
            return;
        fire(BEFORE_TERMINATE);
        runStatus = RUNSTATUS_TERMINATE;
        modify();
        // Each node instance is terminated as well; null entries are padding gaps from
        // addFlowNodeInstance.
        Iterator it = nodeInstances.iterator();
        while (it.hasNext())
        {
            FlowNodeInstance nodeInstance = (FlowNodeInstance)it.next();
            if (nodeInstance != null)
                nodeInstance.terminate();
        }   

        fire(AFTER_TERMINATE);

    }

    /**
     * 获取流程参数
     * <br>封装方法：public FlowParameter getParameter(int paramId)<br>
     * <br>使用方法：</p>参数ID<br>
     * <br>功能描述：获取流程参数<br> FlowParameter<br>
	 */
    public FlowParameter getParameter(int paramId)
    {
        // Returns the template's parameter definition, not this instance's value; use
        // getParameter(String) for the value.
        return templet.getParameter(paramId);
    }
    /**
     * Finds the template parameter by id, reads this instance's value by the parameter's name
     * (with keyword expansion for strings) and converts it with that parameter's convert method.
     */
    public Object getParameterValue(int paramId) throws Exception
    {
        FlowParameter parameter = templet.getParameter(paramId);
        return parameter.convert(getParameter(parameter.getName()));
    }
    /**
     * 获取流程参数值
     * <br>封装方法：public Object getParameter(String parameterName)<br>
     * <br>使用方法：</p>参数名<br>
     * <br>功能描述：获取流程参数值<br> Object<br>
	 */
    public Object getParameter(String parameterName)
    {
    	// String values pass through replace() on every read, so creator keywords, global keywords
    	// and parameter references inside them are expanded; other values are returned as stored.
    	// An unknown name gives null.
    	FlowParamInstance paramInstance = (FlowParamInstance)this.paramInstance.get(parameterName);
    	Object value = null;
        if (paramInstance != null)
        {
            value = paramInstance.getParamValue();
            if (value instanceof String)
            {
                value = replace((String)value);
            }
        }
        return value;
    }

    /**
     * 给流程参数赋值
     * <br>封装方法：public void setParameter(String parameterName, Object value) throws Exception<br>
     * <br>使用方法：</p>参数名，参数值<br>
     * <br>功能描述：给流程参数赋值<br> void<br>
	 */
    public void setParameter(String parameterName, Object value) throws Exception
    {
    	// Updates the existing parameter instance, or creates and stores one for a new name. For
    	// NAME, a non-null value that differs from the current name is also copied into the name
    	// field and marks the instance modified, which is how a new name reaches the instance row
    	// on the next save.
    	FlowParamInstance paramInstance = (FlowParamInstance)this.paramInstance.get(parameterName);
        if (paramInstance != null)
        {
            paramInstance.setParamValue(value);
        }
        else
        {
            // 保存默认值
            paramInstance = FlowParamInstance.create(id, parameterName, value);
            this.paramInstance.put(parameterName, paramInstance);
        }

        if ("NAME".equals(parameterName) && value != null && !value.equals(name)){
        	// NAME values must be Strings, because the stored value is cast here.
        	name = (String)paramInstance.getParamValue();
        	modify();
        }
    }
    
    /**
     * 给表单变量赋值
     * <br>封装方法：public void setFormVariable(Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId) throws Exception<br>
     * <br>使用方法：</p>表单变量，表单变量值，表单变量文本，表单ID<br>
     * <br>功能描述：给表单变量赋值<br> void<br>
	 */
    public void setFormVariable(Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId) throws Exception {
    	// Same merge with an empty formParam map, so form-level parameters are set to null.
    	this.setFormVariable(formVariable, formVariableValue, formVariableText, flowFormId, new HashMap());
    }
    
    /**
     * 给表单变量赋值
     * <br>封装方法：public void setFormVariable(Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId, Map formParam) throws Exception<br>
     * <br>使用方法：</p>传入 Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId, Map formParam<br>
     * <br>功能描述：给表单变量赋值<br> void<br>
	 */
    public void setFormVariable(Map formVariable, Map formVariableValue, Map formVariableText, int flowFormId, Map formParam) throws Exception
    {
       
        // A null formVariable map skips everything, including the form-level parameters taken from
        // formParam.
        if (formVariable == null)
        {
            return;
        }
        // Walks every template parameter and decides from its form binding and varType where its
        // new value comes from.
        Map parameters = templet.getParameters();
        Iterator it = parameters.entrySet().iterator();
        while (it.hasNext())
        {
            Entry tempEntry = (Entry)it.next();
            FlowParameter fp = (FlowParameter)tempEntry.getValue();
            if (fp == null)
            {
                continue;
            }
            int fpFlowFormId = fp.getFormId();
            // A parameter bound to a form (form id >= 0) is updated when no particular form was
            // given (flowFormId < 0) or the same form was, e.g. parameter form 3 matches
            // flowFormId -1 or 3 but not 4. varType 1 reads the value map, 2 the text map, and
            // anything else, or a missing map, the plain variable map. A null value leaves the
            // parameter unchanged.
            if (fpFlowFormId >=0 && (flowFormId < 0 || flowFormId == fpFlowFormId))
            {
                String paramName = fp.getName();
                int varType = fp.getVarType();
                if (varType == 1 && formVariableValue != null)
                {
                    Object paramValue = formVariableValue.get(fp.getFormVariable());
                    if (paramValue != null)
                    {
                        setParameter(paramName, paramValue);
                    }
                }
                else if (varType == 2 && formVariableText != null)
                {
                    Object paramValue = formVariableText.get(fp.getFormVariable());
                    if (paramValue != null)
                    {
                        setParameter(paramName, paramValue);
                    }
                }
                else
                {
                    Object paramValue = formVariable.get(fp.getFormVariable());
                    if (paramValue != null)
                    {
                        setParameter(paramName,paramValue);
                    }
                }
            	
            }
            else if (fp.getParamFormId() != -1) // 提交的表单中存在表单级参数
            {
				// Reached by parameters that are not bound to a form and by form-bound ones whose
				// form did not match. When getParamFormId is not -1, the value is read from
				// formParam under the string of getFormParamId; unlike above, a missing entry sets
				// the parameter to null, and formParam must not be null.
				setParameter(fp.getName(), formParam.get(""+fp.getFormParamId()));
            }
        }
    }

    /**
     * 获取创建用户
     * <br>封装方法：public User getCreateUser()<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：获取创建用户<br> User<br>
	 */
    public User getCreateUser()
    {
        return createUser;
    }
    
    /**
     * Null-safe form of getCreateUser().getId(); replace(String) relies on this to skip the
     * creator keyword.
     */
    public String getCreateUserId(){
    	if ( createUser != null){
    		return createUser.getId();
    	}
    	return null;
    }

    /**
     * 添加流程节点
     * <br>封装方法：public void addFlowNodeInstance(FlowNodeInstance flowNodeInstance)<br>
     * <br>使用方法：</p>传入FlowNodeInstance<br>
     * <br>功能描述：添加流程节点<br> void<br>
	 */
    public void addFlowNodeInstance(FlowNodeInstance flowNodeInstance)
    {
        // Keeps each node instance at the list index equal to its node instance id: gaps are
        // filled with nulls, an id equal to the size appends, and a smaller id replaces that slot.
        // E.g. with size 2 and id 5, nulls fill indexes 2 to 4 and the instance goes to index 5.
        if (flowNodeInstance != null)
        {
            int nodeInstanceId = flowNodeInstance.getNodeInstanceId();
            int count = getFlowNodeInstanceSize();
            while (nodeInstanceId > count)
            {
                nodeInstances.add(null);
                count++;
            }
            if (nodeInstanceId == count)
            {
                nodeInstances.add(flowNodeInstance);
            }
            else
            {
                nodeInstances.set(nodeInstanceId, flowNodeInstance);
            }
        }
    }

    /**
     * 获取流程节点的大小
     * <br>封装方法：public int getFlowNodeInstanceSize()<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：获取流程节点的大小<br> int<br>
	 */
    public int getFlowNodeInstanceSize()
    {
        // The size counts the null padding, so it is one more than the highest node instance id,
        // not the number of node instances.
        if (nodeInstances != null)
        {
            return nodeInstances.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * 根据流程节点ID获取流程节点
     * <br>封装方法：public FlowNodeInstance getFlowNodeInstance(int nodeInstanceId)<br>
     * <br>使用方法：</p>流程节点ID<br>
     * <br>功能描述：根据流程节点ID获取流程节点<br> FlowNodeInstance<br>
	 */
    public FlowNodeInstance getFlowNodeInstance(int nodeInstanceId)
    {
        // Direct index lookup; ids outside 0..size-1 and padded gaps both give null.
        if (nodeInstanceId < 0 || nodeInstanceId >= nodeInstances.size())
        {
            return null;
        }
        return (FlowNodeInstance)nodeInstances.get(nodeInstanceId);
    }

    /**
     * 获取流程名称,根据模板名称
     * <br>封装方法：public String getFlowName()<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：获取流程名称,根据模板名称<br> String<br>
	 */
    public String getFlowName()
    {
        return flowName;
    }

    /**
     * 获取最后一个运行状态的流程节点
     * <br>封装方法：public FlowNodeInstance getLastRunStatusInstance()<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：获取最后一个运行状态的流程节点<br> FlowNodeInstance<br>
	 */
    public FlowNodeInstance getLastRunStatusInstance()
    {
        // Scans from the highest id down, so with several running node instances the
        // highest-numbered one is returned; null when none is running.
        for (int i = nodeInstances.size() - 1; i >= 0; i--)
        {
            FlowNodeInstance nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
            if (nodeInstance != null && nodeInstance.getRunStatus() == RUNSTATUS_CURRENT)
                return nodeInstance;
        }
        return null;
    }

    /**
     * 获取最后一个节点
     * <br>封装方法：public FlowNodeInstance getLastNodeInstance()<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：获取最后一个节点<br> FlowNodeInstance<br>
	 */
    public FlowNodeInstance getLastNodeInstance()
    {
        // Starts with the highest-numbered node instance and then takes any running one found
        // further down, so the result is the lowest-numbered running instance if any is running,
        // otherwise the highest-numbered instance. E.g. ids 1 (running), 3 (running) and 4 (done)
        // return 1.
        FlowNodeInstance lastNodeInstance = null;
        int len = nodeInstances.size();
        for (int i = len - 1; i >= 0; i--)
        {
            FlowNodeInstance nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
            if (nodeInstance != null)
            {
                int lastStatus = nodeInstance.getRunStatus();
                if (lastNodeInstance == null)
                {
                    lastNodeInstance = nodeInstance;
                }
                else if (lastStatus == RUNSTATUS_CURRENT)
                {
                    lastNodeInstance = nodeInstance;
                }
            }
        }
        return lastNodeInstance;
    }

    /**
     * 获取最后一个流程节点
     * <br>封装方法：public FlowNodeInstance getLastNodeInstance(FlowNode node)<br>
     * <br>使用方法：</p>流程节点<br>
     * <br>功能描述：获取最后一个流程节点<br> FlowNodeInstance<br>
	 */
    public FlowNodeInstance getLastNodeInstance(FlowNode node)
    {
        // Highest-numbered node instance that node.isInstance accepts, or null.
        FlowNodeInstance nodeInstance = null;
        for (int i = nodeInstances.size() - 1; i >= 0; i--)
        {
            nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
            if (nodeInstance != null && node.isInstance(nodeInstance))
            {
                return nodeInstance;
            }
        }
        return null;
    }

    /**
     * 根据流程节点ID获取流程节点
     * <br>封装方法：public FlowNodeInstance getLastNodeInstance(int flowNodeId)<br>
     * <br>使用方法：</p>传入流程节点ID<br>
     * <br>功能描述：根据流程节点ID获取流程节点<br> FlowNodeInstance<br>
	 */
    public FlowNodeInstance getLastNodeInstance(int flowNodeId)
    {
        // Same search keyed by the template node id stored on each node instance.
        FlowNodeInstance nodeInstance = null;
        for (int i = nodeInstances.size() - 1; i >= 0; i--)
        {
            nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
            if (nodeInstance != null && nodeInstance.getFlowNodeId() == flowNodeId)
            {
                return nodeInstance;
            }
        }
        return null;
    }

    /**
     * 获取默认聚合表单的url
     * <br>封装方法：public String getDefaultFormUrl(int nodeInstanceId) throws Exception<br>
     * <br>使用方法：</p>节点ID<br>
     * <br>功能描述：获取默认聚合表单的url<br> String<br>
	 */
    public String getDefaultFormUrl(int nodeInstanceId) throws Exception
    {
        // Uses the node instance's default form and never asks for a new attachment; an unknown
        // node instance id throws.
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        if (nodeInstance == null)
        {
            throw new Exception("参数错误！没有找到指定的流程节点实例");
        }
        int formId = nodeInstance.getDefaultForm();
        return getFormUrl(formId, nodeInstanceId, false);
    }

    /**
     * 获取聚合表单的url
     * <br>封装方法：public String getFormUrl(int formId, int nodeInstanceId, boolean isCreateAttach) throws Exception<br>
     * <br>使用方法：</p>表单ID，节点实例ID，是否创建附件<br>
     * <br>功能描述：获取聚合表单的url<br> String<br>
	 */
    public String getFormUrl(int formId, int nodeInstanceId, boolean isCreateAttach) throws Exception
    {
        // If this instance already holds a form instance for the form id and no new attachment is
        // requested, the URL is built for that existing form instance; otherwise the template
        // builds it from the form id alone. Both results go through replace().
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        if (nodeInstance == null)
        {
            throw new Exception("参数错误！没有找到指定的流程节点实例");
        }
        FlowFormInstance flowFormInstance = (FlowFormInstance)formInstance.get(Integer.toString(formId));
        if ( flowFormInstance != null && !isCreateAttach)
        {
        	return getFormUrl(flowFormInstance, nodeInstanceId);
        }
        else
        {
        	String url = templet.getFormUrl(this, nodeInstanceId, formId);
        	return replace(url);
        }
    }
    /**
     * 获取表单的url
     * <br>封装方法：public String getFormUrl(FlowFormInstance flowFormInstance, int nodeInstanceId) throws Exception<br>
     * <br>使用方法：</p>流程表实例单，节点ID<br>
     * <br>功能描述：获取表单的url<br> String<br>
	 */
    public String getFormUrl(FlowFormInstance flowFormInstance, int nodeInstanceId) throws Exception
    {
        // A null form instance gives null rather than an exception.
        if (flowFormInstance != null)
        {
        	String url = templet.getFormUrl(this, nodeInstanceId, flowFormInstance);
        	return replace(url);
        }
        return null;
    }
    /**
     * 获取表单的url
     * <br>封装方法：public String getFormUrl(FlowFormInstance flowFormInstance, int nodeInstanceId, String formInstanceId) throws Exception<br>
     * <br>使用方法：</p>传入表单实例，节点ID，表单实例ID<br>
     * <br>功能描述：获取表单的url<br> String<br>
	 */
    public String getFormUrl(FlowFormInstance flowFormInstance, int nodeInstanceId, String formInstanceId) throws Exception
    {
        // Like the overload above, but the template also receives an explicit form instance id.
        if (flowFormInstance != null)
        {
			String url = templet.getFormUrl(this, nodeInstanceId, flowFormInstance,formInstanceId);
        	return replace(url);
        }
        return null;
    }

    /**
     * 获取表单的url
     * <br>封装方法：public String getFormUrl(int formId) throws Exception<br>
     * <br>使用方法：</p>表单ID<br>
     * <br>功能描述：获取表单的url<br> String<br>
	 */
    public String getFormUrl(int formId) throws Exception
    {
        // Uses the latest running node instance as context; fails when no node instance is
        // running.
        FlowNodeInstance nodeInstance = getLastRunStatusInstance();
        if (nodeInstance == null)
        {
            throw new Exception("参数错误！没有找到指定的流程节点实例");
        }
        return getFormUrl(formId, nodeInstance.getNodeInstanceId(), false);
    }

    /**
     * 获取表单的url
     * <br>封装方法：public String getFormUrl(int nodeInstanceId, int formId, String formInstanceId, boolean isCreateForm) throws Exception<br>
     * <br>使用方法：</p>节点ID，表单ID，表单实例ID，是否创建表单<br>
     * <br>功能描述：获取表单的url<br> String<br>
	 */
    public String getFormUrl(int nodeInstanceId, int formId, String formInstanceId, boolean isCreateForm) throws Exception
    {
        
       
    	// A negative formId selects the node's default form. The template URL's placeholders are
    	// filled in turn with flow id, instance id, node id, node name, node instance id, form id,
    	// form instance id (empty when none) and the create flag 1 or 0, before replace(). E.g.
    	// "x?f=[flow.form.id]&c=[flow.form.create]" with form 3 and isCreateForm true becomes
    	// "x?f=3&c=1".
    	int currentFormId = formId;
        if ( formId < 0 ){
        	 currentFormId = getFlowNodeInstance(nodeInstanceId).getDefaultForm();
        }
 	
    	String url = templet.getFormUrl(currentFormId);
        url = url.replaceAll("\\[flow.id\\]", String.valueOf(flowId));
        url = url.replaceAll("\\[flow.instance.id\\]", String.valueOf(id));
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        url = url.replaceAll("\\[flow.node.id\\]", String.valueOf(nodeInstance.getFlowNodeId()));
        url = url.replaceAll("\\[flow.node.name\\]", String.valueOf(nodeInstance.getFlowNodeName()));
        url = url.replaceAll("\\[flow.node.instance.id\\]", String.valueOf(nodeInstanceId));
        url = url.replaceAll("\\[flow.form.id\\]", String.valueOf(currentFormId));
        url = url.replaceAll("\\[flow.form.instance.id\\]", StringTool.isEmpty(formInstanceId) ? "" : formInstanceId);
        url = url.replaceAll("\\[flow.form.create\\]", isCreateForm ? "1" : "0");
        return replace(url);
    }
    
    /**
     * 对字符串进行处理，替换关键字
     * <br>封装方法：public String replace(String sstr)<br>
     * <br>使用方法：</p>传入字符串<br>
     * <br>功能描述：对字符串进行处理，替换关键字<br> String<br>
	 */
    public String replace(String sstr)
    {
        // Expands the creator keywords first ([flow.creater.id] and [flow.creater.deptId], each
        // only when known), then the global keywords of StringTool.replaceKeyWord, then references
        // to this instance's parameters through FlowParamInstance.replace.
        String ostr = sstr;
       
        Map replace = new HashMap();
        
        if ( getCreateUserId() != null)
        {
        	replace.put("[flow.creater.id]", getCreateUserId());
        }
        if (createUser != null){
        	replace.put("[flow.creater.deptId]", createUser.getDeptId());
        }

        ostr = StringTool.replace(ostr, replace);
        ostr = StringTool.replaceKeyWord(ostr);
        return FlowParamInstance.replace(ostr, paramInstance);
    }
    /*****
     * 专用于流程提交时的替换
     * 
     * 
     */
    public String replace(String sstr, int nodeInstanceId)
    {
        // Submit-time variant that also supplies the sender, the user who created the given node
        // instance, as [flow.sender.id] and [flow.sender.deptId]. The node instance, its creator
        // and the instance creator must all be present, since their fields are read without
        // checks.
        String ostr = sstr;
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        String sendUserId = nodeInstance.getCreateUserId();
        User sendUser = nodeInstance.getCreateUser();       
        
        Map replace = new HashMap();
        replace.put("[flow.creater.id]", getCreateUserId());
        replace.put("[flow.creater.deptId]", createUser.getDeptId());
        replace.put("[flow.sender.id]", sendUserId);
        replace.put("[flow.sender.deptId]", sendUser.getDeptId());
        ostr = StringTool.replace(ostr, replace);
        ostr = StringTool.replaceKeyWord(ostr);
        return FlowParamInstance.replace(ostr, paramInstance);
    }
    

	/**
	 * 获取流程运行状态<br>
	 */
    public int getRunStatus()
    {
        return runStatus;
    }

    /**
     * 获取数据修改状态<br>
     */
    public DataModify getDataModify()
    {
        return dataModify;
    }

    /**
     * 获取流程模板ID
     * <br>封装方法：public String getFlowId()<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：获取流程模板ID<br> String<br>
	 */
    public String getFlowId()
    {
        return flowId;
    }
    
    
    /**
     * public函数：绘制流程图
     
     **/
	public String draw() throws Exception{
		// Drawing is done entirely by the template, which receives this instance for its runtime
		// state.
		return templet.draw(this);
	}
    /**
     * 添加表单
     * <br>封装方法：public void addDefaultFormInstance(int nodeInstanceId, String formInstanceId) throws Exception<br>
     * <br>使用方法：</p>节点ID，表单ID<br>
     * <br>功能描述：添加表单<br> void<br>
	 */
    public void addDefaultFormInstance(int nodeInstanceId, String formInstanceId) throws Exception
    {
        // Attaches the form instance to the node's default form (subject to the node allowing that
        // form) and records it in CURRENTFORMINSTANCEID; the parameter is set even when the node
        // does not allow the form.
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        int formId = nodeInstance.getDefaultForm();
        addFormInstance(formId, formInstanceId, nodeInstanceId);
        setParameter("CURRENTFORMINSTANCEID", formInstanceId);
    }
    
    /**
     * <br>添加新的表单实例<br>
     * <br>封装方法：public void addFormInstance(int formId, String formInstanceId)<br>
     * <br>使用方法：</p>传入表单实例ID<br>
     * <br>功能描述：添加新的表单实例<br> String<br>
	 */
    public void addFormInstance(int formId, String formInstanceId)
    {
        // Groups form instances by form id: the first one creates the FlowFormInstance and later
        // ones are added to it. Unlike the three-argument overload, there is no node permission
        // check.
        FlowFormInstance flowFormInstance = (FlowFormInstance)formInstance.get(String.valueOf(formId));
        if (flowFormInstance == null)
        {
            flowFormInstance = FlowFormInstance.create(id, formId, formInstanceId);
            formInstance.put(String.valueOf(formId), flowFormInstance);
        }
        else
        {
            flowFormInstance.addInstance(formInstanceId);
        }
        
    }

    /**
     * <br>添加新的表单实例<br>
     * <br>封装方法：public void addFormInstance(int formId, String formInstanceId, int nodeInstanceId)<br>
     * <br>使用方法：</p>表单ID，表单实例ID，节点实例ID<br>
     * <br>功能描述：添加新的表单实例<br> String<br>
	 */
    public void addFormInstance(int formId, String formInstanceId, int nodeInstanceId)
    {
        // Does nothing when the node instance id is unknown or the template node does not allow
        // the form.
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        if (nodeInstance != null)
        {
            int flowNodeId = nodeInstance.getFlowNodeId();
            FlowNode flowNode = templet.getNodeById(flowNodeId);
            if (flowNode.isAllowForm(formId))
            {
                FlowFormInstance flowFormInstance = (FlowFormInstance)formInstance.get(String.valueOf(formId));
                if (flowFormInstance == null)
                {
                    flowFormInstance = FlowFormInstance.create(id, formId, formInstanceId);
                    formInstance.put(String.valueOf(formId), flowFormInstance);
                }
                else
                {
                    flowFormInstance.addInstance(formInstanceId);
                }   
            }
        }
    }
    

    /**
     * 获得根据表单实例ID，对应表单实例
     * <br>封装方法：public int getFormId(String formInstanceId)<br>
     * <br>使用方法：</p>传入表单实例ID<br>
     * <br>功能描述：根据表单实例ID，获取对应表单实例<br> int<br>
	 */
    public int getFormId(String formInstanceId)
    {
        // -1 when no form group contains the form instance id. Through getForm, the match also
        // becomes that group's current form instance.
        FlowFormInstance flowFormInstance = getForm(formInstanceId);
        if (flowFormInstance != null)
        {
            return flowFormInstance.getFlowFormId();
        }
        else
        {
            return -1;
        }
    }
    /**
     * 获取根据表单实例ID，对应表单实例
     * <br>封装方法：public FlowFormInstance getForm(String formInstanceId)<br>
     * <br>使用方法：</p>传入表单实例ID<br>
     * <br>功能描述：获取根据表单实例ID，对应表单实例<br> FlowFormInstance<br>
	 */
    public FlowFormInstance getForm(String formInstanceId)
    {
        // Linear search over all form groups. A match is also made the group's current form
        // instance id, so this lookup changes the state of the object it returns.
        Iterator it = formInstance.entrySet().iterator();
        while (it.hasNext())
        {
            Entry entry = (Entry)it.next();
            FlowFormInstance flowFormInstance = (FlowFormInstance)entry.getValue();
            if (flowFormInstance != null)
            {
                if (flowFormInstance.contains(formInstanceId))
                {
                    flowFormInstance.setCurFormInstanceId(formInstanceId);
                    return flowFormInstance;
                }
            }
        }
        return null;
    }
    
    /**
     * 根据表单ID，获取表单实例
     * <br>封装方法：public FlowFormInstance getForm(int formId)<br>
     * <br>使用方法：</p>表单模板ID<br>
     * <br>功能描述：根据表单ID，获取表单实例<br> FlowFormInstance<br>
	 */
    public FlowFormInstance getForm(int formId)
    {
        // Direct lookup by form id with no side effect, unlike getForm(String).
        return (FlowFormInstance)formInstance.get(String.valueOf(formId));
    }
    
    /**
     * 根据流程模板，获取流程模板实例
     * <br>封装方法：public Flow getTemplet()<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：根据流程模板，获取流程模板实例<br> Flow<br>
	 */
    public Flow getTemplet()
    {
        return templet;
    }

    /**
     * 获取流程节点实例
     * <br>封装方法：public List getNodeInstance(FlowNode flowNode)<br>
     * <br>使用方法：</p>传入流程节点<br>
     * <br>功能描述：获取流程节点实例<br> List<br>
	 */
    public List getNodeInstance(FlowNode flowNode)
    {
        // Newest first: the list is filled from the highest node instance id down.
        List list = new ArrayList();
        for (int i = nodeInstances.size() - 1; i >= 0; i--)
        {
            FlowNodeInstance nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
            if (nodeInstance != null && flowNode.isInstance(nodeInstance))
            {
                list.add(nodeInstance);
            }
        }
        return list;
    }

    /**
     * Highest-numbered node instance of the node whose status is RUNSTATUS_UNSTART or
     * RUNSTATUS_CURRENT, or null.
     */
    public FlowNodeInstance getUnStartInstance(FlowNode flowNode)
    {
        for (int i = nodeInstances.size() - 1; i >= 0; i--)
        {
            FlowNodeInstance nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
            if (nodeInstance != null && flowNode.isInstance(nodeInstance) && ((RUNSTATUS_UNSTART == nodeInstance.getRunStatus())||(nodeInstance.getRunStatus() == RUNSTATUS_CURRENT)))
            {
                return nodeInstance;
            }
        }
        return null;
    }
    /**
     * 根据流程实例编码，复活已归档的流程实例
     * <br>封装方法：public static int doc2Run(String flowInstanceId) throws Exception<br>
     * <br>使用方法：</p>流程实例编码<br>
     * <br>功能描述：根据流程实例编码，复活已归档的流程实例<br> int<br>
	 */
    public static int doc2Run(String flowInstanceId) throws Exception
    {
        // Handled entirely by the DAO and returns its count; end2run72 uses it for instances that
        // are not "7.2".
        return dao.doc2Run(flowInstanceId);
    }
    /**
     * 根据流程实例编码，提交流程
     * <br>封装方法：public static Object submit(String flowInstanceId, int nodeInstanceId, HashMap toNodes, boolean isFreeSubmit) throws Exception<br>
     * <br>使用方法：</p>Object(true,ArrayList)<br>
     * <br>功能描述：根据流程实例编码，提交流程<br> Object<br>
	 */
    public static Object submit(String flowInstanceId, int nodeInstanceId, HashMap toNodes, boolean isFreeSubmit) throws Exception
    {
        // Submits from a given node instance. "7.2" instances are handed to submit72; older ones
        // must not be hung and the node instance must still be running before
        // FlowNode.submitToNext moves the flow on.
        Object result = null;
        boolean flag = true;
        // syncMap serves as a per-instance busy marker: a submit, untread or callback on the same
        // id while another one is running is rejected. flag stays true once this call owns the
        // marker, so the outer finally removes it; a rejected call sets flag false and leaves the
        // other call's marker in place.
        if ( syncMap.get(flowInstanceId) != null){
        	flag = false;
        	throw new Exception("流程正在处理中，请稍后");
        }
    	syncMap.put(flowInstanceId, "");
        try
        {
            // Always reads from the database, so unsaved changes held in a cached copy are not
            // seen, and the fresh copy replaces the cached one.
            FlowInstance flowInstance = loadFromDb(flowInstanceId);
            if (flowInstance == null)
            {
                throw new Exception("流程实例编码错误！");
            }
            // 判断是7.2版本还是老版本
            if ("7.2".equals(flowInstance.getVersion()))
            {
                // For "7.2" instances submit72 does the hang, lock, state and permission checks
                // itself; the busy marker is still released by the outer finally.
                return flowInstance.submit72(nodeInstanceId, toNodes, isFreeSubmit);
            }
            else
            {
                // Older instances: a hung instance cannot be submitted, and the node instance must
                // still be running.
                if (flowInstance.runStatus == RUNSTATUS_HANG)
                {
                    throw new Exception("流程实例已挂起，无法提交！");
                }
                // Set for the duration of the node call so code reached from it sees isSubmiting()
                // true; it is cleared on the already-submitted branch and in the inner finally.
                flowInstance.submiting = true;
                Flow flow = flowInstance.getTemplet();
                FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
                if (nodeInstance.getRunStatus() != RUNSTATUS_CURRENT)
                {
                    flowInstance.submiting = false;
                    throw new Exception("流程实例已提交！");
                }
                int flowNodeId = nodeInstance.getFlowNodeId();
                FlowNode node = flow.getNodeById(flowNodeId);
    
                try
                {
                    // A Boolean result means the move is finished, so the instance is saved; any
                    // other result, such as the ArrayList of tree nodes that submitByApp expects,
                    // is returned without saving.
                    result = node.submitToNext(flowInstance, nodeInstance.getNodeInstanceId(), toNodes, isFreeSubmit);
                    if (result instanceof Boolean)
                    {
                        flowInstance.save();
                    }
                }
                catch (Exception exp)
                {
                    throw exp;
                }
                finally
                {
                    flowInstance.submiting = false;
                    // The cache is cleared whether or not the submit succeeded, so the next load
                    // reads the database.
                    flowInstance.clearCache();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }finally{
    		if ( flag){
    			syncMap.remove(flowInstanceId);
    		}
    	}
        return result;
    }
    /**
     * 根据流程实例编码，提交流程
     * <br>封装方法：public static Object submit(String flowInstanceId, HashMap toNodes, boolean isFreeSubmit) throws Exception<br>
     * <br>使用方法：</p>传入流程实例编码<br>
     * <br>功能描述：根据流程实例编码，提交流程<br> Object<br>
	 */
    public static Object submit(String flowInstanceId, HashMap toNodes, boolean isFreeSubmit) throws Exception
    {
        // Same as the four-argument submit, but it uses the latest running node instance, which
        // must exist because its id is read directly. Here the hang check runs before the version
        // switch, for "7.2" instances too.
        Object result = null;
        boolean flag = true;
        if ( syncMap.get(flowInstanceId) != null){
        	flag = false;
        	throw new Exception("流程正在处理中，请稍后");
        }
    	syncMap.put(flowInstanceId, "");
        try
        {
            FlowInstance flowInstance = loadFromDb(flowInstanceId);
            if (flowInstance == null)
            {
                throw new Exception("流程实例编码错误！");
            }
            if (flowInstance.runStatus == RUNSTATUS_HANG)
            {
                throw new Exception("流程实例已挂起，无法提交！");
            }
            FlowNodeInstance nodeInstance = flowInstance.getLastRunStatusInstance();
            int nodeInstanceId = nodeInstance.getNodeInstanceId();
            // 判断是7.2版本还是老版本
            if ("7.2".equals(flowInstance.getVersion()))
            {
                return flowInstance.submit72(nodeInstanceId, toNodes, isFreeSubmit);
            }
            else
            {
                flowInstance.submiting = true;
                Flow flow = flowInstance.getTemplet();
                if (nodeInstance.getRunStatus() != RUNSTATUS_CURRENT)
                {
                    flowInstance.submiting = false;
                    throw new Exception("流程实例已提交！");
                }
                int flowNodeId = nodeInstance.getFlowNodeId();
                FlowNode node = flow.getNodeById(flowNodeId);
    
                try
                {
                    result = node.submitToNext(flowInstance, nodeInstance.getNodeInstanceId(), toNodes, isFreeSubmit);
                    if (result instanceof Boolean)
                    {
                        flowInstance.save();
                    }
                }
                catch (Exception exp)
                {
                    throw exp;
                }
                finally
                {
                    flowInstance.submiting = false;
                    flowInstance.clearCache();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }finally{
    		if ( flag){
    			syncMap.remove(flowInstanceId);
    		}
    	}
        return result;
    }
    
    
    /**
     * 移动端提交流程
     * <br>封装方法：public static Object submitByApp(String flowInstanceId, int nodeInstanceId, HashMap toNodes, boolean isFreeSubmit, String appId) throws Exception<br>
     * <br>使用方法：</p>传入流程实例ID，节点ID，节点，是否自由跳转，应用ID<br>
     * <br>功能描述：移动端提交流程<br> Object<br>
	 */
    public static Object submitByApp(String flowInstanceId, int nodeInstanceId, HashMap toNodes, boolean isFreeSubmit, String appId) throws Exception
    {
    	// Submits and, when the result is a list of flow nodes carrying candidate users, replaces
    	// each node's children with the tree built by Tree.getRootNodeArray for appId. That tree
    	// is re-parented under the flow node and relabelled with the candidates' texts. Any other
    	// result is returned as it is.
    	Object map = submit(flowInstanceId, nodeInstanceId, toNodes, isFreeSubmit);
    	if (map instanceof ArrayList) {
			List treeNodes = (ArrayList) map;
			for (int i = 0; i < treeNodes.size(); i++) {
				TreeNodeBean flowNode = (TreeNodeBean) treeNodes.get(i);
				TreeNodeBean[] userNodes = flowNode.getChilds();
				String userIdInSql = "";
				if (userNodes != null && userNodes.length > 0) {
					String[] userIds = new String[userNodes.length];
					Map replaceMap = new HashMap();
					for (int j = 0; j < userNodes.length; j++) {
						String nodeId = userNodes[j].getObjectId();
						String nodeText = userNodes[j].getText();
						userIds[j] = nodeId;
						replaceMap.put(nodeId, nodeText);
					}
					// 用户Id
					userIdInSql = DbOper.toInSql(userIds);
					// The candidate ids are put into the request as an IN list under h_flowuser
					// before Tree.getRootNodeArray runs; with several flow nodes the value is
					// overwritten for each one.
					Global.getContext().setRequest("h_flowuser", userIdInSql);

					TreeNodeBean[] rootNodes = Tree.getRootNodeArray(appId, true);

					// Texts in the new tree are replaced by the candidate texts, matched by object
					// id, e.g. a node with object id u1 gets the text supplied for u1.
					replaceText(rootNodes, replaceMap);
					for (int j = 0; j < rootNodes.length; j++) {
						rootNodes[j].setParentObjectId(flowNode.getObjectId());
						rootNodes[j].setParentId(flowNode.getObjectId());
					}
					flowNode.setChilds(rootNodes);
				}
			}
			return treeNodes;
		}
    	return map;
    }
    
    /**
     * Walks the tree depth-first. A node's text changes only when both texts are non-null and
     * differ, and null array entries are skipped together with their subtrees.
     */
    private static void replaceText(TreeNodeBean[] rootNodes, Map<String, String> replaceMap) {
		if (replaceMap == null || rootNodes == null || rootNodes.length == 0)
			return;
		int len = rootNodes.length;
		for (int i = 0; i < len; i++) {
			TreeNodeBean node = rootNodes[i];
			if (node != null) {
				String objId = node.getObjectId();
				String objText = node.getText();
				String replaceText = replaceMap.get(objId);
				if (objText != null && replaceText != null
						&& !objText.equals(replaceText)) {
					node.setText(replaceText);
				}
				TreeNodeBean[] childs = node.getChilds();
				if (childs != null) {
					replaceText(childs, replaceMap);
				}
			}
		}
	}
    
    
    
    /**
     * 启动指定的流程节点
     * <br>封装方法：public static Object start(String flowInstanceId, int nodeInstanceId, HashMap toNodes) throws Exception<br>
     * <br>使用方法：</p>流程实例编码，节点实例ID，节点<br>
     * <br>功能描述：启动指定的流程节点<br> Object<br>
	 */
    public static Object start(String flowInstanceId, int nodeInstanceId, HashMap toNodes) throws Exception
    {
        // Starts each target node in toNodes after nodeInstanceId; keys are template node ids as
        // strings and values String[] of user ids. If no node returns a list, the instance is
        // saved and Boolean.TRUE returned; otherwise the combined lists are returned unsaved. An
        // unknown node id throws after earlier targets have been started in memory.
        List treeNodes = new ArrayList(); 
        FlowInstance flowInstance = load(flowInstanceId);
		if (flowInstance != null && toNodes != null) {
			Flow templet = flowInstance.getTemplet();
			Iterator it = toNodes.entrySet().iterator();
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				int flowNodeId = Integer.parseInt((String) entry.getKey());
				FlowNode node = templet.getNodeById(flowNodeId);
				if (node == null) {
					throw new Exception("要提交的流程节点不存在，请检查配置是否正确！");
				} else {
					Object result = node.start(flowInstance, nodeInstanceId,(String[]) entry.getValue());
					if (result instanceof List) {
						treeNodes.addAll((List) result);
					}
				}
			}
			if (treeNodes.isEmpty()) {
				flowInstance.save();
				return Boolean.TRUE;
			}
			return treeNodes;
		} else {
			throw new Exception("流程实例编码错误！");
		}
    }
    /**
     * 完成流程
     * <br>封装方法：public void complet() throws Exception<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：完成流程<br> void<br>
	 */
    public void complet() throws Exception
    {
        // Completes the instance: fires BEFORE_COMPLETE, sets the end date and completed status,
        // and terminates every node instance. The DAO then says whether this is a child flow that
        // should hand control back to its parent. This instance itself is not saved here.
        fire(BEFORE_COMPLETE);
        endDate = new Date();
        runStatus = RUNSTATUS_COMPLET;
        modify();
        Iterator it = nodeInstances.iterator();
        while (it.hasNext())
        {
            FlowNodeInstance nodeInstance = (FlowNodeInstance)it.next();
            if (nodeInstance != null)
                nodeInstance.terminate();
        }
        
        //当调用基础姓子流程接口时，当前流程为子流程，需要返回到主流程上，并调用主流程的下一个节点
        String returString = dao.isAllChildCompl(id);
        // 此处 当前流程为子流程
        if (returString.length() != 0)
        {
        	// The DAO answer has the form "parentInstanceId|parentNodeInstanceId"; e.g. "P1|4"
        	// loads P1, executes node instance 4 and moves P1 on from it, then marks P1 modified
        	// and saves it.
        	FlowInstance parentFlowInstance = load(returString.substring(0,returString.indexOf("|")));
        	FlowNodeInstance parentFlowNodeInstance = parentFlowInstance.getFlowNodeInstance(Integer.parseInt(returString.substring(returString.indexOf("|")+1)));
        	parentFlowNodeInstance.exec();
            // For a "7.2" parent the next nodes must resolve without a user choice (getNextNodes
            // returning null), otherwise completion throws; older parents go straight to
            // submitToNext with no targets.
            if ("7.2".equals(parentFlowInstance.getVersion())){
            	FlowNode node = parentFlowInstance.getTemplet().getNodeById(parentFlowNodeInstance.getFlowNodeId());
            	Map tonode = new HashMap();
            	List result = node.getNextNodes(parentFlowInstance,Integer.parseInt(returString.substring(returString.indexOf("|")+1)), tonode, false);
            	if ( result != null){
            		throw new Exception("程序暂不支持子流程节点后的节点为自由流或指派参与者！");
            	}else{
            		parentFlowInstance.getTemplet().getNodeById(parentFlowNodeInstance.getFlowNodeId()).submitToNext72(parentFlowInstance, parentFlowNodeInstance.getNodeInstanceId(), tonode, false);
            	}
            }else{	
            parentFlowInstance.getTemplet().getNodeById(parentFlowNodeInstance.getFlowNodeId()).submitToNext(parentFlowInstance, parentFlowNodeInstance.getNodeInstanceId(), null, false);            }
        	parentFlowInstance.modify();
        	parentFlowInstance.save();
        }

        fire(AFTER_COMPLETE);
    }
    /**
     * 根据流程实例编码，退回流程
     * <br>封装方法：public static Object untread(String flowInstanceId, int nodeInstanceId, HashMap toNodes, String reson) throws Exception<br>
     * <br>使用方法：</p>流程实例编码，节点实例ID，节点，退回原因<br>
     * <br>功能描述：退回流程<br> Object<br>
	 */
    public static Object untread(String flowInstanceId, int nodeInstanceId, HashMap toNodes, String reson) throws Exception
    {
        // Returns from a given node instance. "7.2" instances are handed to untread72; older ones
        // move back through FlowNode.untreadToNext with the reason, under the same busy-marker
        // rules as submit.
        Object result = null;
        
        boolean flag = true;
        
        if ( syncMap.get(flowInstanceId) != null){
        	flag = false;
        	throw new Exception("流程正在处理中，请稍后");
        }
    	syncMap.put(flowInstanceId, "");
        
        try
        {
            FlowInstance flowInstance = loadFromDb(flowInstanceId);
            if (flowInstance == null)
            {
                throw new Exception("流程实例编码错误！");
            }
            // 判断是7.2版本还是老版本
            if ("7.2".equals(flowInstance.getVersion()))
            {
                // untread72 does its own hang, lock, node-state and permission checks.
                return flowInstance.untread72(nodeInstanceId, toNodes, reson);
            }
            else
            {
                // Set for the duration of the node call and cleared in the inner finally; visible
                // through isUntreading().
                flowInstance.untreading = true;
                Flow flow = flowInstance.getTemplet();
                FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
                int flowNodeId = nodeInstance.getFlowNodeId();
                FlowNode node = flow.getNodeById(flowNodeId);
                try
                {
                    // A null reason is passed on as an empty string. A Boolean result is saved;
                    // other results are returned unsaved.
                    result = node.untreadToNext(flowInstance, nodeInstance.getNodeInstanceId(), toNodes, reson == null ? "" : reson);
                    if (result instanceof Boolean)
                    {
                        flowInstance.save();
                    }
                }
                catch (Exception exp)
                {
                    throw exp;
                }
                finally
                {
                    flowInstance.untreading = false;
                    flowInstance.clearCache();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }finally{
    		if ( flag){
    			syncMap.remove(flowInstanceId);
    		}
    	}
        return result;
    }
    
    /**
     * 根据流程实例编码，退回流程
     * <br>封装方法：public static Object untread(String flowInstanceId, HashMap toNodes, String reson) throws Exception<br>
     * <br>使用方法：</p>流程实例编码，节点，退回原因<br>
     * <br>功能描述：退回流程<br> Object<br>
	 */
    public static Object untread(String flowInstanceId, HashMap toNodes, String reson) throws Exception
    {
        // Same as the four-argument untread, but from the latest running node instance, which must
        // exist. untreading is set before the version check here, so it is already true when
        // untread72 runs.
        Object result = null;
        
        boolean flag = true;
        
        if ( syncMap.get(flowInstanceId) != null){
        	flag = false;
        	throw new Exception("流程正在处理中，请稍后");
        }
    	syncMap.put(flowInstanceId, "");
        
        try
        {
            FlowInstance flowInstance = loadFromDb(flowInstanceId);
            if (flowInstance == null)
            {
                throw new Exception("流程实例编码错误！");
            }
            flowInstance.untreading = true;
            Flow flow = flowInstance.getTemplet();
            FlowNodeInstance nodeInstance = flowInstance.getLastRunStatusInstance();
            int nodeInstanceId = nodeInstance.getNodeInstanceId();
            int flowNodeId = nodeInstance.getFlowNodeId();
            FlowNode node = flow.getNodeById(flowNodeId);
            // 判断是7.2版本还是老版本
            if ("7.2".equals(flowInstance.getVersion()))
            {
                return flowInstance.untread72(nodeInstanceId, toNodes, reson);
            }
            else
            {
                try
                {
                    result = node.untreadToNext(flowInstance, nodeInstanceId, toNodes, reson == null ? "" : reson);
                    if (result instanceof Boolean)
                    {
                        flowInstance.save();
                    }
                }
                catch (Exception exp)
                {
                    throw exp;
                }
                finally
                {
                    flowInstance.untreading = false;
                    flowInstance.clearCache();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }finally{
    		if ( flag){
    			syncMap.remove(flowInstanceId);
    		}
    	}
        return result;
    }
    
    /**
     * 退回流程新启的流程
     * <br>封装方法：public static Object startForUntread(String flowInstanceId, int nodeInstanceId, HashMap toNodes, String reson)throws Exception<br>
     * <br>使用方法：</p>流程实例编码，节点实例ID，节点，退回原因<br>
     * <br>功能描述：退回流程新启的流程<br> Object<br>
	 */
    public static Object startForUntread(String flowInstanceId, int nodeInstanceId, HashMap toNodes, String reson) throws Exception
    {
    	 // Mirrors start(): each target node is restarted through startForUntread with the reason
    	 // and the selected user ids from toNodes, and the instance is saved only when no node
    	 // returned a list.
    	 List treeNodes = new ArrayList();
         FlowInstance flowInstance = load(flowInstanceId);
         if (flowInstance != null && toNodes != null)
         {
             Flow templet = flowInstance.getTemplet();
             Iterator it = toNodes.entrySet().iterator();
             while (it.hasNext())
             {
                 Entry entry = (Entry)it.next();
                 int flowNodeId = Integer.parseInt((String)entry.getKey());
                 FlowNode node = templet.getNodeById(flowNodeId);
                 if (node == null){
                     throw new Exception("要退回的流程节点不存在，请检查配置是否正确！");
                 }else{ 
                	 String[] selectUserIds = (String[])entry.getValue();
                	 Object result = node.startForUntread(flowInstance, nodeInstanceId, reson, selectUserIds);
                     if (result instanceof List) {
 						treeNodes.addAll((List) result);
                     }
                 }
             }
             if (treeNodes.isEmpty()) {
                 flowInstance.save();
                 return Boolean.TRUE;
             }
             return treeNodes;
         }
         else
         {
             throw new Exception("流程实例编码错误！");
         }
    }
    
    /**
     * 从当前节点撤回
     * <br>封装方法：public static boolean callbackFromCurrent(String flowInstanceId, int fromNodeInstanceId) throws Exception<br>
     * <br>使用方法：</p>流程实例编码，节点实例ID<br>
     * <br>功能描述：从当前节点撤回<br> Object<br>
	 */
    public static boolean callbackFromCurrent(String flowInstanceId, int fromNodeInstanceId) throws Exception
    {
        // Old-version callback from a node instance. Each predecessor that fromNodeInstance
        // confirms is called back through the private callbackToCurrent; at least one success is
        // required and the instance is then saved once. "7.2" instances go through callBack72
        // without a chosen node, which must finish on its own with a Boolean rather than ask for a
        // choice.
        boolean flag = true;
        
        try
        {
        	// The busy check is inside the try, so a rejected call reaches the finally with flag
        	// false and leaves the other call's marker alone.
        	if ( syncMap.get(flowInstanceId) != null){
            	flag = false;
            	throw new Exception("流程正在处理中，请稍后");
            }
        	syncMap.put(flowInstanceId, "");
        	
            User user = User.getCurrentUser();
            if (user == null)
            {
                throw new Exception("您还没有登录或者登录超时,请重新登录！");
            }
            int callBackTimes = 0;
            FlowInstance flowInstance = loadFromDb(flowInstanceId);
            if (flowInstance == null)
            {
                throw new Exception("流程实例编码错误！");
            }
            // 判断是7.2版本还是老版本
            if ("7.2".equals(flowInstance.getVersion()))
            {
            	Object result = flowInstance.callBack72(null);
                if (result instanceof Boolean)
                {
                    return (Boolean)result;
                }
                else
                {
                	throw new Exception("流程撤回异常，新版本流程使用旧版本撤回时：需要选择撤回节点！");
                }
            }
            else
            {
                flowInstance.callbacking = true;
                FlowNodeInstance fromNodeInstance = flowInstance.getFlowNodeInstance(fromNodeInstanceId);
                try
                {
                    int[] preNodeInstanceIds = fromNodeInstance.getPreNodeInstanceIds();
                    for (int i = 0; i < preNodeInstanceIds.length; i++)
                    {
                        if (fromNodeInstance.isPreInstance(preNodeInstanceIds[i]))
                        {
                            try
                            {
                                // The private callbackToCurrent throws when the user is not an
                                // operator of that predecessor or when a successor has already
                                // been handled, and that exception ends the whole loop.
                                if (flowInstance.callbackToCurrent(preNodeInstanceIds[i]))
                                {
                                    callBackTimes++;
                                }
                            }
                            catch (Exception exp)
                            {
                                throw exp;
                            }
                        }
                    }
                    if (callBackTimes <= 0)
                    {
                        throw new Exception("您不是当前流程实例前一个状态的处理人，您没有权限撤回！");
                    }
                    else
                    {
                        flowInstance.save();
                    }
                }
                catch (Exception exp)
                {
                    throw exp;
                }
                finally
                {
                    flowInstance.callbacking = false;
                    flowInstance.clearCache();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally{
        	if ( flag){
        		syncMap.remove(flowInstanceId);
    		}
        }
        return true;
    }
    /**
     * 撤回到指定节点
     * <br>封装方法：public static boolean callbackToCurrent(String flowInstanceId, int toNodeInstanceId) throws Exception<br>
     * <br>使用方法：</p>流程实例编码，节点实例ID<br>
     * <br>功能描述：撤回到指定节点<br> boolean<br>
	 */
    public static boolean callbackToCurrent(String flowInstanceId, int toNodeInstanceId) throws Exception
    {
        // Old-version callback to one chosen node instance, with the same busy marker, login check
        // and "7.2" handling as callbackFromCurrent.
        boolean flag = true;
        
        try
        {
        	if ( syncMap.get(flowInstanceId) != null){
            	flag = false;
            	throw new Exception("流程正在处理中，请稍后");
            }
        	syncMap.put(flowInstanceId, "");
           
            User user = User.getCurrentUser();
            if (user == null)
            {
                throw new Exception("请先登录！");
            }
            FlowInstance flowInstance = loadFromDb(flowInstanceId);
            if (flowInstance == null)
            {
                throw new Exception("流程实例编码错误！");
            }
            // 判断是7.2版本还是老版本
            if ("7.2".equals(flowInstance.getVersion()))
            {
            	Object result = flowInstance.callBack72(null);
                if (result instanceof Boolean)
                {
                    return (Boolean)result;
                }
                else
                {
                	throw new Exception("流程撤回异常，新版本流程使用旧版本撤回时：需要选择撤回节点！");
                }
            }
            else
            {
                flowInstance.callbacking = true;
                try
                {
                    flowInstance.callbackToCurrent(toNodeInstanceId);
                    flowInstance.save();
                }
                catch (Exception exp)
                {
                    throw exp;
                }
                finally
                {
                    flowInstance.callbacking = false;
                    flowInstance.clearCache();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally{
        	if ( flag){
        	    syncMap.remove(flowInstanceId);
    		}
        }
        return true;
    }
    
    /**
     * Allowed only when the current user is an operator of the target node instance. Every node
     * instance that lists the target as a predecessor must still be running with an empty
     * operator-name string; any other such successor aborts with an exception. Those successors
     * are terminated and the target is called back; with none found it throws.
     */
    private boolean callbackToCurrent(int toNodeInstanceId) throws Exception
    {
        // 判断是否是7.2版本
        if ("7.2".equals(getVersion()))
        {
        	Object result = callBack72(null);
            if (result instanceof Boolean)
            {
                return (Boolean)result;
            }
            else
            {
            	throw new Exception("流程撤回异常，新版本流程使用旧版本撤回时：需要选择撤回节点！");
            }
        }
        else
        {
            int realCallBackTimes = 0;
            List callBackNodeInstances = new ArrayList();
            FlowNodeInstance toNodeInstance = getFlowNodeInstance(toNodeInstanceId);
            try
            {
                if (toNodeInstance.getOperatorManager().getOperators().containsKey(User.getCurrentUser().getId()))
                {
                    List nodeInstances = getRunStatusNodeInstance();
                    for (int i = 0; i < nodeInstances.size(); i++)
                    {
                        FlowNodeInstance fromNodeInstance = (FlowNodeInstance)nodeInstances.get(i);
                        // 判断是否是前一个状态的处理人
                        if (fromNodeInstance.isPreInstance(toNodeInstanceId))
                        {
                            // 其传入的下一个节点是否还处于执行状态
                            if (fromNodeInstance.getRunStatus() != RUNSTATUS_CURRENT || !fromNodeInstance.getOperatorManager().getOperatorsNameString().equals(""))
                            {
                                throw new Exception("流程已被处理，不可撤回！");
                            }
                            else
                            {
                                callBackNodeInstances.add(fromNodeInstance);
                                realCallBackTimes++;
                            }
                        }
                    }
                }
                if (realCallBackTimes > 0)
                {
                    Iterator it = callBackNodeInstances.iterator();
                    while (it.hasNext())
                    {
                        ((FlowNodeInstance)it.next()).terminate();
                    }
                    toNodeInstance.callback();
                }
                else
                {
                    throw new Exception("您不是当前流程实例前一个状态的处理人，您没有权限撤回！");
                }
                return true;
            }
            catch (Exception exp)
            {
                throw exp;
            }
        }
    }
    /**
     * 判断是否可以执行撤回操作
     * <br>封装方法：public static boolean canCallback(String flowInstanceId, int fromNodeInstanceId)<br>
     * <br>使用方法：</p>流程实例编码，节点实例ID<br>
     * <br>功能描述：判断是否可以执行撤回操作<br> boolean<br>
	 */
    public static boolean canCallback(String flowInstanceId, int fromNodeInstanceId)
    {
        // Tries the from-current check first and then treats the id as the target of a to-current
        // callback; an exception from either check counts as false.
        boolean canCallBack = false;
        try
        {
            canCallBack = canCallbackFromCurrent(flowInstanceId, fromNodeInstanceId);
        }
        catch (Exception exp)
        {
            canCallBack = false;
        }
        if (!canCallBack)
        {
            try
            {
                canCallBack = canCallbackToCurrent(flowInstanceId, fromNodeInstanceId);
            }
            catch (Exception exp)
            {
                canCallBack = false;
            }
        }
        return canCallBack;
    }
    /**
     * 判断是否可以执行撤回操作
     * <br>封装方法：public static boolean canCallbackFromCurrent(String flowInstanceId, int fromNodeInstanceId) throws Exception<br>
     * <br>使用方法：</p>流程实例ID，节点实例ID<br>
     * <br>功能描述：判断是否可以执行撤回操作<br> boolean<br>
	 */
    public static boolean canCallbackFromCurrent(String flowInstanceId, int fromNodeInstanceId) throws Exception
    {
        // Read-only probe that mirrors callbackFromCurrent. For a running instance it returns true
        // as soon as one confirmed predecessor passes canCallbackToCurrent; a non-running instance
        // gives false. It reads from the database, which replaces the cached copy, and clears the
        // cache afterwards.
        boolean canCallBack = false;
        User user = User.getCurrentUser();
        if (user == null)
        {
            throw new Exception("您还没有登录或者登录超时,请重新登录！");
        }
        FlowInstance flowInstance = loadFromDb(flowInstanceId);
        if (flowInstance != null)
        {
            if (flowInstance.getRunStatus() == RUNSTATUS_CURRENT)
            {
                
                flowInstance.callbacking = true;
                FlowNodeInstance fromNodeInstance = flowInstance.getFlowNodeInstance(fromNodeInstanceId);
                try
                {
                    int[] preNodeInstanceIds = fromNodeInstance.getPreNodeInstanceIds();
                    for (int i = 0; i < preNodeInstanceIds.length; i++)
                    {
                        if (fromNodeInstance.isPreInstance(preNodeInstanceIds[i]))
                        {
                            try
                            {
                                canCallBack = flowInstance.canCallbackToCurrent(preNodeInstanceIds[i]);
                                if (canCallBack)
                                {
                                    break;
                                }
                            }
                            catch (Exception exp)
                            {
                                throw exp;
                            }
                        }
                    }
                }
                catch (Exception exp)
                {
                    throw exp;
                }
                finally
                {
                    flowInstance.callbacking = false;
                    flowInstance.clearCache();
                }
            }
            return canCallBack;
        }
        else
        {
            throw new Exception("流程实例编码错误！");
        }
    }
    /**
     * 判断是否可以执行撤回操作
     * <br>封装方法：public static boolean canCallbackToCurrent(String flowInstanceId, int toNodeInstanceId) throws Exception<br>
     * <br>使用方法：</p>流程实例Id，节点实例ID<br>
     * <br>功能描述：判断是否可以执行撤回操作<br> boolean<br>
	 */
    public static boolean canCallbackToCurrent(String flowInstanceId, int toNodeInstanceId) throws Exception
    {
        // Probe for a single target. It reads from the database, which also caches the loaded
        // copy; a non-running instance gives false and an unknown id throws.
        boolean canCallBack = false;
        User user = User.getCurrentUser();
        if (user == null)
        {
            throw new Exception("请先登录！");
        }
        FlowInstance flowInstance = loadFromDb(flowInstanceId);
        if (flowInstance != null)
        {
            if (flowInstance.getRunStatus() == RUNSTATUS_CURRENT)
            {                
                flowInstance.callbacking = true;
                try
                {
                    canCallBack = flowInstance.canCallbackToCurrent(toNodeInstanceId);
                }
                catch (Exception exp)
                {
                    throw exp;
                }
            }
            return canCallBack;
        }
        else
        {
            throw new Exception("流程实例编码错误！");
        }
    }
    /**
     * Same conditions as the private callbackToCurrent, without changing anything. The first
     * successor found that is running with an empty operator-name string gives true. A successor
     * that fails sets false, but the scan continues, so a later successor that qualifies can still
     * give true.
     */
    private boolean canCallbackToCurrent(int toNodeInstanceId) throws Exception
    {
        boolean canCallBack = false;
        FlowNodeInstance toNodeInstance = getFlowNodeInstance(toNodeInstanceId);
        try
        {
            if (toNodeInstance.getOperatorManager().getOperators().containsKey(User.getCurrentUser().getId()))
            {
                List nodeInstances = getRunStatusNodeInstance();
                for (int i = 0; i < nodeInstances.size(); i++)
                {
                    FlowNodeInstance fromNodeInstance = (FlowNodeInstance)nodeInstances.get(i);
                    if (fromNodeInstance.isPreInstance(toNodeInstanceId))
                    {
                        // 其传入的下一个节点是否还处于执行状态
                        if (fromNodeInstance.getRunStatus() == RUNSTATUS_CURRENT && fromNodeInstance.getOperatorManager().getOperatorsNameString().equals(""))
                        {
                            canCallBack = true;
                            return canCallBack;
                        }
                        canCallBack = false;
                    }
                }
            }
            return canCallBack;
        }
        catch (Exception exp)
        {
            throw exp;
        }
    }
    private static boolean callback(FlowInstance flowInstance, int fromNodeInstanceId, int toNodeInstanceId) throws Exception
    {
        
        FlowNodeInstance fromNodeInstance = flowInstance.getFlowNodeInstance(fromNodeInstanceId);
        FlowNodeInstance toNodeInstance = flowInstance.getFlowNodeInstance(toNodeInstanceId);
        User user = User.getCurrentUser();
        if (user == null)
        {
            throw new Exception("您还没有登录或者登录超时,请重新登录！");
        }
        if (toNodeInstance.getOperatorManager().getOperators().containsKey(user.getId()))
        {
            if (fromNodeInstance.isPreInstance(toNodeInstanceId) && fromNodeInstance.getRunStatus() == RUNSTATUS_CURRENT 
            	&&fromNodeInstance.getOperatorManager().getOperators().isEmpty() )
            {
                fromNodeInstance.terminate();
                toNodeInstance.callback();
                flowInstance.save();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a JavaScript constructor call, not strict JSON: the id and dataModify are
     * single-quoted, and the template and chosen node instance add their own toJson. "7.2"
     * instances use FlowInstance72 and also pass version and readOnly; version is appended
     * unquoted, so it appears as the number 7.2. The node instance must exist.
     */
    public String toJson(int nodeInstanceId)
    {
        StringBuffer script = new StringBuffer(1024);
        // 7.2版本使用新的前端对象
        if ("7.2".equals(version))
        {
        	script.append("new com.dormetia.pms.platform.workflow.FlowInstance72({");
	        script.append("id:'").append(id).append("'");
	        script.append(",dataModify:'").append(dataModify).append("'");
	        script.append(",templet:").append(templet.toJson());
	        script.append(",currentNodeInstance:").append(getFlowNodeInstance(nodeInstanceId).toJson());
	        script.append(",version:").append(version);
	        script.append(",readOnly:").append(readOnly);
	        script.append(",runStatus:").append(runStatus);
	        script.append("});");
        }
        else
        {
	        script.append("new com.dormetia.pms.platform.workflow.FlowInstance({");
	        script.append("id:'").append(id).append("'");
	        script.append(",dataModify:'").append(dataModify).append("'");
	        script.append(",templet:").append(templet.toJson());
	        script.append(",currentNodeInstance:").append(getFlowNodeInstance(nodeInstanceId).toJson());
	        script.append(",runStatus:").append(runStatus);
	        script.append("});");
        }

        return script.toString();
    }
    /**
     * Assigns the object to window.defaultFlowInstance; the closing semicolon comes from toJson.
     */
    public String toWholeJson(int nodeInstanceId)
    {
        StringBuffer script = new StringBuffer(1024);
        script.append("window.defaultFlowInstance=").append(toJson(nodeInstanceId));
        return script.toString();
    }
    
    /**
     * Runs the node instance only when its checkLimit passes; otherwise it logs and returns
     * without an error.
     */
    public void exec(FlowNodeInstance nodeInstance) throws Exception
    {
        if (nodeInstance.checkLimit())
        {
        	nodeInstance.exec();
        }
        else
            log.info("您没有当前流程节点下的权限！");
    }
    
    public void exec(int nodeInstanceId) throws Exception
    {
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        exec(nodeInstance);
    }
    
    /**
     * False for an unknown node instance id.
     */
    public boolean checkLimit(int nodeInstanceId) throws Exception
    {
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        if (nodeInstance != null)
        {
            return nodeInstance.checkLimit();
        }
        return false;
    }
    
    public TreeMap getFormLimit(int flowFormId, int nodeInstanceId)
    {
        FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
        if (nodeInstance != null)
        {
        	return nodeInstance.getFormLimit(flowFormId);
        }
        return null;    
    }
    
    /**
     * Reads the end node's variable limits for the form, independent of any node instance; null
     * when the template has no end node.
     */
    public TreeMap getFormWithoutLimit(int flowFormId)
    {
        FlowNode endNode = templet.getEndNode();
        if (endNode != null)
        {
            return endNode.getVariableLimit(flowFormId);        
        }
        return null;
    }
    /**
     * 获取事件
     * <br>封装方法：public static final String[] getEventMethod(String className) throws Exception<br>
     * <br>使用方法：</p>传入className<br>
     * <br>功能描述：获取事件<br> String[]<br>
	 */
    public static final String[] getEventMethod(String className) throws Exception
    {
        // Asks BeanTool.searchMethod for methods of the named class that match the parameter types
        // (FlowInstance, Object) and the STATIC modifier, and returns their names in list order.
        // An unknown class name throws ClassNotFoundException.
        List list = BeanTool.searchMethod(Class.forName(className), null, new Class[] { FlowInstance.class, Object.class }, Modifier.STATIC);
        String[] methodNames = new String[list.size()];
        Iterator it = list.iterator();
        int i = 0;
        while (it.hasNext())
        {
            methodNames[i] = ((Method)it.next()).getName();
            i++;
        }
        return methodNames;
    }
    
    /**
     * 
     * 类中为一个节点添加子流程实例
     * <br>封装方法：public void addNodeChildInstance(String nodeChildInstanceId, int nodeId)<br>
     * <br>使用方法：</p>节点实例ID，节点ID<br>
     * <br>功能描述：类中为一个节点添加子流程实例<br> void<br>
	 */
    public void addNodeChildInstance(String nodeChildInstanceId, int nodeId){
		// Creates the list if needed. A null child id or a negative node id is ignored, and a null
		// from FlowChildInstance.create is not added. The new child is written on the next save().
		if (nodeChildInstance == null){
			nodeChildInstance = new ArrayList();
		}
		if (nodeChildInstanceId != null && nodeId >= 0){
			FlowChildInstanceBean model = new FlowChildInstanceBean();
			model.setFlowInstanceId(id);
			model.setFlowNodeId(nodeId);
			model.setChildInstanceId(nodeChildInstanceId);
			
			FlowChildInstance fNodeChildInstance = FlowChildInstance.create(model);
			if ( fNodeChildInstance != null){				
				nodeChildInstance.add(fNodeChildInstance);
			}
		}
	}
    
    /**
     * 获取当前用户有权限的流程节点实例
     * <br>封装方法：public static Map getAllRunStatusNodeInstance(String flowInstanceId) throws Exception<br>
     * <br>使用方法：</p>传入flowInstanceId<br>
     * <br>功能描述：获取当前用户有权限的流程节点实例<br> Map<br>
	 */
    public static Map getAllRunStatusNodeInstance(String flowInstanceId) throws Exception{
    	// Includes every node instance that passes checkLimit, whatever its run status, newest
    	// first, as TreeNodeBean items (id = node instance id, text = node name) in an array under
    	// key "nodes".
    	Map map = new HashMap();
    	FlowInstance flowInstance = load(flowInstanceId);
    	List nodes = new ArrayList();
    	for ( int i = flowInstance.nodeInstances.size() - 1 ; i >=0 ; i --){
    		FlowNodeInstance nodeInstance = (FlowNodeInstance)flowInstance.nodeInstances.get(i);
    		if ( nodeInstance != null && nodeInstance.checkLimit()){
    			TreeNodeBean treeNodeBean = new TreeNodeBean();
    			treeNodeBean.setId( String.valueOf( nodeInstance.getNodeInstanceId()));
    			treeNodeBean.setText( nodeInstance.getFlowNodeName());
    			nodes.add( treeNodeBean);
    		}
    	}
    	TreeNodeBean[] treeNode = new TreeNodeBean[nodes.size()];
    	for ( int i = 0 ; i < treeNode.length ; i ++){
    		treeNode[i] = (TreeNodeBean)nodes.get(i);
    	}
    	map.put("nodes", treeNode);
    	return map;
    }
    
    /**
     * 获取全部流程节点实例（倒序）
     * <br>封装方法：public List getRunStatusNodeInstance() throws Exception<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：获取全部流程节点实例（倒序）<br> List<br>
	 */
    public List getRunStatusNodeInstance() throws Exception{
    	// Returns all non-null node instances, newest first, with no status filter;
    	// getRunStatusNodeInstanceNew is the variant that keeps only running ones.
    	List nodeInstances = new ArrayList();
   		for (int i = this.nodeInstances.size() - 1; i >= 0; i--){
            FlowNodeInstance nodeInstance = (FlowNodeInstance)this.nodeInstances.get(i);
            if (nodeInstance != null ){
                nodeInstances.add(nodeInstance);
            }
        }
        return nodeInstances;
    }
    
    /**
     * 获取流程状态名称
     * <br>封装方法：public String getStatusName(int nodeInstanceId)<br>
     * <br>使用方法：</p>传入节点ID<br>
     * <br>功能描述：获取流程状态名称<br> String<br>
	 */
   public String getStatusName(int nodeInstanceId){
		FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
		if ( nodeInstance != null ){
			return nodeInstance.getStatusName();
		}
		return null;
	}
   
   /**
    * 获取流程状态ID
    * <br>封装方法：public String getStatusId(int nodeInstanceId)<br>
    * <br>使用方法：</p>传入节点ID<br>
    * <br>功能描述：获取流程状态ID<br> String<br>
	 */
    public String getStatusId(int nodeInstanceId){
    	FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
		if ( nodeInstance != null ){
			return nodeInstance.getStatusId();
		}
		return null;
    }
    /**
     * 流程提交情况
     * <br>封装方法：public boolean isSubmiting()<br>
     * <br>使用方法：</p><br>
     * <br>功能描述：是否正在提交流程<br> boolean<br>
	 */
    public boolean isSubmiting(){
    	return submiting;
    }
    
    
    // delegateMap.get("datas")：Map[]，每项包含 objectId、tableId
    // tableId 转换为用户类型：0-人员 1-角色 2-部门
    public static void delegate(String flowInstanceId,int nodeInstanceId,HashMap delegateMap,String reason ) throws Exception{
    	// The current user is dropped from the targets; the rest are keyed by objectId, so a
    	// repeated id keeps its last type. When any remain, a FlowDelegate record is created, the
    	// node instance receives the delegates, and notes are appended: the user's name when
    	// present, "设置代办：", the reason and two spaces. The instance is saved inside one defaultds
    	// session that rolls back on failure.
    	String userid = User.getCurrentUser().getId();
    	FlowInstance flowInstance = load(flowInstanceId);
    	if (flowInstance!=null){
    		Map[] delegateUsers = (Map[])delegateMap.get("datas");
    		HashMap userType = new HashMap(delegateUsers.length);
    		for(int i=0;i<delegateUsers.length;i++){
    			String newUserid = (String)delegateUsers[i].get("objectId");
    			if (!userid.equals(newUserid))
    				userType.put(delegateUsers[i].get("objectId"), Integer.toString(getUserType((String)delegateUsers[i].get("tableId"))));
    		}
    		if (userType!=null && userType.size()>0){
		        DbSession session = DbOper.openDb("defaultds");
		        try{
		    		FlowDelegate.create(flowInstanceId,nodeInstanceId,userType,reason);
		    		FlowNodeInstance flowNodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId); 
		    		flowNodeInstance.delegate(userType);
		    		if (User.getCurrentUser()!=null)
		        		flowNodeInstance.addNotes(User.getCurrentUser().getName());
		        	flowNodeInstance.addNotes("设置代办：");
		        	flowNodeInstance.addNotes(reason);
		        	flowNodeInstance.addNotes("  ");
		    		flowInstance.save();
		            DbOper.commitDb(session);
		        }
		        catch (Exception  exp){
		            DbOper.rollbackDb(session);
		            throw exp;
		        }
		        finally{
		            DbOper.closeDb(session);
		        }  
    		}
    	}
    }
    
    //将Map[]用户中的tableId转变为数据库中objectType
    public static int getUserType(String tableId){
    	// Compares against four fixed table ids: the first two give 0, the third 1 and the fourth
    	// 2, the same values as USERTYPE_USER, USERTYPE_ROLE and USERTYPE_ORG. Any other value,
    	// including null, gives -1.
    	if("1D70D743-1A92-4104-AA5D-1B1F1EA3641F".equals(tableId)){ // 人员
    		return 0;
    	}
    	else if("A5179E9A-7319-47DA-BC68-6A1CEB35B320".equals(tableId)){  // 组
    		return 0;
    	}
    	else if("50E54B1B-6511-4CC4-8E82-BA10A6F2BC37".equals(tableId)){  // 角色
    		return 1;
    	}
    	else if("F3D67A4E-A1D5-4EC5-9E15-103F8B1D80E8".equals(tableId)){  // 部门
    		return 2;
    	}
    	return -1;
    }
    public static String getOperatorsNameString(String flowInstanceId,int nodeInstanceId) throws Exception {
    	// Empty string when the node instance or its operator manager is missing.
    	FlowInstance flowInstance = load(flowInstanceId);
        FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
    	if ( nodeInstance != null ){
    		FlowOperatorManager manager = nodeInstance.getOperatorManager();
    		if ( manager != null ){
    			return manager.getOperatorsNameString();
    		}
    	}
    	return "";
    }
    public static String getOperatorEndNameString(String flowInstanceId,int nodeInstanceId) throws Exception {
    	// Same lookup as getOperatorsNameString, but returns the manager's end-name string.
    	FlowInstance flowInstance = load(flowInstanceId);
        FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
    	if ( nodeInstance != null ){
    		FlowOperatorManager manager = nodeInstance.getOperatorManager();
    		if ( manager != null ){
    			return manager.getOperatorEndNameString();
    		}
    	}
    	return "";
    }
    
    /**
     * 获取接口实例
     * <br>封装方法：public List getInterFaceInstances(int nodeInstanceId)<br>
     * <br>使用方法：</p>传入nodeInstanceId<br>
     * <br>功能描述：获取接口实例<br> List<br>
	 */
    public List getInterFaceInstances(int nodeInstanceId){
        // Never returns null: a missing entry is created as an empty list and stored, so items
        // added to the returned list become part of this instance's interface map.
        List list = (List)interFaceInstances.get(String.valueOf(nodeInstanceId));
        if (list == null ){
        	list = new ArrayList();
        	interFaceInstances.put(String.valueOf(nodeInstanceId), list);
        }
        return list;
    }
    public static boolean counterSign(String counterSignId, String counterSignUser,String counterSignContent) throws Exception{
    	// Always returns true when it returns at all; failures surface as exceptions from
    	// CounterSign or its save.
    	boolean isSuccess = false;
    	CounterSign counterSign = CounterSign.submitCounterSign(counterSignId,counterSignUser,new Date(),counterSignContent);
    	
    	counterSign.save();
    	
    	isSuccess = true;
    	return isSuccess;
    }
    
    public static boolean checkCounterSign(String counterSignId) throws Exception{
    	boolean isSuccess = false;
    	// Checks the counter-sign against the current user, who must be bound.
    	isSuccess = CounterSign.check(counterSignId,User.getCurrentUser().getId());    	
    	return isSuccess;
    }
    
    /**
     * 获取退回的原因
     * <br>封装方法：public static Map getUntreadReason(String flowInstanceId, String nodeInstanceId)<br>
     * <br>使用方法：</p>传入flowInstanceId,nodeInstanceId<br>
     * <br>功能描述：获取退回的原因<br> Map<br>
	 */
    public static Map getUntreadReason(String flowInstanceId, String nodeInstanceId){
    	// Both lookups are answered entirely by the DAO.
    	return dao.getUntreadReason(flowInstanceId, nodeInstanceId);
    }
    
    public List getUntreadReason(){
    	return dao.getUntreadReason(getId());
    }
    
    public List getCallback(){
    	List list = new ArrayList();
    	String flowInstanceId = getId();
    	//most important point :from the end
    	for (int i = nodeInstances.size() - 1 ; i >= 0 ; i--){
    		FlowNodeInstance nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
    		if ( nodeInstance != null){
    			// Splitting on "撤回" gives one piece more than the number of occurrences when text
    			// follows the last one, e.g. "a撤回b撤回c" gives 3. Because split drops trailing empty
    			// pieces, "a撤回" gives 1 and is not reported. Reported entries hold FLOWINSTANCEID,
    			// NODEINSTANCEID, FLOWNODEID and TIMES as strings.
    			int callbackTimes = nodeInstance.getNotes().split("撤回").length;
    			if ( callbackTimes > 1){
    				Map map = new HashMap();
    				map.put("FLOWINSTANCEID", flowInstanceId);
    				map.put("NODEINSTANCEID", String.valueOf(nodeInstance.getNodeInstanceId()));
    				map.put("FLOWNODEID", String.valueOf(nodeInstance.getFlowNodeId()));
					map.put("TIMES", String.valueOf(callbackTimes));
					list.add(map);
    			}
    		}
    	}    	
    	return list;
    }
    /**
     * Sums TIMES over the getCallback entries whose FLOWNODEID matches, e.g. two instances of node
     * 7 with TIMES 2 and 3 give 5.
     */
    public int getCallbackTimes(int flowNodeId){
    	List list = getCallback();
    	int callbackTimes = 0;
    	for ( int i = 0 ; i < list.size() ; i++){
    		HashMap map = (HashMap)list.get(i);
    		if ( Integer.parseInt(map.get("FLOWNODEID").toString()) == flowNodeId){
    			callbackTimes += Integer.parseInt(map.get("TIMES").toString());
    		}
    	}
    	return callbackTimes;
    }
     
    /**
     * 从关键字中读取表单实例ID
     * <br>封装方法：public String getFormInstanceIdByKeyWord(String keyWord)<br>
     * <br>使用方法：</p>关键字<br>
     * <br>功能描述：从关键字中读取表单实例ID<br> String<br>
	 */
    public String getFormInstanceIdByKeyWord(String keyWord){
    	// Takes the digit from a keyword shaped like flow.form.<digit>.id and returns the instance
    	// id of that form group. It returns "" when the keyword does not match or the form is
    	// absent. The pattern captures a single digit, so only form ids 0 to 9 can be named this
    	// way.
    	String formInstanceId = "";
    	if ( !formInstanceIdIsKey(keyWord)){
    		formInstanceId =  "";
    	}else{
    		String key = StringTool.match(keyWord, "flow\\.form\\.(\\d)\\.id");
    		FlowFormInstance flowFormInstance = getForm(Integer.parseInt(key));
    		if ( flowFormInstance != null){
    			formInstanceId = flowFormInstance.getInstanceId(); 
    		}else{
    			formInstanceId = "";
    		}
    	}
		return formInstanceId;
    }
    /**
     * 判断关键字是否是表单实例ID
     * <br>封装方法：public static boolean formInstanceIdIsKey(String keyWord)<br>
     * <br>使用方法：</p>传入关键字<br>
     * <br>功能描述：判断关键字是否是表单实例<br> boolean<br>
	 */
    public static boolean formInstanceIdIsKey(String keyWord){
    	// True when StringTool.match finds the digit group of the flow.form.<digit>.id pattern in
    	// the keyword; an empty keyword is false.
    	boolean isKey = false;
    	if( StringTool.isEmpty(keyWord)){
			isKey = false;
		}else{
			String key = StringTool.match(keyWord, "flow\\.form\\.(\\d)\\.id");
			if ( StringTool.isEmpty(key) ){
				isKey =  false;	
			}else{
				isKey =  true;
			}
		}
		return isKey;
    }
    
    /**
     * Forces a callback to the latest instance of a template node: every running node instance is
     * terminated, that node instance is called back and the instance is saved. The login and
     * busy-marker checks of the callback methods above are not applied.
     */
    public static boolean r_forcereplevy2Node(String flowInstanceId, int flowNodeId) throws Exception{
    	boolean success = false;
    	FlowInstance flowInstance = loadFromDb(flowInstanceId);        
        if (flowInstance!= null){
        	FlowNodeInstance nodeInstance = flowInstance.getLastNodeInstance(flowNodeId);
        	if ( nodeInstance != null ){
        		return r_forcereplevy2NodeInstance(flowInstance,nodeInstance.getNodeInstanceId());
        	}
        }
        return success;
    }
    private static boolean r_forcereplevy2NodeInstance( FlowInstance flowInstance, int nodeInstanceId) throws Exception{
    	boolean success = false;
    	if ( flowInstance != null){
    		// callbacking is set while the node instances are changed and cleared after the save.
    		flowInstance.callbacking = true;
            FlowNodeInstance flowNodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);            
            List flowNodeInstances = flowInstance.getRunStatusNodeInstanceNew(); 
            for (int i = 0 ; i < flowNodeInstances.size() ;i ++){
            	FlowNodeInstance runNodeInstance = (FlowNodeInstance)flowNodeInstances.get(i);
            	runNodeInstance.terminate();
            }
            flowNodeInstance.callback();
            flowInstance.save();
            flowInstance.callbacking = false;
    	}
    	return success;
    }
    
    /**
     * Running node instances only, newest first.
     */
    public List getRunStatusNodeInstanceNew() throws Exception{
    	List nodeInstances = new ArrayList();
   		for (int i = this.nodeInstances.size() - 1; i >= 0; i--){
            FlowNodeInstance nodeInstance = (FlowNodeInstance)this.nodeInstances.get(i);
            if (nodeInstance != null && nodeInstance.getRunStatus() == RUNSTATUS_CURRENT){
                nodeInstances.add(nodeInstance);
            }
        }
        return nodeInstances;
    }
    
    public boolean isCallbacking(){
    	return callbacking;
    }
    
    public boolean isUntreading(){
    	return untreading;
    }
    
    /**
     * Submits the latest running node instance to one target node; the map uses submit's shape,
     * with the template node id as a string key and the receivers as the value. The submit result
     * is discarded.
     */
    public static void autoSubmit(String flowInstanceId,int toFlowNodeId,String[] receivers) throws Exception{
    	FlowInstance flowInstance = load(flowInstanceId);
    	FlowNodeInstance nodeInstance = flowInstance.getLastRunStatusInstance();
        int nodeInstanceId = nodeInstance.getNodeInstanceId();
        HashMap map = new HashMap();
        map.put(String.valueOf(toFlowNodeId), receivers);
        submit(flowInstanceId, nodeInstanceId, map, false);
    }
    
    /**
     * Passes a delegation entry for the current user with reason 特殊代办 to delegate, then collects
     * the next nodes of the last node instance without users, assigns each of them to the current
     * user and submits. delegate and submit each save separately. Returns true whenever no
     * exception is thrown, including when there is no node instance.
     */
    public static boolean submitNoLimit(String flowInstanceId) throws Exception{
    	FlowInstance flowInstance = load(flowInstanceId);
    	FlowNodeInstance nodeInstance = flowInstance.getLastNodeInstance();    	
    	if ( nodeInstance != null){
    		int nodeInstanceId = nodeInstance.getNodeInstanceId();
    		
    		HashMap delegateMap = new HashMap();
            HashMap user = new HashMap();
            
            User currentUser = User.getCurrentUser();
            user.put("objectId", currentUser.getId());
            user.put("text", currentUser.getName());
            user.put("tableId", "1D70D743-1A92-4104-AA5D-1B1F1EA3641F");
            delegateMap.put("datas", new Map[] { user });
            delegate(flowInstanceId, nodeInstanceId, delegateMap, "特殊代办");
            
            Flow flow = flowInstance.getTemplet();
            FlowNode flowNode = flow.getNodeById(nodeInstance.getFlowNodeId());
            HashMap nodes = new HashMap();
            // Only the keys of nodes are used below; each becomes a target with the current user
            // as sole receiver.
            flowNode.getNextNodesNoUser(flowInstance, nodeInstanceId, nodes, false);
            
            HashMap toNodes = new HashMap();
            Iterator it = nodes.entrySet().iterator();
            while(it.hasNext()){
            	Entry entry = (Entry)it.next();
            	toNodes.put(entry.getKey(), new String[]{currentUser.getId()});
            }
            submit(flowInstanceId, nodeInstanceId, toNodes, false);
            
            return true;
    	}
    	return true;
    }
    
    /**
     * 加载7.2版本流程实例
     * <br>封装方法：public IFlowInstance loadFromDb72(String flowInstanceId) <br>
     * <br>使用方法：</p>传入流程实例ID<br>
     * <br>功能描述：加载7.2版本流程实例<br> IFlowInstance<br>
	 */
	@Override
	public IFlowInstance loadFromDb72(String flowInstanceId) throws Exception {
		// Interface entry point; it reads from the database and caches, like the static
		// loadFromDb.
		return loadFromDb(flowInstanceId);
	}
	
	/**
	 * Interface entry point that delegates to the static three-argument save.
	 */
	@Override
	public boolean save72(String flowInstanceId,int flowFormId,Map formVariable) throws Exception {
		return FlowInstance.save(flowInstanceId, flowFormId, formVariable);
	}
	
	/**
	 * 根据流程实例编码，提交流程
	 * 
	 * public Object submit72(int nodeInstanceId,HashMap toNodes,boolean isFreeSubmit)
	 * <br>封装方法：public Object submit72(int nodeInstanceId,HashMap toNodes,boolean isFreeSubmit) throws Exception<br>
	 * <br>使用方法：</p>传入节点ID,toNodes,isFreeSubmit<br>
	 * <br>功能描述：根据流程实例编码，提交流程<br> Object<br>
	 */
	@Override
	public Object submit72(int nodeInstanceId,HashMap toNodes,boolean isFreeSubmit) throws Exception {
		// Submit path for "7.2" instances. After checking hang, the open lock, that the node
		// instance is still running and that the current user may submit, it fires BEFORE_SUBMIT
		// and submits either to the caller's chosen targets or to the nodes found by getNextNodes.
		// A non-null result from getNextNodes is returned for the caller to choose.
		Object result = null;
		try
        {
			// 判断是否已挂起
            if (runStatus == RUNSTATUS_HANG)
            {
                throw new Exception("流程已挂起，无法提交");
            }
			
			// 判断流程是否被打开
			if (!canOpen()){
	    		throw new Exception("流程已被【"+opener.getName()+"】打开，无法执行当前操作！");
	    	}
            submiting = true;
            // 获取节点实例，判断是否已经提交
            FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
            if (nodeInstance.getRunStatus() != RUNSTATUS_CURRENT) {
                throw new Exception("流程实例已提交！");
            }
            
            Flow flow = getTemplet();
            FlowNode node = flow.getNodeById(nodeInstance.getFlowNodeId());
            
            // 判断当前用户是否有权限操作 
            FlowOperatorManager operatorManager = nodeInstance.getOperatorManager();
            User user = User.getCurrentUser();
            if (user == null) {
            	throw new Exception("无法获取当前登录用户！");
            }

            boolean hasPermission = operatorManager.hasSubmitPermission(user.getId());
            if (!hasPermission) {
                throw new Exception("当前用户没有操作权限！");
            }
            
            //节点提交前事件
            fire(FlowInstance.BEFORE_SUBMIT);
            Map nodes = new HashMap();
            
            // With chosen targets the node submits directly; otherwise a null from getNextNodes
            // means no choice is needed, and the nodes it filled are submitted at once.
            if (toNodes != null) { // 已经指定好了提交人的情况
            	log.info("流程提交：已指定提交人");
            	result = node.submitToNext72(this, nodeInstanceId, toNodes, isFreeSubmit);
            }
            else{
            	log.info("流程提交：未指定提交人");
            	result = node.getNextNodes(this, nodeInstanceId, nodes, isFreeSubmit);
            	if ( result == null){
                   	log.info("流程提交：无需选择节点");
                   	result = node.submitToNext72(this, nodeInstanceId, nodes, isFreeSubmit);
              }else{
              		log.info("流程提交：需选择节点");
              }
            }
            // autoDealFlow may submit following nodes for the current user, so it runs before
            // save() and both are stored together.
            if (result instanceof Boolean){
        		result = autoDealFlow(nodeInstance,isFreeSubmit,result);
                save();
            }
            submiting = false;
        }
        catch (Exception e){
            throw e;
        }
        finally{
        	clearCache();
        	// Every call leaves the thread with no current user bound, whether it succeeded or
        	// not; callers that continue afterwards must bind one again.
        	User.setCurrentUser(null);
        }
		return result;
	}
	
	/**
     * 自动处理下一个节点
     *<br> param nodeInstance 流程节点实例 <br>
	 */
	@SuppressWarnings("unchecked")
	protected Object autoDealFlow(FlowNodeInstance nodeInstance,boolean isFreeSubmit,Object result) throws Exception{
		// Recursively moves on the running successors of a node instance. Either way the successor
		// is submitted only when getNextNodes needs no choice, and each auto-submitted instance is
		// marked with setIsAutoDeal("1") before recursing. The last submit result is returned,
		// otherwise the incoming result.
		List<Integer> nodeInstanceIds = nodeInstance.getNextNodeInstanceIds72();
		if ( nodeInstanceIds != null && nodeInstanceIds.size() > 0){
			for(int instanceId : nodeInstanceIds){
				FlowNodeInstance nextNodeInstance = getFlowNodeInstance(instanceId);
				if (nextNodeInstance.getRunStatus() != RUNSTATUS_CURRENT) {
		            continue;
		        }
				Flow flow = getTemplet();
	            FlowNode nextNode = flow.getNodeById(nextNodeInstance.getFlowNodeId());
				// A successor whose node handles the no-receiver case and that has no receiver is
				// given the current user as its receiver and submitted.
				if ( nextNode.isNoReciverDeal() == true && nextNodeInstance.isNoReciver() == true){
					Map nodes = new HashMap();
					Object nextResult = nextNode.getNextNodes(this, nextNodeInstance.getNodeInstanceId(), nodes, isFreeSubmit);
					if ( nextResult == null){
						User user = User.getCurrentUser();			
				    	nextNodeInstance.addReceiver72(user, 0);
						result = nextNode.submitToNext72(this, nextNodeInstance.getNodeInstanceId(), nodes, isFreeSubmit);
						nextNodeInstance.setIsAutoDeal("1");
						result = autoDealFlow(nextNodeInstance,isFreeSubmit,result);
					}
				}else if(nextNode.getAutoDeal() == 1 ){
					// A successor whose node has autoDeal 1 is submitted when the current user has
					// submit permission, or else when checkPermit finds a predecessor operator who
					// has it.
					Map nodes = new HashMap();
					Object nextResult = nextNode.getNextNodes(this, nextNodeInstance.getNodeInstanceId(), nodes, isFreeSubmit);
					if ( nextResult == null){
						FlowOperatorManager operatorManager = nextNodeInstance.getOperatorManager();
						Map operators = operatorManager.getReceivers();
						if(operators != null){						
							String userId = User.getCurrentUser().getId(); 
							boolean hasPermission = operatorManager.hasSubmitPermission(userId);
							if(hasPermission){
								result = nextNode.submitToNext72(this, nextNodeInstance.getNodeInstanceId(), nodes, isFreeSubmit);
								nextNodeInstance.setIsAutoDeal("1");
								result = autoDealFlow(nextNodeInstance,isFreeSubmit,result);
							}else{
								// checkPermit leaves the permitted user bound as current user;
								// that binding is cleared right after the submit below.
								String hasPermitUserId = checkPermit(nextNodeInstance, operatorManager,0);
								if(!HussarString.isEmpty(hasPermitUserId)){
									result = nextNode.submitToNext72(this, nextNodeInstance.getNodeInstanceId(), nodes, isFreeSubmit);
									User.setCurrentUser(null);
									nextNodeInstance.setIsAutoDeal("1");
									result = autoDealFlow(nextNodeInstance,isFreeSubmit,result);
								}
							}	   		
						}
					}
				}
			}	
		}		
		return result;
	}
	/**
     * 查找当前节点的所有前驱，判断是否有人是该前驱的后继
     */
	protected String checkPermit(FlowNodeInstance nodeInstance,FlowOperatorManager operatorManager,int type) throws Exception{
		// Collects predecessors (type 0) or successors (type 1) of the node instance. For each
		// operator of each collected instance, it binds that user as current and tests submit
		// permission on operatorManager. The first permitted user is returned and stays bound;
		// each refused one is unbound. Returns "" when nobody qualifies, and the order tried
		// follows the set-built id list.
		String dealUserId = "";
		List<Integer> nodeInstanceIds = new ArrayList<Integer> ();
		if (type == 0){ // 获取前驱节点
			nodeInstanceIds = getAllPreInstanceIds(nodeInstance, nodeInstanceIds);
		}else if (type == 1){ // 获取当前节点的后续节点
			nodeInstanceIds = getAllNexInstanceIds(nodeInstance, nodeInstanceIds);
		}
		if(nodeInstanceIds != null && nodeInstanceIds.size() > 0){
			for(int nodeInstanceId : nodeInstanceIds){
				FlowNodeInstance preNodeInstance = getFlowNodeInstance(nodeInstanceId);
				HashMap<String, FlowOperator> operatorMap = preNodeInstance.getOperatorManager().getOperators();
				Iterator<Entry<String, FlowOperator>> it = operatorMap.entrySet().iterator();
				while(it.hasNext()){
					Entry<String, FlowOperator> entry = it.next();
					FlowOperator operator = entry.getValue();
					String userId = operator.getOperatorId();
					User.setCurrentUser(userId);
					Boolean hasPermit = operatorManager.hasSubmitPermission(userId);
					if(hasPermit){
						return userId;
					}else{
						User.setCurrentUser(null);
						continue;
					}
				}
			}
		}
		return dealUserId;
	}
	/**
     * 查找全部的前驱节点
     */
	protected List<Integer> getAllPreInstanceIds(FlowNodeInstance nodeInstance,List<Integer> instanceIdsList){
		// Transitive closure over getPreNodeInstanceIds72: the direct predecessors are merged into
		// the list, then each is followed, so every id appears once. E.g. 5 ← 3 ← 1 gives 3 and 1.
		int[] nodeInstanceIds = nodeInstance.getPreNodeInstanceIds72();
		if(nodeInstanceIds != null && nodeInstanceIds.length > 0){
			instanceIdsList = union(instanceIdsList, nodeInstanceIds);
			for(int nodeInstanceId : nodeInstanceIds){
				FlowNodeInstance preNodeInstance = getFlowNodeInstance(nodeInstanceId);
				
				instanceIdsList = getAllPreInstanceIds(preNodeInstance, instanceIdsList);
			}
		}
		return instanceIdsList;
	}
	
	/**
     * 查找当前节点的全部后续节点
     */
	protected List<Integer> getAllNexInstanceIds(FlowNodeInstance nodeInstance,List<Integer> instanceIdsList){
		int[] nodeInstanceIds = nodeInstance.getPreNodeInstanceIds();
		List<Integer> unreadNodeInstanceIds = new ArrayList<Integer>();
		if(nodeInstanceIds != null && nodeInstanceIds.length > 0){
			for(int nodeInstanceId : nodeInstanceIds){
				FlowNodeInstance preNodeInstance = getFlowNodeInstance(nodeInstanceId);
				if(preNodeInstance.getRunStatusNoteStop() != RUNSTATUS_CALLBACK){
					unreadNodeInstanceIds.add(nodeInstanceId);
					instanceIdsList = getAllNexInstanceIds(preNodeInstance, unreadNodeInstanceIds);
				}
			}
			instanceIdsList = unionList(instanceIdsList, unreadNodeInstanceIds);
		}
		return instanceIdsList;
	}
	
	/**
	 * Merges the two inputs without duplicates through a HashSet, so the order of the result is
	 * unspecified.
	 */
	private  List<Integer> union(List<Integer> list,int[] array){
        Set<Integer> set = new HashSet<Integer>();
        for(int i : list){
            set.add(i);
        }
        for(int j : array){
            set.add(j);
        }
        return new ArrayList<Integer>(set);
    }
	
	/**
	 * Same merge for two lists.
	 */
	private List<Integer> unionList(List<Integer> list, List<Integer> array){
        Set<Integer> set = new HashSet<Integer>();
        for(int i : list){
            set.add(i);
        }
        for(int j : array){
            set.add(j);
        }
        return new ArrayList<Integer>(set);
    }
	
	/**
     * 检测流程是否可以终止
     * <br><br>
     *
     */  
	protected boolean checkEnd(List<String> runingNodeIds) throws Exception{
		// False unless the instance is running and at least one node id is given. Ids are template
		// node ids as strings, and a non-numeric one throws.
		if ( runStatus != FlowInstance.RUNSTATUS_CURRENT){
			log.info("流程未处于运行状态，无法判断流程可否结束！");
	        return false;
		}
		if (runingNodeIds.size() == 0){
			log.info("流程中没有活动的节点，无法结束！");
	        return false;
		}
		for (String nodeId : runingNodeIds){
			int flowNodeId = Integer.parseInt(nodeId);
			FlowNode node = templet.getNodeById(flowNodeId);
			// 当前流程节点接收后自由提交
			if (node.getFreeType() != FlowNode.FREE_DISABLE){
				// Any running node whose template allows free submission (getFreeType not
				// FREE_DISABLE) makes the answer true at once.
				return true;
			}
		}
		// Otherwise the end node decides, through checkCanStartWithPath, whether it can be reached
		// from these running nodes.
		FlowNode endNode = templet.getEndNode();
		List<String> path = new ArrayList<String>();
		return endNode.checkCanStartWithPath(this, runingNodeIds, path);
	}
	
	/**
	 * 退回
	 * 
	 * <br>进行流程退回的还原操作
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object untread72(int nodeInstanceId, HashMap toNodes,String reson) throws Exception{
		// Return path for "7.2" instances. After the hang, lock, node-state and permission checks,
		// it returns either to the caller's chosen nodes or to those found by getUntreadNodes72; a
		// non-null result from that is returned as the choices. A true result continues the return
		// through auto-handled predecessors and saves. Cache and current-user binding are cleared
		// on every exit.
		Object result = null;
		boolean isAuto = true;
		try{
			// 判断是否已挂起
            if (runStatus == RUNSTATUS_HANG)
            {
                throw new Exception("流程已挂起，无法退回");
            }
			
			// 判断流程是否被打开
			if (!canOpen()){
	    		throw new Exception("流程已被【"+opener.getName()+"】打开，无法执行当前操作！");
	    	}
			
			FlowNodeInstance nodeInstance = getFlowNodeInstance(nodeInstanceId);
            if ( nodeInstance.getRunStatus() != RUNSTATUS_CURRENT){
            	throw new Exception("当前流程节点未处于运行状态，流程无法退回！");
            }
            
            untreading = true;
        	// 当前节点中的操作人
            FlowOperatorManager operatorManager = nodeInstance.getOperatorManager();
            
            User user = User.getCurrentUser();
            if (user == null) {
            	throw new Exception("无法获取当前登录用户！");
            }

            boolean hasPermission = operatorManager.hasSubmitPermission(user.getId());
            if (!hasPermission) {
                throw new Exception("当前用户没有操作权限！");
            }
            
            // 获取当前节点模版
            Flow flow = getTemplet();
            FlowNode node = flow.getNodeById(nodeInstance.getFlowNodeId());
            Map<String, FlowNodeInstance> nodes = new HashMap<String, FlowNodeInstance>();

			// With chosen targets the node returns directly; otherwise a null from
			// getUntreadNodes72 means the targets are settled, and the nodes it filled are used.
			if (toNodes != null) {
				isAuto = false;
				result = node.untreadToNext72(this, nodeInstance, toNodes, reson);
			} else {
				result = node.getUntreadNodes72(this, nodeInstance, nodes);
				if (result == null) {
					result = node.untreadToNext72(this, nodeInstance, nodes,
							reson);
				}
			}

			if (result instanceof Boolean
					&& (Boolean) result) {
				// 未得到退回节点时，使用传入的退回节点检测前驱节点是否存在自动处理
				if (nodes != null && nodes.size() == 0) {
					nodes = toNodes;
				}
				// Entries hold either FlowNodeInstance values or "flowNodeId,nodeInstanceId" keys;
				// autoUntreadFlowNew accepts both forms.
				autoUntreadFlowNew(nodes);
				save();
			}
			untreading = false;
		}
		catch (Exception e){
			throw e;
		}
		finally{
        	clearCache();
        	User.setCurrentUser(null);
        }
		return result;
	}
	
	
	/**
     * 自动退回前一个节点
     *<br> param nodeInstance 流程节点实例 <br>
	 */
	@SuppressWarnings("unchecked")
	protected Object autoUntreadFlow(Object result,Map<String, FlowNodeInstance> nodes) throws Exception{
		if(nodes != null && nodes.size() == 1){
			Iterator it = nodes.entrySet().iterator();
			while(it.hasNext()){
				Entry entry = (Entry)it.next();
				FlowNodeInstance nodeInstance = ((FlowNodeInstance)(entry.getValue()));
				int nodeInstanceId = nodeInstance.getvNextNodeInstanceId();
				FlowNodeInstance nextNodeInstance = getFlowNodeInstance(nodeInstanceId);
				if (nextNodeInstance.getRunStatus() != RUNSTATUS_CURRENT) {
		            continue;
		        }
				Flow flow = getTemplet();
	            FlowNode nextNode = flow.getNodeById(nextNodeInstance.getFlowNodeId());
				if ( nextNode.getAutoDeal() != 1 && nextNode.isNoReciverDeal() != true){
					continue;
				}
				Map<String, FlowNodeInstance> nextNodes = new HashMap<String, FlowNodeInstance>();
				Object nextResult = nextNode.getUntreadNodes72(this, nextNodeInstance, nextNodes);
				if ( nextResult == null){
					FlowOperatorManager operatorManager = nextNodeInstance.getOperatorManager();
					Map operators = operatorManager.getReceivers();
					if(operators != null && operators.size() == 1){						
						String userId = User.getCurrentUser().getId(); 
						boolean hasPermission = operatorManager.hasSubmitPermission(userId);
						if(hasPermission){
							result = nextNode.untreadToNext72(this, nextNodeInstance, nextNodes, "");
							result = autoUntreadFlow(result,nextNodes);
						}else{
							String hasPermitUserId = checkPermit(nextNodeInstance, operatorManager,1);
							if(!HussarString.isEmpty(hasPermitUserId)){
								result = nextNode.untreadToNext72(this, nextNodeInstance, nextNodes, "");
								User.setCurrentUser(null);
								result = autoUntreadFlow(result,nextNodes);
							}
						}					
					}
				}
			}
		}	
		return result;
	}

	/**
	 * For each node instance returned to, given as the value or found from the second part of a
	 * "flowNodeId,nodeInstanceId" key, the return continues when that instance was auto-handled
	 * and has one predecessor. Keys of any other shape are skipped.
	 */
	private void autoUntreadFlowNew(Map<String, FlowNodeInstance> preNodeMap)
			throws Exception {
		if (preNodeMap == null || preNodeMap.size() <= 0) {
			return;
		}
		Iterator itTo1 = preNodeMap.entrySet().iterator();
		while (itTo1.hasNext()) {
			Map.Entry entry = (Map.Entry) itTo1.next();
			
			// The key is only needed when the value is not a node instance.
			String nodeId_nodeInstanceId = (String) entry.getKey();
			
			Object obj = entry.getValue();// 退回的节点实例，如果当前节点时手动退回的话
			FlowNodeInstance nodeIns = null; // 获取手动退回的节点实例
			FlowNodeInstance vNodeInstance = null; // 需要退回的虚拟节点实例
			if (obj instanceof FlowNodeInstance) { // 这一步很重要，存在多个节点退回一个虚拟节点的现象，所以需要用此方法忽略这种情况
				nodeIns = (FlowNodeInstance) obj;
			} else {
				// 如果当前节点是手动退回的话取出节点实例id,方便进行一系列操作
				String[] idArr = nodeId_nodeInstanceId.split(",");
				if (idArr.length != 2) {
					continue;
				}
				// Integer.valueOf throws when the second part is not a number, and that ends the
				// whole pass.
				nodeIns = getFlowNodeInstance(Integer.valueOf(idArr[1]));
			}
			if (nodeIns != null) {
				boolean isAuto = nodeIns.getIsAutoDeal();
				int[] preIds = nodeIns.getPreNodeInstanceIds72();
				if (isAuto && preIds.length == 1) {// 当前节点是自动处理，并且其前一个节点也是自动处理
					Flow flow = getTemplet();
					FlowNode node = flow.getNodeById(nodeIns.getFlowNodeId());
					int vNodeId = nodeIns.getvNextNodeInstanceId(); // 获取当前节点需要回退的虚拟节点，前一个节点也是自动处理的
					vNodeInstance = getFlowNodeInstance(vNodeId);
					HashMap<String, FlowOperator> operatorMap = nodeIns
							.getOperatorManager().getOperators();
					// 检测处理人是否有权限或者权限一致，并且有且只能有一个参与者
					if (operatorMap.size() == 1) {
						Iterator<Map.Entry<String, FlowOperator>> it = operatorMap
								.entrySet().iterator();
						if (it.hasNext()) {
							Map.Entry<String, FlowOperator> entry1 = it
									.next();
							FlowOperator operator = entry1.getValue();
							String userId = operator.getOperatorId();
							User user = User.getUser(userId);
							// The single operator of the auto-handled instance becomes an operator
							// of its linked instance and is bound as current user. The node then
							// returns that instance to its own targets when no choice is needed,
							// and the pass recurses on a true result.
							vNodeInstance.getOperatorManager().addOperator(user);
							// The binding made here is always removed in the finally below, even
							// when the nested return throws.
							User.setCurrentUser(userId);
							Map toNodeMap = new HashMap();
							try {
								List toNodeResult = node
										.getUntreadNodes72ByAuto(this,
												vNodeInstance, toNodeMap);
								if (toNodeResult == null) {
									Object unTreadResult = node
											.untreadToNext72(this,
													vNodeInstance, toNodeMap,
													"");
									if (unTreadResult instanceof Boolean
											&& (Boolean) unTreadResult) {
										autoUntreadFlowNew(toNodeMap);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							} finally {
								User.setCurrentUser(null);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 判断是否为前驱节点
	 * @param preNodeInstance 可能为前驱节点
	 * @param nextNodeInstance 现可能为后继
	 * @return
	 */
	public boolean isPreNodeIns(int preNodeInstance , int nextNodeInstance){
		// Depth-first search up the getPreNodeInstanceIds72 links from nextNodeInstance. E.g. for
		// 6 ← 4 ← 2, isPreNodeIns(2, 6) checks 4, then searches from 4 and finds 2.
		boolean result = false;
		FlowNodeInstance tempNodeIns = getFlowNodeInstance(nextNodeInstance);
		int[] nodeInsIds = tempNodeIns.getPreNodeInstanceIds72();
		for(int nodeInsId : nodeInsIds){
			if(preNodeInstance == nodeInsId){
				return true;
			}else{
				result = result || isPreNodeIns(preNodeInstance, nodeInsId);
			}
		}
		
		return result;
	}
	
	/**
	 * Callback path for "7.2" instances; the old-version callback entry points also use it. It
	 * needs a running, non-hung instance whose lock the user can take. A true result continues the
	 * callback through auto-handled predecessors and saves, and the cache is cleared on every
	 * exit.
	 */
	@Override
	public Object callBack72(Map toNodeMap) throws Exception {


		Object result = null;
		callbacking = true;
		try{
			// 判断是否已挂起
            if (runStatus == RUNSTATUS_HANG)
            {
                throw new Exception("流程已挂起，无法撤回");
            }
            
            // A hung instance fails the test above first, so it gets the hang message rather than
            // this one.
            if (runStatus != FlowInstance.RUNSTATUS_CURRENT){
                throw new Exception("流程实例已提交！");
            }
            
			// 判断流程是否被打开
			if (!canOpen()){
	    		throw new Exception("流程已被【"+opener.getName()+"】打开，无法执行当前操作！");
	    	}
			
			// Targets come from the caller or from getCallBackNodes; a null from getCallBackNodes
			// means exactly one target was found and the callback proceeds, while a list is
			// returned for the user to choose.
			if( toNodeMap != null){
				result = callBackToNext72(toNodeMap);
			}else{
		    	toNodeMap = new HashMap();
		    	result = getCallBackNodes(toNodeMap);
		    	if (result == null ){
		    		result = callBackToNext72(toNodeMap);
		    	}
			}
			
			// 撤回成功后，检测被撤回节点的前驱是否存在自动处理
			if (result instanceof Boolean
					&& (Boolean) result) {
				autoCallBackFlow(toNodeMap);
	            save();
	        }
	    	callbacking = false;
		}
		catch (Exception e){
			throw e;
		}
		finally{
        	clearCache();
        }
		return result;
	
	}
	
	/**
	 * For each called-back node instance that was auto-handled and has a single predecessor, it
	 * looks up targets for the linked instance. When exactly one target exists, it calls back to
	 * it and recurses on success.
	 */
	private void autoCallBackFlow(Map preNodeMap) throws Exception{
		if (preNodeMap == null || preNodeMap.size() <= 0) {
			return;
		}
		Iterator itTo1 = preNodeMap.entrySet().iterator();
		while (itTo1.hasNext()) {
			Map.Entry entry = (Map.Entry) itTo1.next();
			
			String nodeId_nodeInstanceId = (String) entry.getKey();
			
			Object obj = entry.getValue();// 撤回的节点实例
			FlowNodeInstance nodeIns = null;
			if (obj instanceof FlowNodeInstance) { // 这一步很重要，存在多个节点退回一个虚拟节点的现象，所以需要用此方法忽略这种情况
				nodeIns = (FlowNodeInstance) obj;
			} else {
				// 键为"节点ID,节点实例ID"时取出节点实例id
				String[] idArr = nodeId_nodeInstanceId.split(",");
				if (idArr.length != 2) {
					continue;
				}
				nodeIns = getFlowNodeInstance(Integer.valueOf(idArr[1]));
			}
			if (nodeIns != null) {
				boolean isAuto = nodeIns.getIsAutoDeal();
				int[] preIds = nodeIns.getPreNodeInstanceIds72();
				if (isAuto && preIds.length == 1) {// 当前节点是自动处理，并且只有一个前驱节点
					
					int vNodeId = nodeIns.getvNextNodeInstanceId(); // 获取当前节点需要撤回的虚拟节点，前一个节点也是自动处理的
					Map toNodeMap = new HashMap();
					// The id passed is a node instance id (from getvNextNodeInstanceId); the
					// method looks it up with getFlowNodeInstance and throws when nothing
					// qualifies, which ends the pass.
					toNodeMap = getCallBackNodesByFlowNodeId(toNodeMap, vNodeId);
					
					// 只有一个可撤回节点时继续撤回
					if ( toNodeMap.size() == 1){
						boolean callBackResult = callBackToNext72(toNodeMap);
						if (callBackResult) {
							autoCallBackFlow(toNodeMap);
						}
					}
				}
			}
		}
	}
	
	// 返回的包含FlowNode,或者是一Map格式的VNodeInstance，两者相关封装在一起
	private Map getCallBackNodesByFlowNodeId(Map toNodeMap,int flowNodeId) throws Exception{
		// Single-target variant of getCallBackNodes for one node instance. Candidates are running
		// or unstarted instances with an empty operator-name string that were not started by a
		// return; none throws. The node's single predecessor qualifies through the same backward
		// and forward walk as getCallBackNodes, and nothing qualifying throws.
		User user = User.getCurrentUser();
    	if (user == null ){
    		throw new Exception("无法获取当前用户！");
    	}
    	List<FlowNodeInstance> list = new ArrayList<FlowNodeInstance>();
    	for(int i = 0; i < nodeInstances.size(); i++){
    		FlowNodeInstance nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
			if( "".equals(nodeInstance.getOperatorManager().getOperatorsNameString())
			 &&(nodeInstance.getRunStatus() == RUNSTATUS_CURRENT || nodeInstance.getRunStatus() == RUNSTATUS_UNSTART)
			 && nodeInstance.getRunStatusNoteStart() != FlowNodeInstance.RUNSTATUSNODE_START_UNTREAD){
				list.add(nodeInstance);
			}
    	}
    	if ( list.size() == 0){
    		throw new Exception("当前流程没有未处理的活动节点，不能执行撤回操作！");
    	}
    	FlowNodeInstance currentRunNode = getFlowNodeInstance(flowNodeId);
    	int[] ids = currentRunNode.getPreNodeInstanceIds72();
    	// 对于只有一个前驱节点的撤回
    	if ( ids.length == 1){
    		// The walk goes backwards over auto-handled instances that each have one predecessor;
    		// an instance with several predecessors ends the walk with null, and then nothing
    		// qualifies.
    		FlowNodeInstance toNodeInstance = getFlowNodeInstance(ids[0]);
    		FlowNodeInstance preNodeIns = toNodeInstance;
    		// 如果下一个节点是自动处理的节点，必须是唯一下个节点才能被撤回
    		while(preNodeIns.getIsAutoDeal()){
    			int[] preNodeIds = preNodeIns.getPreNodeInstanceIds72();
        		if( preNodeIds.length != 1){
        			preNodeIns = null;
        			break;
        		}
        		preNodeIns = getFlowNodeInstance(preNodeIds[0]);
    		};
    		
    		if ( preNodeIns != null){
    			List<Integer> nextIds = preNodeIns.getNextNodeInstanceIds72();
    			boolean canCallBack = true;
    			// Every successor of the instance reached must lead, through single-successor
    			// auto-handled chains, to a candidate; a branch (null) or a non-candidate blocks
    			// the callback.
    			for ( int nextId : nextIds){
    				FlowNodeInstance nextNodeInstance = getFlowNodeInstance(nextId);
    				
    				while(nextNodeInstance.getIsAutoDeal()){
    					List<Integer> nextNodeIds = nextNodeInstance.getNextNodeInstanceIds72();
    	    			if ( nextNodeIds.size() != 1){
    	    				nextNodeInstance = null;
    	    				break;
    	    			}
    	    			nextNodeInstance = getFlowNodeInstance(nextNodeIds.get(0));
    				}
        			if ( !list.contains(nextNodeInstance) || nextNodeInstance == null){
        				canCallBack = false;
        				break;
        			}
        		}
    			if ( canCallBack && preNodeIns.getOperatorManager().getOperators().containsKey(user.getId())){
    				String key = String.valueOf(toNodeInstance.getNodeInstanceId());
        			toNodeMap.put(key, toNodeInstance);
    			}
    		}
    		
    	}
    	
    	if ( toNodeMap.size() == 0 ){
    		throw new Exception("没有满足条件的节点可以撤回！");
    	}
    	return toNodeMap;
	}
	
	/**
	 * Collects the candidate instances (running or unstarted, empty operator names, not started by
	 * a return) and treats each predecessor of each candidate as a possible target. A target is
	 * kept when the walk back over auto-handled instances reaches a manual instance the current
	 * user operated, and all its successors still lead to candidates. Targets are keyed by node
	 * instance id string, so duplicates merge.
	 */
	@SuppressWarnings("unchecked")
	protected List getCallBackNodes(Map toNodeMap) throws Exception{
    	User user = User.getCurrentUser();
    	if (user == null ){
    		throw new Exception("无法获取当前用户！");
    	}
    	List<FlowNodeInstance> list = new ArrayList<FlowNodeInstance>();
    	for(int i = 0; i < nodeInstances.size(); i++){
    		FlowNodeInstance nodeInstance = (FlowNodeInstance)nodeInstances.get(i);
			if( "".equals(nodeInstance.getOperatorManager().getOperatorsNameString())
			 &&(nodeInstance.getRunStatus() == RUNSTATUS_CURRENT || nodeInstance.getRunStatus() == RUNSTATUS_UNSTART)
			 && nodeInstance.getRunStatusNoteStart() != FlowNodeInstance.RUNSTATUSNODE_START_UNTREAD){
				list.add(nodeInstance);
			}
    	}
    	if ( list.size() == 0){
    		throw new Exception("当前流程没有未处理的活动节点，不能执行撤回操作！");
    	}
    	for ( FlowNodeInstance nodeInstance : list ){
    		int[] ids = nodeInstance.getPreNodeInstanceIds72();
    		for ( int id : ids ){
    			FlowNodeInstance toNodeInstance = getFlowNodeInstance(id);
    			FlowNodeInstance preNodeInstance = toNodeInstance;
    			// 如果下一个节点是自动处理的节点，必须是唯一下个节点才能被撤回
    			while(preNodeInstance.getIsAutoDeal()){
    				int[] preArr = preNodeInstance.getPreNodeInstanceIds72();
    				if( preArr.length != 1){
    					preNodeInstance = null;
    					break;
    				}
    				preNodeInstance = getFlowNodeInstance(preArr[0]);
        		};
        		if ( preNodeInstance != null){
        			List<Integer> nextIds = preNodeInstance.getNextNodeInstanceIds72();
        			boolean canCallBack = true;
        			for ( int nextId : nextIds){
        				FlowNodeInstance nextNodeInstance = getFlowNodeInstance(nextId);
        				
        				while(nextNodeInstance.getIsAutoDeal()){
        					List<Integer> nextNodeIds = nextNodeInstance.getNextNodeInstanceIds72();
        	    			if ( nextNodeIds.size() != 1){
        	    				nextNodeInstance = null;
        	    				break;
        	    			}
        	    			nextNodeInstance = getFlowNodeInstance(nextNodeIds.get(0));
        				}
            			// A successor that ends in a branch (null) or in an instance that is no
            			// longer a candidate blocks this target.
            			if ( !list.contains(nextNodeInstance) || nextNodeInstance == null){
            				canCallBack = false;
            				break;
            			}
            		}
        			if ( canCallBack && preNodeInstance.getOperatorManager().getOperators().containsKey(user.getId())){
            			String key = String.valueOf(toNodeInstance.getNodeInstanceId());
            			toNodeMap.put(key, toNodeInstance);
        			}
        		}
    		}    		
    	}
    	if ( toNodeMap.size() == 0 ){
    		throw new Exception("没有满足条件的节点可以撤回！");
    	}
    	// Zero targets has already thrown, one returns null with the map filled, and several
    	// become TreeNodeBean choices.
    	if ( toNodeMap.size() > 1 ){
    		List treeList = new ArrayList();
    		Iterator it = toNodeMap.entrySet().iterator();
    		while(it.hasNext()){
    			Entry entry = (Entry)it.next();
        		FlowNodeInstance toNode = (FlowNodeInstance)entry.getValue();
        		int nodeInsId = toNode.getNodeInstanceId();
        		TreeNodeBean treeNode = new TreeNodeBean();
        		treeNode.setTableId("FlowNode");
        		treeNode.setText(toNode.getFlowNodeName());
        		// The choice id has the form "flowNodeId,nodeInstanceId", the key shape that
        		// callBack72 and callBackToNext72 accept back.
        		String keyId = String.valueOf(toNode.getFlowNodeId())+","+String.valueOf(nodeInsId);
        		treeNode.setObjectId(keyId);
        		treeNode.setId(keyId);
        		treeNode.setIconSrc(FlowNode.icon);
        		treeNode.setGetData(true);
        		treeList.add(treeNode);
        	}
    		return treeList;
    	}
    	
		return null;
    }
    
    /**
     * 根据选择的节点和后期的节点绘制
     * @param toNodeMap
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	private boolean callBackToNext72(Map toNodeMap) throws Exception {
    	// Four passes over the chosen targets: collect everything reachable forward, reject a
    	// target that follows another target, terminate the reached successors and add linked
    	// instances where needed, then restart each target. A target is given either as a
    	// FlowNodeInstance value or as a "flowNodeId,nodeInstanceId" key.
    	Flow flow = getTemplet();
    	
    	// The first map holds the targets and everything reached from them; the second holds only
    	// successors. Both are keyed by node instance id string.
    	Map<String, FlowNodeInstance> nextNodeInstancesHasUntread = new HashMap<String, FlowNodeInstance>();
    	Map<String, FlowNodeInstance> nextNodeInstances = new HashMap<String, FlowNodeInstance>();
    	Iterator itTo1 = toNodeMap.entrySet().iterator(); 
        while (itTo1.hasNext())
        {
            Map.Entry entry = (Map.Entry)itTo1.next();
            
            
            String nodeId_nodeInstanceId = (String)entry.getKey();
            Object obj = entry.getValue();
            if ( obj instanceof FlowNodeInstance){
            	FlowNodeInstance nodeIns = (FlowNodeInstance)obj;
            	getNextNodeInstances(nodeIns, nextNodeInstancesHasUntread, nextNodeInstances);
            }else{
            	String[] idArr = nodeId_nodeInstanceId.split(",");
                if (idArr.length != 2) {
                	throw new Exception("撤回异常，参数有误！");
                }
                FlowNodeInstance nodeIns = getFlowNodeInstance(Integer.valueOf(idArr[1]));
            	getNextNodeInstances(nodeIns, nextNodeInstancesHasUntread, nextNodeInstances);
            }
        }
        // A target that also appears as a successor of another target is rejected, e.g. choosing
        // both 3 and its successor 5 throws.
        Iterator itTo4 = toNodeMap.entrySet().iterator(); 
        while (itTo4.hasNext()){
        	Map.Entry entry = (Map.Entry)itTo4.next();        	
        	String nodeId_nodeInstanceId = (String)entry.getKey();
        	Object obj = entry.getValue();
        	if ( obj instanceof FlowNodeInstance ){
        		FlowNodeInstance nodeInstance = (FlowNodeInstance)obj;
        		if ( nextNodeInstances.containsKey(nodeInstance.getId())){
        			throw new Exception("撤回异常，要退回的节点中一个是另一个的前驱节点！");
        		}
        	}else{
        		String[] idArr = nodeId_nodeInstanceId.split(",");
                if (idArr.length != 2) {
                	throw new Exception("撤回异常，无法获取要退回的流程节点实例！");
                }
                if ( nextNodeInstances.containsKey(idArr[1])){
            		throw new Exception("撤回异常，要退回的节点中一个是另一个的前驱节点！");
            	}    	
        	}            	
        }
        
    	Iterator<Entry<String, FlowNodeInstance>> itTo2 = nextNodeInstances.entrySet().iterator();;
    	
    	while(itTo2.hasNext()){
    		Entry<String, FlowNodeInstance> entry = itTo2.next();
    		FlowNodeInstance nextIns = entry.getValue();
    		// Successors still running or unstarted are closed with the callback status; finished
    		// ones keep their status.
    		if ( nextIns.getRunStatus() == RUNSTATUS_CURRENT || nextIns.getRunStatus() == RUNSTATUS_UNSTART){
    			// 虚拟撤回
        		nextIns.terminate72(FlowNodeInstance.RUNSTATUSNODE_TERMINATE_CALLBACK);
    		}
    		int[] preInsIds = nextIns.getPreNodeInstanceIds72();
    		// 需要新建虚拟节点的节点id
    		List<Integer> needCreat = new ArrayList<Integer>();
    		// needCreat holds this successor's predecessors that are neither targets nor reached
    		// from one. E.g. a successor of target 3 that also had predecessor 8 outside the walk
    		// gets a new linked instance with predecessor 8.
    		for ( int i : preInsIds){
    			if ( !nextNodeInstancesHasUntread.containsKey(String.valueOf(i))){
    				needCreat.add(i);
    			}
    		}
    		// 生成虚拟节点
    		if(needCreat.size() > 0){
    			FlowNode node = flow.getNodeById(nextIns.getFlowNodeId());
        		// The new instance is created on the successor's template node and marked as
        		// started by a callback.
        		FlowNodeInstance vnodeIns = FlowNodeInstance.create(this, node);
    			vnodeIns.setRunStatusNoteStart(FlowNodeInstance.RUNSTATUSNODE_START_CALLBACK);
        		// 虚拟节点的后继是撤回的第一个节点
        		nextIns.setvNextNodeInstanceId(vnodeIns.getNodeInstanceId());
                for (Integer integer : needCreat) {
                    int preInsId = integer;
                    vnodeIns.addPreNodeInstanceId(preInsId);
                }
    		}
    	}
    	
    	// Each target is restarted through startForCallBack72. Auto-handled targets skip the
    	// callback-permission check; others need it for the current user.
    	Iterator itTo3 = toNodeMap.entrySet().iterator();
    	while(itTo3.hasNext()){
    		Entry entry = (Entry)itTo3.next();
    		String nodeId_nodeInstanceId = (String)entry.getKey();
            Object obj = entry.getValue();
            if ( obj instanceof FlowNodeInstance){
            	FlowNodeInstance nodeIns = (FlowNodeInstance)obj;
            	User user = User.getCurrentUser();
            	if (user == null) {
                    throw new Exception("无法获取当前登录用户！");
                }
            	
            	// 自动处理的节点不需要验证是否有前一个节点的操作权限
                FlowOperatorManager operatorManager = nodeIns.getOperatorManager();
                if(!nodeIns.getIsAutoDeal()) {
	            	boolean hasPermission = operatorManager.hasCallBackPermission(user.getId());
	                if (!hasPermission) {
	                    throw new Exception("当前用户没有撤回权限！");
	                }
                }
                
            	FlowNode node = flow.getNodeById(nodeIns.getFlowNodeId());
            	
            	node.startForCallBack72(this, nodeIns);
            }else{
            	String[] idArr = nodeId_nodeInstanceId.split(",");
                if (idArr.length != 2) {
                	throw new Exception("退回异常，参数有误！");
                }
                FlowNodeInstance nodeIns = getFlowNodeInstance(Integer.valueOf(idArr[1]));
                User user = User.getCurrentUser();
            	if (user == null) {
                    throw new Exception("无法获取当前登录用户！");
                }
            	// 自动处理的节点不需要验证是否有前一个节点的操作权限
                FlowOperatorManager operatorManager = nodeIns.getOperatorManager();
                if(!nodeIns.getIsAutoDeal()) {
	                boolean hasPermission = operatorManager.hasCallBackPermission(user.getId());
	                if (!hasPermission) {
	                    throw new Exception("当前用户没有撤回权限！");
	                }
                }
                FlowNode node = flow.getNodeById(nodeIns.getFlowNodeId());
                node.startForCallBack72(this, nodeIns);
            }
    	}
    	
    	return true;
        
    }

	/**
	 * Revival of a completed instance. Non-"7.2" instances are handed to doc2Run and its int
	 * result is returned. Otherwise the instance must be complete; targets come from the caller or
	 * getEnd2RunNode, doEnd2Run reopens the flow, and a Boolean result is saved. The cache is
	 * cleared on every exit.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object end2run72(Map toNodeMap) throws Exception {
		
		// 兼容以前的复活代码
		if (!"7.2".equalsIgnoreCase(getVersion())){
			// The comparison here ignores case, unlike the other version checks in this class.
			return FlowInstance.doc2Run(getId());
		}
		
		Object result = null;
		callbacking = true;
		try{
			if (runStatus != FlowInstance.RUNSTATUS_COMPLET){
                throw new Exception("流程未处于归档状态，无法执行该操作！");
            }
			
			if( toNodeMap != null){
				result = doEnd2Run(toNodeMap);
			}else{
		    	toNodeMap = new HashMap();
		    	result = getEnd2RunNode(toNodeMap);
		    	// A null from getEnd2RunNode means exactly one candidate, already placed in
		    	// toNodeMap.
		    	if (result == null ){
		    		result = doEnd2Run(toNodeMap);
		    	}
			}
			
			if (result instanceof Boolean) {
	            save();
	        }
	    	callbacking = false;
		}
		catch (Exception e){
			throw e;
		}
		finally{
        	clearCache();
        }
		return result;
	
	}
	
	/**
	 * Candidates are the predecessors of the latest end-node instance that the current user
	 * operated. None throws, one returns null with the map filled, and several return TreeNodeBean
	 * choices keyed "flowNodeId,nodeInstanceId".
	 */
	private List getEnd2RunNode(Map toNodeMap) throws Exception{
		User currUser = User.getCurrentUser();
    	if (currUser == null ){
    		throw new Exception("无法获取当前用户！");
    	}
    	
    	FlowNode endNode = getTemplet().getEndNode();
    	FlowNodeInstance endNodeIns = getLastNodeInstance(endNode);
    	if(endNodeIns == null){
    		throw new Exception("无法获取当前流程的结束节点！");
    	}
    	int[] preNodeArr = endNodeIns.getPreNodeInstanceIds72();
    	for(int i : preNodeArr)
		{
			FlowNodeInstance preNodeIns = getFlowNodeInstance(i);
			if ( preNodeIns != null && preNodeIns.getOperatorManager().getOperators().containsKey(currUser.getId())){
				String key = String.valueOf(preNodeIns.getNodeInstanceId());
				toNodeMap.put(key, preNodeIns);//put the preNodeInstance that may callback ,key string is NodeInstanceId
			}
		}
    			
    	if ( toNodeMap.size() == 0 ){
    		throw new Exception("当前用户没有复活权限！无法获取可复活的节点！");
    	}
    	// 只有一个前驱节点，和以前处理一样，对于多个节点时，需要用户选择
    	if ( toNodeMap.size() == 1 ){
    		return null;
    	}
		List treeList = new ArrayList();
		Iterator it = toNodeMap.entrySet().iterator();
		while(it.hasNext()){
			Entry entry = (Entry)it.next();
    		FlowNodeInstance toNodeIns = (FlowNodeInstance)entry.getValue();
    		TreeNodeBean treeNode = new TreeNodeBean();
    		treeNode.setTableId("FlowNode");
    		treeNode.setText(toNodeIns.getFlowNodeName());
    		String keyId = String.valueOf(toNodeIns.getFlowNodeId())+","+String.valueOf(toNodeIns.getNodeInstanceId());
    		treeNode.setObjectId(keyId);
    		treeNode.setId(keyId);
    		treeNode.setIconSrc(FlowNode.icon);
    		treeNode.setGetData(true);
    		treeList.add(treeNode);
    	}
		return treeList;
    	
	}

	/**
	 * Sets the instance running again, then follows the same pattern as callBackToNext72. It
	 * collects everything reachable from the targets and rejects a target that follows another.
	 * Each reached end-node instance is closed with code 7 and a 复活 note, each reached successor
	 * is handled by its node's dealForUntread, and each target is restarted through
	 * startForEnd2Run.
	 */
	@SuppressWarnings("unchecked")
	private boolean doEnd2Run(Map toNodeMap) throws Exception{
		// 1将流程状态改为运行状态
    	reRun();
    	
		Flow flow = getTemplet();
    	
    	Map<String, FlowNodeInstance> nextNodeInstancesHasUntread = new HashMap<String, FlowNodeInstance>();
    	Map<String, FlowNodeInstance> nextNodeInstances = new HashMap<String, FlowNodeInstance>();
    	Iterator itTo1 = toNodeMap.entrySet().iterator(); 
        while (itTo1.hasNext())
        {
            Map.Entry entry = (Map.Entry)itTo1.next();
            
            
            String nodeId_nodeInstanceId = (String)entry.getKey();
            Object obj = entry.getValue();
            if ( obj instanceof FlowNodeInstance){
            	FlowNodeInstance nodeIns = (FlowNodeInstance)obj;
            	getNextNodeInstances(nodeIns, nextNodeInstancesHasUntread, nextNodeInstances);
            }else{
            	String[] idArr = nodeId_nodeInstanceId.split(",");
                if (idArr.length != 2) {
                	throw new Exception("复活异常，无法获取要退回的流程节点实例！");
                }
                FlowNodeInstance nodeIns = getFlowNodeInstance(Integer.valueOf(idArr[1]));
            	getNextNodeInstances(nodeIns, nextNodeInstancesHasUntread, nextNodeInstances);
            }
        }
        Iterator itTo2 = toNodeMap.entrySet().iterator(); 
        while (itTo2.hasNext()){
        	Map.Entry entry = (Map.Entry)itTo2.next();        	
        	String nodeId_nodeInstanceId = (String)entry.getKey();
        	Object obj = entry.getValue();
        	if ( obj instanceof FlowNodeInstance ){
        		FlowNodeInstance nodeInstance = (FlowNodeInstance)obj;
        		if ( nextNodeInstances.containsKey(nodeInstance.getId())){
        			throw new Exception("复活异常，要复活的节点中一个是另一个的前驱节点！");
        		}
        	}else{
        		String[] idArr = nodeId_nodeInstanceId.split(",");
                if (idArr.length != 2) {
                	throw new Exception("复活异常，无法获取要复活的流程节点实例！");
                }
                if ( nextNodeInstances.containsKey(idArr[1])){
            		throw new Exception("复活异常，要复活的节点中一个是另一个的前驱节点！");
            	}    	
        	}            	
        }
        
    	Iterator<Entry<String, FlowNodeInstance>> itTo3 = nextNodeInstances.entrySet().iterator();;
    	// 2将以后的节点复活
    	
    	while(itTo3.hasNext()){
    		Entry<String, FlowNodeInstance> entry = itTo3.next();
    		FlowNodeInstance nodeIns = entry.getValue();
    		// Only the end node's instances get the note and code 7; every reached successor, end
    		// node included, then goes through dealForUntread.
    		if ( getTemplet().getEndNode().isInstance(nodeIns)){
    			nodeIns.addNotes("复活：");
    			nodeIns.terminate72(7);
    		}
    		flow.getNodeById(nodeIns.getFlowNodeId()).dealForUntread(this, nodeIns, nextNodeInstancesHasUntread);
    	}
    	
    	if( toNodeMap != null && !toNodeMap.isEmpty()){
    		Iterator itTo4 = toNodeMap.entrySet().iterator(); 
    		while (itTo4.hasNext()){
            	Entry entry = (Entry)itTo4.next();        	
            	String nodeId_nodeInstanceId = (String)entry.getKey();
            	Object obj = entry.getValue();
            	if ( obj instanceof FlowNodeInstance ){
            		FlowNodeInstance nodeIns = (FlowNodeInstance)obj;
            		FlowNode node = flow.getNodeById(nodeIns.getFlowNodeId());
                	
            		node.startForEnd2Run(this, nodeIns);
            	}else{
            		String[] idArr = nodeId_nodeInstanceId.split(",");
                    if (idArr.length != 2) {
                    	throw new Exception("所选节点传入参数有误，无法获取要复活的流程节点！");
                    }
                    // For "flowNodeId,nodeInstanceId" keys the template node is taken from the
                    // first part here, whereas callBackToNext72 uses the node stored on the
                    // instance.
                    FlowNode node = flow.getNodeById(Integer.valueOf(idArr[0]));
                    FlowNodeInstance nodeIns = getFlowNodeInstance(Integer.valueOf(idArr[1]));
                    node.startForEnd2Run(this, nodeIns);
            	}            	
            }
    	}else{
    		throw new Exception("无法获取要复活的节点！");
    	}
    	
		return true;
	}
	
	/**
	 * Reopens a finished instance: fires BEFORE_COMPLETE, the same event complet fires, clears the
	 * end date and marks the instance running and modified.
	 */
	public void reRun() throws Exception{
        fire(BEFORE_COMPLETE);
        endDate = null;
        runStatus = RUNSTATUS_CURRENT;
        modify();
	}
	
	/**
	 * Depth-first walk over getNextNodeInstanceIds72. Every visited instance, the start included,
	 * goes into the first map and every reached successor into the second, both keyed by node
	 * instance id string. There is no visited check, so a shared successor is walked once per
	 * path; missing ids are skipped.
	 */
	public void getNextNodeInstances(FlowNodeInstance nodeInstance, Map<String, FlowNodeInstance> nextNodesInstancesHasUntread,Map<String, FlowNodeInstance> nextNodesInstances){
		nextNodesInstancesHasUntread.put(String.valueOf(nodeInstance.getNodeInstanceId()), nodeInstance);
		List<Integer>ids = nodeInstance.getNextNodeInstanceIds72();
		for( int id : ids){
			FlowNodeInstance nextNodeInstance = getFlowNodeInstance(id);
			if ( nextNodeInstance != null){
				nextNodesInstances.put(String.valueOf(id), nextNodeInstance);
				getNextNodeInstances(nextNodeInstance,nextNodesInstancesHasUntread, nextNodesInstances);
			}
		}
	}
	
	/**
	 * 更新打开人员信息，通过isLock控制加锁或解锁
	 * @return true可以打开，false不能打开
	 */
	public boolean updateOpener( boolean isLock){
		// Locking succeeds only when canOpen allows it; the DAO is told first, then the opener
		// fields are set to the current user and the current time.
		if (isLock)
		{
			if (canOpen()){
				dao.updateOpener(this, isLock);
				setOpener(User.getCurrentUser());
				setOpenerId(User.getCurrentUser().getId());
				setLastopentime(DateTool.getCalendar(new Date()));
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			// Unlocking acts only when the current user is the recorded opener and returns true in
			// every case; it sets the opener fields to the current user again and leaves
			// lastopentime unchanged.
			if (openerId!=null && openerId.equals(User.getCurrentUser().getId())){
				dao.updateOpener(this, isLock);
				setOpener(User.getCurrentUser());
				setOpenerId(User.getCurrentUser().getId());
			}
			return true;
		}
	}

	/**
	 * Opening is allowed when nobody holds the lock, the current user holds it, the lock is at
	 * least MAX_OPENTIME milliseconds old, or the holder is offline. Otherwise the object becomes
	 * read-only and false is returned. Any exception also gives false.
	 */
	public boolean canOpen(){
		
		try{
			if (openerId ==null || openerId.length() ==0 ||User.isCurrent(openerId)){
				return true;
			}
			else{
				Date lastOpenTime = lastopentime.getTime();       
				Date now = new Date();
				// E.g. with MAX_OPENTIME of 30 minutes, a lock taken 31 minutes ago by a user who
				// is still online can be taken over.
				if ((now.getTime()-lastOpenTime.getTime())>=MAX_OPENTIME || !User.userIsOnline(openerId)){
					return true;
				}
				else{
					setReadOnly();
					return false;
				}
			}
		}
		catch (Exception e){            
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Unlocks through updateOpener(false), so it only has an effect for the user who holds the
	 * lock.
	 */
	@Override
	public void close() throws Exception {
		updateOpener( false);
	}
	public User getOpener() {
		return opener;
	}
	public void setOpener(User opener) {
		this.opener = opener;
	}
	public String getOpenerId() {
		return openerId;
	}
	public void setOpenerId(String openerId) {
		this.openerId = openerId;
	}
	public Calendar getLastopentime() {
		return lastopentime;
	}
	public void setLastopentime(Calendar lastopentime) {
		this.lastopentime = lastopentime;
	}
	
	/**
	 * No method in this class resets readOnly, so once canOpen refuses, this object stays
	 * read-only.
	 */
	public void setReadOnly(){
		readOnly = true;
	}
	
	public boolean isReadOnly(){
		return readOnly;
	}
	
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public static Map<String, String> getSyncmap() {
		return syncMap;
	}
	
	public static void setWF_IMGPATH(String appRoot) {
		WF_IMGPATH = appRoot+"/pms/platform/image/flow/";
	}

	/**
	 * Template this instance runs on; it supplies parameters, nodes, form URLs, the end node and
	 * the JSON and drawing output.
	 */
	private Flow templet;
	private String flowId;
    private String flowName;
    /**
     * Set by create and loaded from the row; complet sets endDate and reRun clears it.
     */
    private Date createDate;
    private Date endDate;
    private User createUser;
    
    //版本
    private String version;
    
    //最后打开人
    private User opener;
    /**
     * Id of the user holding the open lock; null or empty means unlocked (see canOpen).
     */
    private String openerId;
    //最后打开时间
    private Calendar lastopentime;

    //只读模式，流程被打开时，其他用户只能只读
    private boolean readOnly = false;
    //加锁、解锁时间间隔
    private static int MAX_OPENTIME;
   
    /**
     * One of the RUNSTATUS_* codes below. In this class the instance itself only moves between
     * CURRENT, HANG, TERMINATE and COMPLET; the other codes are compared against node instances.
     */
    private int runStatus;

    public static final int RUNSTATUS_CURRENT = 0;
    public static final int RUNSTATUS_COMPLET = 1;
    public static final int RUNSTATUS_TERMINATE = 2;
    
    
    /**
     * 挂起
     */
    public static final int RUNSTATUS_HANG = 3;
    /**
     * 退回
     */
    public static final int RUNSTATUS_UNTREAD = 4; 
    /**
     * 未启动
     */
    public static final int RUNSTATUS_UNSTART = 5; 
    
    /**
     * 已撤回
     */
    public static final int RUNSTATUS_CALLBACK = 6;
    //DataModify
    private DataModify dataModify;
    
    //流程节点实例
    protected List nodeInstances;    
    /**
     * Parameter name → FlowParamInstance; read and written through getParameter and setParameter.
     */
    private Map paramInstance;
    /**
     * String of the flow form id → FlowFormInstance; one entry may hold several form instances of
     * the same form.
     */
    protected Map formInstance;
    
    /**
     * Child-flow records; created by addNodeChildInstance and written by save().
     */
    private List nodeChildInstance;

    /**
     * String of the node instance id → List of FlowInterFaceInstanceBean rows; filled on load and
     * through getInterFaceInstances.
     */
    private Map interFaceInstances;
    
    public final static String BEFORE_CREATE = "beforecreate";//创建之前
    public final static String AFTER_CREATE = "aftercreate";//创建之后
    public final static String BEFORE_START = "beforestart";//开始之前
    public final static String AFTER_START = "afterstart";//开始之后
    
    public final static String BEFORE_COMPLETE = "beforecomplete";//结束之前
    public final static String AFTER_COMPLETE = "aftercomplete";//结束之后
    
    public final static String BEFORE_HANG = "beforehang";//挂起之前
    public final static String AFTER_HANG = "afterhang";//挂起之后
    
    public final static String BEFORE_RESUME = "beforeresume";//恢复之前
    public final static String AFTER_RESUME = "afterresume";//恢复之后 
    
    public final static String AFTER_OVERTIME = "afterterminate";//超时 
    
    public final static String BEFORE_TERMINATE = "beforeterminate";//终止之前
    public final static String AFTER_TERMINATE = "afterterminate";//终止之后
    
    public final static String BEFORE_DELETE = "beforedelete";//删除之前
    public final static String AFTER_DELETE = "afterdelete";//删除之后
    
    public final static String BEFORE_SAVE = "beforesave";//保存之前
    public final static String AFTER_SAVE = "aftersave";//保存之后
    
    public final static String AFTER_CALLBACK = "aftercallback"; //撤回后
    
    public final static String AFTER_UNTREAD = "afteruntread"; // 退回后
    public final static String BEFORE_SUBMIT = "beforesubmit"; // 提交之前
    /**
     * 流程操作人员类型 - 人员
     */
    public final static int USERTYPE_USER = 0 ;
    /**
     * 流程操作人员类型 - 角色
     */
    public final static int USERTYPE_ROLE = 1 ;
    /**
     * 流程操作人员类型 - 部门
     */
    public final static int USERTYPE_ORG = 2 ;
    
    /**
     * 正在提交中（用于避免在提交事件中另启动提交线程）
     */
    private boolean submiting = false;
    
    /**
     * Per-thread fallback cache used when Global.getContext() is null: a Map from instance id to
     * FlowInstance, created by saveToCache on first use.
     */
    private static ThreadLocal currentContext;
    
    /**
     * True while an old-version return is running and from the start of untread72; exposed through
     * isUntreading().
     */
    private boolean untreading = false;
    
    /**
     * True while a callback or revival is running; exposed through isCallbacking().
     */
    private boolean callbacking = false;

    static {
    	try {
			// The config value is in minutes, e.g. "30" gives 1,800,000 ms; a value that does not
			// parse falls back to 36,000,000 ms.
			MAX_OPENTIME = Integer.parseInt(Global.getConfig("MAX_FORM_OPENTIME"))*60*1000;			
		} catch (Exception exp) {
			MAX_OPENTIME = 10*60*60*1000;
		}
		
		// Created in this second static block, which runs after the one that clears operation
		// info, and before any instance can be cached.
		currentContext = new ThreadLocal();
	}

}
