/*
 * Defines the data-access contract for whitelist entries and whitelist rules, keyed by sheet and
 * object ids: lookups by key or id, existence checks, saves, updates, deletions, clears and log
 * writes. The interface holds no state beyond one shared constant, and the order of calls is left
 * to implementations.
 */
package com.dormetia.pms.platform.security.dao;

import com.dormetia.pms.platform.security.model.WhiteBean;
import com.dormetia.pms.platform.security.model.WhiteRuleBean;

import java.util.List;

/**
 * <p>Title: SecurityDao.java</p>
 * <p>Description 安全访问层</p>
 */
public interface SecurityDao {
	/**
	 * Interface fields are implicitly public and static, so this one value is shared by every
	 * implementation and caller.
	 */
	final String connector = "@JXD@";
	/**
	 * 通过反查key获取指定其中的信息
	 * @param key
	 * @return
	 */
	List<WhiteBean> getWhiteByKey(String key);
	List<WhiteRuleBean> getWhiteRuleByKey(String key);
	String saveReqIns(String ip, String sheetId, String objectId, String userId);
	
	
	void saveWhiteLog(String curObjectId, String sheetId, String msg, String userId, String userName, String sheetName, String objectName);
	boolean deleteWhiteListOrRule(String ruleId, String sheetId);
	List<String> getObjectBySheetId(String sheetId, String parentId);
	boolean updateWhiteList(String curObjectId, String sheetId, String userId, String remark);
	boolean deleteWhiteListByRule(String sheetId);
	
	/**
	 * 指定的单号是否存在
	 * @param sheetId
	 * @param objectId
	 * @param type
	 */
	boolean isExistsWhite(String sheetId, String objectId, String userId, String ip, String type);
	/**
	 * The Object parameter accepts any argument type at compile time, so checking what was passed
	 * falls to the implementation.
	 */
	boolean isExistsWhite(Object whiteBean);

	/**
	 * 是否存在指定规则的白名单
	 * @param sheetId
	 * @param objectId
	 * @param type
	 * @return
	 */
	boolean isExistsWhiteRule(String sheetId, String objectId, String userId, String ip, String type);
	/**
	 * The isExistsWhiteRule overloads are told apart at compile time by argument count alone.
	 */
	boolean isExistsWhiteRule(String sheetId, String objectId);
	boolean isExistsWhiteRule(String sheetId, String objectId, String userId, String ip, String type, String ruleId);

	
	WhiteBean getWhiteById(String whiteId);
	WhiteRuleBean getWhiteRuleById(String ruleId);
	
	/**
	 * 清空指定sheetId的白名单
	 * @param sheetId
	 * @return
	 */
	boolean cleanWhiteList(String sheetId);
	boolean cleanWhiteRule(String sheetId);
	
	/**
	 * 指定规则是够已存在
	 * @param ruleBean
	 * @param sheetId
	 * @param objectId
	 * @return
	 */
	boolean isExistsRule(WhiteRuleBean ruleBean, String sheetId, String objectId);

}
