/*
 * Holder for an event, pairing its numeric eventId with eventCode and eventName. The same id and
 * code fields also appear on CellActionBean rows, so they can be used to match those rows to an
 * event.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 事件（JXD7_PM_EVENT）
 */
public class CellEventBean extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String eventCode;
	private String eventName;
	private int eventId;

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
}
