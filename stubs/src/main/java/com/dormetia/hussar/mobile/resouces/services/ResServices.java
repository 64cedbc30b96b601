// Stand-in for the hussar mobile framework's resource service (com.dormetia.hussar.mobile.resouces.services.ResServices).
// Publishing resources to the mobile resource server needs that server, which is not part of this installation.
package com.dormetia.hussar.mobile.resouces.services;

import org.apache.log4j.Logger;

public class ResServices {
	private static Logger log = Logger.getLogger(ResServices.class);

	public static void publishResources() {
		log.warn("移动资源服务不在本系统中，未发布资源。");
	}
}
