/*
 * Renders a checkbox cell as a span wrapper plus an HtmlCheck delegate created through
 * BeanFactory, which generates the checkbox markup and receives the cell's events and enabled
 * state. setData parses two packed option strings. In the field meaning value, positions 2 to 5
 * set the editable, multi, pinyin and blank-option flags; the assist info gives the column count
 * and nowrap. renderScriptObject then writes a browser script that builds the client-side Check
 * object. When a field meaning is set, it also declares a ComboBoxColumnMean first and passes it
 * as the Check's second argument.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.ArrayList;
import java.util.TreeMap;

public class Check extends DynamicCell {
	private static final long serialVersionUID = 1L;

	/**
	 * Flag values compared against the parsed option strings; each is "1", so only an exact "1"
	 * turns a flag on.
	 */
	protected static String EDIT = "1";

	protected static String MULTI = "1";

	protected static String PYJS = "1";

	private CommonCell htmlCheck;

	protected boolean isEditable;

	protected int limit;

	protected boolean isMulti = false;

	// 选中值是否支持拼音简码
	protected boolean isPyjs = false;

	// 是否添加空行
	protected boolean isAddNullOption = false;

	protected String optionInfo; // 选项信息
	protected String fieldMeanId;
	protected String fieldMeanValue;

	protected int columnCount; // 列数
	protected int nowrap; // 禁止分行
	protected String borderStyle;

	public Check(Form pattern) {
		super(pattern);
		// Marks the whole pattern, not just this cell, as using the old pattern.
		pattern.setOldPattern(true);
		this.tagName = "span";
		controls = new ArrayList<ICell>();

		htmlCheck = (CommonCell) BeanFactory
				.getClass("HtmlCheck", new Object[] { pattern });
	}

	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();

		// 生成ComboBoxColumnMean
		if (fieldMeanValue != null && fieldMeanValue.length() != 0) {
			ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(
					this.meanDataSourceName, this.fieldMeanValue, null);
			// Each ComboBoxColumnMean property is written only when it is non-empty or non-zero,
			// so empty or zero properties are left out of the object literal.
			sb.append("var cmbMean" + id);
			sb.append(" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({");

			if (!"".equals(bean.assistInfo))
				sb.append("assistInfo:").append(bean.assistInfo);
			if (!"".equals(bean.dataSourceName))
				sb.append(",dataSourceName:\"").append(bean.dataSourceName)
						.append("\"");
			if (!(bean.fillMode == 0))
				sb.append(",fillMode:").append(bean.fillMode);
			if (!"".equals(bean.id))
				sb.append(",id:\"").append(bean.id).append("\"");
			if (!"".equals(bean.moduleName))
				sb.append(",moduleName:\"").append(bean.moduleName).append("\"");
			if (!"".equals(bean.name))
				sb.append(",name:\"").append(bean.name).append("\"");
			if (!"".equals(fieldMeanId))
				sb.append(",meanId:\"").append(fieldMeanId).append("\"");

			sb.append("});\r\n");
		}

		sb
				.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Check({id:");
		sb.append(id);
		// The lookup targets an id ending in "span", matching the id attribute that setData gives
		// the wrapper.
		sb
				.append(",tagId:"
						+ "document.getElementById(\"cellId" + id
								+ "span\")");

		sb.append(",left:");
		sb.append(left);
		sb.append(",top:");
		sb.append(top);
		sb.append(",width:");
		sb.append(width);
		sb.append(",height:");
		sb.append(height);

		sb.append(",nowrap:");
		sb.append(nowrap);

		// 如果是新建的表单时，默认值由前端脚本添加
		if ((DataModify.NEW.is(form.getModify()) && this.getDefaultValueTime() != 1)
				|| (StringTool.isEmpty(form.getCellValue(id)) && this
						.getDefaultValueTime() == 1 && form
						.getCell()[id].isEnabled())) {

			// The label is sent when the form is new and the default value time is not 1. It is
			// also sent when that time is 1, the stored value is empty and the cell is enabled. A
			// non-empty label goes through replaceKeyWord before quoting, and an empty one is sent
			// as ''.
			String defaultValue = label;
			if (!StringTool.isEmpty(defaultValue)) {
				sb.append(",label:'").append(
						StringTool.replaceKeyWord(defaultValue)).append("'");
			}else
				sb.append(",label:''");
		}

		sb.append(",showName:\"" + this.cellName + "\"");
		if (form.getCell() != null && id < form.getCell().length
				&& form.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(form.getCell()[id].getLimit());
		}

		sb.append(",bgColorStyle:'").append(data.bkColorStyle).append("'");
		sb.append(",readOnlyBgColorStyle:'")
				.append(data.readBkColorStyle).append("'");
		sb.append(",textColorStyle:'").append(data.textColorStyle)
				.append("'");

		sb.append(",needSave:");
		sb.append(isNeedSave());
		sb.append(",columnNum:");
		sb.append(columnCount);
		sb.append(",borderStyle:'").append(borderStyle).append("'");
		sb.append(",border:").append(border);

		sb.append(",divId:").append(data.areaId);

		// 增加cell的自定义信息
		sb.append(",userDefinfo:");
		sb.append("'" + StringTool.toJson(this.userDefinfo) + "'");

		sb.append(",divId:").append(data.areaId);

		// 添加字段说明的参数
		if (fieldMeanValue != null && fieldMeanValue.length() != 0) {
			FormCell[] cells = form.getCell();
			if (id < cells.length && cells[id] != null) {
				sb.append(",defaultValue:'");
				sb.append(StringTool.replaceKeyWord(String.valueOf(cells[id].getValue())));
				sb.append("'");
			}
		}
		sb.append("}");

		// Passes the cmbMean variable declared at the top of this same script as the constructor's
		// second argument.
		if (fieldMeanValue != null && fieldMeanValue.length() != 0) {
			sb.append(",cmbMean");
			sb.append(id);
		}

		sb.append("));");
		form.addScript("form_obj_cell_" + id, sb.toString());
	}

	public void setData(CellBean model) throws Exception {
		if (model.fieldMeanValue != null
				&& model.fieldMeanValue.length() != 0) {
			// For an array like [a, b, "1", "0"], isEditable becomes true and isMulti false, while
			// isPyjs and isAddNullOption stay false because positions 4 and 5 are absent.
			Object[] assitInfos = StringTool.strToArray(model.fieldMeanValue);
			optionInfo = model.fieldMeanValue;
			if (assitInfos.length > 2) {
				isEditable = assitInfos[2].equals(Check.EDIT);
			}

			if (assitInfos.length > 3) {
				isMulti = assitInfos[3].equals(Check.MULTI);
			}

			if (assitInfos.length > 4) {
				isPyjs = assitInfos[4].equals(Check.PYJS);
			}

			if (assitInfos.length > 5) {
				isAddNullOption = assitInfos[5].equals("1");
			}
		}
		fieldMeanValue = model.fieldMeanValue;
		fieldMeanId = model.fieldMeanId;
		borderStyle = model.borderStyle;
		Object[] temp = StringTool.strToArray(model.assitInfo);
		// assitInfo gives the column count, then nowrap: ["3", "0"] sets 3 columns with wrapping,
		// and ["3"] alone sets nowrap 1. A non-numeric first value falls back to 1 column and
		// leaves nowrap unchanged; null or empty also means 1 column.
		if (temp != null && temp.length > 0) {
			try {
				columnCount = Integer.parseInt((String) temp[0]);
				if (temp.length >= 2) {
					if (((String) temp[1]).equals("1")) {
						nowrap = 1;
					} else {
						nowrap = 0;
					}
				} else {
					nowrap = 1;
				}
			} catch (NumberFormatException e) {
				columnCount = 1;
			}
		} else {
			columnCount = 1;
		}
		this.limit = model.limit;
		// limit is saved before super.setData runs, and data is assigned again afterwards so this
		// cell holds the given model.
		super.setData(model);
		this.data = model;

		attributes.put("id", this.cellId + "span");
		this.style.put("margin-left", "-6");

		if (model.fieldMeanValue != null && model.fieldMeanValue.length() != 0) // 添加了字段说明的不生成cellBody
			this.cellBody = "";
		else
			this.cellBody = data.cellName;

		// 拿到CommonCell的对象，用它来生成Html代码
		htmlCheck.setData(model);
		htmlCheck.setParentControls(this);

		// 去掉htmlCheck的定位、尺寸和边框样式
		TreeMap style = htmlCheck.getStyle();
		style.remove("position");
		style.remove("top");
		style.remove("left");
		style.remove("width");
		style.remove("height");
		style.remove("border");
		// The modify hook is attached only to cells with isNeedSave 1.
		if ((this.fieldMeanValue == null || this.fieldMeanValue.length() == 0) && this.data.isNeedSave == 1) {
			// 有字段说明的复选框不添加setModify脚本方法
			htmlCheck.attributes.put("onchange", "defaultForm.setModify();");
		}
	}

	public String getTextAttribute() {
		return htmlCheck.getTextAttribute();
	}

	public String getValueAttribute() {
		return htmlCheck.getValueAttribute();
	}

	/**
	 * The enabled state and events go to the delegate, since it generates the checkbox markup.
	 */
	public void setEnabled(boolean enabled) {
		htmlCheck.enabled = enabled;
	}

	@Override
	public void addEvent(CellActionBean action) {
		htmlCheck.addEvent(action);
	}

	@Override
	public void addEvent(String eventCode, String strAction) {
		htmlCheck.addEvent(eventCode, strAction);
	}
}
