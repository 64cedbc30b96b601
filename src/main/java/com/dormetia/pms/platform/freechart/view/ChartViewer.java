/*
 * Opens a desktop window showing a pie chart: the constructor gets the chart from the factory,
 * passing null, and sets it as the content pane; main then packs, centres and shows the frame.
 */
package com.dormetia.pms.platform.freechart.view;

import com.dormetia.pms.platform.freechart.chart.MyChartFactory;

import java.awt.Dimension;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

/**
 * 一个简单的图形显示类.
 * 
 */
public class ChartViewer extends ApplicationFrame {

	private static final long serialVersionUID = -1035716629006518751L;

	int width = 500;
	int height = 350;

	public ChartViewer(String title) {
		super(title);
		ChartPanel chartPanel = new ChartPanel(createChart());
		chartPanel.setPreferredSize(new Dimension(width, height));
		setContentPane(chartPanel);
	}

	private static JFreeChart createChart() {
		return MyChartFactory.createPieChart(null);
	}

	public static void main(String[] args) {
		ChartViewer demo = new ChartViewer("ChartViewer v0.1");
		// pack sizes the frame around the panel's preferred size of 500 by 350.
		demo.pack();
		RefineryUtilities.centerFrameOnScreen(demo);
		demo.setVisible(true);
	}
}
