/*
 * Maps GB2312 level-one Chinese characters to uppercase initials. The static block turns each
 * listed first character into its two-byte GB2312 code. char2Alpha then scans those bounds from
 * the top down to the first one not above the character's code and returns the letter at the same
 * index. Any other character is passed through unchanged.
 */
package com.dormetia.pms.platform.tool;

import java.io.UnsupportedEncodingException;

/**
 * 取汉字的拼音首字母（GB2312 一级汉字按拼音排序，按各字母起始汉字的区位码划分）
 */
public class GB2Alpha {

	// 各拼音首字母的第一个一级汉字
	private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String ALPHAS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	// 一级汉字的最后一个区位码（座）
	private static final int LAST_CODE = 0xD7F9;

	/**
	 * Bounds rise in letter order, which the downward scan in char2Alpha relies on. ALPHAS must
	 * stay the same length as FIRST_CHARS, since both are indexed by the same i.
	 */
	private static final int[] BOUNDS = new int[FIRST_CHARS.length()];

	static {
		for (int i = 0; i < BOUNDS.length; i++)
			BOUNDS[i] = gbCode(FIRST_CHARS.charAt(i));
	}

	/**
	 * 将字符串中的一级汉字转为拼音首字母（大写），其他字符不变
	 */
	public static String String2Alpha(String str) {
		if (str == null)
			return "";
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
			sb.append(char2Alpha(str.charAt(i)));
		return sb.toString();
	}

	private static char char2Alpha(char ch) {
		int code = gbCode(ch);
		// Characters not in GB2312 get code 0, which is below the first bound, so the scan below
		// always stops at index 0 or higher.
		if (code < BOUNDS[0] || code > LAST_CODE)
			return ch;
		int i = BOUNDS.length - 1;
		while (code < BOUNDS[i])
			i--;
		return ALPHAS.charAt(i);
	}

	// 字符的 GB2312 编码（双字节），非 GB2312 汉字返回 0
	private static int gbCode(char ch) {
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length < 2)
				return 0;
			// Combines the two bytes high byte first. A single-byte result, as for ASCII, reports
			// 0.
			return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}
}
