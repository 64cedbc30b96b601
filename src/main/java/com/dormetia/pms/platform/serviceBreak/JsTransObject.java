/*
 * Carries a success flag, a growing message text and any result value back to a caller; addMsg
 * appends text and makes a new buffer first if the current one is null.
 */
package com.dormetia.pms.platform.serviceBreak;

import com.dormetia.pms.platform.base.BaseClass;

public class JsTransObject extends BaseClass {

	private static final long serialVersionUID = 1L;

	private boolean success = false;

	private StringBuffer msg = new StringBuffer(256);

	private Object value;

	public void addMsg(String msg) {
		if (this.msg == null) {
			this.msg = new StringBuffer(128);
		}
		this.msg.append(msg);
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

}
