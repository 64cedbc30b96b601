/*
 * Renders a form cell as a VML oval. setData copies the cell's bean into fields, picks a fill or
 * stroke colour from a named style and strips CSS border entries. renderScriptObject emits the
 * JavaScript that pushes a matching client-side Circle object into the form, under a per-cell
 * script key. setData sets id and data, so it must run before renderScriptObject.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

public class Circle extends CommonCell
{
    private static final long serialVersionUID = 1L;

    public Circle(Form pattern)
    {
        super(pattern);
        // The cell is written out as a VML oval element rather than a plain HTML tag.
        this.tagName = "v:oval";
    }

    protected void renderScriptObject(FormInstance form)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("defaultForm.cellArray.push(");
        sb.append("new com.dormetia.pms.platform.form.cell.Circle({");
        sb.append("id:" + id);
        sb.append(",typeName:'Circle'");
        sb.append(",showName:\"" + cellName + "\"");
        sb.append(",divId:" + data.areaId);
        sb.append(",userDefinfo:" + "'" + StringTool.toJson(userDefinfo) + "'");
        // The limit is added only when the instance holds a cell at this index, so a short or null
        // cell array yields an object with no limit.
        if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null)
        {
            sb.append(",limit:" + form.getCell()[id].getLimit());
        }
        sb.append(",needSave:false");
        sb.append("}));");
        form.addScript("form_obj_cell_" + id, sb.toString());
    }

    public void setData(CellBean model) throws Exception
    {
        if (model == null)
        {
            return;
        }
        super.setData(model);
        this.id = data.cellId;
        this.setCellId(this.cellPrefix + this.id);

        if (data.readBkColorStyle == null)
        {
            data.readBkColorStyle = "";
        }
        // An empty style name sets no colour attribute at all. A style that Form.getCss does not
        // know sets strokecolor rather than fillcolor.
        if (data.readBkColorStyle.length() > 0)
        {
            Css css = ((Css) Form.getCss().get(data.readBkColorStyle));

            if (css != null)
            {
                String cssText = css.getValue("background-color");
                if (cssText != null)
                {
                    attributes.put("fillcolor", cssText);
                }
                else
                {
                    attributes.put("fillcolor", SheetConstants.CELL.LINECOLOR);
                }
            }
            else
            {
                attributes.put("strokecolor", SheetConstants.CELL.LINECOLOR);
            }
        }
        this.setStyle();
        style.remove("border-width");
        style.remove("border-style");
        style.remove("border-color");

        // modifyTime is left untouched when createDate is null or empty.
        if (data.createDate != null && data.createDate.length() != 0)
        {
            modifyTime = DateTool.parseDate(data.createDate);
        }

    }

}
