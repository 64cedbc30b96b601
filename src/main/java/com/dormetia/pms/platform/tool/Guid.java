/*
 * Produces random UUID strings in uppercase. Without separators the result is 32 hex characters.
 */
package com.dormetia.pms.platform.tool;

import java.util.UUID;

/**
 * 生成全局唯一标识（大写 GUID，如 455487A5-EEED-5079-835E-8947A2D00F39）
 */
public class Guid {

	public static String create() {
		return create(true);
	}

	/**
	 * @param separator 是否保留分隔符“-”（文件名用 false）
	 */
	public static String create(boolean separator) {
		String guid = UUID.randomUUID().toString().toUpperCase();
		if (!separator)
			guid = guid.replaceAll("-", "");
		return guid;
	}
}
