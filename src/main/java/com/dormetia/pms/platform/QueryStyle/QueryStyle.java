/*
 * Creates query schemes, which are saved filter conditions for a table, and builds the condition
 * listing the schemes the current user may see. The static save fills a new model with a generated
 * id, the current user as creator and scope content derived from the scope type. It then calls
 * init, setCurDataModify(NEW) and the instance save, which hands both fields to the shared DAO.
 * Department scope stores the user's department id, and role scope stores an array of role ids.
 * getListStyleSql matches schemes for the table that are public, created by the user, of the
 * user's department, or that name one of the user's roles.
 */
package com.dormetia.pms.platform.QueryStyle;

import com.dormetia.pms.development.tools.UserTool;
import com.dormetia.pms.platform.QueryStyle.dao.QueryStyleDao;
import com.dormetia.pms.platform.QueryStyle.model.QueryStyleModel;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.List;

/**
 * 查询方案类
 *
 */
public class QueryStyle
{
	/**
	 * One DAO instance is shared by every QueryStyle.
	 */
	private static QueryStyleDao dao = QueryStyleDao.createInstance();

	/**
	 * 查询方案使用性质：公用
	 */
	public static final int QueryStyle_Public = 0;

	/**
	 * 查询方案使用性质：个人
	 */
	public static final int QueryStyle_Private = 1;
	
	/**
	 * 查询方案使用性质：部门
	 */
	public static final int QueryStyle_Department = 2;
	
	/**
	 * 查询方案使用性质：角色
	 */
	public static final int QueryStyle_Role = 3;

	/**
	 * 当前的操作方式
	 */
	private DataModify curDataModify;

	/**
	 * 查询方案模型
	 */
	private QueryStyleModel curModel;

	/**
	 * 初始化查询方案
	 * @param model 查询方案模型
	 */
	public void init(QueryStyleModel model)
	{
		// The instance save passes this field and curDataModify to the DAO as they stand, so both
		// must be set before save.
		curModel = model;
	}

	/**
	 * 设置原数据模型为当前操作方式
	 * @param dataModify 操作类型
	 */
	public void setCurDataModify(DataModify dataModify)
	{
		curDataModify = dataModify;
	}

	/**
	 * 保存方案
	 * @return 布尔，成功true;失败，false
	 * @throws Exception
	 */
	public boolean save() throws Exception
	{
		return dao.save(curModel, curDataModify);
	}

	/**
	 * 保存查询方案
	 * @param famc 方案名称
	 * @param xzlx 选择类型
	 * @param tableId 查询ID
	 * @param tjsql 条件SQL
	 * @return
	 * @throws Exception
	 */
	public static boolean save(String famc,String xzlx,String tableId,String tjsql) throws Exception
	{
		//构造查询方案操作实例
		QueryStyle queryStyle = new QueryStyle();
		
		//构造查询方案模型实例
		QueryStyleModel model = new QueryStyleModel();
		model.setFaid(Guid.create());
		model.setFamc(famc);
		model.setXzlx(xzlx);
		model.setXznr(getXznr(xzlx));
		model.setTableId(tableId);
		// The condition SQL is escaped here, and the DAO inserts it without further escaping.
		model.setTjsql(StringTool.escapeSql(tjsql));
		
		//设置方案的创建人
		model.setCreateUserId(UserTool.getCurUserId());
		
		//初始化方案
		queryStyle.init(model);
		
		//设置方案操作类型
		queryStyle.setCurDataModify(DataModify.NEW);
		
		//保存方案
		queryStyle.save();
		
		// Returns true whenever save does not throw; failures show up only as exceptions.
		return true;
	}
	
	/**
	 * 获取选择内容
	 * @param xzlx
	 * @return
	 */
	private static String getXznr(String xzlx)
	{
		// A non-numeric xzlx throws NumberFormatException, and unknown numbers fall to the default
		// empty content.
		int x = Integer.parseInt(xzlx);
		switch(x)
		{
		case QueryStyle_Public:
			return "";
		case QueryStyle_Private:
			return "";
		case QueryStyle_Department:
			return UserTool.getCurUserDeptId(); 
		case QueryStyle_Role:
			List list = UserTool.getCurUserRoleList();
			String result = "";
			for(int i = 0;i < list.size();i++)
			{
				// Each role entry is a String[] whose element 0 is the role id; roles r1 and r2
				// build "r1","r2", which the following lines trim and wrap into ["r1","r2"]. An
				// empty list gives [].
				result += "\"" + ((String[])list.get(i))[0] + "\",";
			}
			if(result.length() > 0)
				result = result.substring(0, result.length() - 1);
			result = "[" + result + "]";
			return result;
		default:
			return "";
		}
	}


	public static String getListStyleSql(String tableId)
	{
		// The parentheses opened here stay open and are closed after the role terms are appended.
		String sql = "[\"TABLEID='" + StringTool.escapeSql(tableId) + "' AND ("
					+ " XZLX=" + QueryStyle.QueryStyle_Public  // 公用
					+ " OR CREATEUSERID='" + UserTool.getCurUserId() + "'"	//个人
					+ " OR (XZLX=" + QueryStyle.QueryStyle_Department + " AND XZNR='" + UserTool.getCurUserDeptId() + "')"	//部门
					+ " OR (XZLX=" + QueryStyle.QueryStyle_Role + " AND ";
		
		StringBuffer sqlBuffer = new StringBuffer(512);
		// The 1<>1 term is always false, so with no roles the role branch matches nothing, and
		// each role adds an OR.
		sqlBuffer.append("1<>1 ");
		
		List list = UserTool.getCurUserRoleList();
		for(int i = 0;i < list.size();i++)
		{
			// This is a substring match against the stored role array, so a role id that is
			// contained in a longer id also matches.
			sqlBuffer.append(" OR XZNR LIKE '%" + ((String[])list.get(i))[0] +"%'");
		}
		// Closes the role group and the AND group, then wraps the whole condition as one quoted
		// element in brackets.
		sql += sqlBuffer.toString() + "))\"]";
		
		return sql;

		
	}
}
