/*
 * Collects the rows for a Word or WPS table, plus per-column widths, per-row heights, alignments
 * and fonts. Default sizes are given in centimetres and converted to points when read. The width
 * and height arrays hold point values as strings, where null means the default. Call setDataList
 * before setting any heights, because it replaces the height array with one sized to the data.
 */
package com.dormetia.pms.platform.form.service.word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 写入 Word/WPS 表格的数据及格式（首行为表头）
 */
public class TableData {

	/** 居中（Word ParagraphFormat.Alignment：wdAlignParagraphCenter） */
	public static final String ALIGN_CENTER = "1";

	// Word 表格最多 63 列
	private static final int MAX_COLUMNS = 63;
	// 1 厘米 = 28.35 磅
	private static final float POINTS_PER_CM = 28.35f;

	private float defaultWidth; // 默认列宽（厘米）
	private float defaultHeight; // 默认行高（厘米）
	private List<List<String>> dataList = new ArrayList<List<String>>();
	private String[] width = new String[MAX_COLUMNS]; // 各列宽度（磅），null 为默认
	/**
	 * Starts with zero slots, so no row height can be stored until setDataList sizes the array.
	 */
	private String[] height = new String[0]; // 各行高度（磅），null 为默认
	private String[] align = new String[MAX_COLUMNS + 1]; // [0] 表头行，[j+1] 第 j 列；null 为居中
	@SuppressWarnings("unchecked")
	private HashMap<String, String>[] rowFont = new HashMap[] { new HashMap<String, String>(),
			new HashMap<String, String>() }; // [0] 表头行字体，[1] 其余行字体

	/**
	 * @param defaultWidth 默认列宽（厘米）
	 * @param defaultHeight 默认行高（厘米）
	 */
	public TableData(float defaultWidth, float defaultHeight) {
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
	}

	public List<List<String>> getDataList() {
		return dataList;
	}

	/** 设置行数据；行高数组覆盖数据行以及模板表格原有的行 */
	public void setDataList(List<List<String>> dataList) {
		this.dataList = dataList;
		// For example, 5 data rows give 5 + 63 = 68 height slots, which leaves room for rows the
		// template table already has. Any heights set before this call are discarded.
		this.height = new String[dataList.size() + MAX_COLUMNS];
	}

	/** 默认列宽（磅） */
	public String getDefaultWidth() {
		// For example, a default width of 2 cm gives 2 * 28.35 = 56.7, returned as the string
		// "56.7".
		return String.valueOf(defaultWidth * POINTS_PER_CM);
	}

	/** 默认行高（磅） */
	public String getDefaultHeight() {
		return String.valueOf(defaultHeight * POINTS_PER_CM);
	}

	public String[] getWidth() {
		return width;
	}

	public String[] getHeight() {
		return height;
	}

	public String[] getAlign() {
		return align;
	}

	public HashMap<String, String>[] getRowFont() {
		return rowFont;
	}
}
