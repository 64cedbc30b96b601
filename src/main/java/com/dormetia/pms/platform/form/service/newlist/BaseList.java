/*
 * List cell that renders as a div and emits the JavaScript that builds its client object. setData
 * loads the CellBean, derives the id, style, class and modify time, picks the list type from the
 * assist info and creates an empty DataSet. renderScriptObject and renderEvent then register
 * script fragments on the FormInstance, keyed by the cell id, reading what setData filled in, so
 * setData runs first. listPager separately builds the pager footer markup as a Dom tree.
 */
package com.dormetia.pms.platform.form.service.newlist;

import com.dormetia.pms.platform.data.DataSet;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.CommonCell;
import com.dormetia.pms.platform.form.service.cell.Dom;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.DateTool;

public class BaseList extends CommonCell {
	private static final long serialVersionUID = 1L;
	/**
	 * Package-visible and replaced with a new empty DataSet on each non-null setData;
	 * renderScriptObject serializes it to JSON inside the client object.
	 */
	DataSet dataSet;
	/**
	 * Defaults to baselist and becomes IrregularList only when the assist info says so;
	 * renderScriptObject compares it to choose the client class.
	 */
	private String listType = "baselist";
	
	public BaseList(Form pattern) {
		super(pattern);
		tagName = "div";
	}

	/**
	 * A null model returns at once, leaving id, styles, list type and dataSet as they were.
	 */
	public void setData(CellBean model) throws Exception {
		if (model == null)
			return;
		super.setData(model);
		// Reads the cell id from data after super.setData; with data.cellId 7 the element id
		// becomes cellPrefix followed by 7.
		id = data.cellId;
		setCellId(cellPrefix + id);
		// 样式
		setStyle();
		// 样式类
		setClassName();
		// 修改时间
		if (data.createDate != null && data.createDate.length() != 0) {
			// Parsed only when createDate is non-null and non-empty; otherwise modifyTime keeps
			// its earlier value.
			modifyTime = DateTool.parseDate(data.createDate);
		}
		// 解析辅助信息为typelist
		try {
			// Expects an array whose first element is itself an array; if that inner array's first
			// value is the string 1, the irregular list is chosen. Any parse, cast or index
			// failure is caught and ignored, so listType stays as it was.
			Object[] assitarray = (Object[]) BeanTool.parse(model.assitInfo);
			String typelist = (String) ((Object[]) assitarray[0])[0];
			if ("1".equals(typelist))
				listType = "IrregularList";

		} catch (Exception e) {
		}

		// This base entry is what the baselist branch of renderScriptObject sends to the client as
		// className.
		classNames.put("base", "baselist");
		// 设置DataSet
		dataSet = new DataSet();
	}

	public void render(FormInstance form) throws Exception {
		super.render(form);
	}

	/**
	 * Both branches add a constructor call under form_obj_cell_<id> and an onBeforeCreate call
	 * under form_obj_cell_<id>_show; the irregular one passes width and height where the base one
	 * passes className. For id 3 the first fragment begins defaultForm.addChild(new
	 * ...({id:3,tagId:document.getElementById("cellId3").
	 */
	protected void renderScriptObject(FormInstance h_form) {
		if (listType.equals("IrregularList")) {
			StringBuffer result = new StringBuffer(1024);
			String strClassName = "com.dormetia.pms.platform.form.cell.IrregularList";
			// 创建‘form_obj_cellxxx’对象
			result.append("defaultForm.addChild(new ").append(strClassName)
					.append("({id:").append(id);
			result.append(",tagId:")
					.append("document.getElementById(\"cellId" + id + "\")")
					.append("");

			result.append(",needSave:").append(isNeedSave());
			// The limit key is written only when the form has a cell array, id lies inside it and
			// that slot is not null; otherwise the client object gets no limit.
			if (h_form.getCell() != null && id < h_form.getCell().length
					&& h_form.getCell()[id] != null) {
				result.append(",limit:");
				result.append(h_form.getCell()[id].getLimit());
			}
			result.append(",divId:").append(data.areaId);
			result.append(",width:").append(data.width);
			result.append(",height:").append(data.height);
			result.append(",userDefinfo:");
			result.append(BeanTool.toJsonObject(userDefinfo));
			result.append(",dataSet:");
			result.append(BeanTool.toJsonObject(dataSet));
			result.append("}));\n");
			h_form.addScript("form_obj_cell_" + id, result.toString());
			result.setLength(0);
			// 调用事件
			result.append("defaultForm.getCellById(").append(id).append(")");
			result.append(".").append("invokeEvent").append("(\"")
					.append("onBeforeCreate").append("\");\n");
			h_form.addScript("form_obj_cell_" + id + "_show", result
					.toString());
		} else {
			StringBuffer result = new StringBuffer(1024);
			// 创建‘form_obj_cellxxx’对象
			String strClassName = "com.dormetia.pms.platform.form.cell.BaseList";
			result.append("defaultForm.addChild(new ").append(strClassName)
					.append("({id:").append(id);
			result.append(",tagId:")
					.append("document.getElementById(\"cellId" + id + "\")")
					.append("");

			result.append(",needSave:").append(isNeedSave());
			if (h_form.getCell() != null && id < h_form.getCell().length
					&& h_form.getCell()[id] != null) {
				result.append(",limit:");
				result.append(h_form.getCell()[id].getLimit());
			}
			result.append(",divId:").append(data.areaId);
			result.append(",className:").append(
					BeanTool.toJsonObject(classNames.get("base")));
			result.append(",userDefinfo:");
			result.append(BeanTool.toJsonObject(userDefinfo));
			result.append(",dataSet:");
			result.append(BeanTool.toJsonObject(dataSet));
			result.append("}));\n");
			h_form.addScript("form_obj_cell_" + id, result.toString());
			result.setLength(0);
			// 调用事件
			result.append("defaultForm.getCellById(").append(id).append(")");
			result.append(".").append("invokeEvent").append("(\"")
					.append("onBeforeCreate").append("\");\n");
			h_form.addScript("form_obj_cell_" + id + "_show", result
					.toString());
		}
	}

