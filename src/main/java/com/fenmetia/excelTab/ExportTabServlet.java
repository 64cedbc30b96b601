/*
 * Serves a download of an Excel workbook built from a template under the web app's
 * exportExcelTemplate folder, with one sheet filled for each tab described in the request.
 * exportTab resolves the template, copies it into a writable workbook that streams straight to the
 * response, and passes the tab list to ExportTables.exportTables. getTabList turns the URL-encoded
 * JSON array of tabs into maps, reading each tab's URL query parameters with
 * getUrlPramNameAndValue. A tab's position in the array decides which template sheet it fills.
 */
package com.fenmetia.excelTab;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.form.service.cell.ListCell;
import com.dormetia.pms.platform.form.service.minicell.MiniDataGrid;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ExportTabServlet extends HttpServlet{
	/**
	 * Every HTTP method, GET or POST alike, is routed to exportTab.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) {
		exportTab(request, response);
	}

	public void exportTab(HttpServletRequest request, HttpServletResponse response) {
		String excelName = request.getParameter("h_excelName");
		String templateFile = request.getParameter("h_templateFile");
		String tabsStr = request.getParameter("tabsData");
		// A name that contains ".xls" nowhere gets the extension appended, so "report" becomes
		// "report.xls" while "a.xls.bak" is left as is.
		if(templateFile.indexOf(".xls")==-1){
			templateFile += ".xls";
		}
		String baseDir = request.getSession().getServletContext().getRealPath(File.separator)
				+ File.separator + "exportExcelTemplate";
		String path = baseDir + File.separator + templateFile;
		try {
			// Compares canonical forms, so a template name such as "../x.xls" that resolves
			// outside exportExcelTemplate is answered with 400 before any file content is written.
			if(!new File(path).getCanonicalPath().startsWith(new File(baseDir).getCanonicalPath() + File.separator)){
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			OutputStream os = response.getOutputStream();
			response.reset();
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-disposition", "attachment;" + "filename=" + excelName + ".xls");
			response.setHeader("Content-Transfer-Encoding", "binary");
			response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
			response.setHeader("Pragma", "public");
			Workbook wb = Workbook.getWorkbook(new File(path));
			// The copy writes to the response stream, so book.write must run before book.close,
			// and both must run before the stream is flushed and closed.
			WritableWorkbook book = Workbook.createWorkbook(os, wb, new jxl.WorkbookSettings());

			//获取数据
			List tableList = getTabList(tabsStr);
			// The i-th tab map fills sheet i of the template.
			ExportTables.exportTables(book, tableList);
			book.write();
			book.close();
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据标签页信息获取需要导出的标签数据
	 * @param tabsStr
	 * @return
	 * @throws Exception
	 */
	private List getTabList(String tabsStr) throws Exception {
		// Stays empty when tabsStr is empty, when the JSON array has no entries, or when UTF-8
		// decoding is unsupported; JSON parse errors propagate to exportTab instead.
		List tableList = new ArrayList();
		if(!StringTool.isEmpty(tabsStr)){
			try {
				String tabsDec = URLDecoder.decode(tabsStr, "UTF-8");
				JSONArray json = JSONArray.fromObject(tabsDec);
				if(json.size()>0){
					// 列表显示方案Id
					String listStyleId = "";
					// 筛选参数
					String sqlCondition = "";
					// 表单实例id
					String formInstanceId = "";
					for(int i=0;i<json.size();i++){
						Map itemMap = new HashMap();
						// Reset for each tab so that a tab lacking a parameter does not inherit
						// the previous tab's value.
						listStyleId = "";
						sqlCondition = "";
						formInstanceId = "";
						JSONObject job=json.getJSONObject(i);
						String url=(String)job.get("url");
						String title=(String)job.get("title");
						//url参数
						Map paramMap = getUrlPramNameAndValue(url);
						// An explicit listStyleID in the URL wins; otherwise the form pattern
						// named by p is searched for a grid cell.
						if(paramMap.get("listStyleID")!=null){
							listStyleId = (String)paramMap.get("listStyleID");
						} else if(paramMap.get("p")!=null){
							// 表单模式
							String patternId = (String)paramMap.get("p");
							Form form = Form.getPattern(patternId);
							ICell[] cells = form.getCells();
							for(int j=0;j<cells.length;j++){
								// Only cells of type 43 or 143 are considered, and the first of
								// them that is a MiniDataGrid or ListCell supplies the style id;
								// if none matches, listStyleId stays empty.
								if(cells[j] != null && (cells[j].getCellType()==43 || cells[j].getCellType()==143)){
									ICell cell = cells[j];
									if(cell instanceof MiniDataGrid){
										MiniDataGrid grid = (MiniDataGrid)cell;
										listStyleId = grid.getStyleId();
										break;
									} else if(cell instanceof ListCell){
										ListCell grid = (ListCell)cell;
										listStyleId = grid.getStyleId();
										break;
									}
								}
							}
						}
						if(paramMap.get("filter")!=null){
							sqlCondition = (String)paramMap.get("filter");
						}
						if(paramMap.get("s")!=null){
							formInstanceId = (String)paramMap.get("s");							
						}
						itemMap.put("listStyleId",listStyleId);
						itemMap.put("sqlCondition",sqlCondition);
						itemMap.put("formInstanceId",formInstanceId);
						// The whole parameter map is kept so that ListStyle.getSQLData later
						// receives every URL parameter.
						itemMap.put("param",paramMap);
						itemMap.put("sheetName",title);
						tableList.add(itemMap);
					}
					return tableList;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return tableList;
	}

	/**
	 * 使用正则表达式解析URL 键值
	 * @param url
	 */
	public Map<String, String> getUrlPramNameAndValue(String url) {
		// Group 2 takes the name up to the first '=' and group 3 takes the value up to the next
		// '&', so "a.jsp?p=12&s=7" gives {p=12, s=7}. Values are not decoded, and a repeated name
		// keeps its first position but takes its last value.
		String regEx = "(\\?|&+)(.+?)=([^&]*)";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(url);
		Map<String,String> paramMap = new LinkedHashMap<String, String>();
		while (m.find()) {
			String paramName = m.group(2);
			String paramVal = m.group(3);
			paramMap.put(paramName, paramVal);
		}
		return paramMap;
	}
	public void test(){
		String path = "g:/test/demo.xls";
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(new File(path));
			WritableWorkbook book = Workbook.createWorkbook(new File(
					"g:/test/test.xls"), wb);
			// Builds two fixed table maps and fills sheets 0 and 1 of a copy written to a local
			// file, without any request parsing.
			int index = 4;
			String listStyleId = "19563A9C-8602-4A89-9BB6-302D90F98DC3";
			String param = "";
			String formInstanceId = "";
			List tableList = new ArrayList();
			Map map = new HashMap();
			map.put("listStyleId", "19563A9C-8602-4A89-9BB6-302D90F98DC3");
			map.put("sqlCondition", "");
			map.put("formInstanceId", "");
			tableList.add(map);
			Map map2 = new HashMap();
			map2.put("listStyleId", "92AED908-FFCC-4543-9C9E-E59DB1CD3BAC");
			map2.put("sqlCondition", "");
			map2.put("formInstanceId", "");
			tableList.add(map2);
			ExportTables.exportTables(book, tableList);
			book.write();
			book.close();

		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}
}
