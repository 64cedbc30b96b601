/*
 * Holds the settings of one workflow node: its ids, node, branch and converge types, forms, time
 * limits and message options. Most members are plain properties. Several setters instead take an
 * encoded string and parse it into derived fields: setOverTime fills limitType, timeSlice and
 * overTimeClass, setAssitinfo fills openType, setFreeData builds an int array from JSON, and
 * setSendMsg builds a list of FlowSendMsgActorBean from nested JSON. getAllowForm parses its
 * stored string again on every call.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * 流程节点对象
 */
public class FlowNodeBean {

	private String flowId; // 流程编号
	private int flowNodeId; // 本流程编号
	private String flowNodeName; // 本流程名称
	private int nodeType; // 节点类型
	private int embranch; // 分支类型
	private int converge; // 汇聚类型
	private String statusId; // 节点状态编号
	private String statusName; // 节点状态名称 =填写进度
	private int defaultForm; // 默认表单
	private String allowForm; // 允许使用的表单列表

	/**
	 * Only setOverTime writes limitType, timeSlice and overTimeClass, and it resets all three on
	 * every call.
	 */
	private int allowUntread; // 允许自定义流转
	private int freeType; // 自由选择的类型
	private int[] freeData; // 自由选择的内容(与freeType有关)
	private boolean multi; // 是否多实例
	private boolean pending; // 是否允许挂起
	private boolean orderExec;
	private int completeRole;
	private int completeData;
	private int limitType; // 流转时限的时间类型（工作日、自然日、小时）
	private int timeSlice; // 流转时限的长度
	private String overTimeClass; // 到达时限触发的类
	private String openType; // 代办列表打开方式
	/**
	 * Stays null until setSendMsg is called; after that call it is a list, empty when nothing was
	 * selected.
	 */
	private List sendMsg;// 节点选择发送消息的方式
	private String limitGroups; // 人员限制群
	private int autoDeal;// 自动流转
	private int noReciver;// 无接受人
	private String weChart;

	public String getWeChart() {
		return weChart;
	}

	public void setWeChart(String weChart) {
		this.weChart = weChart;
	}

	public int getAutoDeal() {
		return autoDeal;
	}

	public void setAutoDeal(int autoDeal) {
		this.autoDeal = autoDeal;
	}

	/**
	 * Returns the same value as getNodeType.
	 */
	public int getType() {
		return nodeType;
	}

	/**
	 * 得到可用表单列表
	 * 
	 * @return
	 */
	public List getAllowForm() {
		// A new list is built on each call, so changes to it do not affect the stored allowForm
		// string.
		List list = new ArrayList();
		Object[] temp = StringTool.strToArray(allowForm);
		// A null or empty parse result gives an empty list rather than null.
		if (temp == null || temp.length == 0) {
			return list;
		}
		String[] names = (String[]) temp;
		for (int i = 0; i < names.length; i++) {
			//将数字字符串如：021 转为021 不能转为01 所以用字符串
			list.add(names[i].toString());
		}
		return list;
	}

	public void setAllowForm(String allowForm) {
		this.allowForm = allowForm;
	}

	public int getConverge() {
		return converge;
	}

	public void setConverge(int converge) {
		this.converge = converge;
	}

	public int getDefaultForm() {
		return defaultForm;
	}

	public void setDefaultForm(int defaultForm) {
		this.defaultForm = defaultForm;
	}

	public int getEmbranch() {
		return embranch;
	}

	public void setEmbranch(int embranch) {
		this.embranch = embranch;
	}

