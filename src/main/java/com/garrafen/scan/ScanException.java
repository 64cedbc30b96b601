/*
 * Checked exception for scan login errors, with an optional error code that stays null when only a
 * message is given.
 */
package com.garrafen.scan;

/**
 * 扫码登录异常
 */
public class ScanException extends Exception
{
	private static final long serialVersionUID = 1L;

	// 错误代码，如 Error_TimeExpire
	private String errorCode;

	public ScanException(String message)
	{
		super(message);
	}

	public ScanException(String errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
