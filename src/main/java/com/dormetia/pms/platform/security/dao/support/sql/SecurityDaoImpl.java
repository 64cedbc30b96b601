/*
 * Stores and looks up security whitelist data by building SQL text from the arguments and running
 * it through DbOper. Four tables are involved: intercepted requests in JXD7_UP_INTERCEPTINS, exact
 * whitelist entries in JXD7_UP_WHITELIST, regular-expression rules in JXD7_UP_WHITELISTRULE, and a
 * visit log in JXD7_UP_WHITELOG. Intercept rows point to a whitelist entry through WHITELISTID and
 * to a rule through RULEID, whitelist rows point to a rule through RULEID, and log rows point to
 * an intercept row or rule through INTERCEPTINSRULE. The delete and merge methods clear or rewrite
 * these ids so no row keeps pointing at a removed record. Most methods catch database errors,
 * print them and return a fallback such as false, an empty list or an empty bean.
 */
package com.dormetia.pms.platform.security.dao.support.sql;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.security.dao.SecurityDao;
import com.dormetia.pms.platform.security.model.WhiteBean;
import com.dormetia.pms.platform.security.model.WhiteRuleBean;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class SecurityDaoImpl implements SecurityDao {
	/**
	 * Shared by the existence checks, the clean methods and isExistsRule; the other methods only
	 * print stack traces.
	 */
	private static Logger log = Logger.getLogger(SecurityDaoImpl.class);
	
	/**
	 * Looks up an intercept row with the same URL, parameter name, value and other parameters and
	 * returns its SHEETID; if none is found, inserts one and returns the new id, so repeated calls
	 * with the same request reuse a single row.
	 */
	public String saveReqIns(String url, String paramName, String value,
			String otherParams)  {
		String interceptInsRule = "";
		// URL and parameter name are escaped once here and reused by both the SELECT and the
		// INSERT; value and otherParams go into both statements as given.
		url = StringTool.escapeSql(url);
		paramName = StringTool.escapeSql(paramName);
		boolean flagSel = false;
		StringBuffer sbf = new StringBuffer(128);
		sbf.append("SELECT SHEETID FROM JXD7_UP_INTERCEPTINS WHERE ")
			.append("URL='").append(url).append("' AND ")
			.append("PARAMNAME ='").append(paramName).append("' AND ")
			.append("PARAMVALUE='").append(value).append("' AND ")
			.append("OTHERPARAMS ='").append(otherParams).append("'");
		try {
			RowSet rs = DbOper.executeQuery(sbf.toString());
			if(rs.next()){
				interceptInsRule = rs.getString("SHEETID");
				flagSel = true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A failed SELECT also leaves flagSel false, so a lookup error leads to an insert attempt
		// rather than an empty result.
		if(!flagSel){
			// The id is chosen before the insert and returned even if the INSERT then fails.
			UUID sheetid = UUID.randomUUID();
			interceptInsRule = sheetid.toString();
			StringBuffer sb = new StringBuffer(128);
			// New rows start with empty WHITELISTID and RULEID and DATASTATUSID '1'; the link
			// columns are filled later by updateWhiteList, isExistsWhite(Object) and isExistsRule.
			sb.append("INSERT INTO JXD7_UP_INTERCEPTINS ")
				.append("(SHEETID, CREATEDATE, PARAMNAME, PARAMVALUE, URL, OTHERPARAMS, WHITELISTID, RULEID, DATASTATUSID) ")
				.append("VALUES ( '").append(sheetid)
				.append("', '").append(DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss"))
				.append("', '").append(paramName)
				.append("', '").append(value)
				.append("', '").append(url)
				.append("', '").append(otherParams)
				.append("', '").append("")
				.append("', '").append("")
				.append("','1')");
			try {
				DbOper.executeNonQuery(sb.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return interceptInsRule;
	}

	/**
	 * Writes one log row that ties a visit to interceptInsRule and interceptType, and when the
	 * referer's query string carries a p= parameter, stores the matching pattern name as
	 * REFERRERNAME.
	 */
	public void saveWhiteLog(String url, String paramName, String value,
			String otherParams, String referer,String interceptInsRule,String interceptType) {
		UUID logSheetid = UUID.randomUUID();
		StringBuffer sb = new StringBuffer(128);
		String param = "";
		if(referer != null){
			String[] strings = referer.split("[?]");
			if(strings.length > 1){
				param = strings[1];
			}
		}
		// The character class matches any segment containing a 'p' or an '=' character, not only
		// the text "p=".
		String regex = "^.*[p=].*$";
		Pattern pattern = Pattern.compile(regex);
		pattern.matcher(param);
		boolean dept = false;
		// The array is split once before the loop, so changing param inside it does not change
		// which segments are visited; an empty param yields one empty segment, which does not
		// match.
		for(String string:param.split("&")){
			if(pattern.matcher(string).find()){
				// Traced with "p=ABC&q=1": the first segment "p=ABC" matches, split on "p=" gives
				// ["", "ABC"], and "ABC" is looked up as a PATTERNID. Later matching segments
				// repeat these steps on the already reduced value.
				param = param.split("&")[0];
				if(param.split("p=").length > 1){
					param = param.split("p=")[1];
					// If no pattern row exists, param keeps the raw id, and that id is what gets
					// logged as REFERRERNAME.
					String sql = "SELECT PATTERNNAME FROM JXD7_PM_PATTERN WHERE PATTERNID='" + StringTool.escapeSql(param) + "'";
					try {
						RowSet rs = DbOper.executeQuery(sql);
						if(rs.next()){
							param = rs.getString("PATTERNNAME");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Set on any matching segment, even one without "p=", so REFERRERNAME can then
				// hold that raw segment text.
				dept = true;
			}
		}
		// With no current user, the same fixed placeholder text is written to both the visitor id
		// and visitor name columns.
		User user = User.getCurrentUser();
		sb.append("INSERT INTO JXD7_UP_WHITELOG ")
			.append("(SHEETID, INTERCEPTINSRULE, REFERER, REFERRERNAME, INTERCEPTTYPE, VISITORID, VISITORNAME, VISITORTIME) ")
			.append("VALUES ( '").append(logSheetid)
			.append("', '").append(interceptInsRule)
			.append("', '").append(StringTool.escapeSql(referer))
			.append("', '").append(dept?StringTool.escapeSql(param):"")
			.append("', '").append(interceptType)
			.append("', '").append(user != null ? user.getId():"未登录")
			.append("', '").append(user != null ? user.getCode():"未登录")
			.append("', '").append(DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss"))
			.append("')");
		try {
			DbOper.executeNonQuery(sb.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<WhiteBean> getWhiteByKey(String key){
		List<WhiteBean> list = new ArrayList<WhiteBean>();
		String paramname = "";
		String url = "";
		String otherparams = "";
		// String.split drops trailing empty parts, so "a@JXD@" yields one element and paramname
		// stays empty.
		String[] params = key.split("@JXD@");
		if(params != null && params.length >= 1){
			url = params[0];
		}
		if(params != null && params.length >= 2){
			paramname = params[1];
		}
		if(params != null && params.length >= 3){
			otherparams = params[2];
		}
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SHEETID,PARAMNAME,PARAMVALUE,URL,OTHERPARAMS,RULEID FROM JXD7_UP_WHITELIST WHERE 1 = 1");
		if(!StringTool.isEmpty(url)){
			sql.append(" AND URL = '").append(url).append("'");
		}
		if(!StringTool.isEmpty(paramname)){
			sql.append(" AND PARAMNAME = '").append(paramname).append("'");
		}
		if(!StringTool.isEmpty(otherparams)){
			sql.append(" AND OTHERPARAMS = '").append(otherparams).append("'");
		}
		try {
			// On a query error the rows read so far are returned, which is an empty list if the
			// error came from executeQuery.
			RowSet rs = DbOper.executeQuery(sql.toString());
			while (rs.next()) {
				WhiteBean bean = new WhiteBean();
				bean.setSheetid(rs.getString("SHEETID"));
				bean.setParamValue(rs.getString("PARAMVALUE"));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Splits the key the same way as getWhiteByKey but reads the rule table; each bean carries the
	 * pattern value, pattern parameter, SHEETID and ISJSON flag for callers to match against.
	 */
	public List<WhiteRuleBean> getWhiteRuleByKey(String key){
		List<WhiteRuleBean> list = new ArrayList<WhiteRuleBean>();
		String paramname = "";
		String url = "";
		String otherparams = "";
		String[] params = key.split("@JXD@");
		if(params != null && params.length >= 1){
			url = params[0];
		}
		if(params != null && params.length >= 2){
			paramname = params[1];
		}
		if(params != null && params.length >= 3){
			otherparams = params[2];
		}
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SHEETID,PARAMNAME,URL,PATTERNVALUE,OTHERPARAMS,PATTERNPARAM,ISJSON ");
		sql.append("FROM JXD7_UP_WHITELISTRULE WHERE 1 = 1");
		if(!StringTool.isEmpty(url)){
			sql.append(" AND URL = '").append(url).append("'");
		}
		if(!StringTool.isEmpty(paramname)){
			sql.append(" AND PARAMNAME = '").append(paramname).append("'");
		}
		if(!StringTool.isEmpty(otherparams)){
			sql.append(" AND OTHERPARAMS = '").append(otherparams).append("'");
		}
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			while (rs.next()) {
				WhiteRuleBean bean = new WhiteRuleBean();
				bean.setPatternValue(rs.getString("PATTERNVALUE"));
				bean.setPatternParam(rs.getString("PATTERNPARAM"));
				bean.setSheetid(rs.getString("SHEETID"));
				bean.setIsJSON(rs.getString("ISJSON"));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Removes one whitelist or rule row from tableName and, as one list of five statements,
	 * deletes the log rows pointing to it and clears every WHITELISTID and RULEID that referenced
	 * the same sheetId. Returns false only when DbOper reports an SQLException.
	 */
	public boolean deleteWhiteListOrRule(String sheetId,String tableName){
		try {
			List<String> list = new ArrayList<String>();
			StringBuffer sql = new StringBuffer();
			sql.append("DELETE FROM ").append(tableName).append(" WHERE SHEETID ='").append(sheetId).append("'");
			//删除白名单或规则	
			list.add(sql.toString());
			// The buffer is reused for all five statements, so it is cleared after each one is
			// added to the list.
			sql.delete(0, sql.length());
			
			//删除日志
			sql.append("DELETE FROM JXD7_UP_WHITELOG WHERE INTERCEPTINSRULE='").append(sheetId).append("'");
			list.add(sql.toString());
			
			//更新对应的拦截项
			sql.setLength(0);
			//如果删除的是白名单，则更新拦截项中的 WHITELISTID
			sql.append("UPDATE JXD7_UP_INTERCEPTINS SET WHITELISTID='' WHERE WHITELISTID='").append(sheetId).append("'");
			list.add(sql.toString());
			//如果删除的是白名单或规则，则更新拦截项中的 RULEID
			sql.setLength(0);
			sql.append("UPDATE JXD7_UP_INTERCEPTINS SET RULEID='' WHERE RULEID='").append(sheetId).append("'");
			list.add(sql.toString());
			
			//更新原来属于该规则的白名单中的 RULEID
			sql.setLength(0);
			sql.append("UPDATE JXD7_UP_WHITELIST SET RULEID='' WHERE RULEID='").append(sheetId).append("'");
			list.add(sql.toString());
			
			
			// The list form of executeNonQuery takes all five statements in one call.
			DbOper.executeNonQuery(list);
			return true;
		} catch (SQLException e1) {
			e1.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns URL, PARAMNAME, OTHERPARAMS and PARAMVALUE in that fixed order, so callers read them
	 * by position. An unknown id or a query error gives an empty list.
	 */
	public List<String> getObjectBySheetId(String sheetId,String type){
		List<String> list = null;
		StringBuffer sql = new StringBuffer();
		String table = "JXD7_UP_INTERCEPTINS";
		// Any type other than "1" reads the intercept table.
		if("1".equals(type)){//若为白名单
			table = "JXD7_UP_WHITELIST";
		}
		sql.append("SELECT * FROM ").append(table).append(" WHERE SHEETID='").append(sheetId).append("'");
		try {
			list = new ArrayList<String>();
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(rs.next()){
				list.add(rs.getString("URL"));
				list.add(rs.getString("PARAMNAME"));
				list.add(rs.getString("OTHERPARAMS"));
				list.add(rs.getString("PARAMVALUE"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Writes formInsId into one link column. patternId chooses between the intercept row's
	 * WHITELISTID and its RULEID, and type "1" replaces that statement with an update of the
	 * whitelist row's RULEID, using sheetId as the whitelist row id.
	 */
	public boolean updateWhiteList(String sheetId, String formInsId,String patternId,String type){
		//sheetId为拦截实例对应的sheetId
		//formInsId为rule或白名单的id
		StringBuffer sql = new StringBuffer();
		//更新拦截实例的 whiteListId 或 ruleId
		if("BBB7D4C9-F786-4F5E-BDBC-A9ACE925AF75".equals(patternId)){//若为白名单
			// Only the first two ids are recognised; any other patternId leaves the buffer empty
			// unless type is "1".
			sql.append("UPDATE JXD7_UP_INTERCEPTINS SET WHITELISTID = '")
			.append(formInsId).append("' WHERE SHEETID = '")
			.append(sheetId).append("'");
		}
		if("99BE7CFD-D3F7-4B3B-A0AE-DA4C40293E93".equals(patternId)){//若为白名单规则
			sql.append("UPDATE JXD7_UP_INTERCEPTINS SET RULEID = '")
			.append(formInsId).append("' WHERE SHEETID = '")
			.append(sheetId).append("'");
		}
		// Checked last on purpose: setLength(0) discards whatever UPDATE the patternId branches
		// built.
		if("1".equals(type)){
			sql.setLength(0);
			sql.append("UPDATE JXD7_UP_WHITELIST SET RULEID = '")
			.append(formInsId).append("' WHERE SHEETID = '")
			.append(sheetId).append("'");
		}
		try {
			DbOper.executeNonQuery(sql.toString());
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 1、删除符合该规则匹配值的白名单
	 * 2、清空对应拦截项中的 WHITELISTID
	 * 3、修改日志表的InterceptType为2，并将其所属改为该规则
	 * @param sheetId 规则的SHEETID
	 * @return true/false
	 */
	public boolean deleteWhiteListByRule(String sheetId){
		// Turns the regex rule sheetId into the owner of every exact whitelist entry it covers:
		// those entries are deleted, their intercept links are cleared, and their log rows are
		// reassigned to the rule with INTERCEPTTYPE '2'.
		StringBuffer sql = new StringBuffer();
		List<String> list = null;
		// Slots hold SHEETID, URL, PARAMNAME, OTHERPARAMS and PATTERNVALUE in that order.
		String[] ruleMsg = new String[5];
		//获得规则表的匹配值
		sql.append("SELECT SHEETID,URL,PARAMNAME,OTHERPARAMS,PATTERNVALUE FROM JXD7_UP_WHITELISTRULE WHERE SHEETID ='").
		append(sheetId).append("'");
		try {
			list = new ArrayList<String>();
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(rs.next()){
				ruleMsg[0] = rs.getString("SHEETID");
				ruleMsg[1] = rs.getString("URL");
				ruleMsg[2] = rs.getString("PARAMNAME");
				ruleMsg[3] = rs.getString("OTHERPARAMS");
				ruleMsg[4] = rs.getString("PATTERNVALUE");
			}
			sql.setLength(0);
			//查询符合规则的白名单
			Pattern r = Pattern.compile(ruleMsg[4]);
			Matcher m;
			sql.append("SELECT SHEETID,PARAMVALUE FROM JXD7_UP_WHITELIST WHERE URL='")
				.append(ruleMsg[1]).append("' AND ")
				.append("PARAMNAME ='").append(ruleMsg[2]).append("' AND ")
				.append("OTHERPARAMS ='").append(ruleMsg[3]).append("'");	
			RowSet rs1 = DbOper.executeQuery(sql.toString());
			while(rs1.next()){
				String line = rs1.getString("PARAMVALUE");
				m = r.matcher(line);
				// find() accepts a match anywhere in the value, e.g. pattern "ab" covers "xaby";
				// add ^ and $ to the pattern to require the whole value.
				if (m.find( )) {
					list.add(rs1.getString("SHEETID"));
		        }
			}
			// When no entry matches, nothing is changed and the method still returns true.
			if(list != null && list.size() > 0){
				// The same id list feeds all three statements, so every deleted entry is also
				// unlinked from intercept rows and log rows.
				String sheetIds = DbOper.toInSql(list);//删除的白名单
				sql.setLength(0);
				List<String> sqlList = new ArrayList<String>();
				//删除白名单
				sql.append("DELETE FROM JXD7_UP_WHITELIST WHERE SHEETID IN(");
				sql.append(sheetIds).append(")");
				sqlList.add(sql.toString());
				//更新对应的拦截项中的 WHITELISTID 为空
				sql.setLength(0);
				sql.append("UPDATE JXD7_UP_INTERCEPTINS SET WHITELISTID='' WHERE WHITELISTID IN(")
					.append(sheetIds).append(")");
				sqlList.add(sql.toString());
				//更新对应的日志项中的 INTERCEPTINSRULE 
				sql.setLength(0);
				// Log rows switch their owner from the deleted entries to the rule, so the
				// deletion keeps the log history.
				sql.append("UPDATE JXD7_UP_WHITELOG SET INTERCEPTINSRULE ='").append(ruleMsg[0])
					.append("',INTERCEPTTYPE='2' WHERE INTERCEPTINSRULE IN(");
				sql.append(sheetIds).append(")");
				sqlList.add(sql.toString());
				
				DbOper.executeNonQuery(sqlList);
			}
			return true;
		} catch (SQLException e1) {
			e1.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 判断白名单中是否存在该拦截项
	 * @param url
	 * @param paramName
	 * @param value
	 * @param otherParams
	 * @return boolean
	 */
	public boolean isExistsWhite(String url,String paramName,String value,String otherParams, String sheetId){
		// Used as a duplicate check before saving an entry. Only the first matching row is
		// examined, and it counts as a duplicate only if its SHEETID differs from sheetId. Passing
		// the entry's own id when editing it avoids a false clash, and a null sheetId makes any
		// match count.
		boolean flag = false;
		// Quotes are doubled here, so value must not be null; the other three fields go through
		// StringTool.escapeSql instead.
		value = value.replace("'", "''");
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SHEETID FROM JXD7_UP_WHITELIST WHERE URL='")
			.append(StringTool.escapeSql(url)).append("' AND PARAMNAME='").append(StringTool.escapeSql(paramName))
			.append("' AND PARAMVALUE='").append(value).append("' AND OTHERPARAMS='")
			.append(StringTool.escapeSql(otherParams)).append("'");
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(rs.next()){
				String temp = rs.getString("SHEETID");
				if(!temp.equals(sheetId)){//不是自身的数据，返回true，不允许重复
					flag = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("sql语句执行出现异常");
		}
		return flag;
	}
	
	/**
	 * 判断规则中是否存在该拦截项
	 * @param url
	 * @param paramName
	 * @param value
	 * @param otherParams
	 * @return boolean
	 */
	public boolean isExistsWhiteRule(String url,String paramName,String value,String otherParams, String sheetId){
		// Same duplicate check as the whitelist version, but compares value with PATTERNVALUE as
		// plain text equality, not as a regex, and ignores ISJSON.
		boolean flag = false;
		value = value.replace("'", "''");
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SHEETID FROM JXD7_UP_WHITELISTRULE WHERE URL='")
			.append(url).append("' AND PARAMNAME='").append(paramName)
			.append("' AND PATTERNVALUE='").append(value).append("' AND OTHERPARAMS='")
			.append(otherParams).append("'");
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(rs.next()){
				String temp = rs.getString("SHEETID");
				if(!temp.equals(sheetId)){//不是自身的数据，返回true，不允许重复
					flag = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("sql语句执行出现异常");
		}
		return flag;
	}
	
	/**
	 * 根据白名单sheetId来获取白名单对象
	 * @param sheetId
	 * @return
	 */
	public WhiteBean getWhiteById(String sheetId){
		// Always returns a bean; when the id is not found or the query fails its fields stay at
		// their defaults, so callers cannot test for null.
		WhiteBean bean = new WhiteBean();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SHEETID,PARAMNAME,PARAMVALUE,URL,OTHERPARAMS,RULEID FROM JXD7_UP_WHITELIST ")
			.append("WHERE SHEETID = '")
			.append(sheetId).append("'");
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(rs.next()){
				bean.setSheetid(rs.getString("SHEETID"));
				bean.setParamName(rs.getString("PARAMNAME"));
				bean.setUrl(rs.getString("URL"));
				bean.setOtherParams(rs.getString("OTHERPARAMS"));
				bean.setParamValue(rs.getString("PARAMVALUE"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * 根据规则sheetId来获取规则对象
	 * @param sheetId
	 * @return
	 */
	public WhiteRuleBean getWhiteRuleById(String sheetId){
		// Returns a non-null bean as getWhiteRuleById's counterpart; ISJSON is not in the SELECT
		// list, so the bean's isJSON stays unset.
		WhiteRuleBean bean = new WhiteRuleBean();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SHEETID,PARAMNAME,URL,PATTERNVALUE,OTHERPARAMS,PATTERNPARAM ");
			sql.append("FROM JXD7_UP_WHITELISTRULE ")
			.append("WHERE SHEETID = '")
			.append(sheetId).append("'");
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(rs.next()){
				bean.setSheetid(rs.getString("SHEETID"));
				bean.setParamName(rs.getString("PARAMNAME"));
				bean.setUrl(rs.getString("URL"));
				bean.setPatternValue(rs.getString("PATTERNVALUE"));
				bean.setPatternParam(rs.getString("PATTERNPARAM"));
				bean.setOtherParams(rs.getString("OTHERPARAMS"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * 判断白名单中是否存在该字段匹配值
	 * @param {INSID:"拦截项的SHEETID",URL:"xxxx",PARAMNAME:"xxxx",
	 * 			OTHERPARAMS:"xxx",PARAMVALUE:"xxx"}
	 * @return boolean
	 */
	public boolean isExistsWhite(Object obj){
		// The argument must be a Map<String, String> with keys INSID, URL, PARAMNAME, OTHERPARAMS
		// and PARAMVALUE. Returns true if the intercept row already has a whitelist link, or if an
		// exact whitelist entry is found, in which case it also writes that link. An unknown INSID
		// returns false without searching.
		boolean flag = false;
		Map<String, String> map = (Map<String, String>) obj;
		String sheetId = map.get("INSID");
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT WHITELISTID FROM JXD7_UP_INTERCEPTINS WHERE SHEETID='")
			.append(sheetId).append("'");
		
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			// No intercept row means neither the link check nor the fallback search runs.
			if(rs.next()){
				String whitelistId = rs.getString("WHITELISTID");
				if(!StringTool.isEmpty(whitelistId)){
					flag = true;
				}
				if(!flag){
					StringBuffer sb = new StringBuffer(128);
					// PARAMVALUE must be present; a missing key makes replace throw
					// NullPointerException, which the SQLException handler does not catch.
					String value = map.get("PARAMVALUE").replace("'", "''");
					sb.append("SELECT SHEETID FROM JXD7_UP_WHITELIST WHERE PARAMNAME ='")
					.append(map.get("PARAMNAME")).append("' AND OTHERPARAMS='")
					.append(map.get("OTHERPARAMS")).append("' AND URL = '")
					.append(map.get("URL")).append("' AND PARAMVALUE='")
					.append(value).append("'");
					RowSet r =  DbOper.executeQuery(sb.toString());
					String sqlU = "";
					if(r.next()){
						flag = true;
						// This check also writes data: it stores the found entry's id in the
						// intercept row, so later calls return true from the WHITELISTID test
						// alone.
						sqlU = "UPDATE JXD7_UP_INTERCEPTINS SET WHITELISTID='" + r.getString("SHEETID") + "' WHERE SHEETID = '" + sheetId + "'";
						DbOper.executeNonQuery(sqlU);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("sql语句执行出现异常");
		}
		return flag;
	}
	
	/**
	 * Reports whether the row with sheetId in tableName has a non-empty RULEID; tableName is put
	 * into the SQL as given and must have RULEID and SHEETID columns.
	 */
	public boolean isExistsWhiteRule(String sheetId,String tableName){
		boolean flag = false;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT RULEID FROM ").append(tableName).append(" WHERE SHEETID='")
			.append(sheetId).append("'");
		
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(rs.next()){
				String ruleId = rs.getString("RULEID");
				if(!StringTool.isEmpty(ruleId)){
					flag = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("sql语句执行出现异常");
		}
		return flag;
	}
	
	/**
	 * 根据拦截项Id  清空对应的白名单ID字段
	 * @param sheetId
	 * @return true/false
	 */
	public boolean cleanWhiteList(String sheetId){
		// Returns true only when the UPDATE changes at least one row, so an unknown id gives false
		// just like a database error.
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE JXD7_UP_INTERCEPTINS SET WHITELISTID='' WHERE SHEETID='").append(sheetId).append("'");
		try {
			int i = DbOper.executeNonQuery(sql.toString());
			if(i > 0){
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("sql语句执行出现异常");
		}
		return false;
	}
	
	/**
	 * 清除拦截项的规则字段
	 *@param sheetid
	 *@return boolean
	 */
	public boolean cleanWhiteRule(String sheetid){
		// Same rule as cleanWhiteList but for RULEID, and it catches any Exception rather than
		// only SQLException.
		boolean flag = false;
		String sql = "UPDATE JXD7_UP_INTERCEPTINS SET RULEID='' WHERE SHEETID = '" + sheetid + "'"; 
		try {
			int i = DbOper.executeNonQuery(sql);
			if(i > 0){
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("sql语句执行出现异常");
		}
		return flag;
	}
	
	/**
	 * Searches for a rule with the same parameter name, other parameters, URL, pattern text and
	 * ISJSON flag as ruleBean. If one is found, it writes that rule's SHEETID into RULEID of row
	 * whiteId in tableName and returns true.
	 */
	public boolean isExistsRule(WhiteRuleBean ruleBean,String whiteId,String tableName){
		boolean flag = false;
		StringBuffer sb = new StringBuffer(128);
		sb.append("SELECT SHEETID FROM JXD7_UP_WHITELISTRULE WHERE PARAMNAME ='")
			.append(StringTool.escapeSql(ruleBean.getParamName())).append("' AND OTHERPARAMS='")
			.append(StringTool.escapeSql(ruleBean.getOtherParams())).append("' AND URL = '")
			.append(StringTool.escapeSql(ruleBean.getUrl())).append("' AND PATTERNVALUE='")
			.append(ruleBean.getPatternValue()).append("'")
			.append(" AND ISJSON = '").append(StringTool.escapeSql(ruleBean.getIsJSON())).append("'");
		try {
			RowSet rs =  DbOper.executeQuery(sb.toString());
			String sql = "";
			// Only the first matching rule is linked; if the UPDATE fails, the exception is
			// caught, yet flag is already true.
			if(rs.next()){
				flag = true;
				sql = "UPDATE " + tableName + " SET RULEID='"
								+ rs.getString("SHEETID") + "' WHERE SHEETID = '" + whiteId + "'";
				DbOper.executeNonQuery(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return flag;
	}
	/**
	 * 判断规则中是否已存在相同的规则（含ISJSON）
	 * @param url
	 * @param paramName
	 * @param value
	 * @param otherParams
	 * @return boolean
	 */
	public boolean isExistsWhiteRule(String url,String paramName,String value,String otherParams, String sheetId,String isJson){
		// Same duplicate check as the five-argument rule version, plus an ISJSON equality test, so
		// the same pattern may exist once with each ISJSON value.
		boolean flag = false;
		value = value.replace("'", "''");
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SHEETID FROM JXD7_UP_WHITELISTRULE WHERE URL='")
			.append(url).append("' AND PARAMNAME='").append(paramName)
			.append("' AND PATTERNVALUE='").append(value).append("' AND OTHERPARAMS='")
			.append(otherParams).append("'")
			.append(" AND ISJSON = '").append(isJson).append("'");
		try {
			RowSet rs = DbOper.executeQuery(sql.toString());
			if(rs.next()){
				String temp = rs.getString("SHEETID");
				if(!temp.equals(sheetId)){//不是自身的数据，返回true，不允许重复
					flag = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("sql语句执行出现异常");
		}
		return flag;
	}
}
