/*
 * Renders an information-display cell as HTML into the form instance's writer, using an
 * InfoShowTable that is either taken ready-made from the request context or assembled from a table
 * id. In the assembled path, render resolves the table, its display style and its columns through
 * PatternDao. It then fills column values from defaults for a new record, or from the stored
 * record for edit and view, optionally merges in the columns of an attached table, and writes the
 * table's outContent. setColumnDefaultValues and setColumnValues share the same rules for turning
 * a raw value into display text, and a missing input ends rendering with a red HTML message
 * instead of the table.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.InfoShowColumn;
import com.dormetia.pms.platform.form.model.InfoShowStyle;
import com.dormetia.pms.platform.form.model.InfoShowTable;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 
 * 信息显示单元
 * 
 */
public class InfoShow extends CommonCell {

	private static final long serialVersionUID = 1L;

	/**
	 * Every InfoShow created calls setOldPattern(true) on the pattern it is given, before any data
	 * is set on the cell.
	 */
	public InfoShow(Form pattern) {
		super(pattern);
		pattern.setOldPattern(true);
	}

	@Override
	public void setData(CellBean model) throws Exception {
		// The superclass receives the model first, even when it is null; only after that does a
		// null model end the method with no fields set here.
		super.setData(model);
		if (model == null) {
			return;
		}
		this.data = model;
		this.id = data.cellId;
		// The cell id joins cellPrefix with the model's cellId, whereas render names the table
		// with the fixed prefix "cellId".
		this.setCellId(this.cellPrefix + this.id);
		this.setAreaId(data.areaId);
		this.setStyle();

		this.setLimit(model.limit);
		this.setClassName();// 设置ClassName属性
		// modifyTime
		if (this.data.createDate != null
				&& this.data.createDate.length() != 0)
			this.modifyTime = DateTool.parseDate(this.data.createDate);
	}

