/*
 * Builds a form cell that shows a radio group inside a span and registers a matching client-side
 * Radio object with the page's defaultForm. setData reads the column count and the nowrap flag
 * from the model's assist info. It then configures an inner HtmlRadio cell, which it gets from
 * BeanFactory, so that the text, value and enabled calls can be delegated to it.
 * renderScriptObject emits the JavaScript for the object. When a field mean value is set, that
 * script is preceded by a ComboBoxColumnMean object. setData must run before the script is
 * rendered, because it fills data, columnCount and nowrap.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Radio 单选框
 */
public class Radio extends DynamicCell {
	private static final long serialVersionUID = 1L;
	
	/**
	 * When non-empty, the radio options come from a ComboBoxColumnMean lookup, and the plain cell
	 * body is left empty.
	 */
	protected String fieldMeanValue;

	protected int columnCount;

	protected int nowrap;
	
	protected int limit;
	
	protected String borderStyle;

	private CommonCell htmlRadio;

	/**
	 * The inner HtmlRadio is created by name through BeanFactory, with the same Form passed as its
	 * only constructor argument.
	 */
	public Radio(Form pattern){
		super(pattern);
		
		pattern.setOldPattern(true);
		tagName = "span";
		controls = new ArrayList();
		htmlRadio = (CommonCell)BeanFactory.getClass("HtmlRadio", new Object[]{pattern});
	}

	public void setData(CellBean model) throws Exception {
		super.setData(model);

		fieldMeanValue = model.fieldMeanValue;

		// For elements {"3","0"}, columnCount is 3 and nowrap is 0. For {"2"} alone, nowrap
		// defaults to 1. If the first element is not numeric, columnCount falls back to 1 and
		// nowrap keeps its earlier value.
		Object[] temp = StringTool.strToArray(model.assitInfo);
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

		this.data = model;
		this.limit = model.limit;
		this.borderStyle = model.borderStyle;

		// The script side looks the span up as "cellId" + id + "span", so this id and that lookup
		// must stay in step.
		attributes.put("id", cellId+"span");
		if (model.fieldMeanValue != null && model.fieldMeanValue.length() != 0) {
			cellBody = "";
		} else {
			cellBody = data.cellName;
		}

		htmlRadio.setData(model);
		htmlRadio.setParentControls(this);
		// The outer span carries the position, size and border, so these keys are removed from the
		// inner radio's style map to keep it from being placed twice.
		TreeMap style = htmlRadio.getStyle();
		style.remove("position");
		style.remove("top");
		style.remove("left");
		style.remove("width");
		style.remove("height");
		style.remove("border");

		// Only radios without a mean lookup, and flagged for saving, mark the form as modified
		// when they change.
		if (fieldMeanValue == null || fieldMeanValue.length() == 0) {
			if (data.isNeedSave == 1) {
				htmlRadio.attributes.put("onchange", "defaultForm.setModify();");
			}
		}
	}

	public String getTextAttribute() {
		return htmlRadio.getTextAttribute();
	}

	public String getValueAttribute() {
		return htmlRadio.getValueAttribute();
	}
	
	/**
	 * Only the inner radio's enabled flag changes; this cell's own state is untouched.
	 */
	public void setEnabled(boolean enabled){
		htmlRadio.enabled=enabled;
	}
	
	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		if (fieldMeanValue != null && fieldMeanValue.length() != 0){
			// Only non-empty bean fields are emitted, and a fillMode equal to FILLMODE_LIST is
			// left out. assistInfo is written unquoted as a script literal, while the other
			// strings are quoted.
			ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(meanDataSourceName,fieldMeanValue,getLimitInfoArray());
			sb.append("var cmbMean"+this.id);
			sb.append(" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({");
			if(!"".equals(bean.assistInfo)){
				sb.append("assistInfo:").append(bean.assistInfo);
			}
			if(!"".equals(bean.dataSourceName)){
				sb.append(",dataSourceName:\"").append(bean.dataSourceName).append("\"");
			}
			if(bean.fillMode!=ComboBoxColumnMeanBean.FILLMODE_LIST){
				sb.append(",fillMode:").append(bean.fillMode);
			}
			if(!"".equals(bean.id)){
				sb.append(",id:\"").append(bean.id).append("\"");
			}
			if(!"".equals(bean.moduleName)){
				sb.append(",moduleName:\"").append(bean.moduleName).append("\"");
			}
			if(!"".equals(bean.name)){
				sb.append(",name:\"").append(bean.name).append("\"");
			}
			sb.append("});\r\n");
		}
		
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Radio({id:");
		sb.append(this.id);
		sb.append(",tagId:");
		sb.append("document.getElementById(\"cellId" + this.id+"span\")");
		sb.append(",left:\"");
		sb.append(this.left+"px\"");
		sb.append(",top:\"");
		sb.append(this.top+"px\"");
		sb.append(",width:\"");
		sb.append(this.width+"px\"");
		sb.append(",height:\"");
		sb.append(this.height+"px\"");
		sb.append(",nowrap:");
		sb.append(this.nowrap);
		sb.append(",showName:\""+this.cellName+"\"");
		// The label comes from the live form cell's text when one exists at this id, escaped for
		// JavaScript. Otherwise it comes from the design-time label after keyword replacement, or
		// stays empty.
		String defaultValue = "";
		if (form.getCell() != null && this.id < form.getCell().length && form.getCell()[this.id]!=null){
			sb.append(",limit:");
			sb.append(form.getCell()[this.id].getLimit());
			defaultValue = StringTool.escapeJavaScript(form.getCell()[this.id].getText());
		} else if(this.label != null) {
			defaultValue = StringTool.replaceKeyWord(this.label);
		}
		sb.append(",label:'").append(defaultValue).append("'");
		sb.append(",bgColorStyle:'").append(this.data.bkColorStyle).append("'");
		sb.append(",readOnlyBgColorStyle:'").append(this.data.readBkColorStyle).append("'");
		sb.append(",textColorStyle:'").append(this.data.textColorStyle).append("'");
		sb.append(",needSave:");
		sb.append(this.isNeedSave());
		sb.append(",columnNum:");
		sb.append(this.columnCount);
		sb.append(",borderStyle:'").append(borderStyle).append("'");
		sb.append(",border:").append(border);
		sb.append(",userDefinfo:");
		sb.append("'"+StringTool.toJson(this.userDefinfo)+"'");
		sb.append(",divId:").append(this.data.areaId);
	    // A defaultValue holding the cell's stored value is written only for mean-backed radios
	    // that have a live form cell.
	    if (fieldMeanValue != null && fieldMeanValue.length() != 0){
	    	FormCell[] cells=form.getCell();
	    	if (cells != null && this.id < cells.length && cells[this.id]!=null){
		    	sb.append(",defaultValue:'");
		    	sb.append(StringTool.escapeJavaScript(cells[this.id].getValue()));
		    	sb.append("'");
		    }
	    }
		sb.append("}");
		// The mean object declared above as cmbMean<id> is passed as a second constructor
		// argument.
		if (fieldMeanValue != null && fieldMeanValue.length() != 0){
			sb.append(",cmbMean");
			sb.append(this.id);
		}
		sb.append("));");
		form.addScript("form_obj_cell_" +this.id, sb.toString());
	}
}
