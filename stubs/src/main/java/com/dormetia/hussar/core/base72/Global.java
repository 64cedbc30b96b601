// Stand-in for the hussar framework's global state (com.dormetia.hussar.core.base72.Global).
// It shares the platform Global's web-app path, per-request context and settings.
package com.dormetia.hussar.core.base72;

import com.dormetia.hussar.core.base72.bo.Context;

public class Global {
	public static String getConfig(String key) {
		return com.dormetia.pms.platform.base.Global.getConfig(key);
	}

	public static Context getContext() {
		return (Context) com.dormetia.pms.platform.base.Global.getContext();
	}

	public static void setContext(Context context) {
		com.dormetia.pms.platform.base.Global.setContext(context);
	}

	public static void setRealPath(String path) {
		com.dormetia.pms.platform.base.Global.setPath(path);
	}
}
