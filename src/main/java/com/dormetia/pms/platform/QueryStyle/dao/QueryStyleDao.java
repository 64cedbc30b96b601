/*
 * Stores query schemes in JXD7_XT_YY_CXFA through the defaultds data source. save first reads the
 * creator's highest SHOWORDER to work out the next one. For DataModify.NEW it then builds one
 * INSERT with every model column and runs it through DbOper. The string columns FAMC and TABLEID
 * are escaped here, and TJSQL arrives already escaped from QueryStyle.
 */
package com.dormetia.pms.platform.QueryStyle.dao;

import com.dormetia.pms.platform.QueryStyle.model.QueryStyleModel;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import javax.sql.RowSet;

public class QueryStyleDao extends BaseDao
{

	/**
	 * 创建一个查询方案数据操作类的实例
	 * @return 类实例
	 */
	public static QueryStyleDao createInstance()
	{
		// BaseDao builds the instance for this class and binds it to the defaultds data source.
		return (QueryStyleDao) createInstance(QueryStyleDao.class, "defaultds");
	}

	/**
	 * 保存查询方案
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public boolean save(QueryStyleModel model, DataModify curDataModify) throws Exception
	{
		
		//获得当前用户已定义的查询方案的最大序列
		String sql = "SELECT MAX(SHOWORDER) FROM [S].JXD7_XT_YY_CXFA WHERE CREATEUSERID='"
						+ model.getCreateUserId() + "'";
		RowSet rs = DbOper.executeQuery("defaultds", sql);
		int showOrderI = 0;
		// MAX over no rows yields one row holding NULL, which getInt reads as 0, so a user's first
		// scheme gets 1; an existing maximum of 3 gives 4.
		if(rs.next())
			showOrderI = rs.getInt(1) + 1;
		else
			showOrderI = 1;
		
		//构造保存时所需的执行语句
		StringBuffer sqlBuffer = new StringBuffer(128);
		
		if(curDataModify.is(DataModify.NEW))
		{
			//插入新的查询方案
			sqlBuffer.append("INSERT INTO [S].JXD7_XT_YY_CXFA");
			sqlBuffer.append("(");
			sqlBuffer.append("SHOWORDER,");
			sqlBuffer.append("CREATEUSERID,");
			sqlBuffer.append("FAID,");
			sqlBuffer.append("FAMC,");
			sqlBuffer.append("TABLEID,");
			sqlBuffer.append("XZLX,");
			sqlBuffer.append("XZNR,");
			sqlBuffer.append("TJSQL");
			sqlBuffer.append(")VALUES(");
			// Values follow the column list in order; SHOWORDER and XZLX go in unquoted as numbers
			// and the rest are quoted.
			sqlBuffer.append(showOrderI + ",'");
			sqlBuffer.append(model.getCreateUserId() + "','");
			sqlBuffer.append(model.getFaid() + "','");
			sqlBuffer.append(StringTool.escapeSql(model.getFamc()) + "','");
			sqlBuffer.append(StringTool.escapeSql(model.getTableId()) + "',");
			sqlBuffer.append(model.getXzlx() +",'");
			sqlBuffer.append(model.getXznr() + "','");
			sqlBuffer.append(model.getTjsql() + "')");
			
			
		}

		sql = sqlBuffer.toString();
		DbOper.executeNonQuery("defaultds", sql);
		// Returns true whenever the statement runs without throwing.
		return true;
	}
}
