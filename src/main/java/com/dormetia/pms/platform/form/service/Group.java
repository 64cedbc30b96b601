/*
 * Represents a group element tagged "group" that mirrors a GroupBean into fields and attributes.
 * The id becomes cellId through SheetConstants.CELL.GROUP_PREFIX and is published as "id". The
 * type is published as "t" and the cell list string as "cells".
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.GroupBean;
import com.dormetia.pms.platform.form.service.cell.Cell;

public class Group extends Cell {
	private Form pattern = null;
	private String groupCells;
	private int type;

	public Group(Form pattern) {
		this.pattern = pattern;
		tagName = "group";
	}

	// getters
	public String getGroupCells() {
		return groupCells;
	}

	public Form getPattern() {
		return pattern;
	}

	public int getType() {
		return type;
	}

	// setters

	public void setData(GroupBean model) {
		// A null bean leaves the group and its attributes unchanged.
		if (model == null)
			return;
		id = model.id;
		cellId = SheetConstants.CELL.GROUP_PREFIX + id;
		attributes.put("id", cellId);
		setName(model.name);
		setType(model.type);
		setGroupCells(model.groupCells);
	}

	protected void setGroupCells(String groupCells) {
		this.groupCells = groupCells;
		attributes.put("cells", groupCells);
	}

	protected void setType(int type) {
		this.type = type;
		attributes.put("t", String.valueOf(type));
	}
}
