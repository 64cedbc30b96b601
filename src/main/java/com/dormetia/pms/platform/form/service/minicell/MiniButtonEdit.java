/*
 * Renders a button-edit cell as a mini-buttonedit div plus a script that registers a ButtonEdit
 * object on defaultForm. setData copies the field-mean settings, reads the close-button flag from
 * the extended attributes and collects the align and background classes. setDefault fills the
 * instance value from the cell text, and renderHtml and renderScriptObject then read that instance
 * cell at id. The script needs either a popup configuration in fieldMeanValue or an onButtonEdit
 * event. For the MIUI_Selector type, LoadData parses that configuration into five parts that also
 * feed a SelectorColumnMean object.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.CellEvent;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.HashMap;
import java.util.Map;

public class MiniButtonEdit extends MiniCell {
	protected String fieldMeanValue;
	private String label;
	private String showClose = "false";
	protected String fieldMeanType;
	/**
	 * Space-separated class names gathered by addUseDefineCssCls and sent to the client as
	 * userDefCls.
	 */
	private StringBuffer useDefineCssCls = new StringBuffer(100);
	/**
	 * Once an onButtonEdit event sets this to true it is never cleared, so it stays true for later
	 * renders of the same object.
	 */
	private Boolean hasBtnClick = false;

	public MiniButtonEdit(Form form) {
		super(form);
	}

	public void setData(CellBean data) throws Exception {
		super.setData(data);
		this.fieldMeanValue = data.fieldMeanValue;
		this.fieldMeanType = data.fieldMeanType;
		this.readAttributesExt();
		this.setShowClose(dataExt.get(AttrConfig.MINI.BUTTONEDIT.SHOWCLOSE));
		// 对齐样式
		if (data.alignStyle != null && data.alignStyle.length() != 0) {
			addUseDefineCssCls(data.alignStyle);
		}
		// 背景颜色样式
		if (data.bkColorStyle != null && data.bkColorStyle.length() != 0) {
			addUseDefineCssCls(data.bkColorStyle);
		}
	}

	@Override
	public void setDefault(FormInstance fi) {
		super.setDefault(fi);
		FormCell fc = fi.getCell()[id];
		String text = fc.getText();
		// Keywords and then form parameters are substituted into the default text before it is
		// used.
		text = StringTool.replaceKeyWord(text, fi);
		text = FormInstance.replaceParaValue(text, fi);
		for (int i = 0; i < controls.size(); i++) {
			controls.get(i).setDefault(fi);
		}
		// An empty result leaves the instance value untouched, so only a non-empty default
		// overwrites it.
		if (!StringTool.isEmpty(text)) {
			fi.getCell()[id].setValue(text);
		}
	}

	protected String renderHtml(FormInstance fi) throws Exception {
		MiniDom mDom = new MiniDom("div");
		mDom.add("id", this.getCellId());
		mDom.add("class", "mini-buttonedit");
		mDom.add("selectOnFocus", "true");
		mDom.add("showClose", showClose);
		mDom.add("borderStyle", this.getBorderStyle());
		// Background, alignment and font styles are joined into the inner input's style string.
		String inputStyle = getBKStyle() + getTAStyle() + getFontStyle();
		mDom.add("inputStyle", inputStyle);
		mDom.add("height", getHeight());
		mDom.add("width", getWidth());
		mDom.add("allowInput", String.valueOf(isAllowInput()));
		mDom.add("validateOnChanged", "true");
		mDom.add("validateOnLeave", "false");

		if (data.maxSize != 0)
			mDom.add("maxLength", String.valueOf(data.maxSize));
		mDom.add("text", fi.getCell()[id].getText());
		mDom.add("value", fi.getCell()[id].getValue());
		// 禁用部分
		mDom.add(this.getCellLimits(fi));

		// 单元格的样式
		mDom.addStyle(getCellPositions(fi));

		// 对齐样式
		if (data.alignStyle != null && data.alignStyle.length() != 0)
			mDom.addClass("align", data.alignStyle);
		// 背景颜色样式
		if (data.bkColorStyle != null && data.bkColorStyle.length() != 0)
			mDom.addClass("bgColorStyle", data.bkColorStyle);

		java.lang.StringBuffer sb = new java.lang.StringBuffer(1024);
		mDom.render(sb);
		return sb.toString();
	}

	protected String renderScriptObject(FormInstance fi) throws Exception {
		java.lang.StringBuffer r = new java.lang.StringBuffer();
		CellEvent[] e = events;
		// Scans the events for an onButtonEdit code, skipping null slots.
		for (int i = 0; i < e.length; i++) {
			if (e[i] == null)
				continue;
			String evtclz = e[i].getEventCode();
			if ("onButtonEdit".equals(evtclz)) {
				hasBtnClick = true;
			}
		}
		// Rendering needs a popup configuration or a button click handler. With neither, the
		// method throws rather than emit the control.
		if ((fieldMeanValue != null && fieldMeanValue != "") || hasBtnClick) {
			
			// For the selector type, a separate selColMean<id> variable is declared before the
			// control. It carries whichever parsed parts are present, and its url also gets
			// keyword substitution.
			if (fieldMeanType != null
					&& fieldMeanType.equals("MIUI_Selector")
					&& fieldMeanValue != null && fieldMeanValue.length() != 0) {
				 Map<String,String> map=LoadData(fi);
				 r.append("var selColMean").append(id);
				 r.append(" = new com.dormetia.pms.platform.form.cell.SelectorColumnMean({");
				 if(map.get("nameField")!=null)
				 r.append("nameField:").append(map.get("nameField"));
				 if(map.get("idField")!=null)
				 r.append(",idField:").append(map.get("idField"));
				 if(map.get("tableName")!=null)
				 r.append(",tableName:").append(map.get("tableName"));
				 if(map.get("dialogArg")!=null)
				 r.append(",dialogArg:").append(map.get("dialogArg"));
				 if(map.get("url")!=null)
				 r.append(",url:").append(StringTool.replaceKeyWord(map.get("url")));
				 r.append("});\r\n");
			}
			r.append("defaultForm.").append("addChild(new com.dormetia.pms.platform.form.miniCell.");
			r.append("ButtonEdit({id:").append(id);
			r.append(",miniid:'").append(getCellId()).append("'");
			r.append(",valueField:'").append(data.valueField)
					.append("'");
			r.append(",textField:'").append(data.textField).append("'");
			if (fieldMeanType != null
					&& fieldMeanType.equals("MIUI_Selector")
					&& fieldMeanValue != null && fieldMeanValue.length() != 0) {
				 Map<String,String> map=LoadData(fi);
				 // Only the first '/' in the parsed url is removed, so "/page/pick" becomes
				 // "page/pick"; a url without '/' is used as it is.
				 int n =map.get("url").toString().indexOf("/");
				 String url;
				 if (n != -1) {
					 url = removeCharAt(map.get("url").toString(),n);
				}else
					 url = map.get("url").toString();
				 r.append(",url:").append(url);
				 r.append(",dialogArg:").append(map.get("dialogArg"));
			}
			r.append(",tagId:").append("document.getElementById(\"cellId"+id+"\")");
			r.append(",userDefinfo:").append("'" + StringTool.toJson(userDefinfo)
					+ "'");
			r.append(",bgColorStyle:'").append(data.bkColorStyle).append("'");
			r.append(",readOnlyBgColorStyle:'").append(data.readBkColorStyle).append("'");
			r.append(",showName:\"").append(cellName + "\"");
			r.append(",divId:").append(data.areaId);
			r.append(",fieldMeanValue:'").append(fieldMeanValue)
					.append("'");
			r.append(",hasBtnClick:\"").append(hasBtnClick + "\"");
			r.append(",label:\"").append(StringTool.toJson(label) + "\"");
			// The limit is emitted only when the instance cell at id exists.
			if (fi.getCell() != null && id < fi.getCell().length
					&& fi.getCell()[id] != null) {
				r.append(",limit:").append(fi.getCell()[id].getLimit());
			}
			r.append(",needPrint:").append(fi.getCell()[id].isPrint());
			r.append(",allowInput:\"").append(String.valueOf(isAllowInput())).append("\"");
			r.append(",value:\"").append(StringTool.toJson(fi.getCell()[id].getValue())).append("\"");
			if (data.maxSize != 0)
				r.append(",maxLength:\"").append((String.valueOf(data.maxSize))).append("\"");
			r.append(",isMultiLine:false");
			r.append(",needSave:").append(this.isNeedSave());
			r.append(",userDefCls:").append("'" + useDefineCssCls + "'");
			
			
			r.append("}));\r\n");
			// 将背景颜色设置到文本框的父节点上
			String story = this.getBKColor();
			// When a background color is known, it is also applied to the parent of the
			// <cellId>$text element, which is the container of the inner text box.
			if (story != null) {
				r.append("document.getElementById(\"")
				.append(this.getCellId()).append("$text\").parentNode.style.backgroundColor")
				.append(" = ").append("\"").append(story).append("\"").append(";\r\n ");
			}
			
			r.append(getEventScript(fi));
			return r.toString();
		} else {
			throw new Exception("请配置弹出对象或按钮点击事件！");
		}
	}

	/**
	 * 解析弹出对象配置
	 */
	private Map<String, String> LoadData(FormInstance fi) {
		// Drops the first and last characters of fieldMeanValue and splits the rest on ','. For
		// example, "[u,id,name,tab,arg]" maps to url=u, idField=id, nameField=name, tableName=tab
		// and dialogArg=arg. The first backslash in the url part is removed. Fewer than five parts
		// make the indexing throw ArrayIndexOutOfBoundsException, and a null value returns null.
		Map<String, String> Data;
		String configStr = data.fieldMeanValue;
		if(configStr!=null){
		configStr = configStr.substring(1, configStr.length() - 1);
		String[] temp = null;
		temp = configStr.split(",");
			int n = temp[0].indexOf("\\");
			if (n != -1) {
				temp[0] = removeCharAt(temp[0], n);
			}
		Data = new HashMap<String, String>();
		Data.put("url", temp[0]);
		Data.put("idField", temp[1]);
		Data.put("nameField", temp[2]);
		Data.put("tableName", temp[3]);
		Data.put("dialogArg", temp[4]);
		return Data;
		}else{
		   return null;
	}
	}

	/**
	 * Returns s without the character at pos; pos must lie within 0 to length-1.
	 */
	private String removeCharAt(String s, int pos) {
		return s.substring(0, pos) + s.substring(pos + 1);
	}

	private boolean isAllowInput() {
		// Any readonly value other than 1 returns false.
		if (data.readonly == 1) {// 允许手动录入
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Joins names with a single space, so adding "alA" and then "bgB" yields "alA bgB". Names are
	 * appended as given, duplicates included.
	 */
	public void addUseDefineCssCls(String useDefineCssCls) {
		if (this.useDefineCssCls.length() > 0) {
			this.useDefineCssCls.append(" ");
		}
		this.useDefineCssCls.append(useDefineCssCls);
	}

	public String getShowClose() {
		return showClose;
	}

	public void setShowClose(String showClose) {
		// Only the string "1" turns the close button on; null or any other value gives "false".
		if ("1".equals(showClose))
			this.showClose = "true";
		else
			this.showClose = "false";
	}
}
