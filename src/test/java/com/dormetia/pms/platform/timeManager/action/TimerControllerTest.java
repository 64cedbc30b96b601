/*
 * Seeds timer rows before and after WebApp.start and checks timed jobs from three sides. One test
 * waits for the scheduler to run a once-a-minute clean-up timer, which must remove a temp file
 * flagged in JXD7_PM_FILE and leave a success state in JXD7_XT_TIMER_EX. Other tests run timers by
 * hand through TimerController.execTimer and setDisableOrNot, then read the manual-run log and the
 * enabled flag. The execTimer call on T-FLOW works off the queued JXD7_WF_TIMER methods, whose
 * call toggles T-BAD. The last tests call TimerEntry.getNextExecTime and cancel directly.
 */
package com.dormetia.pms.platform.timeManager.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.base.timer.TimerEntry;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Timed jobs: stored timers run by TimerListener's scheduler and by TimerController through Invoke. */
public class TimerControllerTest {
	static final String C = "com.dormetia.pms.platform.timeManager.action.TimerController";
	/**
	 * Temp file that the clean-up timer is expected to delete. Its row must exist before the first
	 * scheduled run.
	 */
	static File marked;

	@BeforeClass
	public static void start() throws Exception {
		// the scheduler reads jxd7_xt_timer when the application starts: the row is there before
		// (the file row with it, as the first run may come at once; guarded so a new connection does not add it again)
		String minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// createTempFile gives a unique name in the system temp folder. The row stores folder and
		// name separately, with backslashes turned into slashes.
		marked = File.createTempFile("needDel", ".bin");
		// This guard tests the timer table, not JXD7_PM_FILE, so the file row must be inserted
		// before the timer row: once T-CYCLE exists, neither insert runs again.
		WebApp.seed("INSERT INTO dbo.JXD7_PM_FILE(ID,PATH,REALFILENAME,NEEDDEL) SELECT 'F1','" + marked.getParent().replace('\\', '/')
				+ "','" + marked.getName() + "','needDel' WHERE NOT EXISTS (SELECT 1 FROM dbo.JXD7_XT_TIMER WHERE TIMER_ID='T-CYCLE');");
		WebApp.seed("INSERT INTO dbo.JXD7_XT_TIMER SELECT 'T-CYCLE','1','[\"" + minute + "\",\"1\",\"m\"]',"
				+ "'com.dormetia.pms.platform.form.dao.DelFileMsg.orgBG','clean-up' WHERE NOT EXISTS (SELECT 1 FROM dbo.JXD7_XT_TIMER WHERE TIMER_ID='T-CYCLE');");
		// the shipped workflow timer does not run on its own here: the queued methods below count its runs by hand
		WebApp.seed("UPDATE dbo.JXD7_XT_TIMER SET TIMER_ENABLED='0' WHERE TIMER_ID='6A1F3C2E-8B4D-4E7A-9F10-00000000AD21';");
		WebApp.start();
		// Inserted after start, so under the read-at-start rule these timers run only through the
		// manual calls below. M-DUE starts at cycle 1 and M-LATER at 3. Both call setDisableOrNot
		// with T-BAD.
		String[] sql = {
				"insert into JXD7_XT_TIMER values('T-FLOW','1','[\"2020-01-01 00:00\",\"1\",\"d\"]',"
						+ "'com.dormetia.pms.platform.workflow.service.FlowTimer.executeFlowTimerMethod','flow timer')",
				"insert into JXD7_XT_TIMER values('T-BAD','1','[\"2020-01-01 00:00\",\"1\",\"d\"]',"
						+ "'com.dormetia.pms.platform.base.timer.NoSuchClass.run','broken')",
				// queued workflow timer methods: one due now, one due in two more cycles
				"insert into JXD7_WF_TIMER values('M-DUE',1,1,'com.dormetia.pms.platform.timeManager.service.TimerService.setDisableOrNot','m','[\"T-BAD\"]',1)",
				"insert into JXD7_WF_TIMER values('M-LATER',3,3,'com.dormetia.pms.platform.timeManager.service.TimerService.setDisableOrNot','m','[\"T-BAD\"]',1)" };
		for (int i = 0; i < sql.length; i++)
			DbOper.executeNonQuery(sql[i]);
		WebApp.login("admin", "888888");
	}

