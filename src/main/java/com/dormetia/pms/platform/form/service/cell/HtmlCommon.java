/*
 * Builds an HTML-element cell: setData takes the tag from the bean label and fills attributes from
 * assitInfo, while text and value both map to innerText.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;

public class HtmlCommon extends CommonCell {
  private static final long serialVersionUID = 1L;

  public HtmlCommon(Form pattern) {
    super(pattern);
    setPattern(pattern);
  }

  public String getTextAttribute() {
    return "innerText";
  }

  public String getValueAttribute() {
    return "innerText";
  }

  /**
   * The cell label is the tag name; assitInfo holds attributes as key$$value pairs joined by &&.
   */
  public void setData(CellBean cellBean) throws Exception {
    super.setData(cellBean);
    tagName = cellBean.cellLabel;
    if (cellBean.assitInfo == null) {
      return;
    }
    String[] atts = cellBean.assitInfo.split("&&");
    for (int i = 0; i < atts.length; i++) {
      // split takes a regex, so the dollar signs are escaped. Entries without a value are skipped,
      // so "class$$a&&hidden" stores only class=a, and any part after the second is ignored.
      String[] kv = atts[i].split("\\$\\$");
      if (kv.length < 2) {
        continue;
      }
      attributes.put(kv[0], kv[1]);
    }
  }
}
