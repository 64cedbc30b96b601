/*
 * Holds a list of whitelist entry beans as one serializable object, so the list can be stored in
 * and read from a cache.
 */
package com.dormetia.pms.platform.security.model;

import java.io.Serializable;
import java.util.List;

public class WhiteList implements Serializable{
	private List<WhiteBean> whiteListCache ;

	public List<WhiteBean> getWhiteListCache() {
		return whiteListCache;
	}

	public void setWhiteListCache(List<WhiteBean> whiteListCache) {
		this.whiteListCache = whiteListCache;
	}
}
