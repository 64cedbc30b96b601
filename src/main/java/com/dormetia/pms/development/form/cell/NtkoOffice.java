/*
 * Renders a form cell as an embedded ActiveX office-document control and links it to a matching
 * client-side script object. render writes the OBJECT tag, placed absolutely from the cell's
 * height, width, top and left, then a fixed list of control parameters, a fallback message and an
 * event handler script. It then calls renderScriptObject, which registers a JavaScript object for
 * the cell with the form. The static open method reads a cell's stored value back from a cached
 * form instance.
 */
package com.dormetia.pms.development.form.cell;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.DynamicCell;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Declares no fields of its own; it relies on the id, cellId, label and position fields it
 * inherits.
 */
public final class NtkoOffice extends DynamicCell {

	public NtkoOffice(Form pattern) {
		super(pattern);
	}

	public void render(FormInstance form) throws IOException {
		PrintWriter html = form.getRenderHtml();
		// The element id comes from getCellId(), and the event script below binds to that same
		// value through its for attribute.
		html.write("<OBJECT id='" + getCellId()
				+ "' classid='clsid:C9BC4DFF-4248-4A3C-8A49-63A7D317F404' ");
		// The codebase path is prefixed with Global.getName(), so the cab file is requested from
		// under the application's name.
		html.write("codebase='" + Global.getName()
				+ "/resource/OfficeControl.cab#version=4,0,6,1' ");
		// Sizes and offsets are written as pixels. For example, height 300, width 400, top 20 and
		// left 10 give position:absolute;height:300px;width:400px;top:20px;left:10px.
		html.write("border='0' VIEWASTEXT style=\"" + "position:absolute;"
				+ "height:" + height + "px;" + "width:" + width + "px;"
				+ "top:" + top + "px;" + "left:" + left + "px" + "\""
				+ ">\r\n");
		// Every PARAM below is written unchanged for each cell; none of them depends on the cell
		// or the form instance.
		html.write("<PARAM NAME=\"_ExtentX\" VALUE=\"7938\">\r\n");
		html.write("<PARAM NAME=\"_ExtentY\" VALUE=\"5292\">\r\n");
		html.write("<PARAM NAME=\"BorderColor\" VALUE=\"-2147483632\">\r\n");
		html.write("<PARAM NAME=\"BackColor\" VALUE=\"-2147483643\">\r\n");
		html.write("<PARAM NAME=\"ForeColor\" VALUE=\"-2147483640\">\r\n");
		html
				.write("<PARAM NAME=\"TitlebarColor\" VALUE=\"-2147483632\">\r\n");
		html
				.write("<PARAM NAME=\"TitlebarTextColor\" VALUE=\"-2147483628\">\r\n");
		html.write("<PARAM NAME=\"BorderStyle\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"Titlebar\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"Toolbars\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsShowToolMenu\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"IsNoCopy\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsHiddenOpenURL\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"MaxUploadSize\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"NetworkBufferSize\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"Menubar\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"Statusbar\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"FileNew\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"FileOpen\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"FileClose\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"FileSave\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"FileSaveAs\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"FilePrint\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"FilePrintPreview\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"FilePageSetup\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"FileProperties\" VALUE=\"-1\">\r\n");
		html.write("<PARAM NAME=\"IsStrictNoCopy\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsUseUTF8URL\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"MenubarColor\" VALUE=\"16777215\">\r\n");
		html.write("<PARAM NAME=\"IsUseControlAgent\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsUseUTF8Data\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsSaveDocExtention\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsDirectConnect\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"SignCursorType\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsResetToolbarsOnOpen\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsSaveDataIfHasVDS\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"MenuButtonStyle\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"MenuButtonColor\" VALUE=\"16180947\">\r\n");
		html
				.write("<PARAM NAME=\"MenuButtonFrameColor\" VALUE=\"14924434\">\r\n");
		html.write("<PARAM NAME=\"MenuBarStyle\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsGetPicOnlyOnHandSign\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsSecurityOptionsOpen\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsShowHelpMenu\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"IsShowInsertMenu\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"IsAutoDetectWebCharSet\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"WebCodePage\" VALUE=\"936\">\r\n");
		html.write("<PARAM NAME=\"IsShowEditMenu\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"IsShowFileErrorMsg\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"IsShowNetErrorMsg\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"ReceiveDataTimeOut\" VALUE=\"180\">\r\n");
		html.write("<PARAM NAME=\"ConnectServerTimeOut\" VALUE=\"180\">\r\n");
		html.write("<PARAM NAME=\"IsRemoveMacrosOnSave\" VALUE=\"1\">\r\n"); // 保存word时去除宏
		html.write("<PARAM NAME=\"IsForceCheckSecSignCertCRLOnline\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsAutoLockOnSecSign\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsAllowAddSignOnLockedDoc\" VALUE=\"0\">\r\n");
		html.write("<PARAM NAME=\"IsEnable2007ReviewCommand\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"DefaultOpenDocType\" VALUE=\"1\">\r\n");
		html.write("<PARAM NAME=\"DocType\" VALUE=\"1\">\r\n");
		// Content inside OBJECT is displayed only when the browser does not create the control.
		html
				.write("您的浏览器禁止运行ActiveX控件，请先修改浏览器设置，否则程序无法运行</OBJECT>\r\n");
		// The for/event attributes attach this script to the control's OnCustomMenuCmd2 event. The
		// body passes all five arguments to the client-side menuClick function. The if guard skips
		// the call when that function is not defined, so a custom menu command then does nothing
		// instead of raising a script error.
		html.write("<script LANGUAGE='Javascript' for='" + getCellId() + "'");
		html
				.write(" event='OnCustomMenuCmd2(menuPos,submenuPos,subsubmenuPos,menuCaption,menuID)'>");

		html
				.write(" if (com.dormetia.pms.development.NtkoOffice.menuClick) {com.dormetia.pms.development.NtkoOffice.menuClick(menuPos,submenuPos,subsubmenuPos,menuCaption,menuID);}");

		html.write("</script>");
		// Every render finishes by registering the client object, so markup and script are always
		// emitted together.
		renderScriptObject(form);
	}

