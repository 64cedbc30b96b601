/*
 * Text renders a form cell as an HTML input element and produces the client-side script that backs
 * it. setData reads the cell model: it builds the field meaning (fieldMean) for picker, dropdown
 * and selector types, fills the selector button's style from assitInfo, and stores an optional
 * expression. addEvent with a null action turns that expression into onload and onchange scripts
 * and adds the default key handlers before passing on to the superclass. The render methods write
 * attributes to the form's HTML writer and register scripts keyed by the cell id, reading the
 * fieldMeanType, fieldMean and expression that setData filled in. setDefault writes the label,
 * with keywords and parameters substituted, into the matching FormInstance cell.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.table.model.FieldMeanBean;
import com.dormetia.pms.platform.table.service.mean.FieldMean;
import com.dormetia.pms.platform.table.service.mean.ID_Selector;
import com.dormetia.pms.platform.table.service.mean.IFieldMean;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Text extends DynamicCell {
    private static final long serialVersionUID = 1L;

    //选择器按钮
    protected HtmlSelectorBtn selectorBtn;

    //默认HTML控件
    private String inputType = "text";

    /**
     * Copied from the model only when non-null. It is compared with IDStringPicker, DropDown,
     * Name_Selector, ID_Selector, Text and Password to choose rendering, defaults and scripts.
     */
    protected String fieldMeanType;

    /**
     * Set only when the model value is non-empty. renderScriptObject writes it unquoted as
     * assistInfo, so it must already be a valid script literal.
     */
    protected String fieldMeanValue;

    // 字段含义映射规则
    protected IFieldMean fieldMean;

    //手写签名
    private boolean manuscript;

    // 单元格表达式
    private String expression;

    /**
     * The pattern is marked through the overridable setOldPatternAuto before setPattern runs. The
     * selector button is looked up by name with the pattern as its constructor argument, and the
     * element starts as an input of type text.
     */
    public Text(Form pattern) {
        super(pattern);
        setOldPatternAuto(pattern);
        setPattern(pattern);
        selectorBtn = (HtmlSelectorBtn) BeanFactory.getClass(
                "HtmlSelectorBtn", new Object[] { pattern });
        this.tagName = "input";
        attributes.put("type", this.inputType);
    }

    /**
     * A field meaning is built only when both fieldMeanType and fieldMeanValue are present. Each
     * of the recognised types fills a FieldMeanBean with the type, the data source and
     * fieldMeanValue as assist info, and FieldMean.getInstance turns that bean into the mapping.
     */
    public void setData(CellBean model) throws Exception {
        this.manuscript = (model.readonly == 1);

        if (model.fieldMeanType != null) {
            this.fieldMeanType = model.fieldMeanType;
            if (!StringTool.isEmpty(model.fieldMeanValue)) {
                this.fieldMeanValue = model.fieldMeanValue;
                if (model.fieldMeanType.equals("IDStringPicker")) {
                    FieldMeanBean fieldMeanBean = new FieldMeanBean();
                    fieldMeanBean.setType(model.fieldMeanType);
                    fieldMeanBean.setDataSourceName(model.meanDataSourceName);
                    fieldMeanBean.setAssitinfo(model.fieldMeanValue);
                    this.fieldMean = FieldMean.getInstance(fieldMeanBean);
                } else if (model.fieldMeanType.equals("DropDown")) {
                    FieldMeanBean fieldMeanBean = new FieldMeanBean();
                    fieldMeanBean.setType(model.fieldMeanType);
                    fieldMeanBean.setDataSourceName(model.meanDataSourceName);
                    fieldMeanBean.setAssitinfo(model.fieldMeanValue);
                    this.fieldMean = FieldMean.getInstance(fieldMeanBean);
                } else if (model.fieldMeanType.equals("Name_Selector")
                        || model.fieldMeanType.equals("ID_Selector")) {
                    FieldMeanBean fieldMeanBean = new FieldMeanBean();
                    fieldMeanBean.setType(model.fieldMeanType);
                    fieldMeanBean.setDataSourceName(model.meanDataSourceName);
                    fieldMeanBean.setAssitinfo(model.fieldMeanValue);
                    this.fieldMean = FieldMean.getInstance(fieldMeanBean);

                    // Only selector types read button settings from assitInfo. strToArray may
                    // return a flat array of strings or an array whose first element is itself a
                    // String array; either shape is accepted.
                    if (model.assitInfo != null && !model.assitInfo.equals("")) {
                        Object[] temp = StringTool.strToArray(model.assitInfo);
                        if (temp.length > 0) {
                            String[] btnInfo = null;

                            if ((temp[0] != null && (temp[0] instanceof String))) {
                                btnInfo = (String[]) temp;
                            } else if ((temp[0] != null && (temp[0] instanceof String[]))) {
                                btnInfo = (String[]) temp[0];
                            }
                            try {
                                // At least seven entries are needed, or the button keeps its
                                // defaults. For example, entries starting Pick, 20, 24 give label
                                // Pick, height 20 px and width 24 px, and entries 3 to 6 are the
                                // read-only, text, background and font styles.
                                if (btnInfo != null && btnInfo.length > 6) {
                                    selectorBtn.btnLabel = btnInfo[0];
                                    selectorBtn.btnHeight = Integer
                                            .parseInt(btnInfo[1]);
                                    selectorBtn.btnWidth = Integer
                                            .parseInt(btnInfo[2]);
                                    selectorBtn.btnReadOnlyStyle = btnInfo[3];
                                    selectorBtn.btnTextStyle = btnInfo[4];
                                    selectorBtn.btnBkStyle = btnInfo[5];
                                    selectorBtn.btnFontStyle = btnInfo[6];
                                }
                            } catch (Exception
                            e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The button gets this cell as its parent and the same model, whether or not
                    // style data was found.
                    selectorBtn.setParentControls(this);
                    selectorBtn.setData(model);
                }

            }
        }
        // The superclass reads the model after the field meaning is set up.
        super.setData(model);
        //读取单元格表达式
        if (model.assitInfo != null && !model.assitInfo.equals("")) {
            Object[] temp = StringTool.strToArray(model.assitInfo);
            if (temp.length > 1) {
                if (temp[0] != null && (temp[0].getClass().isArray())) {
                    this.expression = (String) temp[1];
                }
            }
        }
    }

    /**
     * Does nothing without an expression. Otherwise every quoted token such as "[3.value]" or
     * "[3.text]" is mapped to a getValue or getText call on that cell, and the rewritten
     * expression is wrapped in a setText call on this cell.
     */
    private void parseExpression(){
        if (expression == null || expression.length() == 0) {
            return;
        }
        ICell[] cells = pattern.getCells();
        String jscontent = expression;
        // The double quotes are part of the match, so a bare [3.value] without surrounding quotes
        // is left untouched.
        String cellRegex = "\\\"\\[([0-9]+)\\.(text|value)\\]\\\"";
        Pattern matcherPattern = Pattern.compile(cellRegex);
        Matcher m = matcherPattern.matcher(expression);
        Map replacement = new HashMap();
        // Each match is at least ten characters long, so the expression length is always enough
        // room for every referenced id.
        int[] relatedCellId = new int[expression.length()];
        int index = 0;
        while (m.find()) {
             String matcherValue = m.group(1);
             // Every occurrence is recorded, even when the same cell is referenced twice; the map
             // keeps one entry per distinct token. A digit run too long for an int throws
             // NumberFormatException here.
             relatedCellId[index++] = Integer.parseInt(matcherValue);
             if("value".equals(m.group(2))){
                 replacement.put(m.group(0), new StringBuilder("defaultForm.getCellById(").append(matcherValue).append(").getValue()").toString());
             }else{
                 replacement.put(m.group(0), new StringBuilder("defaultForm.getCellById(").append(matcherValue).append(").getText()").toString());
             }
        }
        //replace cell
        jscontent = StringTool.replace(jscontent, replacement);
        // For cell 5 with a token "[3.value]", the map pairs that token with
        // defaultForm.getCellById(3).getValue(), and the result is wrapped as
        // defaultForm.getCellById(5).setText(...).
        jscontent = new StringBuilder("defaultForm.getCellById(").append(id).append(").setText(").append(jscontent).append(")").toString();
        // Computes the value once when the page loads.
        addEvent("onload",jscontent);
        // Walks the recorded ids backwards and adds the same script as an onchange event on each
        // referenced cell, so editing a source cell recomputes this one. Ids outside the cell
        // array or pointing at null cells are skipped.
        for(index--;index >= 0 ;index--){
            if(relatedCellId[index] >= 0 && relatedCellId[index] < cells.length && cells[relatedCellId[index]] != null) {
                cells[relatedCellId[index]].addEvent("onchange",jscontent);
            }
        }
    }

    /**
     * Runs the unquoted cell, text, value and dataset-data patterns against a sample expression
     * and prints the group count, the whole match and group 1 for every find. These patterns,
     * unlike the one in parseExpression, do not require surrounding double quotes.
     */
    public static void main(String[] ars){
        String ostr = "[1.value]*[1.text]*$ds1.data[0][\"userNumber\"]*sum($ds1.row[\"userNumber\"])*max($ds1.column[\"userNumber\"])";
  
        String cellRegex = "\\[([0-9]+)\\.(text|value)\\]";
        String cellTextRegex = "\\[([0-9]+)\\.text\\]";
        String cellValueRegex = "\\[([0-9]+)\\.value\\]";
        String datasetDataRegex = "(\\$[\\w_0-9]*)\\.data";
        String datasetRowRegex = "(\\$[\\w_0-9]*)\\.row";
        String datasetColumnRegex = "(\\$[\\w_0-9]*)\\.column";
       
        Pattern pattern =null;
        Matcher m=null;
        //test cell regx
        pattern = Pattern.compile(cellRegex);
        m = pattern.matcher(ostr);
        while(m.find()){
            System.out.println(new StringBuilder("cellRegex.groupCount():").append(m.groupCount()).toString());
            System.out.println(new StringBuilder(" cellRegex.group():").append(m.group()).toString());
            System.out.println(new StringBuilder(" cellRegex.group(1)---:").append(m.group(1)).toString());
        }
        
        //test cell text regx
        pattern = Pattern.compile(cellTextRegex);
        m = pattern.matcher(ostr);
        while(m.find()){
            System.out.println(new StringBuilder("cellTextRegex.groupCount():").append(m.groupCount()).toString());
            System.out.println(new StringBuilder(" cellTextRegex.group():").append(m.group()).toString());
            System.out.println(new StringBuilder(" cellTextRegex.group(1):").append(m.group(1)).toString());
        }
        
        //test cell value regx
        pattern = Pattern.compile(cellValueRegex);
        m = pattern.matcher(ostr);
        while(m.find()){
            System.out.println(new StringBuilder("cellValueRegex.groupCount():").append(m.groupCount()).toString());
            System.out.println(new StringBuilder(" cellValueRegex.group():").append(m.group()).toString());
            System.out.println(new StringBuilder(" cellValueRegex.group(1):").append(m.group(1)).toString());
        }
        
        //test datasetRegex,get the key dataset ref in expression 
        pattern = Pattern.compile(datasetDataRegex);
        m = pattern.matcher(ostr);
        while(m.find()){
            System.out.println(new StringBuilder("datasetRegex.groupCount():").append(m.groupCount()).toString());
            System.out.println(new StringBuilder(" datasetRegex.group():").append(m.group()).toString());
            System.out.println(new StringBuilder(" datasetRegex.group(1):").append(m.group(1)).toString());
        }
    }
    /**
	 * 单元格属性
	 * 
	 * @return
	 */
    public String getValueAttribute() {
        return "cv";
    }

    /**
     * 设置单元格的默认值
     * 
     * @param form
     */
    public void setDefault(FormInstance form) {
        // IDStringPicker returns at once because renderScriptObject emits its default as client
        // script instead.
        if (this.fieldMeanType != null
                && this.fieldMeanType.equals("IDStringPicker")) {
            return;
        } else if (this.fieldMeanType != null
                && this.fieldMeanType.equals("ID_Selector")) {
            // For ID_Selector the substituted label becomes the stored value, and the display text
            // is resolved from it through fieldMean when one exists.
            String defaultValue = this.label;
            //将单元格中的关键字变量替换成实际的值。
            defaultValue = StringTool.replaceKeyWord(defaultValue, form);

            defaultValue = FormInstance.replaceParaValue(defaultValue, form);

            if (!StringTool.isEmpty(defaultValue)) {
                // Indexes form.getCell() by id without a range check, unlike the render methods.
                form.getCell()[this.id].setValue(defaultValue);
                if (fieldMean != null) {
                    String text = fieldMean.getText(defaultValue);
                    form.getCell()[this.id].setText(text);
                }
            }
        } else {
            // Other types substitute the label first, then let each child control set its own
            // default, and only then write the label as the text.
            String defaultValue = this.label;
            defaultValue = StringTool.replaceKeyWord(defaultValue, form);
            defaultValue = FormInstance.replaceParaValue(defaultValue, form);

            for (int i = 0; i < controls.size(); i++) {
                Cell testObj = (Cell) controls.get(i);
                testObj.setDefault(form);
            }
            
            // An empty result leaves the cell's existing text unchanged.
            if (!StringTool.isEmpty(defaultValue)){
                form.getCell()[this.id].setText(defaultValue);

            }
        }
    }

    /**
	 * 设置单元格宽度
	 * 
	 * @param width
	 *            int
	 */
    protected void setWidth(int width) {
        // The superclass runs first, and this.width is then overwritten. Selector types reserve
        // the button width plus 2 px; for example, 120 wide with a 24 px button gives a 94px
        // input.
        super.setWidth(width);
        if (this.fieldMeanType != null
                && (this.fieldMeanType.equals("ID_Selector") || this.fieldMeanType
                        .equals("Name_Selector"))) {
            this.width = width - this.selectorBtn.btnWidth - 2;
            style.put("width", String.valueOf(this.width) + "px");
        } else {
            this.width = width;
            style.put("width", String.valueOf(width) + "px");
        }
    }

    /**
     * 设置高度
     * 
     * @param height
     *            int
     */
    protected void setHeight(int height) {
        super.setHeight(height);
        style.put("padding-top", "1px");
        // For height 24 and border 1 the line height is 24 - 2 - 2 = 20px.
        style.put("line-height", String.valueOf(height - 2 - border * 2)
                + "px");
    }

    /**
     * 边框宽度
     * 
     * @param lineWidth
     */
    protected void setBorder(int lineWidth) {
        super.setBorder(lineWidth);
    }

    /**
     * 渲染默认的只读属性
     * 
     * @param form
     * @throws Exception
     */
    protected void renderEnable(FormInstance form) throws Exception {
        // Readonly is written when the form cell exists and is disabled, or when the template cell
        // is readonly. If the id is out of range or the cell is null, only the ID_Selector edit
        // check can still mark it read-only.
        FormCell[] cells = form.getCell();
        if ((id < cells.length && cells[id] != null)
                && (cells[id].isEnabled() == false || this.readonly)) {
            // 输出只读
            java.io.Writer render = form.getRenderHtml();
            render.write(" d=1");
            render.write(" readonly=\"");
            render.write(SheetConstants.HTML.ATTTRUE);
            render.write("\"");
        } else if (fieldMean instanceof ID_Selector
                && !((ID_Selector) fieldMean).isAllowEdit()) {
            // 输出只读
            java.io.Writer render = form.getRenderHtml();
            render.write(" d=1");
            render.write(" readonly=\"");
            render.write(SheetConstants.HTML.ATTTRUE);
            render.write("\"");
        }
    }

    /**
     * Text is filled in from fieldMean only when the pattern has no text, no textField is set, and
     * the cell has a value but no text. renderValue then writes the value after the other
     * attributes.
     */
    protected void renderAttribute(FormInstance form) throws Exception {
        super.renderAttribute(form);
        if (this.fieldMean != null && !pattern.isHasText()
                && StringTool.isEmpty(textField)) {
            FormCell[] formCell = form.getCell();
            if (id < formCell.length && formCell[id] != null) {
                String value = formCell[id].getValue();
                String text = formCell[id].getText();
                if (!StringTool.isEmpty(value) && StringTool.isEmpty(text)) {
                    text = fieldMean.getText(value);
                    formCell[id].setText(text);
                }
            }
        }
        renderValue(form);
    }

    /**
     * All classes go inside one class attribute: the common classes first, then either the
     * read-only or the edit classes.
     */
    protected void renderClass(FormInstance form) throws Exception {
        java.io.Writer render = form.getRenderHtml();

        render.write(" class=\"");
        boolean isReadOnly = false;
        // Cell type 10 also treats an ID_Selector that disallows editing as read-only; every type
        // counts a missing, out-of-range or disabled form cell as read-only.
        if(this.cellType == 10) {
            if(id >= form.getCell().length || form.getCell()[id] == null || !form.getCell()[id].isEnabled()){
                isReadOnly = true;
            } else if((fieldMean instanceof ID_Selector)
                    && !((ID_Selector) fieldMean).isAllowEdit()) {
                isReadOnly = true;
            }
        } else {
            if(id >= form.getCell().length || form.getCell()[id] == null || !form
            .getCell()[id].isEnabled()) {
                isReadOnly = true;
            }
        }
        

        renderCommonClass(form);

        if (isReadOnly) {
            renderReadClass(form);
        } else {
            renderEditClass(form);
        }

        render.write("\"");
    }

    /**
     * Builds a single script registered under form_obj_cell_ plus the id. It declares selColMean
     * plus the id for field-meaning types, then adds the cell object to defaultForm, then adds
     * click handlers and the picker default.
     */
    protected void renderScriptObject(FormInstance form) {
        StringBuffer sb = new StringBuffer();
        if (this.fieldMeanType != null
                && (this.fieldMeanType.equals("Name_Selector") || this.fieldMeanType
                        .equals("ID_Selector"))
                && this.fieldMeanValue != null
                && this.fieldMeanValue.length() != 0) {
            // Only selector types with a non-empty fieldMeanValue get a SelectorColumnMean.
            // nameField is written without a leading comma, and every later property starts with
            // one.
            sb.append("var selColMean").append(this.id);
            sb
                    .append(" = new com.dormetia.pms.platform.form.cell.SelectorColumnMean({");
            if (this.selectorBtn.colMeanNameField != null) {
                sb.append("nameField:\"").append(
                        this.selectorBtn.colMeanNameField)
                        .append("\"");
            }
            if (this.selectorBtn.colMeanIdField != null) {
                sb.append(",idField:\"").append(this.selectorBtn.colMeanIdField)
                        .append("\"");
            }
            if (this.selectorBtn.colMeanTableName != null) {
                sb.append(",tableName:\"").append(
                        this.selectorBtn.colMeanTableName).append("\"");
            }
            if (this.selectorBtn.colMeanTableName != null) {
                sb.append(",dataSourceName:\"").append(
                        this.selectorBtn.getMeanDataSourceName()).append("\"");
            }
            if (this.selectorBtn.colMeanDialogArg != null) {
                sb.append(",dialogArg:\"").append(
                        this.selectorBtn.colMeanDialogArg).append("\"");
            }
            if (this.fieldMeanValue != null) {
                sb.append(",assistInfo:").append(this.fieldMeanValue).append(
                        "");
            }
            // The URL is keyword-replaced, and the action argument, also replaced, follows after a
            // question mark.
            if (this.selectorBtn.colMeanUrl != null) {
                sb.append(",url:\"").append(
                        StringTool.replaceKeyWord(this.selectorBtn.colMeanUrl));
                if (this.selectorBtn.colMeanActArg != null) {
                    sb.append("?").append(
                            StringTool
                                    .replaceKeyWord(this.selectorBtn.colMeanActArg));
                }
                sb.append("\"");
            }
            sb.append("});\r\n");
        } else if (this.fieldMeanType != null
                && this.fieldMeanType.equals("IDStringPicker")) {
            sb.append("var selColMean").append(this.id);
            sb
                    .append(" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({assistInfo:");
            sb.append(this.fieldMeanValue);
            sb.append(",dataSourceName:\"").append(meanDataSourceName).append(
                    "\"});\r\n");
        } else if (this.fieldMeanType != null
                && this.fieldMeanType.equals("Text")) {
            sb.append("var selColMean").append(this.id);
            sb
                    .append(" = new com.dormetia.pms.platform.form.cell.TextMean({assistInfo:");
            sb.append(this.fieldMeanValue);
            sb.append("});\r\n");
        } else if (this.fieldMeanType != null
                && this.fieldMeanType.equals("DropDown")) {
            sb.append("var selColMean").append(this.id);
            sb
                    .append(" = new com.dormetia.pms.platform.form.cell.DropDownMean({assistInfo:");
            sb.append(this.fieldMeanValue);
            sb.append("});\r\n");
        }
        // label and expression are escaped with toJson inside double quotes. userDefinfo is
        // escaped inside single quotes, while cellName and the style strings are written as they
        // are.
        sb.append(
                "defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Text({id:")
                .append(this.id);
        sb.append(",tagId:").append(
                "document.getElementById(\"cellId" + this.id + "\")");
        sb.append(",userDefinfo:").append(
                "'" + StringTool.toJson(this.userDefinfo) + "'");
        sb.append(",isPrint:").append(this.data.isPrint);
        sb.append(",showName:\"").append(this.cellName).append("\"");
        sb.append(",divId:").append(this.data.areaId);
        sb.append(",label:\"").append(
                StringTool.toJson(this.label)).append("\"");
        sb.append(",expression:\"").append(StringTool.toJson(this.expression)).append("\"");
        // limit is added only when the form cell exists for this id.
        if (form.getCell() != null && this.id < form.getCell().length
                && form.getCell()[this.id] != null) {
            sb.append(",limit:").append(form.getCell()[this.id].getLimit());
        }
        sb.append(",bgColorStyle:'").append(this.data.bkColorStyle).append(
                "'");
        sb.append(",readOnlyBgColorStyle:'").append(
                this.data.readBkColorStyle).append("'");
        sb.append(",isMultiLine:").append("false");
        sb.append(",needSave:").append(isNeedSave());
        sb.append(",allowEdit:").append(!this.readonly);

        if (this.data.checkCondition != -1) {
            sb.append(",conditionId:").append(this.data.checkCondition);
        }

        // Points the cell at the selColMean variable declared above whenever a type and a
        // non-empty fieldMeanValue are present.
        if (this.fieldMeanType != null && this.fieldMeanValue != null
                && this.fieldMeanValue.length() != 0) {
            sb.append(",fieldMean:selColMean").append(this.id);
        }
        if (this.fieldMeanType != null
                && (this.fieldMeanType.equals("Name_Selector") || this.fieldMeanType
                        .equals("ID_Selector"))
                && this.fieldMeanValue != null
                && this.fieldMeanValue.length() != 0) {
            sb.append(",selectorBtnStyle:{btnLabel:'").append(
                    this.selectorBtn.btnLabel).append("'");
            sb.append(",btnHeight:").append(this.selectorBtn.btnHeight);
            sb.append(",btnWidth:").append(this.selectorBtn.btnWidth);
            sb.append(",btnTextStyle:'").append(this.selectorBtn.btnTextStyle)
                    .append("'");
            sb.append(",btnReadOnlyStyle:'").append(
                    this.selectorBtn.btnReadOnlyStyle).append("'");
            sb.append(",btnBkStyle:'").append(this.selectorBtn.btnBkStyle)
                    .append("'");
            sb.append(",btnFontStyle:'").append(this.selectorBtn.btnFontStyle)
                    .append("'");
            sb.append("}");
        }
        //verifyMeans
        if (this.verifyMeans !=null && this.verifyMeans.length > 0) {	
			sb.append(",verifyMeans:[");
			StringBuffer meanBuffer = new StringBuffer(512);
			for(int i = 0 ;i<this.verifyMeans.length;i++){
				meanBuffer.append("var ").append(this.verifyMeans[i].getJsName());
				meanBuffer.append(" = new com.dormetia.pms.platform.form.cell.TextMean({assistInfo:");
				meanBuffer.append(this.verifyMeans[i].getRegex());
				meanBuffer.append("});\r\n");
				form.addScript("form_obj_cell_0_means"+this.verifyMeans[i].getJsName(), meanBuffer.toString());
				sb.append(this.verifyMeans[i].getJsName()).append(",");	
			}
			sb.setLength(sb.length()-1);
			sb.append("]");
        }
        
        sb.append("}));\r\n");

        // Selector types always wire the button's onclick. DropDown and IDStringPicker wire the
        // cell's own onclick only when the form cell is enabled.
        if (this.fieldMeanType != null
                && (this.fieldMeanType.equals("Name_Selector") || this.fieldMeanType
                        .equals("ID_Selector"))
                && this.fieldMeanValue != null
                && this.fieldMeanValue.length() != 0) {
            sb.append("cellId").append(this.id).append("selectorBtn").append(
                    ".onclick = function(){");
            sb
                    .append("com.dormetia.pms.platform.form.cell.Text.selectorObject(");
            sb.append("defaultForm.getCellById(").append(this.id).append(")");
            sb.append(");}\r\n");
        }else if("DropDown".equals(fieldMeanType)){
                FormCell[] formCell = form.getCell();
            if(formCell!=null&&this.id < formCell.length && formCell[this.id]!=null&&formCell[this.id].isEnabled()){
                sb.append("cellId").append(this.id).append(".onclick = function(){");
                sb.append(
                        "com.dormetia.pms.platform.form.cell.Text.showDropDown(");
                sb.append("defaultForm.getCellById(").append(this.id).append(")");
                sb.append(");}\r\n");
            }
        } else if (this.fieldMeanType != null
                && this.fieldMeanType.equals("IDStringPicker")) {
                FormCell[] formCell = form.getCell();
            if(formCell!=null&&this.id < formCell.length && formCell[this.id]!=null&&formCell[this.id].isEnabled()){
                sb.append("cellId").append(this.id).append(".onclick = function(){");
                sb.append(
                        "com.dormetia.pms.platform.form.cell.Text.showMultiListBox(");
                sb.append("defaultForm.getCellById(").append(this.id).append(")");
                sb.append(");}\r\n");
            }
            
            // IDStringPicker 的默认值
            if(formCell!=null&&this.id < formCell.length && formCell[this.id]!=null){
	            if (form.getPattern().getCells()[this.id].getDefaultValueTime() == 1){
	                if(formCell[this.id].isEnabled()&&StringTool.isEmpty(formCell[this.id].getValue())){
	                    sb.append("defaultForm.getCellById(").append(this.id).append(").setDefault(").append(StringTool
	                            .replaceKeyWord(this.label)).append(");");
	                }  	            	
	            } else if ("".equals(form.getId()) || form.getModify().is(DataModify.NEW)) {
	                sb.append("defaultForm.getCellById(").append(this.id).append(").setDefault(").append(StringTool
	                        .replaceKeyWord(this.label)).append(");");
	            }
            }
        }
        // Registering under the same key each time keeps one script per cell.
        form.addScript("form_obj_cell_" + this.id, sb.toString());
    }

    /**
     * A null action means default setup: the expression scripts are built, Password types become
     * password inputs with ime-mode disabled, and textChanged runs on change. The action is then
     * passed on to the superclass in every case.
     */
    public void addEvent(CellActionBean cellAction) {
        if (cellAction == null) {
        	parseExpression();
            //添加默认事件
            if (this.fieldMeanType != null
                    && this.fieldMeanType.equals("Password")) {
                this.attributes.put("type", "password");
                this.style.put("ime-mode", "Disabled");
            }
            addEvent("onchange", "sender.textChanged();");
            addEvent("onkeydown", "if(event.keyCode==13){event.keyCode=9;}");//按回车键时与Tab键实现相同功能
        }
        super.addEvent(cellAction);
    }
    
    /**
     * 重写事件渲染过程，添加对JavaScript事件的渲染
     */
    protected void renderEvent(FormInstance form) {
        // Nothing is emitted when the id is out of range or the form cell is null. Disabled cells
        // keep only their onmouseover events.
        if (id < form.getCell().length) {
            FormCell formCell = form.getCell()[id];
            if (formCell == null)return;
            StringBuffer sb = new StringBuffer(128);
            for (int i = 0; i < MAXEVENT; i++) {
                if (events[i] != null) {
                    if (events[i].getEventCode().equals("onmouseover")
                            || formCell.isEnabled()) {
                        String sender = null;
                        // onload events are bound to window; all others use this cell's script
                        // object as the sender.
                        if ("onload".equals(events[i].getEventCode())) {
                            sender = "window";
                        } else {
                            sender = new StringBuilder("defaultForm.getCellById(")
                                    .append(id).append(")").toString();
                        }
                        sb.append(events[i].toString(sender));
                    }
                }
            }
            // Event scripts get their own key with an _event suffix, separate from the object
            // script.
            form.addScript(new StringBuilder("form_obj_cell_").append(id)
                    .append("_event").toString(), sb.toString());
        }
    }
   
    /**
     * Called from the constructor before setPattern, so a subclass can override it to leave the
     * flag unset.
     */
    protected void setOldPatternAuto(Form pattern){
        pattern.setOldPattern(true);
    }

}
