/*
 * Reads and writes workflow delegation records in JXD7_WF_DELEGATE, and to-do and done items in
 * JXD7_XT_WAITDO and JXD7_XT_HAVEDO, by building SQL text and running it on the defaultds data
 * source through DbOper. Each method builds one statement. Text values pass through sqlText.
 * Numeric fields such as node instance ids are appended unquoted. Every method catches
 * SQLException, logs the message together with the full SQL, and rethrows the same exception. The
 * only shared state is the static logger.
 */
package com.dormetia.pms.platform.workflow.dao;

import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.workflow.model.FlowDelegateBean;
import com.dormetia.pms.platform.workflow.service.HaveDo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class DelegateDao extends BaseDao
{
	/**
	 * 日志
	 */
	private static Logger daoLogger = Logger.getLogger("DelegateDao");	
	
	/**
	 * 创建一个新的代办对象
	 */
	public static DelegateDao createInstance()
	{
		// Relies on BaseDao.createInstance returning an object of the class passed in, bound to
		// the defaultds data source; otherwise the cast fails.
		return (DelegateDao) createInstance(DelegateDao.class, "defaultds");
	}		
		
	/**
	 * 创建一个新的代办
	 * @param model 代办实体
	 */
	public void createDelegate(FlowDelegateBean model)throws Exception {		
		
		StringBuffer sqlBuffer =  new StringBuffer();
		// The value list below must follow this column order exactly. NODEINSTANCEID and
		// DELEGATETYPE go in without quotes; every other value is a quoted literal.
		sqlBuffer.append("INSERT INTO [S].JXD7_WF_DELEGATE(DELEGATEID,FLOWINSTANCEID,NODEINSTANCEID,OPERATOR,REASON,DELEGATETYPE,DELEGATETO,BACKREASON,CREATETIME)");
		// sqlText returns null for a null value, and StringBuffer.append appends the four
		// characters null for a null String, so a null id is stored as the quoted text 'null'.
		sqlBuffer.append(" VALUES ('").append(sqlText(model.getDelegateId())).append("'");
		sqlBuffer.append(",'").append(sqlText(model.getFlowInstanceId())).append("'");
		sqlBuffer.append(",").append(model.getNodeInstanceId());
		sqlBuffer.append(",'").append(sqlText(model.getOperator())).append("'");
		sqlBuffer.append(",'").append(sqlText(model.getReason())).append("'");
		sqlBuffer.append(",").append(model.getDelegateType());
		sqlBuffer.append(",'").append(sqlText(model.getDelegateTo())).append("'");
		sqlBuffer.append(",'").append(sqlText(model.getBackReason())).append("'");
		// The timestamp is written as a quoted string in DateTool.formatDateTime's format rather
		// than as a bound date parameter.
		sqlBuffer.append(",'").append(DateTool.formatDateTime(model.getCreateTime())).append("')");

		String sql = sqlBuffer.toString();	
		try{			
			DbOper.executeNonQuery("defaultds",sql);				
		}catch(SQLException exp){	
			// Rethrowing the original exception keeps its type and message for the caller; the log
			// line is the only place the failing SQL is recorded.
			daoLogger.error(new StringBuilder("创建一个新的代办失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}		
	}
	
	/**
	 * 是否存在代办
	 */
	public boolean isDelegate(FlowDelegateBean model) throws Exception{
		
		StringBuffer sqlBuffer =  new StringBuffer();
		// An aggregate without GROUP BY returns one row even when nothing matches, so a normal
		// result reaches the count check below.
		sqlBuffer.append("SELECT COUNT(1) AS DELENUM FROM [S].JXD7_WF_DELEGATE WHERE ");
		sqlBuffer.append(" FLOWINSTANCEID='").append(sqlText(model.getFlowInstanceId())).append("'");
		sqlBuffer.append(" AND NODEINSTANCEID=").append(model.getNodeInstanceId());
		sqlBuffer.append(" AND OPERATOR='").append(sqlText(model.getOperator())).append("'");
		
		String sql = sqlBuffer.toString();	
		try{
			RowSet rs = DbOper.executeQuery("defaultds",sql);	
			if(rs.next()){
				// A count of 0 gives false. Any positive count gives true, e.g. 2 when duplicate
				// delegations exist for the same flow, node and operator.
				if(rs.getInt("DELENUM")<=0){
					return false;
				}else{
					return true;
				}
			}	
			else{
				// This is a plain Exception, not an SQLException, so the catch below does not log
				// it.
				throw new Exception("判断是否存在代办出错，数据库无返回结果");
			}			
		}catch(SQLException exp){	
			daoLogger.error(new StringBuilder("判断是否存在代办错误,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}	
	}
	
	/**
	 * 删除待办事项
	 * @param waitDoId 待办编号
	 */
	public void deleteWaitDo(String waitDoId) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer();
		// Deletes only rows whose WAITDOID equals the given id.
		sqlBuffer.append("DELETE FROM [S].JXD7_XT_WAITDO WHERE WAITDOID='").append(sqlText(waitDoId)).append("'");
		
		String sql = sqlBuffer.toString();
		
		try{
			DbOper.executeNonQuery("defaultds",sql);
		}catch(SQLException exp){
			daoLogger.error(new StringBuilder("删除待办失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}
	}
	
	/**
	 * 删除待办事项
	 * @param operId 业务编码
	 * @param userId 接收者
	 */
	public void deleteWaitDo(String operId,String userId) throws Exception {
		
		StringBuffer sqlBuffer = new StringBuffer();
		// Both conditions must hold, so only this receiver's item for the business code is
		// removed; other receivers' items stay.
		sqlBuffer.append("DELETE FROM [S].JXD7_XT_WAITDO WHERE OPERID='").append(sqlText(operId)).append("'");
		sqlBuffer.append(" AND RECEIVER='").append(sqlText(userId)).append("'");
		
		String sql = sqlBuffer.toString();
		
		try{
			DbOper.executeNonQuery("defaultds",sql);
		}catch(SQLException exp){
			daoLogger.error(new StringBuilder("删除待办失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}
	}
	
	/**
	 * 删除其他的待办事项
	 * @param operId 业务编码
	 * @param userId 接收者
	 */
	public void deleteOtherWaitDo(String operId,String userId) throws Exception {
		
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("DELETE FROM [S].JXD7_XT_WAITDO WHERE OPERID='").append(sqlText(operId)).append("'");
		// This is the complement of deleteWaitDo(operId, userId): it keeps userId's item and
		// removes every other receiver's item for the same OPERID. Under SQL comparison rules,
		// rows with a NULL RECEIVER do not match <> and are kept.
		sqlBuffer.append(" AND RECEIVER<>'").append(sqlText(userId)).append("'");
		
		String sql = sqlBuffer.toString();
		
		try{
			DbOper.executeNonQuery("defaultds",sql);
		}catch(SQLException exp){
			daoLogger.error(new StringBuilder("删除待办失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}
	}
	
	/**
	 * 删除一个业务编码的待办事项信息
	 * @param operId 业务编码
	 */
	public void deleteOperWaitDo(String operId) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer();
		// With no receiver condition, every receiver's item for this business code is removed.
		sqlBuffer.append("DELETE FROM [S].JXD7_XT_WAITDO WHERE OPERID='").append(sqlText(operId)).append("'");
		
		String sql = sqlBuffer.toString();
		
		try{
			DbOper.executeNonQuery("defaultds",sql);
		}catch(SQLException exp){
			daoLogger.error(new StringBuilder("删除指定业务编码的待办失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}
	}
	
	/**
	 * 保存已办信息
	 * @param haveDo 已办对象
	 */
	public void saveHaveDo(HaveDo haveDo) throws Exception {
		StringBuffer sqlBuffer = new StringBuffer();
		// Eight columns take eight values. OPERSTART and OPEREND are formatted by DateTool; the
		// rest are quoted text.
		sqlBuffer.append("INSERT INTO [S].JXD7_XT_HAVEDO(HAVEDOID,OPERID,OPERNAME,OPERURL,OPERATOR,OPERSTART,OPEREND,OPERCONTENT)");
		sqlBuffer.append(" VALUES ('").append(sqlText(haveDo.getId())).append("'");
		sqlBuffer.append(",'").append(sqlText(haveDo.getOperId())).append("'");
		sqlBuffer.append(",'").append(sqlText(haveDo.getOperName())).append("'");
		sqlBuffer.append(",'").append(sqlText(haveDo.getOperUrl())).append("'");
		sqlBuffer.append(",'").append(sqlText(haveDo.getOperator())).append("'");
		sqlBuffer.append(",'").append(DateTool.formatDateTime(haveDo.getOperStart())).append("'");
		sqlBuffer.append(",'").append(DateTool.formatDateTime(haveDo.getOperEnd())).append("'");
		sqlBuffer.append(",'").append(sqlText(haveDo.getOperContent())).append("')");
		
		String sql = sqlBuffer.toString();
		try{
			DbOper.executeNonQuery("defaultds",sql);
		}catch(SQLException exp){
			daoLogger.error(new StringBuilder("保存已办失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}
	}
	
	/**
	 * 删除已办信息
	 * @param haveDoId 已办编号
	 */
	public void deleteHaveDo(String haveDoId) throws Exception {
		
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("DELETE FROM [S].JXD7_XT_HAVEDO WHERE HAVEDOID='").append(sqlText(haveDoId)).append("'");
		
		String sql = sqlBuffer.toString();
		try{
			DbOper.executeNonQuery("defaultds",sql);
		}catch(SQLException exp){
			daoLogger.error(new StringBuilder("删除已办失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}
	}
	
	/**
	 * 删除一个业务编码的已办事项信息
	 * @param operId 业务编码
	 * @throws Exception
	 */
	public void deleteOperHaveDo(String operId) throws Exception {
		
		StringBuffer sqlBuffer = new StringBuffer();
		// Removes all done records for the business code regardless of operator.
		sqlBuffer.append("DELETE FROM [S].JXD7_XT_HAVEDO WHERE OPERID='").append(sqlText(operId)).append("'");
		
		String sql = sqlBuffer.toString();
		
		try{
			DbOper.executeNonQuery("defaultds",sql);
		}catch(SQLException exp){
			daoLogger.error(new StringBuilder("删除指定业务编码的已办失败,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());	
			throw exp;
		}
	}
	
	/**
	 * 获取代办信息
	 * @param flowInstanceId 流程实例编号
	 * @param nodeInstanceId 节点实例编号
	 * @throws SQLException
	 */
	public List<Map<String,String>> getDelegateInfo(String flowInstanceId,int nodeInstanceId) throws SQLException{
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		// Ascending CREATETIME puts the earliest delegation first, so the list follows the order
		// in which the work was handed on.
		String sql = new StringBuilder("SELECT OPERATOR,DELEGATETO FROM [S].JXD7_WF_DELEGATE WHERE FLOWINSTANCEID = '")
		.append(sqlText(flowInstanceId))
		.append("' AND NODEINSTANCEID = ").append(nodeInstanceId)
		.append(" ORDER BY CREATETIME ASC")
		.toString();
		try{
			RowSet rs = DbOper.executeQuery("defaultds",sql);
			while(rs.next()){
				// Each row becomes a map with the lowercase keys operator and delegateto. No
				// matching rows yields an empty list, not null.
				Map<String,String> map = new HashMap<String,String>();
				map.put("operator", rs.getString("OPERATOR"));
				map.put("delegateto", rs.getString("DELEGATETO"));
				list.add(map);
			}
		}catch (SQLException exp) {
			daoLogger.error(new StringBuilder("获取代办信息错误,错误为:").append(exp.getMessage()).append("\nsql为：").append(sql).toString());
			throw exp;
		}
		return list;
	}
	
	/**
	 * 转换为SQL字符串常量中的文本
	 */
	private static String sqlText(Object value) {
		// Doubles every single quote so the value fits inside a '...' literal, e.g. O'Neil becomes
		// O''Neil. Non-strings are converted with toString, and null stays null.
		return value == null ? null : value.toString().replace("'", "''");
	}
}
