/*
 * Streams .xls downloads for a list display scheme, with the request parameter "method" choosing
 * the action. exportExcelTemplate builds a blank sheet: column captions in the first row and
 * "[ALIAS]" placeholders in the second. exportExcel opens a named template from the
 * "exportExcelTemplate" web directory and finds the placeholder row. It copies the row below that
 * once per extra data item and fills each placeholder column from the row maps, using the template
 * cell's type to choose a number, date or text cell. Last, it removes the placeholder row.
 */
package com.fenmetia.excel.servlet;

import com.fenmetia.excel.services.ExportExcelTools;
import com.dormetia.pms.platform.form.model.ListStyleColumnData;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Cell;
import jxl.CellType;
import jxl.Workbook;
import jxl.format.CellFormat;
import jxl.read.biff.BiffException;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExportServlet  extends HttpServlet {
	  private static final long serialVersionUID = 1L;
	
	  /**
	   * Any other or missing method value leaves the response untouched.
	   */
	  public void service(HttpServletRequest request, HttpServletResponse response) {
		String method = request.getParameter("method");
		if ("exportExcel".equals(method))
			exportExcel(request, response);
		else if ("exportExcelTemplate".equals(method))
			exportExcelTemplate(request, response);
	 }
	  
	private void exportExcel(HttpServletRequest request,HttpServletResponse response) {
		String excelName = request.getParameter("h_excelName");
		String templateFile = request.getParameter("h_templateFile");
		// Adds the extension only when ".xls" appears nowhere in the name, so "report" becomes
		// "report.xls".
		if(templateFile.indexOf(".xls")==-1){
			templateFile+=".xls";
		}
		String path = request.getSession().getServletContext().getRealPath(File.separator);
		String templateDir = path + File.separator + "exportExcelTemplate";
		path = templateDir + File.separator + templateFile;
		// Null when the scheme or query fails; the sheet is then written without any data filled
		// in.
		List<HashMap<String, String>> dataList =  ExportExcelTools.getListStyleData(request);
		try {
			// Both paths are resolved to canonical form, so a name such as "../x" that leads
			// outside the template directory gets a 404 before anything is streamed.
			if(!new File(path).getCanonicalPath().startsWith(new File(templateDir).getCanonicalPath()+File.separator)){
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			OutputStream  os=response.getOutputStream();
			response.reset();
		    response.setContentType("application/vnd.ms-excel"); //改成输出excel文件
		   	response.setHeader("Content-disposition", "attachment;filename="+excelName+".xls" );
		    response.setHeader("Content-Transfer-Encoding", "binary" );
		    response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0" );
		    response.setHeader("Pragma", "public" );
		    Workbook readwb = null;
			// The template file is only read; createWorkbook writes a changed copy straight to the
			// response stream.
			readwb = Workbook.getWorkbook(new File(path));
			//创建可写入的Excel工作簿
	        WritableWorkbook writeWb = Workbook.createWorkbook(os, readwb, new jxl.WorkbookSettings());
	        //读取第一张工作表
	        WritableSheet ws = writeWb.getSheet(0);
	        int beginRow = 0;
	        boolean isContainKeyWord = false;
	        // The break leaves only the column loop, so the scan goes on through all rows.
	        // beginRow therefore ends as the last row holding a placeholder.
	        for(int i=0;i<ws.getRows();i++){//遍历行
	        	for(int j=0;j<ws.getColumns();j++){//遍历列
	        		Cell cell = ws.getWritableCell(j, i);
	        		if(ExportExcelTools.checkKeyWord(cell.getContents())){
	        			beginRow = i;
	        			isContainKeyWord = true;
	        			break;
	        		}
	        	}
	        }
	        if(isContainKeyWord){
		        if(dataList!=null&&dataList.size()>0){
		        	// Runs size-1 times, so the template data row plus its copies give one row per
		        	// item. For example, 3 items give 2 copies, filling rows beginRow+1 to
		        	// beginRow+3.
		        	for(int i =0;i<(dataList.size()-1);i++){
		        		copyCells(ws,beginRow+1);
		        	}
		        	for(int i=0;i<ws.getColumns();i++){//遍历列
		        			Cell cell = ws.getWritableCell(i, beginRow);//获取此单元格
		        			String columnName = ExportExcelTools.getKeyWord(cell.getContents());
		        			// Every written cell takes its format from the template data row
		        			// directly under the placeholder.
		        			CellFormat cellFormat = ws.getWritableCell(i, beginRow+1).getCellFormat();
		        			if(columnName!=null){
		        				int curRow = beginRow;
		        				for(int k=0;k<dataList.size();k++){//获取列名相同的单元格的值
		        					// The placeholder "XUHAO" gets the row number k+1 instead of a
		        					// data value.
		        					if("XUHAO".equals(columnName)){
		        						jxl.write.Number numberXh = new jxl.write.Number(i, curRow+1+k,k+1,cellFormat);
				        				ws.addCell(numberXh);
		        					}else{
		        						HashMap<String, String> temp = dataList.get(k);
		        						// A null value leaves the copied template cell as it was.
		        						if(temp.get(columnName)!=null){
			        						WritableCell  cell2 =  ws.getWritableCell(i, curRow+1+k);
			        						//通过判断格式的类型，填入label或datetime对象
			        						if(cell2.getType()==CellType.NUMBER_FORMULA||cell2.getType()==CellType.STRING_FORMULA||cell2.getType()==CellType.BOOLEAN_FORMULA||cell2.getType()==CellType.DATE_FORMULA||cell2.getType()==CellType.FORMULA_ERROR){//判断是否为公式类型
						                    Label labelC = new Label(i, curRow+1+k, temp.get(columnName),cellFormat);
			        						ws.addCell(labelC);
			        					}else if(cell2.getType()==CellType.DATE){//判断是否为日期类型
			        						Date dataTime = ExportExcelTools.strToDate(temp.get(columnName));
			        						if(dataTime!=null){
			        							DateTime dateTime = new DateTime(i, curRow+1+k, dataTime,cellFormat);
				        				        ws.addCell(dateTime);
			        						}
			        					}else if(cell2.getType()==CellType.NUMBER){//判断是否为数字类型，注意数字型公式在上面的公式型判断中了，因此这里是基本数字型
			        						double[] in = ExportExcelTools.strToDouble(temp.get(columnName));
			        						if(in[0]==0){
			        							Date dataTime = ExportExcelTools.strToDate(temp.get(columnName));
			        							if(dataTime!=null){
			        								DateTime dateTime = new DateTime(i, curRow+1+k, dataTime ,cellFormat);
				        				        	ws.addCell(dateTime);
				        				        }
			        						}else if(in[0]==1){
			        							jxl.write.Number  numberCell = new jxl.write.Number(i, curRow+1+k,in[1],cellFormat);
			        							ws.addCell(numberCell);
			        						}
			        					}else{//否则以文本格式填写数据
			        						Label labelC = new Label(i, curRow+1+k, temp.get(columnName),cellFormat);
			        						ws.addCell(labelC);
			        					}
		        					}
		        				}
		        		    }
			        	}	
					}
		        }
		        // Removing the placeholder row moves the data up by one. With no data, the
		        // template data row stays as it was.
		        ws.removeRow(beginRow);
	        }
	        //写入数据
	        writeWb.write();
	        //关闭文件
	        writeWb.close();
	        readwb.close();
	        os.flush();
	        os.close();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts a row at insertRow+1 and copies each cell of row insertRow into it, format included.
	 * It returns false on jxl write errors. Repeated calls with the same insertRow push earlier
	 * copies down, and because all copies are identical their order does not matter.
	 */
	public static boolean copyCells(WritableSheet sheet, int insertRow) throws IOException  {

		WritableCell cell = null;
		try {
			
			int realInsertRow = insertRow + 1;
			sheet.insertRow(realInsertRow);

			//先遍历每一列找到要复制行的单元格
			for (int j = 0; j < sheet.getRow(insertRow).length; j++) {
				//从模版中获得要复制的单元格，然后复制到目标位置
				cell = sheet.getWritableCell(j, insertRow);
				WritableCell cell2 = cell.copyTo(j, realInsertRow);
				sheet.addCell(cell2);
			}
			return true;
		} catch (RowsExceededException e) {
			e.printStackTrace();
			return false;
		} catch (WriteException e) {
			e.printStackTrace();
			return false;
		}
	}
	
/**
 * The response headers are set after reset, because reset would clear them; the sheet is then
 * streamed to the client without a file on disk.
 */
private void exportExcelTemplate(HttpServletRequest request, HttpServletResponse response){
	String excelName = request.getParameter("h_excelName");
	List<ListStyleColumnData> model =  ExportExcelTools.getListStyleModelData(request);
	try {
		OutputStream  os=response.getOutputStream();
		response.reset();
	    response.setContentType("application/vnd.ms-excel"); //改成输出excel文件
	   	response.setHeader("Content-disposition", "attachment;filename="+excelName+".xls" );
	    response.setHeader("Content-Transfer-Encoding", "binary" );
	    response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0" );
	    response.setHeader("Pragma", "public" );

		//创建可写入的Excel工作簿
        WritableWorkbook writeWb = Workbook.createWorkbook(os);
        //创建第一页sheet
        WritableSheet ws = writeWb.createSheet("模版", 0);
        // Column i of the sheet matches the i-th filtered column.
        for(int i=0;i<model.size();i++){
        	ListStyleColumnData lsd = model.get(i);
        	Label showNameLabel = new Label(i, 0, lsd.getShowName());
        	ws.addCell(showNameLabel);
        	// The alias is uppercased and wrapped in brackets, matching what getKeyWord and the
        	// row-map keys produce. exportExcel still treats the cell as a placeholder only when
        	// the alias is made of letters alone.
        	Label asNameLabel = new Label(i, 1, "["+lsd.getAsName().toUpperCase()+"]");
        	ws.addCell(asNameLabel);
        }
        //写入数据
        writeWb.write();
        //关闭文件
        writeWb.close();
        os.flush();
        os.close();
	} catch (IOException e) {
		e.printStackTrace();
	} catch (WriteException e) {
		e.printStackTrace();
	}
	
}



	}
