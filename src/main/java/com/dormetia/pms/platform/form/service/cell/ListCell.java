/*
 * Turns a form cell's stored settings into a paged list on the page. setData reads the list scheme
 * id, CSS classes and scroll-bar mode from the cell's assitInfo array. render then resolves a
 * ListStyle, writes the container HTML through listContent, and registers a script that builds the
 * client-side grid object through renderScriptObject. The static getListData overloads check the
 * caller's filter with CheckClient and build a ListStyle through initListStyle. initListStyle
 * stacks filters from the request, data-permission settings, EditGrid conditions and limit ids,
 * then sets sort order and paging. getData builds the HTML of one table row from a row map.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.GlobalSql;
import com.dormetia.hussar.core.permit72.IPermitCtrl;
import com.dormetia.hussar.core.permit72.service.support.PermitCtrl;
import com.dormetia.pms.platform.Limit.service.Limit;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.ListMap;
import com.dormetia.pms.platform.form.dao.DataConst;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.EditGridData;
import com.dormetia.pms.platform.form.model.ListStyleColumnData;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * 列表显示对象
 **/
public class ListCell extends CommonCell {

	/**
	 * Used by render when no list scheme is found and by initListStyle when the request filter
	 * cannot be parsed as a map.
	 */
	private static Logger log = Logger.getLogger(ListCell.class);

	private static final long serialVersionUID = 1L;

	/**
	 * List scheme id, taken from assitInfo[0] in setData. render uses it only when the request has
	 * no listStyleID parameter.
	 */
	private String styleId; // 方案id

	/**
	 * Applied to the outer, head and data containers and tables. setData strips a trailing " td"
	 * from it.
	 */
	private String mainCss = "mainCss"; // 主class

	/**
	 * setData makes sure it ends with " td". If it contains the substring "nohead", listContent
	 * hides the head div and shrinks the data header row.
	 */
	private String headCss = "headCss"; // 头部class

	/**
	 * getData puts it on rows whose row number is even. If it does not contain "rowCss", blank
	 * rows get a fixed height.
	 */
	private String rowCss = "rowCss"; // 偶数行class

	/**
	 * getData puts it on rows whose row number has a remainder of 1 when divided by 2.
	 */
	private String alterCss = "JTrowCss"; // 奇数行class

	/**
	 * Only the exact value "nopage" stops listContent from adding the pager and from reserving
	 * 20px of height for it.
	 */
	private String pagerCss = "pageCss"; // 分页样式

	/**
	 * Chooses the overflow rule of the data div: 0 is auto, 1 is no, 2 scrolls only horizontally,
	 * 3 scrolls only vertically. Any other value adds no overflow rule.
	 */
	private int scrollBarType;

	/** 构造方法 */
	public ListCell(Form pattern) {
		// After the parent constructor runs, the shared Form is marked as an old-version pattern,
		// so every ListCell built on it changes that Form.
		super(pattern);

		// 设置老版本的标记
		pattern.setOldPattern(true);

		// Makes the cell render as a div element.
		tagName = "div";
	}

	/**
	 * Copies the model into this cell. It must run before render, because render and the script it
	 * builds read cellId, styleId and the CSS fields set here.
	 */
	public void setData(CellBean model) throws Exception {
		// A null model leaves every field at its default, including a null styleId.
		if (model == null) {
			return;
		}
		super.setData(model);
		this.id = data.cellId;
		// cellId is the cell prefix followed by the numeric id. The generated HTML ids and the
		// JavaScript variable name are built from it.
		setCellId(this.cellPrefix + id);
		setStyle();
		setClassName();

		// modifyTime is set only for a non-empty createDate. Otherwise it keeps whatever value it
		// already had.
		if (data.createDate != null && data.createDate.length() != 0) {
			modifyTime = DateTool.parseDate(data.createDate);
		}

		// 设置扩展属性
		// assitInfo的格式为：{"列表显示方案id","主属性","表头属性","偶数行属性","奇数行属性","页码属性","滚动条类型"}
		String[] assitInfo = (String[]) StringTool.strToArray(model.assitInfo);

		// If assitInfo is missing or cannot be parsed, every CSS field keeps its default and
		// styleId stays null.
		if (assitInfo != null) {
			// 显示方案
			int len = assitInfo.length;
			// An empty array falls back to a fixed default scheme id. Each later slot is read only
			// when the array is long enough, so a shorter array keeps the defaults for the
			// remaining fields.
			if (len > 0) {
				this.styleId = assitInfo[0];
			} else {
				this.styleId = "DCFFE842-2D04-4E5F-A477-361E854D63CD"; // 默认列表的方案
			}
			// div
			if (len > 1) {
				this.mainCss = assitInfo[1];
				// The check ignores case. For example "listMain TD" becomes "listMain", because
				// the main class goes on containers rather than on cells.
				if (this.mainCss != null && this.mainCss.toLowerCase().endsWith(" td")) {
					this.mainCss = this.mainCss.substring(0, this.mainCss.length() - 3);
				}
			}

			// 表头
			if (len > 2) {
				this.headCss = assitInfo[2];
				// Appends " td" unless the value already ends with it, so "headBlue" becomes
				// "headBlue td". The same rule applies to the row, alternate-row and pager classes
				// below.
				if (this.headCss != null && !this.headCss.toLowerCase().endsWith(" td")) {
					this.headCss += " td";
				}
			}

			// 偶数行
			if (len > 3) {
				this.rowCss = assitInfo[3];
				if (this.rowCss != null && !this.rowCss.toLowerCase().endsWith(" td")) {
					this.rowCss += " td";
				}
			}

			// 奇数行
			if (len > 4) {
				this.alterCss = assitInfo[4];
				if (this.alterCss != null && !this.alterCss.toLowerCase().endsWith(" td")) {
					this.alterCss += " td";
				}
			}

			// 页码
			if (len > 5) {
				this.pagerCss = assitInfo[5];
				if (this.pagerCss != null && !this.pagerCss.toLowerCase().endsWith(" td")) {
					this.pagerCss += " td";
				}
			}

			// 滚动条
			if (len > 6) {
				// A seventh element that is not numeric throws NumberFormatException, and the
				// exception leaves setData.
				this.scrollBarType = Integer.parseInt(assitInfo[6]);
			}
		}
	}

