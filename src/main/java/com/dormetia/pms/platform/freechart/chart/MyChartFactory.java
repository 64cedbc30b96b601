/*
 * Builds JFreeChart pie, bar and line charts from the rows that a ChartRequest's SQL returns on
 * its named data source. Each public builder reads field names from the request and turns the
 * query rows into a JFreeChart dataset, with null labels becoming a placeholder title and null
 * values becoming zero. It then styles the legend, plot, axes and renderers with one shared font.
 * Optional head queries give the order of categories, which DatasetUtil applies after the dataset
 * is filled. createPieChart and createLineChart pick a single- or multi-series builder by whether
 * a column head field is set; the multi-pie and bar builders may rewrite the request's fields when
 * the data has only one row key.
 */
package com.dormetia.pms.platform.freechart.chart;

import com.dormetia.pms.platform.data.DataRow;
import com.dormetia.pms.platform.data.DataTable;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.freechart.util.DatasetUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.TextAnchor;
import org.jfree.util.Rotation;
import org.jfree.util.TableOrder;

public abstract class MyChartFactory {

	/**
	 * Label used for null display, column head and head-query values; it is also the single column
	 * key when no column head field is given.
	 */
	private static final String NULL_TITLE_VALUE_TEXT = "空值";

	/**
	 * Value plotted for a null value cell: a double zero, not text.
	 */
	private static final double NULL_STAT_VALUE_TEXT = 0D;

	/**
	 * Font applied to legend items, pie labels and category axis labels.
	 */
	private static final Font DEFAULT_LABEL_FONT = new Font("黑体", Font.PLAIN, 12);

	/**
	 * Creates a pie chart by using the specified SQL , display title and fields
	 * .
	 */
	public static JFreeChart createPieChart(ChartRequest chartRequest) {

		// With no column head field every row feeds one pie; otherwise rows are grouped into
		// several pies.
		if (chartRequest.getColumnHeadField() == null) {
			return createSinglePieChart(chartRequest);
		} else {
			return createMultiplePieChart(chartRequest);
		}
	}

