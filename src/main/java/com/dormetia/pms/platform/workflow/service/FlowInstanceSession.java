/*
 * Resolves which node instance, form and form instance a user is working on in a flow instance,
 * and keeps the result as a session stored in the global context under a new Guid key. create
 * picks the node instance first: the given node instance id, else the last instance of the given
 * node, else the flow's last node instance. It then picks the form id and form instance id, or
 * decides that a new form must be created. Negative ids mean "not given". getPageUrl builds the
 * URL once from those values through FlowInstance.getFormUrl and fills the session key
 * placeholder. The eight-argument constructor first loads or creates the FlowInstance and requires
 * a logged-in user.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.Guid;

/**
 * 流程实例会话类
 */
public class FlowInstanceSession extends BaseClass {
	private static final long serialVersionUID = 1L;

	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	private String flowId;
	private FlowInstance flowInstance;

	private int nodeInstanceId;
	private int formId;
	private String formInstanceId;

	/**
	 * Cached by getPageUrl. Setters called after the first call do not change it.
	 */
	private String pageUrl = null;

	private String sessionKey;
	private boolean isCreateForm;

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	public FlowInstanceSession() {
	}

	/**
	 * Returns null when there is no global context or no session under the key.
	 */
	public static FlowInstanceSession getSession(String key) {
		if (Global.getContext() != null) {
			return (FlowInstanceSession) Global.getContext().getSession(key);
		}
		return null;
	}

	public String getPageUrl() throws Exception {
		return this.getPageUrl(false);
	}

	/**
	 * The cache stores the URL before substitution, so calls with and without the session key can
	 * alternate. replaceAll treats the bracket pattern as a regex, hence the escaped brackets.
	 */
	public String getPageUrl(boolean withSession) throws Exception {
		if (pageUrl == null) {
			pageUrl = flowInstance.getFormUrl(nodeInstanceId, formId,
					formInstanceId, isCreateForm);
		}
		if (withSession) {
			return pageUrl.replaceAll("\\[flow.session.key\\]", sessionKey);
		} else {
			return pageUrl.replaceAll("\\[flow.session.key\\]", "");
		}

	}

	// 此函数给用户调用,不保存到session中
	public static String getFormUrl(FlowInstance flowInstance,
			int nodeInstanceId, int formId, String formInstanceId,
			boolean isCreateForm) throws Exception {
		// Same URL as getPageUrl(false), but nothing is cached and no session key is created or
		// registered.
		String pageUrl = flowInstance.getFormUrl(nodeInstanceId, formId,
				formInstanceId, isCreateForm);

		pageUrl = pageUrl.replaceAll("\\[flow.session.key\\]", "");
		return pageUrl;
	}

	public FlowInstanceSession(FlowInstance flowInstance, int nodeInstanceId,
			int flowNodeId, int flowFormId, String formInstanceId,
			boolean isCreateForm) throws Exception {

		this();
		this.create(flowInstance, nodeInstanceId, flowNodeId, flowFormId,
				formInstanceId, isCreateForm);
	}

	public FlowInstanceSession(String flowId, String flowInstanceId,
			int nodeInstanceId, int flowNodeId, int flowFormId,
			String formInstanceId, boolean isCreateAttach, boolean isCreateForm)
			throws Exception {

		this();

		FlowInstance flowInstance = null;
		// The login check runs before any flow instance is loaded or created.
		User user = User.getCurrentUser();
		if (user == null) {
			throw new Exception("您还没有登陆或者登陆超时,请重新登陆!");
		}

		// 加载当前业务对象
		if (flowInstanceId != null && flowInstanceId.length() != 0) {
			// isCreateAttach selects the cached instance instead of a fresh load from the
			// database. With no flowInstanceId, a flowId is required and a new instance is created
			// from that flow.
			if (isCreateAttach) {
				flowInstance = FlowInstance.loadFromCache(flowInstanceId);
			} else {
				flowInstance = FlowInstance.loadFromDb(flowInstanceId);
			}
			if (flowInstance == null) {
				throw new Exception("流程实例可能已被删除！");
			}
		} else {
			if (flowId == null || flowId.length() == 0) {
				throw new Exception("参数传递错误！找不到指定的流程实例！");
			}
			flowInstance = Flow.createInstance(flowId);
		}

		this.create(flowInstance, nodeInstanceId, flowNodeId, flowFormId,
				formInstanceId, isCreateForm);

	}

