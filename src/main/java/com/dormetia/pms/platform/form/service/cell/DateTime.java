/*
 * Builds a read-only date input cell on top of Text. setData fixes the display format, addEvent
 * wires a calendar popup to clicks, and render and setDefault convert between the stored value and
 * the formatted text in the field. renderScriptObject registers a client-side DateTime object
 * carrying the format and the raw value.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;

// 日期控件
public class DateTime extends Text
{
    private static final long serialVersionUID = 1L;
    // 格式
    protected String fieldMeanValue;

    public DateTime(Form pattern)
    {
        super(pattern);
        pattern.setOldPattern(true);
    }

    public void addEvent(CellActionBean action)
    {
        // A caller-defined onclick is kept; otherwise a click opens the calendar. onblur is reset
        // to empty before the action's own events are added.
        if (!this.hasEvent("onclick"))
            this.addEvent("onclick", "sender.popupCalendar()");
        this.addEvent("onblur", "");
        super.addEvent(action);
    }

    public void setData(CellBean model) throws Exception
    {
        super.setData(model);
        // Only the first entry of the configured list is used as the format. A missing or empty
        // list falls back to a pattern with the date and time to the second.
        String[] mean = (String[]) StringTool.strToArray(data.fieldMeanValue);
        if (mean != null && mean.length > 0)
        {
            fieldMeanValue = mean[0];
        }
        else
        {
            // 默认格式
            fieldMeanValue = "yyyy-MM-dd HH:mm:ss";
        }
        attributes.put("readonly", "true");

        attributes.put("a", fieldMeanValue);
    }

    protected void renderEnable(FormInstance form) throws Exception
    {
        // Writes the marker only for a cell the instance holds and has disabled. Unlike
        // renderScriptObject, this does not check for a null cell array.
        if (id < form.getCell().length && form.getCell()[id] != null
                && !form.getCell()[id].isEnabled())
        {
            Writer renderHtml = form.getRenderHtml();
            renderHtml.write(" d=1");
        }
    }

    public String getValue(FormCell formCell)
    {
        return (formCell).getValue();
    }

    protected void renderEnable() throws Exception
    {

    }

    protected void renderScriptObject(FormInstance form)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("defaultForm.addChild(");
        sb.append("new com.dormetia.pms.platform.form.cell.DateTime({");
        sb.append("id:" + id);
        sb.append(",tagId:" + "document.getElementById(\"cellId" + id
                        + "\")");
        sb.append(",divId:" + data.areaId);
        sb.append(",userDefinfo:" + "'" + StringTool.toJson(userDefinfo) + "'");
        sb.append(",format:\"" + fieldMeanValue + "\"");
        // The raw stored value is passed, not the formatted text. This index is read before the
        // guarded limit check below.
        sb.append(",value:\""
                + form.getCell()[id].getValue() + "\"");
        if (Form.FOrmType.equals("0"))
        {
            sb.append(",needSave:" + isNeedSave());
            sb.append(",bgColorStyle:'" + data.bkColorStyle + "'");
            sb.append(",readOnlyBgColorStyle:'" + data.readBkColorStyle + "'");
            sb.append(",showName:\"" + cellName + "\"");
            sb.append(",label:\"" + StringTool.toJson(label) + "\"");
        }
        if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null)
        {
            sb.append(",limit:" + form.getCell()[id].getLimit());
        }
        // A value of -1 means there is no check condition, so conditionId is omitted.
        if (data.checkCondition != -1)
            sb.append(",conditionId:" + data.checkCondition);
        sb.append("}));");
        form.addScript("form_obj_cell_" + id, sb.toString());
    }

    public void render(FormInstance form) throws Exception
    {
        FormCell[] formCell = form.getCell();
        // 用于文本框赋值..
        if (id < formCell.length && formCell[id] != null && formCell[id].getValue() != null
                && formCell[id].getValue().length() != 0
                && (formCell[id].getText() == null || formCell[id].getText().length() == 0))
        {
            // Text is filled from the value only when the text is empty, so text that is already
            // set is kept as it is.
            formCell[id].setText(DateTool.formatDate(formCell[id].getValue(), fieldMeanValue));
        }

        super.render(form);
    }

    public void setDefault(FormInstance form)
    {
        super.setDefault(form);
        // The inherited default lands in the text, is copied into value, and only then is
        // reformatted. As a result, value keeps the unformatted default.
        FormCell formCell = form.getCell()[id];
        formCell.setValue(formCell.getText());
        formCell.setText(DateTool.formatDate(formCell.getText(), fieldMeanValue));
    }
}
