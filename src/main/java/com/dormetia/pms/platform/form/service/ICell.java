/*
 * Declares what a form cell provides: loading its definition from a CellBean, attaching events,
 * and setting defaults for a FormInstance. It also covers saving data, and rendering in two
 * passes, render and renderAfterEnd. Finally, it exposes the cell's id, type, limit, fields,
 * attributes and controls, and creates the FormCell that holds per-instance state.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ICell {
	void setData(CellBean data) throws Exception;
	
	void addEvent(final CellActionBean action);
	
	void addEvent(final String eventCode, final String action);
	
	void setDefault(FormInstance sheet);
	
	void noRender();
	
	void save(final FormInstance sheet, final List datas);
	
	void saveCell(final FormInstance sheet, final List datas, int cellId);
	
	void render(final FormInstance sheet) throws Exception;
	
	void renderAfterEnd(final FormInstance sheet) throws Exception;
	
	int getId();
	
	int getCellType();
	
	int getLimit();
	
	String getValueField();
	
	String getTextField();
	
	String getCellName();
	
	String getText(final FormCell obj);
	
	String getValue(final FormCell obj);
	
	String[] getLimitInfoArray();
	
	int getDefaultValueTime();
	
	String getChildPosition();
	
	List getControls();
	
	ArrayList getEventForMobile();
	
	Map getAttributes();
	
	FormCell createCellInstance();
	
}