	/**
	 * 渲染
	 * 
	 * @param form
	 *            表单实例
	 */
	@Override
	public void render(FormInstance form) throws IOException {
		// The DAO is fetched by name from BeanFactory on every render and cast, so a bean
		// registered under PatternDao with another type fails here with ClassCastException.
		PatternDao dao = (PatternDao) BeanFactory
				.getClass("PatternDao");
		Writer out = form.getRenderHtml();
		// 自定义的显示表对象优先
		InfoShowTable inofShowTable = (InfoShowTable) Global.getContext().getAttribute("infoShowTableDIY");
		// A table placed in the request context under infoShowTableDIY skips every table, style
		// and record lookup; only geometry, naming, edit type and, for new records, key and
		// defaults are set before it is written.
		if (inofShowTable != null) {
			inofShowTable.setWidth(String.valueOf(this.width));
			String height = String.valueOf(this.height);
			// heightScale wins over the numeric height unless it is null, empty or exactly "0";
			// e.g. heightScale "80%" gives height "80%", while "0" gives String.valueOf(height).
			if (this.heightScale != null && this.heightScale.length() != 0 && !this.heightScale.equals("0")) {
				height = this.heightScale;
			}
			inofShowTable.setHeight(height);
			inofShowTable.setName("cellId" + this.id);
			inofShowTable.setCellId(this.id);
			inofShowTable.setStyleLeft(this.left);
			inofShowTable.setStyleTop(this.top);
			inofShowTable.setPosition(this.position);
			String showType = "";
			// SHOWTYPE defaults to NEW when absent; the comparisons are case-sensitive, so only
			// "NEW" and "EDIT" select modes 0 and 1, and any other value, e.g. "edit", gives view
			// mode 2.
			if (Global.getContext().getParameter("SHOWTYPE") != null)
			{
				showType = Global.getContext().getParameter("SHOWTYPE");
			}
			else
			{
				showType = "NEW";
			}
			// 新建记录
			if (showType.equals("NEW"))
			{
				inofShowTable.setEditType(0);
				// uuid
				String sheetId = Guid.create();
				inofShowTable.setKeyValue(sheetId);
				// The returned list is discarded; the call still takes effect because it sets
				// value and text on the same column objects the table holds.
				this.setColumnDefaultValues(inofShowTable.getColumns(), dao);
			}
			else
			{
				// 编辑模式或查看模式
				if (showType.equals("EDIT"))
					inofShowTable.setEditType(1);
				else
					inofShowTable.setEditType(2);
				String sheetId = inofShowTable.getKeyValue();
				StringTool.isEmpty(sheetId);
			}
			out.write(inofShowTable.outContent());
			return;
		}
		// The table id comes from the cell's own assitInfo first, and from the TABLEID request
		// parameter only when that is null or empty.
		String tableId = this.getData().assitInfo;
		if (tableId == null || tableId.length() == 0)
		{
			tableId = Global.getContext().getParameter("TABLEID");
		}
		if (tableId == null || tableId.length() == 0)
		{
			try
			{
				// Failures while writing these error messages are swallowed, so the method just
				// returns, possibly without any output.
				out.write("<font color=red>缺少必要的参数[表ID TABLEID]，请检查后再试!</font>");
			}
			catch (Exception exp)
			{}
			return;
		}
		// 表名称为空串时报错
		String tableName = Global.getContext().getParameter("TABLENAME");
		// An absent TABLENAME is accepted and keeps the table's own name; only a parameter that is
		// present but empty stops rendering.
		if (tableName != null && tableName.length() == 0)
		{
			try
			{
				out.write("<font color=red>表ID[" + escapeHtml(tableId) + "]没有找到对应的数据表，请检查后再试!</font>");
			}
			catch (Exception exp)
			{}
			return;
		}
		inofShowTable = null;
		try
		{
			// Any exception from the constructor is reported as a parameter error, printed, and
			// ends rendering.
			inofShowTable = new InfoShowTable(tableId);
		}
		catch (Exception exp)
		{
			out.write("<font color=red>参数错误[表ID TABLEID]，请检查后再试!</font>");
			exp.printStackTrace();
			return;
		}
		inofShowTable.setWidth(String.valueOf(this.width));
		String height = String.valueOf(this.height);
		if (this.heightScale != null && this.heightScale.length() != 0 && !this.heightScale.equals("0")) {
			height = this.heightScale;
		}
		inofShowTable.setHeight(height);
		inofShowTable.setName("cellId" + this.id);
		inofShowTable.setCellId(this.id);
		inofShowTable.setStyleLeft(this.left);
		inofShowTable.setStyleTop(this.top);
		inofShowTable.setPosition(this.position);
		if (tableName != null && tableName.length() != 0) {
			// 如果表名称没有设置,则使用从数据库中得到的名称
			inofShowTable.setTableName(tableName);
		}
		// 获取显示样式
		String styleId = "";
		// 请求参数有最高优先级
		styleId = Global.getContext().getParameter("infoShowStyleID");
		InfoShowStyle infoShowStyle = null;
		// Style selection order: the infoShowStyleID parameter first, then the table's default
		// style when that parameter is absent, empty or names no style.
		if (styleId != null && styleId.length() != 0)
		{
			infoShowStyle = dao.getInfoShowStyle(styleId);
		}
		if (infoShowStyle == null)
		{
			infoShowStyle = dao.getInfoShowStyleDefault(tableId);
		}
		if (infoShowStyle == null)
		{
			try
			{
				out.write("<font color=red>表ID[" + escapeHtml(tableId) + "]对应表[" + escapeHtml(tableName) + "]没有找到对应的显示方案信息，请检查后再试!</font>");
			}
			catch (Exception exp)
			{}
			return;
		}
		inofShowTable.setInfoShowStyle(infoShowStyle);
		// 设置column信息
		List columns = dao.getInfoShowColumn(tableId, infoShowStyle.getStyleId());
		// editType stays 0 for new records; keyValue becomes a fresh Guid for a new record or the
		// requested sheet id otherwise, and both are set on the table only at the end.
		int editType = 0;
		String keyValue = "";
		String showType = "";
		// 得到当前显示的状态：新建、编辑、查看
		if (Global.getContext().getParameter("SHOWTYPE") != null)
		{
			showType = Global.getContext().getParameter("SHOWTYPE");
		}
		else
		{
			showType = "NEW";
		}
		if (showType.equals("NEW"))
		{
			// 新建记录
			keyValue = Guid.create();
			// The result is unused, as in the context path: defaults are written into the column
			// objects in place.
			this.setColumnDefaultValues(columns, dao);
		}
		else
		{
			// 编辑模式、查看
			if (showType.equals("EDIT"))
			{
				editType = 1;
			}
			else
			{
				editType = 2;
			}
			// 从请求参数中得到SHEETID值
			String sheetId = Global.getContext().getParameter(
					"infoShowSheetID");
			// The mixed-case parameter name is tried before the upper-case one; if neither is
			// present, edit and view modes stop with an error.
			if (sheetId == null)
			{
				sheetId = Global.getContext().getParameter(
						"INFOSHOWSHEETID");
			}
			if (sheetId == null)
			{
				try
				{
					out.write("<font color=red>编辑操作缺少必要的参数[infoShowSheetID]，请检查后再试!</font>");
				}
				catch (Exception exp)
				{}
				return;
			}
			// 得到当前记录
			keyValue = sheetId;
			TreeMap record = null;
			try
			{
				// Exceptions from the lookup are swallowed, so a query failure and a missing
				// record produce the same not-found message.
				record = dao.getColumnValueByTableId(tableId, sheetId);
			}
			catch (Exception exp)
			{}
			if (record == null)
			{
				try
				{
					out.write("<font color=red>表[ID=" + escapeHtml(tableId) + "]中没有找到[SHEETID=" + escapeHtml(sheetId) + "]记录，请检查后再试!</font>");
				}
				catch (Exception exp)
				{}
				return;
			}
			// The columns are replaced by the returned list, which holds the same objects now
			// filled from the record.
			columns = this.setColumnValues(columns, record, dao);
		}
		// 设置附件显示列
		if (infoShowStyle.getAttStyleId() != null
				&& infoShowStyle.getAttStyleId().length() != 0)
		{
			// The attached table is loaded by the style's attStyleId; if none is found, attachment
			// handling is skipped and only the main columns are used.
			InfoShowTable infoShowAttTable = dao.getInfoShowTableByStyleId(infoShowStyle.getAttStyleId());
			if (infoShowAttTable != null)
			{
				inofShowTable.setAttTableName(infoShowAttTable.getTableName());
				inofShowTable.setAttTableId(infoShowAttTable.getTableId());
				String attSId = "";
				// Without ATTSID, the link value comes from the first main column whose id equals
				// the style's colId. That is the record's value after an edit or view load, or the
				// column's default for a new record, and it stays empty if no column matches.
				if (Global.getContext().getParameter("ATTSID") == null)
				{
					for (int i = 0; i < columns.size(); i++)
					{
						InfoShowColumn col = (InfoShowColumn) columns.get(i);
						// 得到附表关联字段的值
						if (col.getColumnId().equals(infoShowStyle.getColId()))
						{
							attSId = col.getColumnValue();
							break;
						}
					}
				}
				else
				{
					attSId = Global.getContext().getParameter(
							"ATTSID");
				}
				// 如果关联字段的值不为空：则应设置附件的值
				if (attSId != null && attSId.length() != 0)
				{
					TreeMap record = null;
					// 得到附表的数据
					try
					{
						// Looks up the attached table's row whose attachCol, taken from the style,
						// holds attSId; lookup exceptions are swallowed and leave record null.
						record = dao.getAttachColumnValueByTableId(
								infoShowAttTable.getTableId(), attSId,
								inofShowTable.getInfoShowStyle()
										.getAttachCol());
					}
					catch (Exception exp)
					{}
					// 附表数据不存在，报错
					if (record != null)
					{
						// 设置附件sheetId
						inofShowTable.setAttSheetId(record.get("SHEETID")
								.toString());
					}
					else
					{
						// A missing attached row writes an error but does not stop rendering; the
						// main table is still written after it.
						try
						{
							out.write("<font color=red>表[ID=" + escapeHtml(infoShowAttTable.getTableId()) + "]中没有找到[SHEETID=" + escapeHtml(attSId) + "]记录，请检查后再试!</font>");
						}
						catch (Exception exp)
						{}
					}
					// With a null record, setColumnValues returns null, so the attached columns
					// keep their existing state.
					List attColumns = this.setColumnValues(infoShowAttTable.getColumns(), record, dao);
					if (attColumns != null)
					{
						infoShowAttTable.setColumns(attColumns);
					}
				}
				else
				{
					// With no link value, the attached part gets a fresh Guid as its sheet id, as
					// for a new record.
					inofShowTable.setAttSheetId(Guid.create());
				}
				// 附表列表信息
				inofShowTable.setAttColumns(infoShowAttTable.getColumns());
				// 附表列设置
				columns = this.attachColumns(columns, infoShowAttTable.getColumns());
			}
		}
		// Columns, edit type and key are applied only here, after all lookups, so every early
		// return leaves the table unwritten.
		inofShowTable.setColumns(columns);
		inofShowTable.setEditType(editType);
		inofShowTable.setKeyValue(keyValue);
		// 输出内容
		try
		{
			// Only IOException is caught; it is printed and the method ends without rethrowing.
			out.write(inofShowTable.outContent());
		}
		catch (IOException exp)
		{
			exp.printStackTrace();
		}
	}

