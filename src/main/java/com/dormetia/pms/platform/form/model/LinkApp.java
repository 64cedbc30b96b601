package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.Limit.service.Limit;
import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.List;

import org.apache.log4j.Logger;

/** 联动关系应用类 */
public class LinkApp extends BaseClass {
	
	private static final long serialVersionUID = 1L;
	
	/** 应用号 */
	private String appId;
	
	/** 应用名称 */
	private String appName;
	
	/** 表Id */
	private String tableId;
	
	/** 表名 */
	private String tableName;
	
	/** 数据源名称 */
	private String dataSourceName;
	
	/** 数据库用户名 */
	private String dataUserName;
	
	/** 主键字段 */
	private String keyColumn;
	
	/** 名称字段 */
	private String nameColumn;
	

	/** 附属字段 */
	private String attColumn;
	
	/** 附属表 */
	private String attTable;
	
	/** 过滤条件 */
	private String filter;
	
	/** 排序条件 */
	private String orderBy;
	
	/** 信息项目信息 */
	private String infoShowProject;
	
	/** 表单编号 */
	private String infoFormID;

	/** 是否显示信息项 */
	private int isShowInfo;
	
	/** 所属模块号 */
	private int moduleId;
	
	/** 联动表 */
	private List tables;
	
	/** 联动关系 */
	private List links;

	/** 节点数组名称 */
	private String jsName;
	
	/** 节点图标路径 */
	private String picPath;
	
	/** 控件ID */
	private int cellId;
	
	/** 权限Id */
	private String[] arrLimitId;
	
	private String filterOfLimit;

	/**
	 * 获取联动应用应用号
	 * @return 联动应用应用号
	 */
	public String getAppId() {
		return appId;
	}
	/**
	 * 设置联动应用应用号
	 * @param appId 联动应用应用号
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	/**
	 * 获取联动应用应用名称
	 * @return 应用名称
	 */
	public String getAppName() {
		return appName;
	}
	
	/**
	 * 设置联动应用应用名称
	 * @param appName 应用名称
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	/**
	 * 获取联动应用附属字段
	 * @return 附属字段
	 */
	public String getAttColumn() {
		return attColumn;
	}
	
	
	public String getAttField(){
		String result = this.attColumn;
		if ( result == null ) result = "";
		String strNameField = this.getNameField();
		String[] arrNameField = strNameField.split(",");
		for ( int i = 0; i < arrNameField.length; i ++ ){
			if ( ( "," + result + "," ).indexOf( "," + arrNameField[i] + "," ) < 0 && ( result + "," ).indexOf( "." + arrNameField[i] + "," ) < 0 ){
				if ( result.length() > 0 ) result += ",";
				result += "T.";
				result += arrNameField[i];
			}
		}
		return result;
	}
	/**
	 * 设置联动应用附属字段
	 * @param attColumn 附属字段
	 */
	public void setAttColumn(String attColumn) {
		this.attColumn = attColumn;
	}
	
	/**
	 * 获取联动应用附属表
	 * @return 附属表
	 */
	public String getAttTable() {
		return attTable;
	}
	
	/**
	 * 设置联动应用附属表
	 * @param attTable 附属表
	 */
	public void setAttTable(String attTable) {
		this.attTable = attTable;
	}
	
	/**
	 * 获取联动应用过滤条件
	 * @return 过滤条件
	 */
	public String getFilter() {
		return filter;
	}
	
	/**
	 * 设置联动应用过滤条件
	 * @param filter 过滤条件
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	/**
	 * 获取联动应用主键字段
	 * @return 主键字段
	 */
	public String getKeyColumn() {
		return keyColumn;
	}
	
