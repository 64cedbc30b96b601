/*
 * Loads an app's configuration from three metadata queries on the "defaultds" data source and
 * caches the assembled bean per app id. getTreeDaoBean is the entry point. It checks Cache first.
 * On a miss it locks Cache.instance and fills a new bean: loadAppInfo supplies the app's main row,
 * loadAppLinkInfo its link rows and LoadAppTableInfo its table rows. Each row becomes a HashMap
 * keyed by upper-case column names. Every loader escapes the app id with escapeSql before
 * concatenating it into SQL, and turns any failure into a RuntimeException that getTreeDaoBean
 * catches.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.dao.PatternDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class TreeDaoBean extends BaseClass{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all three loaders; messages go to the PatternDao logger category, not this
	 * class's.
	 */
	private static Logger daoLogger = Logger.getLogger(PatternDao.class);
	
	// select APP信息
	private HashMap m_appMap = new HashMap();
	/**
	 * One map per link row, in SHOWORDER order, as filled by loadAppLinkInfo.
	 */
	private List m_appLinkList = new ArrayList();
	/**
	 * One map per table row of the app, as filled by LoadAppTableInfo.
	 */
	private List m_appTableList = new ArrayList();

	
	
	
	public HashMap getM_appMap() {
		return m_appMap;
	}


	public void setM_appMap(HashMap m_appMap) {
		this.m_appMap = m_appMap;
	}




	public static Logger getDaoLogger() {
		return daoLogger;
	}


	public static void setDaoLogger(Logger daoLogger) {
		TreeDaoBean.daoLogger = daoLogger;
	}


	public List getM_appLinkList() {
		return m_appLinkList;
	}


	public void setM_appLinkList(List m_appLinkList) {
		this.m_appLinkList = m_appLinkList;
	}


	public List getM_appTableList() {
		return m_appTableList;
	}


	public void setM_appTableList(List m_appTableList) {
		this.m_appTableList = m_appTableList;
	}


	/**
	 * 根据APPID加载APP信息  优先读取缓存
	 */
	public static TreeDaoBean getTreeDaoBean(String m_appId) {
		// The first lookup runs without the lock, so a cache hit costs no synchronization.
		TreeDaoBean treeDaoBean = Cache.getTreeDaoBeanCache(m_appId);
		if (treeDaoBean == null) {
			synchronized (Cache.instance) {
				// Re-read under the lock so that a thread which waited while another thread loaded
				// the same id reuses that bean instead of querying again.
				treeDaoBean = Cache.getTreeDaoBeanCache(m_appId);
				if (treeDaoBean == null) {
					try {
						treeDaoBean = new TreeDaoBean();
						HashMap m_appMap = TreeDaoBean.loadAppInfo(m_appId);
						List m_appLinkList = TreeDaoBean.loadAppLinkInfo(m_appId);
						List m_appTableList = TreeDaoBean.LoadAppTableInfo(m_appId);
						treeDaoBean.setM_appMap(m_appMap);
						treeDaoBean.setM_appLinkList(m_appLinkList);
						treeDaoBean.setM_appTableList(m_appTableList);
					} catch (Exception e) {
						// A failure in any loader returns null and skips caching, so the next call
						// for this id runs all three queries again.
						e.printStackTrace();
						return null;
					}
					// The bean is cached only after all three setters have run, so every cached
					// bean holds all three results.
					Cache.setTreeDaoBeanCache(m_appId, treeDaoBean);
				}
			}
		}
		return treeDaoBean;
	}
	
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL literal, e.g. O'B becomes O''B; null
		// stays null, and concatenation then writes the text null into the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * 加载appInfo
	 */
	private static HashMap loadAppInfo(String m_appId){
		StringBuffer sb = new StringBuffer();
		HashMap m_appMap = new HashMap();
		RowSet rs = null;
		sb.append("SELECT L.APPID, L.APPNAME, L.TABLEID");
		sb.append(", LAT.ATTCOLUMN, LAT.ATTTABLE, LAT.FILTER, LAT.ORDERBY, LAT.ISSHOWINFO, LAT.INFOJMID, LAT.INFOFORMID, LAT.LIMITINFO");
		sb.append(", TI.TABLENAME, TI.SHOWNAMECOL, TI.PKCOL, TI.PICPATH,L.DATASOURCENAME,TI.DATAUSERNAME ");
		sb.append(" from [S].JXD7_XT_LINKAPP L, [S].JXD7_XT_LINKAPPTABLE LAT, [S].JXD7_XT_SYSTABLEINFO TI");
		// Only the LINKAPPTABLE row with LINKID '-1' for the app's own TABLEID is joined here.
		sb.append(" where L.TABLEID=TI.TABLEID AND LAT.APPID=L.APPID AND LAT.TABLEID=L.TABLEID AND LAT.LINKID='-1' ");
		sb.append(" AND L.APPID='" + escapeSql(m_appId) + "'");
		try {
			rs = DbOper.executeQuery("defaultds", sb.toString());
			// Only the first row is read; when nothing matches, the map stays empty rather than
			// null.
			if (rs.next()) {
				m_appMap.put("APPID", rs.getString("APPID"));
				m_appMap.put("APPNAME", rs.getString("APPNAME"));
				m_appMap.put("TABLEID", rs.getString("TABLEID"));
				m_appMap.put("ATTCOLUMN", rs.getString("ATTCOLUMN"));
				m_appMap.put("ATTTABLE", rs.getString("ATTTABLE"));
				m_appMap.put("FILTER", rs.getString("FILTER"));
				m_appMap.put("ORDERBY", rs.getString("ORDERBY"));
				// getInt returns 0 for SQL NULL, so this key holds "0" instead of null.
				m_appMap.put("ISSHOWINFO", String.valueOf(rs.getInt("ISSHOWINFO")));
				m_appMap.put("INFOJMID", rs.getString("INFOJMID"));
				m_appMap.put("INFOFORMID", rs.getString("INFOFORMID"));
				m_appMap.put("LIMITINFO", rs.getString("LIMITINFO"));
				m_appMap.put("TABLENAME", rs.getString("TABLENAME"));
				m_appMap.put("DATASOURCENAME", rs.getString("DATASOURCENAME"));
				m_appMap.put("DATAUSERNAME", rs.getString("DATAUSERNAME"));
				m_appMap.put("SHOWNAMECOL", rs.getString("SHOWNAMECOL"));
				m_appMap.put("PKCOL", rs.getString("PKCOL"));
				m_appMap.put("PICPATH", rs.getString("PICPATH"));
			}
		} catch (Exception e) {
			// Logs only the message and rethrows unchecked, which getTreeDaoBean catches in order
			// to return null.
			daoLogger.error(e.getMessage());
			throw new RuntimeException(e);
		}
		return m_appMap;
	}
	
	
	private static List loadAppLinkInfo(String m_appId) {
		List m_appLinkList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		RowSet rs = null;
		HashMap tmpMap = null;
		sb.append("select AL.LINKID,AL.SHOWTYPE,AL.GROUPCOLUMN,AL.ATTGROUP,AL.GROUPORDERBY,AL.SHOWORDER");
		sb.append(",L.PTABLEID,L.PKEYCOLUMNID,L.CTABLEID,L.LINKCOLUMNID");
		sb.append(" from [S].JXD7_XT_LINKAPPLINK AL,[S].JXD7_XT_LINKINFO L");
		sb.append(" where AL.LINKID=L.LINKID AND APPID='" + escapeSql(m_appId) + "'");
		// The list keeps this ordering, so callers see links in SHOWORDER sequence.
		sb.append(" order by AL.SHOWORDER");
		try {
			rs = DbOper.executeQuery("defaultds", sb.toString());
			while (rs.next()) {
				tmpMap = new HashMap();
				tmpMap.put("LINKID", rs.getString("LINKID"));
				// As in loadAppInfo, a NULL SHOWTYPE becomes "0" through getInt.
				tmpMap.put("SHOWTYPE", String.valueOf(rs.getInt("SHOWTYPE")));
				tmpMap.put("GROUPCOLUMN", rs.getString("GROUPCOLUMN"));
				tmpMap.put("ATTGROUP", rs.getString("ATTGROUP"));
				tmpMap.put("GROUPORDERBY", rs.getString("GROUPORDERBY"));
				// String.valueOf on a null String yields the text "null", so a missing SHOWORDER
				// is stored as "null".
				tmpMap.put("SHOWORDER", String.valueOf(rs.getString("SHOWORDER")));
				tmpMap.put("PTABLEID", rs.getString("PTABLEID"));
				tmpMap.put("PKEYCOLUMNID", rs.getString("PKEYCOLUMNID"));
				tmpMap.put("CTABLEID", rs.getString("CTABLEID"));
				tmpMap.put("LINKCOLUMNID", rs.getString("LINKCOLUMNID"));
				m_appLinkList.add(tmpMap);
			}
		} catch (Exception e) {
			daoLogger.error(e.getMessage());
			throw new RuntimeException(e);
		}
		return m_appLinkList;
	}
	
	
	private static List LoadAppTableInfo(String m_appId) {
		List m_appTableList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		RowSet rs = null;
		HashMap tmpMap = null;
		sb.append("select AT.TABLEID,AT.ATTCOLUMN,AT.ATTTABLE,AT.FILTER,AT.LINKID,AT.LISTJMID,AT.INFOJMID,AT.LISTFORMID,AT.INFOFORMID,AT.ISSHOWINFO,AT.LIMITINFO,AT.ORDERBY");
		sb.append(",TI.TABLENAME,TI.SHOWNAMECOL,TI.PKCOL,TI.PICPATH,TI.DATAUSERNAME");
		sb.append(" from [S].JXD7_XT_LINKAPPTABLE AT,[S].JXD7_XT_SYSTABLEINFO TI ");
		sb.append(" where AT.TABLEID=TI.TABLEID");
		// No ORDER BY is given, so the list order is whatever the database returns.
		sb.append(" and AT.APPID='" + escapeSql(m_appId) + "'");
		try {
			rs = DbOper.executeQuery("defaultds", sb.toString());
			while (rs.next()) {
				tmpMap = new HashMap();
				tmpMap.put("TABLEID", rs.getString("TABLEID"));
				tmpMap.put("LINKID", rs.getString("LINKID"));
				tmpMap.put("ATTCOLUMN", rs.getString("ATTCOLUMN"));
				tmpMap.put("ATTTABLE", rs.getString("ATTTABLE"));
				tmpMap.put("FILTER", rs.getString("FILTER"));
				tmpMap.put("LISTJMID", rs.getString("LISTJMID"));
				tmpMap.put("INFOJMID", rs.getString("INFOJMID"));
				tmpMap.put("LISTFORMID", rs.getString("LISTFORMID"));
				tmpMap.put("INFOFORMID", rs.getString("INFOFORMID"));
				// Read with getString here, so unlike loadAppInfo a NULL ISSHOWINFO stays null and
				// other values keep their database text form.
				tmpMap.put("ISSHOWINFO", rs.getString("ISSHOWINFO"));
				tmpMap.put("LIMITINFO", rs.getString("LIMITINFO"));
				tmpMap.put("ORDERBY", rs.getString("ORDERBY"));
				tmpMap.put("TABLENAME", rs.getString("TABLENAME"));
				tmpMap.put("DATAUSERNAME", rs.getString("DATAUSERNAME"));
				tmpMap.put("SHOWNAMECOL", rs.getString("SHOWNAMECOL"));
				tmpMap.put("PKCOL", rs.getString("PKCOL"));
				tmpMap.put("PICPATH", rs.getString("PICPATH"));
				m_appTableList.add(tmpMap);
			}
		} catch (Exception e) {
			daoLogger.error(e.getMessage());
			// Wrapped unchecked so that getTreeDaoBean's catch turns it into a null result.
			throw new RuntimeException(e);
		}
		return m_appTableList;
	}
}
