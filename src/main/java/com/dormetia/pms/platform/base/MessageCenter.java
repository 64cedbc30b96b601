package com.dormetia.pms.platform.base;

/**
 * 消息中心接口：按配置把消息分发给接收者
 */
public interface MessageCenter {
	/**
	 * 发送消息并返回接收者的处理结果
	 */
	public String callMessage(String messageName, String messageBody);

	/**
	 * 加载消息配置
	 */
	public void loadConfiguration();

	/**
	 * 发送消息
	 */
	public void sendMessage(String messageName, String messageBody);
}
