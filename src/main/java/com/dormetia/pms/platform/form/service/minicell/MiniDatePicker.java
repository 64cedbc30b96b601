/*
 * Renders a date-picker form cell as a mini-datepicker div and registers a matching client-side
 * DatePicker object. setData must run first: it fixes the date pattern in fieldMeanValue and reads
 * the button flags and date bounds from the extended attributes, and both renderHtml and
 * renderScriptObject read that state. setDefault fills the form cell's starting value by expanding
 * keywords and parameters in its text and reformatting it to the same pattern. The min, max and
 * view dates are checked by isDate, and a bad one makes setData throw.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.hussar.core.utils.HussarString;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期选择列表单元格
 * 
 */
public class MiniDatePicker extends MiniCell {
	private static final long serialVersionUID = 1L;
	/**
	 * Date pattern used for display and formatting; setData sets it to the first entry of the
	 * cell's fieldMeanValue list, or to yyyy-MM-dd HH:mm:ss when that list is null or empty.
	 */
	protected String fieldMeanValue;
	private String label;

	private String showTodayButton = "true";
	private String showOkButton = "false";
	private String showClearButton = "true";
	/**
	 * No setter exists for allowInput or valueType in this class, so renderHtml always emits false
	 * and String for them.
	 */
	private String allowInput = "false";
	private String valueType = "String";
	
	private String minDate;
	private String maxDate;
	private String viewDate; //下拉默认显示日期
	
	public MiniDatePicker(Form pattern) {
		super(pattern);
	}
	
	public void setData(CellBean model) throws Exception{
		super.setData(model);
		String[] mean = (String[]) StringTool.strToArray(data.fieldMeanValue);
		if (mean != null && mean.length > 0) {
			fieldMeanValue = mean[0];
		} else {
			fieldMeanValue = "yyyy-MM-dd HH:mm:ss";
		}
		// readAttributesExt must run before the lookups below, since they all read dataExt.
		readAttributesExt();
		
		// Each button setter maps only the string "1" to "true"; a missing key gives null and
		// therefore "false", overriding the field defaults.
		setShowTodayButton(dataExt.get("09538624-171A-4BD5-A6E8-61A616C59DB8"));
		setShowOkButton(dataExt.get("33D1A3F1-8EAE-4627-B12B-9BAB73423BC6"));
		setShowClearButton(dataExt.get("CFA0E38F-435E-4845-ADBF-A0926B74D4CB"));
		// Keyword placeholders are expanded before validation; an invalid min, max or view date
		// throws, leaving the setters above already applied.
		setMinDate(StringTool.replaceKeyWord(dataExt.get("30BC6A5F-43AB-45B0-8B06-25DAFE03C58F")));
		setMaxDate(StringTool.replaceKeyWord(dataExt.get("505BA97C-2411-4ACE-90E0-A66E1AE57D9B")));		
		setViewDate(StringTool.replaceKeyWord(dataExt.get("DBF5C03C-5BD2-4BD5-87FA-28DC32684DD6")));				
	}

