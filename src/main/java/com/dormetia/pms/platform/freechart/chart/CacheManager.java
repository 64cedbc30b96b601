package com.dormetia.pms.platform.freechart.chart;

public interface CacheManager
{
	public void set(String paramString, CachedChart paramCachedChart);

	public CachedChart get(String paramString);

	public int size();
}
