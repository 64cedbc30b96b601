/*
 * Reads an uploaded Excel file and turns its rows into field maps for a list style, optionally
 * saving them to the style's table. The constructor parses the multipart request with a size limit
 * taken from the pos parameter and keeps the stream of the uploaded file. getDataInExcel then
 * reads that stream as .xls through jxl, and getDataInExcel07 reads it as .xlsx through POI; both
 * use the same stream field. Both match each data cell to a list column by comparing the header
 * cell above it with the column's show name, and store the cell as {"Value": text} under the
 * column's alias. They then add "Text" through convertDataByMean and call saveData when isSave is
 * 1.
 */
package com.dormetia.pms.platform.form.web;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.form.model.ListStyleColumnData;
import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.table.service.EditGrid;
import com.dormetia.pms.platform.table.service.Table;
import com.dormetia.pms.platform.table.service.mean.IFieldMean;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.Guid;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 用于从现有Excel模板到入快速列表
 */
public class CqExcelFile {

	/**
	 * Stream of the last non-form upload item, set only by the constructor.
	 */
	private InputStream excelFile;
	private String listStyleId;
	/**
	 * 1 makes the read methods save the rows after reading; any other value only returns them.
	 */
	private int isSave;
	/**
	 * 1 imports every matching column; 0 skips columns whose type is 9.
	 */
	private int isImportReadOnly;

	/**
	 * 构造函数
	 * 
	 * @param request
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public CqExcelFile(HttpServletRequest request) throws Exception {

		DiskFileUpload fu = new DiskFileUpload();
		listStyleId = Global.getContext().getParameterNoQuotes("listStyleId");
		// Both flags are parsed with Integer.parseInt, so a missing or non-numeric parameter
		// throws out of the constructor.
		isSave = Integer.parseInt(request.getParameter("isSave"));
		isImportReadOnly = Integer.parseInt(request.getParameter("isImportReadOnly"));

		// 取得上传的Excel文件大小
		String timeColum = "";
		int fileSize = 2;
		try {
			String pos = request.getParameter("pos");
			if (pos != null && pos != "") {
				// pos is split on "|"; element 5 is the size limit in megabytes, and elements from
				// 7 on are joined into timeColum.
				String[] posArr = pos.split("\\|");

				for (int i = 7; i < posArr.length; i++) {
					timeColum += posArr[i];
				}
				try {
					// A missing or non-numeric element 5 keeps the 2 MB default.
					fileSize = Integer.parseInt(posArr[5]);
				} catch (Exception ee3) {
					fileSize = 2;
				}
			}
		} catch (Exception ee) {
			ee.getStackTrace();
		}

		// The limit is in bytes, e.g. 5 in element 5 gives 5 * 1024 * 1024 = 5242880.
		fu.setSizeMax(fileSize * 1024 * 1024);
		List fileItems = null;
		FileItem fileItem = null;
		try {
			fileItems = fu.parseRequest(request);
		} catch (FileUploadException e2) {
			// Any parse failure is reported as the file exceeding the size limit.
			throw new Exception("上传的Excel文件超过了" + Integer.toString(fileSize)
					+ "M，请重新选择！");
		}
		try {

			Iterator i = fileItems.iterator();
			while (i.hasNext()) {
				FileItem fi = (FileItem) i.next();
				// Form fields are skipped; if several files are uploaded, the last one is kept.
				if (!fi.isFormField()) {
					fileItem = fi;
				}
			}

			if (fileItem != null && fileItem.getName() != null) {
				this.excelFile = fileItem.getInputStream();
			} else {
				throw new Exception("请先选择需导入的Excel(.xls)文件！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown with only the message, so the caller sees the text without the original
			// exception type.
			throw new Exception(e.getMessage());
		}
	}
	
	
	/**
	 * 获取Excel文件中的数据（基于字段列名的获取）
	 * 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, HashMap<String, String>>> getDataInExcel()
	        throws Exception {
		ArrayList<HashMap<String, HashMap<String, String>>> list=new ArrayList<HashMap<String, HashMap<String, String>>>();
		HashMap<String, HashMap<String, String>> mapRow=null;
		HashMap<String, String> map=null;
		
		
		// 建立Excel对象
		Workbook wb = null;

		try {
			
			
			wb = Workbook.getWorkbook(excelFile);
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null, not an empty list, signals a workbook that jxl could not open.
		if (wb == null){
			return null;
		}
		
		// 获得工作表对象
		Sheet[] sheet = wb.getSheets();
		
		/*
		 * 获取ListStyle对象
		 */
		ListStyle listStyle = ListStyle.getInstance(listStyleId);
		List columnData = listStyle.getColumnData();
		
