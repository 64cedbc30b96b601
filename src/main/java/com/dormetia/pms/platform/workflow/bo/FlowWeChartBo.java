/*
 * Builds and saves the WeChat to-do attached to a workflow node instance. createFlowWeChart
 * returns null when the node is not configured for a to-do; otherwise it wraps a FlowWaitDoBo that
 * is filled in and marked NEW only when the receiver query finds a user. save sends the message
 * for a NEW record and then hands any to-do record to the shared dao. The delete overloads build
 * DELETE-marked to-do and reminder records from the flowInstanceId and nodeInstanceId map entries,
 * but save passes only the to-do record on.
 */
package com.dormetia.pms.platform.workflow.bo;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.dao.WeChartwaitDoDao;
import com.dormetia.pms.platform.workflow.model.WaitDoConfig;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNode;
import com.dormetia.pms.platform.workflow.service.FlowNodeInstance;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * @function 流程微信待办业务对象
 */
public class FlowWeChartBo extends BaseClass {
	private static final long serialVersionUID = 1L;
	// 数据访问对象
	protected static WeChartwaitDoDao dao = null;
	static {
		// Created once when the class loads and shared by every instance; an exception from
		// createInstance would fail class initialisation.
		dao = WeChartwaitDoDao.createInstance();
	}

	// -------------域
	private FlowWaitDoBo flowWaitDoBo;// 微信待办Bo
	/**
	 * Set only by the delete methods; save never reads it.
	 */
	private FlowRemindBo flwoRemindBo; // 微信催办Bo

	/**
	 * 创建微信流程
	 * @param flowNode 流程节点
	 * @param owner 属于流程实例
	 * @param flowNodeInstance 流程节点实例
	 * @param type 类型
	 * @param receiver 微信接收者
	 * @return 流程微信节点
	 * @throws SQLException
	 */
	public static FlowWeChartBo createFlowWeChart(FlowNode flowNode, FlowInstance owner, FlowNodeInstance flowNodeInstance, int type, String receiver) throws SQLException {

		FlowWeChartBo flowWeChartBo = new FlowWeChartBo();

		// The record stores the template's flow version, not a template id.
		String flowId = owner.getTemplet().getFlowVersion(); // 此处用flow版本id
		String flowInstanceId = owner.getId();
		int nodeInstanceId = flowNodeInstance.getNodeInstanceId();

		WaitDoConfig waitDoConfig = flowNode.getWaitDoConfig();
		// Callers must handle the null returned for nodes without a to-do.
		if (flowNode.isWaitDo(waitDoConfig)) {
			FlowWaitDoBo flowWaitDoBo = new FlowWaitDoBo();
			// 替换sql语句
			String sqlLimit = owner.replace(waitDoConfig.getSqlLimit(),
					nodeInstanceId);
			// Only the "userid" entry is read; an empty map leaves a blank record with a null
			// modify state, which save still passes to dao.save.
			Map<String, String> userMap = dao.getReceiver(receiver, sqlLimit);
			if (!userMap.isEmpty()) {
				// With no current user, the sender id and name stay "".
				User currentUser = User.getCurrentUser();
				String senderId = "";
				String senderName = "";
				if (currentUser != null) {
					senderId = currentUser.getId();
					senderName = currentUser.getName();
				}

				// 开始设置flwoWaitDoBo
				flowWaitDoBo.setSheetid(Guid.create());
				flowWaitDoBo.setReceiver(userMap.get("userid"));
				flowWaitDoBo.setReceiverType(String.valueOf(type));
				flowWaitDoBo.setSenderId(senderId);
				flowWaitDoBo.setSenderName(senderName);
				flowWaitDoBo.setSenderTime(DateTool.getNow());

				flowWaitDoBo.setFlowId(flowId);
				flowWaitDoBo.setFlowInstanceId(flowInstanceId);
				flowWaitDoBo.setNodeInstanceId(nodeInstanceId);
				flowWaitDoBo.setAppId(waitDoConfig.getAppId());
				// 所用到的输出字段，均进行关键字替换
				String title = owner.replace(waitDoConfig.getTitle(),
						nodeInstanceId);
				flowWaitDoBo.setTitle(title);
				String content = owner.replace(waitDoConfig.getContent(),
						nodeInstanceId);
				flowWaitDoBo.setContent(content);
				flowWaitDoBo.setSqlLimit(sqlLimit);

				// String concatenation with no separator: "F100" and node 7 give "F1007".
				String flowInsId = flowInstanceId + nodeInstanceId;
				HashMap<String, Integer> butonsMap = waitDoConfig.getButon(); // 得到按钮组合
				String url = "";
				// When the config url is empty, url stays "" and sendMess sends plain text.
				if (!StringTool.isEmpty(waitDoConfig.getUrl())) {
					String butonsParm = "";
					// 解析url参数
					if (butonsMap != null) {
						butonsParm = butonsParm + "&bs="
								+ butonsMap.get("bs");// 保存待办按钮
						butonsParm = butonsParm + "&bu="
								+ butonsMap.get("bu");// 上报待办按钮
						butonsParm = butonsParm + "&bd="
								+ butonsMap.get("bd");// 退回待办按钮
						butonsParm = butonsParm + "&bl="
								+ butonsMap.get("bl");// 相关资源按钮
					}

					// 拼接参数
					url = waitDoConfig.getUrl() + "?flowInsId=" + flowInsId
							+ butonsParm;
				}
				flowWaitDoBo.setUrl(url);
				// Shares the config's own map rather than a copy.
				flowWaitDoBo.setButon(waitDoConfig.getButon());
				flowWaitDoBo.setImglink(waitDoConfig.getImglink()); // 图片地址
				flowWaitDoBo.setModify(DataModify.NEW); // 设置数据修改状态
			}
			flowWeChartBo.setFlowWaitDoBo(flowWaitDoBo);
			return flowWeChartBo;
		} else {
			return null;
		}
	}

