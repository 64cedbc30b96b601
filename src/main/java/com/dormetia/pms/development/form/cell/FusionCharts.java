/*
 * Renders a chart cell as a div plus a client script object, and builds the chart's XML data from
 * a SQL query on demand. setData parses the cell's JSON settings into the chart fields and picks a
 * single-series or multi-series layout. It also drops any cached instance for the cell. The static
 * data methods find the instance through a cache keyed by pattern id and cell id, falling back to
 * the pattern's cell array, and then call getXml. getXml runs the query through getFCFChartXml to
 * produce one graph element, and the static XML methods turn any error into an empty string.
 */
package com.dormetia.pms.development.form.cell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.form.service.cell.DynamicCell;
import com.dormetia.pms.platform.table.service.mean.FieldMean;
import com.dormetia.pms.platform.table.service.mean.IFieldMean;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.RowSet;

import net.sf.json.JSONArray;

/**
 * 
 * FusionCharts 实现类
 * 
 */
public class FusionCharts extends DynamicCell {

	private String jsPath = "/pms/platform/fusionCharts/FusionCharts.js"; // FusionCharts
																			// JavaScript文件所在目录
	private String m_chartType = ""; // 图形的后缀名
	private String m_caption = ""; // 图形的显示名
	private String m_xAxisName = ""; // 横坐标的显示名
	private String m_yAxisName = ""; // 纵坐标的显示名
	private int m_dateType = 0; // 字段是否需要转换成日期格式的（可以多选）
	private int m_decime = 0; // 小数点几位
	private int m_fontSize = 12; // 图形中显示的字体大小
	/**
	 * Must list the label column first; in the single-series layout only the second column is used
	 * as the value, while in the multi-series layout every column after the first becomes its own
	 * data series.
	 */
	private String m_sql_select = ""; // select 语句后面的第一个字段代表 用于X轴显示的内容 第二个即后面的字段代表
										// 需要显示的数据 (代表的内容具体根据不同的图形会有一定的差别)
	private String m_sql_from = ""; // from 语句后面的内容，即表名内容
	private String m_sql_where = ""; // where 语句后面的内容，即where 条件
	private String m_sql_other = "'"; // 其它语句，一版用于 order by 等 排序
	private IFieldMean m_ifileMean; // 定义一个文字转换器的接口
	private String m_fontColor = "008E8E"; // 字体颜色,默认为008E8E
	private String m_font = "宋体"; // 字体,默认为宋体
	/**
	 * With 4, a label of "ABCDEFG" is shown as "ABCD…" while the hover text keeps the full label;
	 * a two-character label is shown unchanged.
	 */
	private int m_xLength = 0; // 当前使标签显示的长度，0为完整显示，大于0时，为显示前m_xLength个字符和一个“…”
	/**
	 * True when m_chartType is one of NOMALTYPE; it selects the single-series branch in
	 * getFCFChartXml.
	 */
	private boolean m_isNomal = true; // 是否是常规图型

	/**
	 * Used in order by getColor and wrapped around by index, so a chart with more bars or series
	 * than entries reuses colors.
	 */
	public String[] m_colColors = { "AFD8F8", "F6BD0F", "8BBA00", "FF8E46", "008E8E", "D64646", "8E468E", "588526",
			"B3AA00", "008ED6", "9D080D", "A186BE" }; // 柱子的颜色
	/**
	 * 有效的常规图形文件
	 */
	public static String[] NOMALTYPE = { "FCF_Column3D.swf", "FCF_Column2D.swf", "FCF_Line.swf", "FCF_Area2D.swf",
			"FCF_Bar2D.swf", "FCF_Pie2D.swf", "FCF_Pie3D.swf", "FCF_Doughnut2D.swf", };

	/**
	 * 外界得到数据代码 最终调用方法，根据 FusionCharts 栏位id 获取到对应的XML数据
	 * 
	 * @throws Exception
	 */
	public static String getDataXmlString(String patternId, int cellId) throws Exception {
		// Any failure, including a cell that cannot be found, is printed and turned into an empty
		// string rather than thrown.
		try {
			FusionCharts fusionCharts = getFusionCharts(patternId, cellId);
			return fusionCharts.getXml("");
		} catch (Exception e) {
			System.out.print(e.getMessage());
			return "";
		}
	}

