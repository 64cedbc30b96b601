/*
 * Builds the Kingbase form of the query that reads the cell rows of one form pattern, replacing
 * the shared base class's version.
 */
package com.dormetia.pms.platform.form.sql.kingbase;

/**
 * Title: kingbase数据库的模板sql生成类
 */

public class PatternSql extends com.dormetia.pms.platform.form.sql.PatternSql {

	public String getPatternCell(String patternID) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CELLID,CELLTYPEID,USERCELLTYPEID,FONTID2,AREAID,CELLNAME,MAXSIZE");
		sql.append(",CELLLABEL,X1,Y1,WIDTH,HEIGHT,TEXTCOLORSTYLE,BORDERCOLOR");
		sql.append(",READBKCOLORSTYLE,BKCOLORSTYLE,ALIGNSTYLE,FONTSTYLE");
		sql.append(",ISPRINT,COMMWORDTYPE,CELLGROUPINFO,CHECKCONDITION");
		sql.append(",DTEXTNUM,VALUEFIELD,TEXTFIELD,SLAVESIGNCELLS,ASSITINFO,USERDEFINFO,MEANID");
		// Three correlated subqueries fetch MEANINFO, MEANTYPE and MEANDATASOURCENAME from
		// JXD7_XT_ATTRIMEAN by the cell's MEANID; a cell with no matching row gets null there.
		sql.append(",(select ASSITINFO from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANINFO");
		sql.append(",(select MEANTYPE from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANTYPE");
		sql.append(",(select DATASOURCENAME from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANDATASOURCENAME");
		// LIMIT is a column name here, so it is wrapped in double quotes to be read as an
		// identifier, not the keyword.
		sql.append(",COMPARETEXT,COMPARETYPEID,LINEWIDTH,CREATEDATE,\"LIMIT\",READONLY, WIDTHSCALE, HEIGHTSCALE, ISNEEDSAVE, TABLELINKID, LIMITINFO,ZINDEX,DEFAULTVALUETIME");

		sql.append(",VERIFYMEAN,ENTITYATTRIBUTEID ");
		sql.append(" FROM [S].JXD7_PM_PATTERNCELL P WHERE PATTERNID='");
		// patternID is placed as-is between single quotes; the [S] prefixes stay literal in the
		// returned text.
		sql.append(patternID);
		sql.append("'");
		sql.append(" ORDER BY Y1,X1,CELLID");
		return sql.toString();
	}

}
