/*
 * Holds one cached chart under a key, together with a type tag that tells write() how to cast the
 * stored object and render it as PNG.
 */
package com.dormetia.pms.platform.freechart.chart;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.jfree.chart.ChartUtilities;

public class CachedChart
{
	private String chartKey;
	private Object chart;
	private CachedChartType chartType;

	public CachedChart(String chartKey)
	{
		this.chartKey = chartKey;
	}

	public void write(OutputStream out) throws IOException
	{
		// Value 1 expects a SizedJFreeChart and value 2 a BufferedImage. Any other value, such as
		// 0, only logs to stderr and writes nothing. A null chartType throws before the switch.
		switch (this.chartType.getValue())
		{
		case 1:
			// The cast throws ClassCastException if chart holds a different type than the tag
			// says.
			SizedJFreeChart sizedChart = (SizedJFreeChart) this.chart;
			ChartUtilities.writeChartAsPNG(out, sizedChart.getChart(), sizedChart.getWidth(), sizedChart.getHeight());

			break;
		case 2:
			BufferedImage bufferedImage = (BufferedImage) this.chart;
			ChartUtilities.writeBufferedImageAsPNG(out, bufferedImage);
			break;
		default:
			System.err.println("[CachedChart.java]: the chartType is null.");
		}
	}

	public Object getChart()
	{
		return this.chart;
	}

	public void setChart(Object chart)
	{
		this.chart = chart;
	}

	public CachedChartType getChartType()
	{
		return this.chartType;
	}

	public void setChartType(CachedChartType chartType)
	{
		this.chartType = chartType;
	}

	public String getChartKey()
	{
		return this.chartKey;
	}

	public void setChartKey(String chartKey)
	{
		this.chartKey = chartKey;
	}
}
