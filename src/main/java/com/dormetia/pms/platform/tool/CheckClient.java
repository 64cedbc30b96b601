/*
 * Screens a SQL filter fragment sent by the client against one case-insensitive pattern. The
 * pattern covers statement separators, comment openers and data-changing or procedure keywords. A
 * match anywhere is logged and rejected; a null or empty filter passes.
 */
package com.dormetia.pms.platform.tool;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 检查客户端传来的过滤条件（sql 片段），只允许查询条件
 */
public class CheckClient {

	private static Logger log = Logger.getLogger(CheckClient.class);

	// 语句分隔、注释、子查询以及修改数据或执行过程的关键字
	private static final Pattern DENY = Pattern.compile(
			";|--|/\\*|\\b(select|insert|update|delete|union|drop|truncate|alter|create|exec|execute|merge|grant|revoke|declare|shutdown|xp_\\w*|sp_\\w*)\\b",
			Pattern.CASE_INSENSITIVE);

	/**
	 * @return 过滤条件为空或安全时返回 true
	 */
	public boolean checkFilter(String filter) {
		if (filter == null || filter.length() == 0)
			return true;
		// find() rejects on the first match anywhere in the text. The word boundaries keep longer
		// words such as "updated" or "selection" from matching.
		if (DENY.matcher(filter).find()) {
			log.error("非法的过滤条件：" + filter);
			return false;
		}
		return true;
	}
}
