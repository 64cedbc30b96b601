/*
 * Defines the template-side behaviour of one workflow node, which concrete node classes extend.
 * createInstance picks the subclass from the bean's type, load copies the bean's settings and
 * creates empty transition, actor, event and form collections, and the template loader then wires
 * this node through the add* methods. At run time the node decides which successor nodes a
 * submission reaches, builds TreeNodeBean trees when a person must pick nodes or receivers,
 * applies the converge rule before starting a FlowNodeInstance and assigns receivers and
 * counter-signs. The untread methods walk back through predecessor instances, close downstream
 * instances and restart the chosen targets. The node also renders itself as HTML, serialises
 * itself as a script object, checks time limits and sends action messages; maps of nodes and
 * transitions are keyed by String.valueOf of the integer id.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.TreeNodeBean;
import com.dormetia.pms.platform.message.Message;
import com.dormetia.pms.platform.organize.Organize;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.bo.FlowWeChartBo;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowCellBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeBean;
import com.dormetia.pms.platform.workflow.model.FlowSendMsgActorBean;
import com.dormetia.pms.platform.workflow.model.RemindConfig;
import com.dormetia.pms.platform.workflow.model.WaitDoConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * 流程节点抽象基类
 */
public abstract class FlowNode extends BaseClass {
	/**
	 * Shared logger; failures in getVariableLimitByLimitGroups go to error, while the submit
	 * guard, canStart72 and the automatic untread path log info lines that trace why a node could
	 * or could not start.
	 */
	private static Logger log = Logger.getLogger(FlowNode.class);
	/**
	 * Static and shared by every node instance; used as the icon of each FlowNode entry in the
	 * selection trees. setIcon at the end of the class replaces it with a path under another
	 * application root.
	 */
	public static String icon = Global.getName()+ "/pms/platform/image/folder2.gif";
	/**
	 * File names appended to Flow.WF_IMGPATH by both draw methods; they are protected instance
	 * fields so a subclass can assign its own images for its node type.
	 */
	protected String IMGNAME_CURRENT = "node_run.gif";
	protected String IMGNAME_COMPLET = "node_over.png";
	protected String IMGNAME_UNSTART = "node_wait.png";
	/**
	 * Template node id; isInstance compares it with FlowNodeInstance.getFlowNodeId, and every node
	 * map in this class uses String.valueOf(id) as its key.
	 */
	protected int id; // 节点ID
	protected String name; // 节点名称
	/**
	 * Template id passed to Flow.getFlow when reading variable limits and to the DAO when
	 * checkTimeLimit reads a parameter value.
	 */
	protected String flowId; // 流程模版ID

	/* 节点类型 */
	private int type; // 节点类型

	/* 节点退回属性 */
	private int allowUntread; // 节点是否允许退回，0：不能退回 1：能退回
	// 0：不能退回
	public final static int ALLOWUNTREAD_NO = 0;
	// 1：能退回
	public final static int ALLOWUNTREAD_YES = 1;

	/* 节点状态设置属性 */
	private String statusId; // 节点状态ID
	private String statusName; // 节点状态值

	/* 可用表单属性 */
	private List createForms;// 可用创建表单
	/**
	 * Converge rule tested by start, start72 and canStart72 against CONVERGE_ALL (0),
	 * CONVERGE_SINGLE (1) and CONVERGE_MULTI (2).
	 */
	protected int coverge; // 节点流程汇聚类型
	/**
	 * Branch rule tested by getNextNodes and getNextNodesNoUser on a normal, non-free submission
	 * to choose which outgoing transitions are followed.
	 */
	protected int embranch; // 节点流程分支类型
	/** 汇聚/分支类型定义 */
	protected static int EMBRANCH_ALL = 0; // 全部
	protected static int EMBRANCH_SINGLE = 1; // 单选
	/**
	 * The two _SELECT values collect the same transitions as their plain forms; the difference is
	 * that they make needSelectNode true when more than one target results, so the user has to
	 * choose.
	 */
	protected static int EMBRANCH_SINGLE_SELECT = 3;// 单选选择
	protected static int EMBRANCH_MULTI = 2; // 多选
	protected static int EMBRANCH_MULTI_SELECT = 4;// 多选选择
	/**
	 * These constants are not final, so any assignment to them elsewhere changes how every node
	 * converges.
	 */
	protected static int CONVERGE_ALL = 0; // 汇聚类型
	protected static int CONVERGE_SINGLE = 1;
	protected static int CONVERGE_MULTI = 2;
	private int defaultForm; // 默认打开表单，如果小于0，打开AllowForms中第一个表单
	/**
	 * Holds form ids as Strings; isAllowForm compares them with String.valueOf(formId) and
	 * getDefaultForm parses the first one with Integer.parseInt.
	 */
	private List allowForms;

	/* 自由流属性 */
	// 摘要:自由流类型 0：自由流不可用， 1：可下一节点自由流， 2：全部自由， 3：指定节点
	protected int freeType; // 节点自由流类型
	/** 自由流类型定义 */
	protected final static int FREE_DISABLE = 0; // 自由流不可用
	/**
	 * The FREE_* values serve as switch labels against freeType multiplied by 1 or 0, so a normal
	 * submission always lands on FREE_DISABLE whatever freeType is.
	 */
	protected final static int FREE_NEXT = 1; // 可下一节点自由流
	protected final static int FREE_WHOLE = 2; // 全部自由
	protected final static int FREE_LIST = 3; // 指定节点

	/**
	 * Read only by the FREE_LIST branch of the successor search; each entry is looked up with
	 * flow.getNodeById.
	 */
	protected int[] freeData; // 指定节点自由流时，可自由跳转到的节点ID
	/* 流程变量权限控制 */
	private TreeMap formVariableLimit;

	/* 监听事件 */
	private List flowEvents;

	/* 参数 */
	private Map parameterValues;

	/* 节点方向连接属性 */
	protected Map preTrans; // 前一节点连接
	/**
	 * Outgoing transitions keyed by transition id. Being a HashMap, its iteration order is not
	 * insertion order, which decides which transition counts as the first enabled one for
	 * EMBRANCH_SINGLE.
	 */
	private Map nextTrans; // 下一节点连接
	/**
	 * Transitions whose target is a node this node may be returned to; canUntreadTo and
	 * getUntreadNodes72 read trans.getTo from them, unlike preTrans where getFrom is used.
	 */
	private Map untreadTrans; // 退回节点连接

	/* 流程参与者 */
	protected List flowActors; // 流程参与者列表

	/* 是否多人操作 */
	private boolean multi;

	/* 打开类型 */
	protected boolean pending; // 是否是待办事宜
	/**
	 * Passed into the double-click script built by draw and into the HaveDo record written by
	 * submitTask.
	 */
	protected String openType; // 打开类型

	/* 多人操作类属性 */
	private boolean orderExec; // 是否顺序执行多人操作

	/* 多人操作完成条件 */
	private int completeRole; // 完成条件

	/* 根据完成条件确定需要的数量 */
	private int completeData;

	/* 流程限时属性 */
	// 限制类型--0：不限时 1：定时限制 2：参数限制
	private int limitType;
	/* 时间参数 */
	private int timeSlice;
	/**
	 * Class name handed to FlowOverTime.createInstance when checkTimeLimit finds the node past its
	 * limit.
	 */
	private String overTimeClass;

	/**
	 * Maps an action string to the List of FlowSendMsgActor objects built by loadSendMsgActor;
	 * sendMsg reads the list for one action.
	 */
	private HashMap sendMsgActors;// 流程实例自动发送消息的参与者

	// 多人操作完成条件
	private static int ROLE_WHOLE = 0; // 全部
	/**
	 * completeData is a count under ROLE_QUANTITY and a percentage under ROLE_PERCENT; submitTask
	 * applies the rule only when multi is true.
	 */
	private static int ROLE_QUANTITY = 1; // 指定数量
	private static int ROLE_PERCENT = 2; // 百分比

	/**
	 * load fills waitDoConfig only when the parsed weChart data has waitDo.isValid equal to 1;
	 * load does not set remindConfig, which changes only through its setter.
	 */
	private WaitDoConfig waitDoConfig;// 待办微信配置
	private RemindConfig remindConfig;// 提醒微信配置

	public WaitDoConfig getWaitDoConfig() {
		return waitDoConfig;
	}

	public void setWaitDoConfig(WaitDoConfig waitDoConfig) {
		this.waitDoConfig = waitDoConfig;
	}

	public RemindConfig getRemindConfig() {
		return remindConfig;
	}

	public void setRemindConfig(RemindConfig remindConfig) {
		this.remindConfig = remindConfig;
	}

	/**
	 * Indexed by the bean's type number: type 1 gives FlowNodePerson, 3 FlowNodeEnd, 4
	 * FlowNodeStart, 9 FlowNodeAuto and 10 FlowNodeChild; the other indexes hold empty names.
	 */
	private static String[] classNames = { "", "FlowNodePerson", "", //
			"FlowNodeEnd", "FlowNodeStart", "", "", "", "", "FlowNodeAuto", "FlowNodeChild" };
	/**
	 * getVariableLimit switches to the reflective lookup when this value is neither empty nor the
	 * literal "[]".
	 */
	protected String limitGroups;// 类型.名称,类型.名称 类型：1.用户组(群组),2.角色
	private int autoDeal;// 自动处理方式
	/**
	 * isNoReciverDeal reads this value; only 1 lets addReceiver72 accept an actor that yields no
	 * receivers.
	 */
	private int noReciver;// 无接收人的处理方式

	public int getAutoDeal() {
		return autoDeal;
	}

	public void setAutoDeal(int autoDeal) {
		this.autoDeal = autoDeal;
	}

	/**
	 * True only for the value 1; any other value means a node with no receivers is rejected in
	 * addReceiver72, and an empty final actor map is not treated as a match in getUntreadNodes72.
	 */
	public boolean isNoReciverDeal() {
		return (noReciver == 1);
	}

	public int getNoReciver() {
		return noReciver;
	}

	public void setNoReciver(int noReciver) {
		this.noReciver = noReciver;
	}

	public String getLimitGroups() {
		return limitGroups;
	}

	// /////////////////加载模板对象方法///////////////////////////////
	public static FlowNode createInstance(FlowNodeBean model) throws Exception {
		// Only creates the subclass object; the caller must still call load to fill it. For
		// example type 4 gives the class path of this package plus ".FlowNodeStart", built by
		// BeanTool.getInstance.
		FlowNode node = null;
		String classPath = FlowNode.class.getPackage().getName();
		int type = model.getType();
		// Only the upper bound is checked, so a negative type reaches the array access and throws
		// ArrayIndexOutOfBoundsException instead of the message below.
		if (type < classNames.length) {
			classPath += "." + classNames[type];
			node = (FlowNode) BeanTool.getInstance(classPath);
		} else {
			throw new Exception("流程节点——没有找到节点类型对应的处理类：type=" + type);
		}
		return node;
	}

	public void addVariableLimit(FormVariableLimit fvl) {
		// Builds a two-level map: the flow form id as a String points to a TreeMap from variable
		// path to the limit as a String. A second limit with the same path replaces the first;
		// formVariableLimit is created in load, so load must come first.
		if (fvl != null) {
			String flowFormId = String.valueOf(fvl.getFlowFormId());
			TreeMap map;
			if (formVariableLimit.containsKey(flowFormId)) {
				map = (TreeMap) formVariableLimit.get(flowFormId);
			} else {
				map = new TreeMap();
				formVariableLimit.put(flowFormId, map);
			}
			map.put(fvl.getPath(), String.valueOf(fvl.getLimit()));
		}
	}

	public TreeMap getVariableLimit(int flowFormId) {
		// With limit groups configured the limits come from the reflective service; otherwise the
		// local map is used, which returns null for a form that has no limits recorded.
		if (!StringTool.isEmpty(limitGroups) && !limitGroups.equals("[]"))
			return getVariableLimitByLimitGroups(flowFormId);
		else
			return (TreeMap) formVariableLimit.get(String.valueOf(flowFormId));

	}

	// 获取该表单的变量权限
	protected TreeMap getVariableLimitByLimitGroups(int flowFormId) {
		// Resolves the form pattern of the given flow form and the current user, then calls a
		// service method by class and method name with three String arguments. Any exception,
		// including a missing current user, is logged and the method returns null.
		TreeMap variabledata = null;
		try {
			Flow flow = Flow.getFlow(flowId);
			String formPatternId = flow.getForm(flowFormId).getFormPatternId();
			String userId = User.getCurrentUser().getId();
			// 通过反射调用72的服务方法
			variabledata = (TreeMap) BeanTool.invokeMethod("com.dormetia.hussar.core.workflow72.service.support.WorkFlowServices",
					"getFlowFormVariableLimitFor71", new String[] { formPatternId, userId, limitGroups });
		} catch (Exception e) {
			e.printStackTrace();
			log.error("读取流程信息失败！错误为：" + e.getMessage());
		}
		return variabledata;
	}

	public void load(FlowNodeBean model) throws Exception {
		// Copies every scalar setting from the bean; the collections are created afresh below, so
		// loading a node again discards its transitions, actors, events and create forms and the
		// template must wire it again.
		this.id = model.getFlowNodeId();
		this.name = model.getFlowNodeName();
		this.flowId = model.getFlowId();
		this.type = model.getNodeType();
		this.statusId = model.getStatusId();
		this.statusName = model.getStatusName();
		this.coverge = model.getConverge();
		this.embranch = model.getEmbranch();
		this.defaultForm = model.getDefaultForm();
		this.allowForms = model.getAllowForm();

		this.freeType = model.getFreeType();
		this.freeData = model.getFreeData();

		// Fresh empty containers; addVariableLimit and addCreateForm rely on these existing, while
		// the add*Trans, addFlowActor and addFlowEvent methods create their own if missing.
		this.formVariableLimit = new TreeMap();
		this.parameterValues = new HashMap();
		this.preTrans = new HashMap();
		this.nextTrans = new HashMap();
		this.untreadTrans = new HashMap();
		this.flowActors = new ArrayList();
		this.flowEvents = new ArrayList();
		this.createForms = new ArrayList();

		this.pending = model.isPending();
		this.openType = model.getOpenType();

		this.multi = model.isMulti();
		this.orderExec = model.isOrderExec();
		this.completeData = model.getCompleteData();
		this.completeRole = model.getCompleteRole();

		this.limitType = model.getLimitType();
		this.timeSlice = model.getTimeSlice();
		this.overTimeClass = model.getOverTimeClass();
		this.limitGroups = model.getLimitGroups();
		this.allowUntread = model.getAllowUntread();
		this.autoDeal = model.getAutoDeal();
		this.noReciver = model.getNoReciver();
		String weChat = model.getWeChart();
		// The weChart text is parsed into a Map with appId at the top level and a waitDo sub-map;
		// a null result skips the whole block.
		Map weChartMap = (Map) BeanTool.parse(weChat);
		if (weChartMap != null) {
			Map waitDoMap = (Map) weChartMap.get("waitDo");
			if (waitDoMap != null) {
				// isValid must be stored as an Integer; another type throws ClassCastException and
				// a missing key throws NullPointerException on intValue.
				int isValid = ((Integer) waitDoMap.get("isValid")).intValue();
				if (isValid == 1) {
					// appId comes from the outer map, while every other setting is read from the
					// waitDo sub-map under its own key.
					String appId = (String) weChartMap.get("appId");
					WaitDoConfig waitDoConfig = new WaitDoConfig();
					waitDoConfig.setAppId(appId);
					waitDoConfig.setContent((String) waitDoMap.get("Content"));
					waitDoConfig.setImglink((String) waitDoMap.get("Imagelink"));
					waitDoConfig.setSqlLimit((String) waitDoMap.get("sqlLimit"));
					waitDoConfig.setTitle((String) waitDoMap.get("title"));
					waitDoConfig.setUrl((String) waitDoMap.get("urllink"));
					waitDoConfig.setButon((HashMap) waitDoMap.get("butons"));
					waitDoConfig.setIsValid(((Integer) waitDoMap.get("isValid")));
					this.waitDoConfig = waitDoConfig;
				}
			}
		}

		// Builds sendMsgActors from the bean's list; a null list throws in loadSendMsgActor
		// because it calls size on it.
		loadSendMsgActor(model.getSendMsg());
	}

	/**
	 * 是否配置了待办微信
	 * 
	 * @param waitDoConfig
	 * @return
	 */
	public boolean isWaitDo(WaitDoConfig waitDoConfig) {
		// Tests only the argument, not this node's own field; pass getWaitDoConfig() to ask
		// whether this node has a wait-do setting.
		boolean isWaitDo = false;
		if (waitDoConfig != null)
			isWaitDo = true;
		return isWaitDo;
	}
	
	/**
	 * 是否配置了提醒微信
	 * 
	 * @param remindConfig
	 * @return
	 */
	public static boolean isRemind(RemindConfig remindConfig) {
		// Static counterpart of isWaitDo; true exactly when the given configuration object is not
		// null.
		boolean isRemind = false;
		if (remindConfig != null)
			isRemind = true;
		return isRemind;
	}

