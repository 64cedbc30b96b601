/*
 * Describes one form of a workflow template and builds the URLs that open it. load copies the
 * fields from a FlowFormBean and starts formVariable as an empty map, which addVariable then fills
 * keyed by each variable's path. The three getFormUrl overloads with arguments share one base: the
 * pattern form route when formPatternId is non-empty, else formUrl, else "error.jsp". They then
 * append flow instance, node instance and form ids as query parameters. The no-argument getFormUrl
 * instead returns a template with bracketed placeholders, and FlowInstanceSession later replaces
 * [flow.session.key] in that template.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.dao.FlowDao;
import com.dormetia.pms.platform.workflow.model.FlowFormBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程表单业务类
 */
public class FlowForm extends BaseClass {
	private static final long serialVersionUID = 1L;
	protected static FlowDao dao = FlowDao.createInstance();
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	private int id;
	private String name;
	private int createNodeId;
	private String formPatternId;
	private String formUrl;
	private Map formVariable;

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	public FlowForm() {
	}

	// -----------------------------------------------------------------------

	/**
	 * 
	 * 加载表单模板
	 */
	public void load(FlowFormBean model) {
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		id = model.getId();
		name = model.getName();
		createNodeId = model.getCreateNodeId();
		formPatternId = model.getFormPatternId();
		formUrl = model.getFormUrl();
		// load replaces the map, so any variables added before load are dropped.
		formVariable = new HashMap();
		// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	}

	public void addVariable(FormVariable fv) {
		// Creates the map lazily for objects that never went through load.
		if (formVariable == null) {
			formVariable = new HashMap();
		}
		// Null variables are ignored. A second variable with the same path replaces the first.
		if (fv != null)
			formVariable.put(fv.getPath(), fv);
	}

	public String getName() {
		return name;
	}

	/**
	 * With formPatternId "P1", flow instance id "F9", nodeInstanceId 3 and id 7, the result is
	 * "/createForm.do?p=P1&flowInstanceId=F9&nodeInstanceId=3&flowFormId=7".
	 */
	public String getFormUrl(FlowInstance flowInstance, int nodeInstanceId) {
		// /createForm.do?p=[formPatternId]&flowInstanceId=[flowInstanceId]&nodeInstanceId=[nodeInstanceId]&flowFormId=[id]
		StringBuffer sb = new StringBuffer(256);

		if (!StringTool.isEmpty(formPatternId)) {
			sb.append("/createForm.do?p=");
			sb.append(formPatternId);
		} else if (!StringTool.isEmpty(formUrl)) {
			sb.append(formUrl);
		} else {
			sb.append("error.jsp");
		}
		// Picks the separator so that a formUrl that already has a query, such as "/a.jsp?x=1",
		// gets "&" and a plain one gets "?". A "?" at index 0 does not count.
		if (sb.indexOf("?") > 0) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		sb.append("flowInstanceId=");
		sb.append(flowInstance.getId());

		sb.append("&nodeInstanceId=");
		sb.append(nodeInstanceId);

		sb.append("&flowFormId=");
		sb.append(id);

		return sb.toString();
	}

	/**
	 * Same as the overload above but uses the /form.do route and adds s, taken from
	 * flowFormInstance.getInstanceId().
	 */
	public String getFormUrl(FlowInstance flowInstance, int nodeInstanceId,
			FlowFormInstance flowFormInstance) {
		// /form.do?p=[formPatternId]&s=[formInstanceId]&flowInstanceId=[flowInstanceId]&nodeInstanceId=[nodeInstanceId]&flowFormId=[id]
		StringBuffer sb = new StringBuffer(256);

		if (!StringTool.isEmpty(formPatternId)) {
			sb.append("/form.do?p=");
			sb.append(formPatternId);
		} else if (!StringTool.isEmpty(formUrl)) {
			sb.append(formUrl);
		} else {
			sb.append("error.jsp");
		}
		if (sb.indexOf("?") > 0) {
			sb.append("&");
		} else {
			sb.append("?");
		}

		sb.append("s=");
		sb.append(flowFormInstance.getInstanceId());

		sb.append("&flowInstanceId=");
		sb.append(flowInstance.getId());

		sb.append("&nodeInstanceId=");
		sb.append(nodeInstanceId);

		sb.append("&flowFormId=");
		sb.append(id);
		return sb.toString();
	}

	/**
	 * Like the previous overload, except that s comes from the formInstanceId argument as given.
	 */
	public String getFormUrl(FlowInstance flowInstance, int nodeInstanceId,
			FlowFormInstance flowFormInstance, String formInstanceId) {
		// /form.do?p=[formPatternId]&s=[formInstanceId]&flowInstanceId=[flowInstanceId]&nodeInstanceId=[nodeInstanceId]&flowFormId=[id]
		StringBuffer sb = new StringBuffer(256);

		if (!StringTool.isEmpty(formPatternId)) {
			sb.append("/form.do?p=");
			sb.append(formPatternId);
		} else if (!StringTool.isEmpty(formUrl)) {
			sb.append(formUrl);
		} else {
			sb.append("error.jsp");
		}
		if (sb.indexOf("?") > 0) {
			sb.append("&");
		} else {
			sb.append("?");
		}

		sb.append("s=");
		sb.append(formInstanceId);

		sb.append("&flowInstanceId=");
		sb.append(flowInstance.getId());

		sb.append("&nodeInstanceId=");
		sb.append(nodeInstanceId);

		sb.append("&flowFormId=");
		sb.append(id);

		return sb.toString();
	}

	/**
	 * This version checks formUrl before formPatternId, the reverse of the overloads above. The
	 * pattern URL keeps its placeholders literally for callers to substitute.
	 */
	public String getFormUrl() {
		if (!StringTool.isEmpty(formUrl)) {
			return formUrl;
		} else if (!StringTool.isEmpty(formPatternId)) {
			return "/form.do?h_formId=" + formPatternId
					+ "&h_flowSession=[flow.session.key]"
					+ "&h_flowId=[flow.id]"
					+ "&h_flowInstanceId=[flow.instance.id]"
					+ "&h_flowNodeId=[flow.node.id]"
					+ "&h_flowNodeInstanceId=[flow.node.instance.id]"
					+ "&h_flowFormId=[flow.form.id]"
					+ "&h_formInstanceId=[flow.form.instance.id]"
					+ "&h_formcreate=[flow.form.create]";
		} else {
			return "error.jsp";
		}
	}

	public String getFormPatternId() {
		return formPatternId;
	}

	/**
	 * Builds a JavaScript object literal rather than strict JSON, with unquoted keys and
	 * single-quoted values. A null field appends as the text null inside the quotes. createNodeId
	 * is the only unquoted numeric value.
	 */
	public String toJson() {
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		StringBuffer script = new StringBuffer(1024);

		script.append("{");
		script.append("id:'").append(id).append("'");
		script.append(",name:'").append(name).append("'");
		script.append(",createNodeId:").append(createNodeId);
		script.append(",formPatternId:'").append(formPatternId).append("'");
		script.append(",formUrl:'").append(formUrl).append("'");
		script.append("}");

		// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
		return script.toString();
	}
}
