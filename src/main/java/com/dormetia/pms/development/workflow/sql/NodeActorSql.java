/*
 * Builds SQL text for the jxd7_wf_actor table, which holds the actor data of workflow nodes. The
 * three methods cover reading the actor data of one flow node, finding every node whose actordata
 * holds a given actor id and type, and updating the actor data of one node. None of them runs SQL;
 * callers get a plain string. The node id is parsed to int, so a non-numeric flownodeid throws
 * NumberFormatException before any text is built.
 */
package com.dormetia.pms.development.workflow.sql;

import com.dormetia.pms.platform.tool.StringTool;

public class NodeActorSql 
{
	//获取实际处理人
	public String getSelectNodeActorSql(String flowid,String flownodeid)
	{
		// Parsing first lets the node id go into the SQL unquoted, as a number.
		int nodeid = Integer.parseInt(flownodeid);
		StringBuffer sql = new StringBuffer();
		sql.append("select actordata from jxd7_wf_actor where flowid = '");
		sql.append(StringTool.escapeSql(flowid));
		sql.append("' and flownodeid = ");
		sql.append(nodeid);
		return sql.toString();
	}
	//获取节点权限
	public String getSelectActorNodeSql(String actorid,String actorType)
	{
		StringBuffer sql = new StringBuffer();
		// The LIKE pattern matches the quoted pair "actorid","actorType" anywhere in actordata;
		// for example actorid u1 and type 2 give like '%"u1","2"%'.
		sql.append("select flowid,flownodeid,actordata from jxd7_wf_actor where actordata like '%");
		sql.append("\"");
		sql.append(StringTool.escapeSql(actorid));
		sql.append("\"");
		sql.append(",");
		sql.append("\"");
		sql.append(StringTool.escapeSql(actorType));
		sql.append("\"");
		sql.append("%'");
		return sql.toString();
	}
	//更新节点权限
	public String getActorNodeUpdateSql(String flowid,String flownodeid,String actordata)
	{
		StringBuffer sql = new StringBuffer();
		sql.append("update jxd7_wf_actor set actordata = '");
		sql.append(actordata);
		sql.append("' where flowid = '");
		sql.append(StringTool.escapeSql(flowid));
		sql.append("' and flownodeid = ");
		// The node id is parsed the same way as in the select, so it goes in unquoted and a bad
		// value throws here.
		sql.append(Integer.parseInt(flownodeid));
		return sql.toString();
	}

}
