// Stand-in for the hussar mobile framework's response holder (com.dormetia.hussar.mobile.base.bo.MobileResponseBo):
// the message a mobile call returns to the app.
package com.dormetia.hussar.mobile.base.bo;

public class MobileResponseBo {
	private String msg;

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
