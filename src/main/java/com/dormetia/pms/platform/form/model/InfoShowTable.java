/*
 * Holds the settings and field data of one form table cell and turns them into HTML with its page
 * script, or saves the data through PatternDao. The outContent method wraps outTable, any
 * attachment-table HTML, outHidden and outScript in a sized div; outHtml emits only the table and
 * the script. The outTable method first moves hidden fields out of columns with
 * dispatchHiddenColumns, then lays the rest out one, two or three fields per row, rendering each
 * field with outColumn. The name jsTableName must be set before outColumn runs, because the click
 * handlers it writes call that script object; both output methods set it first. The methods
 * infoShowStyle and position must be set before rendering.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.form.dao.DataConst;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.service.FieldValue;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class InfoShowTable extends BaseClass {
	private static final long serialVersionUID = 1L;
	private String name;
	private String height;
	private String width;
	/**
	 * Holds InfoShowColumn entries in display order. save loads it from the DAO when it is null,
	 * and outTable changes it in place.
	 */
	private List columns;
	private TreeMap columnValues;
	private InfoShowStyle infoShowStyle;
	/**
	 * A value of -1 means no cell id has been given yet. It builds the element ids "cellId" +
	 * cellId and the script name "InfoTable_" + cellId.
	 */
	private int cellId;
	private String patternId;
	private String cssClass = "mainCss1";
	private String titleClass;
	private String contentClass = "";
	private String jsTableName;
	private String position;
	private int styleTop;
	private int styleLeft;

	private String keyColumn; // 关联字段
	private List hiddenColumns;
	// 附件表格的html内容
	private String attTableHtml;
	// 附件表格的cellId
	private int attCellId = -1;
	// 附件表格字段值
	private TreeMap attColumnValues;
	// 附件表格所有字段(ArrayList)
	private List attColumns;
	/**
	 * Holds the field values that save passes to the DAO. Values of Password columns are replaced
	 * with their encrypted form in this array.
	 */
	private FieldValue[] data;

	public String getPkCol() {
		return pkCol;
	}

	public void setPkCol(String pkCol) {
		this.pkCol = pkCol;
	}

	private FieldValue[] attachData;
	private String styleId;

	private int editType;

	private String tableId = "";

	private String tableName = "";

	private String dataSourceName;

	private String dataUserName;

	private String keyValue;

	private String attTableId;

	private String attTableName;

	private String attSheetId;

	private String attStyleId;

	private String colId;

	// 附件字段
	private String attachCol;

	private PatternDao dao;
	private String pkCol;

	/**
	 * Sets defaults for a table not yet bound to a cell: height "360", no columns or style, cellId
	 * -1 and an empty name.
	 */
	public InfoShowTable() {
		height = "360";
		width = "width";
		columns = null;
		infoShowStyle = null;
		cellId = -1;
		name = "";
	}

	/**
	 * Binds the table and reads its data source, user name, table name and key column at once, so
	 * SQL errors surface from the constructor.
	 */
	public InfoShowTable(String tableId) throws Exception {
		this();
		setTableId(tableId, true);
	}

	public boolean save() {
		if (dao == null) {
			dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
		}
		// Columns are fetched only when none were set, using the current tableId and styleId, so
		// both must be set beforehand.
		if (columns == null) {
			columns = dao.getInfoShowColumn(tableId, styleId);
		}
		// For each Password column, only the first entry in data whose field equals the column id
		// is encrypted. The loop assumes data is non-null whenever such a column exists.
		for (int i = 0; i < columns.size(); i++) {
			InfoShowColumn column = (InfoShowColumn) columns.get(i);
			// 如果是密码类型，就加密
			if (column.getInfoShowProperty() != null
					&& column.getInfoShowProperty().getPropertyType() != null
					&& column.getInfoShowProperty().getPropertyType().equals("Password")) {
				for (int j = 0; j < data.length; j++) {
					if (data[j].getField().equals(column.getColumnId())) {
						data[j].setValue(StringTool.encryptStr(data[j].getValue()));
						break;
					}
				}
			}

		}
		// The DAO receives this whole object, with encrypted values in place, and its boolean
		// result is returned unchanged.
		return dao.saveInfoShowTable(this);

	}

	public static boolean save(InfoShowTable table) {
		boolean isSuccess = false;
		isSuccess = table.save();
		return isSuccess;
	}

	public String outContent() {
		// The name is always rebuilt here. For example, cellId 7 gives "InfoTable_7", which
		// outScript declares and the cell onclick handlers call.
		jsTableName = "InfoTable_" + cellId;
		StringBuffer sb = new StringBuffer();
		// Puts height and width into the style exactly as given, so they must carry their own
		// units if any are needed.
		sb.append("\n<div id='" + name + "_divAll" + "' style=\"height:" + height + ";width:" + width
				+ ";border:none;position:" + getPosition() + ";");
		// 判断是否位绝对位置，初始化样式的位置信息
		if (position.equals(DataConst.CELL.POSITION.ABSOLUTE)) {
			// start定位
			sb.append("top:");
			sb.append(styleTop);
			sb.append(";");
			sb.append("left:");
			sb.append(styleLeft);
			sb.append(";");
			// end定位
		}
		sb.append("overflow:auto;\">");

		sb.append(outTable());
		// Attachment-table HTML is placed between the main table and the hidden inputs, only when
		// it is non-empty.
		if (attTableHtml != null && attTableHtml.length() != 0) {
			sb.append(attTableHtml);
		}
		sb.append(outHidden());
		sb.append(outScript());
		sb.append("\n</div>");
		return sb.toString();
	}

	public String outHtml() {
		// Unlike outContent, this keeps a name that was already set and builds one from cellId
		// only when none exists.
		if (jsTableName == null) {
			jsTableName = "InfoTable_" + cellId;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(outTable());
		sb.append(outScript());
		return sb.toString();
	}

	/**
	 * 输出表格的代码
	 * 
	 * @return
	 */
	private String outTable() {
		StringBuffer sb = new StringBuffer();
		// Every table attribute the page script reads is written here. Null fields print as the
		// text "null", because the fields are used directly rather than through their getters.
		sb.append("\n<table id='cellId" + cellId + "' tableName='"+tableName+"' pkCol='"+pkCol+"' tableId='" + tableId + "' keyValue='" + keyValue + "' editType='" + editType
				+ "' style='border:1 solid ;border-color:#7FB6B3;table-layout: fixed;border-collapse:collapse;'");
		sb.append(" styleId='" + getInfoShowStyle().getStyleId() + "'");
		sb.append(" width='100%'");
		sb.append(" dataSourceName='" + dataSourceName + "'");
		sb.append(" dataUserName='" + dataUserName + "'");
		sb.append(" class='" + this.cssClass + "'  ");
		// 是否有附件表格
		if (attCellId != -1) {
			sb.append(" attCellId='" + attCellId + "'");
		}
		// 附件表格tableId
		if (attTableId != null && attTableId.length() != 0) {
			sb.append(" attTableId='" + attTableId + "'");
		}
		// 附件表格tableName
		if (attTableName != null && attTableName.length() != 0) {
			sb.append(" attTableName='" + attTableName + "'");
		}
		if (attSheetId != null && attSheetId.length() != 0) {
			sb.append(" attSheetId='" + attSheetId + "'");
		}
		// 附件表格styleId
		if (getInfoShowStyle().getAttStyleId() != null && getInfoShowStyle().getAttStyleId().length() != 0) {
			sb.append(" attStyleId='" + getInfoShowStyle().getAttStyleId() + "'");
		}
		// 关联字段colId datestyle里
		if (getInfoShowStyle().getColId() != null && getInfoShowStyle().getColId().length() != 0) {
			sb.append(" colId='" + getInfoShowStyle().getColId() + "'");
		}
		// 附件字段
		if (getInfoShowStyle().getAttachCol() != null && getInfoShowStyle().getAttachCol().length() != 0) {
			sb.append(" attachCol='" + getInfoShowStyle().getAttachCol() + "'");
		}
		sb.append(">");
		
		int isTwoCol = this.infoShowStyle.getIsTwoColumn();
		// The split must come before layout so that hidden fields are left out of the visible grid
		// and rendered only in the display:none rows below.
		dispatchHiddenColumns();
		InfoShowColumn column = null;

		// Layout 1 puts each field on its own row.
		if (isTwoCol == 1) {
			for (int i = 0; i < columns.size(); i++) {
				column = (InfoShowColumn) columns.get(i);
				sb.append("<tr  class='infoShowRowCss td'>");
				sb.append(this.outColumn(column));
				sb.append("</tr>");
			}
		} else if (isTwoCol == 2) {
			// 加一个空tr进行占位
			sb.append("<tr style='none;display:none;'><td  width='" + this.infoShowStyle.getTitleWidth() + "'></td><td></td><td width='" + this.infoShowStyle.getTitleWidth() + "'></td><td></td>");
			sb.append("</tr>");
			
			// isPreColWholeRow means the previous field took a full row, so the next field starts
			// a new one. isPreColWholeRowII means a whole-row field came earlier and the pair
			// after it still has to be closed. wholeRowCount shifts the parity so pairing restarts
			// after a full row.
			boolean isPreColWholeRow = false;
			boolean isPreColWholeRowII = false;
			int wholeRowCount = 0;
			for (int i = 0; i < columns.size(); i++) {
				column = (InfoShowColumn) columns.get(i);
				//如果前一字段是独占一行的，当前行直接换到下一字段
				if (isPreColWholeRow) {
					sb.append("\n<tr  class='infoShowRowCss td'>");
					if (column.getIsWholeRow() == 1) {
						if (!isPreColWholeRow && i != 0) {// 前一列非独占一行，在当前独占行之前应补上换行（除1，2列外）
							sb.append("\n</tr>");
						}
						wholeRowCount++;
						isPreColWholeRow = true;
						isPreColWholeRowII = true;
					} else {
						isPreColWholeRow = false;
					}
				} else if ((i + wholeRowCount) % 2 == 0) {
					if (column.getIsWholeRow() == 1) {
						if (!isPreColWholeRow && i != 0) {// 前一列非独占一行，在当前独占行之前应补上换行（除1，2列外）
							sb.append("\n</tr>");
						}
						wholeRowCount++;
						isPreColWholeRow = true;
						isPreColWholeRowII = true;
					}
					
					sb.append("\n<tr  class='infoShowRowCss td'>");
				}else if (column.getIsWholeRow() == 1){
					if(!isPreColWholeRow && i != 0){
						sb.append("\n<td class='infoShowTitle' width='" + this.infoShowStyle.getTitleWidth() + "'></td><td class='infoShowTitle'></td></tr>");
					}
					sb.append("\n<tr  class='infoShowRowCss td'>");
					isPreColWholeRow = true;
				}
					
				sb.append(this.outColumn(column));
				
				// This closes the pair that follows a whole-row field once its second field is
				// written, then clears the flag.
				if (column.getIsWholeRow() != 1 && isPreColWholeRowII && (i + wholeRowCount) % 2 != 0) {
					sb.append("\n</tr>");
					isPreColWholeRowII = false;
				} else if (column.getIsWholeRow() == 1) { // 整行显示
					sb.append("\n</tr>");
	
				} else if (i != columns.size() - 1) { // 最后一个不换行
					if ((i + wholeRowCount) % 2 != 0) {
						sb.append("\n</tr>");
					}
				} else { // 最后一个
					// Integer division makes this true for any list of two or more fields. A
					// single ordinary field therefore leaves its row open.
					if (columns.size() / 2 != 0) {
						sb.append("\n</tr>");
					}

				}
			}
		} else {
			// Any other layout value puts three fields per row, with rows starting at indexes 0,
			// 3, 6 and so on. A whole-row field inside a row starts another row.
			for (int i = 0; i < columns.size(); i++) {
				column = (InfoShowColumn) columns.get(i);
				if (i % 3 == 0) {
					sb.append("\n<tr  class='infoShowRowCss td'>");
				} else if(column.getIsWholeRow() == 1){
						sb.append("\n<tr  class='infoShowRowCss td'>");
				}
				sb.append(this.outColumn(column));
				if (i != columns.size() - 1) { // 最后一个不换行
					if (i % 3 == 2) {
						sb.append("\n</tr>");
					}
				} else { // 最后一个
					// Closes the last row when there are at least three fields. With fewer, it
					// closes only when the last field is whole-row.
					if (columns.size() / 3 != 0) {
						sb.append("\n</tr>");
					} else {
						if (column.getIsWholeRow() == 1) {
							sb.append("\n</tr>");
						}

					}
				}
	
			}
		}
		// Hidden fields keep the same number of fields per row as the visible grid, but every row
		// is display:none. Their cells still carry ids and values for the page script.
		if (hiddenColumns != null) {
			if (isTwoCol == 1) {
				for (int i = 0; i < hiddenColumns.size(); i++) {
					column = (InfoShowColumn) hiddenColumns.get(i);
					sb.append("<tr style='display:none'>");
					sb.append(this.outColumn(column));
					sb.append("</tr>");
				}
			} else if (isTwoCol == 2) {
				for (int i = 0; i < hiddenColumns.size(); i++) {
					column = (InfoShowColumn) hiddenColumns.get(i);
					if (i % 2 == 0) {
						sb.append("<tr style='display:none'>");
					}

					sb.append(this.outColumn(column));
					if (i != hiddenColumns.size() - 1) { // 最后一个不换行
						if (i % 2 != 0) {
							sb.append("\n</tr>");
						}
					} else { // 最后一个
						// Both branches close the last row, so a single hidden field also ends
						// with a closed row.
						if (hiddenColumns.size() / 2 != 0) {
							sb.append("\n</tr>");
						} else {
							if (i == hiddenColumns.size() - 1) {
								sb.append("\n</tr>");
							}

						}

					}
				}
			}else{
				for (int i = 0; i < hiddenColumns.size(); i++) {
					column = (InfoShowColumn) hiddenColumns.get(i);
					if (i % 3 == 0) {
						sb.append("<tr style='display:none'>");
					}

					sb.append(this.outColumn(column));
					if (i != hiddenColumns.size() - 1) { // 最后一个不换行
						if (i % 3 == 2) {
							sb.append("\n</tr>");
						}
					} else { // 最后一个
						// In the three-field layout, the last hidden row closes only when there
						// are three or more hidden fields.
						if (hiddenColumns.size() / 3 != 0) {
							sb.append("\n</tr>");
						}

					}
				}
			}
		}
		sb.append("\n</table>");
		return sb.toString();
	}

	/**
	 * 输出表格一个字段（2个td）
	 * 
	 * @param column
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String outColumn(InfoShowColumn column) {
		StringBuffer sb = new StringBuffer();
		// Only visible fields (isVisible 1) get a title cell. The first "*" in the name, which
		// marks a required field, is shown in red.
		if (column.getIsVisible() == 1) {
			sb.append("<TD width='" + this.infoShowStyle.getTitleWidth() + "' class='infoShowTitle'>");
			// 设置字段名称
			sb.append(column.getColumnName().replaceFirst("\\*", "<font color=red>*</font>"));
			sb.append("</TD>");
		}
		// The value cell id joins cellId and the column id. For example, cell 7 and column NAME
		// give "cellId7_NAME".
		sb.append("<TD id=\"cellId" + this.cellId + "_" + column.getColumnId() + "\" ");
		sb.append("property='" + column.getColumnId() + "'");

		String cv = column.getColumnText() == null ? "" : column.getColumnText().trim();
		if (column.getIsVisible() == 1) {
			if (column.getIsWholeRow() == 1) {
				int isTwoCol = this.infoShowStyle.getIsTwoColumn();
				int colSpanCount = 0;
				// A full-row value cell spans every grid cell but its own title: 2*2-1=3 in the
				// two-field layout, or 3*2-1=5 when the value is 3.
				if (isTwoCol != 1) {
					colSpanCount = isTwoCol * 2 - 1;
					sb.append(" colspan='" + colSpanCount + "'");

				}

			}
			// A column whose tableId differs from this table's is marked as coming from the
			// attachment table.
			if (!column.getTableId().equals(this.tableId)) {
				sb.append(" isAttach='1' ");
			}
			sb.append("  height='" + column.getRowHeight() + "' maxSize=\"" + column.getColumnLength() + "\"");

			if (column.getInfoShowProperty() != null) {
				sb.append(" pType=\"" + column.getInfoShowProperty().getPropertyType() + "\"");
				String assitInfo = column.getInfoShowProperty().getAssitInfo();
				if (assitInfo != null) {
					assitInfo.length();
				}
				sb.append(" pValue='" + assitInfo + "'");
				// 设置属性信息
				if (column.getInfoShowProperty().getAllowMulSel() == 1) {
					sb.append(" mulSel=\"" + column.getInfoShowProperty().getAllowMulSel() + "\"");

				}
				// When a column value is present, it replaces the display text as the cv
				// attribute.
				if (column.getColumnValue() != null && column.getColumnValue() != "null") {
					cv = column.getColumnValue();
				}
				if (column.getInfoShowProperty().getPropertyType() != null
						&& column.getInfoShowProperty().getPropertyType().equals("Password")) {
					// A Password field shows a fixed placeholder instead of its stored value, both
					// here and in the cell text below.
					sb.append(" value=\"llllll\" style=\"font-family:wingdings\"");
				}

			}

			sb.append(" class='infoShowContent' style='");
			// Read-only fields and view mode (editType 2) get a grey background and no click
			// handler. LongText cells also get no click handler, since their editor is built
			// inside the cell.
			if (column.getIsReadOnly() == 1) {
				// 设置为只读
				sb.append(" background-color:#F0F0F0;'");
			} else {
				// 设置为可编辑
				if (editType == 2) {
					// 如果是查看状态（editType == 2），则不能进行编辑
					sb.append(" background-color:#F0F0F0;'");
				} else {
					if (column.getInfoShowProperty() != null
							&& column.getInfoShowProperty().getPropertyType() != null
							&& column.getInfoShowProperty().getPropertyType().equals("LongText")) {// 大文本
						sb.append("'");
					} else {
						sb.append("' onclick=\"" + jsTableName + ".doClickTD();\"");
					}

				}

			}
			// 设置是否为只读,allowNull
			sb.append(" isReadOnly=\"" + column.getIsReadOnly() + "\"");
			sb.append(" allowNull=\"" + column.getAllowNull() + "\"");
			// The column type must be non-null. colType is written only for BLOB or IMAGE,
			// compared case-insensitively.
			if (column.getColumnType().toUpperCase().equals("BLOB")
					|| column.getColumnType().toUpperCase().equals("IMAGE")) {
				sb.append(" colType=\"" + column.getColumnType().toUpperCase() + "\"");
			}
		} else {

			// Fields that are not visible get no title, size or style, only their property and
			// value attributes.
			if (column.getInfoShowProperty() != null) {
				sb.append(" pType=\"" + column.getInfoShowProperty().getPropertyType() + "\"");
				sb.append(" pValue='" + column.getInfoShowProperty().getAssitInfo() + "'");
				// 设置属性信息
				if (column.getInfoShowProperty().getAllowMulSel() == 1) {
					sb.append(" mulSel=\"" + column.getInfoShowProperty().getAllowMulSel() + "\"");

				}
				if (column.getColumnValue() != null && column.getColumnValue() != "null") {
					cv = column.getColumnValue();
				}
			}

		}
		if (column.getInfoShowProperty() != null
				&& column.getInfoShowProperty().getPropertyType() != null
				&& column.getInfoShowProperty().getPropertyType().equals("LongText")) {// 大文本
			// Escaping runs "&" first so the entities added after it are not escaped again.
			// LongText leaves apostrophes as they are, while escapeHtml also turns them into
			// "&#39;".
			cv = cv.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		} else {
			cv = escapeHtml(cv);
		}
		// ---------------cv在这里输出了------------
		sb.append(" cv=\"" + cv + "\"");
		sb.append(">");
		if (column.getInfoShowProperty() != null
				&& column.getInfoShowProperty().getPropertyType() != null
				&& column.getInfoShowProperty().getPropertyType().equals("LongText")) {// 大文本

			String value = null;
			StringBuffer div = new StringBuffer();
			div.append("<div id =\"" + column.getColumnId() + "_div\" style='width:100%;height:100%;");
			div.append("overflow:auto;'>");
			// In edit mode the text becomes a JavaScript string literal for the editor, which is
			// created in the div "<columnId>_div" and made one pixel shorter than the row.
			if (editType != 2) {// 编辑模式，加载fckLongText
				div.append("<script type=\"text/javascript\">");
				div.append("var sBasePath = " + "$appRoot+\"/scripts/jxd/form/cells/word/\";");
				div.append("var oFCKeditor = new FCKeditor( '" + column.getColumnId() + "_div' ) ;");
				div.append("oFCKeditor.BasePath = sBasePath ;");
				div.append("oFCKeditor.ToolbarSet = \"commonUse\" ;");
				div.append("oFCKeditor.Height   =" + (column.getRowHeight() - 1) + ";");
				value = column.getColumnText() == null ? "" : column.getColumnText().trim();
				/*
				 * 在双引号前加一个反斜杠 
				 * 去掉回车换行符
				 * 把<a换成<q,防止extmain.jsp打开页面超链接
				 */
				value = StringTool.replace(StringTool.replace(StringTool.replace(StringTool.replace(StringTool.replace(StringTool.replace(value, "\\", "\\\\"), "\"", "\\\""),
						"\n", ""), "\r", ""), "<a", "<q"), "</", "<\\/");
				div.append("oFCKeditor.Value= \"" + value + "\";");
				div.append("oFCKeditor.Create();");
				div.append("</script>");
			} else { // 查看模式，直接显示文本
				// View mode writes the trimmed text into the div with no escaping.
				value = column.getColumnText() == null ? "" : column.getColumnText().trim();
				div.append(value);
			}

			div.append("</div>");
			sb.append(div.toString());

		} else {
			// Other field types show escaped, trimmed text, or an empty cell when there is no
			// text.
			String text = column.getColumnText() == null ? "" : escapeHtml(column.getColumnText().trim());
			if (column.getInfoShowProperty() != null && column.getInfoShowProperty().getPropertyType() != null
					&& column.getInfoShowProperty().getPropertyType().equals("Password")) {
				text = "llllll";
			}
			sb.append(text);
		}
		sb.append("</TD>");
		return sb.toString();
	}

	/**
	 * Declares the script object named jsTableName and initialises it with the cell id, key value
	 * and table id. Its handlers are attached for document clicks, document load and page unload.
	 */
	private String outScript() {
		StringBuffer result = new StringBuffer();
		result.append("\n<script>\n");
		result.append(" var " + jsTableName
				+ " = new com.dormetia.pms.platform.form.cell.InfoShowTable(");
		result.append("{id:" + cellId);
		result.append(",typeName:'InfoShowTable'");
		result.append("});");
		result.append("\n\t" + jsTableName + ".init('" + cellId + "','" + keyValue + "','" + tableId + "');");
		result.append("window.COMPattachEvent(document,\"onclick\"," + jsTableName + ".setDateEditBlurStr);");
		result.append("window.COMPattachEvent(document,\"onload\"," + jsTableName + ".resize);");
		result.append("window.COMPattachEvent(window,\"onbeforeunload\"," + jsTableName + ".closePage);");
		result.append("\n</script>");
		return result.toString();
	}

	/**
	 * 输出的隐藏域
	 * 
	 * @return
	 */
	private String outHidden() {
		// The hidden inputs use fixed ids, so page code finds these values by id, not by cell.
		StringBuffer sb = new StringBuffer();
		sb.append("\n<input type='hidden' id='TABLEID' value='" + this.tableId + "'>");
		sb.append("\n<input type='hidden' id='TABLENAME' value='" + this.tableName + "'>");
		sb.append("\n<input type='hidden' id='STYLEID' value='" + this.infoShowStyle.getStyleId() + "'>");
		sb.append("\n<input type='hidden' id='S' value='" + keyValue + "'>");
		sb.append("\n<input type='hidden' id='CELLID' value='" + cellId + "'>");
		sb.append("\n<input type='hidden' id='INFOSHOWHEIGHT' value='" + height + "'>");
		return sb.toString();
	}

	// 从columns中分离出隐藏字段，放入hiddenColumns
	private void dispatchHiddenColumns() {
		// The list is rebuilt on every call. Because hidden entries are removed from columns, a
		// later call finds none left there.
		hiddenColumns = new ArrayList();
		// Walking backwards keeps the indexes not yet visited valid after each remove. It also
		// reverses their order: [A, H1, B, H2] leaves columns [A, B] and hiddenColumns [H2, H1].
		for (int i = columns.size() - 1; i >= 0; i--) {
			InfoShowColumn tmp = (InfoShowColumn) columns.get(i);
			if (tmp.getIsVisible() == 2) {
				hiddenColumns.add(tmp);
				columns.remove(i);
			}
		}
	}

	private static String escapeHtml(String s) {
		// "&" is replaced first so the entities made by the later replacements stay intact. For
		// example, 'a<"b' becomes "a&lt;&quot;b".
		return s.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&#39;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;");
	}

	// -----------------------------------------------------------------------------------
	// ------------------------------getter setter------------------------------------
	// -----------------------------------------------------------------------------------
	public int getCellId() {
		return cellId;
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public List getColumns() {
		return columns;
	}

	public void setColumns(List columns) {
		this.columns = columns;
	}

	public String getContentClass() {
		return contentClass;
	}

	public void setContentClass(String contentClass) {
		this.contentClass = contentClass;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public InfoShowStyle getInfoShowStyle() {
		return infoShowStyle;
	}

	public void setInfoShowStyle(InfoShowStyle infoShowStyle) {
		this.infoShowStyle = infoShowStyle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	/**
	 * With read true, the data source, user name, table name and key column are copied from the
	 * table definition for that id, so the id must name an existing table.
	 */
	public void setTableId(String tableId, boolean read) throws SQLException {
		setTableId(tableId);
		if (read) {
			if (dao == null) {
				dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
			}

			TableBean table = com.dormetia.pms.platform.table.service.Table.getTable(tableId);

			setDataSourceName(table.getDataSourceName());

			// 将dataUserName为null的置为“”空字符串
			setDataUserName(table.getDataUserName());

			setTableName(table.getTableName());
			setPkCol(table.getPkCol());
		}
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName() {
		return dataSourceName == null ? "" : dataSourceName;
	}

	public void setDataUserName(String dataUserName) {
		// Null is stored as "", so the getter's null check and the dataUserName attribute in
		// outTable both see an empty string.
		this.dataUserName = dataUserName == null ? "" : dataUserName;
	}

	public String getDataUserName() {
		return dataUserName == null ? "" : dataUserName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTitleClass() {
		return titleClass;
	}

	public void setTitleClass(String titleClass) {
		this.titleClass = titleClass;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getStyleLeft() {
		return styleLeft;
	}

	public void setStyleLeft(int styleLeft) {
		this.styleLeft = styleLeft;
	}

	public int getStyleTop() {
		return styleTop;
	}

	public void setStyleTop(int styleTop) {
		this.styleTop = styleTop;
	}

	public int getEditType() {
		return editType;
	}

	public void setEditType(int editType) {
		this.editType = editType;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public TreeMap getColumnValues() {
		return columnValues;
	}

	public void setColumnValues(TreeMap columnValues) {
		this.columnValues = columnValues;
	}

	public String getAttTableHtml() {
		return attTableHtml;
	}

	public void setAttTableHtml(String attTableHtml) {
		this.attTableHtml = attTableHtml;
	}

	public int getAttCellId() {
		return attCellId;
	}

	public void setAttCellId(int attCellId) {
		this.attCellId = attCellId;
	}

	public TreeMap getAttColumnValues() {
		return attColumnValues;
	}

	public void setAttColumnValues(TreeMap attColumnValues) {
		this.attColumnValues = attColumnValues;
	}

	public String getAttTableId() {
		return attTableId;
	}

	public void setAttTableId(String attTableId) {
		this.attTableId = attTableId;
	}

	public String getAttSheetId() {
		return attSheetId;
	}

	public void setAttSheetId(String sheetId) {
		this.attSheetId = sheetId;
	}

	public List getAttColumns() {
		return attColumns;
	}

	public void setAttColumns(List attColumns) {
		this.attColumns = attColumns;
	}

	public String getAttTableName() {
		return attTableName;
	}

	public void setAttTableName(String attTableName) {
		this.attTableName = attTableName;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}

	/**
	 * No setter exists for this field in this class. Rendering reads the attachment column from
	 * infoShowStyle.
	 */
	public String getAttachCol() {
		return attachCol;
	}

	public FieldValue[] getAttachData() {
		return attachData;
	}

	public String getAttStyleId() {
		return attStyleId;
	}

	public String getColId() {
		return colId;
	}

	public FieldValue[] getData() {
		return data;
	}

	public List getHiddenColumns() {
		// This stays null until outTable first runs, and afterwards holds the hidden fields in
		// reverse order.
		return hiddenColumns;
	}

	public String getJsTableName() {
		// This stays null until outContent or outHtml runs.
		return jsTableName;
	}

	public String getStyleId() {
		return styleId;
	}
}
