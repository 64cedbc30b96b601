/*
 * Renders a form cell as a mini-timespinner input and as a TimeSpinner script object. setData
 * fixes the display format, taking the first configured field mean or falling back to "HH:mm:ss".
 * Both renderers use that format to present the cell value. setDefault fills the cell's default
 * value before rendering and also gives each child control its default.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

public class MiniTimeSpinner extends MiniCell {
	private static final long serialVersionUID = 1L;
	/**
	 * Date/time pattern applied to the cell value in HTML, in script and in setDefault.
	 */
	protected String fieldMeanValue;

	/**
	 * Sent to the client JSON-escaped; no code here assigns it, so it stays null unless a subclass
	 * sets it.
	 */
	private String label;

	public MiniTimeSpinner(Form pattern){
		super(pattern);
	}

	public void setData(CellBean data) throws Exception {
		super.setData(data);
		// Only the first configured mean is used as the format; a null or empty array gives
		// "HH:mm:ss".
		String[] mean = (String[]) StringTool.strToArray(this.data.fieldMeanValue);
		if (mean != null && mean.length > 0) {
			fieldMeanValue = mean[0];
		}
		else {
			fieldMeanValue = "HH:mm:ss";
		}
	}

	protected String renderHtml(FormInstance form) throws Exception {

		MiniDom timeSpinnerDom = new MiniDom("input");
		timeSpinnerDom.add("id", getCellId());
		timeSpinnerDom.add("class", "mini-timespinner");
		timeSpinnerDom.add("borderStyle", getBorderStyle());

		String style = getBKStyle() + getTAStyle() + getFontStyle();

		timeSpinnerDom.add("inputStyle", style);

		timeSpinnerDom.add("height", getHeight());

		timeSpinnerDom.add("width", getWidth());
		timeSpinnerDom.add("format", fieldMeanValue);
		// The raw cell value is formatted with the chosen pattern, so the spinner starts with text
		// that matches its format attribute.
		String defaultValue = DateTool.formatDate(form.getCell()[id]
				.getValue(), fieldMeanValue);
		timeSpinnerDom.add("value", defaultValue);
		if (data.limit == 2) {
			timeSpinnerDom.add("required", "true");
		} else {
			timeSpinnerDom.add("required", "false");
		}
		timeSpinnerDom.add(getCellLimits(form));
		timeSpinnerDom.addStyle(getCellPositions(form));

		StringBuffer buffer = new StringBuffer(1024);
		timeSpinnerDom.render(buffer);

		return buffer.toString();
	}

	protected String renderScriptObject(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Without a format no script object is produced, and the cell has HTML but no client
		// registration.
		if (fieldMeanValue == null || fieldMeanValue.length() == 0) {
			return sb.toString();
		}
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.TimeSpinner({id:");
		sb.append(id);
		sb.append(",miniid:'").append(getCellId()).append("'");
		sb.append(",tagId:").append(
				"document.getElementById(\"cellId" + id)
				.append("\")");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:" + "'" + StringTool.toJson(userDefinfo) + "'");
		sb.append(",format:\"").append(this.fieldMeanValue).append("\"");
		if (Form.FOrmType.equals("0")) {
			sb.append(",needSave:");
			sb.append(isNeedSave());
			sb.append(",needPrint:");
			sb.append(formIns.getCell()[id].isPrint());
			sb.append(",bgColorStyle:'").append(data.bkColorStyle)
					.append("'");
			sb.append(",readOnlyBgColorStyle:").append("'")
					.append(data.readBkColorStyle).append("'");
			sb.append(",showName:\"").append(cellName).append("\"");
			sb.append(",label:\"").append(StringTool.toJson(label)).append(
					"\"");
		}
		// The limit is written only when the cell array exists and has a non-null entry at this
		// id.
		if (formIns.getCell() != null && id < formIns.getCell().length && formIns.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(formIns.getCell()[id].getLimit());
		}
		// The raw value, not the formatted one, is sent JSON-escaped for the client to parse with
		// the format given above.
		sb.append(",value:\"").append(StringTool.toJson(formIns.getCell()[id].getValue())).append("\"");
		sb.append("}));\r\n");
		String backgroundColor = this.getBKColor();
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

	public void setDefault(FormInstance form) {
		super.setDefault(form);

		FormCell formCell = form.getCell()[id];

		String defaultValue = formCell.getText();

		// Keywords are resolved first and form parameters second, so a parameter placeholder
		// produced by a keyword replacement is still substituted.
		defaultValue = StringTool.replaceKeyWord(defaultValue, form);
		defaultValue = FormInstance.replaceParaValue(defaultValue, form);
		for (int i = 0; i < controls.size(); i++) {
			ICell child = controls.get(i);
			child.setDefault(form);
		}
		// An empty result leaves the cell value unchanged. Otherwise the resolved string becomes
		// the value, and the cell's current text is reformatted with fieldMeanValue.
		if (!StringTool.isEmpty(defaultValue)) {
			// 设定默认值
			formCell.setValue(defaultValue);
			formCell.setText(DateTool.formatDate(formCell.getText(),
					this.fieldMeanValue));
		}
	}

	private boolean isAllowInput() {
		if (data.readonly == 1) return true;
		return false; // 只读
	}

}
