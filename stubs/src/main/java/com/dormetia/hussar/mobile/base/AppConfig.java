// Stand-in for the hussar mobile framework's configuration (com.dormetia.hussar.mobile.base.AppConfig):
// gives the response holder of the mobile call running on the current thread.
package com.dormetia.hussar.mobile.base;

import com.dormetia.hussar.mobile.base.bo.MobileResponseBo;

public class AppConfig {
	private static ThreadLocal response = new ThreadLocal();

	public static MobileResponseBo getMobileResponse() {
		MobileResponseBo bo = (MobileResponseBo) response.get();
		if (bo == null) {
			bo = new MobileResponseBo();
			response.set(bo);
		}
		return bo;
	}
}
