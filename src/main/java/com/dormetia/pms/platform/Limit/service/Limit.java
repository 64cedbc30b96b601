/*
 * Static helpers that evaluate one permission configuration or several through LimitCtrl. The
 * single-id methods return LimitCtrl's answer directly or unwrap the first element of its result.
 * The array methods skip any id whose length is not 36 and combine the per-id results as a union.
 */
package com.dormetia.pms.platform.Limit.service;

import java.util.ArrayList;
import java.util.List;

public class Limit{
	public static boolean getLimitPolicy(String h_LimitId, String[] h_Parameter){
		LimitCtrl limitCtrl = new LimitCtrl(h_LimitId, h_Parameter);
		return limitCtrl.isInLimit(); 
	}
	public static boolean getLimitPolicy(String[] h_listLimitId, String[] h_Parameter){
		for (int i=0; i<h_listLimitId.length; i++){
			String LimitId = h_listLimitId[i];
			// One granted id is enough, so the loop returns true at the first id that passes; ids
			// of the wrong length count as not granted.
			if (LimitId.length() != 36) continue;
			LimitCtrl limitCtrl = new LimitCtrl(LimitId, h_Parameter);
			boolean bResult = limitCtrl.isInLimit();
			if (bResult) return true; 
		}
		return false;
	}
	public static List getLimitData(String h_LimitId, String[] h_Parameter){
		LimitCtrl limitCtrl = new LimitCtrl(h_LimitId, h_Parameter);
		List listResult = limitCtrl.getLimitData();
		if(listResult == null) return null;
		// Only the first element is read: a String is wrapped in a new one-element list, and
		// anything else is cast to List and returned as is.
		Object Datas = listResult.get(0);
		if(Datas == null) return null;
		if (Datas instanceof String){
			List listReturn = new ArrayList();
			listReturn.add(Datas);
			return listReturn;
		}
		return (List)Datas;
	}
	public static List getLimitData(String[] h_listLimitId, String[] h_Parameter){
		List listReturn = new ArrayList();
		for (int i=0; i<h_listLimitId.length; i++){
			String LimitId = h_listLimitId[i];
			if (LimitId.length() != 36) continue;
			LimitCtrl limitCtrl = new LimitCtrl(LimitId, h_Parameter);
			List listResult = limitCtrl.getLimitData();
			if(listResult == null) continue;
			Object Datas = listResult.get(0);
			if(Datas == null) continue;
			if (Datas instanceof String){
				listReturn.add(Datas);
				continue;
			}
			List listDatas = (List)Datas;
			for (int j=0; j<listDatas.size(); j++){
				Object dataItem = listDatas.get(j);
				// List items are merged without duplicates, while String results above are
				// appended even if already present.
				if(!listReturn.contains(dataItem))	{
					listReturn.add(dataItem);
				}
			}
		}
		if (listReturn.size() <= 0) return null;
		return listReturn;
	}
	public static String getLimitSql(String h_LimitId, String[] h_Parameter){
		LimitCtrl limitCtrl = new LimitCtrl(h_LimitId, h_Parameter);
		List listResult = limitCtrl.getLimitSql();
		if(listResult == null) return null;
		String listSqls = (String)listResult.get(0);
		if(listSqls == null) return null;
		return listSqls;
	}
	public static String getLimitSql(String[] h_listLimitId, String[] h_Parameter){
		String sqlReturn = "";
		for (int i=0; i<h_listLimitId.length; i++){
			String LimitId = h_listLimitId[i];
			if (LimitId.length() != 36) continue;
			LimitCtrl limitCtrl = new LimitCtrl(LimitId, h_Parameter);
			List listResult = limitCtrl.getLimitSql();
			if(listResult == null) continue;
			String listSqls = (String)listResult.get(0);
			if(listSqls == null) continue;
			sqlReturn = sqlReturn + " OR (" + listSqls + ")";
		}
		if(sqlReturn.length() < 5) return null;
		// Each clause is prefixed with " OR (", so results a and b build " OR (a) OR (b)" and
		// substring(3) drops the leading " OR", giving " (a) OR (b)"; an empty result fails the
		// length check and yields null.
		return sqlReturn.substring(3);
	}
}
