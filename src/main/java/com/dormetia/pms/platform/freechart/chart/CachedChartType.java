/*
 * A fixed set of two instances, made closed by the private constructor, with values 0 and 1 that
 * CachedChart and ChartManager switch on.
 */
package com.dormetia.pms.platform.freechart.chart;

public class CachedChartType
{
	private int value;
	public static CachedChartType JFREECHART = new CachedChartType(0);

	public static CachedChartType BUFFEREDIMAGE = new CachedChartType(1);

	private CachedChartType(int value)
	{
		this.value = value;
	}

	/**
	 * A fresh array is returned on each call, so callers cannot change a shared one.
	 */
	public final static CachedChartType[] values()
	{
		return new CachedChartType[] { JFREECHART, BUFFEREDIMAGE };
	}

	public int getValue()
	{
		return this.value;
	}
}