	/**
	 * Emits nothing when id is not below the cell array length; otherwise it joins the scripts of
	 * each non-null event in the first MAXEVENT slots, all with the same sender, and registers
	 * them, possibly as an empty string, under form_obj_cell_<id>_event.
	 */
	protected void renderEvent(FormInstance form) {
		if (id < form.getCell().length) {
			String sender = "defaultForm.getCellById(" + id + ")";
			StringBuffer sb = new StringBuffer(128);
			for (int i = 0; i < MAXEVENT; i++) {
				if (events[i] != null)
					sb.append(events[i].toString(sender));
			}
			form.addScript("form_obj_cell_" + id + "_" + "event", sb.toString());
		}
	}

	/**
	 * Left empty, so this cell writes no body markup of its own here.
	 */
	public void renderBody(FormInstance form) throws Exception {
	}

	/**
	 * Builds and returns, without attaching it anywhere, a footer div holding one table row:
	 * first, previous, next and last page links, a go-to-page input, and page index, page count
	 * and row count slots. With a cellId of c3 the ids are c3_foot, c3_foot_table, c3first and
	 * c3pageCount.
	 */
	public Dom listPager() {
		// div
		Dom div = new Dom("div");
		div.setId(cellId + "_foot");
		div.addClass("", "listpage");
		div.addStyle("overflow", "hidden");
		div.setWidth("100%");
		// table
		Dom table = new Dom("table");
		div.appendChild(table);
		table.setWidth("100%");
		table.add("cellPadding", "0");// 单元格内边距
		table.add("CELLSPACING", "0");// 单元格间的间距
		table.add("border", "0");// 边框
		table.setId(cellId + "_foot_table");
		// tr
		Dom tr = new Dom("tr");
		table.appendChild(tr);
		// td
		Dom td = new Dom("td");
		tr.appendChild(td);
		td.setWidth("180px");
		// span
		Dom span = new Dom("span");
		td.appendChild(span);
		span.setId(cellId + "first");
		span.addStyle("text-decoration", "underline");
		span.setCellBody("首 页");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setId(cellId + "forward");
		span.addStyle("text-decoration", "underline");
		span.setCellBody("上一页");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setId(cellId + "next");
		span.addStyle("text-decoration", "underline");
		span.setCellBody("下一页");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setId(cellId + "last");
		span.addStyle("text-decoration", "underline");
		span.setCellBody("末 页");
		// td
		td = new Dom("td");
		tr.appendChild(td);
		td.setWidth("50px");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody("转到:第");
		// td
		td = new Dom("td");
		tr.appendChild(td);
		td.setWidth("34px");
		td.add("align", "left");
		td.add("padding-bottom", "6px");
		// input
		Dom input = new Dom("input");
		td.appendChild(input);
		input.addStyle("border", "1px solid #7fc6bc");
		input.addStyle("ime-mode", "disabled");
		input.setWidth("30px");
		input.setHeight("16px");
		// Paste, drag and context menu are blocked, so the box is filled only by keys that pass
		// SetIntInput; on change, turnTo is called on the script object named by cellId.
		input.on("keypress", "return SetIntInput(this, false)");
		input.on("keydown", "onkeyEnter()");
		input.on("paste", "return false");
		input.on("dragenter", "return false");
		input.on("dragstart", "return false");
		input.on("contextmenu", "return false");
		input.on("change", cellId + ".turnTo(this.value)");
		// td
		td = new Dom("td");
		tr.appendChild(td);
		td.setCellBody("<span>页</span>&nbsp;");
		// td
		td = new Dom("td");
		tr.appendChild(td);
		td.setWidth("210px");
		td.add("align", "right");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody("第");
		// span
		span = new Dom("span");
		td.appendChild(span);
		// The pageIndex, pageCount and rowsCount spans get an id but no text, unlike the label
		// spans around them.
		span.setId(cellId + "pageIndex");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody(" 页 共 ");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setId(cellId + "pageCount");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody(" 页 共 ");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setId(cellId + "rowsCount");
		// span
		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody(" 条");
		return div;
	}
}
