/*
 * Renders a calendar cell as a fixed HTML skeleton plus a client script object, and answers
 * month-by-month data lookups for it. setData reads display text, a SQL template and a url from
 * the cell's JSON settings. The static getCalendarData finds the cell in its pattern and fills the
 * year and month into that template. It then maps each result row's first column to the text shown
 * for it.
 */
package com.dormetia.pms.development.form.cell;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.form.service.cell.DynamicCell;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.sql.RowSet;

import net.sf.json.JSONArray;

/**
 * 日历效果栏位实现类
 */
public class Calendar extends DynamicCell {

	private String showText; // 日历每天下方显示的文字
	private String sqlText; // 显示的日历内容，通过执行 sql获取数据
	private String url;

	/**
	 * 获取日历上的数据
	 * @param patternId
	 * @param cellId
	 * @param year
	 * @param mon
	 * @return
	 * @throws Exception
	 */
	public static Map getCalendarData(String patternId, int cellId, int year, int mon) throws Exception {
		Map map = new HashMap();
		Form form = Form.getPattern(patternId);
		// If either value is 0, both are replaced by the current year and month, so a year given
		// with month 0 is discarded.
		if (year == 0 || mon == 0) {
			year = DateTool.getCurrYear();
			mon = DateTool.getCurrMonth();

		}
		String strMon = String.valueOf(mon);
		// Pads the month to two digits, so 3 becomes "03" and 11 stays "11".
		if (mon < 10) {
			strMon = "0" + strMon;
		}

		if (form != null) {
			ICell[] visualCells = form.getCells();
			// cellId indexes the pattern's cell array directly, and the cast requires that slot to
			// hold a Calendar; a null slot leaves the map empty.
			ICell calVisualCell = visualCells[cellId];
			if (calVisualCell != null) {
				Calendar calendar = (Calendar) calVisualCell;
				map = calendar.getCalendarData(year, strMon);
			}
		}
		return map;
	}

	/**
	 * 查询页面日历上需要显示的数据
	 * 
	 * @param year
	 * @param mon
	 * @return
	 */
	private Map getCalendarData(int year, String mon) throws Exception {

		/**
		 * 根据sqlText获取标准的SQL
		 */
		String sql = sqlText;

		// 处理CAL.Y年 与 CAL.M月
		Map mapValue = new HashMap();
		// Substitutes the requested year and padded month for the [CAL.Y] and [CAL.M] placeholders
		// in the configured SQL.
		mapValue.put("[CAL.Y]", String.valueOf(year));
		mapValue.put("[CAL.M]", mon);
		sql = StringTool.replace(sql, mapValue);

		RowSet rs = DbOper.executeQuery("defaultds", sql);
		Map map = new HashMap();
		while (rs.next()) {
			// The first column is read as an int and used as the key, the second is prefixed with
			// showText; a repeated key keeps the later row's text.
			map.put(String.valueOf(rs.getInt(1)), showText + rs.getString(2));
		}

		return map;
	}

	/**
	 * 构造函数,入参为布局对象
	 */
	public Calendar(Form pattern) {
		super(pattern);
	}

	/**
	 * 渲染HTML代码，输出到客户端
	 */
	public void render(FormInstance form) throws Exception {
		// 获取输出流
		PrintWriter html = form.getRenderHtml();
		// Only the skeleton is written here: the year and month selects and the lunar spans are
		// left empty, and no query data is embedded.
		html.write("<div id='cal' style=\"position:absolute;top:" + top + ";left:" + left + "\">");
		html.write("<div id='top'>公元 <select style='width:55px'></select> 年 <select style='width:36px'></select> 月 ");
		html.write(" 农历<span></span>年 [ <span></span>年]  <input type='button' value='回到今天' title='点击后跳转回今天' style='padding:0px'></div>");
		html.write("<ul id='wk'><li>一</li><li>二</li><li>三</li><li>四</li><li>五</li><li><b>六</b></li><li><b>日</b></li></ul>");
		html.write("<div id='cm'></div>");
		html.write("</div>");

		super.render(form);
	}

	/**
	 * 根据模型设置布局对象
	 */
	public void setData(CellBean model) throws Exception {
		super.setData(model);

		tagName = "div";

		// assitInfo is read as a JSON array of showText, SQL template and url, in that order.
		if (!model.assitInfo.equals("")) {
			JSONArray jsonArray = JSONArray.fromObject(model.assitInfo);

			if (jsonArray == null || jsonArray.size() == 0) return;
			// An exception on any element is swallowed; fields read before it keep their values
			// and the rest stay unset, so a two-element array leaves url unset.
			try {
				showText = jsonArray.getString(0);
				sqlText = jsonArray.getString(1);
				url = jsonArray.getString(2);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 生成JS对象
	 */
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.development.Calendar({");
		sb.append("id:").append(id);
		sb.append(",typeName:'Calendar'");
		sb.append(",url:\"").append(url).append("\"");
		sb.append(",divId:").append(data.areaId);
		sb.append("}));");
		// The script key is derived from the cell id, so id 7 gives form_obj_cell_7.
		form.addScript("form_obj_cell_" + id, sb.toString());
	}

}
