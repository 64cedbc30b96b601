/*
 * Supports list export to Excel: it recognises template placeholder cells such as "[NAME]",
 * converts cell text to dates or numbers, and loads a list display scheme named by the "h_listid"
 * request parameter. getListStyleData runs the scheme's SQL and turns every row into a map from
 * column name to string value. getListStyleModelData collects the scheme's column definitions.
 * Both go through initDataFormListStyleId first, which adds the request filter and turns paging
 * off, and both return null when no scheme is found.
 */
package com.fenmetia.excel.services;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.form.model.ListStyleColumnData;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.tool.ExportExcelServlet;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ExportExcelTools {
	private static Logger log = Logger.getLogger(ExportExcelServlet.class);
	/**
	 * True only when the whole cell text is letters inside one pair of square brackets. For
	 * example "[NAME]" passes, while "[NAME1]", "[A B]" and "x[NAME]" fail.
	 */
	public static boolean checkKeyWord(String name){
		String pattern="^\\[[A-Za-z]+\\]$";
		Pattern p = Pattern.compile(pattern);
	    Matcher m = p.matcher(name);
	    if (m.find()) {
	    	return true;
	    }
		return false;
	}
	/**
	 * Removes every bracket, then trims and uppercases, so "[ name ]" becomes "NAME". Text without
	 * brackets is still returned, so "Total" becomes "TOTAL". Only null or empty input gives null.
	 */
	public static String getKeyWord(String name){
		if(name==null||"".equals(name)){
			return null;
		}
		return name.replace("[", "").replace("]", "").trim().toUpperCase();
	}
	/**
	 * Accepts only the "yyyy-MM-dd HH:mm:ss" layout. On a parse failure it prints the stack trace
	 * and returns null, and callers treat null as "leave the cell as it is".
	 */
	public static Date strToDate(String str){
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dataTime=null;
		try {
			dataTime = df.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dataTime;
	}
	
	/**
	 * Returns a flag/value pair: {1, value} when parsing works, otherwise {0, 0}. A null string
	 * also gives {0, 0}, because Exception catches the parse failure. For example "3.5" gives {1,
	 * 3.5} and "abc" gives {0, 0}.
	 */
	public static double[] strToDouble(String str){
		double[] result = new double[2];
		try{
			double dout = Double.parseDouble(str);
			result[0] = 1d;
			result[1] = dout;
		}catch(Exception e){
			result[0] = 0d;
			result[1] = 0d;
		}
		return result;
	}
	
	/**
	 * An optional cached FormInstance (parameter "s") is passed into the scheme's SQL. Keys are
	 * trimmed, uppercased column names so they match getKeyWord output. Values may be null, and a
	 * repeated column name keeps the value of its last column.
	 */
	public static List<HashMap<String, String>> getListStyleData(HttpServletRequest request){
		  List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		  String listId = Global.getContext().getParameterNoQuotes("h_listid");
		  ListStyle listStyle = null;
		  try {
			listStyle = initDataFormListStyleId(request,listId); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(listStyle==null){
			log.error("服务端列表导出表格时错误：错误原因：找不到对应的列表显示方案,列表显示方案ID："+listId);
			return null;
		}
		DbSession session= null;
		try{	
			FormInstance fi = null;
			if (request.getParameter("s") != null)
				fi = FormInstance.loadFromCache(Global.getContext().getParameterNoQuotes("s"));
			String sql =  listStyle.getSQLData(fi);
			String dataSourceName = listStyle.getDataSourceName();
			session=DbOper.executeSession(dataSourceName, sql);
            ResultSet rst =  session.getResultSet();
            while(rst.next()){
            	HashMap<String, String> temp = new HashMap<String, String>();
            	for(int i = 1; i< rst.getMetaData().getColumnCount()+1; i++){
            		String columnName = rst.getMetaData().getColumnName(i).trim().toUpperCase();
            		temp.put(columnName, rst.getString(i));
            	}
    			result.add(temp);
            }
		}catch(Exception e){
			log.error("服务端列表导出表格时错误：错误原因：列表显示方案ID："+listId+e.getMessage());
			e.printStackTrace();
			return null;
		}finally{
			try {
				if(session!=null){
					session.close();
				}
			} catch (SQLException e) {
			log.error(e);
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the id is unknown. The URL-decoded "h_sqlcondition" filter is added only
	 * when it is not the text "null" and CheckClient.checkFilter accepts it. Paging is switched
	 * off with page size 0 so the query is not cut into pages.
	 */
	private static ListStyle initDataFormListStyleId(HttpServletRequest request,String listId) throws Exception{
		ListStyle listStyle = ListStyle.getInstance(listId);
		if(listStyle==null){
			return null;
		}
		String sqlWhere = URLDecoder.decode(request.getParameter("h_sqlcondition"),"UTF-8");
		if(sqlWhere!=null&&!sqlWhere.equalsIgnoreCase("null")&&new CheckClient().checkFilter(sqlWhere)){
				listStyle.addFilterSql(sqlWhere);
		}
		listStyle.setAllowPage(false); //是否分页
		listStyle.setPageDataSize(0);//设置分页大小
		return listStyle;
	}
	
	/**
	 * Keeps, in their original order, only the columns whose type code is 0, 1, 2, 5, 8 or 9.
	 * exportExcelTemplate uses this list to build its placeholder row.
	 */
	public static List<ListStyleColumnData> getListStyleModelData(HttpServletRequest request){
		String listId = Global.getContext().getParameterNoQuotes("h_listid");
		ListStyle listStyle = null;
		try {
			listStyle = initDataFormListStyleId(request,listId); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(listStyle==null){
			log.error("服务端列表导出表格时错误：错误原因：找不到对应的列表显示方案,列表显示方案ID："+listId);
			return null;
		}
		List allCol = listStyle.getColumnData();
		List<ListStyleColumnData> result = new ArrayList<ListStyleColumnData>();
		for(int i=0;i<allCol.size();i++){
			ListStyleColumnData lsdata = (ListStyleColumnData)allCol.get(i);
			if(lsdata.getColumnType()==0
					||lsdata.getColumnType()==1
					||lsdata.getColumnType()==5
					||lsdata.getColumnType()==2
					||lsdata.getColumnType()==8
					||lsdata.getColumnType()==9){
				result.add(lsdata);
			}
		}
	return result; 
}
	
}
