/*
 * Keeps the timer table JXD7_WF_TIMER in step with FlowTimerMethodBean objects on the "defaultds"
 * data source. Its statements let a caller count down every timer's current cycle, fetch timers
 * whose countdown has reached zero or below while runs remain, and drop timers with no runs left.
 * FlowTimerMethodSave inserts, updates or deletes one timer, chosen by a DataModify flag. Database
 * failures are logged and swallowed: the query returns null, the save returns false and the other
 * methods return normally.
 */
package com.dormetia.pms.platform.workflow.dao;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.workflow.model.FlowTimerMethodBean;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class FlowTimerDao extends BaseDao
{

	static private Logger daoLogger = Logger.getLogger(FlowTimerDao.class);

	static public FlowTimerDao createInstance()
	{
		// Binds the instance to the "defaultds" data source name, the same name every statement in
		// this class runs against.
		return (FlowTimerDao) createInstance(FlowTimerDao.class, "defaultds");
	}

	/**
	 * 为所有定时器方法当前周期数-1
	 */
	public void initAllMethodCurCycle()
	{
		StringBuffer sql = new StringBuffer();
		// There is no WHERE clause, so each row is decremented, including rows already at or below
		// zero; a timer at 0 goes to -1 and still matches TIMER_CURCYCLE<=0 in
		// getFlowTimerMethods.
		sql.append("UPDATE [S].JXD7_WF_TIMER SET TIMER_CURCYCLE = TIMER_CURCYCLE-1");

		try
		{
			DbOper.executeNonQuery("defaultds", sql.toString());
		} catch (Exception e)
		{
			daoLogger.error("初始化一遍所有的方法的当前周期数，统一减一的方法出错,错误为:\nsql为："
					+ sql.toString());
			daoLogger.error(e.getMessage());
		}
	}

	/**
	 * 
	 * 方法详细描述 : 获取当前周期数已到0且剩余执行次数大于0的定时器方法
	 * 
	 * @return 定时器方法列表，出错时为null
	 */
	public List getFlowTimerMethods()
	{
		// A row qualifies once its countdown is spent and it still has runs left: TIMER_CURCYCLE 0
		// with TIMER_TIMES 2 qualifies, while TIMER_CURCYCLE 1 or TIMER_TIMES 0 does not.
		String sql = "SELECT TIMER_ID,TIMER_NAME,TIMER_CYCLE,TIMER_CURCYCLE,TIMER_TIMES,TIMER_FUNCTION, TIMER_PARAM FROM [S].JXD7_WF_TIMER WHERE TIMER_CURCYCLE<=0 AND TIMER_TIMES>0";

		RowSet rs;
		List list;
		try
		{
			rs = DbOper.executeQuery("defaultds", sql);
			// The list is created only after the query succeeds, and the catch below replaces it
			// with null, so a caller gets either every qualifying row or null, never a partial
			// list.
			list = new ArrayList();
			while (rs.next())
			{
				FlowTimerMethodBean model = new FlowTimerMethodBean();
				model.setMethodId(rs.getString("TIMER_ID"));
				model.setMethodName(rs.getString("TIMER_NAME"));
				model.setMethodCycle(rs.getInt("TIMER_CYCLE"));
				model.setMethodCurCycle(rs.getInt("TIMER_CURCYCLE"));
				model.setMethodFunction(rs.getString("TIMER_FUNCTION"));
				model.setMethodParam(rs.getString("TIMER_PARAM"));
				list.add(model);
			}
		} catch (Exception e)
		{
			list = null;
			daoLogger.error(e.getMessage());
		}
		return list;
	}

	/**
	 * 删除剩余执行次数不大于0的任务
	 */
	public void delFlowTimerMethod() throws Exception
	{
		// Removes timers whose run count is zero or negative; errors are logged and not rethrown.
		String sql = "DELETE FROM [S].JXD7_WF_TIMER WHERE TIMER_TIMES<=0";

		try
		{
			DbOper.executeNonQuery("defaultds", sql);
		} catch (Exception e)
		{

			daoLogger.error(e.getMessage());
		}
	}

	/**
	 * 
	 * 方法详细描述 :保存定时器方法
	 * 
	 * @param model
	 * @param curDataModify
	 * @return
	 */
	public boolean FlowTimerMethodSave(FlowTimerMethodBean model,
			DataModify curDataModify)
	{
		StringBuffer stringBuffer = new StringBuffer(512);
		// 新增方法
		if (DataModify.NEW.is(curDataModify))
		{
			stringBuffer.append("INSERT INTO [S].JXD7_WF_TIMER");
			stringBuffer.append("(TIMER_ID,TIMER_NAME,TIMER_CYCLE,TIMER_CURCYCLE,");
			stringBuffer.append("TIMER_TIMES,TIMER_FUNCTION,TIMER_PARAM)");
			stringBuffer.append("VALUES(");
			stringBuffer.append("'").append(StringTool.escapeSql(model.getMethodId())).append("',");
			stringBuffer.append("'").append(StringTool.escapeSql(model.getMethodName())).append("',");
			stringBuffer.append("").append(model.getMethodCycle()).append(",");
			stringBuffer.append("").append(model.getMethodCurCycle())
					.append(",");
			stringBuffer.append("").append(model.getMethodTimes()).append(",");
			stringBuffer.append("'").append(StringTool.escapeSql(model.getMethodFunction())).append(
					"',");
			stringBuffer.append("'").append(StringTool.escapeSql(model.getMethodParam())).append("'");
			stringBuffer.append(")");
		}// 删除方法
		else if (DataModify.DELETE.is(curDataModify))
		{
			stringBuffer.append("DELETE FROM [S].JXD7_WF_TIMER");
			// Deletion is keyed only on TIMER_ID; the other bean fields are ignored.
			stringBuffer.append(" WHERE TIMER_ID='")
					.append(StringTool.escapeSql(model.getMethodId())).append("'");
		}
		// 更新方法
		else if (DataModify.MODIFY.is(curDataModify))
		{
			// Every column except TIMER_ID is overwritten from the bean, so the bean must carry
			// the complete timer, not just the changed fields.
			stringBuffer.append("UPDATE  [S].JXD7_WF_TIMER");
			stringBuffer.append(" SET ");
			stringBuffer.append("TIMER_NAME='").append(StringTool.escapeSql(model.getMethodName()))
					.append("',");
			stringBuffer.append("TIMER_CYCLE=").append(
					model.getMethodCycle()).append(",");
			stringBuffer.append("TIMER_CURCYCLE=").append(
					model.getMethodCurCycle()).append(",");
			stringBuffer.append("TIMER_TIMES=").append(
					model.getMethodTimes()).append(",");
			stringBuffer.append("TIMER_FUNCTION='").append(
					StringTool.escapeSql(model.getMethodFunction())).append("',");
			stringBuffer.append("TIMER_PARAM='")
					.append(StringTool.escapeSql(model.getMethodParam())).append("'");
			stringBuffer.append(" WHERE TIMER_ID='")
					.append(StringTool.escapeSql(model.getMethodId())).append("'");
		}

		try
		{

			DbOper.executeNonQuery("defaultds", stringBuffer.toString());

			// The result of executeNonQuery is not examined, so true means only that no exception
			// was raised, not that a row was changed.
			return true;
		} catch (Exception e)
		{

			daoLogger.error(e.getMessage());
			return false;
		}
	}

}
