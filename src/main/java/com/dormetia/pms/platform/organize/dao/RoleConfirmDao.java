/*
 * Package-private static operations for approving role permissions. saveUserRole and saveRoleUser
 * compare a submitted list with the current user-role rows and pass the additions and removals to
 * RoleConfirmSql. roleConfirm and roleReject set pending records to confirmed or rejected, and
 * roleConfirm also adds or deletes the user-role link. Each of these four builds a statement list
 * plus a log map per change, runs the list in one DbOper.executeNonQuery call, and calls
 * PlatformLogger.log only after that call returns without an SQLException.
 */
package com.dormetia.pms.platform.organize.dao;

import com.dormetia.pms.platform.base.PlatformLogger;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.organize.sql.RoleConfirmSql;
import com.dormetia.pms.platform.organize.sql.UserRoleSql;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 角色权限审批
 * */

public class RoleConfirmDao {

	private static Logger daoLogger = Logger.getLogger(RoleConfirmDao.class);
	/**
	 * One RoleConfirmSql and one UserRoleSql instance are created when the class loads and are
	 * shared by every method.
	 */
	private static RoleConfirmSql sqlHelper = new RoleConfirmSql();
	private static UserRoleSql sqlHelperRole = new UserRoleSql();
	
	/**
	 *保存用户角色（提交至角色权限审批模块）	
	 */
	static boolean saveUserRole(String[] userRole){
		// userRole[0] is the user id, and the remaining entries are the role ids the user should
		// end up with; an empty array returns false and writes nothing.
		if (userRole.length<1)return false;
		List<String> listNew = new ArrayList<String>();
		List<String> listSql = new ArrayList<String>();
		String userID = userRole[0];
		// The user must resolve, because its name goes into every log message.
		User user=User.getUser(userID);
		String userName=user.getName();
		for (int i = 1; i < userRole.length; i++){
			listNew.add(userRole[i]);
		}
		List<String> listDb = new ArrayList<String>();
		String selectRoleSql = sqlHelperRole.getRoleSql(userID);
		try{
			RowSet rs = DbOper.executeQuery("defaultds", selectRoleSql);
	      
			while (rs.next()) {
				listDb.add(rs.getString("ROLEID"));
			}
		}
		catch (SQLException e) {
			// If reading the current roles fails, listDb stays empty, so every submitted role
			// becomes an addition and there are no removals.
			daoLogger.error(e.getMessage());
		}
		List<String> listAdd = new ArrayList<String>();
		List<String> listDelete = new ArrayList<String>();
		// listAdd is submitted minus current, and listDelete is current minus submitted. Submitted
		// {R1,R2} against current {R2,R3} gives add {R1} and delete {R3}; R2 produces no statement
		// and no log entry.
		listAdd.addAll(listNew);
		listAdd.removeAll(listDb);
		listDelete.addAll(listDb);
		listDelete.removeAll(listNew);
		listSql = sqlHelper.getUserRoleAddSql(userID, listAdd, listDelete);
		// One log map per change: additions fill the first slots, and deletions start at offset
		// listAdd.size().
		Object[] li=new Object[listAdd.size()+listDelete.size()];
		// Every log entry from this save shares this mbid and typeId "10", with slid left empty.
		String mbid="E04B1D76-C904-4C38-877D-FD593EABE3E0";
		String slid="";
		String typeId="10";
	    for(int i=0;i<listAdd.size();i++){
	    	Map<String,String> map=new HashMap<String,String>();
	    	String roleName="";
	    	String roleId=listAdd.get(i);
			try {
				roleName = Role.getRole(roleId).getName();
		    } catch (Exception e) {
					// A role that fails to load is still logged, with the fixed error text as its
					// name.
					e.printStackTrace();
					roleName = "获取角色异常";
			}
	    	String beizu="权限分配完成:新增【"+userName+"-"+roleName+"】";
	    	map.put("mbid", mbid);
	    	map.put("slid", slid);
	    	map.put("beizu", beizu);
	    	map.put("typeId", typeId);
	    	li[i]=map;
	    }
	    for(int i=0;i<listDelete.size();i++){
	    	Map<String,String> map=new HashMap<String,String>();
	    	String roleName="";
	    	String roleId=listDelete.get(i);
			try {
				roleName = Role.getRole(roleId).getName();
		    } catch (Exception e) {
					e.printStackTrace();
					roleName = "获取角色异常";
			}
	    	String beizu="权限分配完成:删除【"+userName+"-"+roleName+"】";
	    	map.put("mbid", mbid);
	    	map.put("slid", slid);
	    	map.put("beizu", beizu);
	    	map.put("typeId", typeId);
	    	li[listAdd.size()+i]=map;
	    }
		try
		{
	      // The log is written only after the statements succeed; on SQLException nothing is
	      // logged and false is returned.
	      DbOper.executeNonQuery("defaultds", listSql);
	      PlatformLogger.log(li);
	      return true;
	    }
	    catch (SQLException e)
	    {
	      daoLogger.error(e.getMessage());

	      return false;
	    }
	}
	
	
	/**
	 *保存角色用户(提交至角色权限审批模块)	
	 */
	static boolean saveRoleUser(String[] userRole){
		// Same flow as saveUserRole with the role fixed: userRole[0] is the role id, the rest are
		// user ids, and the current USERID rows are compared in the same way.
		if (userRole.length<1)return false;
		List<String> listNew = new ArrayList<String>();
		List<String> listSql = new ArrayList<String>();
		String roleId = userRole[0];
		String roleName;
		try {
			roleName = Role.getRole(roleId).getName();
		} catch (Exception e) {
			e.printStackTrace();
			roleName = "获取角色异常";
		}
		
		for (int i = 1; i < userRole.length; i++){
			listNew.add(userRole[i]);
		}
		List<String> listDb = new ArrayList<String>();
		String selectUserSql = sqlHelperRole.getUserSql(roleId);
		try{
			RowSet rs = DbOper.executeQuery("defaultds", selectUserSql);
	      
			while (rs.next()) {
				listDb.add(rs.getString("USERID"));
			}
		}
		catch (SQLException e) {
			daoLogger.error(e.getMessage());
		}
		List<String> listAdd = new ArrayList<String>();
		List<String> listDelete = new ArrayList<String>();
		listAdd.addAll(listNew);
		listAdd.removeAll(listDb);
		listDelete.addAll(listDb);
		listDelete.removeAll(listNew);
		listSql=sqlHelper.getRoleUserAddSql(roleId, listAdd, listDelete);
		Object[] li=new Object[listAdd.size()+listDelete.size()];
		String mbid="E04B1D76-C904-4C38-877D-FD593EABE3E0";
		String slid="";
		String typeId="10";
	    for(int i=0;i<listAdd.size();i++){
	    	Map<String,String> map=new HashMap<String,String>();
	    	String userId=listAdd.get(i);
	    	// Each added or removed user is looked up for its name with no fallback, so every id
	    	// in the comparison must resolve to a user.
	    	String userName=User.getUser(userId).getName();
	    	String beizu="权限分配完成:新增【"+userName+"-"+roleName+"】";
	    	map.put("mbid", mbid);
	    	map.put("slid", slid);
	    	map.put("beizu", beizu);
	    	map.put("typeId", typeId);
	    	li[i]=map;
	    }
	    for(int i=0;i<listDelete.size();i++){
	    	Map<String,String> map=new HashMap<String,String>();
	    	String userId=listDelete.get(i);
	    	String userName=User.getUser(userId).getName();
	    	String beizu="权限分配完成:删除【"+userName+"-"+roleName+"】";
	    	map.put("mbid", mbid);
	    	map.put("slid", slid);
	    	map.put("beizu", beizu);
	    	map.put("typeId", typeId);
	    	li[listAdd.size()+i]=map;
	    }
		try
		{
	      DbOper.executeNonQuery("defaultds", listSql);
	      PlatformLogger.log(li);
	      return true;
	    }
	    catch (SQLException e)
	    {
	      daoLogger.error(e.getMessage());

	      return false;
	    }
	}
	
	
	
