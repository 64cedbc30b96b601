/*
 * Static service methods for role administration: each reader gets a query string from a roleSql
 * helper, runs it on the "defaultds" source through DbOper and gathers one column per row into a
 * list. Each saver takes an array whose first element is the owning id and whose other elements
 * are the linked ids. It builds one delete followed by insert statements and hands the whole array
 * to DbOper.executeNonQuery in a single call, so the stored links are replaced rather than merged.
 * SQL failures are logged and reported as null, false or 0 instead of being thrown.
 */
package com.dormetia.pms.platform.roles.service;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.roles.dao.roleSql;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title:角色用户管理
 * </p>
 */
public class ManageRoleUser {

	/**
	 * Used only by saveRoleMMenu; the other methods obtain their helper through
	 * roleSql.createInstance(), and getRoleMMenu declares a local of the same name that hides this
	 * field.
	 */
	private static roleSql sqlHelper=new roleSql();
	private static Logger daoLogger = Logger.getLogger(ManageRoleUser.class);
	/**
	 * 
	 * 1.功能：根据角色ＩＤ得到该角色所拥有的用户
	 * 
	 * 4.输入参数:roleID
	 * 
	 * @return user 
	 */
	public static List getUser(String roleID){
		// An empty list means the role has no users; null means the query failed, so callers must
		// tell the two apart.
		List user = new ArrayList();
		String sql = roleSql.createInstance().getManageRoleUserSql(roleID);
		try {
			RowSet rs =DbOper.executeQuery("defaultds",sql);
			while(rs.next()){
				user.add(rs.getString("USERID"));
			}	
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
		return user;
	}
  /**
   * 
   * 1.功能：保存角色所拥有的用户
   * 
   * 4.输入参数:String[] 数组中第一个为角色ID 第2个到第i个为用户ID
   * 
   * @return boolean
   */
	
	public static boolean saveRoleUser(String[] userRole){
		// An empty array carries no role id, so nothing runs; a one-element array only issues the
		// delete, clearing every user of the role.
		if(userRole.length<1 )
			return false;
		String[] userID = new String[userRole.length-1];
        // sql keeps the delete at index 0 and the inserts after it, so it fits only when
        // getRoleUserAddSql returns at most one statement per user id. Example: {"R1","U1","U2"}
        // gives userID {"U1","U2"} and sql {delete R1, add U1, add U2}.
        String[] sql = new String[userRole.length];		
		String roleID = userRole[0];
		if(userRole.length!=1)
		{
			int i;
			for(i=1;i<userRole.length;i++)
			{
				userID[i-1]=userRole[i];
			}
			String delRoleUserSql = roleSql.createInstance().getRoleUserDeleteSql(roleID);
		    String[] addRoleUserSql = roleSql.createInstance().getRoleUserAddSql(roleID,userID);
		    sql[0]=delRoleUserSql;
			for(i=0;i<addRoleUserSql.length;i++)
			{
				// Shifting by one keeps slot 0 for the delete built above.
				sql[i+1]=addRoleUserSql[i];
			}
		}
		else
		{
			String delRoleUserSql = roleSql.createInstance().getRoleUserDeleteSql(roleID);
		    sql[0]=delRoleUserSql;
		}
		try {
			// The delete sits first in the batch, so the new user set replaces the old one instead
			// of being added to it.
			DbOper.executeNonQuery("defaultds", sql);
			return true;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return false;
		}
	}
	/**
	 * 1.功能：根据管理角色ＩＤ得到该角色管理的角色
	 * 
	 * 4.输入参数:String MRoleID
	 * 
	 * @return roles 
	 */
	public static List getRole(String MRoleID) {
		// Returns the ROLEID of each role this managing role controls, an empty list when it
		// controls none, or null on failure.
		List roles = new ArrayList();
		String sql =roleSql.createInstance().getRoleManagedRoleSQl(MRoleID);
		try {
			RowSet rs =DbOper.executeQuery("defaultds",sql);
			while(rs.next()){
				roles.add(rs.getString("ROLEID"));
			}	
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
     return roles;
    }
	  /**
	   * 
	   * 1.功能：保存管理角色所管理的角色
	   * 
	   * 4.输入参数:String[] 数组中第一个为管理角色ID 第2个到第i个为被管理的角色ID
	   * 
	   * @return boolean
	     */	
	public static boolean saveRole(String[] sRole) {
		// Same replace pattern as saveRoleUser: sRole[0] is the managing role and the rest are the
		// roles it manages; a single element just clears them.
		if(sRole.length<1 )
			return false;
		String[] roleID = new String[sRole.length-1];
        String[] sql = new String[sRole.length];
        
		String MroleID = sRole[0];
		if(sRole.length!=1)
		{
			int i;
			for(i=1;i<sRole.length;i++)
			{
				roleID[i-1]=sRole[i];
			}
			String delManagedRoleSql = roleSql.createInstance().getRoleDeleteSql(MroleID);
			String[] addManagedRoleSql = roleSql.createInstance().getRoleAddSql(MroleID, roleID);
			sql[0]=delManagedRoleSql;
			for(i=0;i<addManagedRoleSql.length;i++)
			{
				sql[i+1]=addManagedRoleSql[i];
			}
		}
		else
		{
			String delManagedRoleSql = roleSql.createInstance().getRoleDeleteSql(MroleID);
			sql[0]=delManagedRoleSql;
		}
		
	     try {
	    	  DbOper.executeNonQuery("defaultds", sql);
	    	  return true;
	     } catch (SQLException e) {
	    	  daoLogger.error(e.getMessage());
	    	  return false;
	     }
    }
    /**
     * 
     * 1.功能：保存角色的管理角色
     * 
     * 4.输入参数:String[] 数组中第一个为角色ID 第2个到第i个为管理角色ID
     * 
     * @return 成功为1，失败为0
       */    	
	public static int saveRoleB(String[] sRole) {
		// Returns 1 or 0 instead of a boolean. There is no single-element branch: for {"R1"},
		// mroleID is empty, getRoleAddSqlB still receives it, and sql has room only for the
		// delete.
		if(sRole.length<1 )
			return 0;
		String[] mroleID = new String[sRole.length-1];
        String[] sql = new String[sRole.length];
		String roleID = sRole[0];
		
		for(int i=1;i<sRole.length;i++)
		{
			mroleID[i-1]=sRole[i];
		}
		
		
		// The B statements are keyed by sRole[0] with the remaining ids as the second argument,
		// the opposite role of the key used by saveRole's statements.
		String delManagedRoleSql = roleSql.createInstance().getRoleDeleteSqlB(roleID);
		String[] addManagedRoleSql = roleSql.createInstance().getRoleAddSqlB(roleID, mroleID);
		sql[0]=delManagedRoleSql;
		for(int i=0;i<addManagedRoleSql.length;i++)
		{
			sql[i+1]=addManagedRoleSql[i];
		}
		
	     try {
	    	  DbOper.executeNonQuery("defaultds", sql);
	    	  return 1;
	     } catch (SQLException e) {
	    	  daoLogger.error(e.getMessage());
	    	  return 0;
	     }
    }    
	/**
	 * 1.功能：删除角色
	 * 
	 * 4.输入参数:String roleID
	 * 
	 * @return boolean
	 */
    public static boolean delRole(String roleID) {

		// Issues the same delete that saveRoleB runs first, so it removes the rows saveRoleB would
		// otherwise replace for this role id.
		String sql =roleSql.createInstance().getRoleDeleteSqlB(roleID);
		try {
			DbOper.executeNonQuery("defaultds",sql);
			return true;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return false;
		}
    }      
	/**
	 * 1.功能：管理角色管理的菜单
	 * 
	 * 4.输入参数:String MRoleID
	 * 
	 * @return MMenu 
	 */
	public static List getRoleMMenu(String MRoleID){
	    // Collects MENUID per row; an empty list means no managed menus, null means the query
	    // failed.
	    List MMenu=new ArrayList();
		roleSql sqlHelper=roleSql.createInstance();
		String sql =sqlHelper.getRoleMMenuSql(MRoleID);
		try {
			RowSet rs =DbOper.executeQuery("defaultds",sql);
			while(rs.next())
				MMenu.add(rs.getString("MENUID"));
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
       return MMenu;
	}
	  /**
	   * 
	   * 1.功能：保存管理角色管理的菜单
	   * 
	   * 4.输入参数:String[] 数组中第一个为角色ID 第2个到第i个为菜单ID
	   * 
	   * @return boolean
	  */	
	public static boolean saveRoleMMenu(String[] MMenu){
	     // Same replace pattern as saveRoleUser, but both statements come from the shared static
	     // sqlHelper rather than a fresh createInstance() helper.
	     if(MMenu.length<1 )
		 	return false;
	     String[] MMenuID = new String[MMenu.length-1];
	     String[] sql = new String[MMenu.length];
	     String MRoleID = MMenu[0];
	     if(MMenu.length!=1)
	     {
	    	 int i;
	    	 for(i=1;i<MMenu.length;i++)
	    	 {
	    		MMenuID[i-1]=MMenu[i];
	    	 }
	    	 String delRoleMMenuSql =sqlHelper.getRoleMMenuDeleteSql(MRoleID);
	         String[] addRoleMMenuSql = sqlHelper.getRoleMMenuAddSql(MRoleID,MMenuID);
	         sql[0]=delRoleMMenuSql;
	    	 for(i=0;i<addRoleMMenuSql.length;i++)
	    	 {
	    	 	sql[i+1]=addRoleMMenuSql[i];
	    	 }
	     }
	     else
	     {
	    	 String delRoleMMenuSql =sqlHelper.getRoleMMenuDeleteSql(MRoleID);
	         sql[0]=delRoleMMenuSql;
	     }
	     try {
	    	  DbOper.executeNonQuery("defaultds", sql);
	    	  return true;
	      } catch (SQLException e) {
	    	  daoLogger.error(e.getMessage());
	    	  return false;
	      }
    }   
	
	/**
	   * 
	   * 1.功能：管理角色管理的菜单
	   * 
	   * 4.输入参数:String[] 数组中第一个为菜单ID 第2个到第i个为角色ID
	   * 
	   * @return boolean
	   */
		public static boolean saveRoleMMenuB(String[] sRole) {
			// The layout is transposed relative to saveRoleMMenu: sRole[0] is a menu id and the
			// rest are role ids, and the delete keyed by the menu runs before the add statements.
			if(sRole.length<1 )
				return false;
			String[] mroleID = new String[sRole.length-1];
	        String[] sql = new String[sRole.length];
			String menuID = sRole[0];
			
			for(int i=1;i<sRole.length;i++)
			{
				mroleID[i-1]=sRole[i];
			}
			
			
			String delManagedRoleSql = roleSql.createInstance().getRoleMMenuDeleteSqlB(menuID);
			String[] addManagedRoleSql = roleSql.createInstance().getRoleMMenuAddSqlB(menuID, mroleID);
			sql[0]=delManagedRoleSql;
			for(int i=0;i<addManagedRoleSql.length;i++)
			{
				sql[i+1]=addManagedRoleSql[i];
			}
			
		     try {
		    	  DbOper.executeNonQuery("defaultds", sql);
		    	  return true;
		     } catch (SQLException e) {
		    	  daoLogger.error(e.getMessage());
		    	  return false;
		     }
	    }
		
    /**
     * 
     * 1.功能：删除菜单
     * 
     * 4.输入参数:String[] 菜单ID
     * 
     * @return boolean
     */
	    public static boolean delRoleMMenuB(String[] menuID) {
            // Builds one menu-keyed delete per id and sends them as one batch; an empty array
            // produces an empty batch and returns true unless executeNonQuery raises SQLException.
            String[] sql = new String[menuID.length];
			for(int i=0;i<menuID.length;i++)
			{
	            sql[i]= roleSql.createInstance().getRoleMMenuDeleteSqlB(menuID[i]);
			}
			try {
				DbOper.executeNonQuery("defaultds",sql);
				return true;
			} catch (SQLException e) {
				daoLogger.error(e.getMessage());
				return false;
			}
	    }     	
	/**
	 * 1.功能：角色管理的组织
	 * 
	 * 4.输入参数:String MRoleID
	 * 
	 * @return MOrgan 
	 */
	public static List getRoleMOrgan(String MRoleID){
		// Collects ORGANID per row for the role; null signals a failed query.
		List MOrgan = new ArrayList();
		String sql =roleSql.createInstance().getRoleMOrganSql(MRoleID);
		try {
			RowSet rs =DbOper.executeQuery("defaultds",sql);
			while(rs.next()){
				MOrgan.add(rs.getString("ORGANID"));
			}	
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
       return MOrgan;
    }
	  /**
	   * 
	   * 1.功能：保存角色管理的组织
	   * 
	   * 4.输入参数:String[] 数组中第一个为角色ID 第2个到第i个为组织ID
	   * 
	   * @return boolean
	     */    	
    public static boolean saveRoleMOrgan(String[] MOrgan) {
        // Same replace pattern: MOrgan[0] is the role id, the rest organisation ids; a single
        // element only clears the role's organisations.
        if(MOrgan.length<1 )
        	return false;

        String[] MOrganID = new String[MOrgan.length-1];
        String[] sql = new String[MOrgan.length ];
        String MRoleID = MOrgan[0];
        if(MOrgan.length!=1)
        {
            int i;
            for(i=1;i<MOrgan.length;i++)
            {
            	MOrganID[i-1]=MOrgan[i];
            }
        	String delRoleMOrganSql =roleSql.createInstance().getRoleMOrganDeleteSql(MRoleID);
            String[] addRoleMOrganSql = roleSql.createInstance().getRoleMOrganAddSql(MRoleID,MOrganID);
            sql[0]=delRoleMOrganSql;
            for(i=0;i<addRoleMOrganSql.length;i++)
            {
          	   sql[i+1]=addRoleMOrganSql[i];
            }        	
        }       
        else
        {
    	   String delRoleMOrganSql =roleSql.createInstance().getRoleMOrganDeleteSql(MRoleID);
           sql[0]=delRoleMOrganSql;        	
        }
      
        try {
      	   DbOper.executeNonQuery("defaultds", sql);
      	   return true;
         } catch (SQLException e) {
      	   daoLogger.error(e.getMessage());
      	   return false;
         }
    }
    /**
     * 
     * 1.功能：保存管理组织的角色
     * 
     * 4.输入参数:String[] 数组中第一个为组织ID 第2个到第i个为角色ID
     * 
     * @return 成功为1，失败为0
       */       
	public static int saveRoleMOrganB(String[] MOrgan) {
		// Organisation id first, then role ids; like saveRoleB it returns 1 or 0 and always calls
		// the add helper, even when no role ids follow.
		if(MOrgan.length<1 )
			return 0;
		String[] mroleID = new String[MOrgan.length-1];
        String[] sql = new String[MOrgan.length];
		String organID = MOrgan[0];
		
		for(int i=1;i<MOrgan.length;i++)
		{
			mroleID[i-1]=MOrgan[i];
		}
		
		
		String delManagedRoleSql = roleSql.createInstance().getRoleMOrganDeleteSqlB(organID);
		String[] addManagedRoleSql = roleSql.createInstance().getRoleMOrganAddSqlB(organID, mroleID);
		sql[0]=delManagedRoleSql;
		for(int i=0;i<addManagedRoleSql.length;i++)
		{
			sql[i+1]=addManagedRoleSql[i];
		}
		
	     try {
	    	  DbOper.executeNonQuery("defaultds", sql);
	    	  return 1;
	     } catch (SQLException e) {
	    	  daoLogger.error(e.getMessage());
	    	  return 0;
	     }
   }    
   /**
    * 1.功能：删除组织
    * 
    * 4.输入参数:String[] 组织ID
    * 
    * @return boolean
    */
    public static boolean delRoleMOrganB(String[] organID) {
        // One organisation-keyed delete per id, executed together; an empty array still reports
        // true if no SQLException occurs.
        String[] sql = new String[organID.length];
		for(int i=0;i<organID.length;i++)
		{
            sql[i]= roleSql.createInstance().getRoleMOrganDeleteSqlB(organID[i]);
		}
		try {
			DbOper.executeNonQuery("defaultds",sql);
			return true;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return false;
		}
    }      	
    /**
     * 1.功能：角色功能查询
     * 
     * @return Menu 
     */
      public static List getRoleMenu(String MRoleID) {
  		// Collects MENUID per row for the role's functional menus; null on failure.
  		List Menu = new ArrayList();
  		String sql =roleSql.createInstance().getRoleMenuSql(MRoleID);
  		try {
  			RowSet rs =DbOper.executeQuery("defaultds",sql);
  			while(rs.next()){
  				Menu.add(rs.getString("MENUID"));
  			}	
  		} catch (SQLException e) {
  			daoLogger.error(e.getMessage());
  			return null;
  		}
         return Menu;
      }
  	  /**
  	   * 
  	   * 1.功能：角色功能配置
  	   * 
  	   * 4.输入参数:String[] 数组中第一个为角色ID 第2个到第i个为菜单ID
  	   * 
  	   * @return boolean
  	     */    	
      public static boolean saveRoleMenu(String[] Menu) {
          // Same replace pattern: Menu[0] is the role id and the rest are menu ids; a single
          // element removes every menu of the role.
          if(Menu.length<1 )
          	return false;

          String[] MenuID = new String[Menu.length-1];
          String[] sql = new String[Menu.length ];
          String MRoleID = Menu[0];
          if(Menu.length!=1)
          {
              int i;
              for(i=1;i<Menu.length;i++)
              {
            	  MenuID[i-1]=Menu[i];
              }
          	String delRoleMenuSql =roleSql.createInstance().getRoleMenuDeleteSql(MRoleID);
              String[] addRoleMenuSql = roleSql.createInstance().getRoleMenuAddSql(MRoleID,MenuID);
              sql[0]=delRoleMenuSql;
              for(i=0;i<addRoleMenuSql.length;i++)
              {
            	  sql[i+1]=addRoleMenuSql[i];
              }        	
          }       
          else
          {
      	   String delRoleMenuSql =roleSql.createInstance().getRoleMenuDeleteSql(MRoleID);
             sql[0]=delRoleMenuSql;        	
          }
        
          try {
        	   DbOper.executeNonQuery("defaultds", sql);
        	   return true;
           } catch (SQLException e) {
        	   daoLogger.error(e.getMessage());
        	   return false;
           }
      }  
  	/**
  	 * 
  	 * 1.功能：角色功能配置
  	 * 
  	 * 4.输入参数:String[] 数组中第一个为菜单ID 第2个到第i个为角色ID
  	 * 
  	 * @return boolean
  	 */    	
    public static boolean saveRoleMenuB(String[] sRole) {
      // Menu id first, then role ids; the delete keyed by the menu runs before the add statements.
      if(sRole.length<1 )
      	return false;
      String[] mroleID = new String[sRole.length-1];
      String[] sql = new String[sRole.length];
      String menuID = sRole[0];
      
      for(int i=1;i<sRole.length;i++)
      {
      	mroleID[i-1]=sRole[i];
      }
      
      
      String delManagedRoleSql = roleSql.createInstance().getRoleMenuDeleteSqlB(menuID);
      // Arguments go in as (role ids, menu id), the reverse of the other B add helpers here, which
      // take the key first.
      String[] addManagedRoleSql = roleSql.createInstance().getRoleMenuAddSqlB(mroleID, menuID);
      sql[0]=delManagedRoleSql;
      for(int i=0;i<addManagedRoleSql.length;i++)
      {
      	sql[i+1]=addManagedRoleSql[i];
      }
      
       try {
    	  DbOper.executeNonQuery("defaultds", sql);
    	  return true;
       } catch (SQLException e) {
    	  daoLogger.error(e.getMessage());
    	  return false;
       }
  }    	     
	/**
	 * 1.功能：共通删除
	 * 
	 * 4.输入参数:String tb 表名, String wh 条件
	 * 
	 * @return boolean
	 */
	public static boolean delCommon(String tb,String wh) {
		// tb and wh go to getDelCommon unchanged, so which rows are deleted depends entirely on
		// the condition text the caller passes.
		String sql =roleSql.createInstance().getDelCommon(tb,wh);
		try {
			DbOper.executeNonQuery("defaultds",sql);
			return true;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return false;
		}
    }
	/**
	 * 
	 * 1.功能：根据该登陆人ID来查询该人的角色的前驱角色，
	 * 
	 * 4.输入参数: String userID 
	 * 
	 * @return List 角色ID及其各级前驱角色ID
	 */
	public static List getRolePre(String userID){
		// Starts from the user's role and repeatedly looks up the predecessor of the last id
		// found, appending each one. It stops when no row comes back or ROLEPREID is empty.
		// Example: user role R3 with R3→R2→R1 and R1 having no predecessor yields [R3, R2, R1].
		List RolePreID=new ArrayList();
		String RoleID=getManageRoleID(userID);
		// getManageRoleID returns null both for a user without a role and for a failed query, and
		// both end here.
		if(RoleID==null)
			return null;
		RolePreID.add(RoleID);
		String preID = RoleID;
		String rolepreid = "";
		try{
            while(true){
                String sql = roleSql.createInstance().getSerchPreRoleSql(preID);
                RowSet rs = DbOper.executeQuery("defaultds",sql);
                if(rs.next()){
                    rolepreid = rs.getString("ROLEPREID");
                    if(StringTool.isEmpty(rolepreid)){//找不到前驱角色时跳出循环
                        break;
                    }else{
                        RolePreID.add(rolepreid);
                        // The next query asks for the predecessor of the id just added, walking
                        // one level per loop.
                        preID = rolepreid;
                    }
                }else{
                    break;
                }
            }
        }catch(SQLException e){
            daoLogger.error(e.getMessage());
            // A failure part-way discards the ids already gathered rather than returning a partial
            // chain.
            return null;
        }
        return RolePreID;
	}
	/**
	 * 1.功能：根据该登陆人ID来查询该人的角色
	 * 
	 * 4.输入参数: String userID 
	 * 
	 * @return String RoleID
	 */
	public static String getManageRoleID(String userID){
		// Only the SHEETID of the first row is taken; any further rows are ignored.
		String sql =roleSql.createInstance().getPreRoleID(userID);
		String RoleID=null;
		try {
			RowSet rs = DbOper.executeQuery("defaultds",sql);
			if(rs.next()){
				RoleID =rs.getString("SHEETID");
			}
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return null;
		}
		return RoleID;
	}
	
   /**
    * 1.功能：根据ID判断用户角色是否正确，且是否唯一
    * 
    * 4.输入参数:String userID
    *
    */
		public static List checkUnique(String userID,String BManagRoleID){
			// Result is [flag, role name]. The flag is "0" when the count n is positive and the
			// stored SHEETID differs from BManagRoleID, else "1". No row gives an empty list, and
			// a failed query gives null.
			List res = new ArrayList();
			String ret = "1";
			String sql = roleSql.createInstance().getCheckUnique(userID);
			try {
				RowSet rs = DbOper.executeQuery("defaultds",sql);
				if(rs.next()){
					int n = rs.getInt("n");
					String ManageRoleID = rs.getString("SHEETID");
					String ManageRoleName = rs.getString("SHEETNAME");
					// The && means BManagRoleID is dereferenced only when n>0, so it must be
					// non-null in that case.
					if(n>0 && (!BManagRoleID.equals(ManageRoleID))){
						ret = "0";//表示用户多个有效角色情况
					}
					res.add(ret);
					res.add(ManageRoleName);
				}
			} catch (SQLException e) {
				daoLogger.error(e.getMessage());
				return null;
			}
			return res;
		}
		
	
	   /**
	    * 1.功能：根据角色ID检查XJ管理，存在时返回"1"及角色名称
	    * 
	    * 4.输入参数:String MRoleID
	    *
	    */
			public static List checkXJManageRole(String MRoleID){
				// Returns ["1", name] when the count n is positive and ["0", ""] otherwise, with
				// the name fetched by a second query through getRoleName. An empty list means the
				// count query returned no row.
				List res = new ArrayList();
				String ret = "0";
				String roleName="";
				String sql = roleSql.createInstance().getcheckXJManageRole(MRoleID);
				try {
					RowSet rs = DbOper.executeQuery("defaultds",sql);
					if(rs.next()){
						int n = rs.getInt("n");
						if(n>0){
							ret="1";
							roleName=getRoleName(MRoleID);
						}
						res.add(ret);
						res.add(roleName);
					}
				} catch (SQLException e) {
					daoLogger.error(e.getMessage());
					return null;
				}
				return res;
			}
			
			   /**
			    * 1.功能：根据编码查找角色名称
			    * 
			    * 4.输入参数:String roleID
			    *
			    */
				public static String getRoleName(String roleID){
				  // Unlike the other readers, a failed query is only logged and the empty string
				  // is returned, the same value as for an unknown role id.
				  String roleName="";
					String sql = roleSql.createInstance().getRoleNameSql(roleID);
					try {
						RowSet rs = DbOper.executeQuery("defaultds",sql);
						if(rs.next()){
							roleName=rs.getString("SHEETNAME");
						}
					} catch (SQLException e) {
						daoLogger.error(e.getMessage());
					}
					return roleName;
				}
	   /**
	    * 1.功能：查找角色管理的所有组织(包括其上级组织)
	    * 
	    * 4.输入参数:String MRoleID
	    *
	    */
	  public static List getManageOrganWithParent(String MRoleID){
		   // In the kingbase and oracle roleSql subclasses, getAllManageOrgan follows the
		   // preorganiseid chain upward, so ancestors of the linked organisations are included;
		   // those versions return null on failure.
		   return roleSql.createInstance().getAllManageOrgan(MRoleID);
	      
	  }
	      
}
