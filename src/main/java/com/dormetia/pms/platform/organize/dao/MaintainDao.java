/*
 * Data access for the organisation module that runs SQL against named data sources through DbOper.
 * The first five methods build generic SELECT, UPDATE, INSERT, DELETE and INSERT…SELECT statements
 * by joining caller-supplied column, table and condition fragments onto the dataUserName prefix.
 * The later methods get their SQL from a MaintainSql helper bound to "defaultds", or build it
 * inline, and turn the outcome into a string, id, flag or row count. Most methods catch
 * SQLException and return a default value; insVal is the only one that lets it propagate.
 */
package com.dormetia.pms.platform.organize.dao;

import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.sql.MaintainSql;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class MaintainDao {
	/**帮助类日志*/
	private static Logger daoLogger = Logger.getLogger(com.dormetia.pms.platform.organize.dao.MaintainDao.class);
	/**帮助类对象*/
	private static MaintainSql getSqlHelper(String m_dataSourceName) {
		// The MaintainSql instance is fetched from BeanFactory on every call, keyed by this class,
		// the bean name and the data source; every caller here passes "defaultds".
		return (MaintainSql)BeanFactory.getSqlInstance(MaintainDao.class, "MaintainSql", m_dataSourceName);
	}
	/**
	 * 取指定属性字段的值
	 */
	public String getVal(String dataSourceName,String dataUserName,String col,String tbl,String cond)
	{
		// The result starts as the column name, or as the marker COMCOL when col lists several
		// comma-separated columns. For each row it appends "$;$" and then the row's values joined
		// by "#,#". With col "NAME,CODE" and one row (A, B) the result is "COMCOL$;$A#,#B"; with
		// no rows it stays "COMCOL".
		String result=col.split(",").length>1?"COMCOL":col;
		//例如：SELECT NAME FROM JXD7_XT_TERM WHERE DEPTID='8889ADFB-6009-41C4-A1AD-8560ED84806B' AND USERID='E1E1BC10-AEAF-4F9A-B06E-838A4D7882BC'
		String sql="SELECT "+ (col) +" FROM " + dataUserName + (tbl) + " WHERE " + (cond);
		try
		{
			RowSet rs=DbOper.executeQuery(dataSourceName,sql);
			while (rs.next())
			{
				result=result+"$;$";
				for(int i=0;i<col.split(",").length;i++){
					// Each value is read back by the name given in col, so col must hold names the
					// result set exposes; a SQL null is appended as the text "null".
					result=result+rs.getString(col.split(",")[i])+"#,#";
					//一般情况只需取一个值
				}
				// Drops the three-character "#,#" separator left after the last column.
				result=result.substring(0, result.length()-3);
			}
		}catch (SQLException e){return result;}
		return result;	
	}
	/**
	 * 设置指定属性字段的值
	 */
	public int setVal(String dataSourceName,String dataUserName,String col,String val,String tbl,String cond)
	{
		// Only val is escaped and quoted; col, tbl and cond are inserted as given. Because col
		// sits just before " = 'val'", it can carry earlier "X = '...'," assignments, as in the
		// example, with val going to the last column named. Returns the count from
		// executeNonQuery, or 0 if it throws.
		int result=0;
		//例如：UPDATE JXD7_MA_TERMSTATEMANG SET PARENTID = 'FF6182BC-5287-4B1E-A676-4AB095FE5B5A',NAME = '测试测试11' WHERE SHEETID = 'FD7FB661-A0E7-4EB8-A093-D88787CBC452'
		String sql="UPDATE "+ dataUserName + (tbl)+" SET "+(col)+" = '"+StringTool.escapeSql(val)+"'";
		//例如：UPDATE JXD7_MA_TERMSTATEMANG SET PARENTID = 'FF6182BC-5287-4B1E-A676-4AB095FE5B5A',NAME = '测试测试11' WHERE USERID='3E41FE1A-BA7C-4646-B6A3-E2A496699E8C'
		sql=sql+" WHERE "+(cond);
		try
		{
			result=DbOper.executeNonQuery(dataSourceName,sql);
		}catch (SQLException e){}
		return result;
	}
	/**
	 * 从指定表插入指定数据
	 */
	public int insVal(String dataSourceName,String dataUserName,String tbl,String cols,String vals) throws SQLException{
		int result=0;
		//例如：INSERT INTO JXD7_XT_TERM(NAME,USERID,DEPTID) VALUES('TEST','3E41FE1A-BA7C-4646-B6A3-E2A496699E8C','8889ADFB-6009-41C4-A1AD-8560ED84806B')		
		String sql="INSERT INTO "+dataUserName+(tbl)+"("+(cols)+") VALUES("+(vals)+")";
		// cols and vals are spliced in as given, so vals must already hold quoted literals in the
		// same order as cols.
		try
		{
			result=DbOper.executeNonQuery(dataSourceName,sql);
		}
		catch (SQLException e){throw e;}
		return result;	
	}
	
	/**
	 * 从指定表删除指定记录
	 */
	public int delVal(String dataSourceName,String dataUserName,String tbl,String cond){
        // The statement always has a WHERE clause built from cond. Returns the affected-row count,
        // or 0 if execution throws.
        int result=0;
        //例如：DELETE FROM JXD7_XT_TERM WHERE NAME='HelloWorld'
        String sql="DELETE FROM "+dataUserName + (tbl)+" WHERE "+ (cond);
        try
        {
          result=DbOper.executeNonQuery(dataSourceName,sql);
        }catch (SQLException e){}
        return result;	
	}
	
	/**
	 * 从指定表查询插入多条指定数据
	 */
	public int insSelVal(String dataSourceName,String dataUserName,String toTbl,String vals,String fromTbl,String cond){
		// Only toTbl gets the dataUserName prefix; fromTbl and cond are used exactly as passed.
		// vals is the SELECT list, and its columns must line up with toTbl's columns. Any failure
		// returns 0.
		int result=0;
		//例如：INSERT INTO JXD7_XT_ROLEMENU SELECT A.PATTERNID,A.ROLEID FROM JXD7_XT_ROLEUSERPATTERN A WHERE A.USERID  IN ('E1E1BC10-AEAF-4F9A-B06E-838A4D7882BC','6807371C-420C-4D0A-8619-685BBF8267DC','60E0AD08-A294-42EB-B715-0DD2FDF51A5A') 
		String sql="INSERT INTO "+dataUserName+(toTbl)+" SELECT "+vals+" FROM "+fromTbl+" WHERE "+cond;
		try{result=DbOper.executeNonQuery(dataSourceName,sql);}catch(SQLException e){}
		return result;
	}
	/**
	 * 根据部门ID获取所在单位ID
	 */
	public String getCompId(String deptId) {
		// Reads ORGANISEID from the first row only. A missing row and a failed query both yield an
		// empty string; a failure is also logged together with the SQL.
		String sql = getSqlHelper("defaultds").getCompIdSql(deptId);
		sql = StringTool.replaceKeyWord(sql);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next()) {
			    return rs.getString("ORGANISEID");
			} else {
			    return "";
			}
		}
		catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\n" + "sql为：" + sql);
		    return "";
		}
	}
	/**
	 * 根据部门ID获取父部门ID
	 */
	public String getPreDeptId(String deptId) {
		// Stays null if the query throws, after the error and the SQL are logged.
		String preDeptId = null;
		String sql = getSqlHelper("defaultds").getPreDeptId(deptId);
		sql = StringTool.replaceKeyWord(sql);
		try {
			preDeptId = (String) DbOper.executeQueryObject("defaultds", sql);
		} catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\n" + "sql为：" + sql);
		}
		return preDeptId;
	}
	/**
	 * 按照用户ID列表批量重置密码
	 * @param userIds 用户ID列表
	 * @return boolean型，是否重置成功
	 */
	public boolean resetUserPassword(String[] userIds) {
		String sql = getSqlHelper("defaultds").getResetUserPasswordSql(userIds);
		// An empty statement from the helper counts as success and does not touch the database.
		if (sql.length() == 0) return true;
		try {
			DbOper.executeNonQuery("defaultds", sql);
			return true;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\n" + "sql为：" + sql);
			return false;
		}
	}
	/**
	 * 检查用户编号的唯一性
	 * @param userCode 指定的用户编号
	 * @param userId 指定的用户ID
	 * @return true：存在，false：不存在
	 */
	public boolean checkUserCode(String userCode, String userId) {
		// Returns true when the query returns at least one row. A failed query is logged and
		// returns false, the same answer as no match.
		String sql = getSqlHelper("defaultds").getUserByCodeSql(userCode, userId);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\n" + "sql为：" + sql);
			return false;
		}
	}
	/**
	 * 将没有单位ID的用户全赋予一个单位
	 * @return true：成功，false：失败
	 */
	public boolean updateUserCompId() {
		// Success only means the statement ran; the affected-row count is discarded.
		String sql = getSqlHelper("defaultds").getUpdateUserCompSql();
		try {
			DbOper.executeNonQuery("defaultds", sql);
			return true;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\n" + "sql为：" + sql);
			return false;
		}
		
	}
	/**
	 * 获取发起过任务的用户列表
	 * @param userIds 用户ID列表
	 * @return
	 */
	public String getHasWorkUser(String[] userIds) {
		String sql = getSqlHelper("defaultds").getHasWorkUserSql(userIds);
		String userName = "";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// Builds a comma-separated list of OPERATORNAME values with one entry per row,
			// duplicates included. Rows A and B give "A,B"; no rows give "".
			while (rs.next()) {
				userName = userName + rs.getString("OPERATORNAME");
				userName = userName + ",";
			}
			if (userName.length() > 0) {
				userName = userName.substring(0, userName.length()-1);
			}
			return userName;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\n" + "sql为：" + sql);
		}
		// Reached only after an exception; it returns whatever was collected, which may still end
		// in a comma.
		return userName;
	}
	/**
	 * 检查角色名称在组织机构下的唯一性
	 * @param roleName 指定的角色名称
	 * @param deptID 指定的组织机构ID
	 * @return true：不存在，false：存在
	 */
	public boolean checkRoleUnique(String roleName, String deptID) {
		String sql = getSqlHelper("defaultds").getRoleCheckSql(roleName, deptID);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// Expects a count column named n. The method returns false only when the first row has
			// n > 0; no row, a zero count or a failed query all report true.
			if (rs.next()) {
				if (rs.getInt("n") > 0) return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\n" + "sql为：" + sql);
			return true;
		}
		return true;
	}
	/**
	 * 把数据库列表按照名称排序
	 * @param tablename 数据库表名
	 * @param columnName 排序字段
	 * @param orderName 名称字段
	 * @param organiseid 所属单位ID
	 * @return
	 */
	public boolean orderByName(String tablename,String columnName,String orderName,String organiseid){
		// Rows are limited to one organiseid and read by their sheetid column, in the order that
		// getOrderByNameSql produces.
		String condition=" where organiseid = '"+organiseid+"'";
		String sql=getSqlHelper("defaultds").getOrderByNameSql(tablename, orderName, condition);
		List<String> role=new ArrayList<String>();
		try {
			RowSet rs=DbOper.executeQuery("defaultds", sql);
			while(rs.next()){
				role.add(rs.getString("sheetid"));
			}
			// MaxID supplies a base value for columnName, given the row count. Row i then gets
			// showorder = maxid + i + 1: with maxid 20 and three rows the values are 21, 22 and
			// 23, in name order.
			int maxid=MaxID.getMaxID(tablename, columnName, role.size());
			String[] sqls=new String[role.size()];
			for(int i=0;i<role.size();i++){
				int showorder=maxid+i+1;
				condition = "  where sheetid = '"+role.get(i)+"'";
				String sq=getSqlHelper("defaultds").getOrderByNameUpdateSql(tablename, columnName, condition, showorder);
				sqls[i]=sq;
			}
			// All updates are passed together as one array; when no rows matched, the array is
			// empty.
			DbOper.executeNonQuery("defaultds", sqls);
			return true;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage() + "\n" + "sql为：" + sql);
		}
		// True is returned on both paths, so a failure shows only in the log.
		return true;
	}
	/**
	 * 复制菜单信息
	 * @param newMenuId
	 * @param fromMenuId
	 * @param toMenuId
	 * @return
	 */
	public int isSetMenuInfoByCopy(String newMenuId,String fromMenuId,String toMenuId){
		// Copies the fromMenuId menu row under newMenuId and sets its parent to toMenuId, keeping
		// every other column. It then copies that menu's role links in JXD7_XT_ROLEMENU and
		// JXD7_XT_ROLEMMENU onto newMenuId.
		int result=0;
		String sql[]=new String[3];
		sql[0]="INSERT INTO [S].JXD7_XT_FUNCTIONMENU(MENUID,FUNCTIONID,PARENTMENUID,URL,APPID,PATTERNID," +
				"OPENTYPEID,MENULEVEL,MENUTYPEID,MENUNAME,FILLCONTIONTYPE,FILLCONTION,CONTION,ORDERNUM," +
				"DATASTATUSID,CREATEDATE,CREATEUSERID,DATATYPE,ARGUMENT,WORKFLOWID,SHOWORDER," +
				"ENABLETIME,DISABLETIME,NOTES,ISSHOWMENU) SELECT "+
		"'"+newMenuId+"',"+
		"FUNCTIONID,"+
		"'"+toMenuId+"',"+
		"URL,APPID,PATTERNID,OPENTYPEID,MENULEVEL,MENUTYPEID,MENUNAME," +
		"FILLCONTIONTYPE,FILLCONTION,CONTION,ORDERNUM,DATASTATUSID,CREATEDATE,CREATEUSERID,DATATYPE," +
		"ARGUMENT,WORKFLOWID,SHOWORDER,ENABLETIME,DISABLETIME,NOTES,ISSHOWMENU "+
		"FROM [S].JXD7_XT_FUNCTIONMENU " +
		"WHERE MENUID = '"+fromMenuId+"'";
		
		sql[1]="INSERT INTO [S].JXD7_XT_ROLEMENU(MENUID,ROLEID) SELECT "+
		"'"+newMenuId+"',"+
		"ROLEID "+
		"FROM [S].JXD7_XT_ROLEMENU " +
		"WHERE MENUID = '"+fromMenuId+"'";
		
		sql[2]="INSERT INTO [S].JXD7_XT_ROLEMMENU(MENUID,ROLEID) SELECT "+
		"'"+newMenuId+"',"+
		"ROLEID "+
		"FROM [S].JXD7_XT_ROLEMMENU " +
		"WHERE MENUID = '"+fromMenuId+"'";
		// Returns whatever count executeNonQuery reports for the three-statement array, or 0 if it
		// throws.
		try{result=DbOper.executeNonQuery("defaultds",sql);}catch(SQLException e){}
		return result;
	}

}
