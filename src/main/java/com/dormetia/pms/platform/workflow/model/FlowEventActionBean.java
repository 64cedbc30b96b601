/*
 * Describes one call an event makes: a class name, a method name, an invoke-type code, an
 * exception flag and an argument list. The arguments arrive as a single string and are split into
 * a list when set.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.List;

public class FlowEventActionBean extends BaseClass {

  private static final long serialVersionUID = 1L;
  private String methodName; // 方法名称
  private String className; // 类名
  private int invokeType; // 调用方式
  private int exception; // 是否抛出异常
  private List args; // 参数集合

  public List getArgs() {
    return args;
  }

  /**
   * The setter takes a String while getArgs returns a List. StringTool.strToArray splits the
   * string, and each element is copied into a fresh list. If the split gives null or an empty
   * array, args becomes an empty list, never null. Until this setter runs, getArgs returns null.
   */
  public void setArgs(String args) {
    List list = new ArrayList();
    Object[] o = StringTool.strToArray(args);
    if (o != null && o.length > 0) {
      for (int i = 0; i < o.length; i++) {
        list.add(o[i]);
      }
    }
    this.args = list;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public int getException() {
    return exception;
  }

  public void setException(int exception) {
    this.exception = exception;
  }

  public int getInvokeType() {
    return invokeType;
  }

  public void setInvokeType(int invokeType) {
    this.invokeType = invokeType;
  }

  public String getMethodName() {
    return methodName;
  }

  public void setMethodName(String methodName) {
    this.methodName = methodName;
  }

}