	/**
	 * 绘制流程节点到浏览器
	 * 
	 * @param cell
	 * @return
	 */
	public String draw(FlowCellBean cell, FlowInstance flowInstance) throws Exception {
		// A null cell gives null, and without a run-time instance the plain template drawing is
		// used. Otherwise the image takes its tooltip, picture and events from the first instance
		// of this node and is positioned absolutely from the cell corners.
		if (cell == null)
			return null;
		if (flowInstance == null) {
			return draw(cell);
		} else {
			StringBuffer output = new StringBuffer(); // 输出
			output.append("<img data-title='");
			// When the node ran several times the first instance in this list supplies the picture
			// and events, while getTooltip and getRunStatus each take the first non-null one.
			List nodeInstances = flowInstance.getNodeInstance(this);
			FlowNodeInstance curNodeInstance = null;
			if (nodeInstances.size() > 0)
				curNodeInstance = (FlowNodeInstance) nodeInstances.get(0); // 如果是多实例，就采用第一个实例的数据
			output.append(this.getTooltip(flowInstance));
			int runStatus = this.getRunStatus(flowInstance);
			output.append("' src='"); // image
			// A custom picture set on the instance wins; an empty string falls back to the status
			// picture, and a null value would throw on equals.
			if (curNodeInstance != null && !curNodeInstance.getShowImage().equals("")) {
				output.append(curNodeInstance.getShowImage());
			} else {
				output.append(Flow.WF_IMGPATH);
				// Not started shows IMGNAME_UNSTART and running shows IMGNAME_CURRENT; every other
				// status, finished or terminated, shows IMGNAME_COMPLET.
				if (runStatus == FlowInstance.RUNSTATUS_UNSTART) { // 未启动
					output.append(IMGNAME_UNSTART);
				} else if (runStatus == FlowInstance.RUNSTATUS_CURRENT) { // 正在运行
					output.append(IMGNAME_CURRENT);
				} else {
					output.append(IMGNAME_COMPLET); // 其他节点 即办结和终止
				}
			}
			output.append("'");
			if (curNodeInstance != null) {
				TreeMap eventMap = curNodeInstance.getNodeEventInPicture();
				// Custom events replace the default ones, yet the default double-click opener is
				// still added when the custom map lacks ondblclick. With no instance at all the
				// image gets no event attributes.
				if (eventMap != null && eventMap.size() > 0) { // 如果有节点实例自定义的事件定义,以自定义的事件定义为准
					if (!eventMap.containsKey("ondblclick")) {
						// The opener receives the flow instance id, the node instance id and
						// openType; the other arguments are fixed literals.
						output.append(" ondblclick=\"com.dormetia.pms.platform.workflow.FlowInstance.open('" + flowInstance.getId() + "'," + curNodeInstance.getNodeInstanceId() + ",'',-1,'" + openType + "',-1)\"");
					}
					Iterator it = eventMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						String eventName = (String) entry.getKey();
						String eventFunction = (String) entry.getValue();
						output.append(" " + eventName);
						output.append("=\"");
						output.append(eventFunction);
						output.append("\"");
					}
				} else { // 如果没有自定义事件,使用默认的事件,默认事件是打开表单
					output.append(" ondblclick=\"com.dormetia.pms.platform.workflow.FlowInstance.open('" + flowInstance.getId() + "'," + curNodeInstance.getNodeInstanceId() + ",'',-1,'" + openType + "',-1)\"");
				}
			}
			// Position and size come from the two corners: a cell from (100,50) to (148,98) gives
			// left 100px, top 50px, width 48px and height 48px.
			int x1 = cell.getX1();
			int y1 = cell.getY1();
			output.append(" style='cursor:hand;position:absolute;z-index:100;left:" + x1);
			output.append("px;top:" + y1);
			output.append("px;width:" + (cell.getX2() - x1));
			output.append("px;height:" + (cell.getY2() - y1));
			output.append("px;rotation:0");
			output.append("'>");
			output.append("</img>");
			if (name != null && name.length() != 0) { // name文字
				output.append("<div nowrap  style='font-size:12px;position:absolute;left:");
				// The label is centred roughly by its byte length: "Approve" is 7 bytes, so with
				// x1 = 100 the left edge is 100 + 20 - 21 = 99. getBytes uses the default charset,
				// so multi-byte characters shift the label further left. The label sits 40px below
				// the image's top.
				output.append(x1 + 20 - (name.getBytes().length * 3));
				output.append("px;top:" + (40 + y1) + "px'>");
				output.append(name);
				output.append("</div>");
			}
			return output.toString();
		}
	}

	/**
	 * 获取流程实例toopTip
	 * 
	 * @param flowInstance
	 * @return
	 * @throws Exception
	 */
	public String getTooltip(FlowInstance flowInstance) throws Exception {
		// Returns the tooltip of the first non-null instance of this node, or an empty string when
		// the node has no instances yet.
		StringBuffer output = new StringBuffer();
		List nodeInstances = flowInstance.getNodeInstance(this);
		if (nodeInstances.size() > 0) {
			for (int i = 0; i < nodeInstances.size(); i++) {
				FlowNodeInstance nodeInstance = (FlowNodeInstance) nodeInstances.get(i);
				if (nodeInstance != null) {
					output.append(nodeInstance.getTooltip());
					break;
				}
			}
		}
		return output.toString();
	}

	public int getRunStatus(FlowInstance flowInstance) throws Exception {
		// Defaults to not started when the node has no instance; otherwise the first non-null
		// instance decides.
		int runStatus = FlowInstance.RUNSTATUS_UNSTART;// 未启动
		List nodeInstances = flowInstance.getNodeInstance(this);
		if (nodeInstances.size() > 0) {
			for (int i = 0; i < nodeInstances.size(); i++) {
				FlowNodeInstance nodeInstance = (FlowNodeInstance) nodeInstances.get(i);
				if (nodeInstance != null) {
					runStatus = nodeInstance.getRunStatus();
					break;
				}
			}
		}
		return runStatus;
	}

	/**
	 * 绘制流程节点到浏览器
	 * 
	 * @param cell
	 * @return
	 */
	public String draw(FlowCellBean cell) throws Exception {
		// Template-only view: the image has an empty title, uses the completed picture whatever
		// the state, and gets no event handlers.
		if (cell == null)
			return null;

		StringBuffer output = new StringBuffer(); // 输出
		output.append("<img title='");
		output.append("' src='");
		output.append(Flow.WF_IMGPATH);
		output.append(IMGNAME_COMPLET);
		output.append("'");
		int x1 = cell.getX1();
		int y1 = cell.getY1();
		output.append(" style='cursor:hand;position:absolute;z-index:100;left:" + x1);
		output.append(";top:" + y1);
		output.append(";width:" + (cell.getX2() - x1));
		output.append(";height:" + (cell.getY2() - y1));
		output.append(";rotation:0");
		output.append("'>");
		output.append("</img>");
		if (name != null && name.length() != 0) { // name文字
			output.append("<div nowrap  style='font-size:12px;position:absolute;left:");
			output.append(x1 + 20 - (name.getBytes().length * 3));
			output.append(";top:" + (40 + y1) + "'>");
			output.append(name);
			output.append("</div>");
		}
		return output.toString();
	}

	public int getId() {
		return this.id;
	}

	public int getAllowUntread() {
		return allowUntread;
	}

	/**
	 * 设置前驱连接
	 * 
	 * @param flowTrans
	 */
	public void addPreTrans(FlowTrans flowTrans) throws Exception {
		// Keyed by transition id, so adding the same transition twice keeps one entry; null is
		// ignored. The lazy creation covers calls made before load, but load later replaces the
		// map.
		if (preTrans == null)
			preTrans = new HashMap();
		if (flowTrans != null) {
			preTrans.put(String.valueOf(flowTrans.getId()), flowTrans);
		}
	}

	/**
	 * 设置后继连接
	 * 
	 * @param flowTrans
	 */
	public void addNextTrans(FlowTrans flowTrans) throws Exception {
		// Same keying and null handling as addPreTrans; this map drives the successor search and
		// getAllToNode.
		if (nextTrans == null)
			nextTrans = new HashMap();
		if (flowTrans != null) {
			nextTrans.put(String.valueOf(flowTrans.getId()), flowTrans);
		}
	}

	/**
	 * 设置可退回连接
	 * 
	 * @param flowTrans
	 */
	public void addUntreadTrans(FlowTrans flowTrans) throws Exception {
		// Transitions registered here let this node be returned to their target nodes; see
		// canUntreadTo and getUntreadNodes72.
		if (untreadTrans == null)
			untreadTrans = new HashMap();
		if (flowTrans != null) {
			untreadTrans.put(String.valueOf(flowTrans.getId()), flowTrans);
		}
	}

	/**
	 * 提交到当前节点，根据不同的节点状态有不同的实现
	 * 
	 * @param flowInstance
	 * @throws Exception
	 */
	public boolean submit(FlowInstance flowInstance, int nodeInstanceId, FlowOperator operator) throws Exception {
		// submitTask decides whether this instance is finished (for a multi-person node, by the
		// completion rule); only then is the instance completed with the normal-stop status. False
		// means other receivers must still act.
		boolean complet = submitTask(flowInstance, nodeInstanceId, operator);
		if (complet) {
			FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
			// complet72 is used here even on the older submit path, so both submit styles finish
			// instances the same way.
			nodeInstance.complet72(FlowNodeInstance.RUNSTATUSNODE_STOP_NORMAL);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 提交到下一流程节点，根据不同的节点状态有不同的实现
	 * 
	 * @param flowInstance
	 * @throws Exception
	 */
	public Object submitToNext(FlowInstance flowInstance, int nodeInstanceId, HashMap toNodes, boolean isFreeSubmit) throws Exception {
		// Returns Boolean.TRUE when the work went through, or the selection tree from getNextNodes
		// when a person must pick nodes or receivers. The current instance is submitted first, so
		// it is already complete when that tree is returned.
		FlowNodeInstance flowNodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		FlowOperatorManager operatorManager = flowNodeInstance.getOperatorManager();
		// 提交
		boolean complet = this.submit(flowInstance, nodeInstanceId, operatorManager.getCurrentOperator());
		// An incomplete multi-person node returns TRUE at the bottom without starting successors,
		// since other receivers still owe their part.
		if (complet) {
			flowNodeInstance.addNotes("提交  ");
			// Explicit targets are keyed by node id String, each with an Object[] of receivers or
			// null.
			if (toNodes != null && !toNodes.isEmpty()) {
				List treeNodes = new ArrayList();
				Iterator it = toNodes.entrySet().iterator();
				Flow flow = flowInstance.getTemplet();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					// A key that is not a numeric String throws NumberFormatException here, after
					// this node has already been completed.
					int flowNodeId = Integer.parseInt((String) entry.getKey());// nodeId
					Object submitData = entry.getValue();
					FlowNode node = flow.getNodeById(flowNodeId);
					// The base start returns a Boolean, so a List result can only come from a
					// subclass that overrides start; such results are refused below.
					Object result = node.start(flowInstance, nodeInstanceId, (Object[]) submitData);
					if (result instanceof List) {
						treeNodes.addAll((List) result);
					}
				}
				// Any collected tree means a started node wanted a further choice, which this path
				// cannot ask for, so the submission ends with an exception.
				if (!treeNodes.isEmpty()) {
					throw new Exception("程序暂不支持子流程节点后的节点为自由流或指派参与者！");
				}
				return Boolean.TRUE;
			} else { // 如果没有指定需要提交的节点
				// Without explicit targets the successor search fills nodes by reference and
				// returns a tree only when a choice is needed.
				Map nodes = new HashMap();
				List treeNodes = this.getNextNodes(flowInstance, nodeInstanceId, nodes, isFreeSubmit);
				if (nodes.size() > 0) {// 如果有可用节点
					// No choice needed: every found node is started with null receivers, so each
					// one falls back to its own actors.
					if (treeNodes == null) {// 如果没有需要选择的节点和参与人
						treeNodes = new ArrayList();
						Iterator it = nodes.entrySet().iterator();
						Flow flow = flowInstance.getTemplet();
						while (it.hasNext()) {
							Map.Entry entry = (Map.Entry) it.next();
							int flowNodeId = Integer.parseInt((String) entry.getKey());
							FlowNode node = flow.getNodeById(flowNodeId);
							Object result = node.start(flowInstance, nodeInstanceId, null);
							if (result instanceof List) {
								treeNodes.addAll((List) result);
							}
						}
						if (!treeNodes.isEmpty()) {
							throw new Exception("程序暂不支持子流程节点后的节点为自由流或指派参与者！");
						}
						return Boolean.TRUE;
					} else { // 如果需要选择人员
						return treeNodes;
					}
				} else { // 如果无可用节点
					// Reached when the branch rule matched no enabled transition; the instance was
					// already completed by submit above.
					throw new Exception("无可用节点，无法提交！");
				}
			}
		} else {
			// The node still waits for other multi-person receivers, so the caller sees success
			// and no successor is started.
			return Boolean.TRUE;
		}
	}

	/**
	 * 退回到指定的节点
	 * 
	 * @param flowInstance
	 * @param nodeInstanceId
	 * @param toNodes
	 * @return
	 * @throws Exception
	 */
	public Object untreadToNext(FlowInstance flowInstance, int nodeInstanceId, HashMap toNodes, String reson) throws Exception {
		// Ends the current operator's time, completes this instance and logs the reason, then
		// restarts the targets through startForUntread. Returns TRUE, or the tree from
		// getUntreadNodes when the user must pick targets or receivers.
		FlowNodeInstance flowNodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		FlowOperatorManager operatorManager = flowNodeInstance.getOperatorManager();
		FlowOperator operator = operatorManager.getCurrentOperator();
		Date operEnd = new Date();
		if (operator != null) {
			operator.setEndTime(operEnd);
		}
		// Uses complet rather than complet72, unlike submit; notes are added after completion.
		flowNodeInstance.complet();
		flowNodeInstance.addNotes("退回：");
		flowNodeInstance.addNotes(reson);
		flowNodeInstance.addNotes("  ");
		// 已经指定需要退回的节点
		if (toNodes != null && !toNodes.isEmpty()) {
			// Explicit targets map node id Strings to Object[] receivers; each target is restarted
			// with the current instance as its predecessor.
			List treeNodes = new ArrayList();
			Iterator it = toNodes.entrySet().iterator();
			Flow flow = flowInstance.getTemplet();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				int flowNodeId = Integer.parseInt((String) entry.getKey());
				// A value that is not an Object[] or null throws ClassCastException.
				Object[] selectUserIds = (Object[]) entry.getValue();
				FlowNode node = flow.getNodeById(flowNodeId);
				Object result = node.startForUntread(flowInstance, nodeInstanceId, reson, selectUserIds);
				if (result instanceof List) {
					treeNodes.addAll((List) result);
				}
			}
			if (!treeNodes.isEmpty()) {
				throw new Exception("程序暂不支持子流程节点后的节点为自由流或指派参与者！");
			}
			return Boolean.TRUE;
		} else {// 如果没指定退回节点
			// getUntreadNodes fills nodes with node id to FlowNodeInstance and throws when it
			// finds no target.
			Map nodes = new HashMap();
			List treeNodes = this.getUntreadNodes(flowInstance, nodeInstanceId, nodes);
			if (treeNodes == null) {
				treeNodes = new ArrayList();
				Iterator it = nodes.entrySet().iterator();
				Flow flow = flowInstance.getTemplet();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					int flowNodeId = Integer.parseInt((String) entry.getKey());
					FlowNode node = flow.getNodeById(flowNodeId);
					Object result = node.startForUntread(flowInstance, nodeInstanceId, reson, null);
					if (result instanceof List) {
						treeNodes.addAll((List) result);
					}
				}
				if (!treeNodes.isEmpty()) {
					throw new Exception("程序暂不支持子流程节点后的节点为自由流或指派参与者！");
				}
				return Boolean.TRUE;
			} else {
				return treeNodes;
			}
		}
	}

	/**
	 * 获取下一流程节点,不需要维护任何人员
	 * 
	 * @param flowInstance
	 * @throws Exception
	 */
	public List getNextNodesNoUser(FlowInstance flowInstance, int nodeInstanceId, Map nodes, boolean isFreeSubmit) throws Exception {
		// Same node collection as getNextNodes, but the tree has no receiver children; receivers
		// only make the tree necessary when some FlowActorList on a found node needs a manual
		// pick.
		List flowNodes = null;// 节点树
		// 1.获取节点或连接线
		if (nextTrans == null || nextTrans.size() <= 0) {
			throw new Exception("当前节点没有后续节点！");
		}
		// Rejects a free submission on a node that has free flow disabled, before any transition
		// is evaluated.
		if (freeType == FlowNode.FREE_DISABLE && isFreeSubmit) {
			throw new Exception("当前节点并非自由流节点，请用普通提交方式提交工作！");
		}
		boolean needSelectNode = false;// 是否需要选择节点
		boolean needSelectActor = false;// 是否需要选择人
		boolean isFree = isFreeSubmit && (freeType != FlowNode.FREE_DISABLE);
		Flow flow = flowInstance.getTemplet(); // 模板实例
		Iterator it = nextTrans.entrySet().iterator();
		// freeType 3 with a normal submission gives 0 and uses the branch rules; with a free
		// submission it gives 3 and uses freeData. freeType 0 with a free submission was already
		// rejected above.
		switch (freeType * (isFreeSubmit ? 1 : 0)) { //
			// 0 是非自由提交,
			// 1-3是自由流类型
			case FREE_DISABLE: // 0：自由流不可用
				// 1.全部,即所有条件都为真
				if (embranch == FlowNode.EMBRANCH_ALL) { // 0:全部
					// EMBRANCH_ALL is strict: one disabled transition aborts the whole submission
					// with that transition's name in the message.
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (!trans.isEnabled(flowInstance)) {// 连接线不可用
							throw new Exception("流程实例无法提交：" + trans.getName());
						} else {
							FlowNode node = trans.getTo(); // 得到连接线指向的节点
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
						}
					}
				}
				// 2任意多选，沿着所有条件为真的连接
				else if (embranch == FlowNode.EMBRANCH_MULTI) { // 2:多选
					// Follows every enabled transition; targets reached by two transitions keep
					// one map entry.
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (trans.isEnabled(flowInstance)) {
							FlowNode node = trans.getTo();
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
						}
					}
				}
				// 任意多选，沿着所有条件为真的连接，但需要手动选择要走的节点
				else if (embranch == FlowNode.EMBRANCH_MULTI_SELECT) {// 4,多选手选
					// Collects exactly like EMBRANCH_MULTI; the selection check below turns it
					// into a manual choice when two or more targets remain.
					for (; it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (trans.isEnabled(flowInstance)) {
							FlowNode node = trans.getTo();
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
						}
					}
				}
				// 沿着条件为真的第一条连接
				else if (embranch == FlowNode.EMBRANCH_SINGLE) {// 1:单选
					// Takes the first enabled transition in HashMap order and stops; a node with
					// no enabled transition yields no targets.
					for (; it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (trans.isEnabled(flowInstance)) {
							FlowNode node = trans.getTo();
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
							break;
						}
					}
				}
				// 沿着条件为真的单一连接,当出现多个连接条件为真的情况,需要手动选择要走的节点
				else if (embranch == FlowNode.EMBRANCH_SINGLE_SELECT) {// 3,:单选手选
					// Collects all enabled targets; needSelectNode below is true only when more
					// than one is enabled, so a single match goes ahead without asking.
					for (; it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (trans.isEnabled(flowInstance)) {
							FlowNode node = trans.getTo();
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
						}
					}
				}
				// An embranch value outside 0 to 4 adds nothing, which leaves nodes empty.
				break;

			/* 进入自由流 */
			case FREE_NEXT: // 1:可下一节点自由流
				// Every node reachable downstream through nextTrans is a free target, found
				// recursively by getAllToNode.
				getAllToNode(nodes);
				break;

			case FREE_WHOLE: // 2:全部自由流
				// Every node in the template becomes a free target.
				nodes.putAll(flow.getNodes());
				break;
			case FREE_LIST: // 3:指定节点自由流
				// Only the listed ids become free targets.
				for (int i = 0; i < freeData.length; i++) {
					String nodeId = String.valueOf(freeData[i]);
					nodes.put(nodeId, flow.getNodeById(freeData[i]));
				}
				break;
			default:

		}
		// 是否需要选择节点
		if ((isFree || embranch == FlowNode.EMBRANCH_SINGLE_SELECT || embranch == FlowNode.EMBRANCH_MULTI_SELECT) && nodes.size() > 1) {
			needSelectNode = true;
		} else {
			needSelectNode = false;
		}
		// 2.转换为List,供树显示
		flowNodes = new ArrayList();
		it = nodes.entrySet().iterator();
		FlowNode node;
		String nodeId;
		TreeNodeBean treeNode;

		int nodeIndex = 0;

		for (; it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			node = (FlowNode) entry.getValue();
			// 检查节点的参与者是否需要选人
			List actors = node.getFlowActors();
			// Any FlowActorList that needs a manual pick on any candidate makes the tree
			// necessary, even when nodes need no choice.
			for (int i = 0; i < actors.size(); i++) {
				if (actors.get(i) instanceof FlowActorList) {
					needSelectActor = needSelectActor || ((FlowActorList) actors.get(i)).isMoreSelect();
				}
			}
			nodeId = String.valueOf(node.getId());
			treeNode = new TreeNodeBean();
			treeNode.setTableId("FlowNode");
			treeNode.setText(node.getName());
			treeNode.setObjectId(nodeId);
			treeNode.setId(nodeId);
			treeNode.setExpanded(true);
			treeNode.setIconSrc(icon);
			treeNode.setGetData(true);
			// When no choice is needed each node is shown ticked and locked, so the tree only
			// displays the fixed targets.
			treeNode.setChecked(!needSelectNode);
			treeNode.setDisabled(!needSelectNode);
			flowNodes.add(treeNode);
			nodeIndex++;
		}
		// Null tells submitToNext it can start the nodes in the map directly.
		if (needSelectNode || needSelectActor)
			return flowNodes;
		else
			return null;
	}

	/**
	 * 获取下一流程节点,包括节点后的参与人员维护
	 * 
	 * @param flowInstance
	 * @param nodes
	 *            参数为引用，表示选择满足条件的下一流程节点
	 * @return 如果返回null，表示该节点不需要选择节点和参与人员， 为List，那么表示需要被选择的节点和参与人员
	 * @throws Exception
	 */
	public List getNextNodesWithUser(FlowInstance flowInstance, int nodeInstanceId, Map nodes, boolean isFreeSubmit) throws Exception {
		// Does not compute the targets itself; nodes must already hold the candidates, and the
		// method adds receiver children from getSelectActors, which the caller is asked to pick
		// from.
		List flowNodes = null; // 节点树
		boolean needSelectNode = false; // 是否需要选择节点
		boolean needSelectActor = false; // 是否需要选择人员
		boolean isFree = isFreeSubmit && (freeType != FlowNode.FREE_DISABLE);
		Iterator it = nextTrans.entrySet().iterator();
		// 是否需要选择节点
		if ((isFree || embranch == FlowNode.EMBRANCH_SINGLE_SELECT || embranch == FlowNode.EMBRANCH_MULTI_SELECT) && nodes.size() > 1) {
			needSelectNode = true;
		} else {
			needSelectNode = false;
		}
		// 2.转换为List,供树显示
		flowNodes = new ArrayList();
		FlowNode node;
		String nodeId;
		TreeNodeBean treeNode;
		Map users;
		int nodeIndex = 0;
		// One TreeMap reused for every node and cleared before each use; it orders receivers by
		// the padded show order key.
		TreeMap orderUsers = new TreeMap();
		it = nodes.entrySet().iterator();
		for (; it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			node = (FlowNode) entry.getValue();
			// The selectable actors are asked for with -1 as the node instance id, since the
			// target has no instance yet; null means no receiver needs picking.
			nodeId = String.valueOf(node.getId());
			// 3.获取参与人员
			users = node.getSelectActors(flowInstance, -1);
			treeNode = new TreeNodeBean();
			treeNode.setTableId("FlowNode");
			treeNode.setText(node.getName());
			treeNode.setObjectId(nodeId);
			treeNode.setId(nodeId);
			treeNode.setExpanded(true);
			treeNode.setIconSrc(icon);
			treeNode.setGetData(true);
			treeNode.setChecked(!needSelectNode);
			treeNode.setDisabled(!needSelectNode);
			// 当节点配置了人员时 维护人员树
			if (users != null) {
				// Any node with selectable actors makes needSelectActor true, so the tree is
				// returned.
				orderUsers.clear();
				Iterator usersIt = users.entrySet().iterator();
				while (usersIt.hasNext()) {
					Map.Entry usersEntry = (Map.Entry) usersIt.next();
					BaseObject user = (BaseObject) usersEntry.getValue();
					// The show order is left-padded to ten characters so text order matches number
					// order: show order 5 with id u9 gives 0000000005u9, which sorts before
					// 0000000012a1.
					orderUsers.put(StringTool.leftPad(user.getShowOrder() + "", 10, '0') + user.getId(), user);
				}
				needSelectActor = true;
				// The array has one slot per receiver and is filled in sorted order below.
				TreeNodeBean[] userNodes = new TreeNodeBean[users.size()];
				Iterator tempIt = orderUsers.keySet().iterator();
				int i = 0;
				// 人员作为节点的子节点
				while (tempIt.hasNext()) {
					BaseObject user = (BaseObject) orderUsers.get(tempIt.next());
					String userId = user.getId();
					TreeNodeBean userNode = new TreeNodeBean();
					userNode.setText(user.getName());
					userNode.setObjectId(userId);
					// Extra values travel with the tree entry in attachField; user receivers also
					// carry department, company, code and roles.
					userNode.attachField.put("SHOWORDER", "" + user.getShowOrder());
					if (user instanceof User) {
						User userObj = (User) user;
						userNode.setTableId("User");
						userNode.setIconSrc(User.icon);
						// 增加角色等属性
						userNode.attachField.put("DEPTID", userObj.getDeptId());
						userNode.attachField.put("DEPTNAME", userObj.getDeptName());
						userNode.attachField.put("COMPID", userObj.getCompId());
						userNode.attachField.put("COMPNAME", userObj.getCompName());
						userNode.attachField.put("CODE", userObj.getCode());
						userNode.attachField.put("ROLES", userObj.getRoles());
					} else if (user instanceof Organize) {
						userNode.setTableId("Organize");
						userNode.setIconSrc(Organize.icon);
					} else if (user instanceof Role) {
						userNode.setTableId("Role");
						userNode.setIconSrc(Role.icon);
					}
					// Child ids join the node id and receiver id, so one receiver shown under two
					// nodes gets two distinct tree ids.
					userNode.setId(nodeId + userId);
					userNode.setParentId(nodeId);
					userNode.setParentObjectId(nodeId);
					userNode.setExpanded(false);
					userNode.setGetData(true);
					userNodes[i++] = userNode;
				}
				treeNode.setChilds(userNodes);
			}
			flowNodes.add(treeNode);
			nodeIndex++;
		}
		// Null means neither a node nor a receiver needs picking.
		if (needSelectNode || needSelectActor)
			return flowNodes;
		else
			return null;
	}

	/**
	 * 获取下一流程节点，如果返回null，表示该节点不需要选择节点和参与人员， 为List，那么表示需要被选择的节点和参与人员
	 * 
	 * @param flowInstance
	 * @throws Exception
	 */
	public List getNextNodes(FlowInstance flowInstance, int nodeInstanceId, Map nodes, boolean isFreeSubmit) throws Exception {
		// Used by submitToNext: fills nodes by reference with the targets the branch or free rule
		// allows, then returns a tree of those nodes with selectable receivers as children, or
		// null when nothing must be picked.
		List flowNodes = null;// 节点树
		// 1.获取节点或连接线
		if (nextTrans == null || nextTrans.size() <= 0) {
			throw new Exception("当前节点没有后续节点！");
		}
		if (freeType == FlowNode.FREE_DISABLE && isFreeSubmit) {
			throw new Exception("当前节点并非自由流节点，请用普通提交方式提交工作！");
		}
		boolean needSelectNode = false; // 是否需要选择节点
		boolean needSelectActor = false; // 是否需要选择人员
		boolean isFree = isFreeSubmit && (freeType != FlowNode.FREE_DISABLE);
		Flow flow = flowInstance.getTemplet(); // 模板实例
		Iterator it = nextTrans.entrySet().iterator();
		// Same dispatch as in getNextNodesNoUser: normal submissions use embranch, free
		// submissions use freeType.
		switch (freeType * (isFreeSubmit ? 1 : 0)) { // 0是非自由提交,
			// 1-3是自由流类型
			case FREE_DISABLE: // 0：自由流不可用
				// 1.全部,即所有条件都为真
				if (embranch == FlowNode.EMBRANCH_ALL) { // 0:全部
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (!trans.isEnabled(flowInstance)) { // 连接线不可用
							throw new Exception("流程实例无法提交：" + trans.getName());
						} else {
							FlowNode node = trans.getTo(); // 得到连接线指向的节点
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
						}
					}
				}
				// 2任意多选，沿着所有条件为真的连接
				else if (embranch == FlowNode.EMBRANCH_MULTI) { // 2:多选
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (trans.isEnabled(flowInstance)) {
							FlowNode node = trans.getTo();
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
						}
					}
				}
				// 任意多选，沿着所有条件为真的连接，但需要手动选择要走的节点
				else if (embranch == FlowNode.EMBRANCH_MULTI_SELECT) { // 4,多选手选
					for (; it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (trans.isEnabled(flowInstance)) {
							FlowNode node = trans.getTo();
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
						}
					}
				}
				// 沿着条件为真的第一条连接
				else if (embranch == FlowNode.EMBRANCH_SINGLE) { // 1:单选
					for (; it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (trans.isEnabled(flowInstance)) {
							FlowNode node = trans.getTo();
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
							break;
						}
					}
				}
				// 沿着条件为真的单一连接,当出现多个连接条件为真的情况,需要手动选择要走的节点
				else if (embranch == FlowNode.EMBRANCH_SINGLE_SELECT) { // 3,:单选手选
					for (; it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						FlowTrans trans = (FlowTrans) entry.getValue();
						if (trans.isEnabled(flowInstance)) {
							FlowNode node = trans.getTo();
							String nodeId = String.valueOf(node.getId());
							nodes.put(nodeId, node);
						}
					}
				}
				break;

			/* 进入自由流 */
			case FREE_NEXT: // 1:可下一节点自由流
				getAllToNode(nodes);
				break;

			case FREE_WHOLE: // 2:全部自由流
				// Free flow over the whole template offers every node of the flow.
				nodes.putAll(flow.getNodes());
				break;
			case FREE_LIST: // 3:指定节点自由流
				for (int i = 0; i < freeData.length; i++) {
					String nodeId = String.valueOf(freeData[i]);
					nodes.put(nodeId, flow.getNodeById(freeData[i]));
				}
				break;
			default:

		}
		// 是否需要选择节点
		if ((isFree || embranch == FlowNode.EMBRANCH_SINGLE_SELECT || embranch == FlowNode.EMBRANCH_MULTI_SELECT) && nodes.size() > 1) {
			needSelectNode = true;
		} else {
			needSelectNode = false;
		}
		// 2.转换为List,供树显示
		flowNodes = new ArrayList();
		FlowNode node;
		String nodeId;
		TreeNodeBean treeNode;
		Map users;
		int nodeIndex = 0;
		TreeMap orderUsers = new TreeMap();
		it = nodes.entrySet().iterator();
		for (; it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			node = (FlowNode) entry.getValue();
			nodeId = String.valueOf(node.getId());
			// 3.获取参与人员
			users = node.getSelectActors(flowInstance, -1);
			// Receivers shown under a node come only from the first actor that needs a manual
			// pick; nodes whose actors need none have no children here.
			treeNode = new TreeNodeBean();
			treeNode.setTableId("FlowNode");
			treeNode.setText(node.getName());
			treeNode.setObjectId(nodeId);
			treeNode.setId(nodeId);
			treeNode.setExpanded(true);
			treeNode.setIconSrc(icon);
			treeNode.setGetData(true);
			treeNode.setChecked(!needSelectNode);
			treeNode.setDisabled(!needSelectNode);
			if (users != null) {
				orderUsers.clear();
				Iterator usersIt = users.entrySet().iterator();
				while (usersIt.hasNext()) {
					Map.Entry usersEntry = (Map.Entry) usersIt.next();
					BaseObject user = (BaseObject) usersEntry.getValue();
					orderUsers.put(StringTool.leftPad(user.getShowOrder() + "", 10, '0') + user.getId(), user);
				}
				needSelectActor = true;
				TreeNodeBean[] userNodes = new TreeNodeBean[users.size()];
				Iterator tempIt = orderUsers.keySet().iterator();
				int i = 0;
				while (tempIt.hasNext()) {
					// Entries are read in the TreeMap's key order, so children appear by show
					// order and then by id.
					BaseObject user = (BaseObject) orderUsers.get(tempIt.next());
					String userId = user.getId();
					TreeNodeBean userNode = new TreeNodeBean();
					// 显示用户的displayName
					userNode.setText(user.getDisplayName());
					userNode.setObjectId(userId);
					userNode.attachField.put("SHOWORDER", "" + user.getShowOrder());
					if (user instanceof User) {
						User userObj = (User) user;
						userNode.setTableId("User");
						userNode.setIconSrc(User.icon);
						// 增加角色等属性
						userNode.attachField.put("DEPTID", userObj.getDeptId());
						userNode.attachField.put("DEPTNAME", userObj.getDeptName());
						userNode.attachField.put("COMPID", userObj.getCompId());
						userNode.attachField.put("COMPNAME", userObj.getCompName());
						userNode.attachField.put("CODE", userObj.getCode());
						userNode.attachField.put("ROLES", userObj.getRoles());
					} else if (user instanceof Organize) {
						userNode.setTableId("Organize");
						userNode.setIconSrc(Organize.icon);
					} else if (user instanceof Role) {
						userNode.setTableId("Role");
						userNode.setIconSrc(Role.icon);
					}
					userNode.setId(nodeId + userId);
					userNode.setParentId(nodeId);
					userNode.setParentObjectId(nodeId);
					userNode.setExpanded(false);
					userNode.setGetData(true);
					userNodes[i++] = userNode;
				}
				treeNode.setChilds(userNodes);
			}
			flowNodes.add(treeNode);
			nodeIndex++;
		}
		// A non-null result means the caller must return the tree to the user instead of starting
		// nodes.
		if (needSelectNode || needSelectActor)
			return flowNodes;
		else
			return null;
	}

	/**
	 * 由前驱引擎启动该流程节点
	 * 
	 * @param flowInstance
	 * @param preNodeInstanceId
	 * @return 是否启动了本节点
	 * @throws Exception
	 */
	public Object start(FlowInstance flowInstance, int preNodeInstanceId, Object[] selectedReceiveIds) throws Exception {
		// 判断汇聚条件
		// 1.获取未启动的节点实例
		Iterator it = preTrans.entrySet().iterator();
		// Converge check: CONVERGE_ALL and CONVERGE_MULTI reuse a waiting instance and start it
		// only when every counted incoming transition has a recorded predecessor from its source
		// node. Example with incoming transitions from A and B under CONVERGE_ALL: A arrives
		// first, the ids are [a1], B is unmatched and the instance waits; when B arrives the ids
		// are [a1, b1] and it starts.
		FlowNodeInstance nodeInstance = flowInstance.getUnStartInstance(this);
		boolean hasComplet = true;
		// 2.判断需要哪些前驱条件才能启动该流程节点
		if (coverge == FlowNode.CONVERGE_ALL) { // 0：需要所有前驱连接通过后才能启动
			// An existing not-started instance is reused so arrivals from several branches gather
			// on the same instance.
			if (nodeInstance == null)
				nodeInstance = FlowNodeInstance.create(flowInstance, this); // 实例对象没有提前创建，那么创建
			nodeInstance.addPreNodeInstanceId(preNodeInstanceId);
			int[] preNodeInstanceIds = nodeInstance.getPreNodeInstanceIds();
			int len = preNodeInstanceIds.length;
			for (; it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next(); // 流程连接
				FlowTrans trans = (FlowTrans) entry.getValue();// 以连接开始,判断是否有对应节点实例
				// Reset for each transition; with no incoming transitions the loop never runs and
				// hasComplet stays true.
				hasComplet = false;
				for (int i = 0; i < len; i++) {
					FlowNodeInstance preNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceIds[i]);// 查找流程节点实例
					if (trans.getFrom().isInstance(preNodeInstance)) {
						hasComplet = true;
						break;
					}
				}
				// The first unmatched transition is enough to keep the instance waiting.
				if (!hasComplet)
					break;
			}
		}
		// 任意路由汇聚
		else if (coverge == FlowNode.CONVERGE_MULTI) { // 2:需要所有可用的前驱连接通过后才能启动
			// Like CONVERGE_ALL, but transitions whose condition is off for this flow instance are
			// not required.
			if (nodeInstance == null)
				nodeInstance = FlowNodeInstance.create(flowInstance, this); // 创建实例，但是还没有运行起来
			nodeInstance.addPreNodeInstanceId(preNodeInstanceId);
			int[] preNodeInstanceIds = nodeInstance.getPreNodeInstanceIds();
			int len = preNodeInstanceIds.length;
			for (; it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				FlowTrans trans = (FlowTrans) entry.getValue();
				// Disabled transitions are skipped, so a branch that was never taken does not
				// block the join.
				if (trans.isEnabled(flowInstance)) {
					hasComplet = false;
					for (int i = 0; i < len; i++) {
						FlowNodeInstance preNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceIds[i]);
						if (trans.getFrom().isInstance(preNodeInstance)) {
							hasComplet = true;
							break;
						}
					}
					if (!hasComplet)
						break;
				}
			}
		}
		// 单一汇聚，每次都新建实例
		else if (coverge == FlowNode.CONVERGE_SINGLE) { // 1：无条件地接通
			// CONVERGE_SINGLE never joins: every arrival creates and starts its own instance.
			nodeInstance = FlowNodeInstance.create(flowInstance, this);
			nodeInstance.addPreNodeInstanceId(preNodeInstanceId);
			hasComplet = true;
		}
		// For a converge value outside 0 to 2 no instance is prepared, so this line needs one left
		// by getUnStartInstance.
		int nodeInstanceId = nodeInstance.getNodeInstanceId();
		if (hasComplet) {
			// Only a complete join starts the instance and assigns receivers; a waiting one just
			// keeps the predecessor id added above.
			nodeInstance.startUp(); // 启动当前节点实例
			createOperator(flowInstance, nodeInstanceId, selectedReceiveIds);
		}
		// FALSE tells callers the instance is still waiting for other branches.
		return (hasComplet) ? Boolean.TRUE : Boolean.FALSE;
	}

	public void createOperator(FlowInstance flowInstance, int nodeInstanceId, Object[] selectedReceiveIds) throws Exception {
		// Assigns receivers from this node's own actor list, with the chosen ids if any, through
		// startTask.
		FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		startTask(flowInstance, nodeInstance.getNodeInstanceId(), flowActors, selectedReceiveIds);
	}

	/**
	 * 根据流程的参与者构造接收人
	 * 
	 * @param flowInstance
	 *            流程实例
	 * @param nodeInstanceId
	 *            节点实例
	 * @return
	 */
	public Map getReceivers(FlowInstance flowInstance, int nodeInstanceId) {
		// Merges the receivers of every actor; when two actors give the same key the later actor's
		// value is kept.
		Map list = new HashMap(128);
		FlowActor actor;
		for (Iterator actorsIt = flowActors.iterator(); actorsIt.hasNext();) {
			actor = (FlowActor) actorsIt.next();
			// The actor also gets this node's id besides the instance and node instance ids.
			Map agentActors = actor.getActors(flowInstance, nodeInstanceId, id);
			// 一个节点可能通过多个参与者取到人员，故采用合并方法
			list.putAll(agentActors);
		}
		return list;
	}

	/**
	 * 执行工作任务接口,如果需要使用异步方式，可使用一个新类实现自身的接口
	 * 
	 * @param flowNodeInstance
	 * @return
	 * @throws Exception
	 */
	public boolean exec(FlowNodeInstance flowNodeInstance) throws Exception {
		// Subclasses can override execTask to change what executing a task means.
		return execTask(flowNodeInstance);
	}

	/**
	 * 取得可退回的前一节点列表 将退回到哪些节点，用参数nodes返回
	 * 
	 * @throws Exception
	 */
	public List getUntreadNodes(FlowInstance flowInstance, int nodeInstanceId, Map nodes) throws Exception {
		// 1.获取节点或连接线
		Iterator it = null;
		// Walks back through predecessor instances with getUntreadInstance, which fills nodes with
		// node id to the nearest instance of that node, and throws when none qualifies. The tree
		// lists those nodes and shows receivers only when a previous operator is no longer a
		// participant.
		FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		FlowNodeInstance preNodeInstance = null;
		// Recursion covers all ancestors, not only direct predecessors.
		boolean canUntreadInstance = getUntreadInstance(flowInstance,
				nodeInstance,
				nodes);
		if (!canUntreadInstance)
			throw new Exception("没有找到要退回的节点！");
		// 是否弹出树供选择
		boolean needSelectNode = false;
		boolean needSelectActor = false;
		// More than one target means the user must pick where to return.
		if (nodes.size() > 1) {
			needSelectNode = true;
		} else {
			needSelectNode = false;
		}
		List flowNodes = new ArrayList();
		TreeMap orderUsers = new TreeMap();
		int nodeIndex = 0;
		for (it = nodes.entrySet().iterator();
				it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			preNodeInstance = (FlowNodeInstance) entry.getValue();
			// The key is a node id String, so it is parsed back to find the template node.
			FlowNode node = flowInstance.getTemplet().getNodeById(Integer.parseInt((String) entry.getKey()));
			String nodeId = String.valueOf(node.getId());
			// 3.获取参与人员
			Map users = node.getReceivers(flowInstance, preNodeInstance.getNodeInstanceId());
			// Receivers are computed for the target node using the id of the instance being
			// returned to.
			TreeNodeBean treeNode = new TreeNodeBean();
			treeNode.setTableId("FlowNode");
			treeNode.setText(node.getName());
			treeNode.setObjectId(nodeId);
			treeNode.setId(nodeId);
			treeNode.setExpanded(true);
			treeNode.setIconSrc(icon);
			treeNode.setGetData(true);
			treeNode.setChecked(!needSelectNode);
			treeNode.setDisabled(!needSelectNode);
			if (users != null) {
				// 检查退回到的节点实例的处理人是否已经不在参与者范围内，不在时需要显示人员供选择
				boolean userHasDel = false;
				// Looks through the target node's earlier instances for an operator who is no
				// longer among its participants.
				List untreadToNodeInstances = flowInstance.getNodeInstance(node);
				FlowNodeInstance untreadToNodeInstance;
				for (Iterator preNodeInstancesIt = untreadToNodeInstances.iterator();
						preNodeInstancesIt.hasNext();) {
					untreadToNodeInstance = (FlowNodeInstance) preNodeInstancesIt.next();
					if (untreadToNodeInstance.getFlowNodeId() == node.getId()) {
						// 检验该实例的处理者是否仍在参与者中
						Map operators = untreadToNodeInstance.getOperatorManager().getOperators();
						Iterator operatorsIt = operators.keySet().iterator();
						String oldUserId;
						// Each operator starts as deleted and is cleared if any actor still yields
						// it. Example: operators u1 and u2, participants only u1: u1 is found, u2
						// is not, so userHasDel stays true and the receivers are shown for a new
						// pick.
						while (!userHasDel && operatorsIt.hasNext()) {
							userHasDel = true;
							oldUserId = (String) operatorsIt.next();
							// 获取节点的参与者，检验原处理人员
							List actors = node.getFlowActors();
							for (int i = 0; i < actors.size(); i++) {
								// A FlowActorList is checked against its final actors; any other
								// actor is checked against the merged receiver map.
								if (actors.get(i) instanceof FlowActorList) {
									// 如果处理用户被找到，那么不用再往下找了，跳出
									if (((FlowActorList) actors.get(i)).getFinalActors(flowInstance, nodeInstanceId, node.getId()).containsKey(oldUserId)) {
										userHasDel = false;
										break;
									}
								} else {
									// 如果处理用户被找到，那么不用再往下找了，跳出
									if (users.containsKey(oldUserId)) {
										userHasDel = false;
										break;
									}
								}
							}
						}
					}
					// 一个节点找到，即可
					if (userHasDel)
						break;
				}
				// A removed operator means the old receivers cannot simply be reused, so the
				// current receivers are offered as children sorted by show order.
				if (userHasDel) {
					orderUsers.clear();
					Iterator usersIt = users.entrySet().iterator();
					while (usersIt.hasNext()) {
						Map.Entry usersEntry = (Map.Entry) usersIt.next();
						BaseObject user = (BaseObject) usersEntry.getValue();
						orderUsers.put(StringTool.leftPad(user.getShowOrder() + "", 10, '0') + user.getId(), user);
					}
					needSelectActor = true;
					TreeNodeBean[] userNodes = new TreeNodeBean[users.size()];
					Iterator tempIt = orderUsers.keySet().iterator();
					int i = 0;
					while (tempIt.hasNext()) {
						BaseObject user = (BaseObject) orderUsers.get(tempIt.next());
						String userId = user.getId();
						TreeNodeBean userNode = new TreeNodeBean();
						userNode.setText(user.getName());
						userNode.setObjectId(userId);
						userNode.attachField.put("SHOWORDER", "" + user.getShowOrder());
						if (user instanceof User) {
							User userObj = (User) user;
							userNode.setTableId("User");
							userNode.setIconSrc(User.icon);
							// 增加角色等属性
							userNode.attachField.put("DEPTID", userObj.getDeptId());
							userNode.attachField.put("DEPTNAME", userObj.getDeptName());
							userNode.attachField.put("COMPID", userObj.getCompId());
							userNode.attachField.put("COMPNAME", userObj.getCompName());
							userNode.attachField.put("CODE", userObj.getCode());
							userNode.attachField.put("ROLES", userObj.getRoles());
						} else if (user instanceof Organize) {
							userNode.setTableId("Organize");
							userNode.setIconSrc(Organize.icon);
						} else if (user instanceof Role) {
							userNode.setTableId("Role");
							userNode.setIconSrc(Role.icon);
						}
						userNode.setId(nodeId + userId);
						userNode.setParentId(nodeId);
						userNode.setParentObjectId(nodeId);
						userNode.setExpanded(false);
						userNode.setGetData(true);
						userNodes[i++] = userNode;
					}
					treeNode.setChilds(userNodes);
				} else {
					needSelectActor = false;
				}
			}
			flowNodes.add(treeNode);
			nodeIndex++;
		}
		// Null means the single target and its former operators can be used as they are.
		if (needSelectNode || needSelectActor) {
			return flowNodes;
		} else {
			return null;
		}
	}

	/**
	 * 递归，获取所有可以退回的流程实例，到流程起草为止
	 * 
	 * @param flowInstance
	 *            流程实例
	 * @param nodeInstance
	 *            当前流程节点实例
	 * @param nodes
	 *            设置可以退回的流程节点词典
	 */
	private boolean getUntreadInstance(FlowInstance flowInstance,
			FlowNodeInstance nodeInstance,
			Map nodes) {
		// False when this instance has no predecessors; the caller then reports that nothing can
		// be returned to.
		boolean canUntreadInstance = false;
		// 检查当前流程节点实例的前流程节点实例
		int[] preNodeInstanceIds = nodeInstance.getPreNodeInstanceIds();
		// An empty or null predecessor list ends this branch of the recursion.
		if (preNodeInstanceIds == null || preNodeInstanceIds.length <= 0) {
			// 如果没有前驱节点
			return canUntreadInstance;
		}
		FlowNodeInstance preNodeInstance;
		int i;
		boolean tempCanUntreadInstance;
		boolean pCanUntreadInstance;
		for (i = 0; i < preNodeInstanceIds.length; i++) {
			preNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceIds[i]);
			if (preNodeInstance != null) {
				// canUntreadTo tests the ancestor against this node's transitions, so a distant
				// ancestor qualifies only when it is linked to this node by a returnable incoming
				// transition or an untread transition. The recursive call below runs before the
				// results are combined, so every ancestor is visited.
				tempCanUntreadInstance = canUntreadTo(preNodeInstance, nodes);
				// 前驱的前驱也要处理
				pCanUntreadInstance = getUntreadInstance(flowInstance, preNodeInstance, nodes);
				// 任意一个可退回，即可以退回
				canUntreadInstance = canUntreadInstance || tempCanUntreadInstance || pCanUntreadInstance;
			}
		}
		// True when at least one ancestor on any path qualified.
		return canUntreadInstance;
	}

	/**
	 * 判断nodeInstance是否是可被退回的，nodes为被退回的流程节点词典
	 * 
	 * @param nodeInstance
	 * @return
	 */
	private boolean canUntreadTo(FlowNodeInstance nodeInstance, Map nodes) {
		// Marks the instance as a target when its node is the source of one of this node's
		// returnable incoming transitions, or the target of one of its untread transitions. The
		// first instance recorded for a node is kept, so the nearest one found wins.
		boolean canUntreadInstance = false;
		// 前驱连接中可退回的连接
		if (preTrans != null && preTrans.size() > 0) {
			Iterator it = preTrans.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				FlowTrans trans = (FlowTrans) entry.getValue();
				// Incoming transitions marked as not returnable are skipped.
				if (!trans.isCanUntread()) {
					continue;
				}
				FlowNode node = trans.getFrom();
				if (node != null && nodeInstance.getFlowNodeId() == node.getId()) {
					canUntreadInstance = true;
					String nodeId = String.valueOf(node.getId());
					// Instances closer to the current one are tested before their own ancestors,
					// so they take the node's slot first.
					if (!nodes.containsKey(nodeId)) {
						nodes.put(nodeId, nodeInstance);
					}
					return canUntreadInstance;
				}
			}
		}
		// 我可退回到那些节点的连接
		if (untreadTrans != null && untreadTrans.size() > 0) {
			// Checked only when no incoming transition matched.
			Iterator it = untreadTrans.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				FlowTrans trans = (FlowTrans) entry.getValue();
				FlowNode node = trans.getTo();
				if (node != null && nodeInstance.getFlowNodeId() == node.getId()) {
					canUntreadInstance = true;
					String nodeId = String.valueOf(node.getId());
					if (!nodes.containsKey(nodeId)) {
						nodes.put(nodeId, nodeInstance);
					}
					return canUntreadInstance;
				}
			}
		}
		return canUntreadInstance;
	}

	/**
	 * 退回时启动该节点
	 * 
	 * @param flowInstance
	 * @param preNodeInstanceId
	 * @param reson
	 * @param selectedReceiveIds
	 * @return
	 * @throws Exception
	 */
	public Object startForUntread(FlowInstance flowInstance, int preNodeInstanceId, String reson, Object[] selectedReceiveIds) throws Exception {
		// Reuses a waiting instance of this node or creates one, records the predecessor and
		// reason, then takes operators and counter-signs from one earlier instance of this node
		// before starting it in untread mode.
		FlowNodeInstance nodeInstance = flowInstance.getUnStartInstance(this); // 获取未开始节点,没有则创建节点
		if (nodeInstance == null)
			nodeInstance = FlowNodeInstance.create(flowInstance, this);
		String flowInstanceId = flowInstance.getId();
		int nodeInstanceId = nodeInstance.getNodeInstanceId();
		// The instance that is doing the return becomes the new instance's predecessor.
		nodeInstance.addPreNodeInstanceId(preNodeInstanceId);
		nodeInstance.setUntreadReason(reson);

		// All instances of this node, including the new one, which is skipped below.
		List nodes = flowInstance.getNodeInstance(this); // 本节点的所有实例
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			FlowNodeInstance preNodeInstance = (FlowNodeInstance) it.next();
			if (nodeInstance.equals(preNodeInstance))
				continue;
			// The earlier instance is marked as returned before its operators are copied to the
			// new one.
			preNodeInstance.untread();
			preNodeInstance.addNotes("被");
			if (User.getCurrentUser() != null) {
				preNodeInstance.addNotes(User.getCurrentUser().getName());
			}
			preNodeInstance.addNotes("退回：");
			preNodeInstance.addNotes(reson);
			preNodeInstance.addNotes("  ");
			// Copies the earlier instance's operators with the reason; chosen receiver ids, when
			// given, are passed along too.
			nodeInstance.copyOperator(preNodeInstance, true, reson, selectedReceiveIds);
			// 复制会签信息
			List counterSigns = CounterSign.copy(flowInstanceId, preNodeInstance.getNodeInstanceId(), nodeInstanceId);
			for (int i = 0; i < counterSigns.size(); i++) {
				nodeInstance.addCounterSigns((CounterSign) counterSigns.get(i));
			}
			// Only the first earlier instance in the list is used.
			break;
		}
		// Started only after operators and counter-signs are in place, so the restarted instance
		// begins with them.
		nodeInstance.startUpUntread(); // 启动当前节点实例
		return Boolean.TRUE;
	}

	/**
	 * 回调，默认不处理，可由子类覆盖
	 * 
	 * @param flowInstance
	 * @param nodeInstanceId
	 * @return
	 * @throws Exception
	 */
	public boolean callback(FlowInstance flowInstance, int nodeInstanceId) throws Exception {
		// Base nodes do not handle call-backs and report false.
		return false;
	}

	/**
	 * 判断当前节点是否可以使用
	 * 
	 * @param flowInstance
	 * @return
	 * @throws Exception
	 */
	public boolean checkLimit(FlowInstance flowInstance, int nodeInstanceId) throws Exception {
		// Base nodes report false; subclasses may override with their own check.
		return false;
	}

	/**
	 * 设置流程参与者
	 * 
	 * @param flowActor
	 */
	public void addFlowActor(FlowActor flowActor) {
		// Duplicates are dropped through List.contains, so the actor class's equals decides what
		// counts as the same actor.
		if (flowActors == null)
			flowActors = new ArrayList();
		if (!flowActors.contains(flowActor)) {
			flowActors.add(flowActor);
		}
	}

	/**
	 * 添加监听事件
	 * 
	 * @param flowEvent
	 */
	public void addFlowEvent(FlowEvent flowEvent) {
		// Same deduplication by equals as for actors; registerEvent later calls every event in
		// insertion order.
		if (flowEvents == null)
			flowEvents = new ArrayList();
		if (!flowEvents.contains(flowEvent)) {
			flowEvents.add(flowEvent);
		}
	}

	/**
	 * 设置参数值
	 * 
	 * @param parameterName
	 * @param parameterValue
	 */
	public void addParameterValue(String parameterName, Object parameterValue) {
		// A repeated name replaces the earlier value.
		if (parameterValues == null)
			parameterValues = new HashMap();
		parameterValues.put(parameterName, parameterValue);
	}

	/**
	 * 设置前驱连接
	 * 
	 * @param preTrans
	 */
	public void setPreTrans(Map preTrans) {
		// Replaces the whole map, so transitions added earlier are dropped.
		this.preTrans = preTrans;
	}

	/**
	 * 获取默认表单
	 * 
	 * @return defaultForm
	 */
	public int getDefaultForm() {
		// A configured default of 0 or more wins. Example: defaultForm -1 with allowForms
		// ["12","15"] gives 12; with no allowed forms the result is -1.
		if (defaultForm >= 0)
			return defaultForm;
		if (allowForms != null && allowForms.size() > 0)
			return Integer.parseInt((String) allowForms.get(0));
		return -1;
	}

	/**
	 * 判断该表单是否是允许的表单
	 * 
	 * @param formId
	 * @return
	 */
	public boolean isAllowForm(int formId) {
		// Compares text, so the list entries must be the plain decimal form, such as "12".
		if (allowForms != null) {
			int len = allowForms.size();
			String allowFormId;
			for (int i = 0; i < len; i++) {
				allowFormId = (String) allowForms.get(i);
				if (allowFormId != null && allowFormId.equals(String.valueOf(formId))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 是否是可建的表单
	 * 
	 * @param formId
	 * @return
	 */
	public boolean isCreateForm(int formId) {
		// createForms is filled through addCreateForm, which stores the decimal text of each id.
		if (createForms != null) {
			int len = createForms.size();
			String allowFormId;
			for (int i = 0; i < len; i++) {
				allowFormId = (String) createForms.get(i);
				if (allowFormId != null && allowFormId.equals(String.valueOf(formId))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 判断nodeInstance是否是本节点的一个实例， 即nodeInstance.flowNodeId=this.flowNodeId
	 * 
	 * @param nodeInstance
	 * @return
	 */
	public boolean isInstance(FlowNodeInstance nodeInstance) {
		// A null instance throws NullPointerException.
		if (id == nodeInstance.getFlowNodeId()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取节点名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取状态名称
	 * 
	 * @return
	 */
	public String getStatusName() {
		return statusName;
	}

	/**
	 * 获取自由流类型
	 * 
	 * @return
	 */
	public int getFreeType() {
		return freeType;
	}

	/**
	 * Emits a script expression that builds the client-side node, with lists and the outgoing
	 * transitions converted by BeanTool.toJson.
	 */
	public String toJson() {
		StringBuffer script = new StringBuffer(1024);
		script.append("new com.dormetia.pms.platform.workflow.FlowNode({");
		script.append("id:'" + id + "'");
		script.append(",name:'" + name + "'");
		script.append(",createForms:" + BeanTool.toJson(createForms));
		script.append(",allowForms:" + BeanTool.toJson(allowForms));
		script.append(",freeType:" + freeType);
		script.append(",embranch:" + embranch);
		script.append(",freeData:" + BeanTool.toJson(freeData));
		script.append(",flowActors:" + BeanTool.toJson(flowActors));
		// The client object names the outgoing transitions "to".
		script.append(",to:" + BeanTool.toJson(nextTrans));
		script.append("})");
		return script.toString();
	}

	/**
	 * 根据流程实例和节点实例获取该节点的参与者
	 * 
	 * @param flowInstanceId
	 * @param nodeInstanceId
	 * @param flowNodeId
	 * @return
	 * @throws Exception
	 */
	public static List getActors(String flowInstanceId, int nodeInstanceId, int flowNodeId) throws Exception {
		// Loads the flow instance from the database and returns a one-entry list: this node ticked
		// and locked, with the receivers from its actors as children in map order. An unknown flow
		// instance id throws.
		FlowInstance flowInstance = FlowInstance.loadFromDb(flowInstanceId); // 加载流程实例
		if (flowInstance != null) {
			Flow flow = flowInstance.getTemplet();
			FlowNode node = flow.getNodeById(flowNodeId);
			Map users = null;
			for (Iterator actorsIt = node.flowActors.iterator();
					actorsIt.hasNext();) { // 指定流程参与者
				FlowActor actor = (FlowActor) actorsIt.next();
				users = actor.getActors(flowInstance, nodeInstanceId, node.id);
			}
			String nodeId = String.valueOf(flowNodeId);
			List flowNodes = new ArrayList();
			TreeNodeBean treeNode = new TreeNodeBean();
			treeNode.setTableId("FlowNode");
			treeNode.setText(node.getName());
			treeNode.setObjectId(nodeId);
			treeNode.setId(nodeId);
			treeNode.setExpanded(true);
			treeNode.setIconSrc(icon);
			treeNode.setGetData(true);
			// Ticked and locked, because this tree only displays the receivers.
			treeNode.setChecked(true);
			treeNode.setDisabled(true);
			if (users != null) {
				int len = users.size();
				TreeNodeBean[] userNodes = new TreeNodeBean[len];
				Iterator it = users.entrySet().iterator();
				int i = 0;
				while (it.hasNext()) {
					TreeNodeBean userNode = new TreeNodeBean();
					Map.Entry entry = (Map.Entry) it.next();
					BaseObject user = (BaseObject) entry.getValue();
					String userId = user.getId();
					userNode.setText(user.getName());
					userNode.setObjectId(userId);
					userNode.setId(nodeId + userId);
					userNode.setParentId(nodeId);
					userNode.setParentObjectId(nodeId);
					userNode.setExpanded(false);
					userNode.setGetData(true);
					if (user instanceof User) {
						userNode.setTableId("User");
						userNode.setIconSrc(User.icon);
					} else if (user instanceof Organize) {
						userNode.setTableId("Organize");
						userNode.setIconSrc(Organize.icon);
					} else if (user instanceof Role) {
						userNode.setTableId("Role");
						userNode.setIconSrc(Role.icon);
					}
					userNodes[i++] = userNode;
				}
				treeNode.setChilds(userNodes);
			}
			flowNodes.add(treeNode);
			return flowNodes;
		} else {
			throw new Exception("流程实例编码错误！");
		}
	}

	/**
	 * 获取需要选择的参与人员
	 * 
	 * @param flowInstance
	 * @param nodeInstanceId
	 * @return
	 */
	public Map getSelectActors(FlowInstance flowInstance, int nodeInstanceId) {
		// Returns the receivers of the first FlowActorList that needs a manual pick and ignores
		// any later one; null means no pick is needed.
		FlowActor actor;
		for (Iterator actorsIt = flowActors.iterator();
				actorsIt.hasNext();) {
			actor = (FlowActor) actorsIt.next();
			if (actor instanceof FlowActorList) {
				if (((FlowActorList) actor).isMoreSelect()) { // 是否需要选择人员
					return actor.getActors(flowInstance, nodeInstanceId, id);
				}
			}
		}
		return null;
	}

	/**
	 * 递归，获取所有下一级的流程节点，到流程结束为止
	 * 
	 * @param nodes
	 */
	public void getAllToNode(Map nodes) {
		// Depth-first walk along nextTrans collecting every reachable node; the containsValue
		// guard stops loops, and this node itself is added when a loop leads back to it.
		Iterator it = nextTrans.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowTrans trans = (FlowTrans) entry.getValue();
			FlowNode toNode = trans.getTo();
			// containsValue scans the whole map, so each check costs time in proportion to the
			// nodes found so far.
			if (toNode != null && !nodes.containsValue(toNode)) {
				nodes.put(String.valueOf(toNode.getId()), toNode);
				toNode.getAllToNode(nodes);
			}
		}
	}

	public Map getParameterValues() {
		return parameterValues;
	}

	/**
	 * 最终执行工作任务,根据不同的类型，具体实现可能不同
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean execTask(FlowNodeInstance nodeInstance) throws Exception {
		// Throws when nobody is logged in; for a logged-in user every branch here returns true,
		// whatever multi and orderExec are. Subclasses may override.
		boolean isExec = false;
		User user = User.getCurrentUser(); // 获取当前用户
		if (user != null) {
			user.getId();
			if (!multi) { // 单人操作
				nodeInstance.getWaitDoId();
				isExec = true;

			} else {
				if (orderExec) {
					isExec=true;
				} else {
					isExec = true;
				}
			}
		} else {
			throw new Exception("您还没有登录或者登录超时,请重新登录！");
		}
		return isExec;
	}

	/**
	 * 启动工作任务
	 * 
	 * @param flowInstance
	 * @param nodeInstanceId
	 * @param flowActors
	 * @param selectedReceiveIds
	 * @throws Exception
	 */
	public void startTask(FlowInstance flowInstance, int nodeInstanceId, List flowActors, Object[] selectedReceiveIds) throws Exception {
		// For each actor, assigns receivers to the node instance: a FlowActorList uses the ids
		// chosen by the user when some were passed, any other actor uses its own receiver list.
		// Multi-person nodes also get one counter-sign per receiver.
		String flowInstanceId = flowInstance.getId();
		FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		int type = 0;
		FlowActor actor;
		for (Iterator actorsIt = flowActors.iterator();
				actorsIt.hasNext();) {
			actor = (FlowActor) actorsIt.next();
			// A null selection means nothing was chosen, so the actor's own receivers are used.
			if (actor instanceof FlowActorList && selectedReceiveIds != null) { // 如果是指派参与者列表并选定了参与人员
				FlowActorList actorList = (FlowActorList) actor;
				BaseObject user;
				int receiverIdsLen = selectedReceiveIds.length;
				if (receiverIdsLen > 0) { // 如果选择了参与者
					// An actor limited to one operator rejects two or more chosen receivers.
					if (actorList.isSingleOperator() && // 只能有一个人操作
							receiverIdsLen > 1) {
						throw new Exception("接收人只能有1个！");
					}
					for (int index = 0; index < receiverIdsLen; index++) {
						// Receiver type codes: 0 user, 1 role, 2 organisation; a String id is
						// always treated as a user.
						type = 0;
						// 接收人类型：0 用户，1 角色，2 组织
						if (selectedReceiveIds[index] instanceof String) {
							// Ids are turned into users through User.getUser.
							user = User.getUser((String) selectedReceiveIds[index]);
						} else if (selectedReceiveIds[index] instanceof BaseObject) {
							user = (BaseObject) selectedReceiveIds[index];
							if (selectedReceiveIds[index] instanceof User) {
								type = 0;
							} else if (selectedReceiveIds[index] instanceof Organize) {
								type = 2;
							} else if (selectedReceiveIds[index] instanceof Role) {
								type = 1;
							}
						} else {
							// Any other element is cast to String, so it throws ClassCastException
							// unless it is null.
							user = User.getUser((String) selectedReceiveIds[index]);
						}

						// pending is passed on to addReceiver; submitTask and startTask72 also use
						// it to decide whether wait-do entries exist.
						nodeInstance.addReceiver(user, pending, type);

						// Multi-person nodes record one counter-sign per receiver, which
						// submitTask later counts against the completion rule.
						if (multi) {
							CounterSign counterSign = CounterSign.create(flowInstanceId,
									nodeInstanceId,
									flowInstance.getFlowId(),
									flowInstance.getFlowName(),
									nodeInstance.getFlowNodeId(),
									nodeInstance.getFlowNodeName(),
									user.getId(),
									type);
							nodeInstance.addCounterSigns(counterSign);
						}
					}
				} else {
					throw new Exception("您必须选择流程实例的接收人员！");
				}
			} else {
				// The actor gets this node's id and must return a map; receivers are its values.
				Map agentActors = actor.getActors(flowInstance, nodeInstanceId, id);

				// An actor that yields no receivers stops the start with an exception;
				// addReceiver72 has a variant that allows it.
				if (agentActors.size() > 0) {
					BaseObject user;
					Iterator usersIt = agentActors.entrySet().iterator();
					while (usersIt.hasNext()) {
						Map.Entry entry = (Map.Entry) usersIt.next();
						user = (BaseObject) entry.getValue();

						String userId = user.getId();
						if (user instanceof User) {
							type = 0;
						} else if (user instanceof Organize) {
							type = 2;
						} else if (user instanceof Role) {
							type = 1;
						} else {
							type = 0;
						}
						nodeInstance.addReceiver(user, pending, type);
						if (multi) { // 多人操作
							CounterSign counterSign = CounterSign.create(flowInstanceId, nodeInstanceId, flowInstance.getFlowId(), flowInstance.getFlowName(), nodeInstance.getFlowNodeId(), nodeInstance.getFlowNodeName(), userId, type);
							nodeInstance.addCounterSigns(counterSign);
						}
					}
				} else {
					// The node instance was already started by start before this exception is
					// thrown.
					throw new Exception("流程实例没有接收人员！");
				}
			}
		}
	}

	/**
	 * 提交工作任务,判断流程节点是否可以转入下一流程节点
	 * 
	 * @return
	 */
	public boolean submitTask(FlowInstance flowInstance, int nodeInstanceId, FlowOperator operator) throws Exception {
		// Closes the current user's part of the work: sets the operator end time, and for pending
		// nodes deletes the wait-do and weChart entries and records a HaveDo. It then applies the
		// completion rule and returns whether the node instance may finish.
		boolean complet = false;
		String userId = null;
		User user = User.getCurrentUser();
		if (user != null) {
			userId = user.getId();
		}
		FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		Date operEnd = new Date();
		// The end time is set even when the node is not pending.
		if (operator != null) {
			operator.setEndTime(operEnd);
		}
		// Wait-do clean-up only runs when the node is pending and a user is logged in.
		if (pending && userId != null) {// 删除待办和保存已办事宜
			String operId = nodeInstance.getWaitDoId();
			Map<String, String> map = new HashMap<>();
			if (multi) { // 多人操作
				nodeInstance.addWaitDo(WaitDo.delete(operId, userId));
				map.put("flowInstanceId", nodeInstance.getFlowInstanceId());
				map.put("nodeInstanceId", nodeInstanceId + "");
				nodeInstance.addFlowWeChatDo(FlowWeChartBo.delete(map, userId));
			} else {
				nodeInstance.addWaitDo(WaitDo.delete(operId, userId));
				map.put("flowInstanceId", nodeInstance.getFlowInstanceId());
				map.put("nodeInstanceId", nodeInstanceId + "");
				nodeInstance.addFlowWeChatDo(FlowWeChartBo.delete(map, userId));
			}

			String operName = flowInstance.getFlowName(); // 流程名称
			// The session is built only to get the page address stored with the HaveDo record.
			FlowInstanceSession session = new FlowInstanceSession(flowInstance, nodeInstance.getNodeInstanceId(), -1, -1, null, false);
			String operUrl = session.getPageUrl(); // 流程地址
			String operContent = (String) flowInstance.getParameter("NAME"); // 流程实例名称
			// Without an operator there is no start time, so no HaveDo is written.
			if (operator != null) {
				Date operStart = operator.getBeginTime(); // 开始时间
				nodeInstance.addHaveDo(HaveDo.create(operId, operName,
						operUrl,
						userId, operContent, operStart, operEnd, openType));
			}
		}

		// 所有完成了才算完成本节点
		if (!multi) { // 不必多人操作
			// A single-person node finishes on the first submission.
			complet = true;
		} else { // 多人操作
			int count = nodeInstance.receiverCount();
			int completCount = nodeInstance.completCount();
			// Example with 3 receivers and 2 done: ROLE_WHOLE gives false, ROLE_QUANTITY with
			// completeData 2 gives true. An unknown rule leaves complet false.
			if (completeRole == ROLE_WHOLE) { // 1)全部
				complet = completCount >= count;
			} else if (completeRole == ROLE_QUANTITY) { // 2)指定数量
				complet = completCount >= completeData;
			} else if (completeRole == ROLE_PERCENT) { // 3)百分比
				// The percentage is compared with integers: completeData 60 with 3 receivers and 2
				// done gives 200 >= 180, true; 1 done gives 100 >= 180, false.
				complet = (completCount * 100) >= (completeData * count);
			}
		}
		return complet;
	}

	/**
	 * 启动前注册事件
	 * 
	 * @param flowNodeInstance
	 */
	public void registerEvent(FlowNodeInstance flowNodeInstance) {
		FlowEvent event;
		// Each event registers itself on the new instance in the order they were added.
		for (Iterator it = flowEvents.iterator(); it.hasNext();) {
			event = (FlowEvent) it.next();
			event.registerEvent(flowNodeInstance);
		}
	}

	/**
	 * 添加可建表单
	 * 
	 * @param formId
	 */
	public void addCreateForm(int formId) {
		// Stored as decimal text so isCreateForm can compare; createForms exists only after load.
		createForms.add(String.valueOf(formId));

	}

	/**
	 * @return statusId
	 */
	public String getStatusId() {
		return statusId;
	}

	/**
	 * 是否是待办事宜
	 * 
	 * @return
	 */
	public boolean isPending() {
		return pending;
	}

	/**
	 * @return allowForms
	 */
	public List getAllowForms() {
		return allowForms;
	}

	/**
	 * 检查时间限制,超时则执行超时处理
	 * 
	 * @param flowInstanceId
	 * @param nodeInstanceId
	 * @param createTime
	 */
	public void checkTimeLimit(String flowInstanceId, int nodeInstanceId, Date createTime) throws Exception {
		// The difference from DateTool.diffSecond is divided by 60 and compared as minutes.
		// Example: created 90 minutes ago is 5400 seconds, 90 minutes, which is over a timeSlice
		// of 60.
		Date now = Calendar.getInstance().getTime();
		long min = DateTool.diffSecond(now, createTime);

		boolean delay = false;

		switch (limitType) {
			case 1: // 定时限制
				// Integer division drops partial minutes, so 3599 seconds counts as 59 minutes.
				delay = (min / 60) >= timeSlice;
				break;

			case 2: // 参数限制
				FlowInstanceDao dao = FlowInstanceDao.createInstance();
				// Under parameter limits timeSlice is not a duration but the identifier of the
				// flow parameter that holds the limit in minutes.
				String paramValue = dao.getFlowParamInstance(this.flowId, flowInstanceId, this.timeSlice);
				// An unset parameter counts as overdue at once.
				if (StringTool.isEmpty(paramValue)) {
					// 参数没有设置，直接判定为超时
					delay = true;
					break;
				}
				// A non-numeric parameter value throws NumberFormatException.
				delay = (min / 60) >= Integer.parseInt(paramValue);
				break;

			default:
				delay = false;
				break;
		}
		if (delay) {
			// The handler class comes from overTimeClass; it is loaded with the flow and node
			// instance ids, then run.
			FlowOverTime overTime = FlowOverTime.createInstance(overTimeClass);
			overTime.load(flowInstanceId, nodeInstanceId);
			overTime.run();
		}
	}

	/**
	 * 获取到期时间
	 * 
	 * @param flowInstance
	 * @param createTime
	 * @return
	 * @throws Exception
	 */
	public Date getOverTime(FlowInstance flowInstance, Date createTime) throws Exception {
		// Returns the deadline as createTime plus the limit, or null when the node has no time
		// limit.
		Calendar createCal = Calendar.getInstance();
		createCal.setTime(createTime);

		// limitType 0 or less gives null, and a value above 2 leaves delayCal null too.
		if (limitType > 0) {
			int min = 0;
			Date delayCal = null;
			switch (limitType) {
				case 1: // 定时限制
					// Minutes to seconds: timeSlice 30 gives 1800 seconds after createTime.
					min = timeSlice * 60;
					delayCal = DateTool.addSeconds(createCal, min).getTime();
					break;

				case 2: // 参数限制
					// Here the parameter value comes from the loaded flow instance rather than the
					// DAO; a missing value becomes null.
					String paramValue = java.util.Objects.toString(flowInstance.getParameterValue(timeSlice), null);
					// An unset parameter makes the deadline equal to createTime, matching
					// checkTimeLimit, which treats it as overdue.
					if (StringTool.isEmpty(paramValue)) {
						min = 0;
					} else {
						min = Integer.parseInt(paramValue) * 60;
					}
					delayCal = DateTool.addSeconds(createCal, min).getTime();
					break;

				default:
					min = 0;
					break;
			}
			// DateTool.addSeconds works on the Calendar given to it, and its time becomes the
			// result.
			return delayCal;
		}
		return null;
	}

	/** 获取当前节点的流程打开方式 */
	public String getOpenType() {
		return openType;
	}

	/**
	 * 查询当前节点前一个节点
	 * 
	 * @return ArrayList<FlowNode>
	 */
	public ArrayList getPreNode() {
		// Source nodes of all incoming transitions; a node linked by two transitions appears
		// twice.
		ArrayList nodes = new ArrayList();
		Iterator it = preTrans.entrySet().iterator();
		Map.Entry entry; // 连接线保存了节点id
		FlowTrans trans;
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			trans = (FlowTrans) entry.getValue();
			nodes.add(trans.getFrom());
		}
		return nodes;
	}

	/**
	 * Returns the live list, so callers that change it change this node.
	 */
	public List getCreateForms() {
		return createForms;
	}

	/**
	 * Groups the send-message actors by action; each load starts a new map, so earlier groups are
	 * dropped.
	 */
	private void loadSendMsgActor(List list) throws Exception {
		sendMsgActors = new HashMap();
		List actors;
		FlowSendMsgActor fa;
		FlowSendMsgActorBean model;
		String action;
		for (int i = 0; i < list.size(); i++) {
			model = (FlowSendMsgActorBean) list.get(i);
			fa = FlowSendMsgActor.createInstance(model);
			action = model.getAction();
			// Actors sharing an action keep their order in the bean list.
			if (sendMsgActors.containsKey(action)) {
				actors = (List) sendMsgActors.get(action);
			} else {
				actors = new ArrayList();
				sendMsgActors.put(action, actors);
			}
			actors.add(fa);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param flowInstanceId
	 * @param nodeInstanceId
	 * @param action
	 * @throws Exception
	 */
	public void sendMsg(String flowInstanceId, int nodeInstanceId, String action) throws Exception {
		// Collects distinct, non-empty user ids from every actor registered for the action and
		// saves one user message pointing to this node's default form. An action with no actors
		// sends nothing.
		FlowInstance flowInstance = FlowInstance.load(flowInstanceId);
		// The action must match the value stored by loadSendMsgActor exactly.
		List list = (List) sendMsgActors.get(action);
		if (list != null) {
			List users = new ArrayList();
			FlowSendMsgActor fa;
			String msg = "流程实例通知";
			for (int i = 0; i < list.size(); i++) {
				fa = (FlowSendMsgActor) list.get(i);
				Map actors = fa.getOriginalActors(flowInstance, nodeInstanceId);
				Iterator it = actors.keySet().iterator();
				while (it.hasNext()) {
					String userId = (String) it.next();
					// Duplicates are dropped with List.contains, so a user named by several actors
					// gets one message.
					if (!StringTool.isEmpty(userId) && !users.contains(userId)) {
						users.add(userId);
					}
				}
				// Each actor overwrites msg, so the text of the last actor in the list is the one
				// sent.
				msg = fa.getMsg();
			}
			// The link opens the default form; a missing form instance leaves formInstanceId null.
			int flowFormId = this.getDefaultForm();
			String formInstanceId = null;
			FlowFormInstance flowFormInstance = flowInstance.getForm(flowFormId);
			if (flowFormInstance != null) {
				formInstanceId = flowFormInstance.getInstanceId();
			}
			String operUrl = FlowInstanceSession.getFormUrl(flowInstance, nodeInstanceId, flowFormId, formInstanceId, false);
			// The message key joins the two ids as text: "F100" and 7 give "F1007".
			String operId = flowInstanceId + String.valueOf(nodeInstanceId);
			String userIds[] = new String[users.size()];
			users.toArray(userIds);
			Message.saveUserMessage(userIds, flowInstance.replace(msg, nodeInstanceId), operUrl, operId);
		}
	}

	public List getFlowActors() {
		return flowActors;
	}

	/**
	 * @return the embranch
	 */
	public int getEmbranch() {
		return embranch;
	}

	/**
	 * 新的提交工作任务
	 * 
	 * @param flowInstance
	 *            流程实例
	 * @param nodeInstanceId
	 *            节点实例Id
	 * @param toNodes
	 *            要提交到的节点
	 * @param isFreeSubmit
	 *            是否自由流提交
	 * @return 总是返回true
	 * @throws Exception
	 *             无法提交时抛出异常
	 */
	public boolean submitToNext72(FlowInstance flowInstance, int nodeInstanceId, Map toNodes, boolean isFreeSubmit) throws Exception {
		// 流程死锁判断
		List runingNodes = flowInstance.getRunStatusNodeInstanceNew();
		// Guard against a stuck flow, applied only when exactly one node instance is running and
		// the submission is not free: at least one chosen target must pass canStart72, and
		// checkEnd must accept the startable targets. Both checks run before anything changes, so
		// a refusal leaves the instance untouched.
		FlowNodeInstance curNodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		// With more than one node running another branch can still arrive later, so no check is
		// made.
		if (runingNodes.size() == 1 && !isFreeSubmit) {
			Flow flow = flowInstance.getTemplet();
			Iterator it = toNodes.entrySet().iterator();
			boolean canStart = false;
			List<String> canStartNode = new ArrayList<>();
			log.info("流程提交异常判断：要提交到的节点" + toNodes.toString());
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				int flowNodeId = Integer.parseInt((String) entry.getKey());// nodeId
				FlowNode node = flow.getNodeById(flowNodeId);
				// 测试选中的节点,只要有一个满足即可
				boolean result = node.canStart72(flowInstance, nodeInstanceId);
				// Only targets that can start count toward checkEnd.
				if (result) {
					canStart = true;
					canStartNode.add(String.valueOf(flowNodeId));
				}
			}
			if (!canStart) {
				throw new Exception("流程提交失败！无法启动后续节点，否则会造成流程假死！");
			}
			// 判断选择的下级节点，是否可以达到结束
			boolean canEnd = flowInstance.checkEnd(canStartNode);
			// Fails when the startable targets cannot lead to the end of the flow.
			if (!canEnd) {
				throw new Exception("流程提交失败！提交将导致流程无法结束！");
			}
		}
		FlowNodeInstance flowNodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		FlowOperatorManager operatorManager = flowNodeInstance.getOperatorManager();
		// The current instance is submitted only after the guard passes; an unfinished
		// multi-person node returns true below without starting targets.
		boolean complet = this.submit(flowInstance, nodeInstanceId, operatorManager.getCurrentOperator());
		if (complet) {
			// Unlike submitToNext, this path never computes targets itself; an empty map fails
			// after the instance was already submitted.
			if (toNodes != null && !toNodes.isEmpty()) {
				Iterator it = toNodes.entrySet().iterator();
				Flow flow = flowInstance.getTemplet();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					int flowNodeId = Integer.parseInt((String) entry.getKey());// nodeId
					Object submitData = entry.getValue();
					FlowNode node = flow.getNodeById(flowNodeId);
					// An Object[] value carries chosen receivers; any other value means the node's
					// own actors are used.
					if (submitData instanceof Object[]) {
						if (!isFreeSubmit) {
							node.start72(flowInstance, nodeInstanceId, (Object[]) submitData);
						} else {
							// 自由流提交方式
							node.start72ForUFlow(flowInstance, nodeInstanceId, (Object[]) submitData);
						}
					} else {// 没有选定接收人
						if (!isFreeSubmit) {
							node.start72(flowInstance, nodeInstanceId, null);
						} else {
							// 自由流提交方式
							node.start72ForUFlow(flowInstance, nodeInstanceId, null);
						}
					}
				}
				return true;
			} else {
				// Thrown after submit, so the current instance is already complete at this point.
				throw new Exception("无法获取要提交的节点！");
			}
		} else {
			return true;
		}
	}

	/**
	 * 通过前驱节点，测试能否到达本节点
	 * 
	 * @param flowInstance
	 *            流程实例
	 * @param preNodeInstanceId
	 *            前驱节点实例Id
	 * @return 返回该节点测试结果，true表示测试通过
	 */
	public boolean canStart72(FlowInstance flowInstance, int preNodeInstanceId) {
		// 判断汇聚条件
		// 1.获取最新的节点实例
		FlowNodeInstance preNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceId);
		// Dry run of the converge rule that creates and changes nothing: any incoming transition
		// not from the given predecessor's node must already be covered by a predecessor recorded
		// on this node's waiting instance. Under CONVERGE_SINGLE or another value the node can
		// always start.
		FlowNodeInstance nodeInstance = flowInstance.getUnStartInstance(this); // 获取未开始节点
		Iterator it = preTrans.entrySet().iterator();
		// 2.判断需要哪些前驱条件才能启动该流程节点
		if (coverge == CONVERGE_MULTI) {
			// Only enabled incoming transitions are checked.
			log.info("多路聚合");
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				FlowTrans trans = (FlowTrans) entry.getValue();
				if (!trans.isEnabled(flowInstance))
					continue; // 只检查可用的连接
				// The transition from the submitting instance's node is satisfied by this
				// submission itself.
				if (!trans.getFrom().isInstance(preNodeInstance)) { // 不是从当前前驱过来的连接
					// With no waiting instance, no other branch has arrived yet, so the join
					// cannot complete now. Example: C joins A and B, A submits first: the B
					// transition fails and submitToNext72 refuses to submit only to C.
					if (nodeInstance == null) {
						log.info(trans.getFrom().getId() + "->" + trans.getTo().getId() + "不成立");
						return false;
					}
					// 检查已有的未启动实例中是否已经有该连接的前驱
					int[] preIds = nodeInstance.getPreNodeInstanceIds();
					// A previously recorded predecessor from the transition's source satisfies it.
					boolean hasInstance = false;
					for (int i = 0; i < preIds.length; i++) {
						FlowNodeInstance temPreNodeInstance = flowInstance.getFlowNodeInstance(preIds[i]);
						if (trans.getFrom().isInstance(temPreNodeInstance)) {
							hasInstance = true;
							break;
						}
					}
					if (!hasInstance) {
						log.info(trans.getFrom().getId() + "->" + trans.getTo().getId() + "不成立");
						return false;
					}
				}
			}
		} else if (coverge == CONVERGE_ALL) {
			// Same test as above, but every incoming transition counts, enabled or not.
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				FlowTrans trans = (FlowTrans) entry.getValue(); // 连接线
				if (!trans.getFrom().isInstance(preNodeInstance)) { // 不是从当前前驱过来的连接
					if (nodeInstance == null) {
						log.info(trans.getFrom().getId() + "->" + trans.getTo().getId() + "不成立！");
						return false;
					}
					// 检查已有的未启动实例中是否已经有该连接的前驱
					int[] preIds = nodeInstance.getPreNodeInstanceIds();
					boolean hasInstance = false;
					for (int i = 0; i < preIds.length; i++) {
						FlowNodeInstance temPreNodeInstance = flowInstance.getFlowNodeInstance(preIds[i]);
						if (trans.getFrom().isInstance(temPreNodeInstance)) {
							hasInstance = true;
							break;
						}
					}
					if (!hasInstance) {
						log.info(trans.getFrom().getId() + "->" + trans.getTo().getId() + "不成立！");
						return false;
					}
				}
			}
		}
		// Reached when every required transition is covered; the log shows predecessor node id and
		// this node's id.
		log.info(preNodeInstance.getFlowNodeId() + "->" + id + " 可以启动");
		return true;
	}

	/**
	 * 检查运行中的节点能否沿前驱路径到达当前节点
	 * 
	 * @param flowInstance
	 *            流程实例
	 * @param runingNodeIds
	 *            运行中的节点Id
	 * @param path
	 *            已经过的路径
	 * @return 返回结果，true表示通过
	 */
	public boolean checkCanStartWithPath(FlowInstance flowInstance, List<String> runingNodeIds, //
			List<String> path) throws Exception {
		// 如果路径中已经包含本节点，说明出现循环
		if (path.contains(String.valueOf(id)))
			return false;
		// 将本节点主键添加至路径中
		path.add(String.valueOf(id));
		// Backward depth-first search along preTrans: true when a running node can be reached,
		// with path holding the node ids from the starting node to it. A node already on the path
		// returns false to break cycles, and a failed node is taken off again.
		if (runingNodeIds.contains(String.valueOf(id)))
			return true;// 本节点正在运行，是终点
		Iterator it = preTrans.entrySet().iterator(); // 拿前驱条件
		boolean canStart = false;
		// 所有前驱节点的状态测试，只要可以到达，那么表示到达
		while (it.hasNext()) { // 对于前驱节点
			Map.Entry entry = (Map.Entry) it.next(); // 连接线
			FlowTrans trans = (FlowTrans) entry.getValue(); // 连接线
			// The first predecessor that reaches a running node ends the search.
			if (trans.getFrom().checkCanStartWithPath(flowInstance, runingNodeIds, path)) {
				canStart = true;
				break;
			}
		}
		// 如果当前路径通不过，那么将当前节点主键移除
		if (!canStart) {
			// A String argument selects List.remove(Object), removing this id rather than an
			// element by position.
			path.remove(String.valueOf(id));
		}
		return canStart;
	}

	/**
	 * 由前驱引擎启动该流程节点
	 * 
	 * @param flowInstance
	 *            流程实例
	 * @param preNodeInstanceId
	 *            前驱节点实例Id
	 * @return Boolean.FALSE表示不启动本节点 TRUE表示启动了本节点
	 * @throws Exception
	 */
	public Object start72(FlowInstance flowInstance, int preNodeInstanceId, Object[] selectedReceiveIds) throws Exception {
		// 判断汇聚条件
		// 1.获取未启动的节点实例
		Iterator it = preTrans.entrySet().iterator();
		// Same converge logic as start, plus links: each predecessor records this instance as its
		// next, receivers are added on every arrival, and start-up and wait-do creation happen
		// only when the join is complete.
		FlowNodeInstance nodeInstance = flowInstance.getUnStartInstance(this);
		FlowNodeInstance preNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceId);
		boolean hasComplet = true;
		// 2.判断需要哪些前驱条件才能启动该流程节点
		if (coverge == CONVERGE_ALL) { // 需要所有前驱连接通过后才能启动
			if (nodeInstance == null)
				nodeInstance = FlowNodeInstance.create(flowInstance, this); // 实例对象没有提前创建，那么创建
			nodeInstance.addPreNodeInstanceId(preNodeInstanceId);
			// The link is written on every arrival, including ones that leave the instance
			// waiting.
			preNodeInstance.addNextNodeInstanceId(nodeInstance.getNodeInstanceId());
			int[] preNodeInstanceIds = nodeInstance.getPreNodeInstanceIds();
			int len = preNodeInstanceIds.length;
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next(); // 流程连接
				FlowTrans trans = (FlowTrans) entry.getValue();// 以连接开始,判断是否有对应节点实例
				// preNodeInstance is reused as a loop variable from here; the link above already
				// used the submitting instance.
				hasComplet = false;
				for (int i = 0; i < len; i++) {
					preNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceIds[i]);// 查找流程节点实例
					if (trans.getFrom().isInstance(preNodeInstance)) {
						hasComplet = true;
						break;
					}
				}
				if (!hasComplet)
					break;
			}
		} else if (coverge == CONVERGE_MULTI) { // 需要所有可用的前驱连接通过后才能启动
			if (nodeInstance == null)
				nodeInstance = FlowNodeInstance.create(flowInstance, this); // 创建实例，但是还没有运行起来
			nodeInstance.addPreNodeInstanceId(preNodeInstanceId);
			preNodeInstance.addNextNodeInstanceId(nodeInstance.getNodeInstanceId());
			int[] preNodeInstanceIds = nodeInstance.getPreNodeInstanceIds();
			int len = preNodeInstanceIds.length;
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				FlowTrans trans = (FlowTrans) entry.getValue();
				// Disabled incoming transitions do not hold up the join.
				if (trans.isEnabled(flowInstance)) {
					hasComplet = false;
					for (int i = 0; i < len; i++) {
						preNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceIds[i]);
						if (trans.getFrom().isInstance(preNodeInstance)) {
							hasComplet = true;
							break;
						}
					}
					if (!hasComplet)
						break;
				}
			}
		} else if (coverge == CONVERGE_SINGLE) { // 无条件地接通
			// CONVERGE_SINGLE gives each arrival its own new instance.
			nodeInstance = FlowNodeInstance.create(flowInstance, this);
			nodeInstance.addPreNodeInstanceId(preNodeInstanceId);
			preNodeInstance.addNextNodeInstanceId(nodeInstance.getNodeInstanceId());
			hasComplet = true;
		}
		int nodeInstanceId = nodeInstance.getNodeInstanceId();
		// Runs before the completeness check, so a waiting instance gathers receivers from every
		// branch that arrives.
		addReceiver72(flowInstance, nodeInstanceId, selectedReceiveIds); // 设置接收人
		if (hasComplet) {
			// startUp72 is followed by startTask72, which makes wait-do entries only for pending
			// nodes.
			nodeInstance.startUp72(2); // 启动当前节点实例
			startTask72(flowInstance, nodeInstanceId);
		}
		return (hasComplet) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * 用于自由流的提交方式，使用新的提交方式
	 * 
	 * @param flowInstance
	 * @param preNodeInstanceId
	 * @param selectedReceiveIds
	 * @return
	 * @throws Exception
	 */
	public Object start72ForUFlow(FlowInstance flowInstance, int preNodeInstanceId, Object[] selectedReceiveIds) throws Exception {
		// 1.获取节点实例
		FlowNodeInstance preNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceId);
		// Free-flow start: no converge check, so the node starts on the first arrival, reusing a
		// waiting instance if one exists.
		FlowNodeInstance nodeInstance = flowInstance.getUnStartInstance(this);
		if (nodeInstance == null) {
			nodeInstance = FlowNodeInstance.create(flowInstance, this); // 实例对象没有提前创建，那么创建
		}
		int nodeInstanceId = nodeInstance.getNodeInstanceId();
		nodeInstance.addPreNodeInstanceId(preNodeInstanceId);
		preNodeInstance.addNextNodeInstanceId(nodeInstanceId);
		// Receivers are added before start-up, as in start72.
		addReceiver72(flowInstance, nodeInstanceId, selectedReceiveIds);
		nodeInstance.startUp72(2);
		// 启动待办
		startTask72(flowInstance, nodeInstanceId);
		return Boolean.TRUE;
	}

	/**
	 * 设置接收人
	 * 
	 * @param flowInstance
	 * @param nodeInstanceId
	 * @param selectedReceiveIds
	 * @throws Exception
	 */
	public void addReceiver72(FlowInstance flowInstance, int nodeInstanceId, Object[] selectedReceiveIds) throws Exception {
		// Works like startTask but goes through FlowNodeInstance.addReceiver72 without the pending
		// flag. An actor with no receivers is accepted only when isNoReciverDeal is true.
		String flowInstanceId = flowInstance.getId();
		FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
		int type = 0;
		FlowActor actor;
		for (Iterator actorsIt = flowActors.iterator();
				actorsIt.hasNext();) {
			actor = (FlowActor) actorsIt.next();
			// Chosen ids replace the actor's own receivers only for FlowActorList actors.
			if (actor instanceof FlowActorList && selectedReceiveIds != null) { // 如果是指派参与者列表并选定了参与人员
				FlowActorList actorList = (FlowActorList) actor;
				BaseObject user;
				int receiverIdsLen = selectedReceiveIds.length;
				if (receiverIdsLen > 0) { // 如果选择了参与者
					if (actorList.isSingleOperator() && receiverIdsLen > 1) { // 只能有一个人操作
						throw new Exception("接收人只能有1个！");
					}
					for (int index = 0; index < receiverIdsLen; index++) {
						type = 0;
						// 接收人类型：0 用户，1 角色，2 组织
						if (selectedReceiveIds[index] instanceof String) {
							user = User.getUser((String) selectedReceiveIds[index]);
						} else if (selectedReceiveIds[index] instanceof BaseObject) {
							user = (BaseObject) selectedReceiveIds[index];
							if (selectedReceiveIds[index] instanceof User) {
								type = 0;
							} else if (selectedReceiveIds[index] instanceof Organize) {
								type = 2;
							} else if (selectedReceiveIds[index] instanceof Role) {
								type = 1;
							}
						} else {
							user = User.getUser((String) selectedReceiveIds[index]);
						}
						nodeInstance.addReceiver72(user, type);
						if (multi) {
							CounterSign counterSign = CounterSign.create(flowInstanceId, nodeInstanceId, flowInstance.getFlowId(), flowInstance.getFlowName(), nodeInstance.getFlowNodeId(), nodeInstance.getFlowNodeName(), user.getId(), type);
							nodeInstance.addCounterSigns(counterSign);
						}
					}
				} else {
					throw new Exception("您必须选择流程实例的接收人员！");
				}
			} else {
				// An empty map passes when no-receiver handling is on; the loop below then adds
				// nobody.
				Map agentActors = actor.getActors(flowInstance, nodeInstanceId, id);
				// 配置了无接收人处理时，允许接收人为空
				if (isNoReciverDeal() || agentActors.size() > 0) {
					BaseObject user;
					Iterator usersIt = agentActors.entrySet().iterator();
					while (usersIt.hasNext()) {
						Map.Entry entry = (Map.Entry) usersIt.next();
						user = (BaseObject) entry.getValue();
						String userId = user.getId();
						if (user instanceof User) {
							type = 0;
						} else if (user instanceof Organize) {
							type = 2;
						} else if (user instanceof Role) {
							type = 1;
						} else {
							type = 0;
						}
						nodeInstance.addReceiver72(user, type);
						if (multi) { // 多人操作
							CounterSign counterSign = CounterSign.create(flowInstanceId, nodeInstanceId, flowInstance.getFlowId(), flowInstance.getFlowName(), nodeInstance.getFlowNodeId(), nodeInstance.getFlowNodeName(), userId, type);
							nodeInstance.addCounterSigns(counterSign);
						}
					}
				} else {
					throw new Exception("流程实例没有接收人员！");
				}
			}
		}
	}

	/**
	 * 启动待办
	 * 
	 * @param flowInstance
	 * @param nodeInstanceId
	 * @throws Exception
	 */
	public void startTask72(FlowInstance flowInstance, int nodeInstanceId) throws Exception {
		// Non-pending nodes get no wait-do entries.
		if (pending) {
			FlowNodeInstance nodeInstance = flowInstance.getFlowNodeInstance(nodeInstanceId);
			nodeInstance.startTask72();
		}
	}

	/**
	 * 退回到指定的节点
	 * 
	 * @param flowInstance
	 *            流程实例
	 * @param nodeInstance
	 *            当前运行的流程节点
	 * @param toNodes
	 *            退回到的节点
	 * @param reson
	 *            退回原因
	 * @return 最后一个退回节点的启动结果
	 * @throws Exception
	 */
	public Object untreadToNext72(FlowInstance flowInstance, FlowNodeInstance nodeInstance, Map toNodes, String reson) throws Exception {
		// Keys in toNodes come in two forms: a node id with a FlowNodeInstance value, or
		// "nodeId,nodeInstanceId" with an Object[] of receivers. The method gathers everything
		// downstream of the targets, rejects targets that lie downstream of one another, closes
		// the downstream instances and restarts each target; it returns the last target's result,
		// or null when nothing was restarted.
		Object result = null;
		Map<String, FlowNodeInstance> nextNodeInstancesHasUntread = new HashMap<>();
		Map<String, FlowNodeInstance> nextNodeInstances = new HashMap<>();
		// 收集所有退回节点的后续节点实例
		Iterator itTo1 = toNodes.entrySet().iterator();
		// getNextNodeInstances fills both maps: nextNodeInstances with every downstream instance
		// and nextNodeInstancesHasUntread for dealForUntread.
		while (itTo1.hasNext()) {
			Map.Entry<String, Object> entry = (Map.Entry) itTo1.next();
			String nodeId_nodeInstanceId = entry.getKey();
			Object obj = entry.getValue();
			if (obj instanceof FlowNodeInstance) {
				flowInstance.getNextNodeInstances((FlowNodeInstance) obj, //
						nextNodeInstancesHasUntread, nextNodeInstances);
			} else {
				// Example: "12,345" means node 12, instance 345; a key without exactly one comma
				// is rejected.
				String[] idArr = nodeId_nodeInstanceId.split(",");
				if (!(idArr.length == 2)) {
					throw new Exception("退回异常，无法获取要退回的流程节点实例！");
				}
				FlowNodeInstance nodeIns = flowInstance.getFlowNodeInstance(Integer.valueOf(idArr[1]));
				flowInstance.getNextNodeInstances(nodeIns, //
						nextNodeInstancesHasUntread, nextNodeInstances);
			}
		}
		// 检查，要退回的节点中是否有一个是另一个的前驱
		Iterator itTo2 = toNodes.entrySet().iterator();
		// A target that is itself downstream of another target would be closed by the other's
		// return, so the whole request fails.
		while (itTo2.hasNext()) {
			Map.Entry<String, Object> entry = (Map.Entry) itTo2.next();
			String nodeId_nodeInstanceId = entry.getKey();
			Object obj = entry.getValue();
			if (obj instanceof FlowNodeInstance) {
				if (nextNodeInstances.containsKey(((FlowNodeInstance) obj).getId())) {
					throw new Exception("退回异常，要退回的节点中一个是另一个的前驱节点！");
				}
			} else {
				String[] idArr = nodeId_nodeInstanceId.split(",");
				if (!(idArr.length == 2)) {
					throw new Exception("退回异常，无法获取要退回的流程节点实例！");
				}
				if (nextNodeInstances.containsKey(idArr[1])) {
					throw new Exception("退回异常，要退回的节点中一个是另一个的前驱节点！");
				}
			}
		}
		// 结束或终止后续节点实例
		Iterator itTo3 = nextNodeInstances.entrySet().iterator();
		// Every downstream instance is closed before any target restarts, so restarted targets do
		// not meet running successors.
		while (itTo3.hasNext()) {
			Map.Entry<String, FlowNodeInstance> entry = (Map.Entry) itTo3.next();
			FlowNodeInstance nodeIns = entry.getValue();
			if (nodeIns.getRunStatus() == FlowInstance.RUNSTATUS_CURRENT) { // 运行中
				FlowOperatorManager operatorManager = nodeIns.getOperatorManager();
				FlowOperator operator = operatorManager.getCurrentOperator();// 获取用户信息
				Date operEnd = new Date();
				if (operator != null) {
					// 设置当前节点的处理时间
					operator.setEndTime(operEnd);
				}
				// 当前节点自身为退回结束，其他节点为退回终止
				if (nodeInstance.getId() == nodeIns.getId()) {
					// The instance that asked for the return finishes with the untread status;
					// other running instances are terminated.
					nodeIns.complet72(FlowNodeInstance.RUNSTATUSNODE_STOP_UNTREAD);
				} else {
					nodeIns.terminate72(FlowNodeInstance.RUNSTATUSNODE_TERMINATE_UNTREAD);
				}
				nodeIns.addNotes("退回：");
				nodeIns.addNotes(reson);
				nodeIns.addNotes("  ");
			}
			// 未启动的后续节点实例也终止
			if (nodeIns.getRunStatus() == FlowInstance.RUNSTATUS_UNSTART) {
				// Waiting instances are terminated as well, so they cannot be joined later.
				nodeIns.terminate72(FlowNodeInstance.RUNSTATUSNODE_TERMINATE_UNTREAD);
			}
			// 为前驱节点为多个的情况保留实例
			dealForUntread(flowInstance, nodeIns, nextNodeInstancesHasUntread);
		}
		// Each target restarts with the requesting instance as its predecessor and its old
		// instance as the other linked instance.
		if (toNodes != null && !toNodes.isEmpty()) {
			Flow flow = flowInstance.getTemplet();
			Iterator it = toNodes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String nodeId_nodeInstanceId = (String) entry.getKey();
				Object obj = entry.getValue();
				if (obj instanceof FlowNodeInstance) {
					// A FlowNodeInstance value needs a plain node id key; a "12,345" key here
					// would throw on Integer.valueOf.
					FlowNode node = flow.getNodeById(Integer.valueOf(nodeId_nodeInstanceId));
					result = node.startForUntread72(flowInstance, nodeInstance.getNodeInstanceId(), (FlowNodeInstance) obj, reson, null);
				} else {
					String[] idArr = nodeId_nodeInstanceId.split(",");
					// Malformed keys are skipped here, though the checks above have already thrown
					// for them.
					if (idArr.length == 2) {
						FlowNode node = flow.getNodeById(Integer.valueOf(idArr[0]));
						FlowNodeInstance vPreNodeInstance = flowInstance.getFlowNodeInstance(Integer.valueOf(idArr[1]));
						result = node.startForUntread72(flowInstance, nodeInstance.getNodeInstanceId(), vPreNodeInstance, reson, (Object[]) obj);
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Collects return targets for the requesting instance and builds the selection tree; tree ids
	 * take the form "nodeId,nodeInstanceId", which untreadToNext72 expects. Returns null when only
	 * one target with unchanged operators is found.
	 */
	public List getUntreadNodes72(FlowInstance flowInstance, FlowNodeInstance nodeInstance, Map nodes) throws Exception {
		// Direct predecessors come first; each must pass canUntread, which also checks every
		// instance after it.
		int[] preNodeInsIds = nodeInstance.getPreNodeInstanceIds72(); // 获取前驱节点实例
		for (int preNodeInsId : preNodeInsIds) {
			FlowNodeInstance preNodeIns = flowInstance.getFlowNodeInstance(preNodeInsId);
			// 不能退回的跳过
			if (!canUntread(flowInstance, preNodeIns))
				continue;
			// Keyed by node id, so a later instance of the same node replaces an earlier one.
			String preNodeId = String.valueOf(preNodeIns.getFlowNodeId());
			nodes.put(preNodeId, preNodeIns);
		}
		// 获取退回连接指向的节点
		if (untreadTrans != null && untreadTrans.size() > 0) {
			// Untread transitions add the latest instance of their target node, but only when it
			// lies before the requesting instance.
			List nodeInstances = new ArrayList();
			Iterator it = untreadTrans.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				FlowTrans trans = (FlowTrans) entry.getValue();
				FlowNode node = trans.getTo();
				FlowNodeInstance nodeIns = flowInstance.getLastNodeInstance(node);
				if (nodeIns == null)
					continue;
				// 此处，必须是前驱节点判断
				if (!flowInstance.isPreNodeIns(nodeIns.getNodeInstanceId(), nodeInstance.getNodeInstanceId()))
					continue;
				// 不能退回的跳过
				if (!canUntread(flowInstance, nodeIns))
					continue;
				// An entry here replaces a direct predecessor of the same node.
				String nodeId = String.valueOf(nodeIns.getFlowNodeId());
				nodes.put(nodeId, nodeIns);
			}
		}
		// No qualifying target ends the return with an exception.
		if (nodes == null || nodes.isEmpty()) {
			throw new Exception("没有找到要退回的节点！");
		}
		boolean needSelectNode = false;
		boolean needSelectActor = false;
		// 是否弹出树供选择
		if (nodes.size() > 1) {
			needSelectNode = true;
		} else {
			needSelectNode = false;
		}
		List flowNodes = new ArrayList();
		TreeMap orderUsers = new TreeMap();
		int nodeIndex = 0;
		for (Iterator it = nodes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowNodeInstance preNodeInstance = (FlowNodeInstance) entry.getValue();
			// The key is the node id; the value is the instance being returned to.
			FlowNode node = flowInstance.getTemplet().getNodeById(Integer.parseInt((String) entry.getKey()));
			// 树上显示的节点ID：节点ID,节点实例ID
			String nodeId = String.valueOf(node.getId()) + "," + preNodeInstance.getNodeInstanceId();
			// 3.获取参与人员
			Map users = node.getReceivers(flowInstance, preNodeInstance.getNodeInstanceId());
			// The tree id "12,345" joins node 12 with instance 345, so the return goes to that
			// exact instance.
			TreeNodeBean treeNode = new TreeNodeBean();
			treeNode.setTableId("FlowNode");
			treeNode.setText(node.getName());
			treeNode.setObjectId(nodeId);
			treeNode.setId(nodeId);
			treeNode.setExpanded(true);
			treeNode.setIconSrc(icon);
			treeNode.setGetData(true);
			treeNode.setChecked(!needSelectNode);
			treeNode.setDisabled(!needSelectNode);
			if (users != null) {
				// 检查退回到的节点实例的处理人是否已经不在参与者范围内，不在时需要显示人员供选择
				boolean userHasDel = false;
				List untreadToNodeInstances = flowInstance.getNodeInstance(node);
				FlowNodeInstance untreadToNodeInstance;
				for (Iterator preNodeInstancesIt = untreadToNodeInstances.iterator();
						preNodeInstancesIt.hasNext();) {
					untreadToNodeInstance = (FlowNodeInstance) preNodeInstancesIt.next();
					if (untreadToNodeInstance.getFlowNodeId() == node.getId()) {
						// 检验该实例的处理者是否仍在参与者中
						Map operators = untreadToNodeInstance.getOperatorManager().getOperators();
						Iterator operatorsIt = operators.keySet().iterator();
						String oldUserId;
						while (!userHasDel && operatorsIt.hasNext()) {
							userHasDel = true;
							oldUserId = (String) operatorsIt.next();
							// 获取节点的参与者，检验原处理人员
							List actors = node.getFlowActors();
							for (int i = 0; i < actors.size(); i++) {
								if (actors.get(i) instanceof FlowActorList) {
									// The final actors are evaluated for the requesting instance,
									// not for the instance being returned to.
									Map finalUser = ((FlowActorList) actors.get(i)).getFinalActors(flowInstance, nodeInstance.getNodeInstanceId(), node.getId());
									// 如果处理用户被找到，那么不用再往下找了，跳出
									if (finalUser.containsKey(oldUserId)) {
										userHasDel = false;
										break;
									}
									// 如果配置了无接收人处理,并且找不到用户
									if (finalUser.size() == 0 && node.isNoReciverDeal()) {
										// A node that accepts no receivers and whose list is now
										// empty counts as unchanged, so no pick is forced.
										userHasDel = false;
										break;
									}
								} else {
									// 如果处理用户被找到，那么不用再往下找了，跳出
									if (users.containsKey(oldUserId)) {
										userHasDel = false;
										break;
									}
								}
							}
						}
					}
					// 一个节点找到，即可
					if (userHasDel)
						break;
				}
				if (userHasDel) {
					orderUsers.clear();
					Iterator usersIt = users.entrySet().iterator();
					while (usersIt.hasNext()) {
						Map.Entry usersEntry = (Map.Entry) usersIt.next();
						BaseObject user = (BaseObject) usersEntry.getValue();
						orderUsers.put(StringTool.leftPad(user.getShowOrder() + "", 10, '0') + user.getId(), user);
					}
					needSelectActor = true;
					TreeNodeBean[] userNodes = new TreeNodeBean[users.size()];
					Iterator tempIt = orderUsers.keySet().iterator();
					int i = 0;
					while (tempIt.hasNext()) {
						BaseObject user = (BaseObject) orderUsers.get(tempIt.next());
						String userId = user.getId();
						TreeNodeBean userNode = new TreeNodeBean();
						userNode.setText(user.getName());
						userNode.setObjectId(userId);
						userNode.attachField.put("SHOWORDER", "" + user.getShowOrder());
						if (user instanceof User) {
							User userObj = (User) user;
							userNode.setTableId("User");
							userNode.setIconSrc(User.icon);
							// 增加角色等属性
							userNode.attachField.put("DEPTID", userObj.getDeptId());
							userNode.attachField.put("DEPTNAME", userObj.getDeptName());
							userNode.attachField.put("COMPID", userObj.getCompId());
							userNode.attachField.put("COMPNAME", userObj.getCompName());
							userNode.attachField.put("CODE", userObj.getCode());
							userNode.attachField.put("ROLES", userObj.getRoles());
						} else if (user instanceof Organize) {
							userNode.setTableId("Organize");
							userNode.setIconSrc(Organize.icon);
						} else if (user instanceof Role) {
							userNode.setTableId("Role");
							userNode.setIconSrc(Role.icon);
						}
						userNode.setId(nodeId + userId);
						userNode.setParentId(nodeId);
						userNode.setParentObjectId(nodeId);
						userNode.setExpanded(false);
						userNode.setGetData(true);
						userNodes[i++] = userNode;
					}
					treeNode.setChilds(userNodes);
				} else {
					needSelectActor = false;
				}
			}
			flowNodes.add(treeNode);
			nodeIndex++;
		}
		if (needSelectNode || needSelectActor) {
			return flowNodes;
		} else {
			return null;
		}
	}

	/**
	 * 自动退回时获取退回节点，只取前驱节点
	 * 
	 * @return
	 * @throws Exception
	 */
	public List getUntreadNodes72ByAuto(FlowInstance flowInstance, FlowNodeInstance nodeInstance, Map nodes) throws Exception {
		// Automatic variant: only direct predecessors are candidates and untread transitions are
		// ignored. A non-null result means a person would have to choose, and the reason is
		// logged.
		int[] preNodeInsIds = nodeInstance.getPreNodeInstanceIds72(); // 获取前驱节点实例
		for (int preNodeInsId : preNodeInsIds) {
			FlowNodeInstance preNodeIns = flowInstance.getFlowNodeInstance(preNodeInsId);
			// 不能退回的跳过
			if (!canUntread(flowInstance, preNodeIns))
				continue;
			String preNodeId = String.valueOf(preNodeIns.getFlowNodeId());
			nodes.put(preNodeId, preNodeIns);
		}
		if (nodes == null || nodes.isEmpty()) {
			throw new Exception("没有找到要退回的节点！");
		}
		boolean needSelectNode = false;
		boolean needSelectActor = false;
		// 是否弹出树供选择
		if (nodes.size() > 1) {
			needSelectNode = true;
		} else {
			needSelectNode = false;
		}
		List flowNodes = new ArrayList();
		TreeMap orderUsers = new TreeMap();
		int nodeIndex = 0;
		for (Iterator it = nodes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowNodeInstance preNodeInstance = (FlowNodeInstance) entry.getValue();
			FlowNode node = flowInstance.getTemplet().getNodeById(Integer.parseInt((String) entry.getKey()));
			// 树上显示的节点ID：节点ID,节点实例ID
			String nodeId = String.valueOf(node.getId()) + "," + preNodeInstance.getNodeInstanceId();
			// 3.获取参与人员
			Map users = node.getReceivers(flowInstance, preNodeInstance.getNodeInstanceId());
			TreeNodeBean treeNode = new TreeNodeBean();
			treeNode.setTableId("FlowNode");
			treeNode.setText(node.getName());
			treeNode.setObjectId(nodeId);
			treeNode.setId(nodeId);
			treeNode.setExpanded(true);
			treeNode.setIconSrc(icon);
			treeNode.setGetData(true);
			treeNode.setChecked(!needSelectNode);
			treeNode.setDisabled(!needSelectNode);
			if (users != null) {
				// 检查退回到的节点实例的处理人是否已经不在参与者范围内，不在时需要显示人员供选择
				boolean userHasDel = false;
				List untreadToNodeInstances = flowInstance.getNodeInstance(node);
				FlowNodeInstance untreadToNodeInstance;
				for (Iterator preNodeInstancesIt = untreadToNodeInstances.iterator();
						preNodeInstancesIt.hasNext();) {
					untreadToNodeInstance = (FlowNodeInstance) preNodeInstancesIt.next();
					if (untreadToNodeInstance.getFlowNodeId() == node.getId()) {
						// 检验该实例的处理者是否仍在参与者中
						Map operators = untreadToNodeInstance.getOperatorManager().getOperators();
						Iterator operatorsIt = operators.keySet().iterator();
						String oldUserId;
						while (!userHasDel && operatorsIt.hasNext()) {
							userHasDel = true;
							oldUserId = (String) operatorsIt.next();
							// 获取节点的参与者，检验原处理人员
							List actors = node.getFlowActors();
							for (int i = 0; i < actors.size(); i++) {
								if (actors.get(i) instanceof FlowActorList) {
									Map finalUser = ((FlowActorList) actors.get(i)).getFinalActors(flowInstance, nodeInstance.getNodeInstanceId(), node.getId());
									// 如果处理用户被找到，那么不用再往下找了，跳出
									if (finalUser.containsKey(oldUserId)) {
										userHasDel = false;
										break;
									}
									// 如果配置了无接收人处理,并且找不到用户
									if (finalUser.size() == 0 && node.isNoReciverDeal()) {
										userHasDel = false;
										break;
									}
								} else {
									// 如果处理用户被找到，那么不用再往下找了，跳出
									if (users.containsKey(oldUserId)) {
										userHasDel = false;
										break;
									}
								}
							}
						}
					}
					// 一个节点找到，即可
					if (userHasDel)
						break;
				}
				if (userHasDel) {
					orderUsers.clear();
					Iterator usersIt = users.entrySet().iterator();
					while (usersIt.hasNext()) {
						Map.Entry usersEntry = (Map.Entry) usersIt.next();
						BaseObject user = (BaseObject) usersEntry.getValue();
						orderUsers.put(StringTool.leftPad(user.getShowOrder() + "", 10, '0') + user.getId(), user);
					}
					needSelectActor = true;
					TreeNodeBean[] userNodes = new TreeNodeBean[users.size()];
					Iterator tempIt = orderUsers.keySet().iterator();
					int i = 0;
					while (tempIt.hasNext()) {
						BaseObject user = (BaseObject) orderUsers.get(tempIt.next());
						String userId = user.getId();
						TreeNodeBean userNode = new TreeNodeBean();
						userNode.setText(user.getName());
						userNode.setObjectId(userId);
						userNode.attachField.put("SHOWORDER", "" + user.getShowOrder());
						if (user instanceof User) {
							User userObj = (User) user;
							userNode.setTableId("User");
							userNode.setIconSrc(User.icon);
							// 增加角色等属性
							userNode.attachField.put("DEPTID", userObj.getDeptId());
							userNode.attachField.put("DEPTNAME", userObj.getDeptName());
							userNode.attachField.put("COMPID", userObj.getCompId());
							userNode.attachField.put("COMPNAME", userObj.getCompName());
							userNode.attachField.put("CODE", userObj.getCode());
							userNode.attachField.put("ROLES", userObj.getRoles());
						} else if (user instanceof Organize) {
							userNode.setTableId("Organize");
							userNode.setIconSrc(Organize.icon);
						} else if (user instanceof Role) {
							userNode.setTableId("Role");
							userNode.setIconSrc(Role.icon);
						}
						userNode.setId(nodeId + userId);
						userNode.setParentId(nodeId);
						userNode.setParentObjectId(nodeId);
						userNode.setExpanded(false);
						userNode.setGetData(true);
						userNodes[i++] = userNode;
					}
					treeNode.setChilds(userNodes);
				} else {
					needSelectActor = false;
				}
			}
			flowNodes.add(treeNode);
			nodeIndex++;
		}
		// Automatic return cannot ask anyone, so a needed node or receiver choice is logged before
		// the tree is returned.
		if (needSelectNode || needSelectActor) {
			if (needSelectNode)
				log.info("流程在执行自动退回时，需要选择节点导致自动退回失败。");
			if (needSelectActor)
				log.info("流程在执行自动退回时，需要选择人员导致自动退回失败。");
			return flowNodes;
		} else {
			return null;
		}
	}

	/**
	 * 检测是否允许退回
	 * 
	 * @param flowInstance
	 * @param nodeInstance
	 * @return
	 */
	private boolean canUntread(FlowInstance flowInstance, FlowNodeInstance nodeInstance) {
		// 当前节点处于“运行中”状态，可以退回
		if (nodeInstance.getRunStatus() == FlowInstance.RUNSTATUS_CURRENT)
			return true;
		// 判断本节点是否允许退回
		boolean canUntread = nodeInstance.canUntread();
		// A running instance can always be returned to; any other instance must allow it itself
		// and, recursively, so must every instance after it. Example: A done and allowed, then B
		// done and not allowed, then C running: checking A fails at B.
		if (!canUntread) {
			return false;
		} else {
			// 所有后续节点都必须可以退回
			List<Integer> nextNodeInstances = nodeInstance.getNextNodeInstanceIds();
			// Each next instance is checked in turn, and the first refusal stops the loop.
			for (int i : nextNodeInstances) {
				// 取得每个后续节点实例
				FlowNodeInstance nextNodeInstance = flowInstance.getFlowNodeInstance(i);
				// The recursion follows next links until it reaches running instances or refusals.
				canUntread = canUntread && canUntread(flowInstance, nextNodeInstance);
				if (!canUntread) // 有一个不能退回，那么都不能退回
					break;
			}
		}
		return canUntread;
	}

	/**
	 * 被退回的节点，根据情况为后续的退回创建虚拟节点实例
	 * 
	 * @param flowNodeInstance
	 *            当前节点被退回
	 * @param nextNodeInstances
	 *            退回节点的逻辑后续节点词典
	 * @throws Exception
	 */
	protected void dealForUntread(FlowInstance flowInstance, FlowNodeInstance flowNodeInstance, //
			Map<String, FlowNodeInstance> nextNodeInstances) throws Exception {
		// 需要记录到新实例上的前驱节点
		List<Integer> needCreate = new ArrayList<>();
		// 获得退回节点的前驱节点数据
		int[] preIds = flowNodeInstance.getPreNodeInstanceIds72();
		// For a downstream instance being closed, keeps its arrivals from branches outside the
		// return by giving a new instance of the same node those predecessors. Example: D has
		// predecessors [b1, c1] and only b1 is in the returned set, so a new D instance starts
		// with [c1].
		Flow flow = flowInstance.getTemplet();
		FlowNode node = flow.getNodeById(flowNodeInstance.getFlowNodeId());
		for (int preId : preIds) { // 对于每个前驱节点
			// 不在退回范围内的前驱，需要保留
			if (!nextNodeInstances.containsKey(String.valueOf(preId))) {
				// The map is keyed by instance id as text, so each predecessor id is converted
				// before lookup.
				needCreate.add(preId);
			}
		}
		// 为保留的前驱创建新的节点实例
		if (needCreate.size() > 0) {
			// Created only when some predecessor survives; with none the node gets no new
			// instance.
			FlowNodeInstance vNextNodeInstance = FlowNodeInstance.create(flowInstance, node);
			// Marked with the untread start status.
			vNextNodeInstance.setRunStatusNoteStart(FlowNodeInstance.RUNSTATUSNODE_START_UNTREAD);
			for (int i : needCreate) {
				vNextNodeInstance.addPreNodeInstanceId(i);
			}
			// The closed instance records the new one through setvNextNodeInstanceId.
			flowNodeInstance.setvNextNodeInstanceId(vNextNodeInstance.getNodeInstanceId());
		}
		// Runs whether or not a new instance was created.
		flowNodeInstance.addCallBackMessage();
	}

	/**
	 * Restarts this node after a return: reuses or creates a waiting instance, links it to the
	 * requesting instance and to its old instance vPreNodeInstance, marks the old one as returned,
	 * then copies operators (and counter-signs on multi-person nodes) before starting it in
	 * untread mode. vPreNodeInstance must not be null.
	 */
	public Object startForUntread72(FlowInstance flowInstance, int preNodeInstanceId, FlowNodeInstance vPreNodeInstance, String reson, Object[] selectedReceiveIds) throws Exception {
		// 获取前驱节点实例
		FlowNodeInstance pNodeInstance = flowInstance.getFlowNodeInstance(preNodeInstanceId);
		FlowNodeInstance nodeInstance = flowInstance.getUnStartInstance(this); // 获取未开始节点,没有则创建节点
		if (nodeInstance == null)
			nodeInstance = FlowNodeInstance.create(flowInstance, this);
		String flowInstanceId = flowInstance.getId(); //获取流程实例ID
		int nodeInstanceId = nodeInstance.getNodeInstanceId(); //获取节点实例ID
		nodeInstance.addPreNodeInstanceId(preNodeInstanceId); //新增前驱节点
		nodeInstance.setRunStatusNoteStart(FlowNodeInstance.RUNSTATUSNODE_START_UNTREAD);
		nodeInstance.setvPreNodeInstanceId(vPreNodeInstance.getNodeInstanceId()); //设置前驱节点id
		vPreNodeInstance.setvNextNodeInstanceId(nodeInstance.getNodeInstanceId());//设置后续节点id
		nodeInstance.setUntreadReason(reson); //设置退回原因
		vPreNodeInstance.untread();
		vPreNodeInstance.addNotes("被");
		if (User.getCurrentUser() != null) {
			vPreNodeInstance.addNotes(User.getCurrentUser().getName());
		}
		vPreNodeInstance.addNotes("退回：");
		vPreNodeInstance.addNotes(reson); //记录退回原因
		vPreNodeInstance.addNotes("  ");
		nodeInstance.copyOperator(vPreNodeInstance, true, reson, selectedReceiveIds); //拷贝处理人信息
		if (multi) {
			// 复制会签信息
			List counterSigns = CounterSign.copy(flowInstanceId, vPreNodeInstance.getNodeInstanceId(), nodeInstanceId);
			for (int i = 0; i < counterSigns.size(); i++) {
				nodeInstance.addCounterSigns((CounterSign) counterSigns.get(i));
			}
		}
		// 启动当前节点实例
		nodeInstance.startUpUntread();
		return Boolean.TRUE;
	}

	/**
	 * Restarts this node when work is called back: links the new or waiting instance to
	 * vPerNodeIns, notes the call-back, copies receivers and, for multi-person nodes,
	 * counter-signs, then starts it with startCallback(4).
	 */
	public boolean startForCallBack72(FlowInstance flowInstance, //
			FlowNodeInstance vPerNodeIns) throws Exception {
		FlowNodeInstance nodeInstance = flowInstance.getUnStartInstance(this); // 获取未开始节点,没有则创建节点
		if (nodeInstance == null)
			nodeInstance = FlowNodeInstance.create(flowInstance, this);
		// The call-back flag is set before receivers are copied and the instance is started.
		nodeInstance.setCallBack(true);
		nodeInstance.setvPreNodeInstanceId(vPerNodeIns.getNodeInstanceId()); //设置前驱节点id
		vPerNodeIns.setvNextNodeInstanceId(nodeInstance.getNodeInstanceId());// 设置后续节点id
		vPerNodeIns.addNotes("被");
		if (User.getCurrentUser() != null) {
			vPerNodeIns.addNotes(User.getCurrentUser().getName());
		}
		vPerNodeIns.addNotes("撤回！    ");
		// Receivers are copied as they were; no new choice is offered.
		nodeInstance.copyReceiver(vPerNodeIns);
		if (multi) {
			// 复制会签信息
			List counterSigns = CounterSign.copy(flowInstance.getId(), vPerNodeIns.getNodeInstanceId(), nodeInstance.getNodeInstanceId());
			for (int i = 0; i < counterSigns.size(); i++) {
				nodeInstance.addCounterSigns((CounterSign) counterSigns.get(i));
			}
		}
		// Starts the instance with the fixed argument 4.
		nodeInstance.startCallback(4);
		return true;
	}

	public boolean isMulti() {
		return multi;
	}

	/**
	 * Revives a finished node: the current user must have operated vPerNodeIns and must still be
	 * among this node's receivers; either failure throws before anything changes.
	 */
	public boolean startForEnd2Run(FlowInstance flowInstance, FlowNodeInstance vPerNodeIns) throws Exception {
		// 得到当前用户
		User curruser = User.getCurrentUser();
		if (curruser == null) {
			throw new Exception("无法获取当前用户信息！");
		}
		// 当前用户是否是该节点的处理人
		if (!vPerNodeIns.getOperatorManager().getOperators().containsKey(curruser.getId())) {
			throw new Exception("当前用户不是该节点的处理人，没有该节点的复活权限！");
		}
		//当前节点的接收人员中是否存在当前用户
		if (!getReceivers(flowInstance, vPerNodeIns.getNodeInstanceId()).containsKey(curruser.getId())) {
			throw new Exception("当前用户已没有该节点的处理权限，无法执行复活操作！");
		}
		// 获取当前节点的未开始实例，没有则创建
		FlowNodeInstance nodeIns = flowInstance.getUnStartInstance(this);
		// Reuses a waiting instance of this node or creates one, as the other restart methods do.
		if (nodeIns == null) {
			nodeIns = FlowNodeInstance.create(flowInstance, this);
		}
		nodeIns.setvPreNodeInstanceId(vPerNodeIns.getNodeInstanceId());
		vPerNodeIns.setvNextNodeInstanceId(nodeIns.getNodeInstanceId());
		vPerNodeIns.addNotes("被");
		vPerNodeIns.addNotes(curruser.getName());
		vPerNodeIns.addNotes("复活！    ");
		// copyInfo takes its data from the finished instance, and startUp72(4) starts the new one.
		nodeIns.copyInfo(vPerNodeIns);
		nodeIns.startUp72(4);
		return true;
	}

	/**
	 * @return nextTrans,后续节点和连接线
	 */
	public Map getNextTrans() {
		// Returns the live map; changes made by callers affect the successor search.
		return nextTrans;
	}

	/**
	 * @return the type
	 */
	public int getNodeType() {
		return type;
	}

	/**
	 * Changes the icon for every node, because the field is static; user, organisation and role
	 * icons are kept in their own classes.
	 */
	public static void setIcon(String appRoot) {
		icon = appRoot + "/pms/platform/image/folder2.gif";
	}

}
