/*
 * Renders a combo-box form cell as two strings: an HTML div whose attributes configure the widget,
 * and a script that defines the option list, builds a column-meaning object and registers a
 * ComboBox with defaultForm. setData must run before either render call, because it builds the
 * columnMean bean that the multi-select and null-item flags read. Option rows come from PatternDao
 * after the cell's fieldMeanValue has its keywords and field placeholders replaced with values
 * from the current FormInstance. A default value is sent to the script only after setDefault has
 * been called.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 下拉控件(含辅助输入控件)
 */
public class MiniComboBox extends MiniCell {
	private static Logger log = Logger.getLogger(MiniComboBox.class);

	/**
	 * Built once in setData from the cell's data source name, field meaning value and limit info;
	 * isMultiSelect and showNullItem read it, so calling them before setData fails.
	 */
	private ComboBoxColumnMeanBean columnMean;

	/**
	 * Starts false and is only set by setDefault; while false, getDefaultValue returns an empty
	 * string.
	 */
	private boolean showDefault = false;

	/**
	 * 构造函数
	 */
	public MiniComboBox(Form pattern) {
		super(pattern);
	}

	/**
	 * 填充数据
	 */
	public void setData(CellBean model) throws Exception {
		super.setData(model);
		// Built after super.setData so that data and the limit info array are already filled.
		columnMean = new ComboBoxColumnMeanBean(model.meanDataSourceName,
				model.fieldMeanValue, this.getLimitInfoArray());
		// 读取扩展属性
		readAttributesExt();

	}

	public void setDefault(FormInstance form) {
		this.showDefault = true;
	}


	protected String renderHtml(FormInstance formIns) {
		StringBuffer html = new StringBuffer();
		MiniDom dom = new MiniDom("div");
		dom.add("textField", "optionText");
		dom.add("valueField", "optionValue");
		dom.add("id", this.getCellId());
		dom.add("showName", this.getCellName());
		dom.add("showClose", String.valueOf(this.isShowClose()));
		dom.add("class", "mini-combobox");
		dom.add("borderStyle", this.getBorderStyle());
		dom.add("inputStyle",
				"vertical-align:middle;line-height:" + this.getHeight() + ";"
						+ this.getFontStyle());
		dom.add("height", this.getHeight());
		dom.add("width", this.getWidth());
		dom.add("allowInput", String.valueOf(this.isAllowInput()));
		dom.add("showNullItem", String.valueOf(this.showNullItem()));
		dom.add("multiSelect", String.valueOf(this.isMultiSelect()));
		// Indexes the instance's cell array by this cell's id, so the instance must hold an entry
		// at that position.
		FormCell formCell = formIns.getCell()[this.getId()];
		dom.add("value", this.getValue(formCell));
		// A maxSize of 0 means no limit, so no maxLength attribute is written.
		if (data.maxSize != 0) {
			dom.add("maxLength", String.valueOf(data.maxSize));
		}
		dom.add("limit", String.valueOf(this.limit));
		dom.add(this.getCellLimits(formIns));
		dom.addStyle(this.getCellPositions(formIns)); // 输出位置信息style
		dom.render(html);
		return html.toString();
	}

