/*
 * Holds one WeChat to-do record for a workflow node instance and sends it as a WeChat message.
 * sendMess picks a plain text message when the url is empty and a news message carrying title,
 * content, image link and url otherwise. Both senders resolve the receiver user id to a job number
 * and only print the result of the proxy call. The two delete methods return a new record carrying
 * just the instance ids, optionally the receiver, and the DELETE modify state; the object they are
 * called on is left unchanged.
 */
package com.dormetia.pms.platform.workflow.bo;

import com.garrafen.weChat.entity.TokenEntity;
import com.garrafen.weChat.entity.impl.WeChatNewsContent;
import com.garrafen.weChat.entity.impl.WeChatNewsEntity;
import com.garrafen.weChat.entity.impl.WeChatTextEntity;
import com.garrafen.weChat.proxy.WeChatProxy;
import com.garrafen.weChat.util.WeChatGlobal;
import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 流程微信待办业务对象
 */
public class FlowWaitDoBo extends BaseClass {
	private static final long serialVersionUID = 1L;

	/**
	 * FlowWeChartBo fills this with a fresh Guid when it builds a new record.
	 */
	private String sheetid; // 微信ID
	private String senderId; // 待办记录人的Id，即流程运转至该节点的责任人
	private String senderName;// 待办记录人名称
	private String senderTime;// 发布时间
	private String flowId; // 流程模板版本ID
	private String flowInstanceId;// 流程实例Id
	/**
	 * Kept as an int, so the delete methods must parse it from the string value in their map.
	 */
	private int nodeInstanceId;// 节点实例ID
	private String receiver;// 接收者
	private String receiverType;// 接收者类型
	private String appId;// 应用程序ID
	private String title;// 配置标题
	private String content;// 配置内容
	private String sqlLimit;// 过滤语句
	private String url;// 访问路径

	/**
	 * Button flags keyed "bs", "bu", "bd" and "bl", which FlowWeChartBo also writes into the url
	 * query string; the setter and getter pass the map itself, not a copy.
	 */
	private HashMap<String, Integer> buton;

	private String imglink; // 图片地址

	// 辅助变量
	private DataModify modify;

	public FlowWaitDoBo() {

	}

	/**
	 * 发送微信消息
	 * @param flowWaitDoBo 流程微信待办业务对象
	 */
	public static void sendMess(FlowWaitDoBo flowWaitDoBo) {
		// FlowWeChartBo sets url to "" whenever the config has no url, so such records always take
		// the text path.
		if (StringTool.isEmpty(flowWaitDoBo.getUrl())) {
			sendTextMess(flowWaitDoBo);
		} else {
			sendPictureMess(flowWaitDoBo);
		}
	}

	/**
	 * 发送图文消息
	 * @param flowWaitDoBo 流程微信待办业务对象
	 */
	public static void sendPictureMess(FlowWaitDoBo flowWaitDoBo) {
		WeChatNewsEntity mess = new WeChatNewsEntity();
		mess.setAgentid(flowWaitDoBo.getAppId());// 设置appId
		mess.setSafe("0");
		WeChatNewsContent content = new WeChatNewsContent();
		content.setDescription(flowWaitDoBo.getContent());// 消息内容
		content.setPicurl(flowWaitDoBo.getImglink());// 图片连接
		content.setTitle(flowWaitDoBo.getTitle());// 消息标题
		content.setUrl(flowWaitDoBo.getUrl());// 连接地址
		content.setVerify(true);
		mess.setNews(content);
		// Messages are addressed by the user's job number, not the receiver id; if User.getUser
		// yields null here, this line throws NullPointerException before anything is sent.
		String jobNumber = User.getUser(flowWaitDoBo.getReceiver()).getJobNumber();
		mess.setUser(jobNumber);
		// The news path fetches the token explicitly, while the text path relies on the
		// single-argument sendMessage overload.
		TokenEntity tokenEntity = WeChatGlobal.getTokenEntity();
		Map<String, String> map = WeChatProxy.sendMessage(mess, tokenEntity);
		// A failed send is only printed and never thrown, so callers such as FlowWeChartBo.save
		// carry on as if it succeeded; a map without a "result" entry throws NullPointerException
		// here.
		if (map.get("result").equals("success")) {
			System.out.println("发送结果：成功！！");
		} else {
			System.out.println("发送结果：失败！ ------>原因为：" + map.get("reason"));
		}
	}

