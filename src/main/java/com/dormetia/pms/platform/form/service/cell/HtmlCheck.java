/*
 * A checkbox input cell whose submitted value is always "1". Rendering marks it checked when the
 * instance value, or the `assitInfo` fallback, equals "1". The text and value attribute methods
 * return client-side expressions that read the checked state.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

import java.io.Writer;

public class HtmlCheck extends DynamicCell {
  private static final long serialVersionUID = 1L;

  private String inputType = "checkbox";

  private String defaultValue = "1";

  public HtmlCheck(Form pattern) {
    super(pattern);
    setPattern(pattern);
    tagName = "input";
    attributes.put("type", inputType);
  }

  public String getTextAttribute() {
    return "checked?parentNode.innerText:''";
  }

  public String getValueAttribute() {
    return "checked?'" + defaultValue + "':'0'";
  }

  @Override
  protected void renderValue(FormInstance objForm) throws Exception {
    Writer resultForm = objForm.getRenderHtml();
    String valueForm = "";
    // Falls back to `assitInfo` when the slot is out of range, null, or has an empty value; the
    // value is compared untrimmed, so " 1" does not check the box.
    if (id < objForm.getCell().length && objForm.getCell()[id] != null && objForm.getCell()[id].getValue() != null &&
        objForm.getCell()[id].getValue().length() != 0) {
      valueForm = objForm.getCell()[id].getValue();
    } else {
      valueForm = data.assitInfo;
    }
    String str = "";
    if (valueForm != null && valueForm.equals(defaultValue)) {
      str = " checked";
    }
    resultForm.write(str);
  }

  @Override
  protected void renderAttribute(FormInstance objForm) throws Exception {
    super.renderAttribute(objForm);
    // The checked flag is written after the inherited attributes.
    renderValue(objForm);
  }

  @Override
  public void setData(CellBean cellBean) throws Exception {
    super.setData(cellBean);
    attributes.put("value", defaultValue);
    // The label is stored as `cv` only when present.
    if (cellBean.cellLabel != null) {
      attributes.put("cv", cellBean.cellLabel);
    }

  }
}
