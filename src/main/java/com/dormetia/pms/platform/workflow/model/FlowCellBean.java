/*
 * Mutable record for one element of a flow diagram: a cell id, a type code, up to three x/y
 * points, a waypoint string, a label, a status id and drawing style (line width, text colour,
 * border colour, font). The CELLTYPE_ constants give the codes that cellType is meant to hold.
 * Each accessor only reads or writes its field.
 */
package com.dormetia.pms.platform.workflow.model;

public class FlowCellBean {

  /**
   * The codes group by their high byte: 0x01xx for the two connection lines, 0x02xx for flow
   * nodes, and 0x03xx for drawing shapes. For example, CELLTYPE_START is 0x0201, which is 513 in
   * decimal.
   */
  public static final int CELLTYPE_COMMON = 0x0200; // 一般节点
  public static final int CELLTYPE_START = 0x0201; // 工作流开始节点
  public static final int CELLTYPE_END = 0x0202; // 工作流结束节点
  public static final int CELLTYPE_AUTO = 0x0207; // 自动节点
  public static final int CELLTYPE_CHILD = 0x0208; // 子流程节点
  public static final int CELLTYPE_TRANS = 0x0100; // 发送连线
  public static final int CELLTYPE_UNTRANS = 0x0101; // 回退连线
  public static final int CELLTYPE_STATICTEXT = 0x0302; //静态文本
  public static final int CELLTYPE_RECT = 0X0301; //矩形
  public static final int CELLTYPE_LINE = 0x0303; //直线

  /**
   * The int fields from here to flowStatusId start at -1, and wayPoint and cellLabel start at "",
   * so a -1 shows that a value was never set. lineWidth instead starts at 0, and textcolor,
   * bordercolor and font start at null.
   */
  private int flowCellid = -1;
  private int x1 = -1;
  private int x2 = -1;
  private int y1 = -1;
  private int y2 = -1;
  private int x3 = -1;
  private int y3 = -1;
  /**
   * Kept as an opaque string; nothing in this class parses or checks it.
   */
  private String wayPoint = "";
  /**
   * Meant to hold one of the CELLTYPE_ constants, but setCellType stores any int as given.
   */
  private int cellType = -1;
  private String cellLabel = "";
  private int flowStatusId = -1;
  private int lineWidth;//线宽  控制图形的线宽
  private String textcolor; //文本字体颜色
  private String bordercolor; //边框颜色
  private String font; //静态文本字体信息

  public int getFlowStatusId() {
    return flowStatusId;
  }

  public void setFlowStatusId(int flowStatusId) {
    this.flowStatusId = flowStatusId;
  }

  public int getFlowCellid() {
    return flowCellid;
  }

  public void setFlowCellid(int flowCellid) {
    this.flowCellid = flowCellid;
  }

  public String getWayPoint() {
    return wayPoint;
  }

  public void setWayPoint(String wayPoint) {
    this.wayPoint = wayPoint;
  }

  public int getX1() {
    return x1;
  }

  public void setX1(int x1) {
    this.x1 = x1;
  }

  public int getX2() {
    return x2;
  }

  public void setX2(int x2) {
    this.x2 = x2;
  }

  public int getY1() {
    return y1;
  }

  public void setY1(int y1) {
    this.y1 = y1;
  }

  public int getY2() {
    return y2;
  }

  public void setY2(int y2) {
    this.y2 = y2;
  }

  public int getCellType() {
    return cellType;
  }

  public void setCellType(int cellType) {
    this.cellType = cellType;
  }

  public String getCellLabel() {
    return cellLabel;
  }

  public void setCellLabel(String cellLabel) {
    this.cellLabel = cellLabel;
  }

  public int getX3() {
    return x3;
  }

  public void setX3(int x3) {
    this.x3 = x3;
  }

  public int getY3() {
    return y3;
  }

  public void setY3(int y3) {
    this.y3 = y3;
  }

  public String getBordercolor() {
	return bordercolor;
	}

  public void setBordercolor(String bordercolor) {
	this.bordercolor = bordercolor;
	}

  public String getFont() {
	return font;
	}

  public void setFont(String font) {
	this.font = font;
	}

  public int getLineWidth() {
	return lineWidth;
	}

  public void setLineWidth(int lineWidth) {
	this.lineWidth = lineWidth;
	}

  public String getTextcolor() {
    return textcolor;
    }

  public void setTextcolor(String textcolor) {
    this.textcolor = textcolor;
    }
}