	/**
	 * Keeps a missing value as null instead of the text "null". The count queries used in the wait
	 * loops always return a row.
	 */
	static String one(String sql) throws Exception {
		Object o = DbOper.executeQueryObject(sql);
		return o == null ? null : String.valueOf(o);
	}

	@Test
	public void schedulerRunsTheStoredTimerOnItsCycle() throws Exception {
		// Polls once a second, up to 75 times, until the end-of-run log row for T-CYCLE appears.
		// This covers one full minute cycle with margin.
		for (int i = 0; i < 75 && one("select count(*) from JXD7_XT_TIMER_LOG where TIMERID='T-CYCLE' and MESSAGE='定时器执行结束'").equals("0"); i++)
			Thread.sleep(1000);
		// T_TYPE 0 marks a scheduled run, unlike the T_TYPE 1 rows that logOf reads. Exactly one
		// such row is expected.
		assertEquals("1", one("select count(*) from JXD7_XT_TIMER_LOG where TIMERID='T-CYCLE' and MESSAGE='定时器执行结束' and T_TYPE='0'"));
		assertFalse("the file marked for deletion is removed", marked.exists());
		assertEquals("0", one("select count(*) from JXD7_PM_FILE where ID='F1'"));
		// STATE is waited for on its own, up to 100 polls of 100 ms, before the state text is
		// checked.
		for (int i = 0; i < 100 && !"0".equals(one("select STATE from JXD7_XT_TIMER_EX where TIMERID='T-CYCLE'")); i++)
			Thread.sleep(100);
		assertTrue(one("select LASTTIMESTATE from JXD7_XT_TIMER_EX where TIMERID='T-CYCLE'").startsWith("成功("));
		assertEquals("0", one("select STATE from JXD7_XT_TIMER_EX where TIMERID='T-CYCLE'"));
	}

	@Test
	public void execTimerRunsTheDueWorkflowTimerMethods() throws Exception {
		// The set of T-FLOW's manual log messages must hold only the start and end messages, with
		// no error message.
		assertTrue(WebApp.invoke(C, "execTimer", "\"T-FLOW\"").contains("\"value\":true"));
		assertEquals("[定时器开始执行, 定时器执行结束]", logOf("T-FLOW"));
		// M-DUE ran (asynchronously) and is gone; M-LATER waits one cycle less
		for (int i = 0; i < 50 && "1".equals(one("select TIMER_ENABLED from JXD7_XT_TIMER where TIMER_ID='T-BAD'")); i++)
			Thread.sleep(100);
		assertEquals("0", one("select TIMER_ENABLED from JXD7_XT_TIMER where TIMER_ID='T-BAD'"));
		assertEquals("0", one("select count(*) from JXD7_WF_TIMER where TIMER_ID='M-DUE'"));
		// M-LATER started at 3, and one run of T-FLOW lowers its current cycle to 2.
		assertEquals("2", one("select TIMER_CURCYCLE from JXD7_WF_TIMER where TIMER_ID='M-LATER'"));
	}

	@Test
	public void execTimerReportsAFailingFunction() throws Exception {
		// T-BAD's function names the class NoSuchClass, and the run must answer false and log an
		// error message after the start message.
		assertTrue(WebApp.invoke(C, "execTimer", "\"T-BAD\"").contains("\"value\":false"));
		assertTrue(logOf("T-BAD"), logOf("T-BAD").startsWith("[定时器开始执行, 定时器执行异常"));
		assertEquals("the failed timer is no longer marked running", "0", one("select STATE from JXD7_XT_TIMER_EX where TIMERID='T-BAD'"));
		// An unknown timer id also answers false.
		assertTrue(WebApp.invoke(C, "execTimer", "\"NO-SUCH\"").contains("\"value\":false"));
	}