	/**
	 * 转义写入HTML的文本
	 */
	private static String escapeHtml(String text)
	{
		// Null passes through as null, which the string concatenation in the callers then prints
		// as "null".
		if (text == null)
		{
			return null;
		}
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped again; e.g. "<a&b>" becomes "&lt;a&amp;b&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * 设置默认值
	 * 
	 * @param columns
	 * @param dao
	 * @return 返回列
	 */
	private List setColumnDefaultValues(List columns, PatternDao dao)
	{
		// Builds a new list holding the same column objects in the same order; only columns with a
		// non-empty default are changed, and those changes land on the shared objects.
		List nColumns = new ArrayList();
		String columnValue = "";
		String value = "";
		for (int i = 0; i < columns.size(); i++)
		{
			InfoShowColumn col = (InfoShowColumn) columns.get(i);
			// 如果有默认值：解析默认值
			if (col.getDefaultValue() != null
					&& col.getDefaultValue().length() != 0)
			{
				// 解析默认值
				value = col.getDefaultValue();
				// The keyword-resolved value, untrimmed, becomes the column value and is also the
				// key passed to the lookups, while its trimmed form is the display text unless a
				// lookup replaces it.
				value = StringTool.replaceKeyWord(value);
				col.setColumnValue(value);
				columnValue = value.trim();
				// 如果为编号字段，则得到对应kvp对象，找到显示的列的值
				if (col.getInfoShowProperty() != null)
				{
					// 如果是数据名称字段或字典类型
					if (col.getInfoShowProperty().getPropertyType() != null
							&& (col.getInfoShowProperty().getPropertyType().equals("IDStringPicker") || col.getInfoShowProperty().getPropertyType().equals("ID_Selector")))
					{
						// 如果是字典
						// 如果关联表为字典类型
						if (col.getInfoShowProperty().getPropertyType().equals(
								"IDStringPicker"))
						{
							// For IDStringPicker, assitInfo also goes through replaceKeyWord
							// before the dropdown lookup against the property's data source.
							String tmp = col.getInfoShowProperty().getAssitInfo();
							tmp = StringTool.replaceKeyWord(tmp);
							columnValue = dao.getdropDownOptionValue(col.getInfoShowProperty().getDataSourceName(), tmp, value);
						}
						else
						{
							// ID_Selector assitInfo is split on "@" and needs at least four parts:
							// index 1 is the id column, 2 the name column and 3 the table. E.g.
							// "a@ID@NAME@T_X" looks up NAME in T_X where ID matches, and part 0 is
							// not used here.
							String[] tmpList = col.getInfoShowProperty().getAssitInfo().split("@");
							if (tmpList.length < 4)
							{
								// With fewer than four parts, only a console message is printed
								// and the display text stays the trimmed value.
								System.out.println("查询字段含义信息时出现错误：字段含义[" + col.getInfoShowProperty().getPropertyName() + "]参数[" + col.getInfoShowProperty().getAssitInfo() + "]设置错误。");
							}
							else
							{
								// 得到参考表名称
								String dbTableName = tmpList[3];
								// 得到名称列
								String nameCol = tmpList[2];
								// 得到编号列
								String idCol = tmpList[1];
								// 得到值和显示值
								columnValue = dao.getNameById(col.getInfoShowProperty().getDataSourceName(), "", dbTableName, nameCol, idCol, value);
							}
						}
					}
					else if (col.getInfoShowProperty().getPropertyType() != null
							&& col.getInfoShowProperty().getPropertyType().equals(
									"DateTime"))
					{
						// 按设置的日期格式显示
						Date dt = DateTool.parseDate(value);
						// An unparsable date leaves the trimmed value as text; otherwise the whole
						// of assitInfo serves as the format pattern.
						if (dt != null)
						{
							columnValue = DateTool.dateToStr(dt, col.getInfoShowProperty().getAssitInfo());
						}
					}
				}
				col.setColumnText(columnValue);
				nColumns.add(col);
			}
			else
			{
				nColumns.add(col);
			}
		}
		return nColumns;
	}

	/**
	 * 设置列的当前值
	 * 
	 * @param columns
	 *            列集
	 * @param record
	 *            记录集
	 * @param dao
	 *            数据访问对象
	 * @return 返回
	 */
	public static List setColumnValues(List columns, TreeMap record, PatternDao dao)
	{
		// A null or empty record yields null instead of a list, so callers must handle a null
		// result.
		if (record == null || record.size() == 0)
		{
			return null;
		}
		List nColumns = new ArrayList();
		String columnValue = "";
		for (int i = 0; i < columns.size(); i++)
		{
			InfoShowColumn col = (InfoShowColumn) columns.get(i);
			// Columns whose id is not a key of the record, or maps to null, keep their current
			// value and text but are still added.
			Object objValue = record.get(col.getColumnId());
			// 得到字段值
			// 得到当前的值
			if (objValue != null)
			{
				// Unlike the default path, the stored value itself is trimmed before it is set.
				String value = objValue.toString().trim();
				col.setColumnValue(value);
				columnValue = value.trim();
				// 如果为编号字段，则得到对应kvp对象，找到显示的列的值
				if (col.getInfoShowProperty() != null)
				{
					// 如果是数据名称字段或字典类型
					if (col.getInfoShowProperty().getPropertyType() != null
							&& (col.getInfoShowProperty().getPropertyType().equals("IDStringPicker") || col.getInfoShowProperty().getPropertyType().equals("ID_Selector")))
					{
						// 如果是字典
						// 如果关联表为字典类型
						if (col.getInfoShowProperty().getPropertyType().equals(
								"IDStringPicker"))
						{
							String tmp = col.getInfoShowProperty().getAssitInfo();
							tmp = StringTool.replaceKeyWord(tmp);
							columnValue = dao.getdropDownOptionValue(col.getInfoShowProperty().getDataSourceName(), tmp, value);
						}
						else
						{
							// Here assitInfo is split by StringTool.strToArray rather than on "@",
							// with the same meaning for parts 1 to 3.
							String[] tmpList = (String[]) StringTool.strToArray(col.getInfoShowProperty().getAssitInfo());
							if (tmpList.length < 4)
							{
								System.out.println("查询字段含义信息时出现错误：字段含义[" + col.getInfoShowProperty().getPropertyName() + "]参数[" + col.getInfoShowProperty().getAssitInfo() + "]设置错误。");
							}
							else
							{
								// 得到参考表名称
								String dbTableName = tmpList[3];
								// 得到名称列
								String nameCol = tmpList[2];
								// 得到编号列
								String idCol = tmpList[1];
								// 得到值和显示值
								columnValue = dao.getNameById(col.getInfoShowProperty().getDataSourceName(), "", dbTableName, nameCol, idCol, value);
							}
						}
					}
					else if (col.getInfoShowProperty().getPropertyType() != null
							&& col.getInfoShowProperty().getPropertyType().equals(
									"DateTime") && value.length() != 0)
					{
						// 按设置的日期格式显示
						Date dt = DateTool.parseDate(value);
						// Only the first element of the strToArray result is used as the date
						// pattern, and the date branch is skipped for an empty value.
						Object[] tmpList = StringTool.strToArray(col.getInfoShowProperty().getAssitInfo());
						if (dt != null && tmpList.length > 0)
						{
							columnValue = DateTool.dateToStr(dt, tmpList[0].toString());
						}
					}
				}
				col.setColumnText(columnValue);
			}
			nColumns.add(col);
		}
		return nColumns;
	}

	/**
	 * 列增加
	 * 
	 * @param columns1
	 *            列集1
	 * @param columns2
	 *            列集2
	 * @return 返回
	 */
	public static List attachColumns(List columns1, List columns2)
	{
		// Inserts each column of columns2 into columns1 at its showOrder, or appends it when
		// showOrder is not below the current size, then mutates and returns columns1. The size
		// grows with each insert: with three columns, showOrder 1 goes to index 1, and a following
		// showOrder 3 is below the new size 4, so it lands before the last element.
		int index = 0;
		for (int i = 0; i < columns2.size(); i++)
		{
			InfoShowColumn col = (InfoShowColumn) columns2.get(i);
			index = col.getShowOrder();
			if (index < columns1.size())
			{
				columns1.add(index, col);
			}
			else
			{
				columns1.add(col);
			}
		}
		return columns1;
	}
}
