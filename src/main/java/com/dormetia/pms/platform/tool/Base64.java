/*
 * Wraps the JDK Base64 codec. encode uses the standard encoder. Both decode paths use the MIME
 * decoder, which skips line breaks and other characters outside the alphabet.
 */
package com.dormetia.pms.platform.tool;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编码、解码（标准字母表）
 */
public class Base64 {

	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}

	public static byte[] decode(char[] data) {
		return java.util.Base64.getMimeDecoder().decode(new String(data));
	}

	/** 解码为 UTF-8 字符串 */
	public static String decode(String data) {
		if (data == null)
			return null;
		try {
			// A null string gives null instead of an exception. UTF-8 is always supported, so the
			// catch only satisfies the checked exception.
			return new String(decode(data.toCharArray()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