	@Test
	public void setDisableOrNotSwitchesTheTimer() throws Exception {
		// The empty expression and the function x.y are enough here, because only the enabled flag
		// is switched.
		DbOper.executeNonQuery("insert into JXD7_XT_TIMER values('T-SW','1','','x.y','switch')");
		assertTrue(WebApp.invoke(C, "setDisableOrNot", "\"T-SW\"").contains("\"value\":true"));
		assertEquals("0", one("select TIMER_ENABLED from JXD7_XT_TIMER where TIMER_ID='T-SW'"));
		// The second call must set the flag back to 1, so the call toggles rather than only
		// disabling.
		WebApp.invoke(C, "setDisableOrNot", "\"T-SW\"");
		assertEquals("1", one("select TIMER_ENABLED from JXD7_XT_TIMER where TIMER_ID='T-SW'"));
		assertTrue(WebApp.invoke(C, "setDisableOrNot", "\"NO-SUCH\"").contains("\"value\":false"));
	}

	@Test
	public void aCycleRunInTheMillisecondOfItsStartGetsItsNextTime() throws Exception {
		// The start time equals the first run time. The next time must be strictly later, so a run
		// at that instant does not return the same minute again.
		Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-01 10:00");
		String next = new TimerEntry("T", "t", "[\"2026-01-01 10:00\",\"1\",\"m\"]", "").getNextExecTime(start);
		assertTrue(next, next.compareTo("2026-01-01 10:00:00") > 0);
	}

	@Test
	public void aQuarterWeekWeekdayScheduleRunsOnTheNextSuchDay() throws Exception {
		String[][] cases = { { "1", "2" }, { "*", "7" } }; // the Monday of a quarter's first week; every Saturday
		for (int i = 0; i < cases.length; i++) {
			Calendar day = Calendar.getInstance();
			day.set(Calendar.HOUR_OF_DAY, 23);
			day.set(Calendar.MINUTE, 59);
			day.set(Calendar.SECOND, 0);
			// Walks forward one day at a time from today at 23:59:00. It stops at the first day
			// that is in the future and has the wanted weekday. Calendar counts Sunday as 1, so 2
			// is Monday and 7 is Saturday. For case "1" the day must also fall in January, April,
			// July or October and within its first seven days, since MONTH counts from 0 and MONTH
			// % 3 == 0 picks those months.
			while (!day.after(Calendar.getInstance()) || day.get(Calendar.DAY_OF_WEEK) != Integer.parseInt(cases[i][1])
					|| "1".equals(cases[i][0]) && (day.get(Calendar.MONTH) % 3 != 0 || day.get(Calendar.DAY_OF_MONTH) > 7))
				day.add(Calendar.DAY_OF_MONTH, 1);
			// Nine-field expression with the two case values in fifth and sixth place and hour 23,
			// minute 59. The expected next time is the day the loop found.
			String express = "[\"*\",\"*\",\"?\",\"?\",\"" + cases[i][0] + "\",\"" + cases[i][1] + "\",\"23\",\"59\",\"\"]";
			assertEquals(express, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime()),
					new TimerEntry("Q", "q", express, "").getNextExecTime(new Date()));
		}
	}

	@Test
	public void anEntryThatNeverStartedCanBeCancelled() throws Exception {
		// An expression that cannot be parsed. The test passes as long as cancel on the
		// never-scheduled entry throws nothing.
		new TimerEntry("T", "t", "[\"not a time\"]", "").cancel();
	}

	/** The manual-run (T_TYPE 1) log messages of a timer, sorted. */
	static String logOf(String id) throws Exception {
		// executeList returns raw row maps keyed by column name, and only MESSAGE is read.
		java.util.List l = DbOper.executeList("defaultds", "select MESSAGE from JXD7_XT_TIMER_LOG where T_TYPE='1' and TIMERID='" + id + "'");
		// A TreeSet sorts and drops duplicates, so the result shows which messages occur but not
		// how often or in what order.
		java.util.TreeSet m = new java.util.TreeSet();
		for (int i = 0; i < l.size(); i++)
			m.add(((java.util.Map) l.get(i)).get("MESSAGE"));
		return m.toString();
	}
}
