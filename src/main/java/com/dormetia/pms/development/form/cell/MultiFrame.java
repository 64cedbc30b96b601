/*
 * Configures a div-based multi-window form cell from its model's auxiliary data and emits the
 * script that builds the matching client cell. setData must run first, because it fills align,
 * overflow, urls, heights and load, which renderScriptObject writes into a JavaScript object
 * literal added to defaultForm. Window URLs come from the instance's saved cell text when present,
 * otherwise from the configured urls after keyword replacement.
 */
package com.dormetia.pms.development.form.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.DynamicCell;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;

public class MultiFrame extends DynamicCell {

	/**
	 * 对齐方式：纵向
	 */
	private static final int ALIGN_VERTICAL = 1;

	/**
	 * 对齐方式：横向
	 */
	private static final int ALIGN_HORIZONTAL = 2;

	/**
	 * Overflow 属性：滚动条
	 */
	private static final int OVERFLOW_SCROLL = 1;

	/**
	 * Overflow 属性：隐藏
	 */
	private static final int OVERFLOW_HIDDEN = 2;

	/**
	 * Overflow 属性：可见
	 */
	private static final int OVERFLOW_VISIBLE = 3;

	/**
	 * 窗口对齐方式：(1)纵向；(2)横向；
	 */
	private int align;

	/**
	 * 窗口overflow属性：(1)滚动条;(2)隐藏;(3)可见;
	 */
	private int overflow;

	/**
	 * 窗口地址，带下标，已编码，格式举例：[0="",1="aaa.do?key=value", 2="#/?name=%G4%AR",]<br>
	 * 下标0不使用，从1开始
	 */
	private String urls;

	/**
	 * =,:,;,;,:=,[fixed:]length; 首尾必须有=；<br>
	 * 百分比不带小数点，目前无法设置第1栏值、最后1栏值为百分比，其余通过=,：；+ -比例等情形可推算
	 */
	private String heights;

	/**
	 * 加载模式：(0)页面载入时;(1)按需加载
	 */
	private int load;

	/**
	 * 构造函数,入参为布局对象
	 * 
	 * @param pattern
	 *            布局对象
	 */
	public MultiFrame(Form pattern) {
		super(pattern);
	}

	/**
	 * 根据模型设置布局对象
	 * 
	 * @param model
	 *            布局模型
	 */
	public void setData(CellBean model) throws Exception {
		super.setData(model);
		tagName = "div";

		// An empty assitInfo, or an empty or null parsed array, leaves every setting at its
		// default of 0 or null.
		if (!model.assitInfo.equals("")) {
			String[] array = (String[]) BeanTool.parse(model.assitInfo);
			if (array == null || array.length == 0) {
				return;
			}

			// Entries are read by position (align, overflow, escaped urls, heights, load), so the
			// array needs at least five.
			align = Integer.parseInt(array[0]);
			overflow = Integer.parseInt(array[1]);
			urls = StringTool.unescapeUrl(array[2]);
			heights = array[3];
			load = Integer.parseInt(array[4]);
		}
	}

	/**
	 * 生成JS对象
	 * 
	 * @param form
	 *            表单实例对象
	 */
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.MultiFrameCell({");
		sb.append("id:").append(id);
		sb.append(",tagId:document.getElementById(\"").append(cellId).append("\")");
		sb.append(",divId:").append(data.areaId);
		sb.append(",align:").append(align);
		sb.append(",overflow:").append(overflow);
		sb.append(",load:").append(load);
		sb.append(",needSave:").append(isNeedSave());

		String values;
		boolean saved = false;
		// Text saved in the instance's cell at index id takes precedence over the configured urls.
		if (id < form.getCell().length && form.getCell()[id] != null) {
			values = form.getCell()[id].getText();
			saved = true;
		} else {
			values = StringTool.replaceKeyWord(urls);
		}
		// Only an unsaved value already wrapped in double quotes, such as "a.do", is written as
		// is; every saved value goes through toJson.
		if (!saved && (values != null) && (values.startsWith("\"")) && (values.endsWith("\""))) {
			sb.append(",urls:").append(values);
		} else {
			sb.append(",urls:").append(BeanTool.toJson(values));
		}

		// Heights follow the same quoting rule but have no saved override.
		String heights = StringTool.replaceKeyWord(this.heights);
		if ((heights != null) && (heights.startsWith("\"")) && (heights.endsWith("\""))) {
			sb.append(",heights:").append(heights);
		} else {
			sb.append(",heights:").append(BeanTool.toJson(heights));
		}

		sb.append("}));");
		// Registered under a per-cell key, so id 3 gives form_obj_cell_3.
		form.addScript("form_obj_cell_" + id, sb.toString());
	}
}
