/*
 * A flattened row that combines one template cell, one of its events, one action on that event and
 * one parameter of that action. A list of these rows can therefore describe a cell's event
 * handling, with rows for the same cellId and eventId told apart by actionOrder and then
 * paramOrder. Nothing in this class groups the rows back into events, actions and parameters.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;

/**
 * 模版单元格事件动作（单元格-事件-动作-参数一行）
 */
public class CellActionBean extends BaseClass {
	private static final long serialVersionUID = 1L;
	/**
	 * The cell, event and action-order fields repeat on every parameter row that belongs to the
	 * same action.
	 */
	private int cellId;
	private int eventId;
	private String eventCode;
	private int actionOrder;
	/**
	 * id, code and name sit between the action order and the parameter fields, and they mirror the
	 * id, code and name of ActionBean.
	 */
	private String id;
	private String code;
	private String name;
	/**
	 * paramOrder, paramId, paramName, paramValue, paramType, defaultValue and description hold the
	 * parameter part of the row. The int fields read 0 when not set.
	 */
	private int paramOrder;
	private String paramId;
	private String paramName;
	private String paramValue;
	private int paramType;
	private String defaultValue;
	private String description;

	public int getCellId() {
		return cellId;
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public int getActionOrder() {
		return actionOrder;
	}

	public void setActionOrder(int actionOrder) {
		this.actionOrder = actionOrder;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParamOrder() {
		return paramOrder;
	}

	public void setParamOrder(int paramOrder) {
		this.paramOrder = paramOrder;
	}

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
