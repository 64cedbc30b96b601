/*
 * Builds a list-box form cell: a div that holds a size-3 select element and a matching client-side
 * SelectList object registered with defaultForm. setData reads whether multiple selection is
 * allowed and strips layout keys from this cell's own style. render then writes the select,
 * absolutely positioned, with options loaded through ComboBoxColumnMeanBean.refresh. A live
 * form-cell limit of 1 disables the select, and a limit of 0 hides it. renderScriptObject emits
 * the client object, with a ComboBoxColumnMean object first when a field mean value is set.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;
import java.util.ArrayList;

public class SelectList extends DynamicCell {
	private static final long serialVersionUID = 1L;
	
	protected String fieldMeanValue;

	/**
	 * A value of 1 adds the multiple attribute. A missing or non-numeric first assist-info element
	 * gives 0, which means single selection.
	 */
	protected int isMulti;

	public SelectList(Form pattern){
		super(pattern);
		
		pattern.setOldPattern(true);
		tagName = "div";
		controls = new ArrayList();
	}

	public void setData(CellBean model) throws Exception {
		super.setData(model);

		fieldMeanValue = model.fieldMeanValue;
		data = model;
		attributes.put("id", this.cellId);
		cellBody = label;
		Object[] temp = StringTool.strToArray(model.assitInfo);
		if (temp != null && temp.length > 0) {
			try {
				isMulti = Integer.parseInt((String) temp[0]);
			} catch (NumberFormatException e) {
				isMulti = 0;
			}
		} else {
			isMulti = 0;
		}
        
		// The select element writes its own absolute position, size and border inline, so these
		// keys are removed from the cell's style map.
		style.remove("position");
		style.remove("top");
		style.remove("left");
		style.remove("width");
		style.remove("height");
		style.remove("border");
	}

	public void render(FormInstance form) throws Exception {
		super.render(form);

		Writer renderHtml = form.getRenderHtml();
		// Here the bean gets the limit info; the script-side bean passes null instead.
		ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(meanDataSourceName,fieldMeanValue,getLimitInfoArray());
		String classStyle = data.bkColorStyle + " " + data.fontStyle + " "
				+ data.textColorStyle;
		// refresh returns two lists, display texts at [0] and option values at [1], paired by
		// index. The lists allocated here are replaced immediately.
		ArrayList text[] = new ArrayList[2];
		ArrayList text1 = new ArrayList();
		ArrayList value = new ArrayList();
		
		text=bean.refresh();
		text1 = text[0];
		value = text[1];
		renderHtml.write("<select size=3 type=\"select\"");
		if (1 == this.isMulti) {
			renderHtml.write(" multiple");
		}
		// Limits other than 0 and 1, or no live cell at this id, leave the select visible and
		// enabled.
		if (form.getCell() != null && this.id < form.getCell().length && form.getCell()[this.id]!=null){
			if (form.getCell()[this.id].getLimit()==1){
				renderHtml.write(" disabled = true");
			}else if (form.getCell()[this.id].getLimit()==0){
				renderHtml.write(" style=\"display:none\" ");
			} 
		} 
		renderHtml.write(" class=\"" + classStyle + "\"");
		renderHtml.write(" tabindex=\"" + this.tabindex + "\"");
		renderHtml.write(" name=\"cellId" + this.id+"select\"");
		renderHtml.write(" id=\"cellId" + this.id+"select\"");
		renderHtml.write(" style=\"top:" + this.top);
		renderHtml.write("px;left:" + this.left);
		renderHtml.write("px;height:" + this.height);
		renderHtml.write("px;width:" + this.width);
		renderHtml.write("px;position:absolute");
		renderHtml.write(";border-width:" + this.border+"px");
		renderHtml.write(";border-style:solid;");
		// A strokecolor attribute overrides the default grey border colour.
		if (attributes.get("strokecolor") == null) {
			renderHtml.write("border-color:#A5ACB5;");
		} else {
			renderHtml.write("border-color:" + attributes.get("strokecolor")
					+ ";");
		}
		renderHtml.write("\">");

		if (text1 != null) {

			// Option i pairs value i with text i, so the value list must be at least as long as
			// the text list.
			for (int i = 0; i < text1.size(); i++) {
				renderHtml.write("<option value=\"" + value.toArray()[i] + "\">"
						+ text1.toArray()[i] + "</option>");
			}
		}
		renderHtml.write("</select>");
	}

	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		if (fieldMeanValue != null && fieldMeanValue.length() != 0){
			ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(meanDataSourceName,fieldMeanValue,null);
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
		
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.SelectList({id:");
		sb.append(this.id);
		sb.append(",tagId:");
		// Unlike Radio, the element is looked up by "cellId" + id with no suffix. Position and
		// size are emitted as bare numbers, not px strings.
		sb.append("document.getElementById(\"cellId" + this.id+"\")");
		sb.append(",left:");
		sb.append(this.left);
		sb.append(",top:");
		sb.append(this.top);
		sb.append(",width:");
		sb.append(this.width);
		sb.append(",height:");
		sb.append(this.height);
		sb.append(",isEditable:");
		sb.append(this.isEnabled());
		sb.append(",showName:\""+cellName+"\"");
		// needSave is always false for this cell, so the client object never reports it for
		// saving.
		sb.append(",needSave:false");
		sb.append(",divId:").append(this.data.areaId);
		sb.append(",userDefinfo:");
		sb.append("'"+StringTool.toJson(this.userDefinfo)+"'");
		// The limit is passed only when a live form cell exists at this id, using the same check
		// as render.
		if (form.getCell() != null && this.id < form.getCell().length && form.getCell()[this.id]!=null){
			sb.append(",limit:");
			sb.append(form.getCell()[this.id].getLimit());
		}
		sb.append("}");
		if (fieldMeanValue != null && fieldMeanValue.length() != 0){
			sb.append(",cmbMean");
			sb.append(this.id);
		}
		sb.append("));");
		form.addScript("form_obj_cell_" + this.id, sb.toString());
	}
}
