/*
 * Streams a list view's query result to the HTTP response as an Excel (.xls) or WPS (.et)
 * spreadsheet using jxl. The active path, newdoPost, first resolves the list display scheme from
 * the request. A *First method then sets the download headers, opens the workbook on the response
 * stream and writes the header row. Next it walks the query's ResultSet, and a matching *Second
 * method appends each record to the same sheet. The two steps share the workbook (index 0) and
 * stream (index 1) through a two-element list, and the workbook is written and closed only after
 * the last row. The older olddoPost loads every row into a list first and builds and writes the
 * whole sheet in one call.
 */
package com.dormetia.pms.platform.tool;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.form.model.ListStyleColumnData;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.ListStyle;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.log4j.Logger;

/**
 * 导出Excel文件操作
 */
public class ExportExcelServlet extends HttpServlet {
    private static Logger log =Logger.getLogger(ExportExcelServlet.class);
    private static final long serialVersionUID = 1L;
    /**
     * Instance-level formats. The methods below declare local variables with the names formatHead
     * and formatContentCenter, which hide these fields. Of the fields, only importToExcelCol reads
     * formatContentLeft and formatContentRight.
     */
    WritableCellFormat formatHead;
    WritableCellFormat formatContentCenter;
    WritableCellFormat formatContentLeft;
    WritableCellFormat formatContentRight;
    /**
     * Only ExcelType_Office is compared against the request value, so every other number, 1
     * included, produces the .et download.
     */
    public static int ExcelType_Office =0;//0-office,1-wps表格
    public static int excelType_Wps =1;
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // These headers are set before delegating. The export methods later replace Cache-Control
        // with their own value, because setHeader overwrites an existing header.
        response.setHeader("Cache-Control", "no-cache");
        response.setCharacterEncoding("UTF-8");
        this.doPost(request, response);
    }
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Every GET and POST goes to the row-by-row export; olddoPost is not reached from here.
    	this.newdoPost(request,response);  
    }
    /**
     * 逐行读取查询结果并写入Excel，标题行与内容行分步生成
     */
    protected void newdoPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The scheme ID is read through the framework context, while the remaining parameters come
        // straight from the request.
        String  listStyleId = Global.getContext().getParameterNoQuotes("h_listid");
        String _excelName = request.getParameter("h_excelName");
        // Only the value "1" selects the user-chosen column order; any other value exports all
        // columns in their configured order.
        String _selectcol = request.getParameter("h_selectcol");//选择导出的字段
        // Filled by the first export step: index 0 holds the WritableWorkbook and index 1 the
        // PrintStream, and later steps read them by these positions.
        List wbookAndOs = new ArrayList();//存放WritableWorkbook以及PrintStream
        String _showoreders="";
        if(_selectcol.equals("1")){
        	// h_showorders arrives URL-encoded. Once decoded, it is a %-separated list of indexes
        	// into the column data, such as "2%0%1".
        	_showoreders = URLDecoder.decode(request.getParameter("h_showorders"),"UTF-8");
        }else{
        	_showoreders ="";
        }
        int excelType;//导出0-office表格/1-wps表格
        try {
        	// A missing or non-numeric h_t falls back to 0, the Office format.
        	excelType = Integer.parseInt(request.getParameter("h_t"));
		} catch (Exception e) {
			excelType = 0 ;
		}
        ListStyle listStyle =null;
        try {
        	// An exception here is printed and leaves listStyle null. The next check turns that
        	// into a logged error and an early return.
        	listStyle = initDataFormListStyleId(request, listStyleId);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
        if(listStyle==null){
        	log.error("服务端列表导出表格时错误：错误原因：找不到对应的列表显示方案,列表显示方案ID："+listStyleId);
    		return;
        }
        List _columnData = listStyle.getColumnData();
        if(_selectcol.equals("1")){
        	// The header step sets the content type and disposition and opens the workbook on the
        	// response stream, so it has to run before any row is added.
        	wbookAndOs  = importToExcelColFirst(excelType, request, _excelName, _columnData, response, _showoreders);
        }else{
        	wbookAndOs  = importToExcelFirst(excelType,request, _excelName, _columnData, response);
        }
        //写内容
    	DbSession session =null;
        try {
			FormInstance formInstance  = null ;
			// Without an s parameter, formInstance stays null and the scheme builds its SQL
			// without a form instance.
			if(request.getParameter("s")!=null){
				formInstance = FormInstance.loadFromCache(Global.getContext().getParameterNoQuotes("s"));
			}
			String sql = listStyle.getSQLData(formInstance);
			String datasource = listStyle.getDataSourceName();
			// The session owns the open ResultSet and is closed in the finally block once reading
			// ends.
			session = DbOper.executeSession(datasource, sql);
		 	ResultSet rs = session.getResultSet();
		 	// One map is reused for every record: it is cleared and refilled with the current
		 	// row's column names and string values. If two result columns share a name, the later
		 	// one wins.
		 	HashMap<String, String> map = new HashMap<>();
		 	// Zero-based index of the record. The writers place it on sheet row rowNum+1 because
		 	// row 0 is the header, so the first record lands on row 1 numbered "1".
		 	int rowNum = 0;
		 	while(rs.next()){
		 		map.clear();
		 		// JDBC column indexes start at 1, hence the loop runs from 1 up to and including
		 		// the column count.
		 		for(int i=1;i<rs.getMetaData().getColumnCount()+1;i++){
		 			String columnName =rs.getMetaData().getColumnName(i);
		 			map.put(columnName, rs.getString(i));
		 		}
		 		// The scheme's per-row handling produces the values the writers look up by each
		 		// column's alias (getAsName).
		 		HashMap<String, String> _data = listStyle.handleDataOfEveryLine(map);
		 		if(_selectcol.equals("1")){
		        	importToExcelColSecond(wbookAndOs, request, _columnData, _data, response,rowNum, _showoreders);
		        }else{
		        	importToExcelSecond(wbookAndOs, request, _columnData, _data, response,rowNum);
		        }
		 		rowNum++;
		 	}
        } catch (Exception e) {
        	// Any failure while reading or writing rows is logged with its cause, and the method
        	// returns here without reaching the write and close steps below.
        	log.error("服务端列表导出表格时错误：错误原因：列表显示方案ID："+listStyleId+e.getMessage(),e);
            return ;
        }finally{
        	 try {
				session.close();
			} catch (Exception e) {
				 log.error(e);
			}
		 	
        }
        // jxl serializes the workbook to the stream only in write(), so the sheet built row by row
        // is sent here, after the loop.
        WritableWorkbook wbook = (WritableWorkbook)wbookAndOs.get(0);
        wbook.write(); // 写入文件
        try {
        	wbook.close(); 
		} catch (WriteException e) {
			 log.error(e);
		}
        // The stream is closed after the workbook has been written and closed.
        PrintStream os = (PrintStream)wbookAndOs.get(1);
        os.close();
    }
    /**
     * 旧的导出方式，一次性读取全部数据后导出
     */
    protected void olddoPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String  listStyleId = Global.getContext().getParameterNoQuotes("h_listid");
        URLDecoder.decode(request.getParameter("h_sqlcondition"),"UTF-8");
        String _excelName = request.getParameter("h_excelName");
        String _selectcol = request.getParameter("h_selectcol");//选择导出的字段
        String _showoreders="";
        if(_selectcol.equals("1")){
        	_showoreders = URLDecoder.decode(request.getParameter("h_showorders"),"UTF-8");
        }else{
        	_showoreders ="";
        }
        int _excelType;//导出0-office表格/1-wps表格
        try {
        	_excelType = Integer.parseInt(request.getParameter("h_t"));
		} catch (Exception e) {
			_excelType = 0 ;
		}
        ListStyle listStyle =null;
        try {
        	listStyle = initDataFormListStyleId(request, listStyleId);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
        if(listStyle==null){
        	log.error("服务端列表导出表格时错误：错误原因：找不到对应的列表显示方案,列表显示方案ID："+listStyleId);
    		return;
        }
        List _columnData;
        List data;
        // Unlike newdoPost, every row is loaded into memory as a list of maps before any cell is
        // written.
        try {
            _columnData = listStyle.getColumnData();
			// The cached form instance is looked up once by the raw parameter to check that it
			// exists. It is looked up again by the unquoted parameter to pass it to getData.
			if(request.getParameter("s")!=null&&FormInstance.loadFromCache(request.getParameter("s"))!=null){
				data = listStyle.getData(FormInstance.loadFromCache(Global.getContext().getParameterNoQuotes("s")));
			}else{
				data = listStyle.getData();
			}
		} catch (Exception e) {
			log.error("服务端列表导出表格时错误：错误原因：列表显示方案ID："+listStyleId+e.getMessage());
            return ;
		}
        if(_selectcol.equals("1")){
	        //按所选列顺序导出
        	importToExcelCol(_excelType, request, _excelName, _columnData, data, response, _showoreders);
        }else{
        	// Both writers set the response headers, fill the whole sheet, write it and close the
        	// stream themselves.
        	importToExcel(_excelType, request, _excelName, _columnData, data, response);
        } 
    }
    /**
     * 只处理合法的类型
     * @return
     */
    private boolean checkColumnType(int columnType){
    	// Accepts only column types 0, 1, 3 and 9. Columns of any other type are left out of both
    	// the header and the content rows.
    	if(columnType !=0
    			&&columnType !=1
    			&&columnType != 3
    			&&columnType != 9){
    		return false;
    	}else{
    		return true;
    	}
    }
    /**
     * 根据listStyleId初始化列表方案
     * @return
     */
    private ListStyle initDataFormListStyleId(HttpServletRequest request, String listStyleId) throws Exception{
    	// Returns null when no scheme exists for the ID, which callers treat as a failed export.
    	ListStyle listStyle = ListStyle.getInstance(listStyleId);
        if(listStyle!=null){
        	// The decoded condition is added as an extra filter only when it is not the literal
        	// text "null" and CheckClient's checkFilter accepts it. Otherwise the scheme's own SQL
        	// stays unchanged.
        	String sqlCondition = URLDecoder.decode(request.getParameter("h_sqlcondition"),"UTF-8");
        	if (sqlCondition != null&&!sqlCondition.equalsIgnoreCase("null")&&new CheckClient().checkFilter(sqlCondition)) {
        		listStyle.addFilterSql(sqlCondition);
            }
        	// Paging is switched off and the page size set to 0, so the export covers the full
        	// result rather than one page.
        	listStyle.setAllowPage(false);
        	listStyle.setPageDataSize(0);
        	return listStyle;
        }
        return null;
    } 
    /**按列表原有列顺序导出*/
    public void importToExcel(int excelType,HttpServletRequest request,String fileName,List _columnData,List data,HttpServletResponse httpResponse){
        PrintStream os ;
        WritableWorkbook wbook =null;
        WritableSheet wsheet = null;
        try{
	        // An empty or missing name falls back to "sheet1", which becomes the downloaded file's
	        // base name.
	        if(fileName==null||fileName.length()==0){
	            fileName ="sheet1";
	        }
	        os = new PrintStream(httpResponse.getOutputStream());
	        // Office requests get .xls with the Excel MIME type; any other type value gets .et
	        // with a generic binary type.
	        if(excelType ==ExcelType_Office){
	            httpResponse.setContentType("application/vnd.ms-excel");
	            httpResponse.setHeader("Content-disposition","attachment; filename="+fileName+".xls");
	        }else{
	            httpResponse.setContentType("application/octet-stream");
	            httpResponse.setHeader("Content-disposition","attachment; filename="+fileName+".et");//WPS表格,金山的et
	        }
	        httpResponse.setHeader("Content-Transfer-Encoding", "binary");
	        httpResponse.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
	        httpResponse.setHeader("Pragma","public");
	        // Header cells use bold 10-point Courier with thin black borders, centered
	        // horizontally and vertically.
	        WritableFont fontHead = new WritableFont(WritableFont.COURIER, 10,
	                WritableFont.BOLD, false); 
	        WritableCellFormat formatHead = new WritableCellFormat(fontHead);
	        formatHead.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	        formatHead.setAlignment(Alignment.CENTRE);
	        formatHead.setVerticalAlignment(VerticalAlignment.CENTRE);
	        // This centered format is shared by the row-number column and by every content cell
	        // whose alignment is "center".
	        WritableCellFormat formatContentCenter = new WritableCellFormat();
	        formatContentCenter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	        formatContentCenter.setAlignment(Alignment.CENTRE);
	        formatContentCenter.setVerticalAlignment(VerticalAlignment.CENTRE); 
	        // The workbook writes to the response stream, so the headers above are set before it
	        // is created.
	        wbook = Workbook.createWorkbook(os);
	        wsheet = wbook.createSheet("sheet1", 0);
	        int resSize=data.size();
	        //标题行
	        wsheet.addCell(new Label(0, 0,com.dormetia.pms.platform.base.Global.getMessage("form.cell.list.rowcolumnname", new Object[0]), formatHead));//序号列
	        // iRealColNum counts only accepted columns: it rises for each column but is first
	        // lowered for a rejected one. With types 0, 5, 1, the first column lands in sheet
	        // column 1, the second is skipped, and the third lands in sheet column 2.
	        int iRealColNum = 0;//这位开始计数是1(当前真正计算,即减去那些附属列后的数值),(第0列一直是序号列)
	        for (int i = 0; i < _columnData.size(); i++) {
	        	ListStyleColumnData listColumn = (ListStyleColumnData) _columnData.get(i);
	        	if(checkColumnType(listColumn.getColumnType())){//合法类型
	        		// A configured width of "-1" maps to 35 characters. Any other width must parse
	        		// as an integer and is divided by 4, so 200 gives 50.
	        		if(listColumn.getColumnWidth().equals("-1")){//宽度为-1时使用默认宽度
	        			wsheet.setColumnView((iRealColNum+1), 35);
		        	}
		        	else{
		        		wsheet.setColumnView((iRealColNum+1), Integer.parseInt(listColumn.getColumnWidth())/4);
		        	}
		        	wsheet.addCell(new Label((iRealColNum+1), 0, listColumn.getShowName(), formatHead));	
	        	}else{
	        		iRealColNum--;
	        	}
	            iRealColNum++;
	        }
	        //内容行
	        for (int j = 0; j < resSize; j++) {
	        	// Sheet row j+1 holds data row j, with its 1-based number j+1 in column 0.
	        	wsheet.addCell(new Label(0, j + 1, String.valueOf(j+1), formatContentCenter));//序号列
	            Map hashMap = (Map) data.get(j);
	            iRealColNum = 0;
	            for (int i = 0; i < _columnData.size(); i++) {
	            	String value = "";
	            	ListStyleColumnData listColumn = (ListStyleColumnData) _columnData.get(i);
	            	if(this.checkColumnType(listColumn.getColumnType())){
		            	// Values are looked up by column alias; a missing or null value becomes an
		            	// empty cell, and every value is trimmed.
		            	if(hashMap.get(listColumn.getAsName())!=null){
		            		value = ((String) hashMap.get(listColumn.getAsName()));
		            	}else{
		            		value ="";
		            	}
		            	value = value.trim();
		            	// A new format is built for each cell. For "center" it is replaced by the
		            	// shared centered format, "left" aligns left, and any other value, unknown
		            	// ones included, aligns right.
		            	WritableCellFormat curFormat = new WritableCellFormat();
		            	curFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
		            	curFormat.setVerticalAlignment(VerticalAlignment.CENTRE);//都居中
		    			if(listColumn.getHAlign().equals("center")){
		    				curFormat = formatContentCenter;
		    			}else if(listColumn.getHAlign().equals("left")){
		    				curFormat.setAlignment(Alignment.LEFT);
		    			}else{
		    				curFormat.setAlignment(Alignment.RIGHT);
		    			}
		            	// The same iRealColNum shift as in the header row keeps each value under
		            	// its own header.
		            	wsheet.addCell(new Label((iRealColNum+1), j + 1, value, curFormat));
	            }else{
	            	iRealColNum--;
	            }
	            iRealColNum++;
	            }
	        }
	        // Writing and closing happen only after every row has been added. Exceptions below are
	        // printed and not rethrown.
	        wbook.write(); // 写入文件
            wbook.close();
            os.close();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**按所选列顺序导出，不分页*/
    public void importToExcelCol(int excelType,HttpServletRequest request,String fileName,List _columnData,List data,HttpServletResponse httpResponse,String _showoreders){
        PrintStream os ;
        WritableWorkbook wbook =null;
        WritableSheet wsheet = null;
        try{
	        if(fileName==null||fileName.length()==0){
	        	 fileName ="sheet1";
	        }
	        if(excelType ==ExcelType_Office){
	        	 httpResponse.setContentType("application/vnd.ms-excel");
	        	 httpResponse.setHeader("Content-disposition","attachment; filename="+fileName+".xls");
	        }else{
	        	 httpResponse.setContentType("application/octet-stream");
	        	 httpResponse.setHeader("Content-disposition","attachment; filename="+fileName+".et");//WPS表格,金山的et
	        }
	        httpResponse.setHeader("Content-Transfer-Encoding", "binary");
	        httpResponse.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
	        httpResponse.setHeader("Pragma","public");
	        WritableFont fontHead = new WritableFont(WritableFont.COURIER, 10,
	                WritableFont.BOLD, false); 
	        WritableCellFormat formatHead = new WritableCellFormat(fontHead);
	        formatHead.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	        formatHead.setAlignment(Alignment.CENTRE);
	        formatHead.setVerticalAlignment(VerticalAlignment.CENTRE);
	        WritableCellFormat formatContentCenter = new WritableCellFormat();
	        formatContentCenter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	        formatContentCenter.setAlignment(Alignment.CENTRE);
	        formatContentCenter.setVerticalAlignment(VerticalAlignment.CENTRE);
	        
	        os = new PrintStream(httpResponse.getOutputStream());
	        wbook = Workbook.createWorkbook(os);
	        wsheet = wbook.createSheet("sheet1", 0);
	        int resSize=data.size();
	        // Each %-separated entry must parse as a number that indexes _columnData. Columns are
	        // emitted in this order and can appear more than once or not at all.
	        String [] showorder = _showoreders.split("%");
        	
            //标题行
	        wsheet.addCell(new Label(0, 0,com.dormetia.pms.platform.base.Global.getMessage("form.cell.list.rowcolumnname", new Object[0]), formatHead));//序号列
            int iRealColNum = 0;//这位开始计数是1(当前真正计算,即减去那些附属列后的数值),(第0列一直是序号列)
            for (int i = 0; i < showorder.length; i++) {
                // The header follows showorder: with "2%0", the scheme's third column becomes
                // sheet column 1 and its first becomes column 2, provided both pass the type
                // check.
                ListStyleColumnData listColumn = (ListStyleColumnData) _columnData.get(Integer.parseInt(showorder[i]));
                if(checkColumnType(listColumn.getColumnType())){
	            	if(listColumn.getColumnWidth().equals("-1")){//宽度为-1时使用默认宽度
	            		wsheet.setColumnView((iRealColNum+1), 35);
		        	}
		        	else{
		        		// Same width rule as importToExcel: "-1" gives 35, anything else is
		        		// divided by 4.
		        		wsheet.setColumnView((iRealColNum+1), Integer.parseInt(listColumn.getColumnWidth())/4);
		        	}
	            	wsheet.addCell(new Label((iRealColNum+1), 0, listColumn.getShowName(), formatHead));	
                }else{
                	iRealColNum--;
                }
                iRealColNum++;
            }
            //内容行
            for (int j = 0; j < resSize; j++) {
            	wsheet.addCell(new Label(0, j + 1, String.valueOf(j+1), formatContentCenter));//序号列
                Map hashMap = (Map) data.get(j);// hashMap获取了data(list中的map)数组中下标为j的数组
                iRealColNum = 0;
                for (int i = 0; i < showorder.length; i++) {
                	String value = "";
                	ListStyleColumnData listColumn = (ListStyleColumnData) _columnData.get(Integer.parseInt(showorder[i]));
                	if(checkColumnType(listColumn.getColumnType())){
	                	if(hashMap.get(listColumn.getAsName())!=null){
	                		value = ((String) hashMap.get(listColumn.getAsName()));
	                	}else{
	                		value ="";
	                	}
	                	value = value.trim();
	                	WritableCellFormat curFormat;
	                	// "center" uses the local centered format. "left" and every other
	                	// alignment use the formatContentLeft and formatContentRight fields rather
	                	// than formats built here.
	                	if(listColumn.getHAlign().equals("center")){
	        				curFormat = formatContentCenter;
	        			}else if(listColumn.getHAlign().equals("left")){
	        				curFormat = formatContentLeft;
	        			}else{
	        				curFormat = formatContentRight;
	        			}
	                	wsheet.addCell(new Label((iRealColNum+1), j + 1, value, curFormat));
                	}else{
                		iRealColNum--;
                	}
                	iRealColNum++;
                }
            }
            // The sheet is serialized only here, after all rows, and the stream is then closed.
            wbook.write(); // 写入文件
            wbook.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**分步导出第一步：设置响应并生成标题行，按所选列顺序*/
    public List importToExcelColFirst(int excelType,HttpServletRequest request,String fileName,List _columnData,HttpServletResponse httpResponse,String _showoreders){
        WritableWorkbook wbook =null;
        WritableSheet wsheet = null;
        // Returned to newdoPost with the workbook first and the stream second. The adds come last
        // in the try block, so if any step throws, the error is logged and the list comes back
        // empty.
        List list = new ArrayList();
        try{
	        if(fileName==null||fileName.length()==0){
	        	 fileName ="sheet1";
	        }
	        if(excelType ==ExcelType_Office){
	        	 httpResponse.setContentType("application/vnd.ms-excel");
	        	 httpResponse.setHeader("Content-disposition","attachment; filename="+fileName+".xls");
	        }else{
	        	 httpResponse.setContentType("application/octet-stream");
	        	 httpResponse.setHeader("Content-disposition","attachment; filename="+fileName+".et");//WPS表格,金山的et
	        }
	        httpResponse.setHeader("Content-Transfer-Encoding", "binary");
	        httpResponse.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
	        httpResponse.setHeader("Pragma","public");
	        //第一步骤-1
	        PrintStream os = new PrintStream(httpResponse.getOutputStream());
	        //第一步骤-2 
	        wbook = Workbook.createWorkbook(os);
	        //第一步骤-3 第一个sheet页
	        wsheet = wbook.createSheet("sheet1", 0);
	        //第一步骤-4 生成第一行
	        WritableFont fontHead = new WritableFont(WritableFont.COURIER, 10,
	                WritableFont.BOLD, false); 
	        WritableCellFormat formatHead = new WritableCellFormat(fontHead);
	        formatHead.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	        formatHead.setAlignment(Alignment.CENTRE);
	        formatHead.setVerticalAlignment(VerticalAlignment.CENTRE);
            // Counts accepted columns only, as in the other writers, so rejected types leave no
            // gap in the sheet.
            int iRealColNum = 0;//这位开始计数是1(当前真正计算,即减去那些附属列后的数值)
            // Split with the same rule as the content step, so header and rows follow one column
            // order.
            String [] showorder = _showoreders.split("%");
            wsheet.addCell(new Label(0, 0,com.dormetia.pms.platform.base.Global.getMessage("form.cell.list.rowcolumnname", new Object[0]), formatHead));//序号列
            for (int i = 0; i < showorder.length; i++) {
                // Each order entry is parsed and used as an index into the column data.
                ListStyleColumnData listColumn = (ListStyleColumnData) _columnData.get(Integer.parseInt(showorder[i]));
                if(checkColumnType(listColumn.getColumnType())){
	            	if(listColumn.getColumnWidth().equals("-1")){//宽度为-1时使用默认宽度
	            		wsheet.setColumnView((iRealColNum+1), 35);
		        	}
		        	else{
		        		// Here the configured width is divided by 7, so a width of 280 gives 40
		        		// characters.
		        		wsheet.setColumnView((iRealColNum+1), Integer.parseInt(listColumn.getColumnWidth())/7);
		        	}
	            	wsheet.addCell(new Label((iRealColNum+1), 0, listColumn.getShowName(), formatHead));	
                }else{
                	iRealColNum--;
                }
                iRealColNum++;
             }
            // The order matters: callers read the workbook at index 0 and the stream at index 1.
            list.add(wbook);
            list.add(os);
            return list;
        } catch (IOException e) {
        	log.error(e);
        } catch (Exception ex) {
        	log.error(ex);
        }
        return list;
    }
    /**分步导出第二步：写入一行内容，按所选列顺序*/
    public void importToExcelColSecond(List wbookAndOs,HttpServletRequest request,List _columnData,HashMap<String, String> data,HttpServletResponse httpResponse,int j,String _showoreders){
        try{
	        //第二步骤-1
	        WritableWorkbook wbook = (WritableWorkbook)wbookAndOs.get(0);
	        // Rows go to sheet 0, the only sheet the first step creates.
	        WritableSheet wsheet = wbook.getSheet(0);
	        //第二步骤-2 生成内容单元格
	        WritableFont fontContent = new WritableFont(WritableFont.COURIER, 10, WritableFont.NO_BOLD, false); 
	        WritableCellFormat formatContentCenter = new WritableCellFormat(fontContent);
	        formatContentCenter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	        formatContentCenter.setAlignment(Alignment.CENTRE);
	        formatContentCenter.setVerticalAlignment(VerticalAlignment.CENTRE); 
	        // j is the 0-based record index, written to sheet row j+1 with the visible number j+1.
	        wsheet.addCell(new Label(0, j + 1, String.valueOf(j+1), formatContentCenter));//序号列
            int iRealColNum = 0;//这位开始计数是1(当前真正计算,即减去那些附属列后的数值)
            // The order string is split again for every row, so it has to be the same string used
            // for the header row.
            String [] showorder = _showoreders.split("%");
            for (int i = 0; i < showorder.length; i++) {
            	String value = "";
            	ListStyleColumnData listColumn = (ListStyleColumnData) _columnData.get(Integer.parseInt(showorder[i]));
            	if(checkColumnType(listColumn.getColumnType())){
                	// A null row map gives empty cells. A missing alias also gives an empty
                	// string, and present values are trimmed.
                	if(data==null){
	            		value = "";
	                }else{
	                	String temp = data.get(listColumn.getAsName());
	                	if(temp==null){
	                		value ="";
	                	}else{
	                		value = temp.trim();
	                	}
	                }
                	// Per-cell format: "center" swaps in the shared centered format, "left" aligns
                	// left, and every other value aligns right.
                	WritableCellFormat curFormat = new WritableCellFormat();
	            	curFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	            	curFormat.setVerticalAlignment(VerticalAlignment.CENTRE);//都居中
                	if(listColumn.getHAlign().equals("center")){
        				curFormat = formatContentCenter;
        			}else if(listColumn.getHAlign().equals("left")){
        				curFormat.setAlignment(Alignment.LEFT);
        			}else{
        				curFormat.setAlignment(Alignment.RIGHT);
        			}
                	// iRealColNum places the value under the header written for the same order
                	// entry.
                	wsheet.addCell(new Label((iRealColNum+1), j + 1, value, curFormat));
            	}else{
            		iRealColNum--;
            	}
            	iRealColNum++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(ex);
        }
    }
    
    
    /**分步导出第一步：设置响应并生成标题行，按列表原有列顺序*/
    public List importToExcelFirst(int excelType,HttpServletRequest request,String fileName,List _columnData,HttpServletResponse httpResponse){
        WritableWorkbook wbook =null;
        WritableSheet wsheet = null;
        // Same contract as importToExcelColFirst: workbook then stream, or an empty list when a
        // step throws.
        List list = new ArrayList();
        try{
	        if(fileName==null||fileName.length()==0){
	        	 fileName ="sheet1";
	        }
	        if(excelType ==ExcelType_Office){
	            httpResponse.setContentType("application/vnd.ms-excel");
	            httpResponse.setHeader("Content-disposition","attachment; filename="+fileName+".xls");
	        }else{
	            httpResponse.setContentType("application/octet-stream");
	            httpResponse.setHeader("Content-disposition","attachment; filename="+fileName+".et");//WPS表格,金山的et
	        }
	        httpResponse.setHeader("Content-Transfer-Encoding", "binary");
	        httpResponse.setHeader("Cache-Control","must-revalidate, post-check=0, pre-check=0");
	        httpResponse.setHeader("Pragma","public");
	        
	        WritableFont fontHead = new WritableFont(WritableFont.COURIER, 10,
	                WritableFont.BOLD, false); 
	        // Header cells use bold 10-point Courier with thin black borders, centered both ways.
	        WritableCellFormat formatHead = new WritableCellFormat(fontHead);
	        formatHead.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	        formatHead.setAlignment(Alignment.CENTRE);
	        formatHead.setVerticalAlignment(VerticalAlignment.CENTRE); 
	        //第一步骤-1
	        PrintStream os = new PrintStream(httpResponse.getOutputStream());
	        //第一步骤-2 
	        wbook = Workbook.createWorkbook(os);
	        //第一步骤-3 第一个sheet页
	        wsheet = wbook.createSheet("sheet1", 0);
	        //第一步骤-4 生成第一行
	        int iRealColNum = 0;//这位开始计数是1(当前真正计算,即减去那些附属列后的数值),(第0列一直是序号列)
            // Cell (0,0) holds the localized caption of the row-number column; data columns start
            // at sheet column 1.
            wsheet.addCell(new Label(0, 0,com.dormetia.pms.platform.base.Global.getMessage("form.cell.list.rowcolumnname", new Object[0]), formatHead));//序号列
            for (int i = 0; i < _columnData.size(); i++) {
                ListStyleColumnData listColumn = (ListStyleColumnData) _columnData.get(i);
                if(checkColumnType(listColumn.getColumnType())){
	            // "-1" maps to 35 characters; other widths are divided by 4, so 200 gives 50.
	            if(listColumn.getColumnWidth().equals("-1")){//宽度为-1时使用默认宽度
            			wsheet.setColumnView((iRealColNum+1), 35);
        			}
        			else{
        				wsheet.setColumnView((iRealColNum+1), Integer.parseInt(listColumn.getColumnWidth())/4);
        			}
            		wsheet.addCell(new Label((iRealColNum+1), 0, listColumn.getShowName(), formatHead));	
                }else{
                	iRealColNum--;
                }
                iRealColNum++;
            }
            // Callers cast index 0 to the workbook and index 1 to the stream.
            list.add(wbook);
            list.add(os);
            return list;
        }catch (IOException e) {
        	log.error(e);
        }catch (Exception ex) {
        	log.error(ex);
        }
        return list;
    }
    
    
    /**分步导出第二步：写入一行内容，按列表原有列顺序*/
    public void importToExcelSecond(List wbookAndOs,HttpServletRequest request,List _columnData,HashMap<String, String> data,HttpServletResponse httpResponse,int j){
        WritableWorkbook wbook =null;
        try{
	        //第二步骤-1
	        wbook = (WritableWorkbook)wbookAndOs.get(0);
	        // Rows are appended to sheet 0, created by importToExcelFirst.
	        WritableSheet wsheet = wbook.getSheet(0);
	        //第二步骤-2 生成内容单元格
	        WritableFont fontContent = new WritableFont(WritableFont.COURIER, 10, WritableFont.NO_BOLD, false); 
	        WritableCellFormat formatContentCenter = new WritableCellFormat(fontContent);
	        formatContentCenter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	        formatContentCenter.setAlignment(Alignment.CENTRE);
	        formatContentCenter.setVerticalAlignment(VerticalAlignment.CENTRE); 
	     	        
	        // Sheet row j+1 carries the 1-based number j+1, since row 0 holds the headers.
	        wsheet.addCell(new Label(0, j + 1, String.valueOf(j+1), formatContentCenter));//序号列
	        int iRealColNum = 0;//这位开始计数是1(当前真正计算,即减去那些附属列后的数值)
            for (int i = 0; i < _columnData.size(); i++) {
            	String value = "";
            	ListStyleColumnData listColumn = (ListStyleColumnData) _columnData.get(i);
            	if(checkColumnType(listColumn.getColumnType())){
                	// A null row map gives empty cells; otherwise each alias value is trimmed, and
                	// a missing one becomes an empty string.
                	if(data==null){
                		value = "";
	                }else{
	                	String temp = data.get(listColumn.getAsName());
	                	if(temp!=null){
	                		value = temp.trim();
	                	}else{
	                		value ="";
	                	}
	                }
                	// A new format per cell: "center" swaps in the shared centered one, "left"
                	// aligns left, anything else aligns right.
                	WritableCellFormat curFormat = new WritableCellFormat();
	            	curFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
	            	curFormat.setVerticalAlignment(VerticalAlignment.CENTRE);//都居中
	    			if(listColumn.getHAlign().equals("center")){
	    				curFormat = formatContentCenter;
	    			}else if(listColumn.getHAlign().equals("left")){
	    				curFormat.setAlignment(Alignment.LEFT);
	    			}else{
	    				curFormat.setAlignment(Alignment.RIGHT);
	    			}
                	// Columns are placed in configured order with rejected types skipped, matching
                	// the header row.
                	wsheet.addCell(new Label((iRealColNum+1), j + 1, value, curFormat));
            	}else{
            		iRealColNum--;
            	}
            	iRealColNum++;
            }
        } catch (Exception ex) {
        	// Failures are only logged, so the caller continues with the next row.
        	log.error(ex);
        }
    }
}
