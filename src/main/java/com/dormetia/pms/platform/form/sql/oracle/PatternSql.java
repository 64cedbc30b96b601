/*
 * Builds Oracle-specific SQL strings for pattern lists and pattern scripts. The two paging methods
 * wrap a select in two nested queries so that rownum can cut out one page. getPatternScript
 * assembles a four-part UNION of script rows for one pattern and fills in its id.
 */
package com.dormetia.pms.platform.form.sql.oracle;

import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.cell.easyui.ListExtend;
import com.dormetia.pms.platform.tool.StringTool;

public class PatternSql extends com.dormetia.pms.platform.form.sql.PatternSql {

	// 取得列表的分页查询语句（oracle格式）
	public String getPageListData(ListStyle style) {
		StringBuffer sb = new StringBuffer(128);
		String field = style.getField();
		String tableName = style.getTableName();
		String dataUserName = style.getDataUserName();
		String query = style.getQuery();
		String order = style.getOrderField();
		int pageDataSize = style.getPageDataSize();
		int pageIndex = style.getPageIndex();
		// start is the number of rows before the page. Example: pageIndex 3 with pageDataSize 20
		// gives start 40, so the middle query keeps rownum <= 60 and the outer one keeps ROW_INDEX
		// > 40, which is rows 41 to 60; pageIndex 1 gives start 0.
		int start = (pageIndex - 1) * pageDataSize;
		
		sb.append("SELECT t1.* FROM (");
		// Oracle assigns rownum before ORDER BY within a query block, so sorting happens in the
		// innermost select and numbering in the next one. The outer filter uses the ROW_INDEX
		// alias because a direct rownum > n condition never matches.
		sb.append("SELECT t0.*,rownum as ROW_INDEX FROM (");
		sb.append("SELECT ").append(field);
		sb.append(" FROM ");
		
		// 视图不加数据用户前缀
		if (style.getIsView()!=1){
			sb.append(dataUserName); 
		}
		sb.append(tableName);
		// query and order are inserted as raw SQL text, so both must be non-empty or the statement
		// ends in a bare WHERE or ORDER BY.
		sb.append(" WHERE ").append(query);
		sb.append(" ORDER BY ").append(order);
		sb.append(") t0 WHERE rownum <= ").append(start + pageDataSize);
		sb.append(") t1 WHERE ROW_INDEX > ").append(start);
		
		return sb.toString();
	}
	/**
	 * Returns script rows from four sources merged by UNION and sorted by SORTBY: scripts linked
	 * to the pattern directly, scripts for each cell type the pattern uses, scripts for cell type
	 * 51 when the pattern has any AREAINFO row, and scripts reached through user cell type
	 * actions. The [S] markers are left in the returned text.
	 */
	public String getPatternScript(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT * FROM (");
		sql
				.append(
						"SELECT S.SID,S.PACKAGENAME,S.SNAME,S.FILEPATH,S.SCRIPTTYPE,S.SORTBY FROM ")
				.append("[S].JXD7_PM_SCRIPTPATTERN P,").append(
						"[S].JXD7_PM_SCRIPT S")
				.append(" WHERE S.SID=P.SID").append(
						" AND P.PATTERNID='{pId}'");
		sql.append(" union ");// 给单元格加载的
		sql
				.append(
						"SELECT S.SID,S.PACKAGENAME,S.SNAME,S.FILEPATH,S.SCRIPTTYPE,S.SORTBY FROM ")
				.append("[S].JXD7_PM_SCRIPTCELL SC, [S].JXD7_PM_SCRIPT S, ")
				.append("(SELECT distinct CELLTYPEID FROM ").append(
						"[S].JXD7_PM_PATTERNCELL WHERE PATTERNID='{pId}') P ")
				.append("WHERE SC.DEPENDSID=S.SID and SC.CELLTYPE=P.CELLTYPEID");
		sql.append(" union ");// 给编辑区域加载的脚本
		sql.append("SELECT S.SID,S.PACKAGENAME,S.SNAME,S.FILEPATH,S.SCRIPTTYPE,S.SORTBY FROM ")
				.append("[S].JXD7_PM_SCRIPTCELL SC, [S].JXD7_PM_SCRIPT S, ")
				.append("(SELECT distinct 51 as CELLTYPEID FROM ").append(
						"[S].JXD7_PM_AREAINFO WHERE PATTERNID='{pId}') P ")
				.append("WHERE SC.DEPENDSID=S.SID and SC.CELLTYPE=P.CELLTYPEID");
		sql.append(" union ");// 自定义单元格脚本
		sql
				.append(
						"SELECT S.SID,S.PACKAGENAME,S.SNAME,S.FILEPATH,S.SCRIPTTYPE,S.SORTBY FROM ")
				.append("[S].JXD7_PM_PATTERNCELL P,")
				.append("[S].JXD7_PM_USERCELLTYPEACTION CA,")
				.append("[S].JXD7_PM_ACTION A,")
				.append("[S].JXD7_PM_SCRIPT S ")
				.append(
						"WHERE PATTERNID='{pId}' and P.USERCELLTYPEID is not null ")
				.append(
						"and S.SID=A.SID and A.ACTIONID=CA.ACTIONID and CA.USERCELLTYPEID=P.USERCELLTYPEID");
		sql.append(") T ORDER BY SORTBY");
		String sqlString = sql.toString();
		// Every {pId} in all four branches is replaced, and String.valueOf turns a null id into
		// "null".
		sqlString = StringTool.replace(sqlString, "{pId}", String
				.valueOf(patternId));
		sqlString = StringTool.replace(sqlString, "{useId}", DataStatus.NORMAL
				+ "");
		return sqlString;
	}
	//取得列表的分页查询语句 extend（oracle格式）
	public String getExtendPageListData(ListExtend style) {
		String sqlInfo = style.getSqlInfo();
		// Without custom SQL text the page is built as in getPageListData, except that the data
		// user prefix is always added, views included.
		if(sqlInfo==null||sqlInfo.trim().equals("")){
			StringBuffer sb = new StringBuffer(128);
			String field = style.getField();// 查询字段
			String tableName = style.getTableName();// 查询表名
			String query = style.getQuery();// 查询条件
			String order = style.getOrderField();// 排序字段
			int pageDataSize = style.getPageDataSize();// 页内数据量
			int pageIndex = style.getPageIndex();// 页数
			int start = (pageIndex - 1) * pageDataSize;// 起始数据

			sb.append("SELECT t1.* FROM (");
			sb.append("SELECT t0.*,rownum as ROW_INDEX FROM (");
			sb.append("SELECT ").append(field);
			sb.append(" FROM ").append(style.getDataUserName()).append(tableName);
			sb.append(" WHERE ").append(query);
			sb.append(" ORDER BY ").append(order);
			sb.append(") t0 WHERE rownum <= ").append(start + pageDataSize);
			sb.append(") t1 WHERE ROW_INDEX > ").append(start);

			return sb.toString();
		}else{
			StringBuffer sb = new StringBuffer(128);
			String order = style.getOrderField();// 排序字段			
			int pageDataSize = style.getPageDataSize();// 页内数据量
			int pageIndex = style.getPageIndex();// 页数
			int start = (pageIndex - 1) * pageDataSize;// 起始数据
			String query = style.getQuery();// 查询条件
			
			sb.append("SELECT t1.* FROM (");
			sb.append("SELECT t0.*,rownum as ROW_INDEX FROM ( ");
			// The custom SQL is followed directly by WHERE and the query, so it must end where a
			// WHERE clause may start; ORDER BY is added only when an order field is set.
			sb.append(sqlInfo);
			sb.append(" WHERE ").append(query);
			if(order!=null&&!order.trim().equals("")){
				sb.append(" ORDER BY ").append(order);
			}
			sb.append(") t0 WHERE rownum <= ").append(start + pageDataSize);
			sb.append(") t1 WHERE ROW_INDEX > ").append(start);
			return sb.toString();
		}
	
	}
	
}