	/**
	 * 发送文本消息
	 * @param flowWaitDoBo 流程微信待办业务对象
	 */
	public static void sendTextMess(FlowWaitDoBo flowWaitDoBo) {
		WeChatTextEntity mess = new WeChatTextEntity();
		mess.setAgentid(flowWaitDoBo.getAppId());
		mess.setSafe("0");
		mess.setText(flowWaitDoBo.getContent());
		String jobNumber = User.getUser(flowWaitDoBo.getReceiver()).getJobNumber();
		mess.setUser(jobNumber);
		// Uses the overload without a token, unlike sendPictureMess.
		Map<String, String> map = WeChatProxy.sendMessage(mess);
		if (map.get("result").equals("success")) {
			System.out.println("发送结果：成功！！");
		} else {
			System.out.println("发送结果：失败！ ------>原因为：" + map.get("reason"));
		}
	}

	/**
	 * 删除微信待办
	 * @param map 存放删除信息的Map
	 * @return 流程微信待办业务对象
	 * @throws Exception 抛出异常
	 */
	public FlowWaitDoBo delete(Map<String, String> map) throws Exception {

		// A null map yields a blank record whose modify state is null rather than DELETE.
		FlowWaitDoBo flowWaitDoBo = new FlowWaitDoBo();
		if (map != null) {
			flowWaitDoBo.setFlowInstanceId(map.get("flowInstanceId"));
			// Integer.parseInt throws NumberFormatException when "nodeInstanceId" is missing or
			// not numeric; for example "12" becomes 12.
			flowWaitDoBo.setNodeInstanceId(Integer.parseInt(map
					.get("nodeInstanceId")));
			flowWaitDoBo.setModify(DataModify.DELETE);
		}
		return flowWaitDoBo;
	}

	/**
	 * 删除微信待办
	 * @param map 存放删除信息的Map
	 * @param userId 用户ID
	 * @return 流程微信待办业务对象
	 * @throws Exception 抛出异常
	 */
	public FlowWaitDoBo delete(Map<String, String> map, String userId)
			throws Exception {

		FlowWaitDoBo flowWaitDoBo = new FlowWaitDoBo();
		if (map != null) {
			flowWaitDoBo.setFlowInstanceId(map.get("flowInstanceId"));
			flowWaitDoBo.setNodeInstanceId(Integer.parseInt(map
					.get("nodeInstanceId")));
			// Setting the receiver limits the deletion to that one user's to-do, where the
			// one-argument overload leaves it null.
			flowWaitDoBo.setReceiver(userId);
			flowWaitDoBo.setModify(DataModify.DELETE);
		}
		return flowWaitDoBo;
	}

	/**
	 * NEW, set by FlowWeChartBo.createFlowWeChart, makes FlowWeChartBo.save send the message
	 * before saving; DELETE comes from the delete methods.
	 */
	public DataModify getModify() {
		return modify;
	}

	public void setModify(DataModify modify) {
		this.modify = modify;
	}

	public String getSheetid() {
		return sheetid;
	}

	public void setSheetid(String sheetid) {
		this.sheetid = sheetid;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderTime() {
		return senderTime;
	}

	public void setSenderTime(String senderTime) {
		this.senderTime = senderTime;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getFlowInstanceId() {
		return flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId) {
		this.flowInstanceId = flowInstanceId;
	}

	public int getNodeInstanceId() {
		return nodeInstanceId;
	}

	public void setNodeInstanceId(int nodeInstanceId) {
		this.nodeInstanceId = nodeInstanceId;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSqlLimit() {
		return sqlLimit;
	}

	public void setSqlLimit(String sqlLimit) {
		this.sqlLimit = sqlLimit;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, Integer> getButon() {
		return buton;
	}

	public void setButon(HashMap<String, Integer> buton) {
		this.buton = buton;
	}

	public String getImglink() {
		return imglink;
	}

	public void setImglink(String imglink) {
		this.imglink = imglink;
	}

}
