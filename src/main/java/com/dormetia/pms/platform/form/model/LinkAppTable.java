package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.Limit.service.Limit;
import com.dormetia.pms.platform.tool.StringTool;

import org.apache.log4j.Logger;

public class LinkAppTable {

	private String   appId = null;            // (varchar(20), notnull) 表单应用关联主键

	private String   tableId       = null;	  // (varchar(20), notnull) 表ID
	private String   tableName     = null;    // (varchar(30)) 表名称
	private String   dataUserName  = null;    // (varchar(20)) 数据用户名
	private String   tableMsg      = null;    // (varchar(100)) 表说明
	private String   keyColumn     = null;    // (varchar(1000)) 表的主键字段。
	private String   nameColumn    = null;    // (varchar(1000)) 表的名称字段。
	private String   attColumn     = null;    // (varchar(1000)) 表的附加选择字段。
	private String   attTable      = null;    // (varchar(20)) 表的附加选择表。
	private String   filter        = null;    // (varchar(1000)) 关联表过滤条件
	private String   orderBy       = null;    // (varchar(1000)) 数据排序字段。

	private String   linkColumn    = null;    // (varchar(1000)) 关联字段。

	private int showType; 					// (int)描述 关联应用类型 0：树形,1：列表

	private String   groupColumn   = null;	// (varchar(1000),默认值："")描述  关联字段用于给关联数据进行分组
	private String   groupOrderby  = null;	// (numeric(1))描述 组排序

	private String listShowProjectID = null; 	// (varchar(20)) 描述 列表显示表单ID
	private String infoShowProjectID = null; 	// (varchar(20)) 描述 详细显示表单ID

	private String listFormID      = null;    // (varchar(20)) 描述 列表显示表单ID
	private String infoFormID      = null;    // (varchar(20)) 描述 详细显示表单ID
	
	private int isShowInfo;
    private String  picPath		   = null;		
	private String linkId;
	private String attachGroup;//内置模块
	private String[] arrLimitId;//权限ID
	private String filterOfLimit;//权限条件

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return 返回attColumn。
	 */
	public String getAttColumn() {
		return attColumn;
	}

	/**
	 * 返回附加字段，并补上其中缺少的名称字段（以"T."为前缀），以逗号分隔
	 * @return
	 */
	public String getAttField() {
		String result = this.attColumn;
		if (result == null)
			result = "";
		
		String strNameField = getNameField();
		String[] arrNameField = strNameField.split(",");
		
		for (int i = 0; i < arrNameField.length; i++) {
			// 该字段不在表的附加字段中
			if ((("," + result + ",").indexOf("," + arrNameField[i] + ",")) < 0 && ((result + ",").indexOf("." + arrNameField[i] + ",")) < 0) {
				if (result.length() > 0)
					result += ",";
				result += "T.";
				result += arrNameField[i];
			}
		}

		return result;
	}

	/**
	 * @param attColumn 要设置的 attColumn。
	 */
	public void setAttColumn(String attColumn) {
		this.attColumn = attColumn;
	}

	/**
	 * @return 返回attTable。
	 */
	public String getAttTable() {
		return attTable;
	}

	/**
	 * @param attTable 要设置的 attTable。
	 */
	public void setAttTable(String attTable) {
		this.attTable = attTable;
	}

	/**
	 * @return 返回filter。
	 */
	public String getFilter1() {
		return filter;
	}

	/**
	 * @param filter 要设置的 filter。
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * @return 返回keyColumn。
	 */
	public String getKeyColumn() {
		return keyColumn;
	}