	/** 抽象方法的实现，生成HTML */
	public void render(FormInstance formInstance) throws Exception {
		// 列表显示方案
		Context context = Global.getContext();
		// A listStyleID request parameter overrides the scheme stored in the cell.
		String listStyleID = context.getParameter("listStyleID");
		// 如果地址没带显示方案id则使用数据库默认的
		if (StringTool.isEmpty(listStyleID)) {
			listStyleID = this.styleId;
		}
		// Called with no order or filter, page 1, loadData false and the default page size (-1).
		// Loading is therefore decided by the isLoadData flag just below, not by initListStyle.
		ListStyle listStyle = initListStyle(formInstance, this, listStyleID, null, null, 1, false, -1);
		if (listStyle != null) {
			if (listStyle.isLoadData()) {
				listStyle.getData(formInstance);
			} else {
				listStyle.emptyData();
			}
			EditGridData editGridData = new EditGridData(this, formInstance);

			// 查看是否存在操作权
			Object[] jsonLimit = StringTool.strToArray(this.getLimitInfo());

			List limitOfFields = new ArrayList();
			// For each limit id, a non-null SQL from Limit.getLimitSql means initListStyle already
			// applied it as a filter. Only ids that return null are collected, and their field
			// data is sent to the client instead.
			if (jsonLimit != null) {
				// 不是表间权，希望前台能够直接处理
				for (int i = 0; i < jsonLimit.length; i++) {
					String oneLimitId = (String) jsonLimit[i];
					String limitSql = Limit.getLimitSql(oneLimitId, null);
					if (limitSql == null) {
						// 仅当limitSql为null的情况，是表间权，才交给前台处理。
						// 如果有返回值，说明是本表的权限，或者是父子表间权，已经处理了
						limitOfFields.add(oneLimitId);
					}
				}
			}
			List fieldsInLimit = null;
			// fieldsInLimit stays null when no limit id needs client-side handling, and
			// renderScriptObject then skips that step.
			if (limitOfFields.size() > 0) {
				// 有需要处理的权限，详细信息交给前台处理，后台只换回权限id就行了
				String[] temp = new String[limitOfFields.size()];
				limitOfFields.toArray(temp);
				fieldsInLimit = Limit.getLimitData(temp, null);
			}
			editGridData.setFieldMeansDB(listStyle.getStyleId(), listStyle.getColumnData());
			// The container HTML is written before the script is registered. The script finds the
			// container through the "_divAll" id that listContent sets.
			listContent(listStyle, formInstance);
			renderScriptObject(listStyle, editGridData, fieldsInLimit, formInstance);
		} else {
			// With no scheme, an empty container and a grid script with null style and data are
			// still produced, so the page keeps a valid object for this cell.
			log.warn("列表显示方案获取为空：" + listStyleID);
			listContent(null, formInstance);
			renderScriptObject(null, null, null, formInstance);
		}
	}