	/**
	 * Builds the client object script for this cell. For id 5 it produces var NtkoOffice5 = new
	 * ...({id:5,needSave:true,tagId:...}); defaultForm.addChild(NtkoOffice5); and stores it under
	 * the key form_obj_cell_5, so each cell id gets its own variable and script key.
	 */
	protected void renderScriptObject(FormInstance form) {

		StringBuffer sb = new StringBuffer();
		sb.append("var NtkoOffice" + id);
		sb
				.append(" = new com.dormetia.pms.development.NtkoOffice({id:"
						+ id);
		sb.append(",needSave:true");
		sb.append(",tagId:document.getElementById(\"" + cellId + "\")");
		sb.append("});\r\n");
		sb.append("defaultForm.addChild(NtkoOffice" + id + ");\r\n");

		// If the form instance's modify state is DataModify.NEW, the object's open() is called.
		// Otherwise createNew is called with the cell label, and no further call is emitted when
		// the label is null or empty.
		if (DataModify.NEW.is(form.getModify())){
			sb.append("NtkoOffice" + id + ".open();");
		}else{
			if (label != null && label.length() != 0)
				sb.append("NtkoOffice" + id + ".createNew(\"" + label + "\");");
			else sb.append("");
		}
		form.addScript("form_obj_cell_" + id, sb.toString());
	}

	/**
	 * Reads only from the cache and returns getCellValue, whereas the servlet can also load from
	 * the database and returns getCellText.
	 */
	public static String open(String formInstanceId, int cellId) {
		FormInstance ins = FormInstance.loadFromCache(formInstanceId);
		return ins.getCellValue(cellId);
	}

}
