/*
 * Reads one user's id, name and job number from JXD7_XT_USER, and writes or deletes rows of
 * JXD7_WF_WECHARTWAITDO from a FlowWaitDoBo, all on the "defaultds" data source. getReceiver
 * narrows the user lookup with an optional extra SQL condition, while save chooses an INSERT or a
 * DELETE from the bo's DataModify flag. Both log an SQLException with the SQL text and rethrow it.
 */
package com.dormetia.pms.platform.workflow.dao;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.workflow.bo.FlowWaitDoBo;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class WeChartwaitDoDao extends BaseDao
{
	static private org.apache.log4j.Logger daoLogger = Logger
			.getLogger("WeChartwaitDoDao");

	static public WeChartwaitDoDao createInstance()
	{
		return (WeChartwaitDoDao) createInstance(WeChartwaitDoDao.class,
				"defaultds");
	}

	/**
	 * 
	 * 方法详细描述 : 得到微信接收人
	 * 
	 * @param receiver
	 *            - 接受者id
	 * @param sqlLimit
	 *            - 限制条件
	 * @return 接收人信息(userid, username, jobnumber)
	 * @throws SQLException
	 */
	public Map<String, String> getReceiver(String receiver, String sqlLimit)
			throws SQLException
	{
		Map<String, String> userMap = new HashMap();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer
				.append(
						"SELECT U.USERID,U.USERNAME,U.JOBNUMBER FROM [S].JXD7_XT_USER U WHERE USERID = '")
				.append(StringTool.escapeSql(receiver)).append("'");
		// A null or empty limit adds nothing; otherwise the text is appended after AND as raw SQL,
		// so a limit of STATUS=1 gives WHERE USERID = 'x' AND STATUS=1.
		if (sqlLimit != null && !"".equals(sqlLimit))
		{
			sqlBuffer.append(" AND ").append(sqlLimit);
		}
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sqlBuffer.toString());
			// Each row overwrites the same three keys, so with several rows the last one wins;
			// with no row the map is returned empty rather than null.
			while (rs.next())
			{
				userMap.put("userid", rs.getString("USERID"));
				userMap.put("username", rs.getString("USERNAME"));
				userMap.put("jobnumber", rs.getString("JOBNUMBER"));
			}
			return userMap;
		} catch (SQLException e)
		{
			daoLogger.error("读取微信接收人错误,错误的Sql语句为：\n"
					+ sqlBuffer.toString() + "\n WeChartwaitDoDao.getReceiver错误信息："
					+ e.getMessage());
			throw e;
		}
	}

	/**
	 * 保存待办数据
	 * 
	 * @param flowWaitDoBo
	 * @throws SQLException
	 */
	public void save(FlowWaitDoBo flowWaitDoBo) throws SQLException
	{

		StringBuffer sqlBuffer = new StringBuffer();
		DataModify modify = flowWaitDoBo.getModify();

		// 新增信息
		if (DataModify.NEW.equals(modify))
		{
			// Title, content and receiver are escaped; node instance id and receiver type are
			// appended unquoted as numbers, and the remaining values are quoted as given.
			sqlBuffer
					.append("INSERT INTO [S].JXD7_WF_WECHARTWAITDO ")
					.append(
							"(SHEETID,FLOWID,TITLE,CONTENT,SENDERID,SENDERNAME,SENDERTIME,FLOWINSTANCEID,")
					.append("NODEINSTANCEID,RECEIVER,RECEIVERTYPE,URL)")
					.append(" VALUES ('").append(
							flowWaitDoBo.getSheetid()).append("'")
					.append(",'").append(flowWaitDoBo.getFlowId()).append("'")
					.append(",'").append(StringTool.escapeSql(flowWaitDoBo.getTitle())).append("'")
					.append(",'").append(StringTool.escapeSql(flowWaitDoBo.getContent())).append("'")
					.append(",'").append(flowWaitDoBo.getSenderId()).append(
							"'").append(",'").append(
							flowWaitDoBo.getSenderName()).append("'").append(
							",'").append(flowWaitDoBo.getSenderTime())
					.append("'").append(",'").append(
							flowWaitDoBo.getFlowInstanceId())
					.append("'").append(",").append(
							flowWaitDoBo.getNodeInstanceId())
					.append("").append(",'").append(
							StringTool.escapeSql(flowWaitDoBo.getReceiver()))
					.append("'").append(",").append(
							flowWaitDoBo.getReceiverType())
					.append("").append(",'").append(flowWaitDoBo.getUrl())
					.append("')");
		}// 删除信息(删除单个)
		else if (DataModify.DELETE.equals(modify))
		{
			String sheetid = flowWaitDoBo.getSheetid();
			String flowInstanceId = flowWaitDoBo.getFlowInstanceId();
			Integer nodeInstanceId = flowWaitDoBo.getNodeInstanceId();
			String receiver = flowWaitDoBo.getReceiver();
			// Delete keys go from narrowest to widest: sheet id alone, then flow instance with
			// node instance and receiver, then flow instance with node instance. With sheet id
			// null, flow instance F, node 5 and no receiver, every row of node 5 in F is deleted.
			// With no sheet id and a missing flow or node id, nothing is appended.
			if (sheetid != null)
			{
				sqlBuffer
						.append(
								"DELETE FROM [S].JXD7_WF_WECHARTWAITDO WHERE SHEETID = '")
						.append(sheetid).append("'");
			}// 删除信息(删除节点中指定接收人)
			else if (flowInstanceId != null && nodeInstanceId != null
					&& receiver != null)
			{
				// Removes only the given receiver's row for that node and leaves the node's other
				// receivers in place.
				sqlBuffer
						.append(
								"DELETE FROM [S].JXD7_WF_WECHARTWAITDO WHERE FLOWINSTANCEID = '")
						.append(flowInstanceId).append("'")
						.append(" AND NODEINSTANCEID = ").append(
								nodeInstanceId).append("").append(
								" AND RECEIVER='").append(receiver).append("'");
			}// 删除信息(删除节点)
			else if (flowInstanceId != null && nodeInstanceId != null)
			{
				sqlBuffer
						.append(
								"DELETE FROM [S].JXD7_WF_WECHARTWAITDO WHERE FLOWINSTANCEID = '")
						.append(flowInstanceId).append("'")
						.append(" AND NODEINSTANCEID = ").append(
								nodeInstanceId).append("");
			}
		}

		String sql = sqlBuffer.toString();
		try
		{
			DbOper.executeNonQuery("defaultds", sql);

		} catch (SQLException exp)
		{

			daoLogger.error("保存微信待办失败,错误为:" + exp.getMessage() + "\nsql为："
					+ sql);
			throw exp;
		}
	}
}
