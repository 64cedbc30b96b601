/*
 * Renders a group-box control and its child controls into the form instance's HTML writer. setData
 * loads the cell model and then reads two extended values, a collapse flag and a title, which
 * shape the legend. render writes the opening fieldset markup, has each child render itself into
 * the same writer, closes the markup, and then registers a script object that creates the
 * client-side FieldSet.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * 组框
 * 
 */
public class MiniFieldSet extends MiniCell {
	private String collapsible;//是否折叠
	private String label;
	private String areatitle;


	public MiniFieldSet(Form pattern) {
		super(pattern);
	}

	public void setData(CellBean model) throws Exception{
		super.setData(model);
		// Runs after super.setData and before the two dataExt lookups below.
		readAttributesExt();
		// collapsible is compared later against "0" and "1"; any other value leaves the legend
		// empty.
		collapsible = dataExt.get("474D986B-CA6B-476D-9FE0-25CD88536EA7");
		areatitle = dataExt.get("D998963B-AFE4-464D-8484-7FC3888DB1B4");
	}

	/**
	 * 输出组框及其子控件的HTML，并注册脚本对象
	 * 
	 * @param formIns 表单实例
	 */
	public void render(FormInstance formIns) throws Exception {
		Writer out = formIns.getRenderHtml();
		// The order is start markup, then children, then end markup, so the children land inside
		// the fieldset-body div.
		out.write(renderStart(formIns));
		if (controls != null) {
			for (int i = 0; i < controls.size(); i++) {
				controls.get(i).render(formIns);
			}
		}
		out.write(renderEnd(formIns));
		// The script object is registered only after all of this control's HTML has been written.
		formIns.addScript("form_obj_cell_" + id, renderScriptObject(formIns));
	}
	
	protected String renderStart(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<fieldset id=\"" + this.getCellId() + "\"");
		sb.append("style=\"width:" + this.getWidth() + ";height:"
				+ this.getHeight());

		// A limit of 0 hides the whole box through display:none while still rendering it.
		if(this.getLimit(formIns) == 0){//如果是不可见，加上display:none
			sb.append(";display:none;");
		}
		
		Map map = getCellPositions(formIns);
		Iterator it = map.entrySet().iterator();
		// Inside an area (areaId greater than -1) the left and top entries are skipped and every
		// other position entry is kept; for {left=10px, top=5px, zIndex=2} only ;zIndex:2 is
		// written.
		if (areaId > -1) {// 为区域中的控件时，不设定它的left和top
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				if (!e.getKey().equals("left") && !e.getKey().equals("top")) {
					sb.append(";").append(e.getKey()).append(":")
							.append(e.getValue());
				}
			}
		}
		else
		{
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append(";").append(e.getKey()).append(":").append(e.getValue());
			}	
		}

		sb.append(";\"");
		// _vh repeats the height value as its own attribute.
		sb.append(" _vh=\"" + this.getHeight() + "\">");

		sb.append("<legend>");
		// With "0" the legend is a plain title span; with "1" it is a pre-checked checkbox whose
		// click calls toggleFieldSet with this cell id.
		if ("0".equals(this.collapsible)) {
			sb.append("<span>"+areatitle + "</span>");
		} else if ("1".equals(this.collapsible)) {
			sb.append("<label>");
			sb.append("<input type=\"checkbox\"");
			sb.append(" checked id=\"checkbox" + this.id + "\"");
			sb.append(" onclick=\"com.dormetia.pms.platform.form.miniCell.FieldSet.toggleFieldSet(this, '"
					+ this.getCellId() + "')\" ");
			sb.append(" hideFocus/>" + areatitle);
			sb.append("</label>");
		  }
		sb.append("</legend>");
		sb.append("<div class=\"fieldset-body\">");
		return sb.toString();
		
	}
	
	protected String renderEnd(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("</div>");
		sb.append("</fieldset>");
		return sb.toString();
	}
	
	/**
	 * 输出脚本对象
	 * 
	 * @param formIns 表单对象
	 */
	protected String renderScriptObject(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.FieldSet({id:");
		sb.append(id);
		sb.append(",miniid:'").append(getCellId()).append("'");
		sb.append(",tagId:");
		sb.append("document.getElementById(\"cellId" + id + "\")");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:");
		sb.append("'").append(StringTool.toJson(this.userDefinfo)).append("'");
		// collapsible is written unquoted, so "0" or "1" becomes a JavaScript number.
		sb.append(",collapsible:").append(this.collapsible);
		sb.append(",fieldId:").append(this.getCellId());
		// showName and label are emitted only when Form.FOrmType is "0".
		if (Form.FOrmType.equals("0")) {
			sb.append(",showName:\"").append(this.cellName).append("\"");
			sb.append(",label:\"").append(StringTool.toJson(label)).append("\"");
		}
		// limit is written only when the cell array exists, id is a valid index and that entry is
		// non-null.
		if (formIns.getCell() != null && this.id < formIns.getCell().length && formIns.getCell()[this.id] != null) {
			sb.append(",limit:");
			sb.append(formIns.getCell()[this.id].getLimit());
		}
		sb.append("}));\r\n");
		// Event scripts are appended after the statement that creates the object.
		sb.append(getEventScript(formIns));
		return sb.toString();
	}
	
	protected String renderHtml(FormInstance form) throws Exception {
		return null;
	}
	
	public void setDefault(FormInstance form) {

	}
}
