/*
 * Builds SQL text for inserting and deleting rows in JXD7_XT_MESSAGE without running it; callers
 * execute the returned strings. Array methods emit one statement per element into a List, and each
 * single-value overload wraps its argument in a one-element array and returns element 0. Values
 * set inside quoted literals pass through escape, while getDelMessageSql appends its filter text
 * as given.
 */
package com.dormetia.pms.platform.message.sql;

import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息模块的数据库访问操作，把信息模块所有的数据库操作写在该类中
 */

public class MessageSql {
	/**
	 * 得到保存信息的SQL语句，发送者取当前系统用户
	 * @param receiver,String[]类型的接受者集合
	 * @param contents,String类型的发送内容
	 * @param url,String类型的连接路径
	 * @param operationid，String类型的业务名称
	 * @return List 返回SQL语句的集合
	 */
	public List getSaveMessageSql(String[] receiver,String contents,String url,String operationid){
		// Read once before the loop, so all statements from one call share send time and sender,
		// and only SHEETID differs.
		String sendTime=DateTool.getCurrentDate("");
		User user = User.getCurrentUser();
		// With no current user a new User is used so getId can be called; the sender is whatever
		// that new object reports.
		if (user==null) user= new User();
		String sender=user.getId();
		List sqls=new ArrayList();
		StringBuffer sql=new StringBuffer();

		// Example: receivers {"a","b"} give two INSERTs, each with its own Guid.create() value; an
		// empty array gives an empty list.
		for(int i=0;i<receiver.length;i++){
			sql.append("INSERT INTO JXD7_XT_MESSAGE(RECEIVER,CONTENTS,URL,OPERATIONID,SHEETID,SENDER,SENDTIME) VALUES('");
			// escape returns null for null, and StringBuffer then appends the text null inside the
			// quotes.
			sql.append(escape(receiver[i])).append("','");
			sql.append(escape(contents)).append("','");
			sql.append(escape(url)).append("','");
			sql.append(escape(operationid)).append("','");
			sql.append(Guid.create()).append("','");
			sql.append(sender).append("','");
			sql.append(sendTime).append("')");
			sqls.add(sql.toString());
			// Clearing the buffer keeps statements apart; without it each entry would also hold
			// every earlier statement.
			sql.setLength(0);
		}
		return sqls;
	}

	public String getSaveMessageSql(String receiver,String contents,String url,String operationid){
			String[] receivers = new String[1];
			receivers[0] =receiver;
		  // toString is needed because the raw List returns Object.
		  return this.getSaveMessageSql(receivers,contents,url,operationid).get(0).toString();
	}

	/**
	 * 得到根据信息接受者删除信息的SQL语句
	 * @param receiver，String[]类型的接受者集合
	 * @return List 返回SQL语句集合
	 */
	 public List getDelMessageByReceiverSql(String[] receiver){
		List sqls=new ArrayList();
		StringBuffer sql=new StringBuffer();
		for(int i=0;i<receiver.length;i++){
			sql.append("DELETE FROM  JXD7_XT_MESSAGE WHERE RECEIVER = '");
			sql.append(escape(receiver[i])).append("'");
			sqls.add(sql.toString());
			sql.setLength(0);
		}
		return sqls;
	 }
 	 public String getDelMessageByReceiverSql(String receiver){
			String[] receivers = new String[1];
			receivers[0] = receiver;
		  return this.getDelMessageByReceiverSql(receivers).get(0).toString();
	}
	 /**
	 * 得到SQL语句，以根据主键ID删除信息
	 * @param id，String[]类型的信息ID
	 * @return List 返回SQL语句集合
	 */
	 public List getDelMessageByIdSql(String[] id){
		List sqls=new ArrayList();
		StringBuffer sql=new StringBuffer();
		for(int i=0;i<id.length;i++){
			sql.append("DELETE FROM  JXD7_XT_MESSAGE WHERE SHEETID = '");
			sql.append(escape(id[i])).append("'");
			sqls.add(sql.toString());
			sql.setLength(0);
		}
		return sqls;
	 }
	 public String getDelMessageByIdSql(String id){
		String[] ids = new String[1];
			ids[0] = id;
		  return this.getDelMessageByIdSql(ids).get(0).toString();
	}
	 /**
	  * 得到删除信息的SQL语句
	  * @param operationid，String[]类型的业务ID集合
	  * @return List 返回SQL语句集合
	  */
	 public List getDelMessageByOperatIDSql(String[] operationid){
		List sqls=new ArrayList();
		StringBuffer sql=new StringBuffer();
		for(int i=0;i<operationid.length;i++){
			sql.append("DELETE FROM  JXD7_XT_MESSAGE WHERE OPERATIONID = '");
			sql.append(escape(operationid[i])).append("'");
			sqls.add(sql.toString());
			sql.setLength(0);
		}
		return sqls;
	 }
	 public String getDelMessageByOperatIDSql(String operationid){
		String[] operationids = new String[1];
			operationids[0] = operationid;
		  return this.getDelMessageByOperatIDSql(operationids).get(0).toString();
	}
	/**
	 * 得到删除信息的SQL语句，根据过滤
	 * @param filt，String类型的过滤
	 * @return String 返回SQL语句
	 */
	 public String getDelMessageSql(String filt){
		StringBuffer sql=new StringBuffer();
	    sql.append("DELETE FROM  JXD7_XT_MESSAGE WHERE ");
		sql.append(filt);
		return sql.toString();
	 }

	 // 转义SQL字符串字面量中的单引号
	 private static String escape(String value){
		if(value==null) return null;
		// Example: O'Neil becomes O''Neil, which SQL reads as one quote inside a literal.
		return value.replace("'","''");
	 }
}
