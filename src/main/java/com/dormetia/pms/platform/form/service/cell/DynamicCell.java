/*
 * A data-bound form cell whose value and text are saved per form instance. `setData` adds
 * comparison, maximum-size and font attributes and builds verification objects. Rendering applies
 * enable and blank handling before the inherited attributes, and picks the edit or read class from
 * the instance cell's enabled flag. `save` does not execute SQL itself: it appends statements to
 * the caller's list, first a DELETE of the existing rows, then INSERTs that split value and text
 * into 150-character rows numbered by SORTID.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.table.service.mean.FieldMean;

import java.io.Writer;
import java.util.List;

public class DynamicCell extends CommonCell {
  private static final long serialVersionUID = 1L;

  protected com.dormetia.pms.platform.table.service.mean.Text[] verifyMeans;

  public DynamicCell(Form pform) {
    super(pform);
  }

  /**
   * The built-in blur handlers are added only when no onblur exists yet: the size check only if
   * `maxSize` > 0, then the condition check; both are added before the action is passed on.
   */
  @Override
  public void addEvent(CellActionBean action) {
    if (!hasEvent("onblur")) {
      if (data.maxSize > 0) {
        addEvent("onblur", "if(CheckSize(" + cellId + "," + data.maxSize + ")==false) return false;");
      }
      addEvent("onblur", "com.dormetia.pms.platform.form.Condition.prototype.isEnabled(sender)");
    }
    super.addEvent(action);
  }

  /**
   * Copies text and value only when this cell's slot in the old instance is non-null; an `id`
   * beyond the array length throws.
   */
  public void copy(FormInstance oldObjForm, FormInstance newObjForm) {
    FormCell[] objCell = oldObjForm.getCell();
    if (objCell[id] != null) {
      newObjForm.addText(id, objCell[id].getText(), objCell[id].getValue());
    }
  }

  public void deleteInstance(String objFormId, List list) {

  }

  /**
   * Any exception is printed and swallowed, so the list may be left holding a DELETE without its
   * INSERTs.
   */
  @Override
  public void save(FormInstance objForm, List list) {
    try {
      FormCell[] objCell = objForm.getCell();
      if (objCell[id] != null) {
        if (isNeedSave()) {
          getTextField();
          getValueField();
          boolean needSaveText = true;
          boolean needSaveValue = true;

          StringBuffer sqlBuf = new StringBuffer(256);
          int recordIndex = 0;
          String tableName = pattern.getDataUserName() + pattern.getTextTable();
          sqlBuf.append("DELETE FROM ");
          sqlBuf.append(tableName);
          sqlBuf.append(" WHERE SHEETID='");
          sqlBuf.append(DbOper.toDb(objForm.getId()));
          // The DELETE is narrowed to this cell only when `Form.FOrmType` is "0"; otherwise it
          // covers every row of the sheet in that table.
          if (Form.FOrmType.equals("0")) {
            sqlBuf.append("' AND CELLID=");
            sqlBuf.append(data.entityAttrId);
          }
          list.add(sqlBuf.toString());
          // The `do`/`while(false)` runs once and serves as a block that `break` can leave.
          do {
            if (needSaveText == false && needSaveValue == false) {
              break;
            }
            if (objCell[id] != null) {
              String txt = objCell[id].getText();
              String val = objCell[id].getValue();
              if (txt == null) {
                txt = "";
              }
              if (val == null) {
                val = "";
              }
              int valLength = val.length();
              int txtLength = txt.length();
              recordIndex = 0;
              // value and text are stored in 150-character chunks, one row per chunk
              while ((recordIndex * 150 <= valLength) || (recordIndex * 150 <= txtLength)) {
                sqlBuf.setLength(0);
                String val1;
                // Full 150-character chunk, then the remaining tail, then empty once this string
                // is used up while the other continues.
                if (valLength > (recordIndex + 1) * 150) {
                  val1 = val.substring(recordIndex * 150, recordIndex * 150 + 150);
                } else if ((valLength <= (recordIndex + 1) * 150) && (valLength > recordIndex * 150)) {
                  val1 = val.substring(recordIndex * 150);
                } else {
                  val1 = "";
                }
                String txt1;
                if (txtLength > (recordIndex + 1) * 150) {
                  txt1 = txt.substring(recordIndex * 150, recordIndex * 150 + 150);
                } else if ((txtLength <= (recordIndex + 1) * 150) && (txtLength > recordIndex * 150)) {
                  txt1 = txt.substring(recordIndex * 150);
                } else {
                  txt1 = "";
                }
                sqlBuf.append("INSERT INTO ");
                sqlBuf.append(tableName);
                sqlBuf.append("(SHEETID,CELLID,SORTID,CELLVALUE,CELLTEXT) VALUES('");
                sqlBuf.append(DbOper.toDb(objForm.getId()));
                sqlBuf.append("',");
                sqlBuf.append(data.entityAttrId);
                sqlBuf.append(",");
                sqlBuf.append(recordIndex);
                sqlBuf.append(",'");
                if (needSaveValue) {
                  sqlBuf.append(DbOper.toDb(val1));
                }
                sqlBuf.append("','");
                if (needSaveText) {
                  sqlBuf.append(DbOper.toDb(txt1));
                }
                sqlBuf.append("')");
                list.add(sqlBuf.toString());
                recordIndex++;
              }
            }
            break;
          }
          while (false);
        }
      }
    } catch (Exception e) {
      System.out.print(e);
    }
  }

  @Override
  public void saveCell(FormInstance objForm, List list, int iCellId) {

  }

  /**
   * `super.setData` must run first because the steps below read the inherited `data`.
   */
  public void setData(CellBean cellBean) throws Exception {
    super.setData(cellBean);
    setCondition();

    setCommWordType();

    setTextField();
    setValueField();

    // The compare attributes are written only for a non-empty compare text; `minfont` is always
    // written.
    if (data.compareText != null && data.compareText.length() != 0) {
      attributes.put("t", data.compareText);
      attributes.put("ct", String.valueOf(data.compareTypeId));
    }
    if (data.maxSize > 0) {
      attributes.put("maxSize", String.valueOf(data.maxSize));
    }

    attributes.put("minfont", String.valueOf(data.fontId2));

    // Each entry from `FieldMean.getInstance` is cast to `Text`, so any other mean type throws
    // `ClassCastException`.
    if (data.verifyMeans != null) {
      verifyMeans = new com.dormetia.pms.platform.table.service.mean.Text[data.verifyMeans.length];
      for (int i = 0; i < data.verifyMeans.length; i++) {
        verifyMeans[i] = (com.dormetia.pms.platform.table.service.mean.Text) FieldMean.getInstance(data.verifyMeans[i]);
      }
    }
  }

  @Override
  protected void renderAttribute(FormInstance objForm) throws Exception {
    this.renderEnable(objForm);
    this.renderBlank(objForm);
    super.renderAttribute(objForm);
  }

  /**
   * Uses the edit class only when `id` is within range, the instance cell exists and it is
   * enabled; every other case renders the read class.
   */
  @Override
  protected void renderClass(FormInstance objForm) throws Exception {
    Writer resultForm = objForm.getRenderHtml();
    resultForm.write(" class=\"");
    this.renderCommonClass(objForm);
    if (id < objForm.getCell().length && objForm.getCell()[id] != null && objForm.getCell()[id].isEnabled()) {
      renderEditClass(objForm);
    } else {
      renderReadClass(objForm);
    }
    resultForm.write("\"");
  }

  /**
   * The name is also exposed as the element's title attribute.
   */
  @Override
  protected void setName(String name) {
    super.setName(name);
    this.attributes.put("title", name);
  }

}
