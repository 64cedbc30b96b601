package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.organize.Organize;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.organize.model.UserBean;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.bo.FlowWeChartBo;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowNodeInstanceBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class FlowNodeInstance extends BaseObject {
	private static final long serialVersionUID = 1L;
	
	static Logger log = Logger.getLogger(FlowNodeInstance.class);
	
	/**
	 * One DAO shared by every instance; used by the loaders, by save and by checkTimeLimit.
	 */
	protected static FlowInstanceDao dao = FlowInstanceDao.createInstance();
	
	private int nodeInstanceId;					// 节点实例序号
	private DataModify dataModify;				// 节点实例的数据修改状态
	private int runStatus;						// 节点实例的运行状态
	/**
	 * runStatusNoteStart and runStatusNoteStop hold one of the RUNSTATUSNODE_ codes below, set
	 * through startUp72, complet72 and terminate72 and written to the bean by save.
	 */
	private int runStatusNoteStart;				// 标准版体现启动节点的各种类型
	private int runStatusNoteStop;				// 标准版体现停止节点的各种类型
	/**
	 * Codes 1 to 4 describe how a node was started, 5 to 8 how it stopped, and 9 to 11 how it was
	 * terminated.
	 */
	public static final int RUNSTATUSNODE_START_AUTO = 1;  					// 自动发送启动
	public static final int RUNSTATUSNODE_START_NORMAL = 2;					// 正常发送启动
	public static final int RUNSTATUSNODE_START_UNTREAD = 3;					// 退回发送启动
	public static final int RUNSTATUSNODE_START_CALLBACK = 4;				// 撤回发送启动
	
	public static final int RUNSTATUSNODE_STOP_AUTO = 5;				        // 自动处理终止
	public static final int RUNSTATUSNODE_STOP_NORMAL = 6;					// 正常处理终止
	public static final int RUNSTATUSNODE_STOP_UNTREAD = 7;					// 退回处理终止
	public static final int RUNSTATUSNODE_STOP_CALLBACK = 8;					// 撤回处理终止
	public static final int RUNSTATUSNODE_TERMINATE_NORMAL = 9;	
	public static final int RUNSTATUSNODE_TERMINATE_UNTREAD = 10;	 	
	public static final int RUNSTATUSNODE_TERMINATE_CALLBACK = 11;
	
	/**
	 * Set to 0 by create, 4 by startUpUntread, and 6 by callback and startCallback.
	 */
	private int takeStatus;						// 节点实例的办理状态
	private Date beginTime;						// 开始时间
	private Date endTime;						// 结束时间
	private User createUser;					// 创建用户
	private String flowInstanceId;				// 所属的流程实例ID
	private String flowId;						// 流程模板ID
	private String flowName;					// 流程名称
	private int flowNodeId;						// 流程节点模板ID
	private String flowNodeName;				// 节点模板名称
	private String statusName;					// 状态
	private String statusId;
	/**
	 * Grown one slot at a time by addPreNodeInstanceId, which copies the old array; create starts
	 * it empty.
	 */
	private int[] preNodeInstanceIds;			// 前继节点实例数组
	private List<Integer> nextNodeInstanceIds;			// 后继节点实例列表
	/**
	 * -1 means no link; getNextNodeInstanceIds72 keeps following vNextNodeInstanceId until it
	 * reaches -1.
	 */
	private int vPreNodeInstanceId = -1;		//前继空节点
	private int vNextNodeInstanceId = -1; 		//后继空节点
	private Date createTime;					// 创建时间
	private Date overTime;						// 超时时间
	private String openerId;						// 打开者ID
	private String openerName;					// 打开者姓名
	private Date openerTime;					// 打开时间
	/**
	 * waitDos, haveDos, flowWeChatDos and counterSigns are queues that save persists and clears
	 * only after a successful commit.
	 */
	private List waitDos;						// 待办
	private List haveDos;						// 已办
	private List flowWeChatDos;                 //微信通知
	private List counterSigns;					// 会签题目
	private String untreadReason;				// 退回原因
	private StringBuffer notes;					// 批注信息
	private FlowOperatorManager operatorManager;// 操作人管理器
	private FlowNode templet;					// 节点模板
	private FlowInstance owner;					// 流程实例
	private FlowNodeInstanceBean model;						// 节点数据
	private String isAutoDeal;                  // 节点是否自动处理
	/**
	 * These names are queued in eventHandles by the transition methods; save calls fire with them
	 * after the bean is written.
	 */
	private static final String  BEFORE_START = "beforestart";             // 执行节点开始逻辑前
	private static final String  AFTER_START = "afterstart";               // 执行节点开始逻辑后
	private static final String  BEFORE_COMPLETE = "beforecomplete";         // 执行节点完成逻辑前
	private static final String  AFTER_COMPLETE = "aftercomplete";               //  执行节点完成逻辑后
	private static final String  AFTER_HAND = "afterhand";
	private static final String  AFTER_RESUME = "afterresume";
	/**
	 * Ordered list of queued event names, emptied at the end of the bean-writing branch of save.
	 */
	private List eventHandles; 
	private String showImage="";// 流程图中的节点是否显示表单图标
	/**
	 * An empty tooltip makes getTooltip build the text on first call and cache it here.
	 */
	private String tooltip="";	// 流程图中的节点解析框中的文字
	private boolean isCallBack = false; //是否回退

    public boolean isCallBack() {
        return isCallBack;
    }

    public void setCallBack(boolean isCallBack) {
        this.isCallBack = isCallBack;
    }

    /**
     * Stays null until addNodeEventInPicture is first called; TreeMap keeps event names sorted.
     */
    private TreeMap nodeEventInPicture = null;  //流程图中的节点事件
	
	/**
	 * Only the lists are set up here; model, templet, owner and operatorManager stay null until
	 * load or create fills them, so most methods must not be called before that.
	 */
	public FlowNodeInstance() {
		nextNodeInstanceIds = new ArrayList<Integer>();
		waitDos = new ArrayList();
		haveDos = new ArrayList();
		counterSigns = new ArrayList();
		eventHandles = new ArrayList();
		flowWeChatDos = new ArrayList();
	}
	
	/**
	 * A null model leaves the object unchanged. The template node is looked up from the flow
	 * definition and an exception is thrown if it no longer exists. dataModify ends as SAVED, so
	 * save skips the bean write until some later change calls modify.
	 */
	public void load(FlowNodeInstanceBean model) throws Exception {
		if(model != null) {
			this.model = model;
			FlowNode templet = Flow.getFlow(model.getFlowId()).getNodeById(model.getFlowNodeId());
			if(templet == null) throw new Exception("流程模板已被修改或者删除！");
			setTemplet(templet);
			nodeInstanceId = model.getNodeInstanceId();
			runStatus = model.getRunStatus();
			runStatusNoteStart = model.getRunStatusNoteStart();
			runStatusNoteStop = model.getRunStatusNoteStop();
			takeStatus = model.getTakeStatus();
			beginTime = model.getBeginTime();
			overTime = model.getOverTime();
			endTime = model.getEndTime();
			createUser = User.getUser(model.getCreateUserId());
			flowInstanceId = model.getFlowInstanceId();
			flowId = model.getFlowId();
			flowName = model.getFlowName();
			flowNodeId = model.getFlowNodeId();
			flowNodeName = model.getFlowNodeName();
			createTime = model.getCreateTime();
			preNodeInstanceIds = model.getPreNodeInstanceIds();
			nextNodeInstanceIds = model.getNextNodeInstanceIds();
			vPreNodeInstanceId = model.getvPreNodeInstanceId();
			vNextNodeInstanceId = model.getvNextNodeInstanceId();
			statusName = model.getStatusName();
			statusId =  templet.getStatusId();
			notes =new StringBuffer(model.getNotes());
			isAutoDeal = model.getIsAutoDeal();
			dataModify = DataModify.SAVED;
			operatorManager = new FlowOperatorManager(this);
		}
	}
	
	/**
	 * Builds a node that is not yet stored: dataModify is NEW, runStatus is unstarted and the node
	 * number is the owner's getFlowNodeInstanceSize value read before this node is added, so with
	 * three nodes already present the new one would get 3 if that call returns the count.
	 */
	public static FlowNodeInstance create(FlowInstance flowInstance, FlowNode flowNode) throws Exception {
		FlowNodeInstance flowNodeInstance = new FlowNodeInstance();
		flowNodeInstance.model = new FlowNodeInstanceBean();
		flowNodeInstance.flowId = flowInstance.getFlowId();				// 流程ID
		flowNodeInstance.flowName = flowInstance.getFlowName();			// 流程名
		flowNodeInstance.flowNodeId = flowNode.getId();					// 节点ID
		flowNodeInstance.flowNodeName = flowNode.getName();				// 节点名
		flowNodeInstance.createTime = new Date();						// 创建时间
		flowNodeInstance.statusName = flowNode.getStatusName();			// 状态
		flowNodeInstance.nodeInstanceId = flowInstance.getFlowNodeInstanceSize();	// 从实例管理器获取新序号
		flowNodeInstance.dataModify = DataModify.NEW;					// 节点实例状态为“新建”
		flowNodeInstance.runStatus = FlowInstance.RUNSTATUS_UNSTART;			// 节点实例运行状态为“未启动”
		flowNodeInstance.takeStatus = 0;								// 节点实例办理状态
		flowNodeInstance.setTemplet(flowNode);
		flowNodeInstance.owner = flowInstance;							// 该实例的归属流程
		flowNodeInstance.statusId = flowNode.getStatusId();

		// 初始化创建用户
		User user = User.getCurrentUser();
		// Falls back to a blank User so createUser is never null for a new node.
		if(user != null) {
			flowNodeInstance.createUser = user;
		} else {
			flowNodeInstance.createUser = new User();
		}
		// 初始化所属流程实例ID
		flowNodeInstance.flowInstanceId = flowInstance.getId();
		// 初始化前继节点实例数组
		flowNodeInstance.preNodeInstanceIds = new int[0];
		flowNodeInstance.operatorManager = new FlowOperatorManager(flowNodeInstance);
		
		// Registration with the owner comes last, after every field and the operator manager are
		// set.
		flowInstance.addFlowNodeInstance(flowNodeInstance);
		
		return flowNodeInstance;
	}
	
	/**
	 * Reads all node rows, receivers and operators for the flow instance in three DAO calls, then
	 * matches receivers and operators to nodes by their number.
	 */
	public static void loadFlowNodeInstance(FlowInstance flowInstance) throws Exception {
		List list = dao.getFlowNodeInstance(flowInstance.getId());
		Map receiverMap = dao.getFlowReceiver(flowInstance.getId());
		Map operatorMap = dao.getFlowOperator(flowInstance.getId());
		FlowNodeInstance fni;
		FlowNodeInstanceBean model;
		for(int i = 0; i < list.size(); i++) {
			model = (FlowNodeInstanceBean)list.get(i);
			fni = new FlowNodeInstance();
			fni.load(model);
			fni.owner = flowInstance;
			// Replaces the manager that load created, so receivers and operators are loaded into
			// the one that stays.
			fni.operatorManager = new FlowOperatorManager(fni);
			// The receiver and operator maps are keyed by the node number as a String, hence
			// String.valueOf.
			List listReceiver = (List) receiverMap.get(String.valueOf(model.getNodeInstanceId())); 
			if (listReceiver != null && listReceiver.size() > 0) {
				fni.operatorManager.loadReceiver(listReceiver); 
			}
			List listOperator = (List) operatorMap.get(String.valueOf(model.getNodeInstanceId())); 
			if (listOperator != null && listOperator.size() > 0) {
				fni.operatorManager.loadOperator(listOperator); 	
			}
			flowInstance.addFlowNodeInstance(fni);
		}
	}
	
	/**
	 * A NEW node stays NEW, so save still passes NEW to dao.saveNodeInstance and the unsaved row
	 * is inserted rather than updated; any other state becomes MODIFY.
	 */
	private void modify() {
		if(!dataModify.is(DataModify.NEW)) dataModify = DataModify.MODIFY;
	}
	//未审阅的启动,退回+自由流程
	public void startUpUntread() throws Exception{
		this.takeStatus=4;
		startUp();

	}
	/**
	 * For owners whose version is "7.2", every node except end and child nodes must have receivers
	 * unless its template allows no receiver, otherwise an exception is thrown before anything
	 * changes. The real start work runs only when the owner is current and this node is still
	 * unstarted; BEFORE_START and AFTER_START are queued either way, so save still sends the start
	 * reminder for an already started node.
	 */
	public void startUp() throws Exception {
		Map receiver =operatorManager.getReceivers();		
		FlowInstance flowInstance = owner;
		if("7.2".equals(flowInstance.getVersion()))
		{
			// End and child nodes are exempt from the receiver check.
			if(templet instanceof FlowNodeEnd || templet instanceof FlowNodeChild)
			{
			}
			else
			{
				if(receiver==null || receiver.isEmpty())
				{
					if(!templet.isNoReciverDeal())
					{
						throw new Exception("下一节点没有处理人");
					}
				
				}
			}
		}
		eventHandles.add(BEFORE_START);
		if (flowInstance.getRunStatus() == FlowInstance.RUNSTATUS_CURRENT && FlowInstance.RUNSTATUS_UNSTART == runStatus) {
			//在实例上加入模板的环境变量参数
			Map map = templet.getParameterValues();
			if(map != null && map.size() > 0) {
				Iterator it = map.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry entry = (Map.Entry)it.next();
					flowInstance.setParameter((String)entry.getKey(), entry.getValue());
				}
			}
			//		在实例上修改当前节点的id
			owner.setParameter("CURRENTNODEID",String.valueOf(nodeInstanceId));
			runStatus=FlowInstance.RUNSTATUS_CURRENT;
			beginTime = DateTool.parseDate(DateTool.getNow());
			// 超时时间为"开始时间" + "期限"
			overTime = templet.getOverTime(flowInstance,beginTime);
			modify();
		}
		eventHandles.add(AFTER_START);
	}
	
	public void complet() throws Exception {
		if(runStatus != FlowInstance.RUNSTATUS_COMPLET) {
			eventHandles.add(BEFORE_COMPLETE);
			endTime = new Date();
			runStatus = FlowInstance.RUNSTATUS_COMPLET;
			modify();
			addWaitDo(WaitDo.delete(getWaitDoId()));
			addFlowWeChatDo(FlowWeChartBo.delete(getFlowWeChartBo()));
			eventHandles.add(AFTER_COMPLETE);
		}
	}
	
	/**
	 * Only changes state and queues "afteruntread"; save later fires it and sends the return
	 * reminder.
	 */
	public void untread() throws Exception {
		modify();
		runStatus = FlowInstance.RUNSTATUS_UNTREAD;
		eventHandles.add("afteruntread");
	}
	
	public boolean callback() throws Exception {
		endTime = null;
		runStatus = FlowInstance.RUNSTATUS_CURRENT;
		takeStatus = 6;
		operatorManager.callBackOperator();
		addHaveDo(HaveDo.delete(getWaitDoId()));
		// 撤回后为当前用户重新产生待办
		if(templet != null && templet.isPending()) {
			User user = User.getCurrentUser();
			if(user != null) {
				addWaitDo(FlowWaitDo.create(templet, owner, this, WaitDo.ACTOR_USER, user.getId()));
			}
		}
		eventHandles.add("aftercallback");
		modify();
		addNotes(DateTool.getNow());
		addNotes("被");
		if(User.getCurrentUser() != null) {
			addNotes(User.getCurrentUser().getName());
		}
		addNotes("撤回");
		addNotes("  ");
		return true;
	}
	
	/**
	 * Answers whether the current user may act on this node: false unless both the owner and this
	 * node are current; true for end nodes; false for child nodes; true when nobody is logged in;
	 * otherwise true only if the operator manager finds a current operator.
	 */
	public boolean checkLimit() throws Exception {
		if(owner.getRunStatus() != FlowInstance.RUNSTATUS_CURRENT){
			return false;
		}
		if(runStatus != FlowInstance.RUNSTATUS_CURRENT){
			return false;
		}
		if(templet instanceof FlowNodeEnd){
			return true;
		}
		if(templet instanceof FlowNodeChild){
			return false;
		}
		if(User.getCurrentUser() == null){
			return true;
		}
		if(operatorManager.getCurrentOperator() != null){
			return true;
		}
		return false;
	}

	public TreeMap getFormLimit(int flowFormId){
		return templet.getVariableLimit(flowFormId);
	}
	
	/**
	 * Returns false for every node.
	 */
	public boolean isInstance(FlowNode flowNode){
		return false;
	}
	
	
	public String getWaitDoId() {
		return new StringBuilder(String.valueOf(flowInstanceId)).append(String.valueOf(nodeInstanceId)).toString();
	}
	
	public String getHaveDoId() {
		return new StringBuilder(String.valueOf(flowInstanceId)).append(String.valueOf(nodeInstanceId)).toString();
	}

	/**
	 * Key map for this node's WeChat records, with entries flowInstanceId and nodeInstanceId;
	 * delegate builds the same map by hand.
	 */
	public Map<String,String> getFlowWeChartBo(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("flowInstanceId",flowInstanceId);
		map.put("nodeInstanceId",String.valueOf(nodeInstanceId));
		return map;
	}
	
	public Date getBeginTime() {
		return beginTime;
	}
	
	public int getvPreNodeInstanceId() {
		return vPreNodeInstanceId;
	}

	/**
	 * Both virtual link setters mark the node modified so save writes the new link.
	 */
	public void setvPreNodeInstanceId(int vPreNodeInstanceId) {
		modify();
		this.vPreNodeInstanceId = vPreNodeInstanceId;
	}
	
	public int getvNextNodeInstanceId() {
		return vNextNodeInstanceId;
	}

	public void setvNextNodeInstanceId(int vNextNodeInstanceId) {
		modify();
		this.vNextNodeInstanceId = vNextNodeInstanceId;
	}

	public Date getEndTime() {
		return endTime;
	}

	/**
	 * operatorCount, receiverCount and completCount pass straight through to the operator manager.
	 */
	public int operatorCount() {
		return operatorManager.count();
	}
	
	public int receiverCount() {
		return operatorManager.countReceiver();
	}
	
	public int completCount() {
		return operatorManager.complet();
	}

	public int getNodeInstanceId() {
		return nodeInstanceId;
	}

	public User getCreateUser() {
		return createUser;
	}
	
	public String getCreateUserId() {
		if(createUser != null) return createUser.getId();
		return null;
	}
	
	public String getCreateUserName() {
		if(createUser != null) return createUser.getName();
		return null;
	}
	
	public void addOperator(FlowOperator model) {
		if(model != null)
			operatorManager.addOperator(model);
	}
	
	/**
	 * True only when the stored flag is exactly the string "1"; null or any other value gives
	 * false.
	 */
	public boolean getIsAutoDeal() {
		return "1".equals(this.isAutoDeal);
	}
	
	public void setIsAutoDeal(String isAutoDeal) {
		this.isAutoDeal = isAutoDeal;
	}
	
	/**
	 * The template decides whether the node runs; only when it returns true does the operator
	 * manager execute its task.
	 */
	public void exec() throws Exception {
		//节点执行
		if(templet.exec(this)){
			operatorManager.execTask();
		}
		
	}
	
	public void addReceiver(BaseObject receiver,boolean isPending,int type) throws Exception {
		operatorManager.addReceiver(receiver,type);
		if(isPending) {
			addWaitDo(FlowWaitDo.create(templet, owner, this,type,receiver.getId()));
			if(!isCallBack()){
				addFlowWeChatDo(FlowWeChartBo.createFlowWeChart(templet,owner,this,type,receiver.getId()));
			}
		}
	}

	public void save() throws Exception {
		DbSession session = DbOper.openDb("defaultds");
		try {
			int len;
			if(!dataModify.is(DataModify.SAVED)) {	

				eventHandles.add("beforesave");
				// "beforesave" is fired before the bean is filled, so a handler can still change
				// fields that are copied below.
				fire("beforesave");
				
				model.setBeginTime(beginTime);
				model.setOverTime(overTime);
				model.setCreateTime(createTime);
				model.setCreateUserId(getCreateUserId());
				model.setCreateUserName(getCreateUserName());
				// The end time is copied only while the owner is submitting, returning or calling
				// back; in other saves the bean keeps its earlier end time.
				if(owner.isSubmiting() ||owner.isUntreading() || owner.isCallbacking()) {
					model.setEndTime(endTime);
				}
				model.setFlowId(flowId);
				model.setFlowInstanceId(flowInstanceId);
				model.setFlowName(flowName);
				model.setFlowNodeId(flowNodeId);
				model.setFlowNodeName(flowNodeName);
				model.setNodeInstanceId(nodeInstanceId);
				model.setOpenerId(openerId);
				model.setOpenerName(openerName);
				model.setOpenerTime(openerTime);
				model.setPreNodeInstanceIds(preNodeInstanceIds);
				model.setNextNodeInstanceIds(nextNodeInstanceIds);
				model.setvPreNodeInstanceId(vPreNodeInstanceId);
				model.setvNextNodeInstanceId(vNextNodeInstanceId);
				model.setRunStatus(runStatus);
				model.setRunStatusNoteStart(runStatusNoteStart);
				model.setRunStatusNoteStop(runStatusNoteStop);
				model.setTakeStatus(takeStatus);
				model.setNotes(getNotes());
				model.setStatusName(statusName);
				model.setIsAutoDeal(isAutoDeal);
				dao.saveNodeInstance(model, dataModify);

				// 如果是新建，保存可能的退回原因
				if(DataModify.NEW.is(dataModify) && untreadReason !=  null)
					dao.saveUntread(model, untreadReason);
				eventHandles.add("aftersave");
				len = eventHandles.size();
				// Fires every queued event in the order queued, including "aftersave";
				// "beforesave" is skipped because it already fired above.
				for(int i = 0;i < len;i++){
					String eventName = (String) eventHandles.get(i);
					if(!"beforesave".equals(eventName)){
						fire(eventName);
					}
				}
				// Each reminder is sent at most once per save, however many times its event was
				// queued.
				if(eventHandles.contains(AFTER_START)){	//发送提醒消息
					templet.sendMsg(flowInstanceId, nodeInstanceId, "启动后");
				}
				if(eventHandles.contains("aftercallback")){	//发送提醒消息
					templet.sendMsg(flowInstanceId, nodeInstanceId, "撤回后");
				}
				if(eventHandles.contains("afteruntread")){	//发送提醒消息
					templet.sendMsg(flowInstanceId, nodeInstanceId, "退回后");
				}
				if(eventHandles.contains(AFTER_COMPLETE)){	//发送提醒消息
					templet.sendMsg(flowInstanceId, nodeInstanceId, "完成后");
				}
				eventHandles.clear();
			}


			// Uses the same owner condition as the end time above.
			operatorManager.save(owner.isSubmiting() || owner.isUntreading() || owner.isCallbacking());
			
			WaitDo waitDo;
			for(int i = 0; i < waitDos.size(); i++) {
				waitDo = (WaitDo)waitDos.get(i);
				if(waitDo != null){
					if(waitDo instanceof FlowWaitDo){
						// A FlowWaitDo is unwrapped so the inner WaitDo is the object that gets
						// saved.
						waitDo = ((FlowWaitDo)waitDo).getWaitDo();
					}
					if(DataModify.NEW.is(waitDo.getModify()) && "未命名".equals(waitDo.getOperContent())) {
						waitDo.setOperContent((String)owner.getParameter("NAME"));
					}
					waitDo.save();
				}
					
			}
			HaveDo haveDo;
			for(int i = 0; i < haveDos.size(); i++) {
				haveDo = (HaveDo)haveDos.get(i);
				if(haveDo != null)
					haveDo.save();
			}
			
			FlowWeChartBo flowWeChartBo;
			for(int i = 0;i < flowWeChatDos.size();i++){
				flowWeChartBo = (FlowWeChartBo)flowWeChatDos.get(i);
				if(flowWeChartBo != null) {
					try {
						flowWeChartBo.save();						
					}
					catch(Exception e) {
						log.error(new StringBuilder("流程发送微信失败,错误为:").append(e.getMessage()).toString());
						e.printStackTrace();
						break;
					}
				}					
			}
			
			
			CounterSign counterSign;
			for(int i = 0; i < counterSigns.size(); i++) {
				counterSign = (CounterSign) counterSigns.get(i);
				if(counterSign != null)
					counterSign.save();
			}
			// Queues are cleared only after the commit succeeds, so a failed commit leaves them
			// for a later attempt.
			DbOper.commitDb(session);
			waitDos.clear();
			haveDos.clear();	
			flowWeChatDos.clear();
			counterSigns.clear(); //保存完成之后清空操作			
		} catch(Exception exp) {
			DbOper.rollbackDb(session);
			throw exp;
		} finally {
			DbOper.closeDb(session);
		}

		// Set only after the session closed without error.
		dataModify = DataModify.SAVED;
	}
	
	public DataModify getDataModify() {
		return dataModify;
	}

	public int getRunStatus() {
		return runStatus;
	}

	public int getRunStatusNoteStart() {
 		return runStatusNoteStart;
	}

	public void setRunStatusNoteStart(int runStatusNoteStart) {
		this.runStatusNoteStart = runStatusNoteStart;
	}

	public int getRunStatusNoteStop() {
		return runStatusNoteStop;
	}

	public void setRunStatusNoteStop(int runStatusNoteStop) {
		this.runStatusNoteStop = runStatusNoteStop;
	}

	public int getTakeStatus() {
		return takeStatus;
	}
	
	public int getDefaultForm(){
		return templet.getDefaultForm();
	}
	
	public int getFormId(String formInstanceId){
		return owner.getFormId(formInstanceId);
	}

	public String getFlowInstanceId() {
		return flowInstanceId;
	}

	public String getStatusName() {
		return statusName;
	}
	
	/**
	 * Builds a script object literal with unquoted keys, for example
	 * {flowInstanceId:'F1',id:3,flowNodeId:7,takeStatus:0}.
	 */
	public String toJson() {
		StringBuffer script = new StringBuffer(1024);
		
		script.append("{");
		script.append("flowInstanceId:'").append(getFlowInstanceId()).append("'");
		script.append(",id:").append(nodeInstanceId);
		script.append(",flowNodeId:").append(flowNodeId);
		script.append(",takeStatus:").append(takeStatus);
		script.append("}");
		return script.toString();
	}

	public int[] getPreNodeInstanceIds() {
		return preNodeInstanceIds;
	}
	
	/**
	 * Follows the virtual predecessor link recursively and returns the predecessor array of the
	 * last node in the chain, or this node's own array when the owner finds no node for
	 * vPreNodeInstanceId.
	 */
	public int[] getPreNodeInstanceIds72(){
		FlowNodeInstance vPerNodeInstance = owner.getFlowNodeInstance(this.vPreNodeInstanceId);
		if(vPerNodeInstance == null){
			return this.getPreNodeInstanceIds();
		}
		return vPerNodeInstance.getPreNodeInstanceIds72();
	}
	
	/**
	 * Takes this node's successors, or the resolved successors of its virtual successor when one
	 * is found, then replaces each successor by the end of its vNextNodeInstanceId chain. Example:
	 * successors [4], node 4 has vNext 5, node 5 has vNext -1, so the result is [5]. Ids the owner
	 * cannot resolve are dropped.
	 */
	public List<Integer> getNextNodeInstanceIds72(){
		List<Integer> nextNodes = new ArrayList<Integer>();
		FlowNodeInstance vNextNodeInstance = null;
		// A vNext of 0 skips the lookup, while the default -1 is still passed to the owner.
		if(vNextNodeInstanceId != 0){
			vNextNodeInstance = owner.getFlowNodeInstance(vNextNodeInstanceId);		
		}
		List<Integer> nextNodesTemp = null;
		if(vNextNodeInstance == null){
			nextNodesTemp = this.getNextNodeInstanceIds();
		}else{
			nextNodesTemp = vNextNodeInstance.getNextNodeInstanceIds72();
		}
		for (int i : nextNodesTemp) {
			FlowNodeInstance nextNodeIns =owner.getFlowNodeInstance(i);
			if(nextNodeIns != null){
				// 跳过后继空节点，找到实际的后继节点
				while(nextNodeIns != null && nextNodeIns.vNextNodeInstanceId != -1){
					nextNodeIns = owner.getFlowNodeInstance(nextNodeIns.vNextNodeInstanceId);
				}
				if(nextNodeIns != null){
					nextNodes.add(nextNodeIns.getNodeInstanceId());
				}
			}
		}
		return nextNodes;
	}
	
	public List<Integer> getNextNodeInstanceIds() {
		return nextNodeInstanceIds;
	}
	
	/**
	 * Ignores ids the owner does not know; duplicates are not checked, so adding the same id twice
	 * stores it twice.
	 */
	public void addPreNodeInstanceId(int preNodeInstanceId) {
		if (owner.getFlowNodeInstance(preNodeInstanceId)== null) return;
		int len = this.preNodeInstanceIds.length;
		int[] preNodeInstanceIds = new int[len + 1];
		for(int i = 0; i < len; i++) {
			preNodeInstanceIds[i] = this.preNodeInstanceIds[i];	
		}
		preNodeInstanceIds[len] = preNodeInstanceId;
		this.preNodeInstanceIds = preNodeInstanceIds;
		modify();
	}
	
	/**
	 * Same rule as addPreNodeInstanceId: unknown ids are ignored and duplicates are kept.
	 */
	public void addNextNodeInstanceId(int nextNodeInstanceId) {
		if(owner.getFlowNodeInstance(nextNodeInstanceId) == null) return;
		nextNodeInstanceIds.add(nextNodeInstanceId);
		modify();
	}
	
	//返回模板中的节点Id
	public int getFlowNodeId() {
		return flowNodeId;
	}
	
	/**
	 * 前继节点实例中是否有该模板节点的实例
	 */
	public boolean isPreNode(FlowNode flowNode) {
		int len = preNodeInstanceIds.length;
		for (int i = 0; i < len; i++) {
			FlowNodeInstance nodeInstance = owner.getFlowNodeInstance(preNodeInstanceIds[i]);
			if(flowNode.isInstance(nodeInstance)){
				return true;
			}
		}
		return false;
	}
	

	/**
	 * 判断pre是当前节点的前继
	 */
	public boolean isPreInstance(int preNodeInstanceId) {
		int len = preNodeInstanceIds.length;
		for(int i = 0; i < len; i++) {
			if(preNodeInstanceIds[i] == preNodeInstanceId) return true;
		}
		return false;
	}
	
	/**
	 * 设置流程图中节点显示的解析框
	 * @param tooltip
	 */
	public void setTooltip(String tooltip){
		this.tooltip = tooltip;
	}
	
	/**
	 * 获得流程图中节点的解析框
	 * @throws Exception 
	 */
	public String getTooltip() throws Exception{
		if(StringTool.isEmpty(tooltip)){
			StringBuffer output = new StringBuffer();

			output.append("\n开始时间：").append(DateTool.formatDateTime(beginTime)).append("<br/>");
			output.append("\n结束时间：").append(DateTool.formatDateTime(endTime)).append("<br/>");
			String delegateInfo = "";
			if(notes!=null && !StringTool.isEmpty(notes.toString())){
				List<Map<String,String>> delegateList= FlowDelegate.getDelegateInfo(flowInstanceId,nodeInstanceId);
				for(int i = 0;i < delegateList.size();i++){
					if(!StringTool.isEmpty(delegateList.get(i).get("info"))){
						delegateInfo += delegateList.get(i).get("info") + ",";
					}
				}
				if(!StringTool.isEmpty(delegateInfo)){
					delegateInfo = delegateInfo.substring(0,delegateInfo.length()-1);
					output.append("\n委     托：");
					output.append(delegateInfo).append("<br/>");
				}			
			}
			output.append("\n接 收 人：");
			output.append(operatorManager.getReceiversNameString());
			if(dataModify.is(DataModify.SAVED)){
				output.append("<br/>\n处 理 人：");
				output.append(operatorManager.getOperatorEndNameString());
			}
			tooltip = output.toString();
		}
		return tooltip;
	}

	public Date getOverTime() {
		return overTime;
	}
	
	public String getUntreadReason() {
		return untreadReason;
	}
	
	public void setUntreadReason(String untreadReason) {
		this.untreadReason = untreadReason;
	}
	
	/**
	 * Returns an empty string instead of null after clearNotes.
	 */
	public String getNotes() {
		if(notes != null) return notes.toString();
		return "";
	}
	
	/**
	 * Empty input is ignored and does not mark the node modified.
	 */
	public void addNotes(String notes) {
		if(!StringTool.isEmpty(notes)){
			modify();
			if(this.notes != null){
				this.notes.append(notes);
			}else{
				this.notes = new StringBuffer(notes);
			}
		}
		
	}
	
	/**
	 * Does not call modify, so the cleared notes reach the database only if some other change
	 * makes save write the bean.
	 */
	public void clearNotes() {
		notes = null;
	}

	public FlowOperatorManager getOperatorManager() {
		return operatorManager;
	}
	
	public void copyOperator(FlowNodeInstance preNodeInstance,boolean isPending,String reson,Object[] selectedReceiveIds) throws Exception {
		String operId = getWaitDoId();
		String operName = flowName;
		FlowInstanceSession session = new FlowInstanceSession(owner,nodeInstanceId, -1,-1, null, false);

		String operUrl = session.getPageUrl();
		User currentUser = User.getCurrentUser();
		String sender = "";
		if(currentUser != null) {
			sender = currentUser.getId();
		}

		String operContent = (String)owner.getParameter("NAME");
		FlowOperator flowOperator;
		Map.Entry entry;
		Iterator it = preNodeInstance.operatorManager.getOperators().entrySet().iterator();
		BaseObject user;
		if(selectedReceiveIds!=null && selectedReceiveIds.length>0){
			for(int m=0;m<selectedReceiveIds.length;m++){
				int type = 0;
				 if (selectedReceiveIds[m] instanceof String) {
					 user = User.getUser((String)selectedReceiveIds[m]);
				} else if (selectedReceiveIds[m] instanceof BaseObject) {
					user = (BaseObject) selectedReceiveIds[m];
					if(selectedReceiveIds[m] instanceof User){
						type = 0;
					}else if(selectedReceiveIds[m] instanceof Organize){
						type = 2;
					}else if(selectedReceiveIds[m] instanceof Role){
						type = 1;
					}
				} else {					 
					 user = User.getUser((String)selectedReceiveIds[m]);
				} 
				addReceiver(user,isPending,type); 
			}
		}else{
			if(isPending) {
				while(it.hasNext()) {
					entry = (Map.Entry)it.next();
					flowOperator = (FlowOperator)entry.getValue();
					operatorManager.addReceiver(flowOperator);		
					addWaitDo(FlowWaitDo.create(templet, owner, this, flowOperator.getType(),entry.getKey().toString()));
					addFlowWeChatDo(FlowWeChartBo.createFlowWeChart(templet,owner,this,flowOperator.getType(),entry.getKey().toString()));
				}
			}else{
				while(it.hasNext()) {
					entry = (Map.Entry)it.next();
					flowOperator = (FlowOperator)entry.getValue();
					operatorManager.addReceiver(flowOperator);
				}
			}
			
		}		
	}

	/**
	 * Loads the named class and returns the names of its methods that BeanTool matches for
	 * parameters (FlowNodeInstance, Object) and the static flag, in the order BeanTool lists them.
	 */
	public static final String[] getEventMethod(String className) throws Exception {
		Class cls = Class.forName(className);
		// 8 即 Modifier.STATIC
		List list = BeanTool.searchMethod(cls, null, new Class[]{FlowNodeInstance.class, Object.class}, 8);
		String[] methodNames = new String[list.size()];
		Iterator it = list.iterator();
		Method method;
		int i = 0;
		while(it.hasNext()) {
			method = (Method)it.next();
			methodNames[i] = method.getName();
			i++;
		}
		return methodNames;
	}
	
	public String getFlowNodeName() {
		return flowNodeName;
	}

	/**
	 * Called by load and create so the template registers this node for its events.
	 */
	private void setTemplet(FlowNode templet) {
		this.templet = templet;
		templet.registerEvent(this);
	}

	public void terminate() throws Exception {
		if (runStatus == FlowInstance.RUNSTATUS_TERMINATE || runStatus == FlowInstance.RUNSTATUS_COMPLET || runStatus == FlowInstance.RUNSTATUS_UNTREAD)
			return;
		eventHandles.add("beforeterminate");
		runStatus = FlowInstance.RUNSTATUS_TERMINATE; 		// 终止状态为“手工终止”
		modify();
		addWaitDo(WaitDo.delete(getWaitDoId()));
		addFlowWeChatDo(FlowWeChartBo.delete(getFlowWeChartBo()));
		eventHandles.add("afterterminate");
	}
	
	/**
	 * Does not change runStatus or mark the node modified; it only queues deletions and event
	 * names, so on an already saved node save persists the deletions but does not fire these
	 * events until a later change.
	 */
	public void delete() throws Exception {
		eventHandles.add("beforedelete");
		addWaitDo(WaitDo.delete(getWaitDoId()));
		addHaveDo(HaveDo.delete(getHaveDoId()));	
		addFlowWeChatDo(FlowWeChartBo.delete(getFlowWeChartBo()));
		
		eventHandles.add("afterdelete");
	}

	public void delegate(HashMap delegateMap) throws Exception {
		if(delegateMap == null || delegateMap.isEmpty()){
			return ;
		}
		boolean isPending = templet.isPending();
		String id;
		Map users = new HashMap();
		User user;
		List depts = new ArrayList();
		List roles = new ArrayList();
		Iterator it = delegateMap.entrySet().iterator();
		Iterator itTemp;
		Map.Entry entry;
		// 值为委托对象类型：0 用户，1 角色，2 部门
		while(it.hasNext()){
			entry= (Map.Entry)it.next();
			id = (String)entry.getKey();
			switch(Integer.parseInt((String)entry.getValue())){
				case 0:
					user = User.getUser(id);
					users.put(id, user);
					addReceiver(user, isPending, 0);
					break;
				case 1:
					roles.add(id);
					break;
				case 2:
					depts.add(id);
					break;
			}
		}
		if(depts.size() >0){
			Map map = User.getUserByDept((String[])depts.toArray(new String[depts.size()]), null);
			itTemp = map.keySet().iterator();
			while(itTemp.hasNext()){
				id = (String) itTemp.next();
				if(!users.containsKey(id)){
					user = new User();
					UserBean userb = (UserBean)map.get(id);
					user.init(userb);
					users.put(id, user);
					addReceiver(user, isPending, 0);
				}
			}
		}
		if(roles.size() > 0){
			Map map = User.getUserByRole((String[])roles.toArray(new String[roles.size()]), null);
			itTemp = map.keySet().iterator();
			while(itTemp.hasNext()){
				id = (String) itTemp.next();
				if(!users.containsKey(id)){
					user = new User();
					UserBean userb = (UserBean)map.get(id);
					user.init(userb);
					users.put(id, user);
					addReceiver(user, isPending, 0);
				}
			}
		}
		id = User.getCurrentUser().getId();
		operatorManager.delegateReceiver(id);
		waitDos.add(WaitDo.delete(getWaitDoId(),id));
		Map<String,String> weChartMap = new HashMap<String,String>();
		weChartMap.put("flowInstanceId",this.getFlowInstanceId());
		weChartMap.put("nodeInstanceId",String.valueOf(this.getNodeInstanceId()));
		flowWeChatDos.add(FlowWeChartBo.delete(weChartMap,id));
		
	}

	public String getStatusId() {
		return statusId;
	}
	
	public void addWaitDo(WaitDo waitDo) {
		waitDos.add(waitDo);
	}
	
	public void addHaveDo(HaveDo haveDo) {
		haveDos.add(haveDo);
	}

	/**
	 * Null notices are dropped, so the WeChat delete and create helpers may return null safely
	 * here.
	 */
	public void addFlowWeChatDo(FlowWeChartBo flowWeChartBo){
		if( flowWeChartBo != null){
			flowWeChatDos.add(flowWeChartBo);
		}
	}
		
	
	public void addCounterSigns(CounterSign counterSign) {
		counterSigns.add(counterSign);
	}
	
	/**
	 * Runs the template's time-limit check for each node row the DAO reports; a failure on one row
	 * is logged with its flow instance id and the loop carries on.
	 */
	public static void checkTimeLimit(String id, String name) throws Exception {
		List list = dao.getTimeLimit();
		Iterator it = list.iterator();
		FlowNodeInstanceBean nodeInstanceBean;
		while(it.hasNext()) {
			nodeInstanceBean = (FlowNodeInstanceBean)it.next();
			try {
				Flow flow = Flow.getFlow(nodeInstanceBean.getFlowId());
				FlowNode node = flow.getNodeById(nodeInstanceBean.getFlowNodeId());
				node.checkTimeLimit(nodeInstanceBean.getFlowInstanceId(), 
						nodeInstanceBean.getNodeInstanceId(), nodeInstanceBean.getCreateTime());
			}
			catch(Exception exp) {
				log.error(new StringBuilder("流程实例数据有错误:").append(nodeInstanceBean.getFlowInstanceId()).toString());
				exp.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取默认表单第一个表单实例的索引
	 */
	public Map getDefaultFormIndex() throws Exception {
		Map defaultFormIndex = null;
		FlowInstance flowInstance = owner;
		Flow flow = flowInstance.getTemplet();
		FlowNode flowNode = templet;
		int defaultFormId = flowNode.getDefaultForm();
		FlowForm flowForm = flow.getForm(defaultFormId);
		String patternId = flowForm.getFormPatternId();
		Form formPattern = Form.getPattern(patternId);
		FlowFormInstance flowFormInstance = flowInstance.getForm(defaultFormId);
		if(flowFormInstance != null) {
			List formInstances = flowFormInstance.getFormInstances();
			if(formInstances != null && formInstances.size() > 0) {
				String formInstanceId = (String)formInstances.get(0);
				FormInstance formInstance = FormInstance.load(formInstanceId, formPattern);
				defaultFormIndex = formInstance.getIndex();
			}
		}
		return defaultFormIndex;
	}
	
	public String getShowImage() {
		return showImage;
	}
	
	public void setShowImage(String showImage) {
		this.showImage = showImage;
	}
	
	public void addNodeEventInPicture(String eventName, String eventFuction) {
		if(nodeEventInPicture == null) {
			nodeEventInPicture = new TreeMap();
		}
		nodeEventInPicture.put(eventName, eventFuction);
	}
	
	public TreeMap getNodeEventInPicture() {
		return nodeEventInPicture;
	}
	
	public void addReceiver72(BaseObject receiver, int type) throws Exception {
		operatorManager.addReceiver(receiver, type);
	}
	
	/**
	 * 返回当前节点是否允许退回
	 */
	public boolean canUntread() {
		if(templet.getAllowUntread()==FlowNode.ALLOWUNTREAD_YES){
			return true;
		}
		else{
			//减少用户的操作。
			return true;
		}
	}
	public boolean isMulti(){
		return templet.isMulti();
		
	}

	/**会签或流转过程中，复制操作人
	 * @param preNodeInstance 前一节点实例
	 * @throws Exception 
	 */
	public void copyReceiver(FlowNodeInstance preNodeInstance) throws Exception {
		List<String> haveDoOper = new ArrayList();
		if(templet.isMulti())
		{
			Map.Entry entry;
			FlowOperator operator;
			Date operEnd;
			Date operStart;
			HaveDo haveDo;
			String operatorId;
			Iterator itOper;
			String operUrl;
			String operContent;
			String operName;
			itOper = preNodeInstance.operatorManager.getOperators().entrySet().iterator();
			String operId = this.getWaitDoId();
			while(itOper.hasNext()) {
				entry = (Map.Entry)itOper.next();
				operator = (FlowOperator)entry.getValue();
				// Unfinished operators and the current user are skipped.
				if((operator.getEndTime() == null) || (operator.getOperatorId().equals(User.getCurrentUser().getId()))) continue;
				operatorId = operator.getOperatorId();
				operName = owner.getFlowName();
				FlowInstanceSession session = new FlowInstanceSession(owner, this.getNodeInstanceId(), -1,-1, null, false);
				operUrl = session.getPageUrl();
				operContent = (String)owner.getParameter("NAME");
				operEnd = operator.getEndTime();
				operStart = operator.getBeginTime();
				haveDo = HaveDo.create(operId, operName, operUrl, operatorId, operContent, operStart, operEnd,templet.getOpenType());
				this.addHaveDo(haveDo);
				BaseObject user = User.getUser(operatorId);
				FlowOperator o = operatorManager.addOperator(user);
				o.setBeginTime(operStart);
				o.setEndTime(operEnd);
				haveDoOper.add(operatorId);
			}
		}
		
		
		FlowOperatorManager pom = preNodeInstance.getOperatorManager();
		Iterator it = pom.getReceivers().entrySet().iterator();
		
		FlowReceiver receiver;

		BaseObject bo;
		User user = User.getCurrentUser();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			receiver = (FlowReceiver)entry.getValue();
				bo = null;
				if(receiver.getType() == 0)
				bo = User.getUser(receiver.getOperatorId());
				else  if(receiver.getType() == 2) 
					bo =  Organize.getOrganize(receiver.getOperatorId());
				else 
					if(receiver.getType() == 1) bo =  Role.getRole(receiver.getOperatorId());
					else bo = null;
				if(!receiver.getOperatorId().equals(user.getId()) && haveDoOper.contains(receiver.getOperatorId())){
					this.addReceiver(bo, false, receiver.getType());
				}else{
					this.addReceiver(bo, true, receiver.getType());
				}
		}
	}
	
	/**
	 * Works like copyReceiver but copies finished operators whatever the template, and for
	 * multi-handler templates also queues copies of the previous node's countersign entries under
	 * this node's number.
	 */
	public void copyInfo(FlowNodeInstance preNodeInstance) throws Exception {
		List<String> haveDoOper = new ArrayList();
		Map.Entry entry;
		FlowOperator operator;
		Date operEnd;
		Date operStart;
		HaveDo haveDo;
		String operatorId;
		Iterator itOper;
		String operUrl;
		String operContent;
		String operName;
		itOper = preNodeInstance.operatorManager.getOperators().entrySet().iterator();
		String operId = this.getWaitDoId();
		while(itOper.hasNext()) {
			entry = (Map.Entry)itOper.next();
			operator = (FlowOperator)entry.getValue();
			if((operator.getEndTime() == null) || (operator.getOperatorId().equals(User.getCurrentUser().getId()))) continue;
			operatorId = operator.getOperatorId();
			operName = owner.getFlowName();
			FlowInstanceSession session = new FlowInstanceSession(owner, this.getNodeInstanceId(), -1,-1, null, false);
			operUrl = session.getPageUrl();
			operContent = (String)owner.getParameter("NAME");
			operEnd = operator.getEndTime();
			operStart = operator.getBeginTime();
			haveDo = HaveDo.create(operId, operName, operUrl, operatorId, operContent, operStart, operEnd,templet.getOpenType());
			this.addHaveDo(haveDo);
			BaseObject user = User.getUser(operatorId);
			FlowOperator o = operatorManager.addOperator(user);
			o.setBeginTime(operStart);
			o.setEndTime(operEnd);
			haveDoOper.add(operatorId);
		}
		
		
		FlowOperatorManager pom = preNodeInstance.getOperatorManager();
		Iterator it = pom.getReceivers().entrySet().iterator();
		
		FlowReceiver receiver;

		BaseObject bo;
		User user = User.getCurrentUser();
		while(it.hasNext()) {
			Map.Entry entry1 = (Map.Entry)it.next();
			receiver = (FlowReceiver)entry1.getValue();
				bo = null;
				if(receiver.getType() == 0)
				bo = User.getUser(receiver.getOperatorId());
				else  if(receiver.getType() == 2) 
					bo =  Organize.getOrganize(receiver.getOperatorId());
				else 
					if(receiver.getType() == 1) bo =  Role.getRole(receiver.getOperatorId());
					else bo = null;
				if(!receiver.getOperatorId().equals(user.getId()) && haveDoOper.contains(receiver.getOperatorId())){
					this.addReceiver(bo, false, receiver.getType());
				}else{
					this.addReceiver(bo, true, receiver.getType());
				}
		}
		
		if(isMulti())
		{			
			
			List counterSigns = CounterSign.copy(owner.getId(), preNodeInstance.getNodeInstanceId(), this.getNodeInstanceId());
			for(int i = 0; i < counterSigns.size(); i++) {
				this.addCounterSigns((CounterSign)counterSigns.get(i));
			}
		}
	}

	
	/**
	 * True when the operator manager has no receiver map or an empty one.
	 */
	public boolean isNoReciver(){
		FlowOperatorManager operatorM = this.getOperatorManager();
		Map reciverMap = operatorM.getReceivers();
		if(reciverMap==null || reciverMap.size()==0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 单独保存操作人管理器
	 */
	public void saveOperatorManager(){
		try {
			operatorManager.save(owner.isSubmiting() || owner.isUntreading() || owner.isCallbacking());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Marks takeStatus 6, then starts the node and records the start kind.
	 */
	public void startCallback(int runStatusNodeStart) throws Exception {
		this.takeStatus=6;
		this.startUp72(runStatusNodeStart);
		
	}

	/**
	 * The start kind is recorded only if startUp returns without throwing.
	 */
	public void startUp72(int runStatusNodeStart) throws Exception {
		startUp();
		this.setRunStatusNoteStart(runStatusNodeStart);
	}
	
  public void startTask72() throws Exception {
		Map receivers = operatorManager.getReceivers();
		FlowReceiver receiver;
		Iterator it = receivers.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry oo = (Map.Entry)it.next();
			receiver = (FlowReceiver)oo.getValue();
			addWaitDo(FlowWaitDo.create(templet, owner, this,receiver.getType(),receiver.getOperatorId()));
			addFlowWeChatDo(FlowWeChartBo.createFlowWeChart(templet,owner,this,receiver.getType(),receiver.getOperatorId()));
		}
	}
	
	/**
	 * 完成节点，并记录停止节点的类型，例如正常处理终止等
	 */	
	public void complet72(int runStatusNodeStop) throws Exception {
		this.complet();
		this.setRunStatusNoteStop(runStatusNodeStop);
	}
	
	/**
	 * 手工终止节点，并记录停止节点的类型
	 */	
	public void terminate72(int runStatusNodeStop) throws Exception {
		this.terminate();
		this.setRunStatusNoteStop(runStatusNodeStop);
	}
	
	/**
	 * Queues only the event name; save fires it and sends the call-back reminder, provided the
	 * node has unsaved changes at that save.
	 */
	public void addCallBackMessage() throws Exception{
		eventHandles.add("aftercallback");
	}


    
}
