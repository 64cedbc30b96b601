/*
 * Splits a string at each occurrence of one character into trimmed pieces, returning an empty list
 * for null or empty input.
 */
package com.dormetia.pms.platform.freechart.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {

	public final static List split(String src, char c) {
		ArrayList result = new ArrayList();

		if (src == null || "".equals(src))
			return result;

		int index = 0;
		int pre_index = 0;

		while ((index = src.indexOf(c, pre_index)) > -1) {

			String tmp = src.substring(pre_index, index).trim();

			result.add(tmp);

			pre_index = index + 1;
		}
		
		// The last piece is always added, so "a,b," yields a, b and an empty string.
		String tmp1 = src.substring(pre_index,src.length()).trim();
		result.add(tmp1);
		return result;
	}
}
