/*
 * String codes for graph types, compared against request graphType in ChartManager.createChart.
 */
package com.dormetia.pms.platform.freechart.chart;

public final class ChartType
{
	public static final String PIE_CHART = "0";
	public static final String BAR_CHART = "1";
	public static final String LINE_CHART = "2";
}