	// 创建Session
	public void create(FlowInstance flowInstance, int nodeInstanceId,
			int flowNodeId, int flowFormId, String formInstanceId,
			boolean isCreateForm) throws Exception {
		// The key is registered before the checks below, so registration happens even when they
		// throw.
		this.sessionKey = Guid.create();
		if (Global.getContext() != null) {
			Global.getContext().setSession(sessionKey, this);
		}

		int currentNodeInstanceId = 0;
		int currentFlowNodeId = 0;
		int currentFormId = 0;
		String currentFormInstanceId = "";
		boolean currentCreateForm = isCreateForm;

		// 节点和节点实例
		FlowNodeInstance nodeInstance = null;

		User.getCurrentUser();

		// For example, nodeInstanceId -1 and flowNodeId 4 select the last instance of node 4,
		// without checking task state or handler.
		if (nodeInstanceId >= 0) {
			// 主动指定了节点实例
			currentNodeInstanceId = nodeInstanceId;
			nodeInstance = flowInstance
					.getFlowNodeInstance(currentNodeInstanceId);
			if (nodeInstance == null) {
				throw new Exception("错误的流程节点实例编码！");
			}
			currentFlowNodeId = nodeInstance.getFlowNodeId();
		} else if (flowNodeId >= 0) {
			// 主动指定了节点编码,不考虑任务状态和任务处理人是否是当前登陆人.
			nodeInstance = flowInstance.getLastNodeInstance(flowNodeId);
			if (nodeInstance == null) {
				throw new Exception("错误的流程节点编码！");
			}
			currentNodeInstanceId = nodeInstance.getNodeInstanceId();
			currentFlowNodeId = nodeInstance.getFlowNodeId();
		} else {
			// 既没有指定节点实例,也没有指定节点,取最后一个节点实例
			nodeInstance = flowInstance.getLastNodeInstance();
			if (nodeInstance == null) {
				throw new Exception("该流程不存在任何节点实例！");
			}
			currentNodeInstanceId = nodeInstance.getNodeInstanceId();
			currentFlowNodeId = nodeInstance.getFlowNodeId();
		}

		if (nodeInstance == null) {
			throw new Exception("当前流程实例不可编辑！");
		}

		// 此时确定了节点

		if (currentCreateForm) {
			// 直接创建一个新文档
			if (flowFormId >= 0) {
				// 主动指定了表单
				currentFormId = flowFormId;
			} else {
				// An explicit flowFormId wins over the node instance's default form.
				currentFormId = nodeInstance.getDefaultForm();
			}
			// A negative id means neither the argument nor the default form supplied one.
			if (currentFormId < 0) {
				throw new Exception("请为流程维护对应表单！");
			}
			// 实例赋值为空
			currentFormInstanceId = null;
		} else {
			FlowFormInstance flowFormInstance = null;
			// Only a non-empty id that is not a keyword counts as an explicit document. Keywords
			// are resolved further down through getFormInstanceIdByKeyWord.
			if (formInstanceId != null && formInstanceId.length() != 0
					&& (FlowInstance.formInstanceIdIsKey(formInstanceId)) == false) {
				// 主动指定了文档
				currentFormInstanceId = formInstanceId;
				if (flowFormId >= 0) {
					// 不代表此表单一定存在
					currentFormId = flowFormId;
				} else {
					// 未主动指定任务主表编码，则根据formInstanceId自动获取任务主表编码
					flowFormInstance = flowInstance.getForm(formInstanceId);
					if (flowFormInstance != null) {
						currentFormId = flowFormInstance.getFlowFormId();
					} else {
						// An unknown form instance id is attached to the current node instance as
						// its default form, and the default form id is used for it.
						flowInstance.addDefaultFormInstance(
								currentNodeInstanceId, formInstanceId);
						currentFormId = nodeInstance.getDefaultForm();
					}
				}
			} else {
				if (flowFormId >= 0) {
					currentFormId = flowFormId;
					if (FlowInstance.formInstanceIdIsKey(formInstanceId)) {
						currentFormInstanceId = flowInstance
								.getFormInstanceIdByKeyWord(formInstanceId);
					} else {
						// When the form already has an instance, its current or first id is
						// reused. Otherwise the template node decides whether to open a new form.
						flowFormInstance = flowInstance.getForm(currentFormId);
						if (flowFormInstance != null) {
							currentFormInstanceId = flowFormInstance
									.getInstanceId();
						} else {
							FlowNode flowNode = flowInstance.getTemplet()
									.getNodeById(currentFlowNodeId);
							if (flowNode.isCreateForm(currentFormId)) {
								currentCreateForm = true;
							} else {
								currentCreateForm = false;
							}
						}
					}
				} else {
					currentFormId = nodeInstance.getDefaultForm();
					// When the node has no default form, currentFormId stays negative and the
					// instance id stays "" without an exception.
					if (currentFormId >= 0) {
						if (FlowInstance.formInstanceIdIsKey(formInstanceId)) {
							currentFormInstanceId = flowInstance
									.getFormInstanceIdByKeyWord(formInstanceId);
						} else {
							flowFormInstance = flowInstance
									.getForm(currentFormId);
							if (flowFormInstance != null) {
								currentFormInstanceId = flowFormInstance
										.getInstanceId();
							} else {
								// The default form has no instance yet, so the session switches to
								// creating one.
								currentCreateForm = true;
							}
						}
					}
				}
			}
		}
		// Fields are assigned only after every check has passed, so a thrown exception leaves the
		// earlier values in place.
		this.setFlowInstance(flowInstance);
		this.setNodeInstanceId(currentNodeInstanceId);
		this.setFormId(currentFormId);
		this.setFormInstanceId(currentFormInstanceId);
		this.setCreateForm(currentCreateForm);
	}

	// ---------------------------------------------------------------------------------------
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// Get、Set方法
	public FlowInstance getFlowInstance() {
		return flowInstance;
	}

	public void setFlowInstance(FlowInstance flowInstance) {
		this.flowInstance = flowInstance;
	}

	public int getFormId() {
		return formId;
	}

	public void setFormId(int formId) {
		this.formId = formId;
	}

	public void setCreateForm(boolean isCreateForm) {
		this.isCreateForm = isCreateForm;
	}

	public String getFormInstanceId() {
		return formInstanceId;
	}

	public void setFormInstanceId(String formInstanceId) {
		this.formInstanceId = formInstanceId;
	}

	public int getNodeInstanceId() {
		return nodeInstanceId;
	}

	public void setNodeInstanceId(int nodeInstanceId) {
		this.nodeInstanceId = nodeInstanceId;
	}

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public boolean isCreateForm() {
		return isCreateForm;
	}

}
