/*
 * Writes to-do rows (JXD7_XT_WAITDO) and done rows (JXD7_XT_HAVEDO) for workflow tasks and counts
 * a user's to-dos, all against the "defaultds" data source. saveWaitDo and saveHaveDo read the
 * DataModify flag carried by the WaitDo or HaveDo. They build either an INSERT of all fields or a
 * DELETE keyed on the most specific identifier that is not null. Free-text values are quoted
 * through esc, which doubles single quotes. Each method logs an SQLException together with the SQL
 * it ran and rethrows it, so callers still see the failure.
 */
package com.dormetia.pms.platform.workflow.dao;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DataSource;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.workflow.service.HaveDo;
import com.dormetia.pms.platform.workflow.service.WaitDo;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class WaitDoDao extends BaseDao
{
	static private org.apache.log4j.Logger daoLogger = Logger
			.getLogger("WaitDoDao");

	static public WaitDoDao createInstance()
	{
		return (WaitDoDao) createInstance(WaitDoDao.class, "defaultds");
	}

	public void saveWaitDo(WaitDo waitDo) throws Exception
	{
		StringBuffer sqlBuffer = new StringBuffer();
		DataModify modify = waitDo.getModify();

		if (DataModify.NEW.equals(modify))
		{
			sqlBuffer
					.append(
							"INSERT INTO [S].JXD7_XT_WAITDO(WAITDOID,OPERID,OPERNAME,OPERURL,")
					.append(
							"SENDER,RECEIVERTYPE,RECEIVER,RESLIMIT,SENDTIME,"
									+ "OPERCONTENT,OPENTYPE,MODULEID,OPER1,OPER2,OPER3)");
			sqlBuffer.append(" VALUES ('").append(esc(waitDo.getId())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getOperId())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getOperName())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getOperUrl())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getSender())).append("'");
			// Receiver type is appended without quotes, as a numeric column value.
			sqlBuffer.append(",").append(waitDo.getReceiverType()).append("");
			sqlBuffer.append(",'").append(esc(waitDo.getReceiver())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getResLimit())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getSendTime())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getOperContent())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getOpenType())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getModuleId())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getOper1())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getOper2())).append("'");
			sqlBuffer.append(",'").append(esc(waitDo.getOper3())).append("')");
		} else if (DataModify.DELETE.equals(modify))
		{
			String waitDoId = waitDo.getId();
			String operId = waitDo.getOperId();
			String userId = waitDo.getReceiver();

			// Delete keys are tried from narrowest to widest: the to-do id alone, then task id
			// with receiver, then task id alone; with id null, operId A and receiver u1 the result
			// is WHERE OPERID='A' AND RECEIVER='u1'. When both id and operId are null, no
			// statement text is appended.
			if (waitDoId != null)
			{
				sqlBuffer
						.append("DELETE FROM [S].JXD7_XT_WAITDO WHERE WAITDOID='")
						.append(waitDoId).append("'");
			} else if (operId != null && userId != null)
			{// 根据任务id和审批人删除
				sqlBuffer
						.append("DELETE FROM [S].JXD7_XT_WAITDO WHERE OPERID='")
						.append(operId).append("'");
				sqlBuffer.append(" AND RECEIVER='").append(esc(userId)).append("'");
			} else if (operId != null)
			{
				sqlBuffer
						.append("DELETE FROM [S].JXD7_XT_WAITDO WHERE OPERID='")
						.append(operId).append("'");
			}
		} else if (DataModify.DELETEOTHER.equals(modify))
		{
			String operId = waitDo.getOperId();
			String userId = waitDo.getReceiver();

			// Deletes every to-do for the task except the given receiver's: for task A and
			// receiver u1, the rows of u2 and u3 on A are removed and u1's row stays.
			sqlBuffer.append("DELETE FROM [S].JXD7_XT_WAITDO WHERE OPERID='")
					.append(operId).append("'");
			sqlBuffer.append(" AND RECEIVER<>'").append(esc(userId)).append("'");
		}

		String sql = sqlBuffer.toString();
		try
		{
			DbOper.executeNonQuery("defaultds", sql);
		} catch (SQLException exp)
		{
			daoLogger.error("保存待办失败,错误为:" + exp.getMessage() + "\nsql为：" + sql);
			// Only SQLException is caught; it is logged with the statement and rethrown unchanged,
			// while other exceptions pass up without this log entry.
			throw exp;
		}
	}

	public void saveHaveDo(HaveDo haveDo) throws Exception
	{
		DataModify modify = haveDo.getModify();
		StringBuffer sqlBuffer = new StringBuffer();

		if (DataModify.NEW.equals(modify))
		{
			sqlBuffer
					.append(
							"INSERT INTO [S].JXD7_XT_HAVEDO(HAVEDOID,OPERID,OPERNAME,OPERURL,OPERATOR,")
					.append("OPERSTART,OPEREND,OPERCONTENT,OPENTYPE)");
			sqlBuffer.append(" VALUES ('").append(esc(haveDo.getId())).append("'");
			sqlBuffer.append(",'").append(esc(haveDo.getOperId())).append("'");
			sqlBuffer.append(",'").append(esc(haveDo.getOperName())).append("'");
			sqlBuffer.append(",'").append(esc(haveDo.getOperUrl())).append("'");
			sqlBuffer.append(",'").append(esc(haveDo.getOperator())).append("'");
			// Start and end times are formatted by DateTool.formatDateTime and quoted directly,
			// without passing through esc.
			sqlBuffer.append(",'").append(
					DateTool.formatDateTime(haveDo.getOperStart())).append("'");
			sqlBuffer.append(",'").append(
					DateTool.formatDateTime(haveDo.getOperEnd())).append("'");
			sqlBuffer.append(",'").append(esc(haveDo.getOperContent())).append("'");
			sqlBuffer.append(",'").append(esc(haveDo.getOpenType())).append("')");
		} else if (DataModify.DELETE.equals(modify))
		{
			String haveDoId = haveDo.getId();
			String operId = haveDo.getOperId();

			// Uses the same precedence as to-do deletion: HAVEDOID first, otherwise OPERID.
			if (haveDoId != null)
			{
				sqlBuffer
						.append("DELETE FROM [S].JXD7_XT_HAVEDO WHERE HAVEDOID='")
						.append(haveDoId).append("'");
			} else if (operId != null)
			{
				sqlBuffer
						.append("DELETE FROM [S].JXD7_XT_HAVEDO WHERE OPERID='")
						.append(operId).append("'");
			}
		}

		String sql = sqlBuffer.toString();
		try
		{
			DbOper.executeNonQuery("defaultds", sql);
		} catch (SQLException exp)
		{
			daoLogger.error("保存已办失败,错误为:" + exp.getMessage() + "\nsql为："
					+ sql);
			throw exp;
		}
	}

	private static String esc(Object value)
	{
		// String.valueOf turns null into the text null, so a missing field is stored as the quoted
		// word null rather than SQL NULL; each single quote is doubled, so it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	public int countWaitDo(String userId) throws Exception
	{
		StringBuffer sqlBuffer = new StringBuffer();

		sqlBuffer.append("SELECT COUNT(1) FROM [S].JXD7_XT_WAITDO ");
		DataSource dataSource = DataSource.getDataSource();
		// When the data source type is named sql, the SQL Server table hint WITH(NOLOCK) is added,
		// so the count reads without shared locks and may include uncommitted rows.
		if ("sql".equalsIgnoreCase(dataSource.getDbType().getName()))
		{
			sqlBuffer.append(" WITH(NOLOCK) ");
		}
		sqlBuffer.append(" WHERE (RECEIVERTYPE=0 AND RECEIVER = '").append(
				esc(userId)).append("')");

		String sql = sqlBuffer.toString();
		try
		{
			Object r = DbOper.executeQueryObject("defaultds", sql);

			// A null scalar result counts as zero; otherwise the value is parsed from its text,
			// which works for an Integer, a Long or any result that prints as a plain integer.
			if (r == null)
			{
				return 0;
			} else
			{
				return Integer.parseInt(r.toString());
			}
		} catch (SQLException exp)
		{
			daoLogger.error("获取待办数量失败,错误为:" + exp.getMessage() + "\nsql为："
					+ sql);
			throw exp;
		}
	}
}
