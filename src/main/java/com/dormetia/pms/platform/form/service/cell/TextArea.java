/*
 * Renders a multi-line form cell as an HTML textarea inside a container div. It can also lay a
 * static heading cell over the start of the text and put a selector button beside it. setData
 * reads the cell model once: it builds the value-to-text lookup and the button for Name_Selector
 * and ID_Selector types, and it unpacks the assist info into the heading, expression, line and row
 * settings. render writes the div start tag, then the heading, the textarea, the optional button
 * and the div's close. renderValue puts the value in a cv attribute, renderBody puts the text in
 * the body, and both are HTML-escaped. renderScriptObject emits client script that registers the
 * cell with defaultForm and wires expression-driven events to the cells it references.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.table.model.FieldMeanBean;
import com.dormetia.pms.platform.table.service.mean.FieldMean;
import com.dormetia.pms.platform.table.service.mean.IFieldMean;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor marks the owning form as old-pattern and creates the div and the selector
 * button; setData later configures both from the same cell model.
 */
public class TextArea extends DynamicCell {
	private static final long serialVersionUID = 1L;
	// 表头文本
	private String head = "";

	/**
	 * Stays -1 unless assist slot 2 is non-empty. Only the value 1 turns on the stroke colour
	 * attribute, but the value, even -1, is always written to attributes and to the script object.
	 */
	private int withLine = -1;// 标记是否有横线
	/**
	 * Comes from assist slot 3. It sets the CSS line-height, and the heading cell is sized to
	 * lineHeight + 2.
	 */
	private int lineHeight = -1; // 行高
	private int rowCount = -1; // 行数

	/**
	 * Stays null unless the heading text is non-empty, and render skips it when null.
	 */
	private StaticText headCell; // 表头显示的单元格

	private Div div; // 外层容器

	/**
	 * Created in the constructor, so it is never null here. Its btnWidth is subtracted from the
	 * textarea width by setWidth for selector types.
	 */
	private HtmlSelectorBtn selectorBtn;// 选择器按钮
	/**
	 * Set only when the model has a type and a non-empty fieldMeanValue. That covers
	 * IDStringPicker and Text as well as the two selector types.
	 */
	protected String fieldMeanType;// 选择器的类型 Name_Selector？ID_Selector：IDStringPicker
	protected String fieldMeanValue;// 选择器类型的相关信息
	/**
	 * Built only for Name_Selector and ID_Selector. setDefault and renderAttribute use it to turn
	 * a stored value into display text.
	 */
	protected IFieldMean fieldMean;// 关联选择器类
	/**
	 * Taken from assist slot 1 and turned into client script by parseExpression.
	 */
	private String expression;// 单元格的计算表达式