	/**
	 * Builds the JavaScript for this cell and registers it with the form under "form_obj_cell_"
	 * plus the id. The steps run in a fixed order: construct, setReadOnly, addChild, events,
	 * initCell, applyConfig, setEditGridData, show, then the read-only column calls.
	 */
	protected void renderScriptObject(ListStyle listStyle, EditGridData editGridData, List fieldsInLimit,
			FormInstance form) {
		boolean readOnly = false;

		FormCell formCell;
		// Uses the instance's FormCell at this id when there is one. Otherwise it uses a new
		// FormCell built from the id.
		if (form.getCell() != null && this.id < form.getCell().length && form.getCell()[this.id] != null) {
			formCell = form.getCell()[this.id];
		} else {
			formCell = new FormCell(this.id);
		}

		// 是否只读
		if (!formCell.isEnabled()) {
			readOnly = true;
		}
		StringBuffer result = new StringBuffer(1024);
		String strClassName = "com.dormetia.pms.platform.form.cell.EditGrid";
		// Emits "var <cellId> = new <EditGrid class>({id:<id>," followed by the options appended
		// below. The closing "});" is appended later.
		result.append("var ").append(this.cellId).append(" = new ").append(strClassName).append("({id:"). // 传入id
		append(this.id).append(",");
		// 传入是否需要保存
		result.append("needSave:").append(isNeedSave());
		// The limit option is included only when the instance has a FormCell for this id.
		if (form.getCell() != null && this.id < form.getCell().length && form.getCell()[this.id] != null) {
			result.append(",limit:");
			result.append(form.getCell()[this.id].getLimit());
		}
		result.append(",divId:").append(this.data.areaId);
		// Both flags fall back to false when there is no list scheme.
		result.append(",isAutoHeight:").append(listStyle != null ? listStyle.getIsAutoHeight() : false);
		result.append(",isAllowPage:").append(listStyle != null && listStyle.isAllowPage());
		result.append(",tagId:");
		// tagId is sent as a DOM lookup expression rather than a string, and it must match the
		// "_divAll" id set in listContent.
		result.append("document.getElementById(\""). // 传入列表所在单元的标签对象
		append(this.cellId).append("_divAll\")");
		result.append(",userDefinfo:");
		// userDefinfo is JSON-escaped and wrapped in single quotes, so the client receives it as a
		// string.
		result.append("'").append(StringTool.toJson(this.userDefinfo)).append("'");
		// 增加只读样式，用于后台控制
		result.append(",cellReadOnlyCss:\"").append(this.data.readBkColorStyle).append("\"");
		result.append("});\n");

		// 是否只读
		result.append(this.cellId).append(".setReadOnly(").append(readOnly).append(");\n");

		// The object is added to defaultForm before the event script and before initCell, which
		// come next.
		result.append("defaultForm.addChild(").append(this.cellId).append(");\n");
		result.append(this.getEventScript(form));
		// 初始化
		result.append(this.cellId).append(".initCell('").append(this.cellId).append("');\n");

		// 配置
		ListMap config = new ListMap();
		config.put("cellName", this.data.cellName);

		// CSS设置
		config.put("mainCss", this.mainCss);
		config.put("headCss", this.headCss);
		config.put("rowCss", this.rowCss);
		config.put("alterCss", this.alterCss);
		config.put("pagerCss", this.pagerCss);

		// The whole ListStyle is serialized inside the config JSON together with the cell name and
		// the CSS classes.
		config.put("listStyle", listStyle);
		result.append(this.cellId).append(".applyConfig(").append(config.toJson()).append(");\n");
		// Null whenever there is no list scheme, so no grid data call is emitted in that case.
		if (editGridData != null) {
			result.append(this.cellId).append(".setEditGridData(").append(editGridData.toJsonString()).append(");\n");
		}
		result.append(this.cellId).append(".show();\n");

		// 只读字段的单元格样式
		// 非只读状态时
		if (listStyle != null) {
			// 如果该单元格为只读状态，则不需再设置其他字段的只读
			if (formCell.isVisible() && formCell.isEnabled()) {
				HashMap keys = formCell.getKeys();
				if (keys != null) {
					Iterator it = keys.entrySet().iterator();
					List columnList = new ArrayList();
					String currentStyleId = listStyle.getStyleId();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						// Each key is a String array, and keys of length 2 or less are skipped.
						// Element 2 holds the owning scheme id and element 3 holds the column id.
						String[] info = (String[]) entry.getKey();
						if (info == null || info.length <= 2) {
							continue;
						}
						// The value is parsed as an integer, and only 1 marks the column
						// read-only.
						int columnLimit = Integer.parseInt((String) entry.getValue());
						String columnOfStyleId = info[2];
						String columnId = info[3];

						// 只读
						if (columnLimit == 1) {
							// 该字段来自于当前panel
							if (columnOfStyleId == null || columnOfStyleId.equals(currentStyleId)) {
								columnList.add(columnId);
							}

						}
					}
					// 只读
					if (columnList.size() > 0) {
						// All matching column ids are sent in one setReadOnlyColByField call as a
						// JSON array.
						result.append(this.cellId).append(".setReadOnlyColByField(")
								.append(BeanTool.toJson(columnList)).append(");\n");
					}
				}
			}
		}

		// Each entry is parsed into an array of string arrays. Element 0 of each inner array is
		// skipped and the rest are field names, so an inner array [x, a, b] adds a and b.
		if (fieldsInLimit != null && fieldsInLimit.size() > 0) {
			// 获取父根据本表为父的子表权限
			List fieldsArray = new ArrayList();

			for (int i = 0; i < fieldsInLimit.size(); i++) {
				// 本表权限
				String fields = (String) fieldsInLimit.get(i);
				Object[] temp2 = StringTool.strToArray(fields);
				for (int j = 0; j < temp2.length; j++) {
					String[] temp3 = (String[]) temp2[j];
					for (int k = 1; k < temp3.length; k++) {
						// 本表权限列
						fieldsArray.add(temp3[k]);
					}
				}
			}

			result.append(this.cellId).append(".setReadOnlyColByField(");
			result.append(BeanTool.toJson(fieldsArray)).append(");\n");

		}

		// Adds one setReadOnlyColByField call per column of type 9 (attachment). The call uses the
		// column's alias name.
		if (listStyle != null) {
			// 设置附件为只读的列
			List list = listStyle.getColumnData();
			int cols = list.size();
			for (int i = 0; i < cols; i++) {
				ListStyleColumnData column = (ListStyleColumnData) list.get(i);
				int columnType = column.getColumnType();
				// 附件为只读
				if (columnType == 9) {
					result.append(this.cellId).append(".setReadOnlyColByField(");
					result.append("[").append(BeanTool.toJson(column.getAsName())).append("]");
					result.append(");\n");
				}
			}
		}

