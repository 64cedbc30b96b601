/*
 * Builds SQL filter fragments and runs lookups for the organisation, menu, user, role, scene and
 * flow trees. Most getters read one key from the tree component's query map, escape it with
 * escapeLiteral and wrap it as COLUMN='value'. When that key is empty they return a clause that
 * matches nothing, or for scenes one that matches the root rows. getSqlByKeyWord handles templated
 * conditions: replaceKeyWord substitutes [KEY] tokens, and any condition still holding a bracket
 * is dropped. The role helpers pass escaped ids to Maintain for reads and for a three-table
 * delete.
 */
package com.dormetia.pms.development.security;

import com.dormetia.pms.platform.organize.Maintain;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecuritySqlAdapterServices
{
	//获取组织机构(sys)
	public static String getOrgSql(Map<String, Object> queryParam)
	{
		//预制的组织类型
		String preOrganiseID=(String)queryParam.get("PREORGANISEID");
		
		// An empty organisation type yields 1=2, an always-false condition, so the tree shows no
		// rows instead of every organisation.
		if(!StringTool.isEmpty(preOrganiseID))
		{
			StringBuilder filterSqlStr = new StringBuilder();  
			// escapeLiteral doubles embedded quotes before the value goes between single quotes,
			// e.g. a'b becomes PREORGANISEID ='a''b'.
			filterSqlStr.append(" PREORGANISEID ='").append(escapeLiteral(preOrganiseID)).append("' ");
			return filterSqlStr.toString();
		}
		else
		{
			return " 1=2 ";
		}
	}
	
	public static String getSQL(Map<String, Object> queryParam)
	{
		// 上级菜单id
		String parentMenuid = (String) queryParam.get("PARENTMENUID");
		if (!StringTool.isEmpty(parentMenuid))
		{
			StringBuilder filterSqlStr = new StringBuilder();  
			filterSqlStr.append(" PARENTMENUID ='").append(escapeLiteral(parentMenuid)).append("' ");
			return filterSqlStr.toString();
		} 
		else
		{
			// Unlike the other fallbacks this one has no surrounding spaces, so callers
			// concatenating it must supply their own.
			return "1=2";
		}

	}
	
	/**
	 * 树结构为部门，人员等结构时过滤人员的方法
	 * 
	 * @param queryParam
	 * @return
	 */
	public static String getUserSql(Map<String, Object> queryParam)
	{
		// 部门ID
		String deptID = (String) queryParam.get("DEPTID");
		if (!StringTool.isEmpty(deptID))
		{
			StringBuilder filterSqlStr = new StringBuilder(); 
			filterSqlStr.append(" DEPTID ='").append(escapeLiteral(deptID)).append("' "); 
			return filterSqlStr.toString();
		} 
		else
		{
			return " 1=2 ";
		}

	}	
	
	public static String getLimitUserSql(Map<String, Object> queryParam)
	{
		// 组id
		String groupId = (String) queryParam.get("GROUPID");
		// Unlike getUserSql there is no emptiness check, so the clause is built whatever GROUPID
		// holds.
		StringBuilder filterSqlStr = new StringBuilder(); 
		filterSqlStr.append(" GROUPID ='").append(escapeLiteral(groupId)).append("' ");
		return filterSqlStr.toString();

	}
	
	public static String getUserLimitSql(Map<String, Object> queryParam)
	{
		// 用户ID
		String userId = (String) queryParam.get("USERID");
		StringBuilder filterSqlStr = new StringBuilder(); 
		filterSqlStr.append(" USERID ='").append(escapeLiteral(userId)).append("' ");
		return filterSqlStr.toString();

	}
	
	public static String getStyleTreeSql(Map<String, Object> queryParam)
	{
		// 上级场景id
		String parentscenes = (String) queryParam.get("PARENTSCENES");
		if (!StringTool.isEmpty(parentscenes))
		{
			StringBuilder filterSqlStr = new StringBuilder(); 
			filterSqlStr.append(" PARENTSCENES ='").append(escapeLiteral(parentscenes)).append("' ");
			return filterSqlStr.toString();
		} 
		else
		{
			// With no parent scene the filter selects root scenes, whose parent is either an empty
			// string or NULL.
			return " PARENTSCENES = '' OR PARENTSCENES IS NULL ";
		}

	}	
	//角色过滤机构
	public static String getRoleSql(Map<String, Object> queryParam)
	{
		// 组织ID
		String organiseid = (String) queryParam.get("ORGANISEID");
		if (!StringTool.isEmpty(organiseid))
		{
			StringBuilder filterSqlStr = new StringBuilder(); 
			filterSqlStr.append(" ORGANISEID ='").append(escapeLiteral(organiseid)).append("' ");
			return filterSqlStr.toString();
		} 
		else
		{
			return " 1=2 ";
		}

	}	
	//获取组织机构属性	
	public static String getOrgnize(String orgID)
	{
		// "ORGANISETYPE"
		return Maintain.getValue("", "[S].",
				"ORGANISETYPE", "JXD7_XT_ORGANISE", "ORGANISEID='"
						+ escapeLiteral(orgID)+"'");
	}
	//获取角色属性	
	public static String getRole(String roleID)
	{
		// "SHEETNAME,SHOWORDER,ROLEINDEXPAGE,NOTE"
		return Maintain.getValue("", "[S].",
				"SHEETNAME,SHOWORDER,ROLEINDEXPAGE,NOTE", "JXD7_XT_ROLE", "SHEETID='"
						+ escapeLiteral(roleID)+"'");
	}
	
	//获取角色所属人员	
	public static String getRoleUser(String roleID)
	{
		// "USERID"
		return Maintain.getValue("", "[S].",
				"USERID", "JXD7_XT_USERROLE", "ROLEID='"
						+ escapeLiteral(roleID)+"'");
	}
	//删除角色及角色中间表所对应的值
	public static int delValue(String roleID) throws Exception
	{
		// Only the first call's result is returned; the user-role and role-menu deletes run
		// afterwards and their results are ignored. Each call may throw, and a failure on an
		// earlier table leaves the later tables untouched.
		int sqlResult = Maintain.delValue("", "[S].",
				 "JXD7_XT_ROLE", "SHEETID='"
						+ escapeLiteral(roleID)+"'");
		Maintain.delValue("", "[S].",
				"JXD7_XT_USERROLE","ROLEID='"
						+ escapeLiteral(roleID)+"'");
		Maintain.delValue("", "[S].",
				"JXD7_XT_ROLEMENU","ROLEID='"
						+ escapeLiteral(roleID)+"'");
		return sqlResult;
	}
	
	public static String getFlowSql(Map<String, Object> queryParam)
	{
		// 树组件参数
		String type = (String) queryParam.get("TYPE");
		String moduleId =(String) queryParam.get("MODULEID");
		String flowId =(String) queryParam.get("FLOWID");
		StringBuilder filterSqlStr = new StringBuilder(); 
		// type picks which id to filter on; any other value, including null, returns an empty
		// string, so no clause is added.
		if ("MODULEID".equals(type))
		{
			filterSqlStr.append(" MODULEID ='").append(escapeLiteral(moduleId)).append("' ");
		} 
		else if ("FLOWID".equals(type))
		{

			filterSqlStr.append(" FLOWID ='").append(escapeLiteral(flowId)).append("' ");

		}

		return filterSqlStr.toString();
	}	
	
	
	/**
	 * 通过配置动态替换组件中配置的关键字sql语句中的对应的值(过滤条件相对复杂的时候使用)
	 * @param sqlStr :要过滤的sql语句
	 * @param queryParam :树组件的所有关键字参数及值，如果值为多个值，则值为一个对象数组，根据这个对象数组名称，动态替换过滤条件中的关键字标识
	 * @return
	 */
	public static String getSqlByKeyWord(String sqlStr, Map<String, Object> queryParam)
	{
		StringBuilder filterSqlStr = new StringBuilder();  
		// Each semicolon-separated part is an independent condition, e.g. "A=[X];B=[Y]" with [X]
		// mapped to 1 and [Y] left unresolved gives "A=1", because B=[Y] still contains brackets
		// and is skipped.
		String[] sqlArr=sqlStr.split(";");
		for(String tmpSql:sqlArr)
		{//替换
			tmpSql=replaceKeyWord(tmpSql,queryParam);
			//替换通用的关键字
			tmpSql=StringTool.replaceKeyWord(tmpSql);
			//仍有未替换的关键字时，跳过该条件
			if(tmpSql.indexOf("[")==-1 && tmpSql.indexOf("]")==-1)
			{
				// Surviving conditions are joined with and; if none survive the result is an empty
				// string.
				if(filterSqlStr.length()>0)
				{
					filterSqlStr.append(" and ");
				}
				filterSqlStr.append(tmpSql);
			}
		}
		return filterSqlStr.toString();
	}
	
	/**
	 * 替换关键字
	 */
	private static String replaceKeyWord(String tmpSql, Map<String, Object> queryParam)
	{
		// Matches one bracketed token with no brackets inside, such as [DEPTID]; the whole token,
		// brackets included, is the map key.
		Pattern pattern = Pattern.compile("\\[[^\\[\\]]*\\]");
		Matcher mat = pattern.matcher(tmpSql);
		
		// The matcher scans the original text, so reassigning tmpSql below does not disturb it; a
		// repeated token is found again, but String.replace has already substituted every
		// occurrence.
		while(mat.find())
		{
			String subStr = mat.group(); // 获取匹配结果
			Object replaceObj = queryParam.get(subStr);
			// Tokens with no map value stay in place, which makes getSqlByKeyWord drop the
			// condition.
			if (replaceObj != null)
			{
				String replaceStr = "";
				// Array values become a comma list: Integers are written bare, everything else
				// quoted and escaped, e.g. {3, "a'b"} gives 3,'a''b'. The leading comma is
				// stripped, and an empty array yields an empty string.
				if (replaceObj instanceof Object[])
				{ // 传过来的是数组值，数组中可能value值为数字或字符型
					Object[] arr = (Object[]) replaceObj;
					for (int i = 0; i < arr.length; i++)
					{
						replaceStr += ",";
						Object tempObj = arr[i];
						if (tempObj instanceof Integer)
						{
							replaceStr += tempObj;
						} else
						{
							replaceStr += "'";
							replaceStr += escapeLiteral(String.valueOf(tempObj));
							replaceStr += "'";
						}
					}
					if (!"".equals(replaceStr))
					{
						replaceStr = replaceStr.substring(1);
					}
				} else
				{
					// Single values are escaped but not quoted, so the template itself must wrap
					// the token in quotes when the column is text.
					replaceStr = escapeLiteral(replaceObj.toString());
				}
				tmpSql=tmpSql.replace(subStr, replaceStr);
			}
		}
		return tmpSql;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeLiteral(String value)
	{
		// Doubling each single quote keeps a value inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
