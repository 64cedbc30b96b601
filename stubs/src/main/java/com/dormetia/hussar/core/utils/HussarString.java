// Stand-in for the hussar framework's string helper (com.dormetia.hussar.core.utils.HussarString).
package com.dormetia.hussar.core.utils;

public class HussarString {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
