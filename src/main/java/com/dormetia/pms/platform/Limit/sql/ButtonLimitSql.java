/*
 * Builds SQL statement text for the JXD7_XT_QX_LIMITCONSUMER table and returns it as a string
 * without running it. Rows are selected by LIMITID and CONSUMERTYPE, and the actor-based methods
 * match an actor ID anywhere inside PARAMETERS using a LIKE '%…%' pattern. The first read and the
 * first delete skip CONSUMERTYPE 0, while the other methods name one exact type.
 */
package com.dormetia.pms.platform.Limit.sql;

import com.dormetia.pms.platform.tool.StringTool;

public class ButtonLimitSql {
	
	/**
	 * Returns every column of each consumer row for the limit except CONSUMERTYPE 0 rows. For
	 * example, limitid "A1" gives "… where LIMITID = 'A1' and CONSUMERTYPE != 0".
	 */
	public String getLimitActorDataSql(String limitid){
		StringBuffer sql = new StringBuffer();
		sql.append("select * from JXD7_XT_QX_LIMITCONSUMER S where LIMITID = '");
		sql.append(limitid).append("' and CONSUMERTYPE != 0");
		return sql.toString();
	}
	
	/**
	 * Unlike the one-argument overload, this reads only PARAMETERS, and only for rows of exactly
	 * the given consumer type.
	 */
	public String getLimitActorDataSql(String limitid, int consumertype){
		StringBuffer sql = new StringBuffer();
		sql.append("select parameters from JXD7_XT_QX_LIMITCONSUMER where LIMITID = '");
		sql.append(limitid).append("' and CONSUMERTYPE = ").append(consumertype);
		return sql.toString();
	}
	
	/**
	 * Removes the same set of rows that the one-argument getLimitActorDataSql reads, so
	 * CONSUMERTYPE 0 rows survive.
	 */
	public String getLimitActorDelSql(String limitid){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from JXD7_XT_QX_LIMITCONSUMER where LIMITID = '");
		sql.append(limitid).append("' and CONSUMERTYPE != 0");
		return sql.toString();
	}
	
	/**
	 * The join keeps only rows whose limit in JXD7_XT_QX_LIMIT has the fixed LIMITNAME below. The
	 * actor ID is passed through StringTool.escapeSql before it is wrapped in % wildcards.
	 */
	public String getActorLimitSql(String actorID, int actorType){
		StringBuffer sql = new StringBuffer();
		sql.append("select L.LIMITID,L.PARAMETERS from JXD7_XT_QX_LIMITCONSUMER L,JXD7_XT_QX_LIMIT S where L.CONSUMERTYPE = ").append(actorType);
		sql.append(" and L.parameters LIKE '%").append(StringTool.escapeSql(actorID)).append("%'");
		sql.append(" and S.LIMITID = L.LIMITID AND S.LIMITNAME = '920C95A0-3FC1-4423-9141-D9BF7C0729F7'");
		return sql.toString();
	}
	
	/**
	 * Deletes rows narrowed by limit, exact type and a substring match on PARAMETERS, so other
	 * actors on the same limit are kept.
	 */
	public String getLimitActorDelSql(int actorType, String actorID, String limitid){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from JXD7_XT_QX_LIMITCONSUMER where  LIMITID = '").append(StringTool.escapeSql(limitid)).append("'");
		sql.append(" and CONSUMERTYPE =").append(actorType);
		sql.append(" and parameters LIKE '%").append(StringTool.escapeSql(actorID)).append("%'");
		return sql.toString();
	}
	
	

	public String getLimitActorSaveSql(int consumertype,String parameters,String limitid,int showorder){
		StringBuffer sql = new StringBuffer();
		sql.append("insert into JXD7_XT_QX_LIMITCONSUMER(LIMITID,PARAMETERS,CONSUMERTYPE,SHOWORDER) VALUES ('");
		// The two strings are escaped and quoted, and the two ints are written as bare numeric
		// literals. The argument order differs from the column order in the statement.
		sql.append(StringTool.escapeSql(limitid)).append("','").append(StringTool.escapeSql(parameters)).append("',").append(consumertype).append(",").append(showorder).append(")");
		return sql.toString();
	}

}
