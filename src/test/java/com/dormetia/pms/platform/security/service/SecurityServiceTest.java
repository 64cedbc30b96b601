/*
 * Checks how SecurityService keeps the XSS white list: entries are looked up by key, saved through
 * their form, deleted singly or by a rule, and linked to intercepted requests. start logs in and
 * registers three things in defaultds: JXD7_UP_WHITELIST as a table, a form pattern on that table
 * whose FORM_EVENTS names the white-list hook, and one cell that maps cell 1 to PARAMVALUE. Each
 * test inserts its own rows under its own URL, /pms/a to /pms/d, so the tests work on separate
 * data. value() returns a scalar result as a string, so an empty column compares as "" and a
 * missing row as "null".
 */
package com.dormetia.pms.platform.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** The XSS white list kept by the administrator: its form hook, rules, interception links and logs. */
public class SecurityServiceTest {
	private static final String SERVICE = "com.dormetia.pms.platform.security.service.SecurityService";
	/** the white-list form, whose hook is com.garrafen.security.WhiteFormEvents */
	private static final String WHITE_FORM = "BBB7D4C9-F786-4F5E-BDBC-A9ACE925AF75";
	/** the white-list pattern id the list page hands to deleteWhiteListOrRule */
	private static final String WHITE_LIST = "CF809F8C-E286-488A-98F3-DD9113639689";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		// The statements run as one batch on the defaultds data source.
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_XT_SYSTABLEINFO (TABLEID, TABLENAME, DATASOURCENAME, PKCOL, TABLETYPE, ISVIEW) "
						+ "VALUES ('TW', 'JXD7_UP_WHITELIST', 'defaultds', 'SHEETID', 0, 0)",
				"INSERT INTO dbo.JXD7_PM_PATTERN (PATTERNID, PATTERNNAME, PATTERNTYPE, PATTERNWIDTH, PATTERNHEIGHT, PAGECOUNT, "
						+ "TABLENAME, DATASOURCENAME, DATASTATUSID, ISAUTOCENTER, BKCOLOR, FORM_EVENTS) VALUES ('" + WHITE_FORM
						+ "', 'White list', 1, 200, 100, 1, 'JXD7_UP_WHITELIST', 'defaultds', 1, 1, 16777215, "
						+ "'com.garrafen.security.WhiteFormEvents')",
				"INSERT INTO dbo.JXD7_PM_PATTERNCELL (PATTERNID, CELLID, CELLTYPEID, AREAID, CELLNAME, CELLLABEL, X1, Y1, WIDTH, "
						+ "HEIGHT, VALUEFIELD, \"LIMIT\") VALUES ('" + WHITE_FORM + "', 1, 10, -1, 'value', '', 10, 10, 50, 8, 'PARAMVALUE', 3)" });
	}

	private static String value(String sql) throws Exception {
		// String.valueOf turns a null result into "null", so an empty column and a missing row
		// stay apart.
		return String.valueOf(DbOper.executeQueryObject(sql));
	}

	@Test
	public void savingAWhiteListEntryByItsFormDropsTheCachedEntry() throws Exception {
		DbOper.executeNonQuery("INSERT INTO dbo.JXD7_UP_WHITELIST (SHEETID, URL, PARAMNAME, PARAMVALUE, OTHERPARAMS, RULEID) "
				+ "VALUES ('W1', '/pms/a', 'p', 'old', '', '')");
		// The key is URL, then @JXD@, then the parameter name. This first read finds the value
		// old.
		assertTrue(WebApp.invoke(SERVICE, "getWhiteByKey", "\"/pms/a@JXD@p\"").contains("\"paramValue\":\"old\""));

		// Opens W1 in its form in this session before the save call.
		WebApp.get("/form.do?p=" + WHITE_FORM + "&s=W1");
		// Index 0 of the cell array is null, so cellId 1 sits at index 1; the save sets PARAMVALUE
		// to new.
		String answer = WebApp.invoke("com.dormetia.pms.platform.form.service.FormInstance", "save",
				"{_c:'com.dormetia.pms.platform.form.service.FormInstance',id:'W1',"
						+ "cell:[null,{_c:'com.dormetia.pms.platform.form.service.FormCell',cellId:1,text:'new',value:'new'}]}");
		assertTrue(answer, answer.contains("\"success\":true"));

		answer = WebApp.invoke(SERVICE, "getWhiteByKey", "\"/pms/a@JXD@p\"");
		// The hook must have dropped the cached entry, or this lookup would still give old.
		assertTrue(answer, answer.contains("\"paramValue\":\"new\""));
	}

	@Test
	public void deletingByRuleRemovesTheEntriesTheRuleCoversAndHandsTheirLogsToTheRule() throws Exception {
		// The Java escape \\d puts the regex \d into the rule, so W2's <b>1</b> matches and W3's
		// <i>1</i> does not.
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_UP_WHITELISTRULE (SHEETID, URL, PARAMNAME, PATTERNVALUE, OTHERPARAMS, ISJSON) "
						+ "VALUES ('R2', '/pms/b', 'p', '^<b>\\d</b>$', '_c=A;', '0')",
				"INSERT INTO dbo.JXD7_UP_WHITELIST (SHEETID, URL, PARAMNAME, PARAMVALUE, OTHERPARAMS, RULEID) "
						+ "VALUES ('W2', '/pms/b', 'p', '<b>1</b>', '_c=A;', ''), ('W3', '/pms/b', 'p', '<i>1</i>', '_c=A;', '')",
				"INSERT INTO dbo.JXD7_UP_INTERCEPTINS (SHEETID, URL, PARAMNAME, PARAMVALUE, OTHERPARAMS, WHITELISTID, RULEID) "
						+ "VALUES ('I2', '/pms/b', 'p', '<b>1</b>', '_c=A;', 'W2', '')",
				"INSERT INTO dbo.JXD7_UP_WHITELOG (SHEETID, INTERCEPTINSRULE, INTERCEPTTYPE) VALUES ('L2', 'W2', '1')" });

		assertTrue(WebApp.invoke(SERVICE, "deleteWhiteListByRule", "\"R2\"").contains("\"value\":true"));

		// Only W3, which the rule does not cover, is left.
		assertEquals("W3", value("SELECT SHEETID FROM dbo.JXD7_UP_WHITELIST WHERE URL = '/pms/b'"));
		// The interception that pointed at W2 now points at no entry.
		assertEquals("", value("SELECT WHITELISTID FROM dbo.JXD7_UP_INTERCEPTINS WHERE SHEETID = 'I2'"));
		// Log L2 now names rule R2, and its type changes from 1 to 2.
		assertEquals("R2 2", value("SELECT INTERCEPTINSRULE + ' ' + INTERCEPTTYPE FROM dbo.JXD7_UP_WHITELOG WHERE SHEETID = 'L2'"));
	}

	@Test
	public void interceptedRequestIsLinkedToTheWhiteListEntryWithItsValue() throws Exception {
		// The doubled apostrophe stores the value it's.
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_UP_WHITELIST (SHEETID, URL, PARAMNAME, PARAMVALUE, OTHERPARAMS, RULEID) "
						+ "VALUES ('W4', '/pms/c', 'p', 'it''s', '', '')",
				"INSERT INTO dbo.JXD7_UP_INTERCEPTINS (SHEETID, URL, PARAMNAME, PARAMVALUE, OTHERPARAMS, WHITELISTID, RULEID) "
						+ "VALUES ('I4', '/pms/c', 'p', 'it''s', '', '', ''), ('I5', '/pms/c', 'p', 'other', '', '', '')" });

		// The JSON value is double-quoted so that the apostrophe is sent as is.
		assertTrue(WebApp.invoke(SERVICE, "isExistsWhite",
				"{INSID:'I4',URL:'/pms/c',PARAMNAME:'p',OTHERPARAMS:'',PARAMVALUE:\"it's\"}").contains("\"value\":true"));
		// The matching entry's id is written into the interception row.
		assertEquals("W4", value("SELECT WHITELISTID FROM dbo.JXD7_UP_INTERCEPTINS WHERE SHEETID = 'I4'"));

		assertTrue(WebApp.invoke(SERVICE, "isExistsWhite",
				"{INSID:'I5',URL:'/pms/c',PARAMNAME:'p',OTHERPARAMS:'',PARAMVALUE:'other'}").contains("\"value\":false"));
		// With no entry for 'other', the answer is false and I5 stays unlinked.
		assertEquals("", value("SELECT WHITELISTID FROM dbo.JXD7_UP_INTERCEPTINS WHERE SHEETID = 'I5'"));
	}

	@Test
	public void deletingAWhiteListEntryDropsItsLogAndUnlinksItsInterceptions() throws Exception {
		DbOper.executeNonQuery("defaultds", new String[] {
				"INSERT INTO dbo.JXD7_UP_WHITELIST (SHEETID, URL, PARAMNAME, PARAMVALUE, OTHERPARAMS, RULEID) "
						+ "VALUES ('W6', '/pms/d', 'p', 'v', '', '')",
				"INSERT INTO dbo.JXD7_UP_INTERCEPTINS (SHEETID, URL, PARAMNAME, PARAMVALUE, OTHERPARAMS, WHITELISTID, RULEID) "
						+ "VALUES ('I6', '/pms/d', 'p', 'v', '', 'W6', '')",
				"INSERT INTO dbo.JXD7_UP_WHITELOG (SHEETID, INTERCEPTINSRULE, INTERCEPTTYPE) VALUES ('L6', 'W6', '2')" });

		// The second argument is the white-list pattern id, which makes this a delete of an entry
		// rather than of a rule.
		assertTrue(WebApp.invoke(SERVICE, "deleteWhiteListOrRule", "\"W6\"", "\"" + WHITE_LIST + "\"").contains("\"value\":true"));

		assertEquals("0", value("SELECT COUNT(*) FROM dbo.JXD7_UP_WHITELIST WHERE SHEETID = 'W6'"));
		// The entry's log row is deleted, not handed on.
		assertEquals("0", value("SELECT COUNT(*) FROM dbo.JXD7_UP_WHITELOG WHERE SHEETID = 'L6'"));
		// The interception row stays but loses its link to W6.
		assertEquals("", value("SELECT WHITELISTID FROM dbo.JXD7_UP_INTERCEPTINS WHERE SHEETID = 'I6'"));
	}
}