	/**
	 * Creates a pie chart by using the specified SQL , display title and fields
	 * .
	 */
	public static JFreeChart createSinglePieChart(ChartRequest chartRequest) {

		PieDataset pieDataset = createPieDataset(chartRequest);
		String title = chartRequest.getTitle();
		// The flags turn on the legend and leave tooltips and URLs off; the cast below relies on
		// createPieChart3D installing a PiePlot3D.
		JFreeChart chart = ChartFactory.createPieChart3D(title, pieDataset, true, false, false);

		// 设置字体
		LegendTitle legend = chart.getLegend();
		legend.setItemFont(DEFAULT_LABEL_FONT);

		PiePlot3D plot = (PiePlot3D) chart.getPlot();

		// The first slice starts at 290 degrees and slices follow clockwise.
		plot.setStartAngle(290D);
		plot.setDirection(Rotation.CLOCKWISE);
		plot.setForegroundAlpha(0.8f);
		plot.setNoDataMessage("数据集为空。");
		plot.setLabelFont(DEFAULT_LABEL_FONT);

		// Slice labels read "key=percent" ({0} is the key, {2} the percentage); the legend shows
		// the key only, so its formats are not used by that pattern.
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}={2}"));
		plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0}",
				NumberFormat.getNumberInstance(), new DecimalFormat("0.00%")));

		plot.setCircular(true);

		return chart;
	}

	/**
	 * Creates a pie dataset by using the specified SQL and fields.
	 */
	private static PieDataset createPieDataset(ChartRequest chartRequest) {

		DefaultPieDataset dataSet = new DefaultPieDataset();

		String dataSourceName = chartRequest.getDataSourceName();
		String sql = chartRequest.getSql();
		String displayField = chartRequest.getDisplayField();
		String valueField = chartRequest.getValueField();

		// Get column head values
		ArrayList<String> columnHeadValueList = null;
		String columnHeadSql = chartRequest.getColumnHeadSql();
		// The head query's first column gives the wanted slice order; a null entry becomes the
		// placeholder so it can match a null-labelled slice.
		if (columnHeadSql != null) {
			DataTable colHeadTable = executeQuery(dataSourceName, columnHeadSql);
			columnHeadValueList = new ArrayList<String>();
			Iterator<?> it = colHeadTable.getRows().iterator();
			while (it.hasNext()) {
				DataRow row = (DataRow) it.next();
				// Only column index 0 of the head query is read, whatever its name.
				Object obj = row.getValue(0);
				if (obj != null) {
					columnHeadValueList.add(obj.toString());
				} else {
					columnHeadValueList.add(NULL_TITLE_VALUE_TEXT);
				}
			}
		}
		// Get chart datas
		DataTable dataTable = executeQuery(dataSourceName, sql);
		Iterator<?> it = dataTable.getRows().iterator();
		while (it.hasNext()) {
			DataRow row = (DataRow) it.next();
			Object displayObj = row.getValue(displayField);
			Object valueObj = row.getValue(valueField);
			String displayStr = displayObj == null ? NULL_TITLE_VALUE_TEXT : String
					.valueOf(displayObj);
			// Non-numeric text makes Double.parseDouble throw NumberFormatException, which aborts
			// the whole chart.
			double valueNum = valueObj == null ? NULL_STAT_VALUE_TEXT : Double
					.parseDouble(valueObj.toString());
			// setValue replaces an existing key, so repeated labels keep the last row: rows (A,3)
			// then (A,5) give A=5.
			dataSet.setValue(displayStr, valueNum);
		}

		if (columnHeadValueList != null) {
			// Sorting runs only after all rows are in, so the head list reorders the slices
			// instead of filtering them.
			DatasetUtil.sortPieDataset(dataSet, columnHeadValueList);
		}

		return dataSet;
	}

	/**
	 * Creates a pie chart by using the specified SQL , display title and fields
	 * .
	 */
	public static JFreeChart createMultiplePieChart(ChartRequest chartRequest) {

		// Row keys are display values and column keys are column head values.
		CategoryDataset dataSet = createCategoryDataset(chartRequest);

		// 维度为1
		if (dataSet.getRowCount() == 1) {
			// 取消维度字段
			chartRequest.setDisplayField(chartRequest.getColumnHeadField());
			// With only one display value, the display field is switched to the column head field
			// and the request is changed for the caller. The column head field stays set, and the
			// single pie then groups by the former column values.
			return createSinglePieChart(chartRequest);
		}

		// BY_COLUMN draws one pie per column key (column head value), and the row keys (display
		// values) are its slices.
		JFreeChart chart = ChartFactory.createMultiplePieChart3D(chartRequest.getTitle(), dataSet,
				TableOrder.BY_COLUMN, true, false, false);

		// 设置字体
		LegendTitle legend = chart.getLegend();
		legend.setItemFont(DEFAULT_LABEL_FONT);

		MultiplePiePlot plot = (MultiplePiePlot) chart.getPlot();

		plot.setBackgroundPaint(Color.white);
		plot.setOutlineStroke(new BasicStroke(1));

		// getPieChart returns the template chart that draws every sub-pie, so styling it styles
		// all the pies.
		JFreeChart subChart = plot.getPieChart();
		PiePlot p = (PiePlot) subChart.getPlot();
		p.setBackgroundPaint(null);
		p.setOutlineStroke(null);
		// Each sub-pie label shows the key and its percentage in brackets.
		p.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({2})",
				NumberFormat.getNumberInstance(), NumberFormat.getPercentInstance()));
		// Labels may take at most 20% of the plot width before they wrap.
		p.setMaximumLabelWidth(0.20);
		p.setLabelFont(DEFAULT_LABEL_FONT);
		p.setCircular(true);

		return chart;
	}

	/**
	 * Creates a category dataset by using the specified SQL and fields.
	 */
	private static CategoryDataset createCategoryDataset(ChartRequest chartRequest) {

		String dataSourceName = chartRequest.getDataSourceName();
		String sql = chartRequest.getSql();
		String displayField = chartRequest.getDisplayField();
		String columnHeadField = chartRequest.getColumnHeadField();
		String valueField = chartRequest.getValueField();

		DefaultCategoryDataset dataSet = new DefaultCategoryDataset();

		// Get column head values
		ArrayList<String> columnHeadValueList = null;
		String columnHeadSql = chartRequest.getColumnHeadSql();
		// Same head list as in the pie dataset: first column only, with nulls as the placeholder.
		if (columnHeadSql != null) {
			DataTable colHeadTable = executeQuery(dataSourceName, columnHeadSql);
			columnHeadValueList = new ArrayList<String>();
			Iterator<?> it = colHeadTable.getRows().iterator();
			while (it.hasNext()) {
				DataRow row = (DataRow) it.next();
				Object obj = row.getValue(0);
				if (obj != null) {
					columnHeadValueList.add(obj.toString());
				} else {
					columnHeadValueList.add(NULL_TITLE_VALUE_TEXT);
				}
			}
		}

		// Get chart datas
		DataTable dataTable = executeQuery(dataSourceName, sql);

		// No column group field.
		if (columnHeadField == null) {
			Iterator<?> it = dataTable.getRows().iterator();
			while (it.hasNext()) {
				DataRow row = (DataRow) it.next();
				Object displayObj = row.getValue(displayField);
				Object valueObj = row.getValue(valueField);
				String displayStr = displayObj == null ? NULL_TITLE_VALUE_TEXT : String
						.valueOf(displayObj);
				double valueNum = valueObj == null ? NULL_STAT_VALUE_TEXT : Double
						.parseDouble(valueObj.toString());
				// Every display value becomes its own row key under the one placeholder column, so
				// repeated display values overwrite one another.
				dataSet.setValue(valueNum, displayStr, NULL_TITLE_VALUE_TEXT);
			}
			// Sort by the column head values
			if (columnHeadValueList != null) {
				// SORT_BY_ROW, because in this layout the display values are the row keys.
				DatasetUtil.sortCategoryDataset(dataSet, columnHeadValueList, DatasetUtil.SORT_BY_ROW);
			}
			return dataSet;
		}

		// column group field exists.
		Iterator<?> it = dataTable.getRows().iterator();
		while (it.hasNext()) {
			DataRow row = (DataRow) it.next();
			Object displayObj = row.getValue(displayField);
			Object colHeadObj = row.getValue(columnHeadField);
			Object valueObj = row.getValue(valueField);
			String displayStr = displayObj == null ? NULL_TITLE_VALUE_TEXT : String
					.valueOf(displayObj);
			String colHeadStr = colHeadObj == null ? NULL_TITLE_VALUE_TEXT : String
					.valueOf(colHeadObj);
			double valueNum = valueObj == null ? NULL_STAT_VALUE_TEXT : Double
					.parseDouble(valueObj.toString());
			// Each (display, column head) pair is one cell; a repeated pair keeps the last row's
			// value.
			dataSet.setValue(valueNum, displayStr, colHeadStr);
		}
		// Sort by the column head values, and by the row head values if given
		if (columnHeadValueList != null) {
			// get row head sql.
			String rowHeadSql = chartRequest.getRowHeadSql();
			// The row head query is read only when a column head query was given too.
			if (rowHeadSql != null) {

				ArrayList<String> rowHeadValueList = new ArrayList<String>();
				DataTable rowHeadTable = executeQuery(dataSourceName, rowHeadSql);
				it = rowHeadTable.getRows().iterator();
				while (it.hasNext()) {
					DataRow row = (DataRow) it.next();
					Object obj = row.getValue(0);
					if (obj != null) {
						rowHeadValueList.add(obj.toString());
					} else {
						rowHeadValueList.add(NULL_TITLE_VALUE_TEXT);
					}
				}
				// An empty row head result leaves the dataset unsorted on both keys, not just on
				// rows.
				if (rowHeadValueList.size() > 0) {
					DatasetUtil.sortCategoryDataset(dataSet, columnHeadValueList,
							rowHeadValueList);
				}
			} else {
				// Without a row head query only the column keys are ordered.
				DatasetUtil.sortCategoryDataset(dataSet, columnHeadValueList,
						DatasetUtil.SORT_BY_COLUMN);
			}
		}
		return dataSet;
	}

	/**
	 * Creates a bar chart by using the specified SQL and fields.
	 */
	public static JFreeChart createBarChart(ChartRequest chartRequest) {

		// The dataset is built before any field rewriting, so the request's original fields decide
		// the first query.
		CategoryDataset dataSet = createCategoryDataset(chartRequest);

		// 维度为1
		if (dataSet.getRowCount() == 1) {
			// 取消维度字段
			String displayField = chartRequest.getColumnHeadField();
			// When one row key remains and a column head field exists, the data is queried again
			// with the column head field as display field and no column head field. Each former
			// column then becomes its own series under the placeholder column. The request is
			// changed for the caller.
			if (displayField != null) {
				chartRequest.setDisplayField(displayField);
				chartRequest.setColumnHeadField(null);
				dataSet = createCategoryDataset(chartRequest);
			}
		}

		// Axis labels are null, so only category and value ticks appear.
		JFreeChart chart = ChartFactory.createBarChart3D(chartRequest.getTitle(), null, null,
				dataSet, PlotOrientation.VERTICAL, true, false, false);

		// 设置字体
		LegendTitle legend = chart.getLegend();
		legend.setItemFont(DEFAULT_LABEL_FONT);

		// 获得图表区对象
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setDomainGridlinesVisible(true);

		// 获得图表区的X轴
		CategoryAxis axis = plot.getDomainAxis();

		// 无维度字段：X轴不可见；有维度字段：标签旋转，类目间距为0。
		if (chartRequest.getColumnHeadField() == null) {
			// Without a column head field there is only the placeholder column, so the category
			// axis is hidden and the legend names the bars.
			axis.setVisible(false);
		} else {
			// Category labels rise by PI/8 (22.5 degrees), and a category margin of zero leaves no
			// gap between categories.
			axis.setCategoryLabelPositions(CategoryLabelPositions
					.createUpRotationLabelPositions(Math.PI / 8));
			axis.setCategoryMargin(0.0D);
		}

		// 设置柱状图渲染器及数值标签
		BarRenderer3D renderer3d = new BarRenderer3D();
		renderer3d.setDrawBarOutline(false);

		// No bar may exceed 10% of the available axis length.
		renderer3d.setMaximumBarWidth(0.1D);
		renderer3d.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer3d.setBaseItemLabelsVisible(true);
		// Gap between a bar and its value label.
		renderer3d.setItemLabelAnchorOffset(1.0D);

		// Positive value labels sit above the bar top (the 12 o'clock outside anchor), with the
		// text starting at the baseline's left.
		ItemLabelPosition position = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,
				TextAnchor.BASELINE_LEFT);
		renderer3d.setBasePositiveItemLabelPosition(position);

		plot.setRenderer(renderer3d);

		return chart;
	}

	/**
	 * Creates a line chart by using the specified SQL and fields.
	 */
	public static JFreeChart createLineChart(ChartRequest chartRequest) {

		// 无维度字段:统计单值
		if (chartRequest.getColumnHeadField() == null) {
			return createSingleLineChart(chartRequest);
		} else {
			return createMultipleLineChart(chartRequest);
		}
	}

	/**
	 * Creates a single line chart by using the specified SQL and fields.
	 */
	public static JFreeChart createSingleLineChart(ChartRequest chartRequest) {

		// The value field may list several comma-separated columns. Names are not trimmed, so "a,
		// b" looks up " b".
		String[] valueFields = chartRequest.getValueField().split(",");
		boolean showLegend = valueFields.length > 1 ? true : false;
		// The dataset is left null here and added per field below. The legend appears only for
		// more than one field, and tooltips are enabled.
		JFreeChart jfreechart = ChartFactory.createLineChart(chartRequest.getTitle(), null, null, null,
				PlotOrientation.VERTICAL, showLegend, true, false);

		// 设置字体
		if (showLegend) {
			LegendTitle legend = jfreechart.getLegend();
			legend.setItemFont(DEFAULT_LABEL_FONT);
		}

		CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();

		// One query serves every value field; the loop re-reads its rows once per field.
		DataTable table = executeQuery(chartRequest.getDataSourceName(), chartRequest.getSql());

		// One dataset, range axis and renderer per value field
		for (int i = 0; i < valueFields.length; i++) {

			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			Iterator<?> it = table.getRows().iterator();
			while (it.hasNext()) {
				DataRow row = (DataRow) it.next();
				Object valueObj = row.getValue(valueFields[i]);
				// Non-numeric text makes Double.valueOf throw NumberFormatException.
				double valueNum = valueObj == null ? NULL_STAT_VALUE_TEXT : Double
						.valueOf(valueObj.toString());
				Object displayObj = row.getValue(chartRequest.getDisplayField());
				String displayStr = displayObj == null ? NULL_TITLE_VALUE_TEXT : displayObj
						.toString();
				// The series key is the field name and the category is the display value; addValue
				// on a repeated display value replaces the earlier one.
				dataset.addValue(valueNum, valueFields[i], displayStr);
			}

			// Dataset i is drawn against range axis i, so each field keeps its own scale.
			plot.setDataset(i, dataset);
			NumberAxis rangeAxis = new NumberAxis(null);
			rangeAxis.setLabelFont(DEFAULT_LABEL_FONT);
			rangeAxis.setUpperMargin(0.1D);
			plot.setRangeAxis(i, rangeAxis);
			plot.mapDatasetToRangeAxis(i, i);

			// 获得图表区的X轴
			CategoryAxis categoryAxis = plot.getDomainAxis();
			categoryAxis.setLowerMargin(0.05D);
			categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
			categoryAxis.setLabelFont(DEFAULT_LABEL_FONT);

			// Each dataset index needs its own renderer; without one the plot would not draw that
			// dataset with shapes and labels.
			LineAndShapeRenderer renderer = new LineAndShapeRenderer();
			renderer.setBaseShapesVisible(true);
			renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			renderer.setBaseItemLabelsVisible(true);
			plot.setRenderer(i, renderer);

			// Only the first three range axes are shown: with four fields, axis 3 is hidden but
			// still scales dataset 3.
			if (i > 2) {
				rangeAxis.setVisible(false);
			}
		}

		return jfreechart;
	}

	/**
	 * Creates a multiple line chart by using the specified SQL and fields.
	 */
	public static JFreeChart createMultipleLineChart(ChartRequest chartRequest) {

		// A line chart always has a column head field here, because createLineChart routes only
		// that case to this method.
		DefaultCategoryDataset dataSet = new DefaultCategoryDataset();

		String dataSourceName = chartRequest.getDataSourceName();
		String sql = chartRequest.getSql();
		String displayField = chartRequest.getDisplayField();
		String columnHeadField = chartRequest.getColumnHeadField();
		String valueField = chartRequest.getValueField();

		// Get chart datas
		DataTable dataTable = executeQuery(dataSourceName, sql);
		Iterator<?> it = dataTable.getRows().iterator();
		while (it.hasNext()) {
			DataRow row = (DataRow) it.next();
			Object displayObj = row.getValue(displayField);
			Object colHeadObj = row.getValue(columnHeadField);
			Object valueObj = row.getValue(valueField);
			String displayStr = displayObj == null ? NULL_TITLE_VALUE_TEXT : String
					.valueOf(displayObj);
			String colHeadStr = colHeadObj == null ? NULL_TITLE_VALUE_TEXT : String
					.valueOf(colHeadObj);
			double valueNum = valueObj == null ? NULL_STAT_VALUE_TEXT : Double
					.parseDouble(valueObj.toString());
			// This layout is the reverse of createCategoryDataset: column head values are series
			// (lines) and display values are the x categories. Repeated pairs keep the last row,
			// and no head-query sorting is applied.
			dataSet.setValue(valueNum, colHeadStr, displayStr);
		}

		// 创建折线图
		JFreeChart jfreechart = ChartFactory.createLineChart3D(chartRequest.getTitle(), null,
				null, dataSet, PlotOrientation.VERTICAL, true, false, false);
		// 获得图表区对象
		CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
		// 获得图表区的X轴
		CategoryAxis categoryAxis = plot.getDomainAxis();
		// Leaves a 5% gap before the first category, and the labels slant up at 45 degrees.
		categoryAxis.setLowerMargin(0.05D);
		categoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		categoryAxis.setLabelFont(DEFAULT_LABEL_FONT);

		// Show shapes and item labels
		LineAndShapeRenderer renderer = new LineAndShapeRenderer();
		renderer.setBaseShapesVisible(true);
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setBaseItemLabelsVisible(true);
		// Replaces the renderer installed by createLineChart3D, so lines are drawn by this flat
		// renderer with visible shapes and value labels.
		plot.setRenderer(renderer);

		LegendTitle legend = jfreechart.getLegend();
		// The legend is checked for null before it is styled.
		if (legend != null) {
			legend.setItemFont(DEFAULT_LABEL_FONT);
		}

		return jfreechart;
	}

	/**
	 * 执行SQL语句
	 */
	private static DataTable executeQuery(String dataSourceName, String sql) {

		// Each call runs a fresh query on the named data source; the builders do not cache
		// results.
		return DbOper.executeDataTable(dataSourceName, sql);
	}
}
