/*
 * Holds one flow condition as a name, an operand type, a comparison type and two operands stored
 * as strings.
 */
package com.dormetia.pms.platform.workflow.model;

/**
 * 流程条件 JXD7_WF_CONDITION
 */
public class FlowConditionBean {

  private int id;
  private String name;
  /** 运算对象类型 **/
  private int type;
  /** 比较类型 **/
  private int compareType;
  /**
   * Both operands are kept as raw strings; the type and compareType fields decide how they are
   * compared.
   */
  private String operandLeft;
  private String operandRight;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getCompareType() {
    return compareType;
  }

  public void setCompareType(int compareType) {
    this.compareType = compareType;
  }

  public String getOperandLeft() {
    return operandLeft;
  }

  public void setOperandLeft(String operandLeft) {
    this.operandLeft = operandLeft;
  }

  public String getOperandRight() {
    return operandRight;
  }

  public void setOperandRight(String operandRight) {
    this.operandRight = operandRight;
  }
}
