// Stand-in for the hussar framework's file helper (com.dormetia.hussar.core.utils.FileTools):
// absolute path of a directory under the web application's root.
package com.dormetia.hussar.core.utils;

import com.dormetia.pms.platform.base.Global;

import java.io.File;

public class FileTools {
	public static String getFileAbsolutePath(String name) {
		return new File(Global.getPath(), name).getAbsolutePath();
	}
}