	/**
	 * 构造器
	 */
	public FlowWeChartBo() {

	}

	/**
	 * 保存流程微信待办
	 */
	public void save() throws Exception {

		// 处理此bo中的元素
		if (this.getFlowWaitDoBo() != null
				&& DataModify.NEW.equals(this.getFlowWaitDoBo().getModify())) {
			FlowWaitDoBo.sendMess(this.getFlowWaitDoBo());
		}
		if (this.getFlowWaitDoBo() != null) {
			dao.save(this.getFlowWaitDoBo());
		}
	}

	/**
	 * 用于待办删除
	 * @param map
	 * @return FlowWeChartBo
	 * @throws Exception
	 */
	public static FlowWeChartBo delete(Map<String, String> map)
			throws Exception {

		// A null map returns an object with both records null, for which save does nothing.
		FlowWeChartBo flowWeChartBo = new FlowWeChartBo();
		if (map != null) {
			FlowWaitDoBo flowWaitDoBo = new FlowWaitDoBo();
			flowWaitDoBo.setFlowInstanceId(map.get("flowInstanceId"));
			// Each record parses "nodeInstanceId" separately; a missing or non-numeric value
			// throws NumberFormatException.
			flowWaitDoBo.setNodeInstanceId(Integer
					.parseInt(map.get("nodeInstanceId")));
			flowWaitDoBo.setModify(DataModify.DELETE);
			flowWeChartBo.setFlowWaitDoBo(flowWaitDoBo);

			FlowRemindBo flowRemindBo = new FlowRemindBo();
			flowRemindBo.setFlowInstanceId(map.get("flowInstanceId"));
			flowRemindBo.setNodeInstanceId(Integer
					.parseInt(map.get("nodeInstanceId")));
			flowRemindBo.setModify(DataModify.DELETE);
			flowWeChartBo.setFlwoRemindBo(flowRemindBo);
		}
		return flowWeChartBo;
	}

	/**
	 * 用于删除指定用户的待办
	 * @param map
	 * @param userId
	 * @return FlowWeChartBo
	 * @throws Exception
	 */
	public static FlowWeChartBo delete(Map<String, String> map, String userId)
			throws Exception {

		FlowWeChartBo flowWeChartBo = new FlowWeChartBo();
		if (map != null) {
			FlowWaitDoBo flowWaitDoBo = new FlowWaitDoBo();
			flowWaitDoBo.setFlowInstanceId(map.get("flowInstanceId"));
			flowWaitDoBo.setNodeInstanceId(Integer
					.parseInt(map.get("nodeInstanceId")));
			// The receiver narrows the deletion of both records to this user.
			flowWaitDoBo.setReceiver(userId);
			flowWaitDoBo.setModify(DataModify.DELETE);
			flowWeChartBo.setFlowWaitDoBo(flowWaitDoBo);

			FlowRemindBo flowRemindBo = new FlowRemindBo();
			flowRemindBo.setFlowInstanceId(map.get("flowInstanceId"));
			flowRemindBo.setNodeInstanceId(Integer
					.parseInt(map.get("nodeInstanceId")));
			flowRemindBo.setReceiver(userId);
			flowRemindBo.setModify(DataModify.DELETE);
			flowWeChartBo.setFlwoRemindBo(flowRemindBo);
		}
		return flowWeChartBo;
	}

	public FlowWaitDoBo getFlowWaitDoBo() {
		return flowWaitDoBo;
	}

	public void setFlowWaitDoBo(FlowWaitDoBo flowWaitDoBo) {
		this.flowWaitDoBo = flowWaitDoBo;
	}

	public FlowRemindBo getFlwoRemindBo() {
		return flwoRemindBo;
	}

	public void setFlwoRemindBo(FlowRemindBo flwoRemindBo) {
		this.flwoRemindBo = flwoRemindBo;
	}

}