	/**
	 * @param keyColumn 要设置的 keyColumn。
	 */
	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}

	/**
	 * @return 返回nameColumn。
	 */
	public String getNameColumn() {
		return nameColumn;
	}

	/**
	 * 从字段名称列表中提取字段内容。以逗号分隔
	 * @return
	 */
	public String getNameField() {
		String fieldTemp = "";
		String strNameField = "";  
		boolean startSave = false;
		
		int pos = 0;
		while (pos < nameColumn.length()){
			if (nameColumn.charAt(pos) == '['){
				startSave = true;
				fieldTemp = "";
				pos++;
				continue;
			}
			if (nameColumn.charAt(pos) == ']'){
				startSave = false;
				if (strNameField.length() > 0) strNameField += ",";
				
				strNameField += fieldTemp;					
				fieldTemp = "";
				pos++;
				continue;
			}
			if(startSave){
				fieldTemp += nameColumn.charAt(pos);
			}
			
		    pos = pos + 1;
		}
		if (strNameField.length() == 0) return nameColumn;
		return strNameField;		
	}
	
	/**
	 * @param nameColumn 要设置的 nameColumn。
	 */
	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}

	/**
	 * @return 返回orderBy。
	 */
	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * @param orderBy 要设置的 orderBy。
	 */
	public void setOrderBy(String orderBy) {
		Object[] temp = StringTool.strToArray(orderBy);
		if (temp == null || temp.length == 0)return;
		
		this.orderBy = "";		
		String[] orderByArr = null;
		
		for(int i = 0; i < temp.length; i++){
			try{
				orderByArr = (String[]) temp[i];
			}catch(Exception e){
				Logger daoLogger = Logger.getLogger(LinkApp.class);
				daoLogger.error(e.getMessage());
				
				return;
			}
			
			if (orderByArr != null && orderByArr.length > 1){
				if (this.orderBy.length() != 0)this.orderBy += ",";
				
				this.orderBy += orderByArr[0];
				this.orderBy += " ";
				this.orderBy += orderByArr[1];
			}
		}
	}

	/**
	 * @return 返回tableId。
	 */
	public String getTableId() {
		return tableId;
	}

	/**
	 * @param tableId 要设置的 tableId。
	 */
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	/**
	 * @return 返回tableName。
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName 要设置的 tableName。
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * @return 返回tableMsg。
	 */
	public String getTableMsg() {
		return tableMsg;
	}

	/**
	 * @param tableMsg 要设置的 tableMsg。
	 */
	public void setTableMsg(String tableMsg) {
		this.tableMsg = tableMsg;
	}

	/**
	 * @return 返回linkColumn。
	 */
	public String getLinkColumn() {
		return linkColumn;
	}

	/**
	 * @param linkColumn 要设置的 linkColumn。
	 */
	public void setLinkColumn(String linkColumn) {
		this.linkColumn = linkColumn;
	}

	public String getGroupColumn() {
		return groupColumn;
	}

	public void setGroupColumn(String groupColumn) {
		this.groupColumn = groupColumn;
	}

	public String getGroupOrderby() {
		return groupOrderby;
	}

	public void setGroupOrderby(String groupOrderby) {
		this.groupOrderby = groupOrderby;
	}

	/**
	 * @return 返回listShowProject。
	 */
	public String getListShowProject() {
		return listShowProjectID;
	}

	/**
	 * @param listShowProject 要设置的 listShowProject。
	 */
	public void setListShowProject(String listShowProject) {
		this.listShowProjectID = listShowProject;
	}

	/**
	 * @return 返回infoShowProject。
	 */
	public String getInfoShowProject() {
		return infoShowProjectID;
	}

	/**
	 * @param infoShowProject 要设置的 infoShowProject。
	 */
	public void setInfoShowProject(String infoShowProject) {
		this.infoShowProjectID = infoShowProject;
	}

	/**
	 * @return 返回listFormID。
	 */
	public String getListFormID() {
		return listFormID;
	}

	/**
	 * @param listFormID 要设置的 listFormID。
	 */
	public void setListFormID(String listFormID) {
		this.listFormID = listFormID;
	}

	/**
	 * @return 返回infoFormID。
	 */
	public String getInfoFormID() {
		return infoFormID;
	}

	/**
	 * @param infoFormID 要设置的 infoFormID。
	 */
	public void setInfoFormID(String infoFormID) {
		this.infoFormID = infoFormID;
	}

	/**
	 * @return 返回isShowInfo。
	 */
	public int getIsShowInfo() {
		return isShowInfo;
	}

	/**
	 * @param isShowInfo 要设置的 isShowInfo。
	 */
	public void setIsShowInfo(int isShowInfo) {
		this.isShowInfo = isShowInfo;
	}
	
	/**
	 * @return 返回showType。
	 */
	public int getShowType() {
		return showType;
	}

	/**
	 * @param showType 要设置的 showType。
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}
	
	
	/**
	 * @return 返回picPath。
	 */
	public String getPicPath() {
		return picPath;
	}

	/**
	 * @param picPath 要设置的 picPath。
	 */
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	
	public String getLinkId() {
		return linkId;
	}
	/**
	 * @param linkId the linkId to set
	 */
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	/**
	 * @return the attachGroup 内置模块编号
	 */
	public String getAttachGroup() {
		return attachGroup;
	}
	/**
	 * @param attachGroup the attachGroupID 内置模块编号
	 */
	public void setAttachGroup(String attachGroup) {
		this.attachGroup=attachGroup;
	}
	
	public String[] getLimitId() {
		return arrLimitId;
	}

	public void setLimitId(String limitInfo) {
		if (limitInfo == null || limitInfo.equals("")) {
			this.arrLimitId = null;
			this.filterOfLimit = "";
		} else {
			this.arrLimitId = (String[])StringTool.strToArray(limitInfo);
			this.filterOfLimit = Limit.getLimitSql(this.arrLimitId, null);
		}
	}
	
	public String getFilterOfLimit(){
		return this.filterOfLimit;
	}

	public String getAllFilter(){
		String filter = this.filter;
		if (filterOfLimit == null || filterOfLimit.equals("")){
			//do nothing
		}else if (filter == null || filter.equals("")){
			filter = filterOfLimit;
		}else{
			filter = "(" + filter + ") AND (";
			filter += filterOfLimit;
			filter += ")";
		}

		return filter;
	}
	
	public String getDataUserName() {
		return dataUserName==null?"":dataUserName;
	}
	public void setDataUserName(String dataUserName) {
		this.dataUserName = dataUserName==null?"":dataUserName;
	}
	
}