	/**
	 * 设置联动应用主键字段
	 * @param keyColumn 主键字段
	 */
	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}
	
	/**
	 * 获取所属模块Id
	 * @return 所属模块Id
	 */
	public int getModuleId() {
		return moduleId;
	}
	
	/**
	 * 设置所属模块Id
	 * @param moduleId 所属模块Id
	 */
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
	
	/**
	 * 获取名称字段
	 * @return 名称字段
	 */
	public String getNameColumn() {
		return nameColumn;
	}
	
	public String getNameField(){
		String fieldTemp = "";
		String strNameField = "";
		boolean flag = false;
		for ( int i = 0; i < this.nameColumn.length(); i ++ ){
			if ( this.nameColumn.charAt( i ) == '[' ){
				flag = true;
				fieldTemp = "";
			} else if ( this.nameColumn.charAt( i ) == ']' ){
				flag = false;
				if ( strNameField.length() > 0 ) strNameField += ",";
				strNameField += fieldTemp;
				fieldTemp = "";
			} else if ( flag ){
				fieldTemp += this.nameColumn.charAt( i );
			}
		}
		if ( strNameField.length() == 0 ) return this.nameColumn;
		else return strNameField;
	}
	
	
	/**
	 * 设置名称字段
	 * @param nameColumn 名称字段
	 */
	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}
	
	/**
	 * 获取排序条件
	 * @return 排序条件
	 */
	public String getOrderBy() {
		return orderBy;
	}
	
	/**
	 * 设置排序条件
	 * @param orderBy 排序条件
	 */
	public void setOrderBy(String orderBy) {
		String[] orderByArr = null;
		Object temp[] = StringTool.strToArray(orderBy);
		if (temp == null || temp.length==0) return ;
		this.orderBy = "";
		for (int i = 0;i<temp.length;i++) {
			try {	
				orderByArr = (String[])temp[i];
			} catch (Exception e) {
				Logger daoLogger = Logger.getLogger(LinkApp.class);
				daoLogger.error(e.getMessage());
				return;
			}
			if (orderByArr!=null && orderByArr.length>1) {
				if (this.orderBy.length()!=0) this.orderBy += ",";
				this.orderBy += orderByArr[0];
				this.orderBy += " ";
				this.orderBy += orderByArr[1];
			}
		} 
	}
	
	/**
	 * 获取信息项目信息
	 * @return 信息项目信息
	 */
	public String getInfoShowProject() {
		return infoShowProject;
	}
	
	/**
	 * 设置信息项目信息
	 * @param infoShowProject 信息项目信息
	 */
	public void setInfoShowProject(String infoShowProject) {
		this.infoShowProject = infoShowProject;
	}
	
	/**
	 * 获取表单编号
	 * @return 表单编号
	 */
	public String getInfoFormID() {
		return infoFormID;
	}
	
	/**
	 * 设置表单编号
	 * @param infoFormID 表单编号
	 */
	public void setInfoFormID(String infoFormID) {
		this.infoFormID = infoFormID;
	}
	
	/**
	 * 获取是否显示信息项
	 * @return 是否显示信息项
	 */
	public int getIsShowInfo() {
		return isShowInfo;
	}
	
	/**
	 * 设置是否显示信息项
	 * @param isShowInfo 是否显示信息项
	 */
	public void setIsShowInfo(int isShowInfo) {
		this.isShowInfo = isShowInfo;
	}
	
	/**
	 * 获取数据表ID 
	 * @return 数据表ID
	 */
	public String getTableId() {
		return tableId;
	}
	
	/**
	 * 设置数据表ID 
	 * @param tableId 数据表ID
	 */
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	
	/**
	 * 获取数据表名 
	 * @return 数据表名
	 */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * 设置数据表名 
	 * @param tableName 数据表名
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * 获取联动关系列表
	 * @return 联动关系列表
	 */
	public List getLinks() {
		return links;
	}
	
	/**
	 * 设置联动关系列表
	 * @param links 联动关系列表
	 */
	public void setLinks(List links) {
		this.links = links;
	}
	
	/**
	 * 获取联动表列表
	 * @return 联动表列表
	 */
	public List getTables() {
		return tables;
	}
	
	/**
	 * 设置联动表列表
	 * @param tables 联动表列表
	 */
	public void setTables(List tables) {
		this.tables = tables;
	}

	public String getJsName() {
		return jsName;
	}

	public void setJsName(String jsName) {
		this.jsName = jsName;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getCellId() {
		return cellId;
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}
	

	public String[] getLimitId() {
		return arrLimitId;
	}
	
	public void setLimitId(String limitInfo){
		if ( limitInfo == null || limitInfo.equals("") ){
			this.arrLimitId = null;
			this.filterOfLimit = "";
		} else {
			this.arrLimitId = (String[]) StringTool.strToArray(limitInfo);
			this.filterOfLimit = Limit.getLimitSql(this.arrLimitId, null);
		}
	}

	
	public String getFilterOfLimit() {
		return this.filterOfLimit;
	}

	/**
	 * @return the dataSourceName
	 */
	public String getDataSourceName() {
		return dataSourceName == null ? "defaultds" : dataSourceName;
	}

	/**
	 * @param dataSourceName the dataSourceName to set
	 */
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getDataUserName() {
		return dataUserName == null ? "[S]." : dataUserName;
	}

	public void setDataUserName(String dataUserName) {
		if(dataUserName==null) dataUserName = "[S].";
		this.dataUserName = dataUserName;
	}

}
