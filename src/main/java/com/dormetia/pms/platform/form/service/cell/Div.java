/*
 * Renders a form cell as a `div` element, and skips the inherited `setData` when given a null cell
 * definition.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;

public class Div extends CommonCell {
  private static final long serialVersionUID = 1L;

  public Div(Form pattern) {
    super(pattern);
    tagName = "div";
  }

  public void setData(CellBean cellBean) throws Exception {
    if (cellBean == null) {
      return;
    }
    super.setData(cellBean);
  }
}
