/*
 * Process-wide singleton that stores CachedChart objects in a platform Cache named after this
 * class. ChartManager uses it for lookups and stores, and treats null from get() as a miss.
 */
package com.dormetia.pms.platform.freechart.chart;

import com.dormetia.pms.platform.cache.Cache;

public class ChartCacheManager implements CacheManager
{
	private static final ChartCacheManager INSTANCE = new ChartCacheManager();

	private Cache chartCache = null;

	protected ChartCacheManager()
	{
		this.chartCache = Cache.getCache(ChartCacheManager.class.getName(), 20);
	}

	public static ChartCacheManager getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void set(String key, CachedChart chart)
	{
		this.chartCache.set(key, chart);
	}

	@Override
	public CachedChart get(String key)
	{
		return (CachedChart) this.chartCache.get(key);
	}

	@Override
	public int size()
	{
		return this.chartCache.size();
	}
}