	public String getFlowId() {
		// Returns an empty string instead of null, as getFlowNodeName and getStatusName also do;
		// getStatusId returns the raw value.
		return flowId == null ? "" : flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public int getFlowNodeId() {
		return flowNodeId;
	}

	public void setFlowNodeId(int flowNodeId) {
		this.flowNodeId = flowNodeId;
	}

	public String getFlowNodeName() {
		return flowNodeName == null ? "" : flowNodeName;
	}

	public void setFlowNodeName(String flowNodeName) {
		this.flowNodeName = flowNodeName;
	}

	public int[] getFreeData() {
		return freeData;
	}

	public void setFreeData(String freeData) {
		// Null or empty input returns early and keeps any earlier array, unlike setOverTime, which
		// resets its fields.
		if (freeData == null || freeData.length() == 0) {
			return;
		}
		JSONArray array = JSONArray.fromObject(freeData);
		// The array has one slot per JSON element, and blank elements keep the default 0, so
		// ["3","","7"] gives {3,0,7}.
		this.freeData = new int[array.size()];
		for (int i = 0; i < array.size(); i++) {
			String nodeId = array.getString(i);
			if (nodeId == null || nodeId.length() == 0) {
				continue;
			}
			// A value that is not numeric throws NumberFormatException and leaves the array partly
			// filled.
			this.freeData[i] = Integer.parseInt(nodeId);
		}
	}

	public int getFreeType() {
		return freeType;
	}

	public void setFreeType(int freeType) {
		this.freeType = freeType;
	}

	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	public int getAllowUntread() {
		return allowUntread;
	}

	public void setAllowUntread(int allowUntread) {
		this.allowUntread = allowUntread;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getStatusName() {
		return statusName == null ? "" : statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getCompleteData() {
		return completeData;
	}

	public void setCompleteData(int completeData) {
		this.completeData = completeData;
	}

	public int getCompleteRole() {
		return completeRole;
	}

	public void setCompleteRole(int completeRole) {
		this.completeRole = completeRole;
	}

	public int getLimitType() {
		return limitType;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public int getTimeSlice() {
		return timeSlice;
	}

	public void setOverTime(String overTime) {
		// All three fields are reset first so that values from an earlier call cannot survive a
		// shorter or empty input.
		limitType = 0;
		timeSlice = 0;
		overTimeClass = null;
		if (StringTool.isEmpty(overTime)) {
			return;
		}
		// Positions are fixed: [0] is limitType, [1] is timeSlice and [2] is overTimeClass, so a
		// result of {"1","8"} gives limitType 1, timeSlice 8 and a null class.
		String[] array = (String[]) StringTool.strToArray(overTime);
		if (!StringTool.isEmpty(array[0])) {
			limitType = Integer.parseInt(array[0]);
		}
		if (array.length > 1 && !StringTool.isEmpty(array[1])) {
			timeSlice = Integer.parseInt(array[1]);
		}
		if (array.length > 2) {
			overTimeClass = array[2];
		}
	}

	public boolean isOrderExec() {
		return orderExec;
	}

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public void setOrderExec(boolean orderExec) {
		this.orderExec = orderExec;
	}

	public String getOverTimeClass() {
		return overTimeClass;
	}

	public String getOpenType() {
		return openType; // tab/win
	}

	public void setAssitinfo(String assitinfo) {
		// "tab" is the default, kept when the input is empty; otherwise the first parsed element
		// replaces it.
		openType = "tab";
		if (StringTool.isEmpty(assitinfo)) {
			return;
		}
		String[] tmp = (String[]) StringTool.strToArray(assitinfo);
		if (tmp.length > 0) {
			openType = tmp[0];
		}
	}

	public List getSendMsg() {
		return sendMsg;
	}

	public void setSendMsg(String sendMsg) {
		List list = new ArrayList();
		if (!StringTool.isEmpty(sendMsg)) {

			// Each outer element is an array: index 1 holds the action, index 3 the message and
			// index 2 a list of actor entries.
			JSONArray arraySendMsg = JSONArray.fromObject(sendMsg);
			for (int i = 0; i < arraySendMsg.size(); i++) {
				JSONArray actor1 = arraySendMsg.getJSONArray(i);
				for (int j = 0; j < actor1.getJSONArray(2).size(); j++) {
					JSONArray actor2 = actor1.getJSONArray(2)
							.getJSONArray(j);
					// Each actor entry is [type, selected flag, data], and only entries whose flag
					// is 1 become a FlowSendMsgActorBean.
					if (actor2.getInt(1) == 1) {// 判断是否被选择
						FlowSendMsgActorBean model = new FlowSendMsgActorBean();
						model.setAction(actor1.getString(1));
						model.setMsg(actor1.getString(3));
						model.setType(actor2.getInt(0));
						model.setData(actor2.getJSONArray(2));
						list.add(model);
					}
				}

			}
		}
		// The field is replaced with a new list on every call, so empty input clears any earlier
		// selections.
		this.sendMsg = list;
	}

	public String getLimitGroups() {
		return limitGroups;
	}

	public void setLimitGroups(String limitGroups) {
		this.limitGroups = limitGroups;
	}

	public void setNoReciver(int noReciver) {
		this.noReciver = noReciver;
	}

	public int getNoReciver() {
		return noReciver;
	}

}
