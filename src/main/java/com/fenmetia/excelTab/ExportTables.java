/*
 * Fills sheets of a writable workbook with rows returned by list-style queries, one sheet for each
 * table map. exportTables walks the list and calls exportSingleTable, using each map's position as
 * the sheet index. getListStyleData configures the ListStyle through initDataFormListStyleId, runs
 * its SQL and returns each row as a map keyed by uppercase column name. exportSingleTable then
 * finds the keyword row on the sheet, writes one row per data row beneath it, and removes the
 * keyword row.
 */
package com.fenmetia.excelTab;

import com.fenmetia.excel.services.ExportExcelTools;
import com.fenmetia.excel.servlet.ExportServlet;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.CellType;
import jxl.format.CellFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.log4j.Logger;

public class ExportTables {
	private static Logger log = Logger.getLogger(ExportTables.class);
	/**
	 * 导出一张表格
	 * @param book								需要导出的文档
	 * @param index								该页面在文档中的位置（从0开始）
	 * @param listStyleId					列表Id
	 * @param sqlCondition				sql条件
	 * @param formInstanceId			表单实例Id
	 * @param param
	 * @param sheetName
	 */
	public static void exportSingleTable(WritableWorkbook book, int index, String listStyleId, String sqlCondition,
			String formInstanceId, Map param, String sheetName) {
		// resultList is null when the list style is missing or the query fails; in that case no
		// data is written, but the keyword row is still removed.
		List<HashMap<String, String>> resultList = getListStyleData(sqlCondition, listStyleId, formInstanceId, param);
		// 获取sheet对象
		Cell cell;
		WritableSheet wws;
		try {
			wws = book.getSheet(index);
			if(!StringTool.isEmpty(sheetName)){
				//设置表签名
				wws.setName(sheetName);
			}
			int beginRow = 0;
			boolean isContainKeyWord = false;
			// 查找关键字开始位置
			for (int i = 0; i < wws.getRows(); i++) {
				for (int j = 0; j < wws.getColumns(); j++) {
					cell = wws.getWritableCell(j, i);
					if (ExportExcelTools.checkKeyWord(cell.getContents())) {
						beginRow = i;
						isContainKeyWord = true;
						break;
					}
				}
			}
			// 填充内容
			if (isContainKeyWord) {
				/*
				 * 按照数据量复制表格的行，以防列表中含有合并单元格时，数据超过合并单元格而被覆盖
				 */
				if (resultList != null && resultList.size() > 0) {
					// 复制行
					for (int count = 0; count < resultList.size() - 1; count++) {
						// 增加行
						ExportServlet.copyCells(wws, beginRow + 1);
					}
					// 填充数据到excel
					for (int i = 0; i < wws.getColumns(); i++) {
						cell = wws.getWritableCell(i, beginRow);
						String keyWord = ExportExcelTools.getKeyWord(cell.getContents());
						// Every cell written in a column takes its format from the first row under
						// the keyword row, not from its own target row.
						CellFormat cf = wws.getWritableCell(i, beginRow + 1).getCellFormat();
						if (keyWord != null) {
							for (int j = 0; j < resultList.size(); j++) {
								// XUHAO writes the 1-based row number, so the third data row gets
								// 3.
								if ("XUHAO".equals(keyWord)) {
									wws.addCell(new jxl.write.Number(i, beginRow + 1 + j, j + 1, cf));
								} else {
									HashMap<String, String> subMap = resultList.get(j);
									// A row with no value for this keyword leaves the target cell
									// as the template had it.
									if (subMap.get(keyWord) != null) {
										int curSubRow = beginRow + 1 + j;
										// The type of the cell already in the target row decides
										// how the value is written: formula cells get plain text,
										// date cells get a parsed date, and number cells get a
										// number.
										WritableCell subCell = wws.getWritableCell(i, curSubRow);
										// 判断是否公式
										if (subCell.getType() == CellType.NUMBER_FORMULA
												|| subCell.getType() == CellType.STRING_FORMULA
												|| subCell.getType() == CellType.BOOLEAN_FORMULA
												|| subCell.getType() == CellType.DATE_FORMULA
												|| subCell.getType() == CellType.FORMULA_ERROR) {
											wws.addCell(new Label(i, curSubRow, subMap.get(keyWord), cf));
										}else {
											// 判断数据类型
											if (subCell.getType() == CellType.DATE) {
												// 格式化日期
												Date date = ExportExcelTools.strToDate(subMap.get(keyWord));
												// An unparseable date writes nothing and keeps the
												// template cell.
												if (date != null) {
													wws.addCell(new DateTime(i, curSubRow, date, cf));
												}
											} else if (subCell.getType() == CellType.NUMBER) {
												// 判断数值型
												double[] nums = ExportExcelTools.strToDouble(subMap.get(keyWord));
												// strToDouble flags its result in nums[0]: 0 means
												// the text is not numeric, so a date parse is tried,
												// and 1 means nums[1] holds the number; any other
												// flag writes nothing.
												if (nums[0] == 0) {// 不为数值型，可能为java.sql.Date时间
													Date date = ExportExcelTools.strToDate(subMap.get(keyWord));
													if (date != null) {
														wws.addCell(new DateTime(i, curSubRow, date, cf));
													}
												} else if (nums[0] == 1) {
													wws.addCell(new jxl.write.Number(i, curSubRow, nums[1], cf));
												}
											} else {
												wws.addCell(new Label(i, curSubRow, subMap.get(keyWord), cf));
											}
										}
									}
								}
							}
						}
					}
				}
				// 删除关键字行
				wws.removeRow(beginRow);
			}
		} catch (IndexOutOfBoundsException e) {
			// This is logged as the template lacking a sheet at this index; exportTables keeps
			// looping, so later tables are still exported.
			log.error("excel模板中不存在第"+index+"个sheet页");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取列表中的数据
	 * @param sqlCondition
	 * @param listStyleId
	 * @param formInstanceId
	 * @param param
	 * @return
	 */
	public static List<HashMap<String, String>> getListStyleData(String sqlCondition, String listStyleId, String formInstanceId, Map param) {
		// Returns null for a missing list style or a failed query, and an empty list when the
		// query yields no rows.
		List<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
		// 初始化ListStyle对象
		ListStyle listStyle = null;
		try {
			listStyle = initDataFormListStyleId(sqlCondition,listStyleId);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		if (listStyle==null) {
			log.error("服务端列表导出表格时错误：错误原因：找不到对应的列表显示方案,列表显示方案ID：" + listStyleId);
			return null;
		}
		// 如果不为空，生产sql语句
		DbSession session = null;
		try {
			FormInstance formInstance=null;
			// The SQL comes from the list style, including any filter added in
			// initDataFormListStyleId and the URL parameter map.
			String sql = listStyle.getSQLData(formInstance,param);
			String datasource = listStyle.getDataSourceName();
			session = DbOper.executeSession(datasource, sql);
			ResultSet rs = session.getResultSet();
			while (rs.next()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// 获取所有字段名称
				for (int i = 1; i < rs.getMetaData().getColumnCount() + 1; i++){
					// Names are trimmed and uppercased, so a column " name " is stored under NAME.
					String columnName = rs.getMetaData().getColumnName(i).trim().toUpperCase();
					map.put(columnName,rs.getString(i));
				}
				// Each raw row goes through the list style's per-line handling before it is kept.
				HashMap<String, String> _data = listStyle.handleDataOfEveryLine(map);
				resultList.add(_data);
			}
			return resultList;
		} catch (Exception e) {
			log.error("服务端列表导出表格时错误：错误原因：列表显示方案ID：" + listStyleId + e.getMessage());
			e.printStackTrace();
		}finally{
			try {
				if (session != null) {
					session.close();
				}
			} catch (SQLException e) {
				log.error(e);
			}
		}
		return  null;
	}

	/**
	 * 初始化数据
	 * @param sqlCondition
	 * @param listStyleId
	 * @return
	 * @throws Exception
	 */
	private static ListStyle initDataFormListStyleId(String sqlCondition,
			String listStyleId) throws Exception{
		// 条件加到filter上
		ListStyle listStyle = ListStyle.getInstance(listStyleId);
		if(listStyle==null){
			return null;
		}
		// The filter is applied only when it is non-null, is not the literal text "null", and is
		// accepted by CheckClient.checkFilter; otherwise the list runs without it.
		if (sqlCondition != null
				&& !sqlCondition.equalsIgnoreCase("null") && new CheckClient().checkFilter(sqlCondition)) {
			listStyle.addFilterSql(sqlCondition);
		}
			
		// Paging is switched off and the page size set to 0 here, before getListStyleData asks for
		// the SQL.
		listStyle.setAllowPage(false);
		listStyle.setPageDataSize(0);
		return  listStyle;
		
	}

	/**
	 * 导出多张表格
	 * @param book											需要导出的EXCEL文档
	 * @param tableList									需要导出的表格列表
	 * List<Map> tableList
	 * Map{
	 * 		listStyleId
	 * 		sqlCondition
	 * 		formInstanceId
	 * 		param
	 * 		sheetName
	 * }
	 */
	public static void exportTables(WritableWorkbook book, List tableList) {
		for (int i = 0; i < tableList.size(); i++) {
			// 遍历各个标签页
			Map map = (Map) tableList.get(i);
			// Position in the list is the sheet index, so table 0 fills the first sheet.
			int index = i;
			String listStyleId = (String) map.get("listStyleId");
			String sqlCondition = (String) map.get("sqlCondition");
			String formInstanceId = (String) map.get("formInstanceId");
			Map param = (Map)map.get("param");
			String sheetName = (String) map.get("sheetName");
			exportSingleTable(book, index, listStyleId, sqlCondition, formInstanceId, param, sheetName);
		}
	}
}
