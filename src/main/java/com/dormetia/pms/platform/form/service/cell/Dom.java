/*
 * Builds an HTML element tree in memory and writes it out as markup. Attributes, inline style
 * entries and class names are kept in sorted maps, so they render in key order, not insertion
 * order. The id, size, position, tab-index and visibility setters store the field and also write
 * the matching attribute or style entry, so later rendering reflects them. `render` writes the
 * opening tag, then each child in the order appended, then `cellBody`, then the closing tag unless
 * the tag is self-closing. Values are written exactly as stored.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.form.SheetConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Dom extends BaseClass {
  private static final long serialVersionUID = 1L;

  /**
   * id,供页面上程序脚本查找对象
   */
  protected String id;

  protected String tagName = null;

  /**
   * Raw text appended after the child elements and before any closing tag.
   */
  protected String cellBody = "";

  protected String position = SheetConstants.CELL.DEFAULTVALUE.POSITION_2;

  protected int top = 0;

  protected int left = 0;

  protected String width;

  protected String height;

  protected int tabindex = 0;

  protected boolean visible = true;

  /**
   * Attribute name to value; a repeated name overwrites the earlier value, and the TreeMap makes
   * output follow alphabetical key order.
   */
  protected TreeMap attributes = null;

  protected TreeMap style = null;

  /**
   * Only the values are written into the class attribute; the key exists so a caller can remove
   * one class later by name.
   */
  protected TreeMap classNames = null;

  /**
   * Child nodes rendered in insertion order; each element is cast to `Dom` during rendering, so
   * any other type throws `ClassCastException`.
   */
  protected List controls = null;

  /**
   * All maps and the child list are created here, so every other constructor must chain to this
   * one; `tagName` stays null until set, and a null name renders as "<null".
   */
  public Dom() {
    super();
    style = new TreeMap();
    classNames = new TreeMap();
    controls = new ArrayList();
    attributes = new TreeMap();
  }

  public Dom(String tagType) {
    this();
    tagName = tagType;
  }

  public void add(String attName, String attValue) {
    attributes.put(attName, attValue);
  }

  public void remove(String attName) {
    attributes.remove(attName);
  }

  /**
   * Stores an event handler as an attribute named "on" plus the event, e.g. `on("click", "f()")`
   * yields `onclick="f()"`.
   */
  public void on(String evenName, String fun) {
    add("on" + evenName, fun);
  }

  public void un(String evenName) {
    remove("on" + evenName);
  }

  public void addStyle(String attName, String attValue) {
    style.put(attName, attValue);
  }

  public void removeStyle(String attName) {
    style.remove(attName);
  }

  public void addClass(String attName, String attValue) {
    classNames.put(attName, attValue);
  }

  public void removeClass(String attName) {
    classNames.remove(attName);
  }

  public void appendChild(Dom node) {
    this.controls.add(node);
  }

  /**
   * For INPUT or IMG the tag ends with "/>" and no closing tag is written, while children and
   * `cellBody` are still appended after it.
   */
  public void render(StringBuffer container) {
    container.append("<");
    container.append(tagName);
    renderAttribute(container);
    // 根据元素的类型，闭合元素；如果是自闭合元素'IMG'、'INPUT'等等
    if (isNeedClose()) {
      container.append(">");
    } else {
      container.append("/>");
    }

    for (int i = 0; i < controls.size(); i++) {
      container.append("\n");
      Dom control = (Dom) controls.get(i);
      control.render(container);
    }

    container.append(this.cellBody);
    if (isNeedClose()) {
      container.append("</");
      container.append(tagName);
      container.append(">");
    }

  }

  /**
   * Writes plain attributes first, then the style attribute, then the class attribute, each
   * prefixed by a space.
   */
  protected void renderAttribute(StringBuffer container) {
    Iterator iter = attributes.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      container.append(" ").append(entry.getKey());
      container.append("=\"");
      container.append(entry.getValue());
      container.append("\"");
    }
    renderStyle(container);
    renderClass(container);
  }

  /**
   * Writes nothing when empty; e.g. {height=20, width=100} yields ` style="height:20;width:100;"`.
   */
  protected void renderStyle(StringBuffer container) {
    if (this.style.size() <= 0) {
      return;
    }
    container.append(" style=\"");
    Iterator iter = this.style.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      container.append(entry.getKey());
      container.append(":");
      container.append(entry.getValue());
      container.append(";");
    }
    container.append("\"");
  }

  /**
   * Each value gets a leading space, so values x and y yield ` class=" x y"`.
   */
  protected void renderClass(StringBuffer container) {
    if (this.classNames.size() <= 0) {
      return;
    }
    container.append(" class=\"");
    Iterator iter = this.classNames.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      container.append(" ");
      container.append(entry.getValue());
    }
    container.append("\"");
  }

  /**
   * GET: cellBody
   * 
   * @return cellBody;
   */
  public String getCellBody() {
    return cellBody;
  }

  /**
   * set: cellBody
   * 
   * @param cellBody
   *          the cellBody to set
   */
  public void setCellBody(String cellBody) {
    this.cellBody = cellBody;
  }

  /**
   * GET: height
   * 
   * @return height;
   */
  public String getHeight() {
    return height;
  }

  /**
   * set: height
   * 
   * @param height
   *          the height to set
   */
  public void setHeight(String height) {
    this.height = height;
    // Also records the height as an inline style entry exactly as given, so it must carry its own
    // unit.
    addStyle("height", this.height);
  }

  /**
   * GET: id
   * 
   * @return id;
   */
  public String getId() {
    return id;
  }

  /**
   * set: id
   * 
   * @param id
   *          the id to set
   */
  public void setId(String id) {
    this.id = id;
    this.add("id", this.id);
  }

  /**
   * GET: left
   * 
   * @return left;
   */
  public int getLeft() {
    return left;
  }

  /**
   * set: left
   * 
   * @param left
   *          the left to set
   */
  public void setLeft(int left) {
    this.left = left;
    // The integer is written without a unit: `setLeft(10)` stores "left:10". `setTop` behaves the
    // same way.
    addStyle("left", this.left + "");
  }

  /**
   * GET: position
   * 
   * @return position;
   */
  public String getPosition() {
    return position;
  }

  /**
   * set: position
   * 
   * @param position
   *          the position to set
   */
  public void setPosition(String position) {
    this.position = position;
    addStyle("position", this.position);
  }

  /**
   * GET: tabindex
   * 
   * @return tabindex;
   */
  public int getTabindex() {
    return tabindex;
  }

  /**
   * set: tabindex
   * 
   * @param tabindex
   *          the tabindex to set
   */
  public void setTabindex(int tabindex) {
    this.tabindex = tabindex;
    add("tabindex", tabindex + "");
  }

  /**
   * GET: tagName
   * 
   * @return tagName;
   */
  public String getTagName() {
    return tagName;
  }

  /**
   * set: tagName
   * 
   * @param tagName
   *          the tagName to set
   */
  public void setTagName(String tagName) {
    this.tagName = tagName;
  }

  /**
   * GET: top
   * 
   * @return top;
   */
  public int getTop() {
    return top;
  }

  /**
   * set: top
   * 
   * @param top
   *          the top to set
   */
  public void setTop(int top) {
    this.top = top;
    addStyle("top", this.top + "");
  }

  /**
   * GET: visible
   * 
   * @return visible;
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * set: visible
   * 
   * @param visible
   *          the visible to set
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
    // Always writes a display entry; `true` sets "inline" rather than removing the entry.
    addStyle("display", visible ? "inline" : "none");
  }

  /**
   * GET: width
   * 
   * @return width;
   */
  public String getWidth() {
    return width;
  }

  /**
   * set: width
   * 
   * @param width
   *          the width to set
   */
  public void setWidth(String width) {
    this.width = width;
    addStyle("width", width);
  }

  /**
   * Case-insensitive, so "input" and "Img" are also treated as self-closing.
   */
  public boolean isNeedClose() {
    if ("INPUT".equalsIgnoreCase(this.tagName)) {
      return false;
    }
    if ("IMG".equalsIgnoreCase(this.tagName)) {
      return false;
    }
    return true;
  }

  /**
   * Keeps only the text after the last dot of the class name; for `java.lang.String` this stores
   * cet="String", and a nested class keeps its "Outer$Inner" form.
   */
  public void addCet(Class obj) {
    String str = obj.getName();
    int index = str.lastIndexOf(".") + 1;
    str = str.substring(index);
    add("cet", str);
  }
}
