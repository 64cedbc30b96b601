package com.dormetia.pms.platform.dbproxy;

/**
 * JdaException类.
 */
public class JdaException extends Exception {
	/**
	 * 创建一个异常对象.
	 * @param message 异常消息
	 * @param cause 包裹异常
	 */
	public JdaException(String message, Throwable cause) {
		super(message, cause);
		this.code = -1;
	}

	/**
	 * 创建一个异常对象.
	 * @param code 异常代码
	 * @param message 异常消息
	 */
	public JdaException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * 创建一个异常对象.
	 * @param code 异常代码
	 * @param message 异常消息
	 * @param cause 包裹异常
	 */
	public JdaException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * 返回异常的错误代码.
	 * @return 异常的错误代码
	 */
	public int getCode() {
		return code;
	}

	private final int code; // 错误代码
	private static final long serialVersionUID = -4384483741326575830L;
}
