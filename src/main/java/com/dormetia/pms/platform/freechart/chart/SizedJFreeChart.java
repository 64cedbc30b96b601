/*
 * Pairs a JFreeChart with a width and height so a chart and its intended size travel together in
 * one mutable holder.
 */
package com.dormetia.pms.platform.freechart.chart;

import org.jfree.chart.JFreeChart;

public class SizedJFreeChart {

	private JFreeChart chart;

	private int width;

	private int height;

	/**
	 * Leaves the chart null and both dimensions zero until the setters fill them in.
	 */
	public SizedJFreeChart() {

		super();
	}

	/**
	 * Stores the values as given, with no check for a null chart or non-positive sizes.
	 */
	public SizedJFreeChart(JFreeChart chart, int width, int height) {

		super();
		this.chart = chart;
		this.width = width;
		this.height = height;
	}

	public JFreeChart getChart() {

		return chart;
	}

	public void setChart(JFreeChart chart) {

		this.chart = chart;
	}

	public int getWidth() {

		return width;
	}

	public void setWidth(int width) {

		this.width = width;
	}

	public int getHeight() {

		return height;
	}

	public void setHeight(int height) {

		this.height = height;
	}

}
