/*
 * Builds the SQL text for SQLite paged list queries and form cell loading, overriding the shared
 * PatternSql base so paging uses LIMIT offset,count. Each method reads settings from its style
 * object and joins them into one string without running anything. getExtendPageListData takes one
 * of two paths: it builds the statement from field, table, filter and order when no sqlInfo is
 * set, and otherwise wraps sqlInfo as a subquery.
 */
package com.dormetia.pms.platform.form.sql.sqlite;

import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.cell.easyui.ListExtend;

public class PatternSql extends com.dormetia.pms.platform.form.sql.PatternSql {

	/**
	 * 分页体 所有字段
	 */
	@Override
	public String getPageListData(ListStyle style){
		StringBuffer sb=new StringBuffer(128);
		String field=style.getField();//字段
		String tableName=style.getTableName();//表或视图
		String dataUserName=style.getDataUserName();//用户
		String query=style.getQuery();//过滤
		String order=style.getOrderField();//排序
		int pageDataSize = style.getPageDataSize();//分页大小
		// pageIndex is 1-based, so the row offset is (pageIndex-1)*pageDataSize; page 3 of size 20
		// starts at 40.
		int pageIndex = style.getPageIndex();//当前页
		//行始
		int start = (pageIndex-1) * pageDataSize;
		sb.append("SELECT ").append(field);
		// dataUserName is joined straight onto tableName with no separator, so any dot it needs
		// must already be in the value.
		sb.append(" FROM ").append(dataUserName).append(tableName);
		// WHERE is always written, so query must hold a non-empty condition.
		sb.append(" WHERE ").append(query);
		sb.append(" ORDER BY ").append(order);
		// With start 40 and size 20 this gives "LIMIT 40,20", meaning skip 40 rows and return 20.
		sb.append(" LIMIT ").append(start).append(",").append(pageDataSize);
		 
		return sb.toString();
	}

	@Override
	public String getPatternCell(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CELLID,CELLTYPEID,USERCELLTYPEID,FONTID2,AREAID,CELLNAME,MAXSIZE");
		sql.append(",CELLLABEL,X1,Y1,WIDTH,HEIGHT,TEXTCOLORSTYLE,BORDERCOLOR");
		sql.append(",READBKCOLORSTYLE,BKCOLORSTYLE,ALIGNSTYLE,FONTSTYLE");
		sql.append(",ISPRINT,COMMWORDTYPE,CELLGROUPINFO,CHECKCONDITION");
		sql.append(",DTEXTNUM,VALUEFIELD,TEXTFIELD,SLAVESIGNCELLS,ASSITINFO,USERDEFINFO,MEANID");
		// Each of the three correlated subqueries reads one column of the JXD7_XT_ATTRIMEAN row
		// whose MEANID matches the cell's; with no match the column is NULL. The [S] token is left
		// in the text in front of each table name.
		sql.append(",(select ASSITINFO from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANINFO");
		sql.append(",(select MEANTYPE from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANTYPE");
		sql.append(",(select DATASOURCENAME from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANDATASOURCENAME");
		// LIMIT is a keyword in SQLite, so the column of that name is quoted with backquotes.
		sql.append(",COMPARETEXT,COMPARETYPEID,LINEWIDTH,CREATEDATE,`LIMIT`,READONLY, WIDTHSCALE, HEIGHTSCALE, ISNEEDSAVE, TABLELINKID, LIMITINFO,ZINDEX,DEFAULTVALUETIME");
		sql.append(",VERIFYMEAN,ENTITYATTRIBUTEID");
		sql.append(" FROM [S].JXD7_PM_PATTERNCELL P WHERE PATTERNID='");
		// 转义单引号，防止注入
		sql.append(String.valueOf(patternId).replace("'", "''")).append("'");
		// Sorting by Y1 then X1 returns cells top to bottom and left to right, with CELLID
		// breaking ties.
		sql.append(" ORDER BY Y1,X1,CELLID");
		return sql.toString();
	}
	
	@Override
	public String getExtendPageListData(ListExtend style){
		String sqlInfo = style.getSqlInfo();
		// A null, empty or whitespace-only sqlInfo selects the field-based path.
		if(sqlInfo == null || sqlInfo.trim().equals("")){
			StringBuffer sb=new StringBuffer(128);
			String field=style.getField();//字段
			String tableName=style.getTableName();//表或视图
			String query=style.getQuery();//过滤
			String order=style.getOrderField();//排序
			int pageDataSize = style.getPageDataSize();//分页大小
			int pageIndex = style.getPageIndex();//当前页
			//行始
			int start = (pageIndex-1) * pageDataSize;
			sb.append("SELECT ").append(field);
			sb.append(" FROM ");
			// A table name that starts with "(" is taken as a subquery and gets no prefix. An
			// empty tableName makes substring throw.
			if(tableName != null && !tableName.substring(0,1).equals("(")) sb.append(style.getDataUserName());//如果是Table时,则加前缀
			sb.append(tableName);
			// The filter is put in parentheses so that an OR inside it stays grouped as one
			// condition.
			sb.append(" WHERE (").append(query);
			sb.append(")"); 
			sb.append(" ORDER BY ").append(order);
			sb.append(" LIMIT ").append(start).append(",").append(pageDataSize);
			 
			return sb.toString();
		}else{
			StringBuffer sb=new StringBuffer(128);
			
			String order=style.getOrderField();//排序
			int pageDataSize = style.getPageDataSize();//分页大小
			int pageIndex = style.getPageIndex();//当前页
			//行始
			int start = (pageIndex-1) * pageDataSize;
			
			// sqlInfo becomes a derived table named _t, so ORDER BY can only use _t's output
			// columns.
			sb.append("SELECT ").append(" _t.* FROM (").append(sqlInfo).append(") _t ");
			// ORDER BY is optional here, unlike the field-based path, which always writes one.
			if(order != null && !order.trim().equals("")){
				sb.append(" ORDER BY ").append(order);
			}
			sb.append(" LIMIT ").append(start).append(",").append(pageDataSize);
			return sb.toString();
		}
	}
}
