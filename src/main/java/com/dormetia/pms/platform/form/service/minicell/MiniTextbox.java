/*
 * Renders one form cell as a mini-textbox input, both as an HTML tag and as a client script
 * object. setData loads the cell definition and then the extended attributes that renderHtml reads
 * from dataExt. renderHtml merges alignment, background, font and hg style strings and adds value,
 * size, required, length and validation attributes before MiniDom writes the markup.
 * renderScriptObject writes a JavaScript call that registers a Textbox with defaultForm, using the
 * same getCellId() as the HTML id so the two can be matched.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.table.service.mean.FieldMean;
import com.dormetia.pms.platform.table.service.mean.Text;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.HashMap;
import java.util.Map;

public class MiniTextbox extends MiniCell {

	private String tagInfo = "mini-textbox";
	private String bqInfo = "input";
	private String hg = "";

	public MiniTextbox(Form pattern){
		super(pattern);
	}

	@Override
	public void setData(CellBean data) throws Exception {
		// The parent must store the new CellBean first, because readAttributesExt runs afterwards
		// and depends on that state.
		super.setData(data);
		readAttributesExt();
	}

	protected String renderHtml(FormInstance formIns) throws Exception {

		MiniDom textboxDom = new MiniDom(bqInfo);
		textboxDom.add("id", getCellId());
		textboxDom.add("class", tagInfo);
		String style = getas() + getBk() + getFontStyle() + getHg();
		// Vertical centering is done by setting line-height to the cell height, so the single text
		// line sits in the middle of the box.
		if (getas().contains("vertical-align:middle")) {
			style += "line-height:" + getHeight() + ";";
		}
		textboxDom.add("inputStyle", style);
		textboxDom.add("borderStyle", getBorderStyle());

		/* 单文本框，备注 */
		String value = formIns.getCell()[id].getText();

		// The stored text is escaped before it becomes an attribute value, so markup in user text
		// cannot break the generated tag.
		value = StringTool.replaceHTML(value);

		textboxDom.add("value", value);
		textboxDom.add("width", this.getWidth());
		textboxDom.add("height", this.getHeight());
		// A limit of 2 marks the field as required; every other limit value gives
		// required="false".
		if (data.limit == 2) {
			textboxDom.add("required", "true");
		} else {
			textboxDom.add("required", "false");
		}
		// A maxSize of 0 means no length limit, so no maxLength attribute is emitted.
		if (data.maxSize != 0) {
			textboxDom.add("maxLength", data.maxSize + "");
		}
		// The extended attribute under this key is passed through as emptyText only when it is
		// present and not the empty literal.
		if (dataExt.get("CEE48D6A-10BA-4BB3-84EA-1B50C015082A") != ""
				&& dataExt.get("CEE48D6A-10BA-4BB3-84EA-1B50C015082A") != null) {
			textboxDom.add("emptyText", dataExt
					.get("CEE48D6A-10BA-4BB3-84EA-1B50C015082A"));
		}
		if (dataExt.get("EDA38C69-4B64-47CA-BFD8-249B8763644E") != ""
				&& dataExt.get("EDA38C69-4B64-47CA-BFD8-249B8763644E") != null) {
			// The stored code is mapped by getErrorInfo; an unknown code gives an empty errorMode.
			textboxDom.add("errorMode", getErrorInfo(dataExt
					.get("EDA38C69-4B64-47CA-BFD8-249B8763644E")));
		}

		textboxDom.add(getVerifyMeans());
		textboxDom.add(getCellLimits(formIns));
		textboxDom.addStyle(getCellPositions(formIns));

		StringBuffer buffer = new StringBuffer(1024);
		textboxDom.render(buffer);
		return buffer.toString();
	}

	protected String renderScriptObject(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.Textbox({id:");
		sb.append(id);
		sb.append(",miniid:'").append(getCellId()).append("'");
		// FormInstance的jsApi可以通过miniid(getCellId())的方式进行实例化
		sb.append(",valueField:'").append(data.valueField).append("'");
		sb.append(",textField:'").append(data.textField).append("'");
		sb.append(",tagId:")
				.append("document.getElementById(\"cellId" + id)
				.append("\")");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:" + "'" + StringTool.toJson(userDefinfo) + "'");
		sb.append(",limit:").append(formIns.getCell()[id].getLimit());
		// Save, print and display-name options are written only when the global form type is "0".
		if (Form.FOrmType.equals("0")) {
			sb.append(",needSave:");
			sb.append(isNeedSave());
			sb.append(",needPrint:");
			sb.append(formIns.getCell()[id].isPrint());
			sb.append(",showName:\"").append(cellName).append("\"");
		}
		sb.append("}));\r\n");
		String backgroundColor = this.getBKColor();
		// The colour is applied to the parent of the element whose id is getCellId() plus "$text".
		if (backgroundColor != null) {
			sb
					.append("document.getElementById(\"")
					.append(this.getCellId())
					.append("$text\").parentNode.style.backgroundColor = \"")
					.append(backgroundColor).append("\";\r\n ");
		}
		sb.append(getEventScript(formIns));
		return sb.toString();
	}

	private String getBk() {
		return this.getStyleTextById(this.data.bkColorStyle);
	}

	public String getBorderStyle() {
		StringBuffer s = new StringBuffer();
		try {
			if (data.borderStyle != null) {
				s.append(getStyleTextById(this.data.borderStyle));
			}

			// Any positive lineWidth produces a 1px border; the actual width value is not used.
			if (data.lineWidth > 0) {
				s.append("border-width:").append("1").append("px");
			} else {
				s.append("border-width:").append("0").append("px");
			}

		} catch (Exception e) {

		}
		return s.toString();
	}

	private String getas() {
		return this.getStyleTextById(this.data.alignStyle);
	}

	private String getErrorInfo(String key) {
		if ("1".equals(key)) {
			return "icon";
		} else if ("2".equals(key)) {
			return "border";
		} else if ("3".equals(key)) {
			return "none";
		}
		return "";
	}

	/**
	 * Builds validation attributes from the cell's verify means. For regex text
	 * "abcemail:x\",\"Bad input\"z", the first 3 characters are dropped, the part before "\",\""
	 * gives type "email:x", and the next part up to a quote gives "Bad input". The result is
	 * emailErrorText="Bad input" and vtype="email:x;", with types from several means joined by
	 * ";". On any exception the map built so far is returned without vtype.
	 */
	private Map getVerifyMeans() {
		Object o = null;
		Map retMap = new HashMap();

		String vType = "";
		int i;
		int length = data.verifyMeans == null ? 0 : data.verifyMeans.length;
		for (i = 0; i < length; i++) {
			try {
				o = FieldMean.getInstance(data.verifyMeans[i]);
				String temp = ((Text) o).getRegex();

				String type = temp.substring(3, temp.length()).split("\",\"")[0];

				String info = temp.split("\",\"")[1].split("\"")[0];

				if (info != null && !"".equals(info)) {
					retMap.put(type.split(":")[0] + "ErrorText", info);
				}
				vType = vType + type + ";";
			} catch (Exception e) {
				e.printStackTrace();
				return retMap;
			}
		}
		if (vType != null && !"".equals(vType)) {
			retMap.put("vtype", vType);
		}
		return retMap;
	}

	public String getTagInfo() {
		return tagInfo;
	}

	public void setTagInfo(String tagInfo) {
		this.tagInfo = tagInfo;
	}

	public String getBQInfo() {
		return bqInfo;
	}

	public void setBQInfo(String bqInfo) {
		this.bqInfo = bqInfo;
	}

	public String getHg() {
		return hg;
	}

	public void setHg(String hg) {
		this.hg = hg;
	}



}
