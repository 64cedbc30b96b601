/*
 * Lazy singleton that returns charts from the shared ChartCacheManager and builds them on a miss.
 * getChart turns the request into a key and looks it up. On a miss it creates the JFreeChart
 * chosen by graphType, wraps it according to DEFAULT_CACHED_CHART_TYPE, and stores the result
 * under that key, so later requests with the same key reuse it.
 */
package com.dormetia.pms.platform.freechart.chart;

import java.awt.image.BufferedImage;

import org.jfree.chart.JFreeChart;

public class ChartManager
{
	private static final CachedChartType DEFAULT_CACHED_CHART_TYPE = CachedChartType.BUFFEREDIMAGE;
	private static ChartManager instance = null;

	public static ChartManager getInstance()
	{
		// The unlocked first check keeps the common path free of locking, and the second check
		// inside the lock stops two threads from each creating an instance.
		if (instance == null)
		{
			synchronized (ChartManager.class)
			{
				if (instance == null)
				{
					instance = new ChartManager();
				}
			}
		}
		return instance;
	}

	public CachedChart getChartById(String key)
	{
		return ChartCacheManager.getInstance().get(key);
	}

	public CachedChart getChart(ChartRequest request)
	{
		String key = request.generateKey();
		CachedChart cachedChart = ChartCacheManager.getInstance().get(key);
		if (cachedChart == null)
		{
			cachedChart = new CachedChart(key);

			cachedChart.setChartType(DEFAULT_CACHED_CHART_TYPE);

			// createChart returns null for an unknown graphType, and that null is then wrapped and
			// cached as it is.
			JFreeChart jfChart = createChart(request);

			// BUFFEREDIMAGE has value 1, so case 1 runs and stores a SizedJFreeChart at the
			// request size. Value 0 would leave chart null.
			switch (DEFAULT_CACHED_CHART_TYPE.getValue())
			{
			case 0:
				break;
			case 1:
				SizedJFreeChart sizedChart = new SizedJFreeChart(jfChart, request.getWidth(), request.getHeight());
				cachedChart.setChart(sizedChart);
				break;
			case 2:
				BufferedImage bufferedImage = jfChart.createBufferedImage(request.getWidth(), request.getHeight());
				cachedChart.setChart(bufferedImage);
			}
			ChartCacheManager.getInstance().set(key, cachedChart);
		}
		return cachedChart;
	}

	private JFreeChart createChart(ChartRequest request)
	{
		String graphType = request.getGraphType();
		// The codes match ChartType: "0" pie, "1" bar, "2" line. A null or any other value gives
		// null.
		if ("0".equals(graphType))
			return MyChartFactory.createPieChart(request);
		if ("1".equals(graphType))
			return MyChartFactory.createBarChart(request);
		if ("2".equals(graphType))
			return MyChartFactory.createLineChart(request);
		return null;
	}
}
