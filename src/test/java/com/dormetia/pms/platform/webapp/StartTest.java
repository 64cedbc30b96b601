package com.dormetia.pms.platform.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;

/**
 * Start: the web application starts from src/main/webapp (AppListener, TimerListener, CacheListener, SessionListener,
 * Log4jInitServlet) and the administrator logs in through Invoke.
 */
public class StartTest {
	static final CountDownLatch timerRan = new CountDownLatch(1);
	static String timerArgs;

	@BeforeClass
	public static void start() throws Exception {
		// a stored timer, every minute since 2000: TimerListener must load it at start and run its function
		WebApp.seed("INSERT INTO dbo.JXD7_XT_TIMER (TIMER_ID, TIMER_NAME, TIMER_ENABLED, TIMER_EXPRESS, TIMER_FUNCTION)"
				+ " SELECT 'start-timer', 'start test timer', '1', '[\"2000-01-01 00:00\",\"1\",\"m\"]',"
				+ " 'com.dormetia.pms.platform.webapp.StartTest.timerFunction'"
				+ " WHERE NOT EXISTS (SELECT 1 FROM dbo.JXD7_XT_TIMER WHERE TIMER_ID = 'start-timer');");
		WebApp.start();
	}

	/** The stored timer's function: called as (timer id, timer name). */
	public static void timerFunction(String id, String name) {
		timerArgs = id + "/" + name;
		timerRan.countDown();
	}

	@Test
	public void administratorLogsIn() throws Exception {
		String answer = WebApp.login("admin", "888888");
		assertTrue(answer, answer.contains("\"success\":true"));
	}

	@Test
	public void appListenerSetsPathsLog4jRegistrationInfoAndIconRoots() throws Exception {
		assertEquals(WebApp.root.getCanonicalFile(), new File(Global.getPath()).getCanonicalFile());
		assertEquals("/pms", Global.getName());
		assertEquals("/pms/pms/platform/image/user.gif", User.icon);
		assertTrue(Logger.getRootLogger().getAllAppenders().hasMoreElements());
		String info = new String(Files.readAllBytes(new File(WebApp.root, "WEB-INF/hardinfo.txt").toPath()), "UTF-8");
		assertTrue(info, info.contains("os=" + System.getProperty("os.name")));
	}

	@Test
	public void storedTimerIsLoadedAtStartAndRuns() throws Exception {
		assertTrue("the timer ran within its minute", timerRan.await(70, TimeUnit.SECONDS));
		assertEquals("start-timer/start test timer", timerArgs);
		// the run's result in the timer's extension row
		String sql = "select count(*) from [S].JXD7_XT_TIMER_EX where TIMERID = 'start-timer' and LASTTIMESTATE like '成功(%'";
		for (int i = 0; i < 50 && ((Number) DbOper.executeQueryObject(sql)).intValue() < 1; i++)
			Thread.sleep(100);
		assertEquals(1, ((Number) DbOper.executeQueryObject(sql)).intValue());
	}

	@Test
	public void theWorkflowTimersAreStoredAndRunOnTheirOwn() throws Exception {
		// the queued interface calls and the overdue nodes: shipped every minute, like the timer above
		assertTrue("the timers ran within their minute", timerRan.await(70, TimeUnit.SECONDS));
		String sql = "select count(*) from [S].JXD7_XT_TIMER_EX where TIMERID in ('6A1F3C2E-8B4D-4E7A-9F10-00000000AD21',"
				+ " '6A1F3C2E-8B4D-4E7A-9F10-00000000AD22') and LASTTIMESTATE like '成功(%'";
		for (int i = 0; i < 50 && ((Number) DbOper.executeQueryObject(sql)).intValue() < 2; i++)
			Thread.sleep(100);
		assertEquals(2, ((Number) DbOper.executeQueryObject(sql)).intValue());
	}
}
