/*
 * An ellipse shape cell rendered as a `div` plus a client-side script object that is marked as not
 * saved. `setData` takes the id from the cell definition, sets fill or stroke colour attributes
 * from the shared CSS map, and removes border style entries. The colour helpers look up
 * border-color and background-color in that same map when building the script.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

public class Ellipse extends CommonCell {
  private static final long serialVersionUID = 1L;

  public Ellipse(Form pattern) {
    super(pattern);
    pattern.setOldPattern(true);
    tagName = "div";
  }

  /**
   * Registers a script under the key "form_obj_cell_" plus id; `limit` is included only when the
   * instance has a cell at this id. Width and height are appended unquoted, so a null value
   * appears as the literal null.
   */
  protected void renderScriptObject(FormInstance objForm) {
    StringBuffer script = new StringBuffer();

    script.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.Ellipse({");

    script.append("id:").append(id);

    // The element lookup uses the literal prefix "cellId" followed by the numeric id.
    script.append(",tagId:").append("document.getElementById(\"" + "cellId" + id + "\")");

    script.append(",showName:\"").append(cellName).append("\"");

    script.append(",divId:").append(data.areaId);

    script.append(",userDefinfo:")
        .append("'" + StringTool.toJson(userDefinfo) + "'");

    script.append(",needSave:false");// 不能编辑、不保存

    if (objForm.getCell() != null && id < objForm.getCell().length && objForm.getCell()[id] != null) {
      script.append(",limit:").append(objForm.getCell()[id].getLimit());
    }

    script.append(",isPrint:").append(data.isPrint);
    script.append(",top:").append(top);
    script.append(",left:").append(left);
    script.append(",width:").append(width);
    script.append(",height:").append(height);
    script.append(",lineWidth:").append(data.lineWidth);

    String lColor = getLineColor();
    // Colours are added, quoted, only when their CSS class exists and defines the property.
    if (lColor != null) {
      script.append(",lineColor:").append("\"" + lColor + "\"");
    }
    String fColor = getFillColor();
    if (fColor != null) {
      script.append(",fillColor:").append("\"" + fColor + "\"");
    }

    script.append("}));");

    objForm.addScript("form_obj_cell_" + id, script.toString());
  }

  /**
   * @see com.dormetia.pms.platform.form.service.cell.CommonCell#setData(com.dormetia.pms.platform.form.model.CellBean)
   */
  public void setData(CellBean cellBean) throws Exception {
    if (cellBean == null) {
      return;
    }
    super.setData(cellBean);

    id = data.cellId;
    setCellId(cellPrefix + id);

    // 背景色style
    if (data.bkColorStyle == null) {
      data.bkColorStyle = "";
    }
    // A known style gives fillcolor from its background-color, or the line-colour constant if it
    // has none; an unknown style name sets strokecolor instead.
    if (data.bkColorStyle.length() > 0) {
      String bgStyle;
      Css style = (Css) Form.getCss().get(data.bkColorStyle);
      if (style != null) {
        bgStyle = style.getValue("background-color");
        if (bgStyle != null) {
          this.attributes.put("fillcolor", bgStyle);
        } else {
          this.attributes.put("fillcolor", SheetConstants.CELL.LINECOLOR);
        }
      } else {
        this.attributes.put("strokecolor", SheetConstants.CELL.LINECOLOR);
      }
    }

    // `setStyle` runs before the removals, so the border entries it writes are stripped and no CSS
    // border is emitted.
    classNames.remove("edit");
    setStyle();
    style.remove("border-width");
    style.remove("border-style");
    style.remove("border-color");

    // The creation date is parsed only when present and non-empty.
    if (data.createDate != null && data.createDate.length() != 0) {
      modifyTime = DateTool.parseDate(data.createDate);
    }
  }

  private String getLineColor() {
    Css style = (Css) Form.getCss().get(data.borderStyle);
    if (style != null) {
      String value = style.getValue("border-color");
      if (value != null) {
        return value;
      }
    }
    return null;
  }

  private String getFillColor() {
    Css style = (Css) Form.getCss().get(data.bkColorStyle);
    if (style != null) {
      String value = style.getValue("background-color");
      if (value != null) {
        return value;
      }
    }
    return null;
  }
}
