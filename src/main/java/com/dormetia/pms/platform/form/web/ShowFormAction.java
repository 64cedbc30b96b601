/*
 * Displays a form for a Struts request. It first requires a logged-in user, unless parameter p
 * equals one of two fixed identifiers. It then either reuses a FormInstance already stored in the
 * request attribute "formData" or builds one from request parameters. Next it applies read-only
 * and cell limits, taken from a workflow session when one is present and from limit groups
 * otherwise. Finally it forwards to a page chosen by the pattern's new and old flags. Most
 * parameters fall back from request parameters to request attributes, so another action can
 * forward here after setting attributes.
 */
package com.dormetia.pms.platform.form.web;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.WebContext;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowInstanceSession;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowFormAction extends Action {
	static Logger log = Logger.getLogger(ShowFormAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The context wraps this request and response and is installed in Global before any
		// lookup, because getParameterNoQuotes and getConfig below read through
		// Global.getContext().
		WebContext context = new WebContext(getServlet().getServletContext(),
				request, response);
		Global.setContext(context);
		com.dormetia.hussar.core.base72.Global.setContext(context);

		// Data and limits are computed per request, so the browser is told not to reuse a cached
		// copy of the page.
		response.setHeader("Cache-Control", "no-cache");

	    // 判断用户是否登录
		User user = User.getCurrentUser();
		// A missing user is rejected with an exception rather than a forward, except when p
		// matches one of the two fixed identifiers.
		if (null == user
				&& (null == request.getParameter("p") || !request
						.getParameter("p").equals(
								"3C9387F3-20B8-4F4C-BB0A-3CDE1881AADC")
						&& !request.getParameter("p").equals(
								"32E86EE3-C915-47E1-B608-6AF9473EF36C"))) {
			throw new Exception("您还没有登录或者登录超时,请重新登录！");
		}

		// A non-null attribute means an earlier action already built the instance; loading and
		// limit setup are then skipped, and only the h_readOnly and h_notRecordOpener options
		// below apply.
		FormInstance formData = (FormInstance) request
				.getAttribute("formData");
		// 只读参数h_readOnly
		String readOnly = request.getParameter("h_readOnly");

		// 当formData为NULL的时候说明是一个新的页面请求打开;初次打开表单

		if (formData == null) {
			String flowSessionKey = Global.getContext().getParameterNoQuotes(
					"h_flowSession");

			String flowId = Global.getContext().getParameterNoQuotes("h_flowId");
			String flowInstanceId = Global.getContext().getParameterNoQuotes(
					"h_flowInstanceId");

			// Missing numeric ids become -1, while a non-numeric value makes Integer.parseInt
			// throw out of execute.
			int flowNodeInstanceId = StringTool.isEmpty(request
					.getParameter("h_flowNodeInstanceId")) ? -1 : Integer
					.parseInt(request.getParameter("h_flowNodeInstanceId"));
			int flowNodeId = StringTool.isEmpty(request
					.getParameter("h_flowNodeId")) ? -1 : Integer
					.parseInt(request.getParameter("h_flowNodeId"));
			int flowFormId = StringTool.isEmpty(request
					.getParameter("h_flowFormId")) ? -1 : Integer
					.parseInt(request.getParameter("h_flowFormId"));

			String formInstanceId = Global.getContext()
					.getParameterNoQuotes("h_formInstanceId");
			boolean isCreateForm = request.getParameter("h_formcreate") == null
					? false
					: request.getParameter("h_formcreate").equals("1");
			boolean isCreateAttach = request.getParameter("h_attach") == null
					? false
					: request.getParameter("h_attach").equals("1");
			String type = request.getParameter("h_type");

			// The type falls back from the parameter to the attribute and then to h_formcreate;
			// for example, no h_type with h_formcreate=1 gives "create", and anything else gives
			// "show".
			if (type == null || type.length() == 0) {
				type = (String) request.getAttribute("h_type");
			}
			if (type == null || type.length() == 0) {
				type = "1".equals(request.getParameter("h_formcreate")) ? "create"
						: "show";
			}
			if (type.length() == 0) {
				type = "show";
			}
			// The pattern id is taken from p, then h_formId, then attribute p; the instance id
			// likewise comes from h_formInstanceId, then s, then attribute s.
			String patternId = Global.getContext().getParameterNoQuotes("p");
			if (patternId == null || patternId.length() == 0) {
				patternId = Global.getContext().getParameterNoQuotes(
						"h_formId");
			}
			if (patternId == null || patternId.length() == 0) {
				patternId = (String) request.getAttribute("p");
			}
			if (formInstanceId == null || formInstanceId.length() == 0) {
				formInstanceId = Global.getContext().getParameterNoQuotes("s");
			}
			if (formInstanceId == null || formInstanceId.length() == 0) {
				formInstanceId = (String) request.getAttribute("s");
			}

			// A flow session exists only when a flow id or flow instance id is given; a session
			// stored under h_flowSession is preferred, and otherwise one is built from the
			// individual parameters.
			FlowInstanceSession flowSession = null;
			if (!StringTool.isEmpty(flowId) || !StringTool.isEmpty(flowInstanceId)) {
				if (!StringTool.isEmpty(flowSessionKey)) {
					flowSession = FlowInstanceSession.getSession(flowSessionKey);
				}
				if (flowSession == null) {
					flowSession = new FlowInstanceSession(flowId,
							flowInstanceId, flowNodeInstanceId, flowNodeId, flowFormId,
							formInstanceId, isCreateAttach, isCreateForm);
				}
			}
			// When formInstanceIdIsKey accepts the value, the actual instance id is read from the
			// flow session.
			if (FlowInstance.formInstanceIdIsKey(formInstanceId)
					&& flowSession != null) {
				formInstanceId = flowSession.getFormInstanceId();
			}
			String history = request.getParameter("h_history");
			// 1 为根据最后一版历史sheetid取历史表单
			// 2 为从历史表中只读打开表单
			// 否则为默认情况
			if ("2".equals(history)) {
				// With h_history=2 the record comes from the history table, or a blank form is
				// loaded when there is no instance id; either way it is read-only.
				if (!StringTool.isEmpty(formInstanceId)) {
					formData = FormInstance.fromHistoryDb(formInstanceId, patternId);
				} else {
					String lastPatternId = Form
							.getFormIdByVersion(patternId);
					if (!StringTool.isEmpty(lastPatternId)) {
						patternId = lastPatternId;
					}
					formData = FormInstance.fromDb(patternId);
				}
				formData.setReadonly();
			} else if ("1".equals(history)) {
				if (!StringTool.isEmpty(formInstanceId)) {
					// If getHistoryEditer returns a user, the live record is shown read-only;
					// otherwise the newest history sheet is loaded and relabelled below.
					String edituser = FormInstance.getHistoryEditer(patternId,
							formInstanceId);// 查询是否还在编辑
					if (!StringTool.isEmpty(edituser)) {
						formData = FormInstance.fromDb(formInstanceId,
								patternId);
						formData.setReadonly();
					} else {
						String hsheetid = FormInstance.getHistorySheetid(
								patternId, formInstanceId);// 得到最后一版的sheetid
						if (!StringTool.isEmpty(hsheetid)) {
							formData = FormInstance.fromHistoryDb(hsheetid,
									patternId);
							String pkColumn = formData.getPattern()
									.getIndexTablePkCol();// 索引表的主键列名
							if (pkColumn == null || pkColumn.equals("")) {
								pkColumn = "SHEETID";
							}
							// The history copy gets the current instance id in its primary-key
							// cell and as its id, so it acts as the live record; hsheetid is kept
							// separately.
							formData.initCell(pkColumn, formInstanceId);
							formData.setId(formInstanceId);
							formData.setHistorysheetid(hsheetid);
						} else {
							formData = FormInstance.fromDb(formInstanceId,
									patternId);
						}
					}
				} else {
					String lastPatternId = Form
							.getFormIdByVersion(patternId);
					if (!StringTool.isEmpty(lastPatternId)) {
						patternId = lastPatternId;
					}
					formData = FormInstance.fromDb(patternId);
				}
			} else if (type.equals("create")
					|| ((flowSession != null) && flowSession.isCreateForm())) {
				String lastPatternId = Form
						.getFormIdByVersion(patternId);
				if (!StringTool.isEmpty(lastPatternId)) {
					patternId = lastPatternId;
				}
				formData = FormInstance.create(patternId);
				if (formInstanceId == null || formInstanceId.length() == 0) {
					formInstanceId = formData.getId();
				} else {
					formData.init(patternId, formInstanceId);
					String pk = formData.getPattern().getIndexTablePkCol();//得到该表单索引表的主键字段名			
					formData.initCell(pk, formInstanceId);
				}
			} else {
				// Default path: an instance id missing from the request is taken from the flow
				// session; with an id the saved record loads, honouring h_readOnly, and without
				// one a blank form loads.
				if ((flowSession != null)
						&& StringTool.isEmpty(formInstanceId)) {
					formInstanceId = flowSession.getFormInstanceId();
				}
				if (!StringTool.isEmpty(formInstanceId)) {
					boolean isReadOnly = "1".equals(readOnly);
					formData = FormInstance.fromDb(formInstanceId, patternId, isReadOnly);
				} else {
					String lastPatternId = Form
							.getFormIdByVersion(patternId);
					if (!StringTool.isEmpty(lastPatternId)) {
						patternId = lastPatternId;
					}
					formData = FormInstance.fromDb(patternId);
				}
			}
			if (formData == null) {
				throw new Exception("参数传递错误，没有找到对应表单！");

			}
			if (formData.getDataStatus() != null
					&& formData.getDataStatus().equals(DataStatus.DELETE)) {
				throw new Exception("该表单已被删除！");
			}
			if (flowSession != null) {
				FlowInstance flowInstance = flowSession.getFlowInstance();
				if (flowInstance == null) {
					throw new Exception("没有找到指定的流程实例编码！");
				}
				int nodeInstanceId = flowSession.getNodeInstanceId();
				// The node instance is executed before the form is bound to the flow and before
				// its limits are checked.
				flowInstance.exec(nodeInstanceId);
				formData.setFlowInstance(flowInstance, nodeInstanceId,
						flowSession.getFormId());
				// When the node grants access, a form with an instance id is registered on the
				// node and gets the node's cell limits; a null map makes it read-only with an
				// alert, and a form without an id is made read-only.
				if (flowInstance.checkLimit(nodeInstanceId)) {
					if (!StringTool.isEmpty(formInstanceId)) {
						flowInstance.addFormInstance(flowSession.getFormId(),
								formInstanceId, nodeInstanceId);
						TreeMap limit = flowInstance.getFormLimit(
								flowSession.getFormId(), nodeInstanceId);
						if (limit == null) {
							formData.setRecordOpener(false);
							log.info("您没有当前流程节点下的权限！");
							formData.addScript("zflow_limit_1",
									"alert('您没有当前流程节点下的权限')");
							formData.setReadonly();
						} else {
							formData.setLimitByFlow(limit);// 编辑状态
						}
					} else {
						// 请空权限
						formData.setReadonly();
					}
				} else {// 节点权限 没有
					formData.setRecordOpener(false);
					log.info("您没有当前流程节点下的权限！");
					formData.addScript("zflow_limit_1",
							"alert('您没有当前流程节点下的权限')");
					// 请空权限 只有可以看单元格
					TreeMap limit = null;
					// Unless config isFlowNodeLimit is "false", the node's limits are reused with
					// every "2" or "3" rewritten to "1", e.g. {A=3,B=0} becomes {A=1,B=0}; put on
					// an existing key changes no TreeMap structure, so the loop can continue.
					if (!"false".equals(Global
							.getConfig("isFlowNodeLimit"))) {
						limit = flowInstance.getFormLimit(
								flowSession.getFormId(), nodeInstanceId);
						if (limit != null) {
							Set<Map.Entry<String, Object>> set = limit.entrySet();
							for (Map.Entry<String, Object> se : set) {
								if ("2".equals(se.getValue())
										|| "3".equals(se.getValue())) {
									limit.put(se.getKey(), "1");
								}
							}
						}
					} else {
						// 查询表单所有单元格，并赋予只读权限
						limit = flowInstance.getFormWithoutLimit(flowSession
								.getFormId());
					}
					if (limit == null) {
						formData.setReadonly();
					} else {
						formData.setLimitByFlow(limit);
					}
				}
			} else {
				// Without a flow, limits come from limit groups; when none exist, read-only is
				// derived from the fields and button cells are made read-only.
				formData.setCellLimit();
				TreeMap limits = formData.getCellLimitByLimitGroup();
				if (limits == null) {
					formData.setCellReadOnlyByFields();
					formData.setButtonCellReadOnly();
				} else {
					formData.setLimitByLimitGroup(limits);
				}
			}
		}

		// 参数h_readOnly=1时表单只读,权限也是只读.
		if ("1".equals(readOnly)) {
			formData.setReadonly();
			formData.setLimitUpper(1);
		}
		// 参数h_notRecordOpener=1时打开表单不记录打开人
		if ("1".equals(request.getParameter("h_notRecordOpener"))) {
			formData.setRecordOpener(false);
		}
		formData.setEditDefault();
		request.setAttribute("formName", formData.getName());
		request.setAttribute("formData", formData);

		/**
		 * page判断是新版或旧版; 1、n->n 2、o->o 3、n(s)->o 4、o->n
		 */
		if (formData.getPattern().isNewPattern()
				&& formData.getPattern().isOldPattern()) {
			return mapping.getInputForward();
		} else if (!formData.getPattern().isNewPattern()
				&& formData.getPattern().isOldPattern()) {
			ActionForward oldPage = mapping.findForward("old");
			if (oldPage == null) {
				return mapping.getInputForward();
			}
			return oldPage;
		} else if (formData.getPattern().isNewPattern()
				&& !formData.getPattern().isOldPattern()) {
			ActionForward newPage = mapping.findForward("new");
			if (newPage == null) {
				return mapping.getInputForward();
			}
			return newPage;
		}
		return mapping.getInputForward();
	}

	/**
	 * Logs the message, exposes it to the page as attribute "error" and returns the "error"
	 * forward.
	 */
	public ActionForward error(ActionMapping mapping,
			HttpServletRequest request, String msg) {
		log.info(msg);
		request.setAttribute("error", msg);
		return mapping.findForward("error");
	}

}
