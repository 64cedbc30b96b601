/*
 * Builds and serves an in-memory model of one workflow definition read through FlowDao: its nodes,
 * transitions, conditions, actors, events, parameters, forms, form variables and per-node
 * settings. getFlow hands out shared objects from Cache keyed by flow id, building and loading a
 * new one on a miss, and afterModify empties that entry so the next getFlow reloads it. load must
 * fill nodes before the loaders that attach data to nodes, because they find nodes by decimal id
 * strings; conditions come before transitions, and forms before form variables. The loaded object
 * answers lookups, evaluates conditions, renders the diagram as HTML in draw and emits a
 * browser-side constructor in toJson. The static flowtype decides whether forms and conditions
 * load at all and how transitions are wired.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.dao.FlowDao;
import com.dormetia.pms.platform.workflow.model.FlowActorBean;
import com.dormetia.pms.platform.workflow.model.FlowBean;
import com.dormetia.pms.platform.workflow.model.FlowCellBean;
import com.dormetia.pms.platform.workflow.model.FlowConditionBean;
import com.dormetia.pms.platform.workflow.model.FlowDomBean;
import com.dormetia.pms.platform.workflow.model.FlowEventBean;
import com.dormetia.pms.platform.workflow.model.FlowFormBean;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeChildBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeParaBean;
import com.dormetia.pms.platform.workflow.model.FlowParameterBean;
import com.dormetia.pms.platform.workflow.model.FlowTransBean;
import com.dormetia.pms.platform.workflow.model.FormVariableBean;
import com.dormetia.pms.platform.workflow.model.FormVariableLimitBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * 流程类
 */
public class Flow extends BaseObject {

	/**
	 * 构造流程对象
	 */
	private Flow() {
	}

	/**
	 * 获取一个流程实例<br>首先从缓存中查找，找到则返回已有对象<br>
	 * 否则new一个对象，并放到缓存中
	 * 
	 * @param flowId
	 *            String 流程编号
	 * @return Flow
	 * @throws Exception
	 */
	public static Flow getFlow(String flowId) throws Exception {
		// A null or empty id returns null without touching the cache, which makes createInstance
		// throw for such a version.
		if (flowId == null || flowId.length() == 0) {
			return null;
		}
		// Fast path without locking; most calls end here on a cache hit.
		Flow flow = (Flow) Cache.instance.get(flowId);
		if (flow == null) {
			synchronized (Cache.instance) {
				// Re-checked under the lock so two threads that miss together build only one
				// object; the second one finds the first one's result.
				flow = (Flow) Cache.instance.get(flowId);
				// In debug mode a miss rebuilds inside the lock even if another thread has just
				// cached an object; a cache hit is still returned without reloading.
				if (Global.isDebug() || flow == null) {
					flow = new Flow();
					// The object is cached only after load completes, so a failing load propagates
					// its exception and leaves nothing in the cache.
					flow.load(flowId);
					Cache.instance.set(flowId, flow);
				}
			}
		}
		return flow;
	}

	/**
	 * 加载流程
	 * 
	 * @param flowId
	 *            String
	 * @throws Exception
	 */
	public void load(String flowId) throws Exception {

		FlowBean model = dao.getFlowBean(flowId);
		this.id = flowId;
		this.flowVersion = model.getFlowVersion();
		this.lastModifyTime = model.getLastModifyTime();
		this.moduleId = model.getModuleId();
		this.showNum = model.getShowNum();
		this.startUpTime = model.getStartUpTime();
		this.terminate = model.getTerminate();
		this.versionId = model.getVersionId();
		this.flowName = model.getFlowName();

		// Conditions load first because loadTrans binds each transition to a condition found in
		// this map.
		this.loadConditions();
		// Nodes must exist before transitions, actors, events, variable limits, node parameters,
		// child flows and interfaces, since each of those is attached to a node looked up in
		// nodes.
		this.loadNodes();
		this.loadTrans();
		this.loadActor();
		this.loadEvents();
		this.loadParameters();
		
		// 加载表单列表
		this.loadForms();
		// 加载节点表单变量关系
		this.loadFormVariable();
		// 加载节点表单变量属性
		this.loadFormVariableLimit();
		this.loadNodeParam();
		// 加载子流程
		this.loadChildFlow();
		// 加载接口
		this.loadInterFace();
	}

