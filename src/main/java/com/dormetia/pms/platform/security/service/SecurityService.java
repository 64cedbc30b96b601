/*
 * Looks up whitelist entries and whitelist rules by key. Lists are cached in the shared Cache in
 * normal mode and in local static maps in debug mode, and SecurityDao fills any miss. Eviction
 * turns a sheetId into its bean's composite key and then drops cached data. Fixed pattern and form
 * ids send delete, edit and after-save calls to whitelist handling or rule handling. The other
 * methods pass through to the DAO for saves, logs and existence checks.
 */
package com.dormetia.pms.platform.security.service;

import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.cacheMonitor.service.CacheMonitor;
import com.dormetia.pms.platform.security.dao.SecurityDao;
import com.dormetia.pms.platform.security.model.WhitRuleList;
import com.dormetia.pms.platform.security.model.WhiteBean;
import com.dormetia.pms.platform.security.model.WhiteList;
import com.dormetia.pms.platform.security.model.WhiteRuleBean;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityService {

	/**
	 * Set once in the static block below. If Factory.getDao throws, the error is only printed and
	 * dao stays null.
	 */
	protected static SecurityDao dao;
	/**
	 * This map and the one below are used only when Global.isDebug() is true, in place of Cache.
	 */
	private static Map<String,List<WhiteRuleBean>> whiteRuleMap = new HashMap<String,List<WhiteRuleBean>>();
	private static Map<String,List<WhiteBean>>	   whiteMap     = new HashMap<String,List<WhiteBean>>();

	static {
		try {
			dao = (SecurityDao) Factory.getDao(SecurityDao.class);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据key,获取WhiteList
	 * @param key
	 * @return
	 */
	public static List<WhiteBean>  getWhiteByKey(String key){
		// Replaced by whatever the cache or DAO returns, so the result is null when the DAO
		// returns null.
		List<WhiteBean> value = new ArrayList<WhiteBean>();
		if(!Global.isDebug()){
			WhiteList whiteList =Cache.getWhiteListCache(key);
			if(whiteList==null){
				// The second lookup under the Cache.instance lock means only one thread loads a
				// missing key. Null or empty DAO results are never cached, so such keys reach the
				// DAO on every call.
				synchronized(Cache.instance){
					whiteList = Cache.getWhiteListCache(key);
					if(whiteList==null){
						whiteList = new WhiteList();
						value = dao.getWhiteByKey(key);
						if(value!=null&&value.size()>0){
							whiteList.setWhiteListCache(value);
							Cache.setWhiteListCache(key, whiteList);
						}
					}else{
						value = whiteList.getWhiteListCache();
					}
				}
			}else {
					value = whiteList.getWhiteListCache();
			}
		}
		else{
		   // Debug path: a miss loads from the DAO and keeps the list only if it is non-empty.
		   value = whiteMap.get(key);
		   if(value == null){
			   value = dao.getWhiteByKey(key);
			   if(value!=null && value.size()>0){
		    	   whiteMap.put(key, value);
		       }
		       }
	        }
		
		return value ; 
	}
	/**
	 * 删除白名单缓存
	 * @param key
	 */
	public static void removeWhiteByKey(String key){
		
		// In normal mode the key is ignored. The whole whitelist cache is cleared, and its
		// "whiteList" entry is removed from CacheMonitor.cacheDetailMap. Debug mode drops only
		// this key.
		if(!Global.isDebug()){
			Cache.getWhiteListCache().clear();
			CacheMonitor.cacheDetailMap.remove("whiteList");
		}
		else
			whiteMap.remove(key);
		
	}
	/**
	 * 根据sheetId删除WhiteList 缓存
	 * @param sheetId
	 */
	public static void removeWhiteById(String sheetId) {
		
		// Reads the entry from the DAO by sheetId to rebuild the key that the list was cached
		// under.
		WhiteBean bean =getWhiteById(sheetId);
		String key = bean.getKey();
		removeWhiteByKey(key);
	}

	/**
	 * 从缓存或数据库中获取WhiteRuleBean
	 * @param key
	 * @return
	 */
	public static List<WhiteRuleBean>  getWhiteRuleByKey(String key){
		// Uses the same two-mode, double-checked caching as getWhiteByKey, applied to rule lists.
		List<WhiteRuleBean> value = new ArrayList<WhiteRuleBean>();
		if(!Global.isDebug()){
			WhitRuleList whiteRuleList =Cache.getWhiteRuleListCache(key);
			if(whiteRuleList==null){
				synchronized(Cache.instance){
					whiteRuleList = Cache.getWhiteRuleListCache(key);
					if(whiteRuleList==null){
						whiteRuleList = new WhitRuleList();
						value = dao.getWhiteRuleByKey(key);
						if(value!=null&&value.size()>0){
							whiteRuleList.setWhiteRuleListCache(value);
							Cache.setWhiteRuleListCache(key, whiteRuleList);
						}
					}else{
						value = whiteRuleList.getWhiteRuleListCache();
					}
				}
			}else {
					value = whiteRuleList.getWhiteRuleListCache();
			}
		}
		else{
		   value = whiteRuleMap.get(key);
		   if(value == null){
			   value = dao.getWhiteRuleByKey(key);
			   if(value!=null && value.size()>0){
		    	   whiteRuleMap.put(key, value);
		       }
		       }
	        }
		return value ; 
	}
	/**
	 * 删除白名单规则缓存
	 * @param key
	 */
	public static void removeWhiteRuleByKey(String key){
		// Like removeWhiteByKey: normal mode clears every cached rule list and the "whiteRuleList"
		// monitor entry, and debug mode removes only this key.
		if(!Global.isDebug()){
			Cache.getWhiteRuleListCache().clear();
			CacheMonitor.cacheDetailMap.remove("whiteRuleList");
		}
		else
			whiteRuleMap.remove(key);
	}
	
	/**
	 * 根据sheetId删除WhiteRule 缓存
	 * @param sheetId
	 */
	public static void removeWhiteRuleById(String sheetId) {
		
		// The key comes from WhiteRuleBean.getKey, i.e. url, paramName and otherParams joined by
		// "@JXD@".
		WhiteRuleBean whiteRuleBean =getWhiteRuleById(sheetId);
		String key = whiteRuleBean.getKey();
		removeWhiteRuleByKey(key);
	}


	/**
	 * 保存请求实例
	 * @param url
	 * @param paramName
	 * @param value
	 * @param otherParams
	 * @return
	 */
	public static String saveReqIns(String url,String paramName ,String value,String otherParams){
		 return dao.saveReqIns(url, paramName, value, otherParams);
	}
	/**
	 * 保存白名单日志
	 * @param url
	 * @param paramName
	 * @param value
	 * @param otherParams
	 * @param referer
	 * @param interceptInsRule
	 * @param interceptType
	 */
	public static void saveWhiteLog(String url,String paramName ,String value,String otherParams,String referer,String interceptInsRule,String interceptType){		
	        dao.saveWhiteLog(url,paramName,value, otherParams,referer, interceptInsRule,interceptType);
	}
	/**
	 * 获取other的参数
	 * @param paramMap
	 * @return
	 */
	public static String getOtherParam(Map<String,String> paramMap){
		// Appends the values of "_c", "_m", "_p=" and "_f=" in that fixed order, each followed by
		// ";". For example {_c:"A", _f=:"B"} gives "A;B;". An empty map gives "".
		final StringBuffer param = new StringBuffer(128);
		int size = paramMap.size();
		if(size>0)
		{
			if(paramMap.get("_c")!=null)
				param.append(paramMap.get("_c")+";");
			if(paramMap.get("_m")!=null)
				param.append(paramMap.get("_m")+";");
			if(paramMap.get("_p=")!=null)
				param.append(paramMap.get("_p=")+";");
			if(paramMap.get("_f=")!=null)
				param.append(paramMap.get("_f=")+";");
		}
		return param.toString();
	}
	public static boolean deleteWhiteListOrRule(String sheetId ,String patternId){
		String tableName="";
		// patternId selects the table and the cache to evict. Eviction runs before the delete
		// because it reads the row by sheetId to build its key. Any other patternId leaves
		// tableName as "" and evicts nothing.
		if("CF809F8C-E286-488A-98F3-DD9113639689".equals(patternId)){
			tableName ="JXD7_UP_WHITELIST";
			removeWhiteById(sheetId);
		}
		if("962DA7AF-8833-44F2-9AC1-D9628F8DEE1D".equals(patternId)){
			tableName ="JXD7_UP_WHITELISTRULE";
			removeWhiteRuleById(sheetId);
		}
		
		return dao.deleteWhiteListOrRule(sheetId, tableName);
	}
	public static List<String> getObjectBySheetId (String sheetId,String type){
		return dao.getObjectBySheetId(sheetId, type);
	}
	public static boolean updateWhiteList (String sheetId,String formInsId,String patternId,String type){
		return dao.updateWhiteList(sheetId, formInsId, patternId, type);
	}
	public static boolean deleteWhiteListByRule(String sheetId){
		return dao.deleteWhiteListByRule(sheetId);
	}
	
	public static boolean isExistsWhite(String url ,String paramName ,String value ,String otherParams,String sheetId){
     return dao.isExistsWhite(url, paramName, value, otherParams, sheetId);
}
	public static boolean isExistsWhite( Object obj){
		return dao.isExistsWhite(obj);
}
	public static boolean isExistsWhiteRule(String url ,String paramName ,String value ,String otherParams,String sheetId,String isJson){
		// A non-empty value uses the five-argument DAO check. An empty value uses the variant that
		// also takes isJson.
		if(!StringTool.isEmpty(value))
	       return dao.isExistsWhiteRule(url, paramName, value, otherParams, sheetId);
		else
		   return dao.isExistsWhiteRule(url, paramName, value, otherParams, sheetId,isJson);
}
	
	public static boolean isExistsWhiteRule(Object obj ){
		boolean flag = false;
		// obj must be a Map<String,String>. TYPE "0" or "1" picks the table; any other TYPE leaves
		// tableName as "".
		Map<String,String> map = (Map<String,String>) obj;
		String type        = map.get("TYPE");
		String sheetId     = map.get("INSID");
		String tableName   = "" ;
		if("0".equals(type))
			tableName = "JXD7_UP_INTERCEPTINS" ;
		else if("1".equals(type))
			tableName = "JXD7_UP_WHITELIST";
		
		flag = dao.isExistsWhiteRule(sheetId,tableName);
		boolean demp = false;
		// If the sheetId already exists, the method returns true at once. Otherwise a rule bean is
		// built from the map and matched by content.
		if(!flag){
		 WhiteRuleBean ruleBean = new WhiteRuleBean();
		 ruleBean.setOtherParams(map.get("OTHERPARAMS"));
		 ruleBean.setParamName(map.get("PARAMNAME"));
		 ruleBean.setUrl(map.get("URL"));
		 ruleBean.setIsJSON(map.get("ISJSON"));
		 String value = map.get("PATTERNVALUE");
		 // Doubles single quotes before the DAO check, e.g. a'b becomes a''b. PATTERNVALUE must be
		 // present, since replace is called on it.
		 ruleBean.setPatternValue(value.replace("'", "''"));
		 demp =dao.isExistsRule(ruleBean, sheetId,tableName);
		}
		else return flag ;
		// This line is reached only when flag is false, so the result is demp.
		return flag?flag:demp;
	}
	 //根据sheetId获取白名单
	public static WhiteBean getWhiteById(String sheetId){
		return dao.getWhiteById(sheetId);
	}
	
	public static WhiteRuleBean getWhiteRuleById(String sheetId) {
		return dao.getWhiteRuleById(sheetId);
	}
	
	public static void RemoveKeyOnEditPage(String sheetId , String patternId){
		// Uses the same two ids as deleteWhiteListOrRule but only evicts cache entries and does
		// not delete.
		if("CF809F8C-E286-488A-98F3-DD9113639689".equals(patternId)){
			removeWhiteById(sheetId);
		}
		if("962DA7AF-8833-44F2-9AC1-D9628F8DEE1D".equals(patternId)){
				removeWhiteRuleById(sheetId);
		}
	}
	//编辑界面获取rule所拥有的信息
	public static List<String> getRuleBySheetId(String sheetId){
		// The list has fixed positions: 0 url, 1 paramName, 2 otherParams, 3 patternValue.
		List<String> list = new ArrayList<String>();
		WhiteRuleBean whiteRuleBean = dao.getWhiteRuleById(sheetId);
		list.add(whiteRuleBean.getUrl());
		list.add(whiteRuleBean.getParamName());
		list.add(whiteRuleBean.getOtherParams());
		list.add(whiteRuleBean.getPatternValue());
		return list;
	}
	//返回type
	public static String returnTypeByFormInsId(String formInsId){
		 // Returns "1" only for the id that deleteWhiteListOrRule maps to JXD7_UP_WHITELIST,
		 // matching the TYPE "1" used in isExistsWhiteRule(Object). Any other id gives "0".
		 String type = "0";
		 if("CF809F8C-E286-488A-98F3-DD9113639689".equals(formInsId)){
			 type = "1";
		 }
		 return type;
	}
	public static boolean afterSave(String sheetId ,String formInsId , String patternId ,String type){
		 
		// Unlike the delete path, this uses a different pair of patternIds and evicts by
		// formInsId. The cache is evicted before the DAO update runs.
		if("BBB7D4C9-F786-4F5E-BDBC-A9ACE925AF75".equals(patternId)){
			removeWhiteById(formInsId);
		}
		if("99BE7CFD-D3F7-4B3B-A0AE-DA4C40293E93".equals(patternId)){
		    removeWhiteRuleById(formInsId);
		}
		return updateWhiteList(sheetId, formInsId, patternId, type);
	}
	public static boolean cleanWhiteList(String sheetId){
		return dao.cleanWhiteList(sheetId);
	}
	public static boolean cleanWhiteRule(String sheetid) {		
		return dao.cleanWhiteRule(sheetid);
	}

}