	/**
	 * 根据自己输入的SQL语句获取XML串
	 */
	public static String getDataXmlStringBySql(String patternId, int cellId, String sqlText) throws Exception {
		try {
			FusionCharts fusionCharts = getFusionCharts(patternId, cellId);
			// A non-blank sqlText replaces the configured query entirely; unlike the other entry
			// points, failures here return "" without printing anything.
			return fusionCharts.getXml(sqlText);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 在原定义的sql 语句基础上另外添加查询条件的，自己输入的查询条件都在query是被当作“()”（括号）内的内容来处理。
	 * 
	 * @throws Exception
	 */
	public static String getDataXmlStringAddQuery(String patternId, int cellId, String query) throws Exception {
		try {
			FusionCharts fusionCharts = getFusionCharts(patternId, cellId);

			StringBuffer sqlBuffer = new StringBuffer(256);
			sqlBuffer.append("SELECT ").append(fusionCharts.m_sql_select);

			sqlBuffer.append(" FROM ").append(fusionCharts.m_sql_from);
			sqlBuffer.append(" WHERE ").append(fusionCharts.m_sql_where);
			// An empty configured condition leaves "WHERE " dangling, so 1=1 fills it. With select
			// "a,b", from "t", no condition and query "b>0", the result is SELECT a,b FROM t WHERE
			// 1=1 AND (b>0) followed by m_sql_other.
			if (fusionCharts.m_sql_where.equals("")) {
				sqlBuffer.append("1=1");
			}
			// A null or blank query adds nothing; otherwise it is wrapped in parentheses so any OR
			// inside it stays grouped under the configured condition.
			if (query != null && !query.trim().equals("")) {
				sqlBuffer.append(" AND (").append(query).append(")");
			}

			sqlBuffer.append(" ").append(fusionCharts.m_sql_other);

			return fusionCharts.getXml(sqlBuffer.toString());
		} catch (Exception e) {
			System.out.print(e.getMessage());
			return "";
		}
	}

	/**
	 * 获取FusionCharts对象
	 */
	private static FusionCharts getFusionCharts(String patternId, int cellId) throws Exception {
		// 创建一个图表对象
		FusionCharts fusionCharts = null;

		/**
		 * 根据pattern页面Id与栏位id到缓存中找出对应的图表对象
		 */
		fusionCharts = (FusionCharts) Cache.instance.get(patternId + "_" + cellId);
		// On a miss, the cell is taken from the pattern's cell array at index cellId and stored
		// under the same "patternId_cellId" key, so later calls reuse that instance.
		if (fusionCharts == null) // 如果缓存中没有数据
		{
			Form form = Form.getPattern(patternId);
			if (form != null) {
				ICell[] visualCells = form.getCells();
				ICell fcfVisualCell = visualCells[cellId];
				if (fcfVisualCell != null) {
					fusionCharts = (FusionCharts) fcfVisualCell;
					synchronized (Cache.instance) {
						Cache.instance.set(patternId + "_" + cellId, fusionCharts);
					}
				}
			}
		}
		// Returns null when the pattern or the cell slot is missing, and the static callers then
		// fail on it inside their catch blocks.
		return fusionCharts;
	}

	/**
	 * 清除对应栏位的所有缓存
	 * 
	 * @param patternId
	 * @param cellId
	 */
	private static void clearFcCache(String patternId, int cellId) {
		if (Cache.instance.get(patternId + "_" + cellId) != null) {
			// Clearing stores null under the key, which getFusionCharts treats the same as a cache
			// miss.
			Cache.instance.set(patternId + "_" + cellId, null);
		}
	}

	/**
	 * 判断常规图形类型
	 * 
	 * @param chartType
	 * @return
	 */
	public static boolean checkIsNomal(String chartType) {
		for (int i = 0; i < NOMALTYPE.length; i++) {
			if (NOMALTYPE[i].equals(chartType)) { return true; }
		}
		return false;
	}

	/**
	 * 设置柱子的颜色
	 * 
	 * @param patternId
	 * @param cellId
	 * @param colColor
	 */
	public static void setColColor(String patternId, int cellId, String[] colColor) {
		try {
			FusionCharts fusionCharts = getFusionCharts(patternId, cellId);
			// The caller's array itself is stored on the cached instance, so later changes to that
			// array show up in subsequent charts for the cell.
			fusionCharts.m_colColors = colColor;
		} catch (Exception e) {
			System.out.print(e.getMessage());

		}
	}

	/**
	 * 获取XML 串
	 */
	private String getXml(String sqlText) throws Exception {
		// With no sqlText, the query is rebuilt from the four configured parts, and WHERE is added
		// only when a condition exists.
		if (sqlText == null || sqlText.trim().equals("")) {
			StringBuffer sqlBuffer = new StringBuffer(256);
			sqlBuffer.append("SELECT ").append(m_sql_select);
			sqlBuffer.append(" FROM ").append(m_sql_from);
			if (m_sql_where != null && !m_sql_where.equals("")) {
				sqlBuffer.append(" WHERE ").append(m_sql_where);
			}
			sqlBuffer.append(" ").append(m_sql_other);

			return getFCFChartXml(sqlBuffer.toString());
		} else {
			return getFCFChartXml(sqlText);
		}
	}

	/**
	 * 设定字符串
	 */
	private String setTextByValue(String value) throws Exception {
		// Passes a label through the configured field-meaning translator, or returns it unchanged
		// when none was configured.
		if (m_ifileMean != null) {
			return m_ifileMean.getText(value);
		} else {
			return value;
		}

	}

	/**
	 * 获取XML串
	 */
	private String getFCFChartXml(String sqlText) throws SQLException, Exception {
		StringBuffer stringBuffer = new StringBuffer(512);

		stringBuffer.append("<graph xAxisName='").append(m_xAxisName);
		stringBuffer.append("' yAxisName='").append(m_yAxisName);
		stringBuffer.append("' caption='").append(m_caption);
		stringBuffer.append("' decimalPrecision='").append(m_decime);
		// These attributes come from the configured fields; the remaining attributes are fixed for
		// every chart.
		stringBuffer.append("' showNames='1' yAxisMinValue=\"5\" formatNumberScale=\"0\" rotateYAxisName='0' baseFont='").append(
				m_font).append("' baseFontColor='").append(this.m_fontColor).append("' baseFontSize='").append(m_fontSize).append(
				"'>");

		/**
		 * 查询SQL语句
		 */
		String tempSql = StringTool.replaceKeyWord(sqlText);
		RowSet rs = DbOper.executeQuery("defaultds", tempSql);

		int index = 0;

		// When the query yields no row set, the result is an empty graph element carrying only the
		// attributes.
		if (rs != null) {
			/**
			 * 获取到总字段数
			 */
			int columnSize = rs.getMetaData().getColumnCount();

			if (m_isNomal) {
				while (rs.next()) {
					// Each row gives one bar or slice, with the label from column 1 and the value
					// from column 2.
					String name = rs.getString(1);
					name = this.setTextByValue(name);
					// A null label after translation becomes a single space, so the length checks
					// and substring below still work.
					name = name == null ? " " : name;
					Pattern p = Pattern.compile("\r|\n");
					Matcher m = p.matcher(name);
					// Removes line breaks so that a label stays inside a single attribute value.
					name = m.replaceAll("");
					String append = (this.m_xLength <= name.length() && this.m_xLength != 0) ? "…" : "";

					stringBuffer.append("<set name=\"")
							.append(this.m_xLength == 0 ? name : name.substring(0, this.m_xLength > name.length() ? name.length()
									: this.m_xLength)).append(append).append("\" value=\"").append(rs.getString(2)).append(
									"\" color=\"").append(getColor(index)).append("\" hoverText=\"").append(name).append("\" />");
					// The row counter picks the next color, so the first row gets AFD8F8, the
					// second F6BD0F, and so on.
					index++;
				}
			} else {
				if (m_isNomal) { throw new Exception("Sql语句异常"); }
				StringBuffer colBuffer = new StringBuffer(128);
				// One buffer per series: a query returning 4 columns yields 3 datasets, and a
				// single-column result yields none.
				StringBuffer[] valueBuffer = new StringBuffer[columnSize - 1];

				colBuffer.append("<categories font=\"Arial\" fontSize=\"11\" fontColor=\"000000\">");

				for (index = 0; index < valueBuffer.length; index++) {
					valueBuffer[index] = new StringBuffer(128);
					// Each series takes its name from its column and its color from its position,
					// so column 2 becomes series 0.
					valueBuffer[index].append("<dataset seriesname=\"").append(rs.getMetaData().getColumnName(index + 2)).append(
							"\" color=\"").append(getColor(index)).append("\">");
				}

				while (rs.next()) {
					// Every row adds one category and one value to each dataset, which keeps all
					// series aligned with the categories.
					colBuffer.append("<category name=\"").append(setTextByValue(rs.getString(1))).append("\" />");
					for (int i = 2; i <= columnSize; i++) {
						valueBuffer[i - 2].append("<set value=\"").append(rs.getString(i)).append("\"/>");
					}
				}
				colBuffer.append("</categories>");
				stringBuffer.append(colBuffer.toString());

				// Datasets are closed and appended only after the categories element, following
				// the categories-then-datasets order of the markup.
				for (index = 0; index < valueBuffer.length; index++) {
					valueBuffer[index].append("</dataset>");
					stringBuffer.append(valueBuffer[index].toString());
				}

			}
		}
		stringBuffer.append("</graph>");

		return stringBuffer.toString();
	}

	/**
	 * 根据索引号获取对应的颜色值
	 * 
	 * @param index
	 * @return
	 */
	private String getColor(int index) {
		// Wraps large indexes, so with the default 12 colors index 13 maps to 1, giving F6BD0F.
		if (index >= m_colColors.length) {
			index = index % m_colColors.length;
		}

		return m_colColors[index];
	}

	/**
	 * 构造函数,入参为布局对象
	 */
	public FusionCharts(Form pattern) {
		super(pattern);
	}

	/**
	 * 根据模型设置布局对象
	 */
	public void setData(CellBean model) throws Exception {
		super.setData(model);
		tagName = "div";

		/**
		 * 设定默认值吧
		 */
		m_chartType = "FCF_Bar2D.swf";

		if (!model.assitInfo.equals("")) {
			JSONArray jsonArray = JSONArray.fromObject(model.assitInfo);

			if (jsonArray != null && jsonArray.size() != 0) {

				// Positions 0 to 10 are read outside any try block, so a shorter array or a
				// non-numeric entry at 3, 5 or 6 makes setData throw.
				m_caption = jsonArray.getString(0);

				m_xAxisName = jsonArray.getString(1);

				m_yAxisName = jsonArray.getString(2);

				m_dateType = jsonArray.getInt(3);

				m_chartType = jsonArray.getString(4);

				m_decime = jsonArray.getInt(5);

				m_fontSize = jsonArray.getInt(6);

				m_sql_select = jsonArray.getString(7);

				m_sql_from = jsonArray.getString(8);

				m_sql_where = jsonArray.getString(9);

				m_sql_other = jsonArray.getString(10);

				try {

					// Positions 11 to 14 are optional: each is skipped if absent, empty or "null",
					// and an exception in one silently leaves the later ones at their defaults.
					if (jsonArray.size() >= 12 && !jsonArray.getString(11).equals("")
							&& !jsonArray.getString(11).toLowerCase().equals("null")) {
						m_ifileMean = FieldMean.getInstance(jsonArray.getString(11));
					}

					if (jsonArray.size() >= 13 && !jsonArray.getString(12).equals("")
							&& !jsonArray.getString(12).toLowerCase().equals("null")) {
						m_fontColor = jsonArray.getString(12);
					}

					if (jsonArray.size() >= 14 && !jsonArray.getString(13).equals("")
							&& !jsonArray.getString(13).toLowerCase().equals("null")) {
						m_font = jsonArray.getString(13);
					}

					if (jsonArray.size() >= 15 && !jsonArray.getString(14).equals("")
							&& !jsonArray.getString(14).toLowerCase().equals("null")) {
						m_xLength = jsonArray.getInt(14);
					}

				} catch (Exception exception) {
				}
			}

		}

		// Evaluated after the chart type is final, so the cached layout choice matches the
		// configured type.
		m_isNomal = checkIsNomal(this.m_chartType);

		// 清除缓存
		clearFcCache(model.patternId, model.cellId);

	}

	/**
	 * 生成JS对象
	 */
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.FusionCell({");
		sb.append("id:").append(id);
		sb.append(",typeName:'FusionCell'");
		// tagId is looked up by cellId in the page, while id and the script key use id.
		sb.append(",tagId:document.getElementById(\"").append(cellId).append("\")");
		sb.append(",divId:").append(data.areaId);
		sb.append(",chartType:\"").append(m_chartType).append("\"");
		sb.append(",caption:\"").append(m_caption).append("\"");
		sb.append(",xAxisName:\"").append(m_xAxisName).append("\"");
		sb.append(",yAxisName:\"").append(m_yAxisName).append("\"");
		sb.append(",dateType:\"").append(m_dateType).append("\"");
		sb.append(",decime:\"").append(m_decime).append("\"");
		sb.append(",fontSize:\"").append(m_fontSize).append("\"");
		sb.append(",fontColor:\"").append(this.m_fontColor).append("\"");
		sb.append(",font:\"").append(m_font).append("\"");
		sb.append(",isNomal:").append(m_isNomal);
		sb.append("}));");
		form.addScript("form_obj_cell_" + id, sb.toString());
		// Registers the chart library script, with its path built from Global.getName() plus
		// jsPath, alongside the cell's own script.
		form.addScriptExtend("FusionCharts", Global.getName() + jsPath);
	}

}
