/*
 * Holds the position, size, text, line width, colour and CSS classes of one custom shape drawn on
 * a flow diagram.
 */
package com.dormetia.pms.platform.workflow.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 流程图上的自定义图形(矩形/标签/直线)
 */
public class FlowDomBean {

  /**
   * Position and size are plain integers, and this class applies no unit or range check.
   */
  private int left;
  private int top;
  private int width;
  private int height;
  private String innerText;
  private int lineWidth;
  /** FlowDomLabel/FlowDomLine/FlowDomRect **/
  private String domClassName;
  private String backgroundColor;
  /**
   * A raw list that collects CSS class names in the order they are added.
   */
  private List cssClassName = new ArrayList();

  public int getLeft() {
    return left;
  }

  public void setLeft(int left) {
    this.left = left;
  }

  public int getTop() {
    return top;
  }

  public void setTop(int top) {
    this.top = top;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public String getInnerText() {
    // Returns "" rather than null when no text was set.
    return innerText == null ? "" : innerText;
  }

  public void setInnerText(String innerText) {
    this.innerText = innerText;
  }

  public int getLineWidth() {
    return lineWidth;
  }

  public void setLineWidth(int lineWidth) {
    this.lineWidth = lineWidth;
  }

  public String getDomClassName() {
    return domClassName;
  }

  public void setDomClassName(String domClassName) {
    this.domClassName = domClassName;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public Collection getCssClassName() {
    // Returns the internal list itself, so changes made by callers change this object.
    return cssClassName;
  }

  public void addCssClassName(String className) {
    // Ignores null and empty names; duplicates are still added.
    if (className != null && className.length() > 0)
      cssClassName.add(className);
  }
}
