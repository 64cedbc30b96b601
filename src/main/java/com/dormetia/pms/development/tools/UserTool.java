/*
 * Static accessors for the current user's code, id, name, department and company, each returning
 * an empty string when no user is current, plus a role lookup that queries the user-role and role
 * tables.
 */
package com.dormetia.pms.development.tools;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.RowSet;

public final class UserTool
{
	// 获取当前登陆用户账号
	public static String getCurUserCode()
	{
		User user = User.getCurrentUser();
		if (user != null)
		{
			return user.getCode();
		}
		return "";
	}

	// 获取当前登陆用户ID
	public static String getCurUserId()
	{
		User user = User.getCurrentUser();
		if (user != null)
		{
			return user.getId();
		}
		return "";
	}

	// 获取当前登陆用户姓名
	public static String getCurUserName()
	{
		User user = User.getCurrentUser();
		if (user != null)
		{
			return user.getName();
		}
		return "";
	}

	// 获取当前登陆用户所在部门ID
	public static String getCurUserDeptId()
	{
		User user = User.getCurrentUser();
		if (user != null)
		{
			return user.getDeptId();
		}
		return "";
	}

	// 获取当前登陆用户所在部门名称
	public static String getCurUserDeptName()
	{
		User user = User.getCurrentUser();
		if (user != null)
		{
			return user.getDeptName();
		}
		return "";
	}

	// 获取当前登陆用户所在单位ID
	public static String getCurUserCompId()
	{
		User user = User.getCurrentUser();
		if (user != null)
		{
			return user.getCompId();
		}
		return "";
	}

	// 获取当前登陆用户所在单位名称
	public static String getCurUserCompName()
	{
		User user = User.getCurrentUser();
		if (user != null)
		{
			return user.getCompName();
		}
		return "";
	}

	// 获取当前用户角色列表：ArrayList<角色ID, 角色名称>,需要导入jdbc-rowset包
	@SuppressWarnings("deprecation")
	public static ArrayList getCurUserRoleList()
	{
		// The method always returns a list, which is empty when no user is current; each element
		// is a String[2] holding the role id and then the role name.
		User user = User.getCurrentUser();
		ArrayList result = new ArrayList();

		if (user != null)
		{
			String userId = user.getId();
			String sql = "select r.sheetid, r.sheetname  from [S].jxd7_xt_userrole u inner join [S].jxd7_xt_role r " +
					"on u.roleid = r.sheetid  where u.userid = '" + userId + "'";

			try
			{
				// The query runs on the data source named defaultds, and each row is read by the
				// column names sheetid and sheetname.
				RowSet rs = DbOper.executeQuery("defaultds", sql);
				while (rs.next())
				{
					String[] role = new String[2];
					role[0] = rs.getString("sheetid");
					role[1] = rs.getString("sheetname");
					result.add(role);
				}
				return result;
			} 
			catch (SQLException e)
			{
			}
			// The SQLException is swallowed, so any rows added before the failure stay in the list
			// and a partial result may be returned.
			return result;
		} 
		else
		{
			return result;
		}
	}
}