	/**
	 * 从数据库中获取节点对象
	 * 
	 * @throws Exception
	 */
	private void loadNodes() throws Exception {
		// 初始化map
		nodes = new HashMap();
		Map map = new HashMap();
		// 从数据库获取节点列表
		map = dao.getFlowNodes(id);

		// The dao's keys are stored unchanged, so getNodeById, which looks up String.valueOf(id),
		// only matches if they are decimal id strings.
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry tempEntry = (Map.Entry) it.next();
			// 获取节点model
			FlowNodeBean model = (FlowNodeBean) tempEntry.getValue();
			// 根据节点类型创建节点对象
			FlowNode fn = FlowNode.createInstance(model);
			// 为节点对象设置属性
			fn.load(model);
			// 将新建对象放到map里
			nodes.put(tempEntry.getKey(), fn);
			// 记录开始节点对象和结束节点对象
			if (fn instanceof FlowNodeStart) {
				// If several start or end nodes exist, the one seen last in HashMap iteration
				// order is kept.
				startNode = fn;
			} else if (fn instanceof FlowNodeEnd) {
				endNode = fn;
			}
		}

	}

	/**
	 * 加载表单列表
	 * 
	 * @throws Exception
	 */
	private void loadForms() throws Exception {
		forms = new HashMap();
		List list = new ArrayList();
		// 表单版才加载表单
		if (flowtype.equals("1")) {
			list = dao.getFlowForms(id);
		}
		FlowForm flowForm;
		for (int i = 0; i < list.size(); i++) {
			FlowFormBean model = (FlowFormBean) list.get(i);
			flowForm = new FlowForm();
			flowForm.load(model);
			// Keyed by the decimal id text, which matches the Integer.toString and Long.toString
			// lookups used by the getFormUrl overloads and getForm.
			forms.put(String.valueOf(model.getId()), flowForm);
			FlowNode createNode = getNodeById(model.getCreateNodeId());
			if (createNode != null) {
				// The creating node records the form id; forms whose creating node id is unknown
				// are kept in forms but linked to no node.
				createNode.addCreateForm(model.getId());
			}
		}
	}

	/**
	 * 加载所有条件
	 */
	private void loadConditions() throws Exception {

		conditions = new HashMap();

		List list = new ArrayList();
		// Gated like loadForms; with no conditions, runCondition returns false for every id and
		// loadTrans binds no condition.
		if (flowtype.equals("1")) {
			list = dao.getFlowConditions(id);
		}
		
		for (int i = 0; i < list.size(); i++) {
			FlowConditionBean model = (FlowConditionBean) list.get(i);
			FlowCondition data = new FlowCondition();

			data.load(model);
			conditions.put(java.lang.Integer.toString(data.getId()), data);
		}
	}

	/**
	 * 加载流程参数
	 * 
	 * @throws Exception
	 */
	private void loadParameters() throws Exception {
		parameters = new HashMap();
		Map map = new HashMap();
		map = dao.getFlowParameter(id);

		// Entries keep the dao's keys, which getParameter(String) uses directly; getParameter(int)
		// instead scans the values by id.
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry tempEntry = (Map.Entry) it.next();
			FlowParameterBean model = (FlowParameterBean) tempEntry.getValue();
			FlowParameter fp = new FlowParameter();
			fp.load(model);
			parameters.put(tempEntry.getKey(), fp);
		}
	}

	/**
	 * Events with nodeId -1 are flow-wide and go into events by event code; any other node id
	 * attaches the event to that node, and events for unknown nodes are dropped.
	 */
	private void loadEvents() throws Exception {
		events = new HashMap();
		List list = new ArrayList();
		list = dao.getFlowEvents(id);
		boolean isSave = false;
		for (int i = 0; i < list.size(); i++) {
			FlowEventBean model = (FlowEventBean) list.get(i);
			FlowEvent data = new FlowEvent();
			data.load(model);
			if (data.getNodeId() != -1) {
				FlowNode node = (FlowNode) nodes.get(String.valueOf(data
						.getNodeId()));
				if (node != null) {
					// 向节点添加事件
					node.addFlowEvent(data);
				}
			} else {
				// 添加全局事件
				events.put(data.getEventCode(), data);
				if ("aftersave".equals(data.getEventCode())) {
					isSave = true;
				}
			}
		}
		// 未配置全局保存后事件时添加默认事件
		if (!isSave) {
			// When no flow-wide aftersave event is configured, a default one is built with fixed
			// ids and action text, so events always holds an aftersave entry after loading.
			FlowEventBean model = new FlowEventBean();
			model.setNodeId(-1);
			model.setEventId(9);
			model.setActionType(0);
			model.setEventCode("aftersave");
			model
					.setAction("[[\"com.dormetia.pms.development.workflow.FlowEvents.afterSave\",\"0\",\"1\"]]");
			FlowEvent data = new FlowEvent();
			data.load(model);
			events.put(data.getEventCode(), data);
		}

	}

	/**
	 * Registers only the flow-wide events, the default aftersave one included, on the given
	 * instance; node-level events stay on their nodes and are not registered here.
	 */
	public void registerEvent(FlowInstance flowInstance) {
		Iterator it = events.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowEvent event = (FlowEvent) entry.getValue();
			event.registerEvent(flowInstance);
		}
	}

	/**
	 * 从数据库中加载流程跳转对象
	 * 
	 * @throws Exception
	 */
	private void loadTrans() throws Exception {
		// 流程跳转map初始化
		trans = new HashMap();

		List list = new ArrayList();
		list = dao.getFlowTrans(id);
		for (int i = 0; i < list.size(); i++) {
			FlowTransBean model = (FlowTransBean) list.get(i);
			FlowTrans data = new FlowTrans();
			data.load(model);

			// The transition's condition id is turned into the same string key used in
			// loadConditions; an unknown id leaves the transition without a condition.
			FlowCondition condition = (FlowCondition) conditions.get(Integer
					.toString(model.getCondition()));
			if (condition != null)
				data.setCondition(condition);

			// Return transitions, and every transition when flowtype is "0", are listed only in
			// the source node's untread list; they get both endpoints but are not added as next or
			// previous transitions.
			if (data.isUntread() || flowtype.equals("0")) {
				FlowNode node = (FlowNode) nodes.get(String.valueOf(model
						.getFrom()));
				if (node != null) {
					node.addUntreadTrans(data);
					data.setFrom(node);
				}
				node = (FlowNode) nodes.get(String.valueOf(model.getTo()));
				if (node != null) {
					data.setTo(node);
				}
			} else {
				// Forward transitions are linked both ways: into the source node's next list and
				// the target node's previous list.
				FlowNode node = (FlowNode) nodes.get(String.valueOf(model
						.getFrom()));
				if (node != null) {
					data.setFrom(node);
					node.addNextTrans(data);
				}
				node = (FlowNode) nodes.get(String.valueOf(model.getTo()));
				if (node != null) {
					data.setTo(node);
					node.addPreTrans(data);
				}
			}
			// Stored even when an endpoint node is missing, so draw can still find it by cell id.
			trans.put(String.valueOf(data.getId()), data);
		}
	}

	/**
	 * 加载表单变量
	 * 
	 * @throws Exception
	 */
	private void loadFormVariable() throws Exception {
		// Must run after loadForms; variables for form ids missing from forms, which is all of
		// them when forms did not load, are dropped.
		List list = dao.getFlowFormVariable(id);
		for (int i = 0; i < list.size(); i++) {
			FormVariableBean model = (FormVariableBean) list.get(i);
			FormVariable fv = new FormVariable();
			fv.load(model);
			FlowForm form = (FlowForm) forms
					.get(String.valueOf(model.getFormId()));
			if (form != null) {
				form.addVariable(fv);
			}
		}
	}

	/**
	 * 加载参与者
	 */
	private void loadActor() throws Exception {
		List list = dao.getFlowActor(id);
		for (int i = 0; i < list.size(); i++) {
			FlowActorBean model = (FlowActorBean) list.get(i);
			// FlowActor.createInstance picks the actor object for the bean; actors whose node id
			// is unknown are discarded.
			FlowActor fa = FlowActor.createInstance(model);
			FlowNode node = (FlowNode) nodes.get(String.valueOf(model
					.getNodeId()));
			if (node != null) {
				node.addFlowActor(fa);
			}
		}
	}

	/**
	 * 加载表单变量属性
	 * 
	 * @throws Exception
	 */
	private void loadFormVariableLimit() throws Exception {
		List list = dao.getFlowFormVariableLimit(id);
		for (int i = 0; i < list.size(); i++) {
			FormVariableLimitBean model = (FormVariableLimitBean) list.get(i);
			FormVariableLimit fvl = new FormVariableLimit();
			fvl.load(model);
			// Limits are per node, not per form, so they load even when no forms were loaded.
			FlowNode node = (FlowNode) nodes.get(String.valueOf(model
					.getNodeId()));
			if (node != null) {
				node.addVariableLimit(fvl);
			}
		}
	}

	/**
	 * 加载节点参数
	 */
	private void loadNodeParam() throws Exception {
		List list = dao.getFlowNodeParam(id);
		for (int i = 0; i < list.size(); i++) {
			FlowNodeParaBean model = (FlowNodeParaBean) list.get(i);
			FlowNode node = (FlowNode) nodes.get(String.valueOf(model
					.getFlowNodeId()));
			if (node != null) {
				// Parameters are stored on the node as name and value pairs.
				node.addParameterValue(model.getParamName(),
						model.getParamValue());
			}
		}
	}

	
	/**
	 * 加载子流程
	 * 
	 * @throws Exception
	 */
	private void loadChildFlow() throws Exception {
		List list = dao.getChildFlow(id);
		for (int i = 0; i < list.size(); i++) {
			FlowNodeChildBean model = (FlowNodeChildBean) list.get(i);
			FlowNode node = (FlowNode) nodes.get(String.valueOf(model
					.getFlowNodeId()));
			// Only nodes of the child-flow type take child-flow settings; rows for other node
			// types are skipped.
			if (node != null && node instanceof FlowNodeChild) {
				((FlowNodeChild) node).loadChildFlow(model);
			}
		}
	}

	/**
	 * 加载接口
	 * 
	 * @throws Exception
	 */
	private void loadInterFace() throws Exception {
		List list = dao.getFlowInterFace(id);
		for (int i = 0; i < list.size(); i++) {
			FlowInterFaceBean model = (FlowInterFaceBean) list.get(i);
			FlowNode node = (FlowNode) nodes.get(String.valueOf(model
					.getFlowNodeId()));
			// Interface rows are applied only to automatic nodes; others are skipped.
			if (node != null && node instanceof FlowNodeAuto) {
				((FlowNodeAuto) node).addInterFace(model);
			}
		}
	}

	/**
	 * 根据流程版本获取Flow对象
	 * 
	 * @param flowVersion
	 *            String
	 * @return Flow
	 * @throws Exception
	 */
	public static Flow getFlowVersion(String flowVersion) throws Exception {
		// Maps a version string to a flow id and goes through the cache; a null or empty id yields
		// null.
		String flowId = dao.getFlowVersionId(flowVersion);
		return getFlow(flowId);
	}

	/**
	 * 创建流程实例对象
	 * 
	 * @param flowVersion
	 *            String
	 * @return FlowInstance
	 * @throws Exception
	 */
	public static FlowInstance createInstance(String flowVersion)
			throws Exception {
		FlowInstance flowInstance = null;
		Flow flow = getFlowVersion(flowVersion);
		// A checked Exception is thrown when no flow can be found for the version, so callers
		// never get a null instance.
		if (flow == null) {
			throw new Exception("未找到可用的流程模板！");
		}
		flowInstance = FlowInstance.create(flow);
		return flowInstance;
	}

	/**
	 * 正常画流程的html（跳转）
	 * 
	 * @param flowInstance
	 *            FlowInstance
	 * @return String
	 * @throws Exception
	 */
	public String draw(FlowInstance flowInstance) throws Exception {
		StringBuffer html = new StringBuffer(2048);
		// TreeMap iterates in ascending key order, so the HTML fragments are appended in the order
		// of the cell keys.
		TreeMap cells = dao.getFlowCell(id);
		Global.getContext().getWriter();
		Iterator it = cells.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowCellBean cell = (FlowCellBean) entry.getValue();
			// Cell types outside the listed cases add nothing to the output.
			switch (cell.getCellType()) {
			// 跳转线
			case FlowCellBean.CELLTYPE_TRANS:
			case FlowCellBean.CELLTYPE_UNTRANS:
				// Each transition cell's id must be present in trans, because the lookup result is
				// dereferenced directly.
				html.append(getTrans(cell.getFlowCellid()).draw(cell,
						flowInstance));
				break;
			// 节点
			case FlowCellBean.CELLTYPE_COMMON:
			case FlowCellBean.CELLTYPE_START:
			case FlowCellBean.CELLTYPE_END:
			case FlowCellBean.CELLTYPE_AUTO:
			case FlowCellBean.CELLTYPE_CHILD:
				// Likewise each node cell's id must name a loaded node.
				html.append(getNodeById(cell.getFlowCellid()).draw(cell,
						flowInstance));
				break;
			// 矩形、标签、直线等图元
			case FlowCellBean.CELLTYPE_RECT:
			case FlowCellBean.CELLTYPE_STATICTEXT:
			case FlowCellBean.CELLTYPE_LINE:
				FlowDom flowDom = FlowDom.getInstance(transToDomBean(cell));
				html.append(flowDom.getHtml());
				break;
			}
		}
		return html.toString();
	}

	/**
	 * Turns corner coordinates into box geometry: x1=10, y1=20, x2=110, y2=50 gives left 10, top
	 * 20, width 100, height 30.
	 */
	private FlowDomBean transToDomBean(FlowCellBean flowCellBean) {
		FlowDomBean flowDomBean = new FlowDomBean();
		flowDomBean.setLeft(flowCellBean.getX1());
		flowDomBean.setTop(flowCellBean.getY1());
		flowDomBean.setWidth(flowCellBean.getX2() - flowCellBean.getX1());
		flowDomBean.setHeight(flowCellBean.getY2() - flowCellBean.getY1());
		flowDomBean.setInnerText(flowCellBean.getCellLabel());
		flowDomBean.setLineWidth(flowCellBean.getLineWidth());

		switch (flowCellBean.getCellType()) {
		case FlowCellBean.CELLTYPE_STATICTEXT:
			flowDomBean.setDomClassName("FlowDomLabel");
			break;
		case FlowCellBean.CELLTYPE_LINE:
			flowDomBean.setDomClassName("FlowDomLine");
			// The colour comes from the Css registered under the cell's border-colour key, taking
			// its border-color value; without that Css or that value the default
			// SheetConstants.CELL.LINECOLOR is used, set as the background colour.
			Css css = (Css) Form.getCss().get(flowCellBean.getBordercolor());
			if (css != null) {
				String cssText = css.getValue("border-color");
				if (cssText != null) {
					flowDomBean.setBackgroundColor(cssText);
				} else {
					flowDomBean.setBackgroundColor(SheetConstants.CELL.LINECOLOR);
				}
			} else {
				flowDomBean.setBackgroundColor(SheetConstants.CELL.LINECOLOR);
			}
			break;
		case FlowCellBean.CELLTYPE_RECT:
			flowDomBean.setDomClassName("FlowDomRect");
			// Rectangles resolve their colour exactly as lines do.
			css = (Css) Form.getCss().get(flowCellBean.getBordercolor());
			if (css != null) {
				String cssText = css.getValue("border-color");
				if (cssText != null) {
					flowDomBean.setBackgroundColor(cssText);
				} else {
					flowDomBean.setBackgroundColor(SheetConstants.CELL.LINECOLOR);
				}
			} else {
				flowDomBean.setBackgroundColor(SheetConstants.CELL.LINECOLOR);
			}
			break;
		}
		// Text colour, border colour and font keys are added as CSS class names for every cell
		// type handled here, labels included.
		flowDomBean.addCssClassName(flowCellBean.getTextcolor());
		flowDomBean.addCssClassName(flowCellBean.getBordercolor());
		flowDomBean.addCssClassName(flowCellBean.getFont());
		return flowDomBean;
	}

	/**
	 * 取得流程开始结束点的外形的图表内容
	 * 
	 * @param cell
	 *            FlowCellBean
	 * @return String
	 */
	private String getImgCellMsg(FlowCellBean cell) {
		// Builds an absolutely positioned img tag from the cell's corners: x1=5, y1=5, x2=37,
		// y2=37 gives left 5, top 5, width 32, height 32.
		StringBuffer output = new StringBuffer();
		output.append("<img");
		output.append(" src='");
		output.append(WF_IMGPATH);
		// CELLTYPE_BEGGIN selects the start image; any other type selects the end image.
		if (cell.getCellType() == CELLTYPE_BEGGIN) {
			output.append("S.bmp");
		} else {
			output.append("E.bmp");
		}
		int x1 = cell.getX1();
		int y1 = cell.getY1();
		output.append("' style='position:absolute;z-index:100;left:").append(
				x1);
		output.append(";top:").append(y1);
		output.append(";width:").append(cell.getX2() - x1);
		output.append(";height:").append(cell.getY2() - y1);
		output.append(";rotation:0");
		output.append("'/>");
		return output.toString();
	}

	/**
	 * 获得流程模块id
	 * 
	 * @return String
	 */
	public String getModuleId() {
		return this.moduleId;
	}

	public final Map getParameters() {
		return parameters;
	}

	public final FlowParameter getParameter(String stParaName) {
		return (FlowParameter) this.parameters.get(stParaName);
	}

	public final FlowParameter getParameter(int iid) {
		// Linear scan over the parameters in HashMap order; returns the first with a matching id,
		// or null when none matches.
		Iterator it = parameters.entrySet().iterator();
		FlowParameter parameter = null;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			parameter = (FlowParameter) entry.getValue();
			if (parameter.getId() == iid) {
				return parameter;
			}
		}
		return null;
	}

	/**
	 * 获取id
	 * 
	 * @return String
	 */
	@Override
	public String getId() {
		return this.id;
	}

	/**
	 * 获取流程开始节点
	 * 
	 * @return FlowNode
	 */
	public FlowNode getStartNode() {
		return startNode;
	}

	/**
	 * 获取指定表单的url
	 * 
	 * @param flowInstance
	 *            FlowInstance
	 * @param iNodeInstanceId
	 *            int
	 * @param id
	 *            int 表单编号
	 * @return String
	 */
	public String getFormUrl(FlowInstance flowInstance, int iNodeInstanceId,
			int id) {
		// Returns null when the form id is not among the loaded forms.
		FlowForm flowForm = (FlowForm) forms.get(Integer.toString(id));
		if (flowForm != null) {
			return flowForm.getFormUrl(flowInstance, iNodeInstanceId);
		}
		return null;
	}

	/**
	 * 获得流程名称
	 * 
	 * @return String
	 */
	public String getFlowName() {
		return this.flowName;
	}

	public String getFormUrl(FlowInstance flowInstance, int iNodeInstanceId,
			FlowFormInstance formInstance) {
		// The form definition is found through the form instance's flow form id, not a separate
		// argument.
		long flowFormId = formInstance.getFlowFormId();
		FlowForm flowForm = (FlowForm) forms.get(Long.toString(flowFormId));
		if (flowForm != null) {
			return flowForm.getFormUrl(flowInstance, iNodeInstanceId,
					formInstance);
		}
		return null;
	}

	/**
	 * 获取表单url
	 * 
	 * @param flowInstance
	 *            FlowInstance
	 * @param iNodeInstanceId
	 *            int
	 * @param formInstance
	 *            FlowFormInstance
	 * @param formInstanceId
	 *            String
	 * @return String
	 */
	public String getFormUrl(FlowInstance flowInstance, int iNodeInstanceId,
			FlowFormInstance formInstance, String formInstanceId) {
		long flowFormId = formInstance.getFlowFormId();
		FlowForm flowForm = (FlowForm) forms.get(Long.toString(flowFormId));
		if (flowForm != null) {
			return flowForm.getFormUrl(flowInstance, iNodeInstanceId,
					formInstance, formInstanceId);
		}
		return null;
	}

	/**
	 * 获取表单url,流程监控用
	 * 
	 * @param iFormId
	 *            int
	 * @return String
	 */
	public String getFormUrl(int iFormId) {
		// Unlike the other overloads, an unknown form id yields an empty string rather than null.
		FlowForm flowForm = (FlowForm) forms.get(Long.toString(iFormId));
		if (flowForm != null) {
			return flowForm.getFormUrl();
		}
		return "";
	}

	/**
	 * 流程修改后的处理
	 * 
	 * @param flowid
	 *            String
	 */
	public static void afterModify(String flowid) {
		if (flowid == null || flowid.length() == 0) {
			return;
		}
		// The entry is overwritten with null rather than removed, which getFlow treats as a miss
		// and reloads; Flow objects already handed out keep the old definition.
		Flow flow = (Flow) Cache.instance.get(flowid);
		if (flow != null) {
			Cache.instance.set(flowid, null);
		}
	}

	/**
	 * 获取流程结束节点
	 * 
	 * @return FlowNode
	 */
	public FlowNode getEndNode() {
		return endNode;
	}

	/**
	 * 获取节点对象
	 * 
	 * @param flowNodeId
	 *            int
	 * @return FlowNode
	 */
	public FlowNode getNodeById(int flowNodeId) {
		// Returns null for any id before loadNodes has run.
		if (nodes != null) {
			return (FlowNode) nodes.get(String.valueOf(flowNodeId));
		}
		return null;
	}

	/**
	 * 获取跳转对象
	 * 
	 * @param transId
	 *            int
	 * @return FlowTrans
	 */
	public FlowTrans getTrans(int transId) {
		if (trans != null) {
			return (FlowTrans) trans.get(String.valueOf(transId));
		}
		return null;
	}

	/**
	 * 运行条件
	 * 
	 * @param conditionId
	 *            int
	 * @param flowInstance
	 *            FlowInstance
	 * @return boolean
	 * @throws Exception
	 */
	public boolean runCondition(int conditionId, FlowInstance flowInstance)
			throws Exception {
		// An unknown condition id evaluates as false instead of failing.
		FlowCondition condition = (FlowCondition) conditions.get(java.lang.Integer
				.toString(conditionId));
		if (condition != null) {
			return condition.isEnabled(flowInstance);
		} else {
			return false;
		}
	}

	/**
	 * 用于在浏览器端产生流程对象的脚本
	 * 
	 * @return String
	 */
	public String toJson() {
		// Only the flow name goes through escapeJavaScript; id and flowVersion are placed inside
		// quotes as they are, versionId is written as a bare number, and nodes and forms are
		// serialized by BeanTool.
		StringBuffer script = new StringBuffer(1024);
		script.append("new com.dormetia.pms.platform.workflow.Flow({");
		script.append("id:'").append(id).append("'");
		script.append(",name:'").append(StringTool.escapeJavaScript(flowName)).append("'");
		script.append(",flowVersion:'").append(flowVersion).append("'");
		script.append(",versionId:").append(versionId);
		script.append(",nodes:").append(BeanTool.toJson(this.nodes));
		script.append(",forms:").append(BeanTool.toJson(this.forms));
		script.append("})");
		return script.toString();
	}

	public java.util.Map getNodes() {
		return nodes;
	}

	public FlowForm getForm(int flowFormId) {
		return (FlowForm) forms.get(String.valueOf(flowFormId));
	}

	private static Logger log = Logger.getLogger(Flow.class);

	/** 默认类型 */
	public static String flowtype = "1";

	/**
	 * One dao shared by every Flow and by the static lookups.
	 */
	protected static FlowDao dao = FlowDao.createInstance();

	/** 流程编号 */
	private String id;

	/** 流程版本 */
	protected String flowVersion;

	/** 版本id */
	protected int versionId;

	/** 实际开始时间 */
	protected Date startUpTime;

	/** 实际结束时间 */
	protected Date terminate;

	protected int showNum;

	/** 流程名称 */
	protected String flowName;

	/** 模块id */
	protected String moduleId;

	protected Date lastModifyTime;

	/** 全部节点的hashmap，开始结束都包含在内 */
	protected Map nodes = null;

	/** 全部跳转的hashmap */
	protected Map trans = null;

	/** 表单列表 */
	protected Map forms;

	/** 所有条件 */
	protected Map conditions;

	/** 流程参数列表 */
	protected Map parameters;

	/** 流程事件 */
	protected Map events;

	/** 开始结点 */
	protected FlowNode startNode = null;

	/** 结束结点 */
	protected FlowNode endNode = null;

	public static final int MAX_NODE_NUM = 100;

	public static final int MAX_FORM_NUM = 20;

	private static final long serialVersionUID = 1L;

	/**
	 * Built from Global.getName() when the class initializes; setWF_IMGPATH replaces the prefix
	 * and keeps the same suffix.
	 */
	public static String WF_IMGPATH = Global.getName()
			+ "/pms/platform/image/flow/";

	/** 开始结点的图元类型 */
	public static final int CELLTYPE_BEGGIN = 513;

	static {
		// flowtype takes Global.version only when that equals "1"; any other value leaves the
		// initial setting.
		if (Global.version != null && Global.version.equals("1")) {
			flowtype = Global.version;
		}

	}

	/**
	 * 取得当前版本号
	 * 
	 * @return String
	 */
	public String getFlowVersion() {
		return flowVersion;
	}

	/**
	 * 取得当前版本id
	 * 
	 * @return int
	 */
	public int getVersionId() {
		return versionId;
	}

	/**
	 * 取得流程表单列表
	 * 
	 * @return Map
	 */
	public Map getForms() {
		return this.forms;
	}

	public static void setWF_IMGPATH(String wf_imgpath) {
		// The given prefix gets the fixed image-folder suffix appended, and the result replaces
		// the path used by getImgCellMsg for all flows.
		Flow.WF_IMGPATH = wf_imgpath+ "/pms/platform/image/flow/";
	}


}
