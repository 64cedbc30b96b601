package com.dormetia.pms.platform.table.service;

import com.dormetia.pms.platform.table.dao.EditGridDao;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.TreeMap;

public class EditGrid {

	/**
	 * 保存表格被编辑过的行信息
	 * @param h_dataSourceName 数据源
	 * @param h_dataUserName 拥有者
	 * @param h_tableName 表名
	 * @param h_pkCol 主键ID
	 * @param h_arrInfo 保存的行信息 需要包括 <br>
	 * type(update,insert) <br>
	 * data(数据值MAP，需要以HashMap的方式定义) 
	 * @return
	 * @throws Exception
	 */
	public static boolean saveEditGridData(String h_dataSourceName, String h_dataUserName,String h_tableName,String h_pkCol,int h_isView, String[] h_arrInfo)
		throws Exception{
		boolean success=false;
		EditGridDao dao = new EditGridDao(h_dataSourceName,h_dataUserName,h_tableName,h_pkCol,h_isView,h_arrInfo);	
		success = dao.saveRowInfo();
		return success;
	}

	/**
	 * 获取MD5值
	 * @param h_value
	 * @return MD5编码字符串
	 */
	public static String getMd5Value(String h_value){
		return StringTool.encryptStr(h_value);
	}

	/**
	 * 获取编辑表中指定字段数据
	 * @param tableId 编辑表Id
	 * @param columnId 指定字段Id
	 * @return
	 */
	public static TreeMap getTableOneFieldInfo(String tableId, String columnId) {
		EditGridDao dao = new EditGridDao();
		return dao.getTableOneFieldInfo(tableId, columnId);
	}
	
}
