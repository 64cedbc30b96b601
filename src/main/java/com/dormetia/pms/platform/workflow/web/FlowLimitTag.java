/*
 * JSP tag that, at its end tag, finds a workflow instance and node instance from its attributes.
 * It then writes an inline script that sets the visibility and read-only state of form elements.
 * The four get methods turn each attribute, which holds a lookup name, into a value. doEndTag then
 * loads an existing instance or creates one from a flow type, finds the template node, picks a
 * form and asks the instance for that form's limits. Each limit entry becomes one statement that
 * hides an element, makes it read-only or makes it editable. Load and permission errors are
 * printed into the page or logged rather than thrown.
 */
package com.dormetia.pms.platform.workflow.web;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNode;
import com.dormetia.pms.platform.workflow.service.FlowNodeInstance;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/*
 * 用来在流程表单中，控制文本框、选择框等的只读
 * */
public class FlowLimitTag extends TagSupport {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(FlowLimitTag.class);
	/**
	 * Each holds a name, not a value; the matching get method looks that name up at render time.
	 */
	private String flowId, flowInstanceId, flowNodeId, flowFormId;

	@Override
	public int doEndTag() throws JspException {
		String curFlowId = getFlowId();
		String curFlowInstanceId = getFlowInstanceId();
		// -1 means no node was given, so the latest node instance of the whole flow instance is
		// used below.
		int curFlowNodeId = getFlowNodeId();
		int curFlowFormId = getFlowFormId();
		FlowInstance flowInstance = null;
		FlowNodeInstance nodeInstance = null;
		int nodeInstanceId = -1;
		// An instance id takes priority; the flow type id is used only when no instance id
		// resolves, and then a new instance is created.
		if (!StringTool.isEmpty(curFlowInstanceId)) {
			try {
				flowInstance = FlowInstance.load(curFlowInstanceId);
			} catch (Exception exp) {
				print("加载流程实例出错！");
			}
			if (flowInstance != null) {
				// 指定了节点时取该节点的最后一个节点实例，否则取流程实例的最后一个节点实例
				if (curFlowNodeId >= 0) {
					nodeInstance = flowInstance
							.getLastNodeInstance(curFlowNodeId);
				} else {
					nodeInstance = flowInstance.getLastNodeInstance();
				}
				nodeInstanceId = nodeInstance.getNodeInstanceId();
			} else {
				print("加载流程实例出错！");
			}
		} else if (!StringTool.isEmpty(curFlowId)) {
			// 从指定的流程类型创建一个新流程实例
			try {

				// curFlowNodeId is ignored in this branch; the new instance's last node instance
				// is taken.
				flowInstance = Flow.createInstance(curFlowId);
			} catch (Exception exp) {
				print("创建流程实例出错！");
			}

			if (flowInstance != null) {
				nodeInstance = flowInstance.getLastNodeInstance();
				nodeInstanceId = nodeInstance.getNodeInstanceId();
			} else {
				print("创建流程实例出错！");
			}
		} else {
			print("//没有找到指定的流程实例编码！");
		}
		// canExec stays false unless the permission check below returns true.
		boolean canExec = false;
		if (flowInstance != null && nodeInstance != null) {
			// From here the node comes from the chosen node instance, replacing any requested node
			// id, so the template node and the logged FlowNodeId match what was loaded.
			curFlowNodeId = nodeInstance.getFlowNodeId();
			// 获取流程模板及当前流程节点
			Flow flow = null;
			FlowNode flowNode = null;
			try {
				// Any exception while loading the template or node leaves flow or flowNode null,
				// which leads to the missing-template message.
				flow = Flow.getFlow(flowInstance.getFlowId());
				flowNode = flow.getNodeById(curFlowNodeId);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			if (flow != null && flowNode != null) {
				// A negative form id means none was supplied, so the template node's default form
				// is used; that id is both written into the script and used to fetch limits.
				if (curFlowFormId < 0) {
					curFlowFormId = flowNode.getDefaultForm();
				}

				// Everything printed until the closing "})" is the body of the function handed to
				// window.COMPattachEvent for the onload event.
				println("<script>");
				print("window.COMPattachEvent(window,'onload',function(){");
				println(flowInstance.toWholeJson(nodeInstanceId));
				print("defaultFlowInstance.flowFormId = ").println(new Integer(curFlowFormId));

				try {
					// If checkLimit returns false or throws, no element statements are written,
					// but the handler is still closed and the form loads unchanged.
					canExec = flowInstance.checkLimit(nodeInstanceId);
				} catch (Exception exp) {
					print("//判断流程实例权限出错！");
				}
				if (canExec) {
					// 判断权限完毕，开始设置表单

					Map limit = flowInstance.getFormLimit(
							curFlowFormId, nodeInstanceId);
					if (limit != null && !limit.isEmpty()) {
						// Keys are element descriptors passed to BeanTool.parse; values are limit
						// codes stored as strings.
						Iterator it = (limit.entrySet()).iterator();
						while (it.hasNext()) {
							Map.Entry entry = (Map.Entry) it.next();
							
							String key = (String) entry.getKey();
							Object cellInfo = BeanTool.parse(key);
							// Only keys that parse to an array are used, and the array's first
							// string is the element id; any other key is logged with the flow id,
							// node id and raw key.
							if (cellInfo != null
									&& cellInfo.getClass().isArray()) {
								String cellId = ((String[]) cellInfo)[0];
								int cellLimit = Integer
										.parseInt((String) entry.getValue());
								// Code 0 hides the element and 1 shows it read-only; 2 or any
								// other number, such as 5, falls through default into the editable
								// case.
								switch (cellLimit) {
								case 0:// 0：不可见
									println("document.getElementById(\"" + cellId + "\").style.display='none';");
									break;
								case 1:// 1：只读
									println("document.getElementById(\"" + cellId + "\").style.display='';document.getElementById(\"" + cellId + "\").readOnly=true;");
									break;
								default:
								case 2:// 2：可编辑
									println("document.getElementById(\"" + cellId + "\").style.display='';document.getElementById(\"" + cellId + "\").readOnly=false;");
									break;
								}
							} else {
								StringBuffer sb = new StringBuffer(512);
								sb.append("流程权限数据有误(元件信息)！");
								sb.append("#FlowId:").append(curFlowId);
								sb.append("#FlowNodeId:").append(curFlowNodeId);
								sb.append("#cellInfo:").append(key);
								log.error(sb.toString());
							}
						}
					}
				} else {
					// 没有获取到流程权限，此时不阻止流程表单加载
					log.info("您没有当前流程节点下的权限！");
				}
				print("})");
				print("</script>");
			} else {
				print("未找到流程实例对应的流程模板");
			}
		}
		// TagSupport.doEndTag returns EVAL_PAGE, so the rest of the page renders whether or not a
		// script was written.
		return super.doEndTag();
	}

	/**
	 * Writes to the page's JspWriter, drops any IOException and returns the tag so calls can be
	 * chained, as with the flowFormId assignment.
	 */
	private FlowLimitTag print(Object obj) {
		JspWriter out = pageContext.getOut();
		try {
			out.print(obj);
		} catch (IOException e) {
		}
		return this;
	}

	private FlowLimitTag println(Object obj) {
		JspWriter out = pageContext.getOut();
		try {
			out.println(obj);
		} catch (IOException e) {
		}
		return this;
	}

	/**
	 * Resolves the flowId name by trying getParameterNoQuotes, then a request attribute, then a
	 * page attribute; returns null if the name is unset or nothing matches.
	 */
	public String getFlowId() {
		String _flowId = null;
		if (flowId != null) {
			ServletRequest request = pageContext.getRequest();
			String temp = Global.getContext().getParameterNoQuotes(flowId);
			if (temp != null) {
				_flowId = temp;
			} else {
				if (request.getAttribute(flowId) != null) {
					_flowId = (String) request.getAttribute(flowId);
				} else if (pageContext.getAttribute(flowId) != null) {
					_flowId = (String) pageContext.getAttribute(flowId);
				}
			}
		}
		return _flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	/**
	 * Uses the same lookup order as getFlowId, applied to the flowInstanceId name.
	 */
	public String getFlowInstanceId() {
		String _flowInstanceId = null;
		if (flowInstanceId != null) {
			ServletRequest request = pageContext.getRequest();
			String temp = Global.getContext().getParameterNoQuotes(flowInstanceId);
			if (temp != null) {
				_flowInstanceId = temp;
			} else {
				if (request.getAttribute(flowInstanceId) != null) {
					_flowInstanceId = (String) request
							.getAttribute(flowInstanceId);
				} else if (pageContext.getAttribute(flowInstanceId) != null) {
					_flowInstanceId = (String) pageContext
							.getAttribute(flowInstanceId);
				}
			}
		}
		return _flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId) {
		this.flowInstanceId = flowInstanceId;
	}

	/**
	 * Uses the same lookup order and parses the result as an int, giving -1 when unset or
	 * unmatched; for example, name "node" with no parameter value and request attribute node="3"
	 * gives 3, and a non-numeric value makes parseInt throw NumberFormatException.
	 */
	public int getFlowNodeId() {
		int _flowNodeId = -1;
		if (flowNodeId != null) {
			ServletRequest request = pageContext.getRequest();
			String temp = Global.getContext().getParameterNoQuotes(flowNodeId);
			if (temp != null) {
				_flowNodeId = Integer.parseInt(temp);
			} else {
				if (request.getAttribute(flowNodeId) != null) {
					_flowNodeId = Integer.parseInt((String) request
							.getAttribute(flowNodeId));
				} else if (pageContext.getAttribute(flowNodeId) != null) {
					_flowNodeId = Integer.parseInt((String) pageContext
							.getAttribute(flowNodeId));
				}
			}
		}
		return _flowNodeId;
	}

	public void setFlowNodeId(String flowNodeId) {
		this.flowNodeId = flowNodeId;
	}

	/**
	 * Works like getFlowNodeId for the form id; -1 lets doEndTag fall back to the node's default
	 * form.
	 */
	public int getFlowFormId() {
		int _flowFormId = -1;
		if (flowFormId != null) {
			ServletRequest request = pageContext.getRequest();
			String temp = Global.getContext().getParameterNoQuotes(flowFormId);
			if (temp != null) {
				_flowFormId = Integer.parseInt(temp);
			} else {
				if (request.getAttribute(flowFormId) != null) {
					_flowFormId = Integer.parseInt((String) request
							.getAttribute(flowFormId));
				} else if (pageContext.getAttribute(flowFormId) != null) {
					_flowFormId = Integer.parseInt((String) pageContext
							.getAttribute(flowFormId));
				}
			}
		}
		return _flowFormId;
	}

	public void setFlowFormId(String flowFormId) {
		this.flowFormId = flowFormId;
	}

}
