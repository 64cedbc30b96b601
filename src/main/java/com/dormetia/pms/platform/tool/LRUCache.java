/*
 * Passing true as the third constructor argument puts LinkedHashMap in access order. Each get
 * moves an entry to the end, and removeEldestEntry drops the front entry once a put makes size
 * exceed maxSize.
 */
package com.dormetia.pms.platform.tool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用缓存：超过最大数目时移除最久未访问的项
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final int maxSize;

	public LRUCache(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
