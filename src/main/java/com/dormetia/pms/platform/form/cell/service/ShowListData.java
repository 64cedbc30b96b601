/*
 * Serves paged list data as JSON for the list style named by the posted styleId. doPost reads
 * styleId, rows, page and query from the shared Context and loads the ListExtend for that style.
 * It counts matching rows through the class-wide PatternDao, either with the style's custom SQL or
 * with its table, then corrects the page index and fetches either one page or all rows. It
 * rewrites combobox and checkbox columns from stored values to display names and writes {"total":
 * count, "rows": [...]} to the response. doGet does nothing, so only POST returns data.
 */
package com.dormetia.pms.platform.form.cell.service;

import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.hussar.core.form72.dao.CellProjectDao;
import com.dormetia.hussar.core.form72.po.FormCellMeanPo;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.model.ListExtendColumnData;
import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.cell.easyui.ListExtend;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ShowListData extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Resolved once when the class loads and shared by every request this servlet handles.
	 */
	static private PatternDao dao;
	static {
		dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
	}

	private static Logger log = Logger.getLogger(ListStyle.class);

	/**
	 * Constructor of the object.
	 */
	public ShowListData() {
		super();
	}

	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		
		// 获取Context中的请求参数
		Context context = Global.getContext();
		// 列表ID
		String styleId = context.getParameter("styleId");

		// 每页记录数
		String rows = context.getParameter("rows");
		// 当前页码
		String page = context.getParameter("page");
		// 查询条件
		String query = context.getParameter("query");

		// A missing or empty styleId, rows or page ends the request before anything is written to
		// the response.
		if (styleId == null || "".equals(styleId)) {
			return;
		}
		if (rows == null || "".equals(rows)) {
			return;
		}
		if (page == null || "".equals(page)) {
			return;
		}

		// An empty query, or one that CheckClient.checkFilter rejects, is replaced by the
		// condition 1=1, so the count and data queries then cover every row.
		if (query == null || "".equals(query) || !new CheckClient().checkFilter(query)) {
			query = "1=1";
		}

		// Any failure inside, including a non-numeric rows or page value rejected by
		// Integer.parseInt, is printed and leaves the response body empty; the writer is still
		// flushed and closed afterwards.
		try {

			ListExtend listExtend = ListExtend.getInstance(styleId);

			// 设置每页行数和查询条件
			listExtend.setPageDataSize(Integer.parseInt(rows));
			listExtend.setQuery(query);

			// 取得数据总数
			if (listExtend.getSqlInfo() != null
					&& !listExtend.getSqlInfo().trim().equals("")) {
				// 如果自定义列表sql存在
			
                listExtend.setRowsCount(dao.getDefSQLDataCount(listExtend.getSqlInfo(),
						query));
			} else {
				// Without custom SQL, the row count comes from the style's data source, user and
				// table, filtered by the same query string.
				listExtend.setRowsCount(dao.getDataCount(listExtend
						.getDataSourceName(), listExtend.getDataUserName(),
						listExtend.getTableName(), query));
			}

			

			listExtend.setPageIndex(Integer.parseInt(page));

			
			// A requested page past getPageCount() is reset to the first page, e.g. page 7 when
			// there are 5 pages becomes page 1.
			if (listExtend.getPageIndex() > listExtend.getPageCount()) {
				listExtend.setPageIndex(1);
			}
			

			// 取得数据库数据并填充
			if (listExtend.isAllowPage() || listExtend.getPageDataSize() > 0) {
				// Paging applies when the style allows it or a positive page size was posted;
				// otherwise every matching row is loaded in one call.
				listExtend.data = dao.getExtendPageListData(listExtend);
			} else {
				// 自适应分页
				
				listExtend.data = dao.getExtendAllListData(listExtend);
			}

			// 最后一页记录数
			if (listExtend.getPageIndex() == listExtend.getPageCount()) {
				// With no pages there are no rows, so the current row count is zero.
				if (listExtend.getPageCount() == 0) {
					listExtend.setCurrentRowCount(0);
				} else {
					if (listExtend.isAllowPage()
							|| listExtend.getPageDataSize() > 0) {
						// The last page holds the remainder of the division, e.g. 23 rows at 10
						// per page gives 3 rows on page 3.
						listExtend.setCurrentRowCount(listExtend.getRowsCount()
								% listExtend.getPageDataSize());
					} else {
						// 自适应分页
						listExtend.setCurrentRowCount(listExtend.getRowsCount());
					}
				}
			} else {
				// Any page before the last is full, so its row count equals the page size.
				listExtend.setCurrentRowCount(listExtend.getPageDataSize());
			}
			
			
			// ===================================================
			// 自定义列表下拉框和多选框存值不存名称处理逻辑
			// =====================================================
			for (int j = 0; j < listExtend.getColumnData().size(); j++) {
				ListExtendColumnData temp = listExtend.getColumnData()
						.get(j);
				
				// Only combobox and checkbox columns are rewritten; their editOption names the
				// FormCellMeanPo whose data source and assist info define the choices.
				if (temp != null
						&& ("combobox".equals(temp.getOptionType()) || "checkbox"
								.equals(temp.getOptionType()))) {
					String editContent = "";
					String dataSourceName = "";
					Map<String,String> map = new HashMap<String,String>();
					try {
						CellProjectDao cellProjectDao = (CellProjectDao) Factory
								.getDao(CellProjectDao.class);
						FormCellMeanPo formCellMeanPo = cellProjectDao
								.getFormCellMeanPo(temp.getEditOption());
						dataSourceName = formCellMeanPo.getDataSourceName();
						editContent = formCellMeanPo.getAssitinfo();
						
						if (editContent != null && !editContent.equals("")) {
							ComboBoxColumnMeanBean combox=new ComboBoxColumnMeanBean(dataSourceName,editContent,null);
						    ArrayList[] comboxArray=combox.refresh();
						    for(int i=0;i<comboxArray[0].size();i++){
						    	// The map key comes from the second list of the refresh result and
						    	// the value from the first; cells are later looked up by key.
						    	map.put((String)comboxArray[1].get(i), (String)comboxArray[0].get(i));
						    }
						    //下拉框的中存值取值的配置,通过map<值，名称>进行转换值
						    
							
						}
					} catch (Exception e) {
						// If the lookup fails, the map stays empty and every mapped value set
						// below becomes null.
						e.printStackTrace();
					}
			
					Map rowMap = null;
					for (int i = 0; i < listExtend.data.size(); i++) {
						rowMap = (Map) listExtend.data.get(i);
	
						if (rowMap.get(temp.getColumnId()) != null) {
					
							// Values are trimmed before lookup, so " 1 " and "1" find the same
							// entry.
							String oldStr=(String) rowMap.get(temp.getColumnId());
							oldStr=oldStr.trim();//去空格
							String newStr=map.get(oldStr);
							if ("checkbox".equals(temp.getOptionType())) {
							
								// A checkbox cell is overwritten with its mapped name, which is
								// null when the trimmed value has no entry.
								rowMap.put(temp.getColumnId(), newStr);
							}else{
							
								// A combobox keeps the trimmed value under its own column id and
								// puts the name under the id prefixed with an underscore, e.g.
								// status=1 also yields _status holding the name mapped from 1.
								rowMap.put("_"+temp.getColumnId(), newStr);
								rowMap.put(temp.getColumnId(), oldStr);
							}
						}
					}
				}
			}

			// 转化成json格式数据
			JSONArray json = new JSONArray();
			for (int i = 0; i < listExtend.data.size(); i++) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) listExtend.data
						.get(i);
				json.add(map);
			}
			
			// total is the full matching row count, not the size of this page; rows holds only the
			// fetched data.
			JSONObject root = new JSONObject();
	        root.put("total", listExtend.getRowsCount());
	        root.put("rows", json);
	        String s = root.toString();  
	        System.out.println(s);
			out.write(s);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		out.flush();
		out.close();
	}

	public void init() throws ServletException {
	}

}