		// Only the first sheet is read; row 0 is the header and data starts at row 1.
		if( sheet != null && sheet.length>0){
			int i=0;
			int rowNum=sheet[i].getRows();
			for(int j=1;j<rowNum;j++){
				Cell[] cells = sheet[i].getRow(j);
				if(cells != null && cells.length>0){
					mapRow=new HashMap<String, HashMap<String, String>>();
					for(int k=0;k<cells.length;k++){
						// Blank cells are skipped; a cell matches the first column, in column
						// order, whose show name equals the header text at the same index.
						if(!"".equals(cells[k].getContents().trim())){
							for(int m=0;m<columnData.size();m++)
							{
								ListStyleColumnData listColumn = (ListStyleColumnData) columnData.get(m);
								
								// Type-9 columns take part only when isImportReadOnly is 1.
								if((isImportReadOnly==0 && listColumn.getColumnType()!=9) || isImportReadOnly==1){
									String colShowName = listColumn.getShowName();
									String colFieldAsName = listColumn.getAsName();
								
									String excelColTitle = sheet[i].getRow(0)[k].getContents();
									if(colShowName.equals(excelColTitle)){
										map = new HashMap<String, String>();
										
										String cellValue = cells[k].getContents();

										map.put("Value", cellValue);
										// e.g. header "Name" above "abc", with a column whose show
										// name is Name and alias NAME, adds NAME -> {Value: abc}.
										mapRow.put(colFieldAsName, map);
										break;
									}
									
								}
								
							}
							
						}
					}					
					// The first row that has cells but no matched column ends the read, and later
					// rows are ignored; rows without cells are skipped without stopping.
					if( mapRow.size()<=0){
						break;
					}
					list.add(mapRow);
				}
			}
		}
		wb.close();
		// 处理值对应的中文
		if (list.size() > 0) {
			// Mean text is added before saving, though saveData sends only the Value entries.
			convertDataByMean(list);

			
			if (this.isSave == 1) {
				this.saveData(list);
			}
		}
		return list;
	}
	/**
	 * 获取Excel文件中的数据（支持xlsx，基于字段列名的获取）
	 * 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, HashMap<String, String>>> getDataInExcel07()
	        throws Exception {
		ArrayList<HashMap<String, HashMap<String, String>>> list=new ArrayList<HashMap<String, HashMap<String, String>>>();
		HashMap<String, HashMap<String, String>> mapRow=null;
		HashMap<String, String> map=null;
		
		
		// 建立Excel对象
		XSSFWorkbook wb = null;

		try {
			
			
			wb = new XSSFWorkbook(excelFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (wb == null){
			return null;
		}
		
		/*
		 * 获取ListStyle对象
		 */
		ListStyle listStyle = ListStyle.getInstance(listStyleId);
		List columnData = listStyle.getColumnData();
		// Unlike the .xls reader, every sheet is read, each with its own row 0 as header.
		for (int numSheet = 0; numSheet < wb.getNumberOfSheets(); numSheet++) {
			XSSFSheet xssfSheet = wb.getSheetAt(numSheet);
			if (xssfSheet == null) {
			         continue;
			}
			for(int rowNum=1;rowNum<=xssfSheet.getLastRowNum();rowNum++){
				mapRow=new HashMap<String, HashMap<String, String>>();
				XSSFRow xssfRow = xssfSheet.getRow(rowNum);
				// 跳过空行
				if (xssfRow == null) {
					continue;
				}
					for(int cellNum=0;cellNum<xssfRow.getLastCellNum();cellNum++){
						XSSFCell cell = xssfRow.getCell(cellNum);
						// getCellValue returns "" only for a missing cell; blank cells come back
						// as a single space, so they pass this check and can be matched.
						if(!"".equals(getCellValue(cell))){
							for(int m=0;m<columnData.size();m++)
							{
								ListStyleColumnData listColumn = (ListStyleColumnData) columnData.get(m);
								
								if((isImportReadOnly==0 && listColumn.getColumnType()!=9) || isImportReadOnly==1){
									String colShowName = listColumn.getShowName();
									String colFieldAsName = listColumn.getAsName();
									
									String excelColTitle = getCellValue(xssfSheet.getRow(0).getCell(cellNum));
									if(colShowName.equals(excelColTitle)){
										map = new HashMap<String, String>();
										
										String cellValue = getCellValue(cell);

										map.put("Value", cellValue);
										mapRow.put(colFieldAsName, map);
										break;
									}
									
								}
								
							}
						}
					}					
					// Each present row is added even when no cell matched, so the result can
					// contain empty maps.
					list.add(mapRow);
				
			}
		}
	
		// 处理值对应的中文
		if (list.size() > 0) {
			convertDataByMean(list);

			
			if (this.isSave == 1) {
				this.saveData(list);
			}
		}
		return list;
	}
	/**
	 * 获取单元格的值
	 * 
	 * @param cell
	 * @return
	 */
	public String getCellValue(XSSFCell cell){
	/* 判断数据的类型
     *CELL_TYPE_NUMERIC 数值型 0
     *CELL_TYPE_STRING 字符串型 1
     *CELL_TYPE_FORMULA 公式型 2
     *CELL_TYPE_BLANK 空值 3
     *CELL_TYPE_BOOLEAN 布尔型 4
     *CELL_TYPE_ERROR 错误 5
     */

	 String cellValue="";
	 // 不存在的单元格按空值处理
	 if (cell == null) {
		 // A missing cell yields the empty string, which the readers treat as nothing to import.
		 return cellValue;
	 }
	 switch (cell.getCellType())
		{ case NUMERIC: //数值型，用DecimalFormat格式化
			DecimalFormat dfs = new DecimalFormat();
			// Without grouping and with up to 340 fraction digits, numbers print in plain
			// notation, e.g. 1234567.0 becomes 1234567 and 0.25 stays 0.25.
			dfs.setGroupingUsed(false);
			dfs.setMaximumFractionDigits(340);
			cellValue = dfs.format(cell.getNumericCellValue());
			break;
		case STRING:
			cellValue=cell.getStringCellValue();
			if("".equals(cellValue.trim()) || cellValue.trim().length()<=0)
			{
				// Whitespace-only text becomes a single space, the same as a blank cell.
				cellValue = " ";
			}
			break;
		case FORMULA: //formula
			if (cell.getCachedFormulaResultType() == org.apache.poi.ss.usermodel.CellType.STRING) {
				cellValue = cell.getStringCellValue();
			} else {
				// Non-string formula results are read as numbers through String.valueOf, so 3
				// appears as 3.0, unlike the NUMERIC branch; setCellType changes this cell in the
				// in-memory workbook.
				cell.setCellType(org.apache.poi.ss.usermodel.CellType.NUMERIC);
				cellValue=String.valueOf(cell.getNumericCellValue());
			}
			break;
		case BLANK:
			cellValue = " ";
			break;
		// Boolean and error cells, among others, return the empty string and are not imported.
		default:
			break;	
		}
	 
	 return cellValue;
	
	}
	/**
	 * 将数据代码转成名称
	 * 
	 * @param list
	 */
	private void convertDataByMean(ArrayList<HashMap<String, HashMap<String, String>>> list) throws Exception {
		/*
		 * 获取ListStyle对象
		 */
		ListStyle listStyle = ListStyle.getInstance(listStyleId);
		List columnData = listStyle.getColumnData();
		
		int cols = columnData.size();
		int rows = list.size();
		IFieldMean mean = null;
		String colName = "";
		for (int c = 0; c < cols; c++) {
			colName = ((ListStyleColumnData) columnData.get(c)).getAsName();
			// getMean is indexed by the same position as columnData; columns without a mean get no
			// Text entry.
			mean=listStyle.getMean(c);
			if (mean != null) {
				mean.setCacheIdValue(true);
				for (int r = 0; r < rows; r++) {
					HashMap<String, HashMap<String, String>> dataRow = list.get(r);
					if ((colName != null) && (colName.length() != 0)) {
						if (dataRow.containsKey(colName)) {
							HashMap<String, String> map = dataRow.get(colName);
							String value = map.get("Value");
							// Text holds the mean's display text for the stored Value, and Value
							// itself is left unchanged.
							map.put("Text", mean.getText(value));
							dataRow.put(colName, map);
						}
					}
				}
			}
			
		}
	}

	/**
	 * 保存数据
	 * 
	 * @param listData
	 * @return
	 * @throws Exception
	 */
	public boolean saveData(ArrayList<HashMap<String, HashMap<String, String>>> listData) throws Exception {
		// 转成json字符串
		String[] saveData = new String[listData.size()];

		/*
		 * 获取ListStyle对象
		 */
		ListStyle listStyle = ListStyle.getInstance(listStyleId);

		String pkCol = listStyle.getPkCol();

		Table table = new Table();
		listStyle.getTableName();
		table.initById(listStyle.getTableId());
		
		for (int i = 0; i < listData.size(); i++) {
			HashMap<String, HashMap<String, String>> rowData = listData.get(i);
			

			HashMap<String, Object> newRowData = new HashMap<String, Object>();
			HashMap<String, Object> newRowDataValue = new HashMap<String, Object>();
			newRowData.put("data", newRowDataValue);
			

			Iterator<String> it = rowData.keySet().iterator();
			String fieldName = "";
			while (it.hasNext()) {
				fieldName = it.next();
				

				newRowDataValue.put(fieldName, rowData.get(fieldName).get("Value"));
				
			}
			
			String pkValue;
			if (rowData.get(pkCol) == null) {
				// A row without the key column gets a new Guid as its key.
				pkValue = Guid.create();
			} else {
				pkValue = rowData.get(pkCol).get("Value");
			}
			// A key already in the table makes the row a modify; otherwise it is new, and the key
			// is added to its data if absent.
			if (table.hasData(pkValue)) {

				newRowData.put("type", "modify");
			} else {

				newRowData.put("type", "new");
				if (!newRowDataValue.containsKey(pkCol)) {
					newRowDataValue.put(pkCol, pkValue);
				}
			}

			// 增加一个_c属性，服务器端序列序列化json字符串的时候通过这个属性确定数据类型
			newRowDataValue.put("_c", "java.util.HashMap");			
			// Each row is serialized to JSON and wrapped in double quotes as one element of the
			// array passed to EditGrid.
			saveData[i] = '"' + BeanTool.toPureJson(newRowData) + '"';


		}

		BeanTool.toPureJson(saveData);
		// The return value is the result of EditGrid's save with the style's data source, user,
		// table, key column and view flag.
		return EditGrid.saveEditGridData(listStyle.getDataSourceName(),
				listStyle.getDataUserName(), listStyle.getTableName(), pkCol, listStyle.getIsView(), saveData);
	}
}
