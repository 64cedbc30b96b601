/*
 * Renders a rich-text editor cell. render writes a hidden input holding the label, a positioned
 * div, and an inline script that creates an FCKeditor seeded with the instance's cell text.
 * renderScriptObject then registers a client Word object on defaultForm, made read-only when the
 * cell is disabled or limited. The constructor marks the form as old-pattern and uses a div tag.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;

public class WordCell extends DynamicCell {
	private static final long serialVersionUID = 1L;

	public WordCell(Form pattern) {
		super(pattern);
		pattern.setOldPattern(true);
		tagName = "div";
	}

	/**
	 * A client-side expression that reads this editor's content as XHTML.
	 */
	public String getTextAttribute() {
		// FCK写法
		return new StringBuilder("FCKeditorAPI.GetInstance('").append(cellId).append("').GetXHTML(true)").toString();
	}

	public void render(FormInstance form) throws Exception {
		Writer renderHtml = form.getRenderHtml();
		StringBuffer output = new StringBuffer();

		// Unlike the check further down, this line dereferences the instance cell at id directly,
		// so that entry must exist.
		String cellText = form.getCell()[id].getText();
		String label = StringTool.replaceKeyWord(this.label);
		if (cellText == null)
			cellText = "";
		output.append("<input type=\"hidden\" id=\"content").append(cellId);
		output.append("\"  value = '");
		output.append(label);
		output.append("' write=\"false\" />");

		output.append("<div id =\"").append(cellId);
		output.append("\" style='position:");
		output.append(this.position);

		output.append(";left:");
		output.append(this.data.x1).append("px;top:").append(this.data.y1);
		output.append("px");

		// With an empty widthScale a width of 300 gives "width:300px"; otherwise the scale text is
		// used as-is, for example "50%".
		if (StringTool.isEmpty(this.widthScale)) {
			output.append(";width:").append(this.width).append("px");
		} else {
			output.append(";width:").append(this.widthScale);
		}
		if (StringTool.isEmpty(this.heightScale)) {
			output.append(";height:").append(this.height).append("px");
		} else {
			output.append(";height:").append(this.heightScale);
		}

		output.append(";overflow:auto;'>");

		output.append("<script type=\"text/javascript\">\n");
		String appName = Global.getName();
		// The editor's base path is built from the application name, so its files load under that
		// app.
		output.append("var sBasePath = \"").append(appName);
		output.append("/pms/platform/form/cell/word/\" ;\n");

		output.append("var oFCKeditor = new FCKeditor( '").append(cellId).append("' ) ;\n");
		output.append("oFCKeditor.BasePath\t= sBasePath ;\n");
		output.append("oFCKeditor.ToolbarSet = \"commonUse\" ;\n");
		output.append("oFCKeditor.Top =").append(this.data.y1).append(";\n");
		output.append("oFCKeditor.Left =").append(this.data.x1).append(";\n");
		if (id < form.getCell().length && form.getCell()[id] != null) {
			// toJson escapes the text so it can sit inside the double-quoted JavaScript string.
			output.append("oFCKeditor.Value\t= \"").append(StringTool.toJson(cellText)).append("\" ;\n");
		}
		output.append("oFCKeditor.Create() ;\n");
		output.append("</script>");
		output.append("</div>");

		renderHtml.write(output.toString());
		renderScriptObject(form);
	}

	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();
		String label = StringTool.replaceKeyWord(this.label);
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Word({id:");
		sb.append(this.id);
		sb.append(",tagId:");
		// tagId is emitted as a getElementById call on "cellId" plus the numeric id, so the
		// browser resolves the element.
		sb.append(new StringBuilder("document.getElementById(\"cellId").append(this.id).toString()).append("\")");
		sb.append(",divId:").append(this.data.areaId);
		sb.append(",needSave:").append(isNeedSave());
		sb.append(new StringBuilder(",showName:\"").append(StringTool.toJson(cellName)).append("\"").toString());
		sb.append(new StringBuilder(",label:\"").append(StringTool.toJson(label)).append("\"").toString());
		// userDefinfo is wrapped in single quotes after JSON escaping.
		sb.append(",userDefinfo:")
				.append(new StringBuilder("'").append(StringTool.toJson(this.userDefinfo)).append("'").toString());
		if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(form.getCell()[id].getLimit());
		}
		sb.append("}));\n");
		// Read-only applies when the instance cell is disabled or the template limit is 1, and is
		// deferred to the cell's onload event.
		if (!form.getCell()[id].isEnabled() || 1 == this.data.limit) {
			sb.append("defaultForm.getCellById(").append(this.id).append(").attachEvent('onload',function(){");
			sb.append("defaultForm.getCellById(").append(this.id).append(").setReadOnly(true);});\n");
		}
		// The script is keyed per cell, so id 5 becomes "form_obj_cell_5".
		form.addScript(new StringBuilder("form_obj_cell_").append(this.id).toString(), sb.toString());
	}
}