	protected String renderScriptObject(FormInstance formIns) {
		StringBuffer sb = new StringBuffer();		
		// ---------------------------------------------------------------------
		// --- 读取预定义共同Option -----------------------------------------------
		// ---------------------------------------------------------------------
		// 控件数据源数组
		List cellData = getOptionData(formIns);
		// A null or empty option list still declares cellData_<id>, as null, so the ComboBox
		// constructor call below always has a variable to reference.
		if(cellData != null && cellData.size() > 0) {
			JSONArray jsonArray = JSONArray.fromObject(cellData);
			sb.append("var cellData_").append(this.getId()).append(" = ").append(
				jsonArray.toString()).append(";\r\n");	
		} else {
			sb.append("var cellData_").append(this.getId()).append(" = null").append(";\r\n");	
		}
		
		// A fresh bean is built here from the same data fields as columnMean, so its values match
		// the one made in setData.
		ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(data.meanDataSourceName, data.fieldMeanValue, this
				.getLimitInfoArray());
		sb.append("var cmbMean").append(id).append(
				" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({");
		// Marks where the object's fields begin, so a leading comma can be removed once all fields
		// are appended.
		int meanStart = sb.length();
		// Every field after assistInfo is written with a leading comma. If assistInfo is empty and
		// dataSourceName is "ds", the text becomes {,dataSourceName:"ds", and the check below
		// removes the comma to give {dataSourceName:"ds".
		if (!"".equals(bean.assistInfo)) {
			sb.append("assistInfo:").append(bean.assistInfo);
		}
		if (!"".equals(bean.dataSourceName)) {
			sb.append(",dataSourceName:\"").append(bean.dataSourceName).append("\"");
		}
		if (bean.fillMode != 0) {
			sb.append(",fillMode:").append(bean.fillMode);
		}
		if (!"".equals(bean.id)) {
			sb.append(",id:\"").append(bean.id).append("\"");
		}
		if (!"".equals(bean.moduleName)) {
			sb.append(",moduleName:\"").append(bean.moduleName).append("\"");
		}
		if (!"".equals(bean.name)) {
			sb.append(",name:\"").append(bean.name).append("\"");
		}
		// Removes only one comma, and only if the object text begins with one; an object with no
		// fields stays {}.
		if (sb.length() > meanStart && sb.charAt(meanStart) == ',') {
			sb.deleteCharAt(meanStart);
		}
		sb.append("});\r\n");

		// ---------------------------------------------------------------------
		// --- miniui脚本封装 ----------------------------------------------------
		// ---------------------------------------------------------------------
		JSONObject jsonObj = JSONObject.fromObject(getMiniOptionMap(formIns));
		// Refers to cmbMean<id> and cellData_<id> by name, so both declarations must come earlier
		// in this same script.
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.ComboBox(")
		.append(jsonObj.toString())
		.append(",cmbMean")
		.append(this.getId())
		.append(",")
		.append("cellData_")
		.append(this.getId())
		.append("));\r\n");	

		// ---------------------------------------------------------------------
		// ---设置控件的背景色---------------------------------------------------
		// ---------------------------------------------------------------------
		String backgroundColor = this.getBKColor();
		if (backgroundColor != null) {
			// The colour goes on the parent of the element whose id is the cell id plus "$text";
			// nothing is written when getBKColor returns null.
			sb.append("document.getElementById(\"").append(this.getCellId()).append("$text")
					.append("\").parentNode.style.backgroundColor = \"").append(backgroundColor).append(
							"\";\r\n ");
		}

		// ---------------------------------------------------------------------
		// --- 事件创建 ---------------------------------------------------------
		// ---------------------------------------------------------------------
		sb.append(this.getEventScript(formIns));
		return sb.toString();
	}

	/**
	 * Replaces [##Keyword##] markers first and [$field$] markers second, then passes the result,
	 * the data source name and the limit info to the DAO.
	 */
	private List getOptionData(FormInstance formIns) {
		List options = null;
		String assitInfo = data.fieldMeanValue;

		// 替换[##Keyword##]关键字
		assitInfo = StringTool.replaceKeyWord(assitInfo);

		// 替换[$字段$]为表单字段的值
		assitInfo = FormInstance.replaceParaValue(assitInfo, formIns);

		// 取数据
		PatternDao dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
		options = dao.getdropDownOption(data.meanDataSourceName, assitInfo,
				this.getLimitInfoArray());

		return options;
	}
	
	/**
	 * Builds the options object passed as the ComboBox's first argument. It carries the id both as
	 * a string and as the cell id, and takes the limit and print flags from the instance's
	 * FormCell, not from this template cell.
	 */
	private Map getMiniOptionMap(FormInstance formIns) {
		Map optionMap = new HashMap();
		// ---------------------------------------------------------------------
		// ---初始化基本属性数据表---------------------------------------------------
		// ---------------------------------------------------------------------
		optionMap.put("id", this.getId() + "");
		optionMap.put("miniid", this.getCellId());
		optionMap.put("tagId", this.getCellId());
		optionMap.put("needSave", this.isNeedSave());
		optionMap.put("showName", this.getCellName());
		
		// ---------------------------------------------------------------------
		// ---设置输入限制---------------------------------------------------------
		// ---------------------------------------------------------------------
		FormCell[] cells = formIns.getCell();
		FormCell cell = cells[this.getId()];
		optionMap.put("limit", cell.getLimit());
	
		// ---------------------------------------------------------------------
		// ---默认值---------------------------------------------------------------
		// ---------------------------------------------------------------------
		String defaultValue = getDefaultValue(formIns);
		optionMap.put("defaultValue", defaultValue);
	
		// ---------------------------------------------------------------------
		// ---控件的打印数据表示与否-----------------------------------------------
		// ---------------------------------------------------------------------
		optionMap.put("needPrint", cell.isPrint());
		
		// ---------------------------------------------------------------------
		// 将表单控件添加到规定层上----------------------------------------------
		// ---------------------------------------------------------------------
		optionMap.put("divId", data.areaId);
		
		// ---------------------------------------------------------------------
		// 最大长度----------------------------------------------
		// ---------------------------------------------------------------------
		if (data.maxSize != 0) {
			// Like the maxLength attribute in renderHtml, this is added only when maxSize is
			// non-zero.
			optionMap.put("maxLength", String.valueOf(data.maxSize));
		}
		//allowInput
		optionMap.put("allowInput", this.isAllowInput());
		// 控件数据值域和显示值域
		optionMap.put("valueField", data.valueField);
		optionMap.put("textField", data.textField);
		
		return optionMap;
	}
	
	/**
	 * Returns an empty string unless setDefault was called, the instance has a cell at this id,
	 * that cell's value is null or empty, and cellLabel is non-null. Only then is cellLabel
	 * returned, after keyword replacement and field replacement, so a cell already holding "A"
	 * gets "" and is not overwritten.
	 */
	private String getDefaultValue(FormInstance formIns) {
		if (!showDefault) {
			return "";
		}
		// 设置默认值
		String defaultValue = "";
		if (formIns.getCell() != null && id < formIns.getCell().length && formIns.getCell()[id] != null) {
			String cellValue = formIns.getCell()[id].getValue();
			
			if (cellValue != null && cellValue.length() != 0) {
				defaultValue = "";
			} else if (data.cellLabel != null) {
				defaultValue = data.cellLabel;
				defaultValue = StringTool.replaceKeyWord(defaultValue, formIns);
				defaultValue = FormInstance.replaceParaValue(defaultValue, formIns);
			}
		} else {
			defaultValue = "";
		}
		
		return defaultValue;
	}

	private boolean isShowClose() {
		// Reads an extended attribute by a fixed key; only the exact string "1" turns the close
		// button on, and a missing value turns it off.
		String isShowClose = dataExt.get("AC18BB0B-72C8-44F9-9855-064181EF3621");
		return "1".equals(isShowClose);
	}

	private boolean isAllowInput() {
		return data.readonly == 1;
	}

	private boolean isMultiSelect() {
		return columnMean.allowMultiSelect;
	}

	private boolean showNullItem() {
		return columnMean.appendEmptyItem;
	}

}