	/**
	 * 处理单元格本体
	 * 
	 */
	public void setData(CellBean model) throws Exception {
		// For selector types, builds the FieldMean lookup and configures the button. Button
		// styling comes from assist slot 6, a nested array that is read only when it has more than
		// six entries: label, height, width, read-only style, text style, background style, font
		// style. A non-numeric height or width throws out of setData.
		if (model.fieldMeanType != null
				&& (model.fieldMeanType.equals("Name_Selector") || model.fieldMeanType.equals("ID_Selector"))
				&& model.fieldMeanValue != null && model.fieldMeanValue.length() != 0) {
			FieldMeanBean fieldMeanBean = new FieldMeanBean();
			fieldMeanBean.setType(model.fieldMeanType);
			fieldMeanBean.setDataSourceName(model.meanDataSourceName);
			fieldMeanBean.setAssitinfo(model.fieldMeanValue);
			fieldMean = FieldMean.getInstance(fieldMeanBean);
			if (model.assitInfo != null && !model.assitInfo.equals("")) {
				Object[] temp = StringTool.strToArray(model.assitInfo);
				if (temp.length > 6) {
					String[] btnInfo = (String[]) temp[6];
					if (btnInfo.length > 6) {
						selectorBtn.btnLabel = btnInfo[0];
						selectorBtn.btnHeight = Integer.parseInt(btnInfo[1]);
						selectorBtn.btnWidth = Integer.parseInt(btnInfo[2]);
						selectorBtn.btnReadOnlyStyle = btnInfo[3];
						selectorBtn.btnTextStyle = btnInfo[4];
						selectorBtn.btnBkStyle = btnInfo[5];
						selectorBtn.btnFontStyle = btnInfo[6];
					}
				}
			}
			selectorBtn.setParentControls(this);
			selectorBtn.setData(model);
		}
		// The type is copied for every type with a value, not just selectors, because
		// renderScriptObject branches on IDStringPicker and Text too.
		if (model.fieldMeanType != null && model.fieldMeanValue != null && model.fieldMeanValue.length() != 0) {
			this.fieldMeanType = model.fieldMeanType;
			this.fieldMeanValue = model.fieldMeanValue;
		}
		super.setData(model);
		// Assist slot 1 holds the calculation expression; it is left null when the assist array
		// has one slot.
		if (model.assitInfo != null && !model.assitInfo.equals("")) {
			Object[] temp = StringTool.strToArray(model.assitInfo);
			if (temp.length > 1) {
				this.expression = (String) temp[1];
			}
		}
		// For ID_Selector, slot 5 of the fieldMeanValue array equal to "0" forces read-only.
		// renderEnable then writes a readonly attribute, and the script object gets
		// allowEdit:false.
		if (model.fieldMeanType != null && model.fieldMeanType.equals("ID_Selector") && model.fieldMeanValue != null
				&& model.fieldMeanValue.length() != 0) {
			String[] temp = (String[]) StringTool.strToArray(model.fieldMeanValue);
			if (temp.length > 5 && temp[5].equals("0")) {
				this.readonly = true;
			}
		}
		// The div shares the cell's model but has no border, a transparent background and the id
		// cellId + "div". The textarea is placed at 0,0 inside it.
		this.div.setData(model);
		this.div.setBorder(0);
		this.div.getAttributes().put("id", this.cellId + "div");
		this.div.getAttributes().put("id", this.cellId + "div");
		// 背景透明

		this.div.getStyle().put("background-color", "transparent");

		this.div.setParentControls(null);
		this.setTop(0);
		this.setLeft(0);
		// For selector types the div takes the cell's width and width style, so the container
		// spans the width that setWidth assigned.
		if (this.fieldMeanType != null
				&& (this.fieldMeanType.equals("ID_Selector") || this.fieldMeanType.equals("Name_Selector"))) {
			this.div.width = this.width;
			this.div.style.put("width", String.valueOf(this.style.get("width")));
		}
		// 对head进行处理
		// assit[0 - head,1 - 计算表达式,2 - 是否附带线,3 - 线高,4 - 行数,6 - 按钮信息]
		if (model.assitInfo == null)
			return;
		// Assist layout: 0 heading, 1 expression, 2 withLine, 3 lineHeight, 4 rowCount, and empty
		// slots keep -1. For example, slots "Name:", "", "1", "20", "3" give heading "Name:",
		// lines on, 20px line height and 3 rows. Any exception, such as too few slots or a bad
		// number, is printed, and the writes below still run.
		try {
			Object[] assit = StringTool.strToArray(model.assitInfo);
			if (assit != null) {
				this.head = (assit[0]).toString();
				if (assit.length > 1) {
					if (assit[2].toString().length() != 0)
						this.withLine = Integer.parseInt(assit[2].toString());
					if (assit[3].toString().length() != 0)
						this.lineHeight = Integer.parseInt(assit[3].toString());
					if (assit[4].toString().length() != 0)
						this.rowCount = Integer.parseInt(assit[4].toString());
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		this.attributes.put("line", String.valueOf(this.withLine));
		this.style.put("line-height", this.lineHeight + "px");
		this.attributes.put("lineHeight", String.valueOf(this.lineHeight));

		this.classNames.put("line", "st");
		// With lines on, the stroke colour starts as the sheet's default line colour. It is
		// replaced by the border-color of the CSS named by borderStyle when that CSS and property
		// exist.
		if (this.withLine == 1) {
			this.attributes.put("strokecolor", SheetConstants.CELL.LINECOLOR);
			if (this.data.borderStyle != null) {
				Css css = (Css) Form.getCss().get(this.data.borderStyle);
				if (css != null) {
					String cssText = css.getValue("border-color");
					if (cssText != null)
						this.attributes.put("strokecolor", cssText);
				}
			}
		}
		// The text indent equals the heading's length in em so typed text starts after the
		// heading; for example, "Name:" (5 chars) gives 5em. The heading cell is positioned at 1,1
		// with zero border and width, its body set to the heading text.
		if (this.head.length() != 0) {
			this.style.put("text-indent", this.head.length() + "em");
			this.headCell = ((StaticText) BeanFactory.getClass("StaticText", new Object[] { this.pattern }));
			// The shared model's height is set to lineHeight + 2 only while the heading cell reads
			// it, then restored to this cell's height.
			model.height = (this.lineHeight + 2);
			this.headCell.setData(model);
			model.height = this.height;
			this.headCell.getAttributes().put("id", this.getCellId() + "head");
			this.headCell.getStyle().put("z-index", "0");
			this.headCell.setWidth(0);
			this.headCell.setTop(1);
			this.headCell.setLeft(1);
			this.headCell.setHeight(this.lineHeight + 2);
			this.headCell.setCellBody(this.head);
			this.headCell.setBorder(0);
			this.headCell.setParentControls(null);
		}
	}

	// 分析对象的计算表达式，然后按照表达式编写事件脚本
	private void parseExpression() {
		// Runs from both addEvent(null) and renderScriptObject. An empty or null expression adds
		// no events.
		if (this.expression != null && this.expression.length() != 0) {
			ICell[] cells = this.pattern.getCells();
			String jscontent = this.expression;

			// Matches quoted tokens such as "[12.value]", quotes included. Each becomes
			// defaultForm.getCellById(12).getValue(), and .text becomes getText().
			String cellRegex = "\"\\[([0-9]+)\\.(text|value)\\]\"";
			Pattern matcherPattern = Pattern.compile(cellRegex);
			Matcher m = matcherPattern.matcher(this.expression);
			Map replacement = new HashMap();

			// Sized to the expression length, which is always more than the number of matches
			// because each match spans several characters.
			int[] relatedCellId = new int[this.expression.length()];
			int index = 0;
			String matcherValue;
			while (m.find()) {
				matcherValue = m.group(1);
				relatedCellId[(index++)] = Integer.parseInt(matcherValue);

				if ("value".equals(m.group(2))) {
					replacement.put(m.group(0), "defaultForm.getCellById(" + matcherValue + ").getValue()");
				} else {
					replacement.put(m.group(0), "defaultForm.getCellById(" + matcherValue + ").getText()");
				}
			}
			jscontent = StringTool.replace(jscontent, replacement);

			// The rewritten script runs on load for this cell and on change of every referenced
			// cell, so the result is recomputed when a source changes.
			addEvent("onload", jscontent);

			// Walks the recorded ids backwards and skips ids outside the pattern's cell array or
			// pointing at null cells. A cell referenced twice gets the handler twice.
			for (index--; index >= 0; index--)
				if ((relatedCellId[index] >= 0) && (relatedCellId[index] < cells.length)
						&& (cells[relatedCellId[index]] != null))
					cells[relatedCellId[index]].addEvent("onchange", jscontent);
		}
	}

	/**
	 * 初始化多行文本单元格
	 * 
	 */
	public TextArea(Form pattern) {
		super(pattern);
		pattern.setOldPattern(true);
		// 设置单元格的标签体
		this.tagName = "textarea";
		this.div = ((Div) BeanFactory.getClass("Div", new Object[] { pattern }));
		selectorBtn = ((HtmlSelectorBtn) BeanFactory.getClass("HtmlSelectorBtn", new Object[] { pattern }));
	}

	/**
	 * 文本使用value属性
	 */

	public String getTextAttribute() {
		// Display text goes into the value attribute, while the stored value goes into the custom
		// cv attribute written by renderValue.
		return "value";
	}

	public String getValueAttribute() {
		return "cv";
	}

	/**
	 * 设置默认值
	 * 
	 * @param form
	 */
	public void setDefault(FormInstance form) {
		// IDStringPicker gets nothing here; its default is applied client-side by the setDefault
		// call emitted in renderScriptObject.
		if (this.fieldMeanType != null && this.fieldMeanType.equals("IDStringPicker")) // 多选项
		{
			return;
		} else if (this.fieldMeanType != null && this.fieldMeanType.equals("ID_Selector")) // 选择器
		{
			// The label is the default template: keywords and then form parameters are
			// substituted. A non-empty result becomes the value, and its text is looked up through
			// fieldMean.
			String defaultValue = this.label;
			defaultValue = StringTool.replaceKeyWord(defaultValue, form);
			defaultValue = FormInstance.replaceParaValue(defaultValue, form);
			if (!StringTool.isEmpty(defaultValue)) {
				form.getCell()[this.id].setValue(defaultValue);
				form.getCell()[this.id].setText(this.fieldMean.getText(defaultValue));
			}
		} else // 普通情况
		{
			String defaultValue = this.label;
			defaultValue = StringTool.replaceKeyWord(defaultValue, form);
			defaultValue = FormInstance.replaceParaValue(defaultValue, form);
			// Only the plain case passes defaults to child controls, and it sets text alone, not
			// value.
			for (int i = 0; i < this.controls.size(); i++) {
				((Cell) this.controls.get(i)).setDefault(form);
			}

			if (!StringTool.isEmpty(defaultValue))
				form.getCell()[this.id].setText(defaultValue);
		}
	}

	/**
	 * 渲染属性
	 * 
	 * @param form
	 * @throws Exception
	 */
	protected void renderAttribute(FormInstance form) throws Exception {
		super.renderAttribute(form);
		// When a stored value has no text and neither the pattern nor a text field supplies one,
		// the text is derived through fieldMean so the body shows a readable label. cv is then
		// written again from the current value.
		if (this.fieldMean != null && (!this.pattern.isHasText()) && (StringTool.isEmpty(this.textField))) {
			FormCell[] formCell = form.getCell();
			if ((this.id < formCell.length) && (formCell[this.id] != null)) {
				String value = formCell[this.id].getValue();
				String text = formCell[this.id].getText();
				if ((!StringTool.isEmpty(value)) && (StringTool.isEmpty(text))) {
					formCell[this.id].setText(this.fieldMean.getText(value));
				}
			}
		}
		renderValue(form);// 重新将cv属性渲染在页面里
	}

	protected void setWidth(int width) {
		super.setWidth(width);
		if (this.fieldMeanType != null
				&& (this.fieldMeanType.equals("ID_Selector") || this.fieldMeanType.equals("Name_Selector"))) {
			// Selector types reserve the button width plus 2px; for example, width 200 with
			// btnWidth 20 gives 178px.
			this.width = (width - this.selectorBtn.btnWidth - 2);
			this.style.put("width", String.valueOf(this.width) + "px");
		} else {
			this.width = width;
			this.style.put("width", String.valueOf(width) + "px");
		}
	}

	/**
	 * 处理CLASS属性
	 * 
	 * @param form
	 * @throws Exception
	 */
	protected void renderClass(FormInstance form) throws Exception {
		Writer renderHtml = form.getRenderHtml();
		renderHtml.write(" class=\"");
		renderCommonClass(form);
		// In both cases the cell gets the edit class only when its FormCell exists and is enabled;
		// otherwise it gets the read class.
		if (this.cellType == 11) {
			if ((this.id < form.getCell().length) && (form.getCell()[this.id] != null)
					&& (form.getCell()[this.id].isEnabled()))
				renderEditClass(form);
			else
				renderReadClass(form);
		} else {
			if ((this.id < form.getCell().length) && (form.getCell()[this.id] != null)
					&& (form.getCell()[this.id].isEnabled()))
				renderEditClass(form);
			else
				renderReadClass(form);
		}
		renderHtml.write("\"");
	}

	/**
	 * 进行权限判断
	 */
	protected void renderEnable(FormInstance form) throws Exception {
		FormCell[] cells = form.getCell();
		// Nothing is written when the cell has no FormCell. A disabled FormCell or a read-only
		// flag writes d=1 and readonly.
		if ((this.id >= cells.length) || (cells[this.id] == null))
			return;
		Writer renderHtml = form.getRenderHtml();
		if ((!cells[this.id].isEnabled()) || (this.readonly)) {
			renderHtml.write(" d=1 readonly=\"");
			renderHtml.write(SheetConstants.HTML.ATTTRUE);
			renderHtml.write("\"");
		}
	}

	protected void renderValue(FormInstance form) throws Exception {
		Writer renderHtml = form.getRenderHtml();
		// A missing or empty value still writes cv="", so the attribute is always present for the
		// client script.
		if ((this.id < form.getCell().length) && (form.getCell()[this.id] != null)
				&& (form.getCell()[this.id].getValue() != null) && (form.getCell()[this.id].getValue().length() != 0)) {
			renderHtml.write(" cv=\"");
			renderHtml.write(encodeHtml(form.getCell()[this.id].getValue()));
			renderHtml.write("\"");
		} else {
			renderHtml.write(" cv=\"\"");
		}
	}

	protected void renderBody(FormInstance form) throws Exception {
		Writer renderHtml = form.getRenderHtml();
		// The text becomes the escaped body of the textarea; nothing is written when it is missing
		// or empty.
		if ((this.id < form.getCell().length) && (form.getCell()[this.id] != null)
				&& (form.getCell()[this.id].getText() != null)
				&& (form.getCell()[this.id].getText().length() != 0)) {
			renderHtml.write(encodeHtml(form.getCell()[this.id].getText()));
		}
	}

	/**
	 * Escapes &, <, >, double and single quotes, so "a<b" becomes "a&lt;b". The builder starts
	 * with 16 spare chars for the longer entities.
	 */
	private static String encodeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 渲染JS对象
	 * 
	 * @param form
	 */
	protected void renderScriptObject(FormInstance form) {
		// Expression events are added before the script is built. For selector, IDStringPicker and
		// Text types, a selColMean<id> helper object is declared first.
		parseExpression();
		StringBuffer sb = new StringBuffer();
		if (this.fieldMeanType != null
				&& (this.fieldMeanType.equals("Name_Selector") || this.fieldMeanType.equals("ID_Selector"))
				&& this.fieldMeanValue != null && this.fieldMeanValue.length() != 0) {
			sb.append("var selColMean").append(this.id);
			sb.append(" = new com.dormetia.pms.platform.form.cell.SelectorColumnMean({");
			// nameField is written without a leading comma and the later keys with one.
			// dataSourceName appears only when tableName is set, and url gets "?" plus the action
			// argument when one exists.
			if (this.selectorBtn.colMeanNameField != null) {
				sb.append("nameField:\"").append(this.selectorBtn.colMeanNameField).append("\"");
			}
			if (this.selectorBtn.colMeanIdField != null) {
				sb.append(",idField:\"").append(this.selectorBtn.colMeanIdField).append("\"");
			}
			if (this.selectorBtn.colMeanTableName != null) {
				sb.append(",tableName:\"").append(this.selectorBtn.colMeanTableName).append("\"");
			}
			if (this.selectorBtn.colMeanTableName != null) {
				sb.append(",dataSourceName:\"").append(this.selectorBtn.getMeanDataSourceName()).append("\"");
			}
			if (this.selectorBtn.colMeanDialogArg != null) {
				sb.append(",dialogArg:\"").append(this.selectorBtn.colMeanDialogArg).append("\"");
			}
			if (this.selectorBtn.colMeanUrl != null) {
				sb.append(",url:\"").append(this.selectorBtn.colMeanUrl);
				if (this.selectorBtn.colMeanActArg != null) {
					sb.append("?").append(this.selectorBtn.colMeanActArg);
				}
				sb.append("\"");
			}
			sb.append("});\r\n");
		} else if (this.fieldMeanType != null && this.fieldMeanType.equals("IDStringPicker")) {
			sb.append("var selColMean").append(this.id);
			sb.append(" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({assistInfo:");
			sb.append(this.fieldMeanValue);
			sb.append(",dataSourceName:\"").append(this.meanDataSourceName).append("\"");
			sb.append("});\r\n");
		} else if (this.fieldMeanType != null && this.fieldMeanType.equals("Text")) {
			sb.append("var selColMean").append(this.id);
			sb.append(" = new com.dormetia.pms.platform.form.cell.TextMean({assistInfo:");
			sb.append(this.fieldMeanValue);
			sb.append(",dataSourceName:\"").append(this.meanDataSourceName).append("\"");
			sb.append("});\r\n");
		}
		// Registers the client cell object and passes its line settings, print and save flags,
		// colour styles, area id, name, JSON-escaped expression, the FormCell limit when one
		// exists and the condition id when it is not -1.
		sb.append("defaultForm.addChild(new ");
		sb.append("com.dormetia.pms.platform.form.cell.Text");
		sb.append("({id:");
		sb.append(this.id);
		sb.append(",tagId:");
		sb.append("document.getElementById(\"cellId" + this.id + "\")");
		sb.append(",userDefinfo:");
		sb.append("'").append(StringTool.toJson(this.userDefinfo)).append("'");//用户自定义信息
		sb.append(",withLine:");//是否带线
		sb.append(this.withLine);
		sb.append(",rowCount:");//行数
		sb.append(this.rowCount);
		sb.append(",lineHeight:");//行线高度
		sb.append(this.lineHeight);
		sb.append(",isPrint:");//是否打印
		sb.append(this.data.isPrint);
		sb.append(",isMultiLine:");//是否多行
		sb.append(true);
		sb.append(",needSave:");//是否需要保存
		sb.append(isNeedSave());
		sb.append(",bgColorStyle:'").append(this.data.bkColorStyle).append("'");//背景色
		sb.append(",readOnlyBgColorStyle:'").append(this.data.readBkColorStyle).append("'");//只读背景色
		sb.append(",divId:").append(this.data.areaId);//divId
		sb.append(",showName:\"").append(this.cellName).append("\"");//单元格名称
		sb.append(",expression:\"").append(StringTool.toJson(this.expression)).append("\"");//计算表达式
		FormCell[] f_cell = form.getCell();
		if ((f_cell != null) && (this.id < f_cell.length) && (f_cell[this.id] != null)) {
			sb.append(",limit:");
			sb.append(f_cell[this.id].getLimit());
		}
		if (this.data.checkCondition != -1) {
			sb.append(",conditionId:").append(this.data.checkCondition);
		}
		// The fieldMean option names the selColMean variable for any type that has a non-empty
		// value.
		if (this.fieldMeanType != null && this.fieldMeanValue != null && this.fieldMeanValue.length() != 0) {
			sb.append(",fieldMean:selColMean").append(this.id);
		}
		if (this.fieldMeanType != null
				&& (this.fieldMeanType.equals("Name_Selector") || this.fieldMeanType.equals("ID_Selector"))
				&& this.fieldMeanValue != null && this.fieldMeanValue.length() != 0) {
			sb.append(",selectorBtnStyle:{btnLabel:'").append(this.selectorBtn.btnLabel).append("'");
			sb.append(",btnHeight:").append(this.selectorBtn.btnHeight);
			sb.append(",btnWidth:").append(this.selectorBtn.btnWidth);
			sb.append(",btnTextStyle:'").append(this.selectorBtn.btnTextStyle).append("'");
			sb.append(",btnReadOnlyStyle:'").append(this.selectorBtn.btnReadOnlyStyle).append("'");
			sb.append(",btnBkStyle:'").append(this.selectorBtn.btnBkStyle).append("'");
			sb.append(",btnFontStyle:'").append(this.selectorBtn.btnFontStyle).append("'");
			sb.append("}");
		}

		// allowEdit reflects only the read-only flag; disabled FormCells are handled by
		// renderEnable and renderEvent.
		sb.append(",allowEdit:").append(!this.readonly);// 是否可编辑

		sb.append("}));\r\n");
		// Selector types wire the button's click to the selector dialog. An enabled IDStringPicker
		// wires the textarea's own click to the multi-select list and applies the
		// keyword-substituted label as its default.
		if (this.fieldMeanType != null
				&& (this.fieldMeanType.equals("Name_Selector") || this.fieldMeanType.equals("ID_Selector"))
				&& this.fieldMeanValue != null && this.fieldMeanValue.length() != 0) {
			sb.append("cellId").append(this.id).append("selectorBtn").append(".onclick = function(){");
			sb.append("com.dormetia.pms.platform.form.cell.Text.selectorObject(");
			sb.append("defaultForm.getCellById(").append(this.id).append(")");
			sb.append(");}\r\n");
		} else if (this.fieldMeanType != null && this.fieldMeanType.equals("IDStringPicker")) {
			FormCell[] formCell = form.getCell();
			if ((formCell != null) && (this.id < formCell.length)
					&& (formCell[this.id] != null && formCell[this.id].isEnabled())) {
				sb.append("cellId").append(this.id).append(".onclick = function(){");
				sb.append("com.dormetia.pms.platform.form.cell.Text.showMultiListBox(");
				sb.append("defaultForm.getCellById(").append(this.id).append(")");
				sb.append(");}\r\n");
				sb.append("defaultForm.getCellById(").append(this.id).append(").setDefault(")
						.append(StringTool.replaceKeyWord(this.label)).append(");");
			}
		}
		// Stored under form_obj_cell_<id>, the key for this cell's object script.
		form.addScript("form_obj_cell_" + this.id, sb.toString());
	}

	public void render(FormInstance form) throws Exception {
		if (this.div != null) {
			this.div.renderStartTag(form);
		}
		if (this.headCell != null) {
			this.headCell.render(form);
		}
		// The button is detached while the textarea renders and attached only for renderChild, and
		// only for selector types with a value.
		this.selectorBtn.setParentControls(null);
		this.selectorBtn.setParentControls(null);
		super.render(form);
		if (this.fieldMeanType != null
				&& (this.fieldMeanType.equals("Name_Selector") || this.fieldMeanType.equals("ID_Selector"))
				&& this.fieldMeanValue != null && this.fieldMeanValue.length() != 0) {
			this.selectorBtn.setParentControls(this);
			renderChild(form);
		}
		if (this.div != null) {
			this.div.renderBody(form);
			this.div.renderEndTag(form);
		}
	}

	/**
	 * 添加事件，如果Action为null的话则按照表达式添加事件，如果Action不为空则已有的基础上添加事件
	 * 
	 * @param action
	 */
	public void addEvent(CellActionBean action) {
		// A null action adds the expression events and, when the cell must be saved, an onchange
		// that marks the form modified; the action is always passed on to the parent.
		if (action == null) {
			parseExpression();
			if (this.data.isNeedSave == 1)
				addEvent("onchange", "defaultForm.setModify();");
		}
		super.addEvent(action);
	}

	/**
	 * 渲染JS中的事件
	 * 
	 * @param form
	 */
	protected void renderEvent(FormInstance form) {
		// Emits nothing when the cell index is outside the FormCell array or its FormCell is null.
		if (this.id < form.getCell().length) {
			FormCell formCell = form.getCell()[this.id];
			if (formCell == null)
				return;
			StringBuffer sb = new StringBuffer(128);
			for (int i = 0; i < MAXEVENT; i++) {
				// Null slots are skipped, and on a disabled cell every event except onmouseover is
				// dropped.
				if ((this.events[i] == null)
						|| ((!this.events[i].getEventCode().equals("onmouseover")) && (!formCell
								.isEnabled())))
					continue;
				String sender;
				// onload handlers bind to window; all others bind to this cell's client object.
				if ("onload".equals(this.events[i].getEventCode()))
					sender = "window";
				else {
					sender = "defaultForm.getCellById(" + this.id + ")";
				}
				sb.append(this.events[i].toString(sender));
			}
			form.addScript("form_obj_cell_" + this.id + "_event", sb.toString());
		}
	}
}
