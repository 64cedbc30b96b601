/*
 * Keeps each user's personal list of "common function" menu entries in
 * jxd7_xt_commFunctionMenu_User in step with the top-level menus that the user's roles grant, then
 * serves, reorders, removes and restores them. commonData first calls compareCount, which inserts
 * a row for every granted menu the user has no row for. It then lists the active entries with
 * their age in days and a pending count from getWaitdoCount. An entry's dataStatusId is 0 when
 * shown and 2 when removed: delData sets 2, commonadd lists those entries, and commonReadd sets
 * them back to 0. The database is the only state these static methods share.
 */
package com.garrafen.portal.commonFunction;

import com.garrafen.portal.commonFunction.dao.GetSqlDao;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject.CellProjectList;
import com.dormetia.hussar.core.form72.service.support.CellAttributeServices;
import com.dormetia.hussar.core.utils.HussarJson;
import com.dormetia.hussar.core.utils.HussarString;
import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

public class CommonFunctionDao {

	/**
	 * 功能说明：单引号转义后拼入SQL字符串字面量，null原样返回
	 */
	private static String escapeSql(Object value){
		// Doubles each single quote so the value stays inside its quoted literal, e.g. O'Neil
		// becomes O''Neil. A null is returned as is, so string concatenation puts the text null
		// between the quotes.
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * 功能说明：获取常用功能数据
	 * @return List
	 */
	public static List commonData(String userId) throws SQLException, ParseException, Exception{		
		// Runs first so that menus newly granted to the user already have a row when the join
		// below is read.
		compareCount(userId);
		List list=new ArrayList();
		StringBuffer sb=new StringBuffer();
		sb.append("select cm.* from ");
		sb.append("(select * from JXD7_XT_COMMONFUNCTIONMENU m ");
		sb.append("where m.COMMONPARENTID is null and m.dataStatusId = 0 and EXISTS ");
		sb.append("(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr ");
		// The subquery keeps top-level menus with dataStatusId 0 that at least one of the user's
		// roles grants.
		sb.append("where ur.roleid=mr.roleid AND ur.userid='"+escapeSql(userId)+"' and mr.COMMONID =m.sheetid))");
		// The inner join then keeps only menus that have a row for this user with status '0'.
		sb.append("cm INNER JOIN jxd7_xt_commFunctionMenu_User cf on cm.sheetid=cf.commonid and cf.userid ='"+escapeSql(userId)+"' where cf.datastatusid ='0'");
		sb.append(" ORDER BY cf.showorder asc");   
		String sql=sb.toString();  
		RowSet rs=DbOper.executeQuery(sql);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		while(rs.next()){
			Map map=new HashMap();
			String sheetId=rs.getString("sheetId");
			String commonIconPath=rs.getString("commonIconPath");
			String commonName=rs.getString("commonName");
			String showorder=rs.getString("showorder");
			String commonUrl=rs.getString("commonUrl");
			String commonPatternId=rs.getString("commonPatternId");
			String createDate = rs.getString("CREATEDATE");  //得到创建时间   yyyy-mm-dd
			// CREATEDATE must begin with a yyyy-MM-dd date. Any other value makes parse throw,
			// which ends the whole call.
			Date commonDate = sdf.parse(createDate);
			Calendar cal = Calendar.getInstance();
		    long time1 = cal.getTimeInMillis();
		    cal.setTime(commonDate);
		    long time2 = cal.getTimeInMillis();
		    // Gives whole days between now and midnight of the creation date, truncated. For
		    // example, 3 days and 15 hours after that midnight gives 87 hours, which divides down
		    // to 3.
		    long between_days = (time1 - time2) / (1000 * 3600 * 24);   
		    map.put("timeCha", between_days);
			map.put("sheetId", sheetId);
			map.put("commonIconPath", commonIconPath);
			map.put("commonName", commonName);
			map.put("showorder", showorder);
			map.put("commonUrl", commonUrl);
			map.put("commonPatternId",commonPatternId);
			// Runs one extra query per entry to get its pending count.
			map.put("waitCount",getWaitdoCount(commonPatternId));
			list.add(map);
		}		
		return list;
	}
	/**
	 * 通过PatternId 获取待办数量的方法
	 * @param patternId
	 * @return 待办数量
	 * @throws SQLException 
	 */
	public static int getWaitdoCount(String patternId) throws SQLException{
		int num =0;
		// Reads the pattern's cells with CELLTYPEID 43 and a non-negative CELLID, in position
		// order Y1, X1, CELLID.
		String sql ="SELECT ASSITINFO FROM JXD7_PM_PATTERNCELL P WHERE PATTERNID='"+escapeSql(patternId)+"' AND CELLID >=0  AND CELLTYPEID=43 ORDER BY Y1,X1,CELLID";
		RowSet rs=DbOper.executeQuery(sql);
		while(rs.next()){			
			String assitInfo = rs.getString("ASSITINFO");
			// The first element of ASSITINFO parsed as an array is used as a style id. Null, empty
			// or blank ids are skipped.
			String[] strArray = (String[]) HussarJson.strToArray(assitInfo);
			if(strArray != null){
			int len = strArray.length;
			if(len>0){
				String styleid = strArray[0];
				if(!HussarString.isEmpty(styleid)){
					try {
						CellProjectList listStyle = (CellProjectList) CellAttributeServices.getFormCellAttribute(styleid);
						// num is overwritten for each cell, so the last cell whose lookup succeeds
						// decides the result. If no cell succeeds, the result is 0. A failed
						// lookup leaves num as it was.
						num = listStyle.getRowCount();

					} catch (Exception e) {
					}
				}
			}
			}

		}
		return num;
	}
	
	/**
	 * 功能说明：数据比对
	 * @param userId
	 */
	public static void  compareCount(String userId) throws SQLException, Exception{
		
		// Counts rows in every status except 1, so removed entries (status 2) count as present and
		// are not inserted again.
		String userSql ="select commonid from jxd7_xt_commFunctionMenu_User where userid ='"+escapeSql(userId)+"' AND datastatusid <> '1'";  	
		RowSet userRs=DbOper.executeQuery(userSql);
		List<String> listUser = new ArrayList<String>();
		while(userRs.next()){
			listUser.add(userRs.getString("commonid"));
		}
		String menuSql = "select sheetid  from JXD7_XT_COMMONFUNCTIONMENU m where m.COMMONPARENTID is null and m.dataStatusId = 0 and EXISTS (select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr where ur.roleid=mr.roleid AND ur.userid='"+escapeSql(userId)+"' and mr.COMMONID =m.sheetid ) order by m.showorder asc";
		RowSet menuRs=DbOper.executeQuery(menuSql);
		List<String> listMenu = new ArrayList<String>();
		while(menuRs.next()){
			listMenu.add(menuRs.getString("sheetid"));
		}
		
		List<String> noExistlist = new ArrayList<String>();
		// The comparison only runs when the user has fewer rows than granted menus. For example,
		// with 3 rows and 5 menus, the 2 unmatched menus are collected. If the counts are equal,
		// nothing is inserted, even if the ids differ.
		if(listUser.size()<listMenu.size()){
			for(String menu : listMenu){
				Boolean boo =false;
				for(String user : listUser){
					if(menu.equals(user)){
						boo=true;
					}					
				}
				if(!boo){
					noExistlist.add(menu);
				}
				
			}
		}
		
		if(noExistlist.size()>0){
			// The start value stays 10000 if the GetSqlDao query returns no rows. Otherwise it is
			// the showorder of the last row returned.
			int showorder=10000;
			GetSqlDao getSqlDao = (GetSqlDao) Factory.getDao("defaultds", GetSqlDao.class);
			String sql=getSqlDao.getShowOrderSql(userId,1);
			RowSet rs = DbOper.executeQuery(sql);
			while (rs.next()) {				
				 showorder=rs.getInt("showorder");
				
			}
			
			
			for(String insertData:noExistlist){
				// Each new entry gets one less than the one before. With 40 read and two missing
				// menus, they get 39 and 38, which sorts them first in ascending order.
				showorder--;
				// NEWID() generates the row's sheetid in the database. Status 0 makes the entry
				// visible at once.
				String insertSql ="insert into jxd7_xt_commFunctionMenu_User (sheetid, commonid,userid,datastatusid,showorder)values(NEWID(),'"+escapeSql(insertData)+"','"+escapeSql(userId)+"',0,"+showorder+")";
				DbOper.executeNonQuery(insertSql);
			}
		}
	      
	}
	
	
	/**
	 * 功能说明：常用功能拖拽栏显示
	 * @return List
	 */
	public static List commondrag(String userId) throws SQLException, ParseException {
		List list=new ArrayList();
		StringBuffer sb=new StringBuffer();
		// Same filter as commonData, but compareCount is not called and no day-age or pending
		// count is added.
		sb.append("select cm.sheetId,cm.commonIconPath,cm.commonName,cf.showorder from ");
		sb.append("(select * from JXD7_XT_COMMONFUNCTIONMENU m ");
		sb.append("where m.COMMONPARENTID is null and m.dataStatusId = 0 and EXISTS ");
		sb.append("(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr ");
		sb.append("where ur.roleid=mr.roleid AND ur.userid='"+escapeSql(userId)+"' and mr.COMMONID =m.sheetid))");
		sb.append("cm INNER JOIN jxd7_xt_commFunctionMenu_User cf on cm.sheetid=cf.commonid and cf.userid = '"+escapeSql(userId)+"' where cf.datastatusid ='0'");
		sb.append(" ORDER BY cf.showorder asc");   
		String sql=sb.toString();
		RowSet rs=DbOper.executeQuery(sql);
		while(rs.next()){
			Map map=new HashMap();
			String sheetId=rs.getString("sheetId");
			String commonIconPath=rs.getString("commonIconPath");
			String commonName=rs.getString("commonName");
			String showorder=rs.getString("showorder");
			map.put("sheetId", sheetId);
			map.put("commonIconPath", commonIconPath);
			map.put("commonName", commonName);
			map.put("showorder", showorder);
			list.add(map);
		}		
		return list;
	}
	/**
	 * 功能说明：常用功能更改顺序
	 * @param  Object[] arr
	 * @return void
	 */
	public static void updateOrder(Object[] arr,String userid) throws SQLException{	
		Map map=null;	
		List<String> list=new ArrayList<String>();
		for(Object obj:arr){
			if(obj!=null&&obj instanceof Map){	
				map=(Map)obj;
				// Only items whose id is longer than 10 characters produce an update. An item
				// without an id key throws a NullPointerException here.
				if(map.get("id").toString().length()>10){
					 
				// paixu becomes the new showorder. Rows with status 2 are left unchanged.
				String sql ="update jxd7_xt_commFunctionMenu_User set showorder = '"+escapeSql(map.get("paixu"))+"' where userid = '"+escapeSql(userid)+"' and commonid = '"+escapeSql(map.get("id"))+"' and dataStatusid <>2";
				list.add(sql);
				}
			}
		}		
		// Every collected statement goes to executeNonQuery together in one call.
		DbOper.executeNonQuery(list);
	}
	
	/**
	 * 功能说明：常用功能删除
	 * @param  commonid ,userid
	 * @return void 
	 */
	public static void delData(String commonid,String userid) throws SQLException{		
		// Marks the entry as removed (status 2) and gives it showorder 30000, so commonadd lists
		// it again as one that can be added back.
		String sql ="update jxd7_xt_commFunctionMenu_User set dataStatusId = 2,showorder = 30000 where userid = '"+escapeSql(userid)+"' and commonid = '"+escapeSql(commonid)+"'" ;
		DbOper.executeNonQuery(sql);
	}
	
	/**
	 * 功能说明：常用功能点击新增显示初始化
	 * @return List
	 */
	public static List commonadd(String userId) throws SQLException, ParseException {
		List list=new ArrayList();
		StringBuffer sb=new StringBuffer();
		sb.append("select cm.sheetId,cm.commonIconPath,cm.commonName,cm.showorder from ");
		sb.append("(select * from JXD7_XT_COMMONFUNCTIONMENU m ");
		sb.append("where m.COMMONPARENTID is null and m.dataStatusId = 0 and EXISTS ");
		sb.append("(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr ");
		sb.append("where ur.roleid=mr.roleid AND ur.userid='"+escapeSql(userId)+"' and mr.COMMONID =m.sheetid))");
		// Lists only the user's removed entries (status '2') for menus the user's roles still
		// grant.
		sb.append("cm INNER JOIN jxd7_xt_commFunctionMenu_User cf on cm.sheetid=cf.commonid and cf.userid = '"+escapeSql(userId)+"' where cf.datastatusid ='2'");
		// Orders by the menu's own showorder, highest first, not by the user's stored order.
		sb.append(" ORDER BY cm.showorder desc");	
		String sql=sb.toString(); 
		RowSet rs=DbOper.executeQuery(sql);
		while(rs.next()){
			Map map=new HashMap();
			String sheetId=rs.getString("sheetId");
			String commonIconPath=rs.getString("commonIconPath");
			String commonName=rs.getString("commonName");
			String showorder=rs.getString("showorder");
			map.put("sheetId", sheetId);
			map.put("commonIconPath", commonIconPath);
			map.put("commonName", commonName);
			map.put("showorder", showorder);
			list.add(map);
		}		
		return list;
	}
	
	/**
	 * 功能说明：增加常用功能
	 * @return void
	 */
	public static void commonReadd(String commonid,String userid) throws SQLException, Exception {
		// If the GetSqlDao query returns no rows, the restored entry gets 10001. Otherwise it gets
		// the last showorder read plus one.
		int showorder = 10000;
		GetSqlDao getSqlDao = (GetSqlDao) Factory.getDao("defaultds", GetSqlDao.class);
		String sqlorder=getSqlDao.getOpenShowOrderSql(userid,1);
		RowSet rs = DbOper.executeQuery(sqlorder);
		while (rs.next()) {
			
			 showorder=rs.getInt("showorder");
			
		}
		showorder++;
		// Status 0 puts the entry back among the active ones shown by commonData and commondrag.
		String sql ="update jxd7_xt_commFunctionMenu_User set dataStatusId = 0,showorder ="+showorder+" where userid = '"+escapeSql(userid)+"' and commonid = '"+escapeSql(commonid)+"'" ;
		DbOper.executeNonQuery(sql);
	}
	

	/**
	 * 功能说明：常用功能子模块数据获取
	 * @param  parentid ,userid
	 * @return Map
	 */
	public static Map childCommonData(String parentid,String userid) throws SQLException {
		StringBuffer sb=new StringBuffer();
		// No dataStatusId filter is applied to child menus here, unlike the top-level queries.
		sb.append("select * from JXD7_XT_COMMONFUNCTIONMENU m ");
		sb.append("where m.COMMONPARENTID='"+escapeSql(parentid)+"' and EXISTS ");
		sb.append("(select 1 from JXD7_XT_USERROLE ur,JXD7_XT_COMMFUNCTIONMENU_ROLES mr ");
		sb.append("where ur.roleid=mr.roleid AND ur.userid='"+escapeSql(userid)+"' and mr.COMMONID =m.sheetid )order by m.showorder asc");
		String sql=sb.toString();
		RowSet rs=DbOper.executeQuery(sql);
		Map map = new HashMap();
		// The first child is stored under onechildUrl and onechildName. Every later child
		// overwrites twochildUrl and twochildName, so with three children the map holds the first
		// and the third. With no children the map is empty.
		String m = "one";
		while(rs.next()){
			
			String childUrl=rs.getString("COMMONURL");
			String childName=rs.getString("COMMONNAME");
			map.put(m+"childUrl",childUrl);
			map.put(m+"childName",childName);
            m = "two";
		}
		
		return map;
	}	

}
