/*
 * Recomputes the stored per-sheet values of one cell-type form parameter (PARAMETERTYPE 0) from
 * the form's current data. refreshParamIns drives the flow. readFormInfo fills the shared
 * formInfo, which readFormCellField, readFormParam and both update methods then read, so it must
 * run first. Each parameter whose value names a cell as CellName.Text or CellName.Value is matched
 * to its cell setting. It is then updated either from a bound column of the form's header table or
 * by joining that cell's stored text rows per sheet. Each update deletes the parameter's old
 * instance rows and inserts one new row per sheet in a single batch.
 */
package com.dormetia.pms.platform.Rubbish;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.RowSet;

/**
 * 刷新表单实例参数值，属于变动频繁的参数，如：
 * 1、动态属性数据:【材料表、工程量表、预算表】
 * 2、根据工作流参数更新表单的如项目标识等信息
 */
public class RefreshFormParamIns{
	/**
	 * Table location of the current pattern; dataUserName is concatenated directly before
	 * tableName in every statement, so any owner separator must already be part of it.
	 */
	public class FormInfo{
		public String patternId;
		public String tableName;
		public String dataSourceName;
		public String dataUserName;		
	}
	/**
	 * Shared across calls: filled by readFormInfo and read by every later step, so it holds the
	 * pattern of the last refresh.
	 */
	protected FormInfo formInfo=new FormInfo();
	public class FormParam{
		public String paramId;
		public String paramName;
		public int paramType;//1 文本类型参数;0 单元格型参数	
		public String paramValue;
	}
	/**
	 * Holds FormParam entries; readFormParam clears and refills it on each refresh.
	 */
	protected List formParamList=new ArrayList();
	public class FormCellField{
		public int cellId;//CELLID
		public String valueField;//VALUEFIELD
		public String textField;//TEXTFIELD
	}
	/**
	 * Maps the cell id, written as a decimal string, to its FormCellField; a later row with the
	 * same id replaces the earlier one.
	 */
	protected Map formCellField=new TreeMap();
	
	/**
	 * 刷新指定的表单参数值
	 */
	public boolean refreshParamIns(String patternId,String paramId){
		boolean isOK=true;
		//读取表单基本信息
		isOK=readFormInfo(patternId);
		if(!isOK){
			return false;
		}
		//读取表单单元格字段设置信息
		isOK=readFormCellField();
		if(!isOK){
			return false;
		}
		//读取表单参数信息
		isOK=readFormParam(paramId);
		if(!isOK){
			return false;
		}
		FormParam formParam;
		String cellId;
		boolean isText;
		FormCellField ffield;
		String tmpField;
		// A failing update sets isOK to false, but the loop goes on, so the remaining parameters
		// are still refreshed.
		for(int i=0;i<formParamList.size();i++){
			formParam=(FormParam)formParamList.get(i);
			if(formParam.paramValue!=null){
				// Example: a value of 12.Text gives cell id 12 with isText true, and 12.Value
				// gives 12 with isText false. The length checks keep a bare suffix from yielding
				// an empty id, and any other value is skipped.
				if(formParam.paramValue.length()>5&&formParam.paramValue.substring(formParam.paramValue.length()-5).equals(".Text")){
					//参数名为CellName.Text格式
					cellId=StringTool.replace(formParam.paramValue,".Text","");
					isText=true;
				}else if(formParam.paramValue.length()>6&&formParam.paramValue.substring(formParam.paramValue.length()-6).equals(".Value")){
					//参数名为CellName.Value格式
					cellId=StringTool.replace(formParam.paramValue,".Value","");
					isText=false;
				}else{
					continue;
				}
				// The key must match the decimal form of CELLID exactly, so a value such as
				// 012.Text finds no entry and the parameter is left untouched.
				ffield=(FormCellField)formCellField.get(cellId);
				if(ffield!=null){
					//判断是否指定单元格 或 文本
					if(isText){//cellText
						tmpField=ffield.textField;
					}else{
						tmpField=ffield.valueField;
					}
					// A bound column wins; only when none is set for the chosen kind (text or
					// value) are the cell's stored text rows used instead.
					if(tmpField!=null&&!tmpField.equals("")){
						//从对应字段更新
						if(!updateParamInsFromField(tmpField,formParam.paramId)){isOK=false;}
					}else{
						//将对应单元格的文本数据组合成字符值更新
						if(!updateParamInsFromText(cellId,formParam.paramId,isText)){isOK=false;}
					}
				}
			}
		}
		return isOK;
	}
	
