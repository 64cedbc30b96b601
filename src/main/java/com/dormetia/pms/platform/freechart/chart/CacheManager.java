/*
 * Interface for a store that maps string keys to CachedChart objects and reports its size.
 */
package com.dormetia.pms.platform.freechart.chart;

public interface CacheManager
{
	public void set(String key, CachedChart chart);

	public CachedChart get(String key);

	public int size();
}