		form.addScript("form_obj_cell_" + id, result.toString());
	}

	/**
	 * Returns "" when the instance has no FormCell for this id. Otherwise it joins every non-null
	 * entry of events up to MAXEVENT, each rendered with a sender expression that looks up this
	 * cell on defaultForm by id.
	 */
	protected String getEventScript(FormInstance form) {
		if (form.getCell() != null && this.id < form.getCell().length) {
			FormCell formCell = form.getCell()[this.id];
			if (formCell != null) {
				StringBuffer sb = new StringBuffer(128);
				for (int i = 0; i < MAXEVENT; i++) {
					if (events[i] != null) {
						String sender = "defaultForm.getCellById(" + id + ")";
						sb.append(events[i].toString(sender));
					}
				}
				return sb.toString();
			}
		}
		return "";
	}

	/**
	 * 列表显示方案
	 * 
	 * @param style
	 * @param form
	 */
	public void listContent(ListStyle style, FormInstance form) {
		// -- 外层容器 --
		Dom all = new Dom("div");
		// Builds the structure all > headDiv > headTable > headTr and all > dataDiv > dataTable >
		// (edit overlay, dataTr). The pager is appended last when it applies. The whole tree is
		// written to the form's HTML output.
		all.addCet(this.getClass());

		// 头容器
		Dom headDiv = new Dom("div");
		headDiv.addCet(this.getClass());
		all.appendChild(headDiv);

		Dom headTr = new Dom("tr");
		headTr.addCet(this.getClass());
		Dom headTable = new Dom("table");
		headTable.addCet(this.getClass());
		headTable.appendChild(headTr);
		headDiv.appendChild(headTable);

		// 数据容器
		Dom dataDiv = new Dom("div");
		dataDiv.addCet(this.getClass());
		all.appendChild(dataDiv);

		Dom dataTable = new Dom("table");
		dataTable.addCet(this.getClass());
		dataDiv.appendChild(dataTable);

		// A limit of 0 on the instance's FormCell hides the whole list.
		if (form.getCell() != null && this.id < form.getCell().length && form.getCell()[this.id] != null
				&& form.getCell()[this.id].getLimit() == 0) {
			all.addStyle("display", "none");
		}

		all.add("id", this.cellId + "_divAll");
		String oHeight;
		// The height is heightScale when that is non-empty. Otherwise it is the cell height minus
		// 2, so a height of 300 gives "298px".
		if (this.heightScale != null && this.heightScale.length() != 0) {
			oHeight = this.heightScale;
		} else {
			oHeight = (this.height - 2) + "px";
		}
		all.addStyle("height", oHeight);

		String oWidth;
		// Unlike the height, an empty widthScale is still used as it is. Only null falls back to
		// the pixel width.
		if (this.widthScale != null) {
			oWidth = this.widthScale;
		} else {
			oWidth = width + "px";
		}
		all.addStyle("width", oWidth);

		all.addStyle("border-style", "none");
		all.addStyle("position", this.getChildPosition());
		// top and left are set only for absolute positioning.
		if (this.position.equals(DataConst.CELL.POSITION.ABSOLUTE)) {
			all.addStyle("top", this.top + "px");
			all.addStyle("left", this.left + "px");
		}
		all.addClass("", this.mainCss);

		headDiv.add("id", this.cellId + "_divHead");
		headDiv.add("align", "center");

		// The head sits absolutely at 1px,1px above the data area, with z-index 1 and a width 2px
		// narrower than the cell.
		headDiv.addStyle("position", "absolute");
		headDiv.addStyle("z-index", "1");
		headDiv.addStyle("left", "1px");
		headDiv.addStyle("top", "1px");
		headDiv.addStyle("border-style", "none");
		if (this.widthScale != null) {
			oWidth = this.widthScale;
		} else {
			oWidth = (width - 2) + "px";
		}
		headDiv.addStyle("width", oWidth);
		headDiv.addStyle("overflow", "hidden");
		headDiv.addClass("", this.mainCss);

		headTable.add("id", this.cellId + "_divHead_table");
		headTable.addStyle("width", "100%");
		headTable.addStyle("border-style", "none");
		headTable.addClass("", this.mainCss);

		// A substring check, so any headCss containing "nohead" hides the head div.
		if (headCss.indexOf("nohead") >= 0) {
			headDiv.addStyle("display", "none");
			headTr.addStyle("height", "24px");
		}

		headTr.addClass("", this.headCss);
		// headTr and dataTr each start with one empty cell.
		headTr.setCellBody("<td></td>");

		dataDiv.setId(this.cellId + "_divData");
		// scrollBarType picks the overflow rule, as described on the field.
		if (this.scrollBarType == 0) {
			dataDiv.addStyle("overflow", "auto");
		} else if (this.scrollBarType == 1) {
			dataDiv.addStyle("overflow", "no");
		} else if (this.scrollBarType == 2) {
			dataDiv.addStyle("overflow-x", "auto");
			dataDiv.addStyle("overflow-y", "no");
		} else if (this.scrollBarType == 3) {
			dataDiv.addStyle("overflow-x", "no");
			dataDiv.addStyle("overflow-y", "auto");
		}

		dataDiv.setWidth("100%");

		if (this.heightScale != null && this.heightScale.length() != 0) {
			oHeight = this.heightScale;
		} else {
			oHeight = (this.height - 2) + "px";
		}

		int height = 0;
		// Without heightScale, the data height is the full cell height. It drops by 20px when the
		// pager will be shown, so a height of 300 with paging gives "280px".
		if (this.heightScale != null && this.heightScale.length() != 0) {
			dataDiv.setHeight(this.heightScale);
		} else {
			height = this.height;
			if (!this.pagerCss.equals("nopage")) {
				if (style != null && style.isAllowPage()) {
					height = this.height - 20;
				}
			}
			dataDiv.setHeight(height + "px");
		}

		dataDiv.add("align", "center");
		// Scrolling calls doScroll on the client object named by cellId.
		dataDiv.on("scroll", this.cellId + ".doScroll()");
		dataDiv.addClass("", this.mainCss);

		dataTable.setId(this.cellId + "_divData_table");
		dataTable.addStyle("border-style", "none");
		dataTable.setWidth("100%");
		dataTable.addClass("", this.mainCss);

		// 用来显示整行可编辑内容
		Dom EditContent = new Dom("div");
		EditContent.setId(this.cellId + "_divData_table_EditContent");
		EditContent.addStyle("z-Index", "100");
		EditContent.addStyle("display", "none");
		EditContent.addStyle("position", "absolute");
		EditContent.addStyle("text-align", "right");
		EditContent.add("h_author", "editList");
		dataDiv.appendChild(EditContent);

		Dom dataTr = new Dom("tr");
		dataTable.appendChild(dataTr);

		// With "nohead", the header row inside the data table gets zero height.
		if (headCss.indexOf("nohead") >= 0) {
			dataTr.addStyle("height", "0px");
		}
		dataTr.addClass("", this.headCss);
		dataTr.setCellBody("<td></td>");
		dataTr.setWidth("100%");

		dataTable.setWidth("100%");
		// The pager is added only when pagerCss is not exactly "nopage" and the scheme allows
		// paging. This matches the height reserve above.
		if (!this.pagerCss.equals("nopage")) {
			if (style != null && style.isAllowPage()) {
				all.appendChild(listPager());
			}
		}

		StringBuffer buffer = new StringBuffer(512);
		all.render(buffer);

		form.getRenderHtml().write(buffer.toString());
	}

	/** 页码 */
	public Dom listPager() {
		// div容器
		Dom div = new Dom("div");
		div.setId(this.cellId + "_divFooter");
		div.setPosition("absolute");
		div.addStyle("overflow", "hidden");
		div.setWidth("100%");

		// divTable
		Dom table = new Dom("table");
		div.appendChild(table);
		table.setWidth("100%");
		table.add("cellPadding", "0");
		table.add("CELLSPACING", "0");
		table.add("border", "0");
		table.setId(this.cellId + "_divFooter_table");
		table.addClass("", this.pagerCss);

		// divTr
		Dom tr = new Dom("tr");
		table.appendChild(tr);

		// 首页前页后页末页
		Dom td = new Dom("td");
		td.add("nowrap", "true");
		tr.appendChild(td);
		td.setWidth("180px");

		Dom span = new Dom("span");
		td.appendChild(span);
		// The first/forward/next/last span ids and their message texts come in this order.
		span.setId(this.cellId + "first");
		span.addStyle("text-decoration", "underline");
		span.setCellBody(Global.getMessage("form.cell.list.page.home"));// 首页

		span = new Dom("span");
		td.appendChild(span);
		span.setId(this.cellId + "forward");
		span.addStyle("text-decoration", "underline");
		span.setCellBody(Global.getMessage("form.cell.list.page.previous"));// 上页

		span = new Dom("span");
		td.appendChild(span);
		span.setId(this.cellId + "next");
		span.addStyle("text-decoration", "underline");
		span.setCellBody(Global.getMessage("form.cell.list.page.next"));// 下页

		span = new Dom("span");
		td.appendChild(span);
		span.setId(this.cellId + "last");
		span.addStyle("text-decoration", "underline");
		span.setCellBody(Global.getMessage("form.cell.list.page.last"));// 末页

		// 第几页
		td = new Dom("td");
		td.add("nowrap", "true");
		tr.appendChild(td);
		td.setWidth("70px");

		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody(Global.getMessage("form.cell.list.page.turnto1"));// 第

		// text框
		td = new Dom("td");
		td.add("nowrap", "true");
		tr.appendChild(td);
		td.setWidth("34px");
		td.add("align", "left");
		td.add("padding-bottom", "6px");

		Dom input = new Dom("input");
		input.setId(this.cellId + "iPageIndex");
		td.appendChild(input);
		input.addStyle("border", "0px solid #7fc6bc");
		input.addStyle("border-bottom", "1px solid #7fc6bc");
		input.addStyle("ime-mode", "disabled");
		input.setWidth("30px");
		input.setHeight("16px");

		// Both inputs accept only integer keystrokes through SetIntInput, and they block paste,
		// drag and the context menu.
		input.on("keypress", "window.COMPcreateEvent();return SetIntInput(this, false)");
		input.on("keydown", "window.COMPcreateEvent();onkeyEnter()");
		input.on("paste", "return false");
		input.on("dragenter", "return false");
		input.on("dragstart", "return false");
		input.on("contextmenu", "return false");
		// Changing the page-number input calls turnTo with the typed value.
		input.on("change", this.cellId + ".turnTo(this.value)");

		// /页 条数据 每页0
		td = new Dom("td");
		td.add("nowrap", "true");
		tr.appendChild(td);
		td.setCellBody("<span>" + Global.getMessage("form.cell.list.page.turnto2") + "</span>");// /页条数据每页
		td.setWidth("36px");

		td = new Dom("td");
		td.add("nowrap", "true");
		tr.appendChild(td);
		td.setCellBody("<span align=right>" + Global.getMessage("form.cell.list.page.perpage1") + "</span>");// /页条数据每页
		td.setWidth("30px");

		td = new Dom("td");
		td.add("nowrap", "true");
		tr.appendChild(td);
		td.setWidth("30px");
		td.add("align", "left");
		td.add("padding-bottom", "6px");

		input = new Dom("input");
		td.appendChild(input);
		input.setId(this.cellId + "pageDataSize");
		input.addStyle("border", "0px solid #7fc6bc");
		input.addStyle("border-bottom", "1px solid #7fc6bc");
		input.addStyle("ime-mode", "disabled");
		input.setWidth("30px");
		input.setHeight("16px");
		input.on("keypress", "window.COMPcreateEvent();return SetIntInput(this, false)");
		input.on("keydown", "window.COMPcreateEvent();onkeyEnter()");
		input.on("paste", "return false");
		input.on("dragenter", "return false");
		input.on("dragstart", "return false");
		input.on("contextmenu", "return false");

		// Changing the page-size input calls turnTo with the literal 'changedatasize' instead of a
		// number.
		input.on("change", this.cellId + ".turnTo('changedatasize')");

		// **页共条数据 分页显示
		td = new Dom("td");
		td.add("nowrap", "true");
		tr.appendChild(td);
		td.setCellBody("<span>" + Global.getMessage("form.cell.list.page.perpage2") + "</span>&nbsp;");// **页共条数据分页显示

		td = new Dom("td");
		td.add("nowrap", "true");
		tr.appendChild(td);
		td.add("align", "right");

		// **页共条数据
		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody(Global.getMessage("form.cell.list.page.items1"));// /*第*/

		span = new Dom("span");
		td.appendChild(span);
		// The pageIndex, pageCount and rowsCount spans are left empty here.
		span.setId(this.cellId + "pageIndex");

		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody(Global.getMessage("form.cell.list.page.items2"));// /*页共*/

		span = new Dom("span");
		td.appendChild(span);
		span.setId(this.cellId + "pageCount");

		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody(Global.getMessage("form.cell.list.page.items3"));// /*页共*/

		span = new Dom("span");
		td.appendChild(span);
		span.setId(this.cellId + "rowsCount");

		span = new Dom("span");
		td.appendChild(span);
		span.setCellBody(Global.getMessage("form.cell.list.page.items4"));// /*条数据*/

		return div;
	}

	/**
	 * 输入 参数：行数据rowData<字段名，字段值>;仅含有字段值时为空白行 其他参数均为当前列表的静态属性 输出 拼装后的数据块
	 */
	public String getData(ListStyle style, Map map) {
		// Builds one tr element from a row map of field name to value. A null map produces a blank
		// row with DataFilled="false".
		StringBuffer tableCell = new StringBuffer(1 * 1024); // 行信息缓冲区
		StringBuffer tableRow = new StringBuffer(1 * 1024); // 数据行信息缓冲区
		String value = "";

		boolean isBlank = ((map == null) ? true : false);

		// 各属性缓冲区
		TreeMap attributes = new TreeMap();
		TreeMap styles = new TreeMap();
		StringBuffer styleString = new StringBuffer(128); // 用于拼属性
		StringBuffer cellBody = new StringBuffer(128); // 用于拼值

		// -2 marks a blank row and -1 marks a non-data row. A row map without [ROWNUM] keeps -2.
		int rowNum = -2; // 行号 -2为空白行 -1为非数据行
		TreeMap rowAttributes = new TreeMap();
		int rowIndex = -1; // 行标号

		if (!isBlank) { // 不是空白行
			// 选取并移除冗余字段
			if (map.containsKey("[ROWNUM]")) {
				// The [ROWNUM] and [ROWINDEX] entries are removed from the caller's map, so they
				// cannot appear as column values.
				rowNum = Integer.parseInt((String) map.get("[ROWNUM]"));
				map.remove("[ROWNUM]");
			}
			// 奇数行 偶数行标记 为了列表圆角
			if (rowNum % 2 == 0 && this.rowCss != null) {
				// 偶数行
				rowAttributes.put("class", this.rowCss); // 行样式
			} else if (rowNum % 2 == 1 && this.alterCss != null) {
				// 奇数行
				rowAttributes.put("class", this.alterCss); // 行样式
			}
			// 数据行
			rowAttributes.put("DataFilled", "true");
			// 主键
			Object primaryKeyField = map.get(style.getPkCol());
			// The row's value attribute holds the map's entry for the scheme's primary-key column.
			rowAttributes.put("value", primaryKeyField);
		} else {
			// 空白行
			rowAttributes.put("DataFilled", "false");
		}
		// 行标
		if (!isBlank && map.containsKey("[ROWINDEX]")) {
			rowIndex = Integer.parseInt((String) map.get("[ROWINDEX]"));
			rowAttributes.put("rowIndex", rowIndex + "");
			map.remove("[ROWINDEX]");
		}

		// 圆角
		if (this.rowCss.indexOf("rowCss") == -1) {
			if (isBlank) {
				rowAttributes.put("height", "23"); // 高度
			}
		}
		// 本行各字段信息
		List columnList = style.getColumnData();
		ListStyleColumnData listCol = null;

		for (int i = 0; i < columnList.size(); i++) { // 各字段配置
			attributes.clear();
			styles.clear();
			cellBody.setLength(0);
			value = "";

			// 列配置
			listCol = (ListStyleColumnData) columnList.get(i);
			int columnType = listCol.getColumnType();

			String width = listCol.getColumnWidth();

			// 宽度为0则隐藏
			if (width == null || width.equals("0")) {
				// 隐藏
				styles.put("display", "none");
			}
			attributes.put("align", listCol.getHAlign()); // 对齐方式

			// 基础属性
			attributes.put("type", columnType + ""); // 类型

			attributes.put("property", listCol.getColumnId());
			attributes.put("cellIndex", i + "");
			// 0-换行分割，1-平滑显示,2-提示信息
			switch (listCol.getCellStyle()) {
			case 0:
				styles.put("word-break", "break-all");
				break;
			case 1:
				styles.put("white-space", "nowrap");
				break;
			case 2:
				styles.put("white-space", "nowrap");
				styles.put("overflow", "hidden");
				styles.put("text-overflow", "ellipsis");
				break;
			}

			String event = listCol.getEventInfo();
			if (event != null) {
				event = StringTool.replaceKeyWord(event);
			} else {
				event = "";
			}

			String eventArg = listCol.getEventArg();
			// eventArg is a list of field names separated by commas. Their row values, or nulls
			// for a blank row, are substituted into the event text. For example "id,name" supplies
			// the id and name values in that order.
			if (eventArg != null && eventArg.length() != 0) {
				String[] argField = eventArg.split(",");
				String[] argValue = new String[argField.length];
				for (int argIndex = 0; argIndex < argField.length; argIndex++) {
					argValue[argIndex] = isBlank ? null : (String) map.get(argField[argIndex]);
				}
				event = StringTool.format(event, argValue);
			}
			attributes.put("", event);
			if (!isBlank) {
				String propertyName = listCol.getColumnId();
				Object para = map.get(propertyName);
				// A non-null value is cast to String and also used, as plain text, for the title
				// tooltip.
				if (para != null) {
					value = (String) para;
					attributes.put("title", StringTool.getPureText(value)); // 提示
				}
			}

			// Type 1 (link) shows a hand cursor and no body. Type 2 (row number) shows rowNum only
			// when it is 0 or more. Every other type shows the value.
			switch (columnType) { // 不同类型的字段分别取值
			case 1:
				// 网址
				styles.put("cursor", "hand");
				break;
			case 2:
				// 第一列 序号
				styles.put("padding-bottom", "1px");
				if (rowNum >= 0) {
					cellBody.append(rowNum);
				}
				break;
			default:
				// 普通
				cellBody.append(value);
				break;
			}
			// 解析各属性
			styleString.setLength(0);
			// The TreeMap sorts the style keys, so the style text has a stable order, such as
			// "display:none;white-space:nowrap;".
			Iterator it = styles.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				styleString.append(entry.getKey());
				styleString.append(":");
				styleString.append(entry.getValue());
				styleString.append(";");
			}
			if (styleString.length() > 0) {
				attributes.put("style", styleString);
			}

			// 单元格
			tableCell.append("<td"); // 起始
			// Attributes are also written in sorted key order.
			it = attributes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				tableCell.append(" ");
				tableCell.append(entry.getKey());
				tableCell.append("=\"");
				tableCell.append(entry.getValue());
				tableCell.append("\"");
			}
			tableCell.append(">"); // 头部标签结束
			String text = cellBody.toString();
			// <br/> in the body is replaced with CRLF before it is written into the cell.
			text = StringTool.replace(text, "<br/>", "\r\n");
			tableCell.append(text); // 正文
			tableCell.append("</td>\n"); // 结束
		}

		// 一行
		tableRow.append("<tr"); // 起始
		Iterator it = rowAttributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			tableRow.append(" ");
			tableRow.append(entry.getKey());
			tableRow.append("=\"");
			tableRow.append(entry.getValue());
			tableRow.append("\"");
		}
		tableRow.append(">"); // 头部标签结束
		tableRow.append(tableCell.toString()); // 字段信息
		tableRow.append("</tr>"); // 行结束
		return tableRow.toString();
	}

	/**
	 * 
	 * @param styleId
	 * @param orderSql
	 * @param filterSql
	 * @param pageIndex
	 * @return
	 * @throws Exception
	 */
	public static ListStyle getListData(String styleId, String orderSql, String filterSql, int pageIndex)
			throws Exception {

		// Returns null when CheckClient rejects the filter. Otherwise it builds a scheme with no
		// form or cell, loads the data and returns it.
		CheckClient cc = new CheckClient();
		if (!cc.checkFilter(filterSql)) {
			return null;
		}
		ListStyle listStyle = initListStyle(null, null, styleId, orderSql, filterSql, pageIndex, true, -1);
		listStyle.getData();
		return listStyle;
	}

	public static ListStyle getListData(String formInstanceId, String styleId, String orderSql, String filterSql,
			int pageIndex) throws Exception {

		CheckClient cc = new CheckClient();
		if (!cc.checkFilter(filterSql)) {
			return null;
		}
		FormInstance formInstance = null;

		// 先从缓存中取
		formInstance = FormInstance.loadFromCache(formInstanceId);

		ListStyle listStyle = initListStyle(formInstance, null, styleId, orderSql, filterSql, pageIndex, true, -1);
		return listStyle;
	}

	public static ListStyle getListData(String formInstanceId, String formId, int cellId, String styleId,
			String orderSql, String filterSql, int pageIndex) throws Exception {

		CheckClient cc = new CheckClient();
		if (!cc.checkFilter(filterSql)) {
			return null;
		}
		Form form = Form.getPattern(formId);
		if (form != null) {
			ICell[] cells = form.getCells();
			// Returns null unless the form exists and the cell at cellId is a ListCell. The list
			// is then filtered with that cell's limits and EditGrid conditions.
			if (cells != null && cells.length > cellId && cells[cellId] != null && cells[cellId] instanceof ListCell) {
				FormInstance formInstance = FormInstance.load(formInstanceId, form);
				ListStyle listStyle = initListStyle(formInstance, (ListCell) cells[cellId], styleId, orderSql,
						filterSql, pageIndex, true, -1);
				return listStyle;
			}
		}
		return null;
	}

	public static ListStyle getListData(String formInstanceId, String formId, int cellId, String styleId,
			String orderSql, String filterSql, int pageIndex, int pageDataSize) throws Exception {

		// This public overload throws when defenseSQLInjection is set to "true", so raw filter SQL
		// cannot come in through it.
		String defenseSQLInjection = com.dormetia.hussar.core.base72.Global.getConfig("defenseSQLInjection");
		if ("true".equalsIgnoreCase(defenseSQLInjection)) {
			// 当启用防sql注入后，禁止调用该方法
			throw new Exception("启用防sql注入时，禁止调用该方法！");
		}
		return getListData1(formInstanceId, formId, cellId, styleId, orderSql, filterSql, pageIndex, pageDataSize);
	}

	/**
	 * 用private修饰，不让其对外开放，如果是对内的，方法名加上1
	 * 
	 * @param formInstanceId
	 * @param formId
	 * @param cellId
	 * @param styleId
	 * @param orderSql
	 * @param filterSql
	 * @param pageIndex
	 * @param pageDataSize
	 * @return
	 * @throws Exception
	 */
	private static ListStyle getListData1(String formInstanceId, String formId, int cellId, String styleId,
			String orderSql, String filterSql, int pageIndex, int pageDataSize) throws Exception {

		// The same as the seven-argument overload, but it passes pageDataSize on to initListStyle.
		CheckClient cc = new CheckClient();
		if (!cc.checkFilter(filterSql)) {
			return null;
		}
		Form form = Form.getPattern(formId);
		if (form != null) {
			ICell[] cells = form.getCells();
			if (cells != null && cells.length > cellId && cells[cellId] != null && cells[cellId] instanceof ListCell) {
				FormInstance formInstance = FormInstance.load(formInstanceId, form);
				ListStyle listStyle = initListStyle(formInstance, (ListCell) cells[cellId], styleId, orderSql,
						filterSql, pageIndex, true, pageDataSize);
				return listStyle;
			}
		}
		return null;
	}

	/**
	 * @param formInstanceId
	 * @param formId
	 * @param cellId
	 * @param styleId
	 * @param orderSql
	 * @param queryParam
	 *            放入查询条件：进行了sql参数化，安全性高。
	 * @param pageIndex
	 * @param pageDataSize
	 * @return
	 * @throws Exception
	 */
	public static ListStyle getListDataByQueryParam(String formInstanceId, String formId, int cellId, String styleId,
			String orderSql, HashMap<String, Object> queryParam, int pageIndex, int pageDataSize) throws Exception {

		// The parameter map is turned into filter SQL by GlobalSql. A null result becomes an empty
		// filter before the shared internal path is used.
		String filterSqlStr = GlobalSql.getQuerySql(queryParam);
		if (filterSqlStr == null) {
			filterSqlStr = "";
		}
		ListStyle listStyle = getListData1(formInstanceId, formId, cellId, styleId, orderSql, filterSqlStr.toString(),
				pageIndex, pageDataSize);
		return listStyle;
	}

	/**
	 * 构造一列信息类 参数 listStyle:列表方案类 orderSql:排序信息 格式：(字段名 排序方式[ASC|DESC])+ 输出
	 * ListStyle:方案信息对象
	 */
	static ListStyle initListStyle(FormInstance formInstance, ListCell listCell, String styleId, String orderSql,
			String filterSql, int pageIndex, boolean loadData, int pageDataSize) throws Exception {
		// Returns null when no scheme matches styleId. Otherwise it adds filters in this order:
		// the caller's filter, the request "filter" parameter, data permissions, the EditGrid
		// condition, then limits. After that it sets order, paging and, when loadData is set,
		// loads the data.
		Context context = Global.getContext();
		ListStyle listStyle = ListStyle.getInstance(styleId);
		if (listStyle != null) {
			listStyle.addFilterSql(filterSql);
			String defenseSQLInjection = com.dormetia.hussar.core.base72.Global.getConfig("defenseSQLInjection");
			// With defenseSQLInjection on, the request filter must parse to a Map, which GlobalSql
			// turns into SQL. Other values are logged and ignored. With it off, the raw parameter
			// is used only when CheckClient accepts it.
			if ("true".equalsIgnoreCase(defenseSQLInjection)) {
				// sql注入防御 启用
				final String param = context.getParameter("filter");
				Object arg = BeanTool.parse(param);
				if (arg instanceof Map) {
					Map queryParam = (Map) arg;
					String sql = GlobalSql.getQuerySql(queryParam);
					if (!StringTool.isEmpty(sql)) {
						listStyle.addFilterSql(sql);
					}
				} else {
					if (arg != null) {
						log.info("使用防sql注入，通过url设置列表过滤条件解析失败！");
					}
				}
			} else if (new CheckClient().checkFilter(context.getParameter("filter"))) {
				// sql注入防御 不启用
				listStyle.addFilterSql(context.getParameter("filter"));
			}
			// 判断是否启用权限控制进行过滤
			if ("1".equals(Global.getConfig("isDataLimitControl"))) {
				User user = User.getCurrentUser();
				List<String> colNames = new ArrayList<String>();
				List columnDatas = listStyle.getColumnData();
				for (int i = 0; i < columnDatas.size(); i++) {
					ListStyleColumnData columnData = (ListStyleColumnData) columnDatas.get(i);
					if (2 != columnData.getColumnType()) {// 剔除序号字段
						String columnId = columnData.getColumnId();
						if (columnId != null && !(columnId.length() == 0)) {
							colNames.add(columnId);
						}
					}

				}
				if (user != null) {
					String table = listStyle.getTableName();
					String userId = user.getId();
					IPermitCtrl permit = new PermitCtrl();
					String limitSql = permit.getLimitSql(userId, table, Const.TABLEOPER.SELECT, colNames);
					if (!StringTool.isEmpty(limitSql)) {
						listStyle.addFilterSql(limitSql);
					}

				}
			}

			// 获取权限
			if (listCell != null) {
				// 增加EditGrid的权限
				if (formInstance != null) {
					// The EditGrid condition is added only when both a cell and a form instance
					// are given.
					EditGridData editGridData = new EditGridData(listCell, formInstance);
					listStyle.addFilterSql(editGridData.getQueryCondition());
				}

				// Non-empty limit SQLs are each put in parentheses and joined with OR. For example
				// A and B give "(A) OR (B)", which is added as one filter.
				Object[] jsonLimit = StringTool.strToArray(listCell.getLimitInfo());
				if (jsonLimit != null) {
					String filterOfLimit = "";
					// 不是表间权，希望前台能够直接处理
					for (int i = 0; i < jsonLimit.length; i++) {
						String oneLimitId = (String) jsonLimit[i];
						String filterTemp = Limit.getLimitSql(oneLimitId, null);
						if (filterTemp != null && !filterTemp.equals("")) {
							if (!filterOfLimit.equals("")) {
								filterOfLimit += " OR ";
							}

							// 当前权限不为空，说明是表间权限，直接加入到filter中
							filterOfLimit += "(";
							filterOfLimit += filterTemp;
							filterOfLimit += ")";
						}
					}
					if (!filterOfLimit.equals("")) {
						listStyle.addFilterSql(filterOfLimit);
					}
				}
			}

			if ((listCell != null) && !StringTool.isEmpty(listCell.userDefinfo)) {
				listStyle.setUserDefinfo(listCell.userDefinfo);
			}

			if (!StringTool.isEmpty(orderSql)) {
				// orderSql looks like "a ASC,b DESC". The entries are split on spaces and added in
				// reverse, so addOrderField is called first for b DESC and then for a ASC.
				String order[] = orderSql.split(",");
				for (int i = order.length - 1; i >= 0; i--) {
					String orderField[] = order[i].split(" ");
					listStyle.addOrderField(orderField[0], orderField[1]);
				}
			}
			// A negative pageIndex turns paging off with a page size of -1. Otherwise the page
			// index is set, and pageDataSize is applied only when it is positive.
			if (pageIndex < 0) {
				listStyle.setAllowPage(false);
				listStyle.setPageDataSize(-1);
			} else {
				listStyle.setPageIndex(pageIndex);
				if (pageDataSize > 0) {
					listStyle.setPageDataSize(pageDataSize);
				}
			}
			if (loadData) {
				listStyle.getData(formInstance);
			}
		}
		return listStyle;
	}

	public String getStyleId() {
		return styleId;
	}

}
