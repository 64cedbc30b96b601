/*
 * Holds one row of the class/method list. isBlack and isWhite test status against 1 and 2, so
 * status 0, the default, or any other number counts as neither.
 */
package com.dormetia.pms.platform.serviceBreak.po;

import java.io.Serializable;

/**
 * 可调用方法的黑白名单（jxd7_xt_classmethodlist）：status 0新登记 1黑名单 2白名单
 */
public class ClassMethodPo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String className;
	private String methodName;
	/**
	 * An int defaulting to 0, which the class comment calls newly registered.
	 */
	private int status;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * True only for status 1.
	 */
	public boolean isBlack() {
		return status == 1;
	}

	/**
	 * True only for status 2.
	 */
	public boolean isWhite() {
		return status == 2;
	}
}