	/**
	 * 读取表单基本信息
	 */
	protected boolean readFormInfo(String patternId){
		RowSet rs=null;
		String sql="select TABLENAME,LINKVIEWID,DATASOURCENAME,DATAUSERNAME from [S].JXD7_PM_PATTERN where PATTERNID='"+DbOper.toDb(patternId)+"'";
		try{
			// Set before the query, so it is kept even when the lookup fails.
			formInfo.patternId=patternId;
			rs = DbOper.executeQuery("defaultds",sql);
			if(rs.next()){
				String linkViewId=rs.getString("LINKVIEWID");
				// Without a link view, the pattern row carries its own table location. Otherwise
				// the location is taken from the system table behind the view, and a view with no
				// matching table makes the read fail.
				if(linkViewId==null || linkViewId.equals("")){
					formInfo.tableName=rs.getString("TABLENAME");
					formInfo.dataSourceName=rs.getString("DATASOURCENAME");
					formInfo.dataUserName=rs.getString("DATAUSERNAME");
				}else{
					//从动态视图获取基本信息
					sql="select T.TABLENAME,T.DATASOURCENAME,T.DATAUSERNAME from [S].JXD7_XT_LINKVIEW LV, [S].JXD7_XT_SYSTABLEINFO T where LV.TABLEID=T.TABLEID and LV.VIEWID='"+linkViewId+"'";					
					try{
						rs = DbOper.executeQuery("defaultds",sql);
						if(rs.next()){
							formInfo.tableName=rs.getString("TABLENAME");
							formInfo.dataSourceName=rs.getString("DATASOURCENAME");
							formInfo.dataUserName=rs.getString("DATAUSERNAME");
						}else{
							return false;
						}
					}catch(SQLException ex){
						ex.printStackTrace();
						return false;
					}
				}
			}else{
				return false;
			}
		}catch(SQLException ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 读取表单参数信息
	 * PATTERNID,PARAMETERID,PARAMETERNAME,PARAMETERTYPE,PARAMETERVALUE
	 */
	protected boolean readFormParam(String paramId){
		RowSet rs=null;
		// Only cell-type parameters (PARAMETERTYPE 0) with the given id are loaded; no match
		// leaves the list empty, and refreshParamIns then returns true without changing anything.
		String sql="select * from [S].JXD7_PM_PATTERNPARAMETER where PATTERNID='"+DbOper.toDb(formInfo.patternId)+"' and PARAMETERTYPE=0";
		sql+=" and PARAMETERID='"+DbOper.toDb(paramId)+"'";
		try{
			formParamList.clear();
			rs = DbOper.executeQuery("defaultds",sql);
			FormParam temp;
			while(rs.next()){
				temp=new FormParam();
				temp.paramId=rs.getString("PARAMETERID");
				temp.paramName=rs.getString("PARAMETERNAME");
				temp.paramType=rs.getInt("PARAMETERTYPE");
				temp.paramValue=rs.getString("PARAMETERVALUE");
				formParamList.add(temp);
			}
		}catch(SQLException ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 读取表单单元格字段设置信息
	 * PATTERNID,CELLID,VALUEFIELD,TEXTFIELD
	 */
	protected boolean readFormCellField(){
		RowSet rs=null;
		String sql="select CELLID,VALUEFIELD,TEXTFIELD from [S].JXD7_PM_PATTERNCELL where PATTERNID='"+DbOper.toDb(formInfo.patternId)+"'";
		try{
			formCellField.clear();
			rs = DbOper.executeQuery("defaultds",sql);
			FormCellField temp;
			while(rs.next()){
				temp=new FormCellField();
				temp.cellId=rs.getInt("CELLID");
				temp.valueField=rs.getString("VALUEFIELD");
				temp.textField=rs.getString("TEXTFIELD");
				formCellField.put(temp.cellId+"",temp);
			}
		}catch(SQLException ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 将指定字段值更新到实例表中
	 */
	protected boolean updateParamInsFromField(String fieldName,String paramId){
		List sqlList=new ArrayList();
		// Deletes the parameter's old values only for sheets whose header row belongs to a pattern
		// that defines this parameter as type 0. paramId is written unquoted, so it must be
		// numeric text.
		StringBuffer sql=new StringBuffer();
		//先清空实例数据
		sql.append("delete from ").append(formInfo.dataUserName).append(formInfo.tableName).append("_P where ")
			.append("exists (select * from ").append(formInfo.dataUserName).append(formInfo.tableName)
			.append(" T,[S].JXD7_PM_PATTERNPARAMETER PP where ")
			.append("T.SHEETID=").append(formInfo.dataUserName).append(formInfo.tableName).append("_P.SHEETID and ")
			.append("PP.PATTERNID=T.PATTERNID and ")
			.append(formInfo.dataUserName).append(formInfo.tableName).append("_P.PARAMETERID=PP.PARAMETERID and ")
			.append("PP.PARAMETERTYPE=0 and ")
			.append(formInfo.dataUserName).append(formInfo.tableName).append("_P.PARAMETERID=").append(paramId).append(")");
		// The delete goes first in the batch, so the old values are cleared even when no sheet is
		// found.
		sqlList.add(sql.toString());
		
		//添加最新数据
		sql.setLength(0);
		sql.append("select * ").append(" from ").append(formInfo.dataUserName).append(formInfo.tableName)
			.append(" where PATTERNID='").append(DbOper.toDb(formInfo.patternId)).append("'");
		RowSet rs=null;
		try{
			// The header rows are read from the form's own data source, while the batch is written
			// through defaultds.
			rs=DbOper.executeQuery(formInfo.dataSourceName,sql.toString());
			StringBuffer sqlTemp=new StringBuffer();
			while(rs.next()){
				sqlTemp.setLength(0);
				// One row per sheet, taking that sheet's value of the bound column; each inserted
				// row gets SRCPARAMETERID -1.
				sqlTemp.append("insert into ").append(formInfo.dataUserName).append(formInfo.tableName)
					.append("_P(SHEETID,PARAMETERID,PARAMETERVALUE,SRCPARAMETERID) values('").append(rs.getString("SHEETID")).append("',")
					.append(paramId).append(",'").append(DbOper.toDb(rs.getString(fieldName))).append("',-1);");
				sqlList.add(sqlTemp.toString());
			}
			if(sqlList.size()>0){
				// Runs the delete and all inserts as one list through DbOper.
				DbOper.executeNonQuery("defaultds",sqlList);	
			}
		}catch(SQLException ex){
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 将指定单元格(文本)更新到实例表中
	 * cellId 单元格序号
	 * paramId 参数编号
	 * isText 是否为文本 true-文本值 ; false-单元格数字值
	 */
	protected boolean updateParamInsFromText(String cellId,String paramId,boolean isText){
		List sqlList=new ArrayList();
		StringBuffer sql=new StringBuffer();
		//先清空实例数据
		sql.append("delete from ").append(formInfo.dataUserName).append(formInfo.tableName).append("_P where ")
			.append("exists (select * from ").append(formInfo.dataUserName).append(formInfo.tableName)
			.append(" T,[S].JXD7_PM_PATTERNPARAMETER PP where ")
			.append("T.SHEETID=").append(formInfo.dataUserName).append(formInfo.tableName).append("_P.SHEETID and ")
			.append("PP.PATTERNID=T.PATTERNID and ")
			.append(formInfo.dataUserName).append(formInfo.tableName).append("_P.PARAMETERID=PP.PARAMETERID and ")
			.append("PP.PARAMETERTYPE=0 and ")
			.append(formInfo.dataUserName).append(formInfo.tableName).append("_P.PARAMETERID=").append(paramId).append(")");
		sqlList.add(sql.toString());
		
		//添加最新数据
		sql.setLength(0);
		// Text rows come from tableName_TEXT without the owner prefix. The ordering by SHEETID and
		// SORTID keeps each sheet's pieces together and in sequence, which the grouping loop below
		// relies on.
		sql.append("select V.* ").append(" from ").append(formInfo.dataUserName)
		.append(formInfo.tableName).append(" H, ").append(formInfo.tableName)
		.append("_TEXT V where H.SHEETID=V.SHEETID and H.PATTERNID='").append(DbOper.toDb(formInfo.patternId))
		.append("' and V.CELLID=").append(cellId).append(" order by V.SHEETID,V.SORTID");
		
		RowSet rs=null;
		try{
			rs=DbOper.executeQuery("defaultds",sql.toString());
			
			StringBuffer sqlTemp=new StringBuffer();
			String cellValue="";
			String curSheetId="";
			String curValue="";
			boolean isContinue=true;
			// An empty result skips the loop, leaving only the delete in the batch.
			if(!rs.next()){
				isContinue=false;
			}
			// Concatenates consecutive rows of one sheet and emits an insert when the next row
			// starts another sheet or the rows run out. Example: rows (S1,ab), (S1,c), (S2,x)
			// yield S1 = abc and S2 = x.
			while(isContinue){
				curSheetId=rs.getString("SHEETID");
				// isText picks CELLTEXT for the .Text form and CELLVALUE for the .Value form.
				if(isText){
					curValue=rs.getString("CELLTEXT");
				}else{
					curValue=rs.getString("CELLVALUE");
				}
				cellValue+=curValue;
				if(rs.next()){
					if(!curSheetId.equals(rs.getString("SHEETID"))){
						sqlTemp.setLength(0);
						sqlTemp.append("insert into ").append(formInfo.dataUserName).append(formInfo.tableName)
							.append("_P(SHEETID,PARAMETERID,PARAMETERVALUE,SRCPARAMETERID) values('").append(curSheetId).append("',")
							.append(paramId).append(",'").append(DbOper.toDb(cellValue)).append("',-1);");
						sqlList.add(sqlTemp.toString());
						// Reset so the next sheet starts from an empty value.
						cellValue="";
					}
				}else{
					// The last sheet has no following row to trigger the insert above, so it is
					// written here before the loop ends.
					sqlTemp.setLength(0);
					sqlTemp.append("insert into ").append(formInfo.dataUserName).append(formInfo.tableName)
						.append("_P(SHEETID,PARAMETERID,PARAMETERVALUE,SRCPARAMETERID) values('").append(curSheetId).append("',")
						.append(paramId).append(",'").append(DbOper.toDb(cellValue)).append("',-1);");
					sqlList.add(sqlTemp.toString());
					isContinue=false;
				}
			}
			if(sqlList.size()>0){
				DbOper.executeNonQuery("defaultds",sqlList);	
			}
		}catch(SQLException ex){
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
}