	protected String renderHtml(FormInstance form) throws Exception {
		MiniDom datePickerDom = new MiniDom("div");
		datePickerDom.add("id", getCellId());
		datePickerDom.add("class", "mini-datepicker");
		datePickerDom.add("borderStyle", getBorderStyle());
		String styleText = this.getBKStyle() + this.getTAStyle() + this.getFontStyle();
		datePickerDom.add("inputStyle", "vertical-align:middle;line-height:" + this.getHeight() + ";" + styleText);
		datePickerDom.add("height", getHeight());
		datePickerDom.add("width", getWidth());

		datePickerDom.add("format", fieldMeanValue);

		/**
		 * 格式长度超过日期部分时显示时间，时间格式取第11位之后的部分
		 */
		if(fieldMeanValue.length()>11){
			datePickerDom.add("showTime", "true");
			datePickerDom.add("timeFormat", fieldMeanValue.substring(11, fieldMeanValue.length()));
		}
		
		datePickerDom.add("valueType", valueType);
		
		datePickerDom.add("showOkButton", showOkButton);// 是否显示“确定按钮”
		datePickerDom.add("showClearButton", showClearButton);// 是否显示“清空按钮”
		datePickerDom.add("showTodayButton", showTodayButton);// 是否显示“今天按钮”
		datePickerDom.add("allowInput", allowInput);//是否允许输入
		
		datePickerDom.add("minDate", minDate);
		datePickerDom.add("maxDate", maxDate);		
		datePickerDom.add("viewDate", viewDate);//下拉默认显示日期
		
		
		// The stored value is reformatted with the same pattern, so the widget receives it in the
		// format it is configured with.
		String formattedValue = DateTool.formatDate(form.getCell()[id].getValue(), fieldMeanValue);
		datePickerDom.add("value", formattedValue);
		// A limit of 2 is the only value that marks the picker required.
		if(data.limit==2){
			datePickerDom.add("required", "true");
		}else{
			datePickerDom.add("required", "false");
		}
		if(dataExt.get("CEE48D6A-10BA-4BB3-84EA-1B50C015082A")!=""&&dataExt.get("CEE48D6A-10BA-4BB3-84EA-1B50C015082A")!=null){
			datePickerDom.add("emptyText",dataExt.get("CEE48D6A-10BA-4BB3-84EA-1B50C015082A"));
		}
		// Cell limits and positions from the form instance are added last, after all fixed
		// attributes.
		datePickerDom.add(this.getCellLimits(form));
		datePickerDom.addStyle(this.getCellPositions(form));
		StringBuffer buffer = new StringBuffer(1024);
		datePickerDom.render(buffer);
		return buffer.toString();
	}

