/*
 * Plain holder for a timer's id, name and function text, with one getter and one setter per field
 * and no other logic. Unlike the other records here, it extends nothing and does not implement
 * Serializable.
 */
package com.dormetia.pms.platform.timeManager.po;

/**
 * 定时器（JXD7_XT_TIMER）
 */
public class TimerPO {
	private String timerId;
	private String timerName;
	private String timerFunction;

	public String getTimerId() {
		return timerId;
	}

	public void setTimerId(String timerId) {
		this.timerId = timerId;
	}

	public String getTimerName() {
		return timerName;
	}

	public void setTimerName(String timerName) {
		this.timerName = timerName;
	}

	public String getTimerFunction() {
		return timerFunction;
	}

	public void setTimerFunction(String timerFunction) {
		this.timerFunction = timerFunction;
	}
}
