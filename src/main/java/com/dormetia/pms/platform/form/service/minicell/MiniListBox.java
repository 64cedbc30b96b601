/*
 * Renders a list-box form cell as a div carrying mini-listbox attributes, plus a script that
 * builds its client object. setData must run first, because it fills columnMean, the multi-select
 * flag and the extended attributes that renderHtml reads. renderScriptObject writes three things
 * in order: a cellData_<id> variable with the options fetched through PatternDao, a cmbMean<id>
 * ComboBoxColumnMean object, and an addChild call that passes both. That order means both
 * variables are declared before they are referenced.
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

public class MiniListBox extends MiniCell {

	private static Logger log = Logger.getLogger(MiniListBox.class);
	// 均值化有关的信息
	private ComboBoxColumnMeanBean columnMean;

	private boolean showDefault = true;
	//是否支持多选
	private boolean ismultiSelect = false;

	public MiniListBox(Form pattern) {
		super(pattern);
	}

	public void setData(CellBean model) throws Exception {

		super.setData(model);

		// 均值化有关的信息
		columnMean = new ComboBoxColumnMeanBean(model.meanDataSourceName, model.assitInfo, getLimitInfoArray());

		// fieldMeanValue is expected to split into at least four elements, because index 3 is read
		// without a length check.
		if(data.fieldMeanValue != null){
			Object[] temp = StringTool.strToArray(data.fieldMeanValue);
			if("1".equals(temp[3])){
				this.ismultiSelect=true;
			}
		}
		//读取扩展属性信息
		readAttributesExt();
	}

	public void setDefault(FormInstance form) {
		showDefault = true;
	}

	@Override
	protected String renderHtml(FormInstance formIns){
		StringBuffer html = new StringBuffer();

		MiniDom dom = new MiniDom("div");
		//设置显示字段名
		dom.add("textField", "optionText");
		//设置值字段名
		dom.add("valueField", "optionValue");
		dom.add("id", getCellId());
		dom.add("showName", getCellName());
		//是否显示关闭按钮
		dom.add("showClose", String.valueOf(isShowClose()));
		dom.add("class", "mini-listbox");
		dom.add("borderStyle", getBorderStyle());
		dom.add("height", getHeight());
		dom.add("width", getWidth());
		dom.add("allowInput", String.valueOf(isAllowInput()));
		dom.add("showNullItem", String.valueOf(showNullItem()));
		dom.add("multiSelect", String.valueOf(isMultiSelect()));
		FormCell formCell = formIns.getCell()[getId()];
		dom.add("value",getValue(formCell));
		if(data.maxSize != 0){
			dom.add("maxLength", String.valueOf(data.maxSize));
		}
		//权限限制
		dom.add("limit",String.valueOf(limit));
		//权限限制
		dom.add(getCellLimits(formIns));
		
		/**
		 * 处理樣式的设置
		 */
		dom.addStyle(getStyleMap(formIns));
		//多选功能
		if (ismultiSelect) {
			// Adds multiSelect a second time, so the index-3 flag from fieldMeanValue can request
			// multi-selection alongside the columnMean setting.
			dom.add("multiSelect","true");
		}
		dom.render(html);

		return html.toString();
	}

	@Override
	protected String renderScriptObject(FormInstance formIns){
		StringBuffer sb = new StringBuffer();
		//初始化选项值
		List cellData = getOptionData(formIns);
		// A null option list is written as the literal null: the ternary yields a null String,
		// which StringBuffer.append writes as "null", giving for example var cellData_5 = null;.
		JSONArray jsonArray = cellData == null ? null : JSONArray.fromObject(cellData);
		sb.append("var cellData_").append(getId())
		.append(" = ").append(jsonArray == null ? null : jsonArray.toString())
		.append(";\r\n");

		//初始化均质化
		ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(data.meanDataSourceName, data.fieldMeanValue,getLimitInfoArray());
		// This bean is built from fieldMeanValue, not from the assitInfo used in setData; only its
		// non-empty fields become constructor properties.
		sb.append("var cmbMean" + id);
		sb.append(" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({");
		// Every property after the first is written with a leading comma, and propStart marks
		// where the list begins. For example, an empty assistInfo with dataSourceName "ds" first
		// writes ,dataSourceName:"ds"; the comma at propStart is then deleted, leaving
		// {dataSourceName:"ds"}.
		int propStart = sb.length();
		if (!"".equals(bean.assistInfo)) {
			sb.append("assistInfo:").append(bean.assistInfo);
		}
		if (!"".equals(bean.dataSourceName)) {
			sb.append(",dataSourceName:\"").append(bean.dataSourceName)
			.append("\"");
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
		if (sb.length() > propStart && sb.charAt(propStart) == ',') {
			sb.deleteCharAt(propStart);
		}
		sb.append("});\r\n");

		//初始化单元格
		JSONObject jsonObj = JSONObject.fromObject(getMiniOptionMap(formIns));
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.ListBox(")
		.append(jsonObj.toString()).append(",cmbMean").append(getId()).append(",");
		sb.append("cellData_").append(getId()).append("));\r\n");
		sb.append(getEventScript(formIns));
		return sb.toString();
	}

	/**
	 * 获取选项的数据
	 * @param formIns
	 * @return
	 */
	private List getOptionData(FormInstance formIns) {

		// Keyword replacement runs first and form-parameter substitution second, before PatternDao
		// fetches the options for meanDataSourceName under the cell's limit info.
		String assitInfo = data.fieldMeanValue;
		assitInfo = StringTool.replaceKeyWord(assitInfo);
		assitInfo = FormInstance.replaceParaValue(assitInfo, formIns);

		PatternDao dao = (PatternDao) BeanFactory
		.getSingleInstance("PatternDao");
		List options = dao.getdropDownOption(data.meanDataSourceName,
				assitInfo, getLimitInfoArray());

		return options;
	}

	/**
	 * 构造页面初始化对象需要的参数信息
	 * @param formIns
	 * @return
	 */
	private Map getMiniOptionMap(FormInstance formIns){
		Map optionMap = new HashMap();
		optionMap.put("id", getId() + "");
		optionMap.put("miniid", getCellId());
		optionMap.put("tagId", getCellId());
		optionMap.put("needSave", isNeedSave());
		optionMap.put("showName", getCellName());
		FormCell[] cells = formIns.getCell();
		// Assumes the form instance holds a cell at this id; unlike getDefaultValue, this method
		// does no bounds or null check.
		FormCell cell = cells[getId()];
		optionMap.put("limit", cell.getLimit());
		String defaultValue = getDefaultValue(formIns);
		optionMap.put("value", defaultValue);
		//是否可打印
		optionMap.put("needPrint",cell.isPrint());
		optionMap.put("divId",data.areaId);
		optionMap.put("valueField", data.valueField);
		optionMap.put("textField", data.textField);
		return optionMap;
	}

	/**
	 * 返回当前表单实例中当前元素的默认值
	 * @param formIns
	 * @return
	 */
	private String getDefaultValue(FormInstance formIns){
		// Returns "" when defaults are off, the form has no cell array, the id is beyond its
		// length, or the slot is null; otherwise it returns the cell's stored value.
		if (!showDefault) {
			return "";
		}
		String defaultValue = "";
		if (formIns.getCell() != null && id < formIns.getCell().length && formIns.getCell()[id] != null) {
			FormCell formCell = formIns.getCell()[getId()];
			//返回的是Value值
			defaultValue = getValue(formCell);
		}
		return defaultValue;
	}

	/**
	 * 取得是否显示关闭按钮（AC18BB0B-72C8-44F9-9855-064181EF3621）标识
	 * @return
	 */
	private boolean isShowClose(){
		String isShowClose = this.dataExt.get("AC18BB0B-72C8-44F9-9855-064181EF3621");
		return "1".equals(isShowClose);
	}

	/**
	 * 是否允许输入
	 * @return
	 */
	private boolean isAllowInput(){
		return data.readonly == 1;
	}
	/**
	 * 是否允许多选
	 * @return
	 */
	private boolean isMultiSelect() {
		return columnMean.allowMultiSelect;
	}

	/**
	 * 是否显示空节点标志
	 * @return
	 */
	private boolean showNullItem() {
		return columnMean.appendEmptyItem;
	}
	//样式
	private Map getStyleMap(FormInstance formIns){
		// Position entries go in first, so the colour keys set afterwards win if the positions map
		// holds the same keys.
		Map retMap = new HashMap();
		retMap.putAll(getCellPositions(formIns));
		retMap.put("background-color", getBk());
		retMap.put("color", getFC());
		return retMap;
	}
	//背景颜色
	private String getBk() {
		try {
			String str = getStyleTextById(data.bkColorStyle);
			// Keeps only the part after the colon when the style text splits into exactly two
			// parts, so "color:#FF0000" becomes "#FF0000". Text with no colon, text with several
			// colons, and any exception all give "".
			if (str.split(":").length == 2) {
				str = str.split(":")[1];
			} else {
				str = "";
			}
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	//字体颜色
	private String getFC() {
		try {
			// Applies the same name:value reduction as getBk, here to textColorStyle.
			String str = getStyleTextById(data.textColorStyle);
			if (str.split(":").length == 2) {
				str = str.split(":")[1];
			} else {
				str = "";
			}
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
