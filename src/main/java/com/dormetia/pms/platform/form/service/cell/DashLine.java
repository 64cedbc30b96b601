/*
 * Renders a form cell as a dashed VML line drawn from the cell's top-left corner to its width and
 * height. setData derives the stroke colour, weight, end point and dash style from the cell bean,
 * and stores the dash style as a nested Stroke element in cellBody. renderScriptObject then
 * registers a client-side Line object flagged as dashed, passing the same dash index as lineType.
 * setData must run first, since it sets id, data and dashType.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

public class DashLine extends CommonCell
{
    private static final long serialVersionUID = 1L;
    /**
     * Dash styles are indexed by dashType: 0 is dash, 1 is dot and 2 is dashdot.
     */
    protected static String[] DASHTYPE = { "dash", "dot", "dashdot" };
    protected int dashType;

    public DashLine(Form pattern)
    {
        super(pattern);
        this.tagName = "v:line";
    }

    protected void renderScriptObject(FormInstance form)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("defaultForm.addChild(");
        sb.append("new com.dormetia.pms.platform.form.cell.Line({");
        sb.append("id:" + id);
        sb.append(",typeName:'Line'");
        sb.append(",tagId:" + "document.getElementById(\"cellId" + id
                        + "\")");
        sb.append(",showName:\"" + cellName + "\"");
        sb.append(",divId:" + data.areaId);
        sb.append(",userDefinfo:" + "'" + StringTool.toJson(userDefinfo) + "'");
        sb.append(",needSave:false");
        sb.append(",isDashType:true");
        if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null)
        {
            sb.append(",limit:" + form.getCell()[id].getLimit());
        }
        sb.append(",lineType:" + dashType);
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
        // The stroke colour falls back to the line colour when the style name is empty, is unknown
        // to Form.getCss, or has no background-color. Only a background-color that is found
        // replaces it.
        if (data.readBkColorStyle.length() == 0)
        {
            attributes.put("strokecolor", SheetConstants.CELL.LINECOLOR);
        }
        else
        {
            Css css = ((Css) Form.getCss().get(data.readBkColorStyle));

            if (css != null)
            {
                String cssText = css.getValue("background-color");
                if (cssText != null)
                {
                    attributes.put("strokecolor", cssText);
                }
                else
                {
                    attributes.put("strokecolor", SheetConstants.CELL.LINECOLOR);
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

        attributes.put("strokeweight", data.lineWidth + "px");
        attributes.put("from", "0,0");
        // The line spans the cell box diagonally. For example, width 100 and height 0 give
        // to="100,0", a horizontal line.
        attributes.put("to", data.width + "," + data.height);

        if (data.createDate != null && data.createDate.length() != 0)
        {
            modifyTime = DateTool.parseDate(data.createDate);
        }

        // assitInfo holds the dash index as text: null or empty gives 0 (dash), and "2" gives
        // dashdot. Non-numeric text throws NumberFormatException, and a number outside 0..2 makes
        // the DASHTYPE lookup below throw.
        if (data.assitInfo == null || data.assitInfo.length() == 0)
        {
            dashType = 0;
        }
        else
        {
            dashType = Integer.parseInt(data.assitInfo);
        }

        cellBody = new StringBuilder("<v:Stroke dashstyle=\"")
                .append(DASHTYPE[dashType]).append("\"></v:Stroke>").toString();
    }
}
