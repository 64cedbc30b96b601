/*
 * Builds SQL text for role links: users per role, roles under a managing role, role–organisation
 * and role–menu pairs, and lookups on the role table. Every builder concatenates its ids into the
 * statement inside single quotes and returns text for the caller to run. The multi-row insert
 * builders join one INSERT per array element with ';' and then split on it, giving one statement
 * per element. getAllManageOrgan alone runs queries, through DbOper, to walk each organisation's
 * parent chain.
 */
package com.dormetia.pms.platform.roles.dao;

import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.roles.service.ManageRoleUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class roleSql extends BaseDao {
	/**
	 * Obtains the instance through BaseDao, bound to the "defaultds" data source name.
	 */
	public static roleSql createInstance() {
		return (roleSql) BaseDao.createInstance(roleSql.class, "defaultds");
	}

	private static Logger daoLogger = Logger.getLogger(roleSql.class);

	/**
	 * 获得授权用户列表
	 * 
	 * @param manageRole
	 *            角色管理单元id
	 * @return
	 */
	public String getManageRoleUserSql(String manageRole) {
		StringBuffer sql = new StringBuffer();
		// Returns only the USERID column for rows matching the role id.
		sql.append("SELECT JXD7_XT_USERROLE.USERID FROM JXD7_XT_USERROLE "
				+ "WHERE JXD7_XT_USERROLE.ROLEID = '");
		sql.append(manageRole);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 删除指定角色所有用户的sql语句,修改自己的用户可以
	 * 
	 * @param roleID
	 *            要清空的用户的角色id
	 * @return 删除语句的string
	 */
	public String getRoleUserDeleteSql(String roleID) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM JXD7_XT_USERROLE WHERE JXD7_XT_USERROLE.ROLEID='");
		sql.append(roleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 添加角色用户的sql
	 * 
	 * @param roleID
	 *            角色id
	 * @param userID
	 *            要添加的用户id
	 * @return 由userID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleUserAddSql(String roleID, String[] userID) {
		// The role id repeats in every statement while each userID element fills USERID, e.g. "R1"
		// with {"U1","U2"} gives two INSERTs, ('R1','U1') and ('R1','U2').
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < userID.length; i++) {
			sql.append("INSERT INTO JXD7_XT_USERROLE (ROLEID,USERID) VALUES ('");
			sql.append(roleID);
			sql.append("','");
			sql.append(userID[i]);
			sql.append("');");
		}
		// String.split drops the trailing empty string after the last ';', so the array length
		// equals userID.length; an empty array gives [""], one empty element, and an id containing
		// ';' would be cut into extra elements.
		return sql.toString().split(";");
	}

	/**
	 * 获得管理单元角色列表,全部显示
	 * 
	 * @param MRoleID
	 *            管理单元角色id
	 * @return
	 */
	public String getRoleManagedRoleSQl(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ROLEID FROM JXD7_XT_ROLEMROLE WHERE MANAGEROLEID = '");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 删除管理单元管理的角色的sql语句,修改自己的可以
	 * 
	 * @param MRoleID
	 *            要清空的管理单元角色是否的id
	 * @return 删除语句的string
	 */
	public String getRoleDeleteSql(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		// Clears by MANAGEROLEID, whereas getRoleDeleteSqlB clears the same table by ROLEID.
		sql.append("DELETE FROM JXD7_XT_ROLEMROLE WHERE JXD7_XT_ROLEMROLE.MANAGEROLEID='");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 添加管理单元角色对应角色的sql
	 * 
	 * @param MRoleID
	 *            要编辑的管理单元标角色id
	 * @param roleID
	 *            需要添加的相应的角色id
	 * @return 由roleID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleAddSql(String MRoleID, String[] roleID) {
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < roleID.length; i++) {
			// MRoleID fills MANAGEROLEID in every row while each roleID element fills ROLEID; the
			// split below follows the same rules as getRoleUserAddSql.
			sql.append("INSERT INTO JXD7_XT_ROLEMROLE (MANAGEROLEID,ROLEID) VALUES ('");
			sql.append(MRoleID);
			sql.append("','");
			sql.append(roleID[i]);
			sql.append("');");
		}
		return sql.toString().split(";");
	}

	/**
	 * 添加角色对应管理单元角色的sql
	 * 
	 * @param roleID
	 *            要编辑的角色id
	 * @param MRoleID
	 *            需要添加的相应的管理单元角色id
	 * @return 由MRoleID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleAddSqlB(String roleID, String[] MRoleID) {
		// Mirror of getRoleAddSql: each MRoleID element fills MANAGEROLEID and the single roleID
		// repeats in ROLEID.
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < MRoleID.length; i++) {
			sql.append("INSERT INTO JXD7_XT_ROLEMROLE (MANAGEROLEID,ROLEID) VALUES ('");
			sql.append(MRoleID[i]);
			sql.append("','");
			sql.append(roleID);
			sql.append("');");
		}
		return sql.toString().split(";");
	}

	/**
	 * 删除角色对应管理单元角色的sql语句,修改自己的可以
	 * 
	 * @param roleID
	 *            要清空的是否的id
	 * @return 删除语句的string
	 */
	public String getRoleDeleteSqlB(String roleID) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM JXD7_XT_ROLEMROLE WHERE JXD7_XT_ROLEMROLE.ROLEID='");
		sql.append(roleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 获得角色对应机构列表
	 * 
	 * @param MRoleID
	 *            角色管理单元id)
	 * @return 查询语句的string
	 */
	public String getRoleMOrganSql(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"SELECT ORGANID FROM JXD7_XT_ROLEMORGAN WHERE ROLEID = '");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 删除角色对应机构列表,修改自己的可以
	 * 
	 * @param MRoleID
	 *            要清空的角色是否的id
	 * @return 删除语句的string
	 */
	public String getRoleMOrganDeleteSql(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM JXD7_XT_ROLEMORGAN WHERE ROLEID = '");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}
	
	/**
	 * 删除机构对应角色列表,修改自己的可以
	 * 
	 * @param organID
	 *            要清空机构角色的机构id
	 * @return 删除语句的string
	 */
	public String getRoleMOrganDeleteSqlB(String organID) {
		StringBuffer sql = new StringBuffer();
		// Clears every role link of one organisation by ORGANID, the opposite column to
		// getRoleMOrganDeleteSql.
		sql.append("DELETE FROM JXD7_XT_ROLEMORGAN WHERE ORGANID = '");
		sql.append(organID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 添加角色对应机构的sql
	 * 
	 * @param MRoleID
	 *            要编辑的角色眼id
	 * @param MOrganID
	 *            需要添加的相应的机构id,
	 * @return 由MOrganID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleMOrganAddSql(String MRoleID, String[] MOrganID) {
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < MOrganID.length; i++) {
			sql.append("INSERT INTO JXD7_XT_ROLEMORGAN (ROLEID,ORGANID) VALUES ('");
			sql.append(MRoleID);
			sql.append("','");
			sql.append(MOrganID[i]);
			sql.append("');");
		}
		return sql.toString().split(";");
	}

	/**
	 * 添加机构对应角色的sql
	 * 
	 * @param organID
	 *            要编辑的机构id
	 * @param MroleID
	 *            需要添加的相应的角色id
	 * @return 由MroleID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleMOrganAddSqlB(String organID, String[] MroleID) {
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < MroleID.length; i++) {
			// Each MroleID element fills ROLEID and the single organID repeats in ORGANID; column
			// order matches getRoleMOrganAddSql.
			sql.append("INSERT INTO JXD7_XT_ROLEMORGAN (ROLEID,ORGANID) VALUES ('");
			sql.append(MroleID[i]);
			sql.append("','");
			sql.append(organID);
			sql.append("');");
		}
		return sql.toString().split(";");
	}

	/**
	 * 获得角色对应菜单列表
	 * 
	 * @param MRoleID
	 *            角色管理单元id)
	 * @return 查询语句的string
	 */
	public String getRoleMMenuSql(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"SELECT MENUID FROM JXD7_XT_ROLEMMENU WHERE ROLEID = '");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 删除角色对应菜单列表,修改自己的可以
	 * 
	 * @param MRoleID
	 *            要清空的角色是否的id
	 * @return 删除语句的string
	 */
	public String getRoleMMenuDeleteSql(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM JXD7_XT_ROLEMMENU WHERE ROLEID = '");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}
	
	/**
	 * 删除菜单对应角色列表,修改自己的可以
	 * 
	 * @param menuID
	 *            要清空菜单角色的菜单id
	 * @return 删除语句的string
	 */
	public String getRoleMMenuDeleteSqlB(String menuID) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM JXD7_XT_ROLEMMENU WHERE MENUID = '");
		sql.append(menuID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 添加角色对应菜单的sql
	 * 
	 * @param MRoleID
	 *            要编辑的角色眼id
	 * @param MMenuID
	 *            需要添加的相应的菜单id,
	 * @return 由MMenuID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleMMenuAddSql(String MRoleID, String[] MMenuID) {
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < MMenuID.length; i++) {
			sql.append("INSERT INTO JXD7_XT_ROLEMMENU (ROLEID,MENUID) VALUES ('");
			sql.append(MRoleID);
			sql.append("','");
			sql.append(MMenuID[i]);
			sql.append("');");
		}
		return sql.toString().split(";");
	}

	/**
	 * 添加菜单对应角色的sql
	 * 
	 * @param menuID
	 *            要编辑的菜单id
	 * @param mRoleID
	 *            需要添加的相应的角色id
	 * @return 由mRoleID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleMMenuAddSqlB(String menuID, String[] mRoleID) {
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < mRoleID.length; i++) {
			// Each mRoleID element fills ROLEID and menuID repeats in MENUID.
			sql.append("INSERT INTO JXD7_XT_ROLEMMENU (ROLEID,MENUID) VALUES ('");
			sql.append(mRoleID[i]);
			sql.append("','");
			sql.append(menuID);
			sql.append("');");
		}
		return sql.toString().split(";");
	}

	/**
	 * 获得角色对应菜单列表
	 * 
	 * @param MRoleID
	 *            角色管理单元id)
	 * @return 查询语句的string
	 */
	public String getRoleMenuSql(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		// Same query shape as getRoleMMenuSql but against JXD7_XT_ROLEMENU.
		sql.append("SELECT MENUID FROM JXD7_XT_ROLEMENU WHERE ROLEID = '");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 删除角色对应菜单列表,修改自己的可以
	 * 
	 * @param MRoleID
	 *            要清空的角色是否的id
	 * @return 删除语句的string
	 */
	public String getRoleMenuDeleteSql(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM JXD7_XT_ROLEMENU WHERE ROLEID = '");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 添加角色对应菜单的sql
	 * 
	 * @param MRoleID
	 *            要编辑的角色眼id
	 * @param MenuID
	 *            需要添加的相应的菜单id,
	 * @return 由MenuID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleMenuAddSql(String MRoleID, String[] MenuID) {
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < MenuID.length; i++) {
			sql.append("INSERT INTO JXD7_XT_ROLEMENU (ROLEID,MENUID) VALUES ('");
			sql.append(MRoleID);
			sql.append("','");
			sql.append(MenuID[i]);
			sql.append("');");
		}
		return sql.toString().split(";");
	}

	/**
	 * 添加菜单对应角色的sql
	 * 
	 * @param MRoleID
	 *            需要添加的相应的角色id
	 * @param MenuID
	 *            要编辑的菜单id
	 * @return 由MRoleID.length挑sql语句组成的字符串数组
	 */
	public String[] getRoleMenuAddSqlB(String[] MRoleID, String MenuID) {
		// Here the array comes first and the single menu id second, unlike getRoleMMenuAddSqlB.
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < MRoleID.length; i++) {
			sql.append("INSERT INTO JXD7_XT_ROLEMENU (ROLEID,MENUID) VALUES ('");
			sql.append(MRoleID[i]);
			sql.append("','");
			sql.append(MenuID);
			sql.append("');");
		}
		return sql.toString().split(";");
	}

	/**
	 * 删除菜单对应角色列表,修改自己的可以
	 * 
	 * @param MenuID
	 *            要清空菜单角色的菜单id
	 * @return 删除语句的string
	 */
	public String getRoleMenuDeleteSqlB(String MenuID) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM JXD7_XT_ROLEMENU WHERE MENUID = '");
		sql.append(MenuID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 带条件的删除语句
	 * 
	 * @param tb
	 *            表名
	 * @param wh
	 *            条件值
	 * @return
	 */
	public String getDelCommon(String tb, String wh) {
		// Both arguments go in as given, so wh must be a whole condition, e.g. tb "JXD7_XT_ROLE",
		// wh "SHEETID='1'" gives "DELETE FROM JXD7_XT_ROLE WHERE SHEETID='1'".
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(tb);
		sql.append(" WHERE ");
		sql.append(wh);
		return sql.toString();
	}

	/**
	 * 返回角色的上级角色ID
	 * 
	 * @param RoleID
	 * @return
	 */
	public String getSerchPreRoleSql(String RoleID) {
		StringBuffer sql = new StringBuffer();
		// Roles are keyed by SHEETID, and ROLEPREID holds the parent role's id.
		sql.append("select rolepreid from JXD7_XT_ROLE where sheetid='");
		sql.append(RoleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 返回独立的角色上级角色的插叙语句
	 * 
	 * @param userID
	 * @return
	 */
	public String getPreRoleID(String userID) {
		StringBuffer sql = new StringBuffer();
		sql.append("select sheetid from JXD7_XT_ROLE R,JXD7_XT_USERROLE UR ");
		// Keeps only roles with roletype '1' that are linked to the user through JXD7_XT_USERROLE.
		sql.append("where R.sheetid = UR.roleid and  R.roletype = '1' and UR.userid = '");
		sql.append(userID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 查询为独立角色的sql,返回count=1的时候再查询上级角色id
	 * 
	 * @param userID
	 * @return
	 */
	public String getCheckUnique(String userID) {
		StringBuffer sql = new StringBuffer();
		sql.append("select R.SHEETID,R.SHEETNAME, count(R.SHEETID) as n from JXD7_XT_ROLE R,JXD7_XT_USERROLE UR ");
		sql.append("where R.sheetid = UR.roleid and  R.roletype = '1' and UR.userid = '");
		sql.append(userID);
		// Grouping yields one row per distinct role, and n counts the user-role rows that link the
		// user to it.
		sql.append("' group by R.SHEETID,R.SHEETNAME");
		return sql.toString();
	}

	/**
	 * 查询是否又下级角色再使用该角色id
	 * 
	 * @param MRoleID
	 * @return
	 */
	public String getcheckXJManageRole(String MRoleID) {
		StringBuffer sql = new StringBuffer();
		// Counts only direct children, roles whose ROLEPREID equals this id.
		sql.append("select count(*) as n from JXD7_XT_ROLE R where R.ROLEPREID = '");
		sql.append(MRoleID);
		sql.append("'");
		return sql.toString();
	}

	/**
	 * 查询该角色的名称
	 * 
	 * @param roleID
	 * @return
	 */
	public String getRoleNameSql(String roleID) {
		StringBuffer sql = new StringBuffer();
		sql.append("select R.SHEETNAME from JXD7_XT_ROLE R where R.SHEETID = '");
		sql.append(roleID);
		sql.append("' ");
		return sql.toString();
	}

	/**
	 * 取得能管理的人员所在机构
	 * 
	 * @param RoleID
	 *            隐含操作者当前的角色ID
	 * @return 返回能管理的人员所在机构
	 */
	public List getAllManageOrgan(String RoleID) {
		// Starts from the organisation ids given by ManageRoleUser.getRoleMOrgan and returns them
		// together with every ancestor found through PREORGANISEID.
		List curentMOrgan = new ArrayList();
		curentMOrgan = ManageRoleUser.getRoleMOrgan(RoleID);
		if (curentMOrgan == null) {
			return null;
		}
		List MOrgan = new ArrayList();
		// MOrgan and curentMOrgan are the same list object, so ancestors are appended to the list
		// being looped over and the returned list is that same list.
		MOrgan = curentMOrgan;
		String reorganid = null;
		String sql;
		try {
			// The size is re-read on each pass, so appended ancestors are walked too; their
			// parents are already present, so those walks only repeat queries.
			for (int i = 0; i < curentMOrgan.size(); i++) {
				String organiseid = curentMOrgan.get(i).toString();
				String preID = organiseid;
				// One query per level; the walk stops only on a missing row or a null parent, so
				// the organisation data must hold no parent cycle.
				while (true) {
					sql = "select preorganiseid from jxd7_xt_organise where organiseid = '"
							+ preID + "'";
					RowSet rs = DbOper.executeQuery("defaultds", sql);
					// 返回是否有数据
					if (rs.next()) {
						reorganid = rs.getString("PREORGANISEID");
						if (reorganid != null) {
							// contains keeps each ancestor once even when several starting
							// organisations share it.
							if (!MOrgan.contains(reorganid)) {
								MOrgan.add(reorganid);
							}
							preID = reorganid;
						} else {
							break;
						}
					} else {
						break;
					}
				}
			}
			return MOrgan;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			// On SQLException all gathered ids are dropped and null is returned, the same result
			// as when getRoleMOrgan yields null.
			return null;
		}

	}
}