	/**
	 *审批通过
	 */
	static boolean roleConfirm(HashMap<String,String>[] obj){
		// Each map carries sheetid, userid, userName, roleid, roleName and operateType. Every
		// record's status is set to confirmed whatever its operateType.
		HashMap[] datas = obj;
		// One log slot per record; a record whose operateType is neither "add" nor "delete" leaves
		// its slot null.
		Object[] li=new Object[datas.length];
		List<String> sqlList = new ArrayList<String>();
		String mbid="1FC6547D-0587-49A3-AAD2-F6D4842FE284";
		String slid="";
		String typeId="11";
		// Keyed on roleid+userid, so repeated add requests in one batch queue only one insert.
		Map<String,String> userRoleMap = new HashMap<String,String>();
		for(int i=0;i<datas.length;i++){
			HashMap<String,String> map=datas[i];
			String sheetid=map.get("sheetid");
			String userid=map.get("userid");
			String userName=map.get("userName");
			String[] useridS={userid};
			String roleid=map.get("roleid");
			String roleName=map.get("roleName");
			String operateType=map.get("operateType");
			String updateSql = sqlHelper.getUpdateStatus("confirmed", sheetid);
			sqlList.add(updateSql);
			if("add".equals(operateType)){
				Map<String,String> map1=new HashMap<String,String>();
				String beizu="权限审批完成:新增【"+userName+"-"+roleName+"】";
		    	map1.put("mbid", mbid);
		    	map1.put("slid", slid);
		    	map1.put("beizu", beizu);
		    	map1.put("typeId", typeId);
		    	li[i]=map1;
				// This check reads the database before any statement of the batch runs, so it
				// cannot see inserts queued earlier in the same batch; userRoleMap covers that
				// case.
				boolean isExists = isExistsRoleUser(roleid, userid);
				if (!isExists){
					String[] addSql = sqlHelperRole.getRoleUserAddSql(roleid, useridS);
					if (userRoleMap.get(roleid+userid) == null){
						userRoleMap.put(roleid+userid, "");
						// Only index 0 of the returned array is used, matching the single-element
						// user array passed in.
						sqlList.add(addSql[0]);
					}
				}
			}else if("delete".equals(operateType)){
				// Deletes are queued without an existence check or duplicate filtering.
				String deleteSql = sqlHelperRole.getDeleteSql(userid, roleid);
					sqlList.add(deleteSql);
					Map<String,String> map1=new HashMap<String,String>();
					String beizu="权限审批完成:删除【"+userName+"-"+roleName+"】";
			    	map1.put("mbid", mbid);
			    	map1.put("slid", slid);
			    	map1.put("beizu", beizu);
			    	map1.put("typeId", typeId);
			    	li[i]=map1;
			}
			
		}
		try
		{
	      DbOper.executeNonQuery("defaultds", sqlList);
	      PlatformLogger.log(li);
	      return true;
	    }
	    catch (SQLException e)
	    {
	      daoLogger.error(e.getMessage());
	      return false;
	    }
	}
	/**
	 * 获取“角色权限表”中是否存在改用户的方法
	 * @param roleID 角色ID
	 * @param userID 用户ID
	 */
	static boolean isExistsRoleUser(String roleID, String userID){
		// Both ids are escaped before quoting. The method returns true when a matching row exists,
		// and false when none exists or the query fails.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT 1 FROM [S].JXD7_XT_USERROLE WHERE ROLEID='");
		sql.append(StringTool.escapeSql(roleID));
		sql.append("'");
		sql.append(" AND USERID = '").append(StringTool.escapeSql(userID)).append("'");
		try{
	        RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
	
	        if (!rs.next()) {
	        	return false;
	        }
		}
	    catch (SQLException e)
	    {
	      daoLogger.error(e.getMessage());
	      return false;
	    }
	     return true;
		
	}
	
