/*
 * Holds a list of whitelist rule beans as one serializable object, so the list can be stored in
 * and read from a cache.
 */
package com.dormetia.pms.platform.security.model;

import java.io.Serializable;
import java.util.List;

public class WhitRuleList implements Serializable{
	private List<WhiteRuleBean> whiteRuleListCache ;
	public List<WhiteRuleBean> getWhiteRuleListCache() {
		return whiteRuleListCache;
	}
	public void setWhiteRuleListCache(List<WhiteRuleBean> whiteRuleListCache) {
		this.whiteRuleListCache = whiteRuleListCache;
	}
}