	protected String renderScriptObject(FormInstance formIns) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Always true after setData, which never leaves the pattern empty; the guard only matters
		// if rendering runs without setData.
		if(fieldMeanValue!=null && fieldMeanValue.length()!=0){
			// The object literal is built by string concatenation; id and areaId are written
			// unquoted, the other fields inside quotes.
			sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.DatePicker({id:");
			sb.append(id);
			sb.append(",miniid:'").append(getCellId()).append("'");
			sb.append(",valueField:'").append(data.valueField).append("'");
			sb.append(",textField:'").append(data.textField).append("'");
			sb.append(",tagId:");
			sb.append("document.getElementById(\"cellId" + id +"\")");
			sb.append(",divId:").append(data.areaId);
			sb.append(",userDefinfo:");
			sb.append("'").append(StringTool.toJson(this.userDefinfo)).append("'");
			sb.append(",format:\"");
			sb.append(fieldMeanValue);
			// needSave, needPrint, the colour styles, showName and label are added only when the
			// global form type is "0".
			if (Form.FOrmType.equals("0")) {
				sb.append("\",needSave:");
				sb.append(this.isNeedSave());
				sb.append(",needPrint:");
				sb.append(formIns.getCell()[this.id].isPrint());
				sb.append(",bgColorStyle:'").append(data.bkColorStyle).append("'");
				sb.append(",readOnlyBgColorStyle:'").append(data.readBkColorStyle).append("'");
				sb.append(",showName:\"").append(this.cellName).append("\"");
				sb.append(",label:\"").append(StringTool.toJson(label)).append("\"");
			}
			// limit is emitted only when the instance has a cell at this id.
			if (formIns.getCell() != null && this.id < formIns.getCell().length && formIns.getCell()[this.id] != null) {
				sb.append(",limit:");
				sb.append(formIns.getCell()[this.id].getLimit());
			}
			sb.append(",value:\"").append(StringTool.toJson(formIns.getCell()[this.id].getValue())).append("\"");
			sb.append("}));\r\n");
			
			// The background colour is set on the parent of the element whose id is the cell id
			// plus "$text".
			String backgroundColor = this.getBKColor();
			if(backgroundColor!=null){
				sb.append("document.getElementById(\"").append(this.getCellId()).append("$text\").parentNode.style.backgroundColor = \"").append(backgroundColor).append("\";\r\n ");
			}
			
			// Event handlers are appended after the object is registered.
			sb.append(getEventScript(formIns));
		}
		return sb.toString();
	}
	
	
	/**
	 * 设置初始值
	 * 
	 * @param form
	 */
	public void setDefault(FormInstance form) {
		super.setDefault(form);
		FormCell formCell = form.getCell()[id];
		// The cell's configured text is the default source; keyword placeholders are expanded
		// first, then form parameters.
		String defaultValue = formCell.getText();

		defaultValue = StringTool.replaceKeyWord(defaultValue, form);
		defaultValue = FormInstance.replaceParaValue(defaultValue, form);
		
		// Child controls get their defaults whether or not this cell has one.
		for (int i = 0; i < controls.size(); i++) {
			ICell cell = controls.get(i);
			cell.setDefault(form);
		}
		// An empty result leaves the value and text untouched.
		if (!StringTool.isEmpty(defaultValue)) {
			formCell.setValue(defaultValue);
			//下拉框默认显示类型日期转格式
			formCell.setText(DateTool.formatDate(formCell.getText(), fieldMeanValue));
		}
	}
	
	//校验日期格式yyyy-MM-dd
	private boolean isDate(String date){	
		// Chinese date writing is normalised to dashes: 年 is replaced only when 月 is present and 月
		// only when 日 is present, and 日 is then removed, so a full year-month-day string in that
		// style reaches the parser in yyyy-MM-dd form.
		if(date.indexOf("月")!=-1){
			date = date.replaceAll("年", "-");
		}
		if(date.indexOf("日")!=-1){
			date = date.replaceAll("月", "-");
		}
		date = date.replaceAll("日", "");
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			// Non-lenient parsing rejects out-of-range fields such as month 13; parse(String)
			// reads from the start and ignores any text after a valid date.
			formatter.setLenient(false);
			formatter.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public String getShowTodayButton() {
		return showTodayButton;
	}

	public void setShowTodayButton(String showTodayButton) {
		if("1".equals(showTodayButton)){
			this.showTodayButton = "true";
		}else{
			this.showTodayButton = "false";
		}
	}

	public String getShowOkButton() {
		return showOkButton;
	}

	public void setShowOkButton(String showOkButton) {
		if("1".equals(showOkButton)){
			this.showOkButton = "true";
		}else{
			this.showOkButton = "false";
		}
	}

	public String getShowClearButton() {
		return showClearButton;
	}

	public void setShowClearButton(String showClearButton) {
		if("1".equals(showClearButton)){
			this.showClearButton = "true";
		}else{
			this.showClearButton = "false";
		}
	}

	public String getMinDate() {
		return minDate;
	}

	public void setMinDate(String minDate) throws Exception {
		// Empty input is stored as "" so renderHtml emits an empty attribute rather than null;
		// maxDate and viewDate follow the same rule.
		if(HussarString.isEmpty(minDate)){
			this.minDate = "";
		}else{
			if(!this.isDate(minDate)){
				throw new Exception("最小日期格式不正确！");
			}
			this.minDate = minDate;
		}
	}

	public String getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(String maxDate) throws Exception {
		if(HussarString.isEmpty(maxDate)){
			this.maxDate = "";
		}else{
			if(!this.isDate(maxDate)){
				throw new Exception("最大日期格式不正确！");
			}
			this.maxDate = maxDate;
		}
	}

	public String getViewDate() {
		return viewDate;
	}

	public void setViewDate(String viewDate) throws Exception {
		if(HussarString.isEmpty(viewDate)){
			this.viewDate = "";
		}else{
			if(!this.isDate(viewDate)){
				throw new Exception("下拉默认显示日期格式不正确！");
			}
			this.viewDate = viewDate;
		}
	}

}