	/**
	 * 检查“角色权限表”中是否存在该用户角色记录
	 * @param roleID 角色ID
	 * @param userID 用户ID
	 */
	static boolean update(String roleID, String userID){
		// Runs the same existence query as isExistsRoleUser, but joins the ids into the SQL as
		// given; it changes no data.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT 1 FROM [S].JXD7_XT_USERROLE WHERE ROLEID='");
		sql.append(roleID);
		sql.append("'");
		sql.append(" AND USERID = '").append(userID).append("'");
		try{
	        RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
	
	        if (!rs.next()) {
	        	return false;
	        }
		}
	    catch (SQLException e)
	    {
	      daoLogger.error(e.getMessage());
	      return false;
	    }
	     return true;
		
	}
	
	/**
	 *审批驳回
	 */
	static boolean roleReject(HashMap<String,String>[] obj){

		// Sets every record to rejected and logs one entry per record. Unlike roleConfirm it
		// touches no user-role rows and reads only sheetid, userName and roleName.
		HashMap[] datas = obj;
		Object[] li=new Object[datas.length];
		List<String> sqlList = new ArrayList<String>();
		String mbid="1FC6547D-0587-49A3-AAD2-F6D4842FE284";
		String slid="";
		String typeId="11";
		for(int i=0;i<datas.length;i++){
			HashMap<String,String> map=datas[i];
			String sheetid=map.get("sheetid");
			String userName=map.get("userName");
			String roleName=map.get("roleName");
			String updateSql = sqlHelper.getUpdateStatus("rejected", sheetid);
			sqlList.add(updateSql);
			Map<String,String> map1=new HashMap<String,String>();
			String beizu="权限审批被驳回:【"+userName+"-"+roleName+"】";
	    	map1.put("mbid", mbid);
	    	map1.put("slid", slid);
	    	map1.put("beizu", beizu);
	    	map1.put("typeId", typeId);
	    	li[i]=map1;
		}
		try
		{
	      // With an empty input the call is still made with an empty statement list, followed by
	      // logging an empty array.
	      DbOper.executeNonQuery("defaultds", sqlList);
	      PlatformLogger.log(li);
	      return true;
	    }
	    catch (SQLException e)
	    {
	      daoLogger.error(e.getMessage());

	      return false;
	    }
	}
}
