/*
 * Holds one scan-login record with every field kept as a String. createEntity builds a new record
 * with an upper-case random UUID, a formatted creation time and two deadlines in epoch
 * milliseconds, and ScanDao fills records from table rows through the setters.
 */
package com.garrafen.scan.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ScanEntity{


	private String uuid;
	private String loginerCode ;
	private String createTime;
	private String limitTime;
	private String existTime;
	
	public static ScanEntity createEntity(){
		ScanEntity po = new ScanEntity() ;
		po.uuid = UUID.randomUUID().toString().toUpperCase();
		Calendar time = Calendar.getInstance();
		Date date = time.getTime();
		// A new formatter is made on each call rather than shared.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss");
		po.createTime = f.format(date);
		time.add(Calendar.MINUTE, 5);
		//5分钟后登录的话,这个二维码就失效.
		po.limitTime = time.getTimeInMillis()+"";
		// The same Calendar is advanced again, so the added hour counts from the limit: existTime
		// is T+3900000, 65 minutes after creation.
		time.add(Calendar.HOUR, 1);
		//再过1个小时这个二维码缓存记录清除.
		po.existTime = time.getTimeInMillis()+"";
		return po ;
		
	}
	
	public ScanEntity(){}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getLoginerCode() {
		return loginerCode;
	}
	public void setLoginerCode(String loginerCode) {
		this.loginerCode = loginerCode;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLimitTime() {
		return limitTime;
	}
	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}
	public String getExistTime() {
		return existTime;
	}
	public void setExistTime(String existTime) {
		this.existTime = existTime;
	}
	
	
}
