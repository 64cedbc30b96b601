/*
 * Runs a callback either on a calendar rule or at a fixed cycle, using a daemon java.util.Timer.
 * The constructor splits the expression into fields. Three fields describe a cycle timer: a start
 * time, a count and a unit d/h/m. Nine fields describe a calendar timer: parseField turns the
 * first eight into TimerFieldItem lists, and recognizePattern then picks one of eight date-field
 * combinations. start arms the timer: a cycle timer gets one fixed-rate task beginning at
 * getStartTime, and a calendar timer gets a one-shot task at the time computed by next, with the
 * following run scheduled only when nextTimer is called. m_status controls what runs: start acts
 * only from STATUS_STOP, nextTimer only while running, and logNext20Time only while stopped.
 */
package com.dormetia.pms.platform.base.timer;

import com.dormetia.pms.platform.tool.StringTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * Each instance holds at most one Timer: createTimer builds it lazily, and cancel, or a calendar
 * search that finds no further run, drops the reference.
 */
public final class TimerEntry {
	
	/**
	 * The cycle units are lengths in milliseconds, for example 1440*60*1000 = 86,400,000 for a
	 * day. They identify the unit parsed from d/h/m, and start multiplies them by m_cycle to get
	 * the Timer period.
	 */
	public static final int CYCLE_DAY = 1440 * 60 * 1000;
	public static final int CYCLE_HOUR = 60 * 60 * 1000;
	public static final int CYCLE_MINUTE = 60 * 1000;
	// 表达式错误
	public static final int STATUS_EXPR_ERROR = 1;
	// 正常运行
	public static final int STATUS_RUNNING = 2;
	// 已经取消
	public static final int STATUS_STOP = 3;
	// 已经结束
	public static final int STATUS_FINISHED = 4;
	// 无效类型
	public static final int TYPE_NONE = 0;
	// 日历型
	public static final int TYPE_CALENDAR = 1;
	// 周期型
	public static final int TYPE_CYCLE = 2;

	// 日志对象
	private static final Logger m_logger = Logger.getLogger(TimerEntry.class);
	// 当前状态
	private int m_status = STATUS_STOP;
	// 定时器类型
	private int m_type = TYPE_NONE;
	// Id
	private String m_id;
	// 名称
	private String m_name;
	// 表达式
	private String m_express;
	// 对应的事件方法
	private String m_function;
	// JDK定时器
	private Timer m_timer;
	// 日历型定时器的匹配模式
	private int m_pattern = -1;
	// 日历型定时器的年项
	private ArrayList m_yearItemList;
	// 日历型定时器的季度项
	private ArrayList m_quarterItemList;
	// 日历型定时器的月项
	private ArrayList m_monthItemList;
	// 日历型定时器的天项
	private ArrayList m_dayItemList;
	// 日历型定时器的周项
	private ArrayList m_weekItemList;
	// 日历型定时器的周几项
	private ArrayList m_weekNItemList;
	// 日历型定时器的小时项
	private ArrayList m_hourItemList;
	// 日历型定时器的分钟项
	private ArrayList m_minuteItemList;
	// 最后一次执行的时间
	private Date m_lastTime;
	// 周期型定时器的开始时间
	private Date m_startTime;
	// 周期型定时器的周期
	private int m_cycle;
	// 周期型定时器的周期单位
	private int m_cycleUnit;	
	// 每个月之前在本季度中已过的天数，用于换算某天在季度中的第几天（3月单独计算）
	private static final int[] daysForQuarterList = {0, 0, 31, 0, 0, 30, 61, 0, 31, 62, 0, 31, 61}; 
	// 每个月包含多少天
	private static final int[] daysList = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	//////////////////////////////////////////////////////////////////////////////////
	// 公有方法

	// 构造方法
	public TimerEntry(String id, String name, String express, String function) {
		this.m_id = id;
		this.m_name = name;
		this.m_express = express;
		this.m_function = function;
		// recognizePattern runs only when parse returns true. That happens only for a nine-field
		// expression whose eight parsed fields are all non-empty; a bad expression leaves m_status
		// at STATUS_EXPR_ERROR, so a later start does nothing.
		if (this.parse()) {
			this.recognizePattern();
		}
	}

	// 取消
	public void cancel() {
		// Once the status is STOP, nextTimer no longer reschedules and start may arm the entry
		// again. Clearing the reference makes createTimer build a fresh Timer at that point.
		this.m_status = STATUS_STOP;
		if (this.m_timer != null)
			this.m_timer.cancel();
		this.m_timer = null;
	}

	// 获取定时器状态
	public int getStatus() {
		return this.m_status;
	}

	// 启动
	public void start() {
		// 只有在STATUS_STOP时处理有效
		if (STATUS_STOP == this.m_status) {
			// 日历型
			if (TYPE_CALENDAR == this.m_type) {
				// 获得第一个执行时刻
				Calendar cal = Calendar.getInstance();
				// next moves cal in place from the current moment to the computed run time,
				// starting the minute search at minute + 1. It returns false when no year up to
				// 2260 fits or when no pattern was recognised.
				if (this.next(cal)) {
					this.m_status = STATUS_RUNNING;
					this.m_lastTime = cal.getTime();
					// createTimer builds a Timer only when none is held, as on the first start or
					// after cancel has cleared it.
					this.createTimer();
					// 1：执行一次
					this.m_timer.schedule(new TimerEntryTask(this.m_id,
							this.m_name, this.m_function, this,
							1), this.m_lastTime);
				} else {
					// With no future run the entry is marked finished, so start will not arm it
					// again. This overwrites the STATUS_STOP that next has just set on failure.
					this.m_status = STATUS_FINISHED;
					this.m_timer = null;
				}
			}
			// 周期型
			else if (TYPE_CYCLE == this.m_type) {
				// 获得第一个执行时刻
				Date startTime = this.getStartTime();
				// 获得第一个和第二个执行时间的时间差
				long period = (long) this.m_cycle * this.m_cycleUnit;
				// The multiplication is widened to long because 30 days is 30 * 86,400,000 =
				// 2,592,000,000 ms, beyond the int range. Timer.scheduleAtFixedRate throws
				// IllegalArgumentException for a period of zero or less, so a cycle count of 0
				// fails here. Mode 2 tasks repeat by themselves at the fixed rate.
				this.m_status = STATUS_RUNNING;
				this.createTimer();
				// 2：周期执行
				this.m_timer.scheduleAtFixedRate(new TimerEntryTask(this.m_id,
						this.m_name, this.m_function, this,
						2), startTime, period);
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	// 包内公有方法

	TimerEntry(String express) {
		// Builds an entry from an expression alone, with empty id, name and function. It parses
		// exactly like the public constructor, so it can be inspected with logNext20Time or
		// getNextExecTime without a real callback.
		this.m_id = "";
		this.m_name = "";
		this.m_express = express;
		this.m_function = "";
		if (this.parse())
			this.recognizePattern();
	}

	// 获取下一执行时间
	void nextTimer() {
		// 如果线程仍在运行，那么设置定时器
		if (STATUS_RUNNING == this.m_status) {
			// The search starts from the current wall-clock time, not from m_lastTime, so the new
			// run follows the moment of this call.
			Calendar cal = Calendar.getInstance();
			if (this.next(cal)) {
				this.m_lastTime = cal.getTime();
				// m_timer needs no null check here: RUNNING is set only in start right before or
				// after createTimer, and every path that clears the Timer also leaves RUNNING.
				this.m_timer.schedule(new TimerEntryTask(this.m_id,
						this.m_name, this.m_function, this,
						1), this.m_lastTime);
			} else {
				// No further run exists, so the entry is finished and its Timer reference is
				// released.
				this.m_status = STATUS_FINISHED;
				this.m_timer = null;
			}
		}
	}

	// 输出后面的20个执行时刻
	void logNext20Time() {
		// Only a stopped entry is logged, which includes one that was just built. For calendar
		// timers the 20 times come from repeated next calls on the same Calendar, each continuing
		// from the previous result. The loop ends early once next returns false.
		if (STATUS_STOP == this.m_status) {
			StringBuffer sb = new StringBuffer();
			Date date = null;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sb.append(this.m_id + "\r\n");
			sb.append(this.m_name + "\r\n");
			sb.append(this.m_express + "\r\n");
			// 日历型定时器
			if (TYPE_CALENDAR == this.m_type) {
				Calendar cal = Calendar.getInstance();
				for (int i = 0; i < 20 && this.next(cal); i++) {
					date = cal.getTime();
					sb.append(df.format(date) + "\r\n");
				}
			}
			// 周期型定时器
			else if (TYPE_CYCLE == this.m_type) {
				// A cycle timer logs only its first start from getStartTime and its period. An
				// unknown unit adds no period text.
				date = this.getStartTime();
				sb.append("从" + df.format(date) + "开始每");
				switch (this.m_cycleUnit) {
				case CYCLE_MINUTE:
					sb.append(this.m_cycle + "分\r\n");
					break;
				case CYCLE_HOUR:
					sb.append(this.m_cycle + "小时\r\n");
					break;
				case CYCLE_DAY:
					sb.append(this.m_cycle + "天\r\n");
					break;
				}
			}
			m_logger.info(sb.toString());
		}
	}

	//////////////////////////////////////////////////////////////////
	// 私有方法

	private synchronized void createTimer() {
		// Synchronized so two threads arming the same entry cannot each create a Timer. The true
		// argument makes the Timer thread a daemon, so it does not keep the JVM alive.
		if (this.m_timer == null) {
			this.m_timer = new Timer(true);
		}
	}

	// 获取下一项的值，比如下一个分钟项值
	// 输出carry用来指定是否发生进位，0为不进位，1为进位；没有匹配项时返回-1
	// 项类型：1单值，2范围，3间隔，4为*，5为?
	private int getNextValue(ArrayList itemList, int current, int min, int max,
			int[] carry) {
		// next collects the smallest candidate at or above current, and first the smallest value
		// to wrap around to; an exact hit breaks out early. Example with single items 0 and 30:
		// current 10 gives 30 with carry 0, while current 31 gives first 0 with carry 1, so the
		// caller moves the higher field on. IGNORE items match nothing, so a list holding only ?
		// returns -1 and leaves carry as passed.
		int next = Integer.MAX_VALUE;
		int first = Integer.MAX_VALUE;
		for (int i = 0; i < itemList.size(); i++) {
			TimerFieldItem item = (TimerFieldItem) itemList.get(i);
			if (TimerFieldItem.ALL == item.m_type) {
				// ALL matches any current within range. When current has run past max, as with 59
				// + 1 for minutes, it wraps to min and signals a carry.
				if (current > max) {
					first = min;
				} else {
					next = current;
				}
				break;
			} else if (TimerFieldItem.RANGE == item.m_type) {
				// 范围必须在最小->最大范围内，否则会匹配不上
				if (current < item.m_start || current > item.m_end) {
					// When current is outside this range, a range still ahead offers its start as
					// next, and a range already passed offers its start as the wrap-around value.
					if (current < item.m_start && next > item.m_start) {
						next = item.m_start;
					} else if (current > item.m_end && first > item.m_start) {
						first = item.m_start;
					}
				} else {
					next = current;
					break;
				}
			} else if (TimerFieldItem.SINGLE == item.m_type) {
				int start = item.m_start;
				// Negative single values count back from the end of the range. With max 31, -1
				// becomes 31 + (-1) + 1 = 31 and -2 becomes 30; the caller's max gives this its
				// meaning, such as the month length in nextPattern4.
				if (item.m_start < 0) {
					start = max + item.m_start + 1;
				}
				if (current == start) {
					next = current;
					break;
				} else if (current < start && next > start) {
					next = start;
				} else if (current > start && first > start) {
					first = start;
				}
			} else if (TimerFieldItem.STEP == item.m_type) {
				// STEP matches start, start+step, start+2*step and so on, and before start the
				// start itself is next. Example with start 5, step 10, current 17: (17-5)%10 = 2,
				// so nextStep = 5 + (12/10 + 1)*10 = 25. That value is taken if 25 <= max;
				// otherwise the sequence wraps to 5 with a carry.
				if (current < item.m_start && next > item.m_start) {
					next = item.m_start;
				} else if (current >= item.m_start) {
					if ((current - item.m_start) % item.m_step == 0) {
						next = current;
						break;
					} else {
						int nextStep = item.m_start + ((current - item.m_start)
								/ item.m_step + 1)
								* item.m_step;
						if (nextStep <= max) {
							next = nextStep;
						} else {
							first = item.m_start;
						}
					}
				}
			}
		}
		// A candidate at or after current wins over a wrap-around value. With neither, -1 is
		// returned and carry keeps whatever the caller passed in.
		int result = -1;
		if (next < Integer.MAX_VALUE) {
			carry[0] = 0;
			result = next;
		} else if (first < Integer.MAX_VALUE) {
			carry[0] = 1;
			result = first;
		}
		return result;
	}

	// 获取周期型定时器的第一个开始时间
	private Date getStartTime() {
		// m_startTime is returned unchanged when it is not earlier than now. Otherwise it advances
		// by whole cycles to the first boundary later than one second before now. Example: start
		// 10:00, 15 minutes, now 10:40 gives (2,400,000 - 1,000)/900,000 = 2, plus 1 = 3 cycles,
		// which is 10:45; now exactly 10:45 also gives 10:45.
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		Date startTime = this.m_startTime;
		cal.setTime(this.m_startTime);
		long start = cal.getTimeInMillis();
		if (start < now) {
			switch (this.m_cycleUnit) {
			case CYCLE_MINUTE:
				int minutes = (int) ((now - start - 1000L) / (this.m_cycle * 60 * 1000) + 1)
						* this.m_cycle;
				cal.add(Calendar.MINUTE, minutes);
				startTime = cal.getTime();
				break;
			case CYCLE_HOUR:
				int hours = (int) ((now - start - 1000L) / (this.m_cycle * 60 * 60 * 1000) + 1)
						* this.m_cycle;
				cal.add(Calendar.HOUR_OF_DAY, hours);
				startTime = cal.getTime();
				break;
			case CYCLE_DAY:
				int days = (int) ((now - start - 1000L) / (this.m_cycle * 24L * 60 * 60 * 1000) + 1)
						* this.m_cycle;
				cal.add(Calendar.DAY_OF_MONTH, days);
				startTime = cal.getTime();
				break;
			default:
				// An unrecognised unit is logged, and the start time is returned without
				// adjustment.
				m_logger.error("Timer error, id: " + this.m_id + ", name: "
						+ this.m_name + ".");
				break;
			}
		}
		return startTime;
	}

	// 某个项是否为?
	private boolean isIgnore(ArrayList itemList) {
		// Only the first item decides. parseField produces ? only as the sole item of a field, and
		// parse guarantees a calendar timer's lists are non-empty.
		if (TimerFieldItem.IGNORE == ((TimerFieldItem) itemList.get(0)).m_type) {
			return true;
		} else {
			return false;
		}
	}
	
	// 判断设置的天的值是否是有效的
	private boolean isValidDayOfYear(int year, int day){
		// Rejects a day-of-year beyond the year's length, such as 366 in a common year, so the
		// pattern loop advances.
		int days = getDaysOfYear(year);
		if(day <= days) return true;
		else return false;
	}
	
	// 判断设置的天的值是否是有效的
	private boolean isValidDayOfQuarter(int year, int quarter, int day){
		// Rejects a day-of-quarter beyond the quarter's length, such as 91 in Q1 of a common year,
		// which has 62 + 28 = 90 days.
		int days = getDaysOfQuarter(year,quarter);
		if(day <= days) return true;
		else return false;
	}
	
	// 判断设置的天的值是否是有效的
	private boolean isValidDayOfMonth(int year, int month, int day){
		// Rejects day 31 in a 30-day month or day 29 in a common February, so a fixed day such as
		// 31 makes the pattern loops skip shorter months.
		int days = getDaysOfMonth(year,month);
		if(day <= days) return true;
		else return false;
	}	
	
	// 判断weekN是否在week有效范围内
	private boolean isValidWeekOfMonth(int year,int month, int week, int weekN){
		// Weeks 1-4 always pass. For later weeks the result depends on WEEK_OF_MONTH of the
		// month's last day and on the weekdays of its first and last day: with 5 weeks, weekN must
		// lie between them, and with 6 weeks either side of the wrap is accepted.
		if(week <= 4) return true;
		Calendar cal = Calendar.getInstance();
		cal.set(year, month-1, this.getDaysOfMonth(year,month));
		int lastWeekN = cal.get(Calendar.DAY_OF_WEEK);
		int weeks = cal.get(Calendar.WEEK_OF_MONTH);
		cal.set(year, month-1, 1);
		int firstWeekN = cal.get(Calendar.DAY_OF_WEEK);
		if(5 == weeks){
			if(weekN >= firstWeekN && weekN <= lastWeekN) return true;
		}
		else if(6 == weeks){
			if(weekN >= firstWeekN || weekN <= lastWeekN) return true;
		}
		return false;
	}	
	
	// 判断weekN是否在week有效范围内
	private boolean isValidWeekNOfYear(int year,int week, int weekN){
		// Applies the same check to a year. Week numbers up to 52 pass directly; higher ones
		// depend on the week count read from December 31 and on the weekdays of January 1 and
		// December 31.
		if(week <= 52) return true;
		Calendar cal = Calendar.getInstance();
		cal.set(year, 11, 31);
		int lastWeekN = cal.get(Calendar.DAY_OF_WEEK);
		int weeks = cal.get(Calendar.WEEK_OF_MONTH);
		cal.set(year, 0, 1);
		int firstWeekN = cal.get(Calendar.DAY_OF_WEEK);
		if(53 == weeks){
			if(weekN >= firstWeekN && weekN <= lastWeekN) return true;
		}
		else if(54 == weeks){
			if(weekN >= firstWeekN || weekN <= lastWeekN) return true;
		}
		return false;
	}	
	
	// 获取下一个执行时刻
	private boolean next(Calendar cal) {
		boolean result = false;
		// 获取当前时刻
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get the 1-12 values the field lists use.
		int month = cal.get(Calendar.MONTH) + 1;
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// 获取下一项
		int carry[] = new int[] { 1 };
		int nextMinute = this.getNextValue(this.m_minuteItemList,
				minute + carry[0], 0, 59, carry);
		int nextHour = this.getNextValue(this.m_hourItemList,
				hour + carry[0], 0, 23, carry);
		
		// The one-element arrays act as in/out parameters for the nextPatternN loops. The final
		// date parts are gathered in the -1 defaults below.
		int[] nextYear = {year};
		int yearValue = -1;		
		int monthValue = -1;
		int dayValue = -1;
		int hourValue = nextHour;
		int minuteValue = nextMinute;
		// m_pattern selects which date fields drive the search. For -1 no case runs, so result
		// stays false.
		switch (this.m_pattern) {
		// 天-*-*，特征：天有效，季度月无效
		case 1:
			// Pattern 1 counts days within the year and converts the found day-of-year back to
			// month and day. For example, day 60 is 29 February in 2024 and 1 March in 2023.
			int[] nextDay = {cal.get(Calendar.DAY_OF_YEAR)};
			result = nextPattern1(nextYear, nextDay, carry[0]);
			if(result){
				yearValue = nextYear[0];
				monthValue = getMonthFormDay(yearValue, nextDay[0]);
				dayValue = getDayOfMonthFormDay(yearValue, nextDay[0]);
			}			
			break;
		// 季度-*-天，特征：季度天有效，月无效
		case 2:
			// Pattern 2 works on day-of-quarter. After the search, the lengths of the earlier
			// quarters are added to get a day-of-year: quarter 2, day 10 in 2023 becomes 90 + 10 =
			// 100, which is 10 April.
			int quarter = (month - 1) / 3 + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int dayOfQuarter = getDayOfQuarter(year, month, day);
			int[] nextQuarter = {quarter};
			nextDay = new int[]{dayOfQuarter};
			result = nextPattern2(nextYear, nextQuarter, nextDay, carry[0]);
			if(result){
				yearValue = nextYear[0];
				if(2 == nextQuarter[0]){
					nextDay[0] += getDaysOfQuarter(yearValue, 1);
				}
				else if(3 == nextQuarter[0]){
					nextDay[0] += (getDaysOfQuarter(yearValue, 1) + getDaysOfQuarter(yearValue, 2));
				}
				else if(4 == nextQuarter[0]){
					nextDay[0] += (getDaysOfQuarter(yearValue, 1) + getDaysOfQuarter(yearValue, 2) + getDaysOfQuarter(yearValue, 3));
				}
				monthValue = getMonthFormDay(yearValue, nextDay[0]);
				dayValue = getDayOfMonthFormDay(yearValue, nextDay[0]);
			}			
			break;
		// 季度-月-天，特征：季度月天都有效
		case 3:
			// Pattern 3 splits the month into a quarter and a month-in-quarter from 1 to 3. August
			// is quarter 3, month 2, and is rebuilt as (3-1)*3 + 2 = 8.
			quarter = (month - 1) / 3 + 1;
			int monthInQuarter = month - (quarter - 1) * 3;
			day = cal.get(Calendar.DAY_OF_MONTH);
			nextQuarter = new int[]{quarter};
			int[] nextMonth = new int[]{monthInQuarter};
			nextDay = new int[]{day};			
			result = nextPattern3(nextYear, nextQuarter, nextMonth, nextDay, carry[0]);
			if(result){
				yearValue = nextYear[0];
				monthValue = (nextQuarter[0]-1)*3+nextMonth[0];
				dayValue = nextDay[0];
			}
			break;
		// 月-天-*，特征：月天有效，季度无效
		case 4:
			nextDay = new int[]{cal.get(Calendar.DAY_OF_MONTH)};
			nextMonth = new int[]{month};
		    result = nextPattern4(nextYear, nextMonth, nextDay, carry[0]);
		    if(result){
		    	yearValue = nextYear[0];
		    	monthValue = nextMonth[0];	    	
		    	dayValue = nextDay[0];
		    }
			break;
		// 周-周几-*，特征：周周几有效，季度月天无效
		case 5:
			// Pattern 5 numbers weeks as 7-day blocks counted from 1 January, so days 1-7 are week
			// 1 whatever weekday the year starts on.
			day = cal.get(Calendar.DAY_OF_YEAR);
			int[] nextWeek = new int[]{(day-1)/7+1};
			int[] nextWeekN = new int[]{cal.get(Calendar.DAY_OF_WEEK)};
			result = nextPattern5(nextYear, nextWeek, nextWeekN, carry[0]);
			if(result){
				cal.set(nextYear[0], 0, 1);
				int firstN = cal.get(Calendar.DAY_OF_WEEK);	
				// The day-of-year is the block start (week-1)*7+1 plus the offset from 1 January's
				// weekday. Example: 1 January on a Wednesday (4), week 2, Monday (2) gives 8 +
				// (7+2-4)%7 = 13, which is 13 January, a Monday.
				int dayOfYear = (nextWeek[0]-1)*7+1+(7+nextWeekN[0]-firstN)%7;
				yearValue = nextYear[0];
				monthValue = getMonthFormDay(yearValue, dayOfYear);
				dayValue = getDayOfMonthFormDay(yearValue, dayOfYear);
			}
			break;
		// 季度-周-周几，特征：季度周周几有效，月天无效
		case 6:
			// Pattern 6 counts 7-day blocks from the first day of the quarter. cal is moved to
			// that day to read its weekday, and the current weekday is then derived from the
			// day-of-quarter.
			quarter = (month - 1) / 3 + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			dayOfQuarter = getDayOfQuarter(year,month,day);
			//将开始时间置为季度第一天
			cal.set(year, (quarter-1)*3, 1);			
			int firstWeekN = cal.get(Calendar.DAY_OF_WEEK);		
			nextWeek = new int[]{(dayOfQuarter-1)/7+1};
			// Day-of-quarter 1 gives (firstWeekN-1)%7+1 = firstWeekN, and each later day steps the
			// weekday on by one, wrapping after 7.
			nextWeekN = new int[]{(dayOfQuarter-2+firstWeekN)%7+1};
			nextQuarter = new int[]{quarter};
		    result = nextPattern6(nextYear, nextQuarter, nextWeek, nextWeekN, carry[0]);
		    if(result){
		    	yearValue = nextYear[0];
		    	// The quarter's first day-of-year comes from the lengths of the earlier quarters.
		    	// The week and weekday offset is then added as in pattern 5, but counted from the
		    	// quarter's first weekday.
		    	cal.set(yearValue, (nextQuarter[0]-1)*3, 1);
		    	firstWeekN = cal.get(Calendar.DAY_OF_WEEK);
		    	int dayOfYear = 0;
		    	if(2 == nextQuarter[0]){
		    		dayOfYear += getDaysOfQuarter(yearValue, 1);
		    	}
		    	else if(3 == nextQuarter[0]){
		    		dayOfYear += (getDaysOfQuarter(yearValue, 1) + getDaysOfQuarter(yearValue, 2));
		    	}
		    	else if(4 == nextQuarter[0]){
		    		dayOfYear += (getDaysOfQuarter(yearValue, 1) + getDaysOfQuarter(yearValue, 2) + getDaysOfQuarter(yearValue,3));
		    	}
		    	dayOfYear += (nextWeek[0]-1)*7+1+(7+nextWeekN[0]-firstWeekN)%7;
		    	monthValue = getMonthFormDay(yearValue, dayOfYear);
		    	dayValue = getDayOfMonthFormDay(yearValue, dayOfYear);
		    }			
			break;
		// 季度-月-周-周几，特征：季度月周周几都有效，天无效
		case 7:
			// 1-12
			quarter = (month - 1) / 3 + 1;
			// Pattern 7 reads week and weekday directly from the Calendar and treats the month as
			// month-in-quarter.
			monthInQuarter = month - (quarter-1) * 3;

			nextWeek = new int[]{cal.get(Calendar.WEEK_OF_MONTH)};
			nextWeekN = new int[]{cal.get(Calendar.DAY_OF_WEEK)};
			nextMonth = new int[]{monthInQuarter};
            nextQuarter = new int[]{quarter};
            //判断第一周和最后一周的情况
            cal.set(Calendar.DAY_OF_MONTH, 0);
			// The lenient Calendar resolves day 0 to the last day of the previous month, so
			// firstWeekN is that day's weekday. A current weekday below it moves the week count
			// back by one before the search.
			firstWeekN = cal.get(Calendar.DAY_OF_WEEK);			
			if(nextWeekN[0] < firstWeekN) nextWeek[0]--;
		    result = nextPattern7(nextYear,nextQuarter, nextMonth, nextWeek, nextWeekN, carry[0]);
		    if(result){
		    	cal.set(nextYear[0], (nextQuarter[0]-1)*3+nextMonth[0]-1, 1);
		    	firstWeekN = cal.get(Calendar.DAY_OF_WEEK);
		    	// Example: a month starting on Sunday (1), week 3, Tuesday (3) gives 15 +
		    	// (7+3-1)%7 = 17.
		    	int dayOfMonth = (nextWeek[0]-1)*7+1+(7+nextWeekN[0]-firstWeekN)%7;
		    	yearValue = nextYear[0];
		    	monthValue = (nextQuarter[0]-1)*3+nextMonth[0];
		    	dayValue = dayOfMonth;
		    }
			break;
		// 月-周-周几-*，特征：月周周几有效，季度天无效
		case 8:
			// Pattern 8 follows pattern 7, but takes the month directly as 1-12 and has no quarter
			// field.
			int[] nextPart = new int[] { cal.get(Calendar.WEEK_OF_MONTH) };
			nextWeekN = new int[]{cal.get(Calendar.DAY_OF_WEEK)};
			nextMonth = new int[]{month};
            //判断第一周和最后一周的情况			
			cal.set(Calendar.DAY_OF_MONTH, 0);
			firstWeekN = cal.get(Calendar.DAY_OF_WEEK);			
			
			if(nextWeekN[0] < firstWeekN) nextPart[0]--;
		    result = nextPattern8(nextYear, nextMonth, nextPart, nextWeekN, carry[0]);
		    if(result){
		    	cal.set(nextYear[0], nextMonth[0]-1, 1);
		    	firstWeekN = cal.get(Calendar.DAY_OF_WEEK);
		    	int dayOfMonth = (nextPart[0]-1)*7+1+(7+nextWeekN[0]-firstWeekN)%7;
		    	yearValue = nextYear[0];
		    	monthValue = nextMonth[0];
		    	dayValue = dayOfMonth;
		    }
			break;
		}
		// 设置下一执行时间
		if(result) 
		   cal.set(yearValue, monthValue - 1, dayValue, hourValue, minuteValue,0);
		// 未取到下一执行时间
		else 
			this.m_status = STATUS_STOP;
		// On success, cal holds the run time with seconds set to 0 and milliseconds left as they
		// were.
		return result;
	}
    
	// 匹配模式1：天-*-*
	private boolean nextPattern1(int year[], int day[], int carry) {
		// Works like an odometer over day-of-year and year. The day advances with the incoming
		// carry and a wrap carries into the year; a year carry, past 2260 or with no later listed
		// year, ends with false. After a day wrap the day restarts from its first listed value.
		// From the second pass on the carry is forced to 1, so an invalid day such as 366 in a
		// common year is skipped.
		boolean result = true;
		int selfCarry[] = new int[] { carry };
		while (true) {
			boolean dc = false;
			day[0] = getNextValue(this.m_dayItemList, day[0] + selfCarry[0], 1,
					getDaysOfYear(year[0]),selfCarry);
			if (selfCarry[0] != 0) {
				dc = true;
			}
			year[0] = getNextValue(this.m_yearItemList, year[0]
					+ selfCarry[0], 2000, 2260, selfCarry);
			if (selfCarry[0] != 0) {
				result = false;
				break;
			}
			// 如果进位，那么天需要重新选择
			if (dc)	day[0] = getNextValue(this.m_dayItemList,1,1,getDaysOfYear(year[0]),selfCarry);			
			// 设置进位后用第一个值
			selfCarry[0] = 1;
			if(this.isValidDayOfYear(year[0], day[0])) break;
		}
		return result;
	}
	
	// 匹配模式2：季度-*-天	
	// 模式2中的天指的是天在季度中的第几天
	private boolean nextPattern2(int year[], int quarter[], int day[],
			int carry) {
		// Adds the quarter between day and year. A wrap of day or quarter sets recalc, so the day
		// restarts from its first listed value within the new quarter's length before the validity
		// check.
		boolean result = true;
		int selfCarry[] = new int[] { carry };
		while (true) {
			boolean recalc = false;
			day[0] = getNextValue(this.m_dayItemList, day[0] + selfCarry[0], 1,
					this.getDaysOfQuarter(year[0],quarter[0]),selfCarry);
			if (selfCarry[0] != 0) {
				recalc = true;
			}
			quarter[0] = getNextValue(this.m_quarterItemList, quarter[0]
					+ selfCarry[0], 1, 4, selfCarry);
			if (selfCarry[0] != 0) {
				recalc = true;
			}
			year[0] = getNextValue(this.m_yearItemList, year[0]
					+ selfCarry[0], 2000, 2260, selfCarry);
			if (selfCarry[0] != 0) {
				result = false;
				break;
			}
			// 如果进位，那么天应该按顺序重算
			if (recalc) {
				day[0] = getNextValue(this.m_dayItemList, 1,
						1, this.getDaysOfQuarter(year[0], quarter[0]),
						selfCarry);
			}
			// 设置进位后用第一个值
			selfCarry[0] = 1;
			if(this.isValidDayOfQuarter(year[0], quarter[0], day[0])) break;			
		}
		return result;
	}

	// 匹配模式3：季度-月-天
	private boolean nextPattern3(int year[], int quarter[], int month[],
			int day[], int carry) {
		// Has four levels: day within the month's length, month-in-quarter from 1 to 3, quarter,
		// then year. Any wrap below the year restarts the day.
		boolean result = true;
		int selfCarry[] = new int[] { carry };
		while (true) {
			boolean recalc = false;
			day[0] = getNextValue(this.m_dayItemList, day[0] + selfCarry[0], 1,
					this.getDaysOfMonth(year[0], (quarter[0]-1)*3+month[0]),selfCarry);
			if (selfCarry[0] != 0) {
				recalc = true;
			}
			month[0] = getNextValue(this.m_monthItemList, month[0]
					+ selfCarry[0], 1, 3, selfCarry);
			if (selfCarry[0] != 0) {
				recalc = true;
			}
			quarter[0] = getNextValue(this.m_quarterItemList, quarter[0]
					+ selfCarry[0], 1, 4, selfCarry);
			if (selfCarry[0] != 0) {
				recalc = true;
			}
			year[0] = getNextValue(this.m_yearItemList, year[0]
					+ selfCarry[0], 2000, 2260, selfCarry);
			if (selfCarry[0] != 0) {
				result = false;
				break;
			}
			// 如果进位，那么天应该按顺序重算
			if (recalc) {
				day[0] = getNextValue(this.m_dayItemList, 1,
						1, this.getDaysOfMonth(year[0], (quarter[0]-1)*3+month[0]),
						selfCarry);
			}
			// 设置进位后用第一个值
			selfCarry[0] = 1;
			if(this.isValidDayOfMonth(year[0], (quarter[0]-1)*3+month[0], day[0])) break;			
		}
		return result;
	}

	// 匹配模式4：月-天-*
	private boolean nextPattern4(int year[], int month[], int day[], int carry) {
		// A fixed day such as 31 fails isValidDayOfMonth in April. The forced carry then wraps the
		// day to 31 with a carry, moving the month to May, where 31 is valid.
		boolean result = true;
		int selfCarry[] = new int[] { carry };
		while (true) {
			boolean recalc = false;
			day[0] = getNextValue(this.m_dayItemList, day[0] + selfCarry[0], 1,
					this.getDaysOfMonth(year[0], month[0]),selfCarry);
			if (selfCarry[0] != 0) {
				recalc = true;
			}
			month[0] = getNextValue(this.m_monthItemList, month[0]
					+ selfCarry[0], 1, 12, selfCarry);
			if (selfCarry[0] != 0) {
				recalc = true;
			}
			year[0] = getNextValue(this.m_yearItemList, year[0]
					+ selfCarry[0], 2000, 2260, selfCarry);
			if (selfCarry[0] != 0) {
				result = false;
				break;
			}
			// 如果进位，那么天应该按顺序重算
			if (recalc) {
				day[0] = getNextValue(this.m_dayItemList, 1,
						1, this.getDaysOfMonth(year[0], month[0]),
						selfCarry);
			}
			// 设置进位后用第一个值
			selfCarry[0] = 1;
			if(this.isValidDayOfMonth(year[0], month[0], day[0])) break;			
		}
		return result;
	}

	// 匹配模式5：周-周几-*
	// 模式5中的周指的是周在那一年中的第几周
	private boolean nextPattern5(int year[], int week[], int weekN[], int carry) {
		// The weekday is searched first, and its carry is then corrected against 1 January's
		// weekday, because the blocks start on that weekday and not on Sunday. Example: the year
		// starts on Wednesday (4), it is Saturday (7), and only Monday is listed. The weekday
		// wraps to 2 with carry 1, but 2 < 4 while 7 >= 4, so the carry is cleared and Monday of
		// the same block is used.
		boolean result = true;		
		int selfCarry[] = new int[] { carry };
		Calendar cal = Calendar.getInstance();
		while (true) {
			// 获取当年第一天周几，即1月1号
			cal.set(year[0], 0, 1);
			int firstWeekN = cal.get(Calendar.DAY_OF_WEEK);
			int oldWeekN = weekN[0];
			weekN[0] = this.getNextValue(this.m_weekNItemList, weekN[0] + selfCarry[0], 1,
					7, selfCarry);
			
			if (weekN[0] < firstWeekN && oldWeekN >= firstWeekN) {
				selfCarry[0] = 0;
			} else if (weekN[0] >= firstWeekN && oldWeekN < firstWeekN) {
				selfCarry[0] = 1;
			}
			boolean wc = false;			
			//如果周几进位，那么周会受影响			
			week[0] = this.getNextValue(this.m_weekItemList, week[0]
					+ selfCarry[0], 1, 53, selfCarry);
			if (selfCarry[0] != 0) {
				wc = true;
			}
			//如果周进位，那么年也会受影响
			year[0] = this.getNextValue(this.m_yearItemList, year[0]
					+ selfCarry[0], 2000, 2260, selfCarry);
			if (selfCarry[0] != 0) {
				result = false;
				break;
			}
			if (wc) {
				// After a week wrap the week restarts from its first listed value, and the weekday
				// search restarts from 1 January's weekday of the new year.
				week[0] = this.getNextValue(this.m_weekItemList, 1, 1, 53,selfCarry);
				//取周最小值时周几采用当年第一天周几
				cal.set(year[0], 0, 1);
				weekN[0] = cal.get(Calendar.DAY_OF_WEEK);
				weekN[0] = this.getNextValue(this.m_weekNItemList, weekN[0],1,7,selfCarry);
			}
			// 设置进位后用第一个值
			selfCarry[0] = 1;
			if(this.isValidWeekNOfYear(year[0], week[0], weekN[0])) break;			
		}
		return result;
	}

	// 匹配模式6：季度-周-周几
	private boolean nextPattern6(int year[], int quarter[], int week[],
			int weekN[], int carry) {
		// Uses the same scheme as pattern 5, with blocks counted from the quarter's first day. The
		// week limit is the quarter's block count (13 or 14), and a quarter wrap carries into the
		// year.
		boolean result = true;
		int selfCarry[] = new int[] { carry };
		Calendar cal = Calendar.getInstance();
		while (true) {
			cal.set(year[0], (quarter[0]-1)*3, 1);
			int firstWeekN = cal.get(Calendar.DAY_OF_WEEK);
			int oldWeekN = weekN[0];
			weekN[0] = this.getNextValue(this.m_weekNItemList, weekN[0]
					+ selfCarry[0], 1, 7, selfCarry);
			
			if (weekN[0] < firstWeekN && oldWeekN >= firstWeekN) {
				selfCarry[0] = 0;
			} else if (weekN[0] >= firstWeekN && oldWeekN < firstWeekN) {
				selfCarry[0] = 1;
			}
			boolean wc = false;
			week[0] = this.getNextValue(this.m_weekItemList, week[0]
					+ selfCarry[0], 1, this.getWeeksOfQuarter(year[0], quarter[0]),selfCarry);
			if (selfCarry[0] != 0) {
				wc = true;
			}		
			//如果周进位，那么季度会受影响			
			quarter[0] = this.getNextValue(this.m_quarterItemList, quarter[0]
					+ selfCarry[0], 1, 4, selfCarry);
			if (selfCarry[0] != 0) {
				wc = true;
			}
			//如果季度进位，年也会受影响			
			year[0] = this.getNextValue(this.m_yearItemList, year[0]
					+ selfCarry[0], 2000, 2260, selfCarry);
			if (selfCarry[0] != 0) {
				result = false;
				break;
			}
			if (wc) {
				week[0] = this.getNextValue(this.m_weekItemList, 1, 1, 53, selfCarry);
				//取周最小值时周几采用对应月第一天周几			
				cal.set(year[0], (quarter[0]-1)*3, 1);
				weekN[0] = cal.get(Calendar.DAY_OF_WEEK);
				weekN[0] = this.getNextValue(this.m_weekNItemList, weekN[0],1,7,selfCarry);
			}
			// 设置进位后用第一个值
			selfCarry[0] = 1;
			if(this.isValidWeekNOfYear(year[0], week[0], weekN[0])) break;			
		}
		return result;
	}

	// 匹配模式7：季度-月-周-周几
	private boolean nextPattern7(int year[], int quarter[], int month[], int week[], int weekN[], int carry) {
		// Counts blocks from the month's first day. The week wraps at getWeeksOfMonth (4 or 5) and
		// carries into month, quarter and year; a wrap at any of these levels restarts week and
		// weekday.
		boolean result = true;
		int selfCarry[] = new int[] { carry };
		Calendar cal = Calendar.getInstance();

		while (true) {
			cal.set(year[0], (quarter[0]-1)*3+month[0]-1, 1);
			int firstWeekN = cal.get(Calendar.DAY_OF_WEEK);

			int oldWeekN = weekN[0];
			weekN[0] = this.getNextValue(this.m_weekNItemList, weekN[0]
					+ selfCarry[0], 1, 7, selfCarry);
			
			if (weekN[0] < firstWeekN && oldWeekN >= firstWeekN) {
				selfCarry[0] = 0;
			} else if (weekN[0] >= firstWeekN && oldWeekN < firstWeekN) {
				selfCarry[0] = 1;
			}
			boolean wc = false;
			//如果周几进位，那么周会受影响			
			week[0] = this.getNextValue(this.m_weekItemList, week[0]
					+ selfCarry[0], 1,
					getWeeksOfMonth(year[0], (quarter[0]-1)*3+month[0]), selfCarry);
			if (selfCarry[0] != 0) {
				wc = true;
			}		
			//如果周进位，那么月会受影响			
			month[0] = this.getNextValue(this.m_monthItemList, month[0]
					+ selfCarry[0], 1, 12, selfCarry);
			if (selfCarry[0] != 0) {
				wc = true;
			}				
			//如果月进位，那么季度会受影响			
			quarter[0] = this.getNextValue(this.m_quarterItemList, quarter[0]
					+ selfCarry[0], 1, 4, selfCarry);
			if (selfCarry[0] != 0) {
				wc = true;
			}
			//如果季度进位，那么年会受影响			
			year[0] = this.getNextValue(this.m_yearItemList, year[0]
					+ selfCarry[0], 2000, 2260, selfCarry);
			if (selfCarry[0] != 0) {
				result = false;
				break;
			}
			if (wc) {
				week[0] = getNextValue(this.m_weekItemList, 1, 1,
						getWeeksOfMonth(year[0], (quarter[0]-1)*3+month[0]), selfCarry);
				//取周最小值时周几采用当月第一天周几				
				cal.set(year[0], (quarter[0]-1)*3+month[0]-1, 1);
				weekN[0] = cal.get(Calendar.DAY_OF_WEEK);
				weekN[0] = this.getNextValue(this.m_weekNItemList, weekN[0], 1, 7, selfCarry);
			}
			// 设置进位后用第一个值
			selfCarry[0] = 1;
			if(this.isValidWeekOfMonth(year[0], (quarter[0]-1)*3+month[0], week[0], weekN[0])) break;			
		}
		return result;
	}

	// 匹配模式8：月-周-周几
	private boolean nextPattern8(int year[], int month[], int week[],
			int weekN[], int carry) {
		// The month runs 1-12. Only a week wrap restarts week and weekday; a month wrap carries
		// straight on to the year.
		boolean result = true;
		int selfCarry[] = new int[] { carry };		
		Calendar cal = Calendar.getInstance();
		while (true) {
			cal.set(year[0], month[0]-1, 1);
			int firstWeekN = cal.get(Calendar.DAY_OF_WEEK);
			int oldWeekN = weekN[0];
			weekN[0] = this.getNextValue(this.m_weekNItemList, weekN[0]
					+ selfCarry[0], 1, 7, selfCarry);
			
			if (weekN[0] < firstWeekN && oldWeekN >= firstWeekN) {
				selfCarry[0] = 0;
			} else if (weekN[0] >= firstWeekN && oldWeekN < firstWeekN) {
				selfCarry[0] = 1;
			}
			boolean wc = false;
			//如果周几进位，那么周会受影响
			week[0] = this.getNextValue(this.m_weekItemList, week[0]
					+ selfCarry[0], 1, this.getWeeksOfMonth(year[0], month[0]),selfCarry);
			if (selfCarry[0] != 0) {
				wc = true;
			}					
			//如果周进位，那么月会受影响
			month[0] = this.getNextValue(this.m_monthItemList, month[0]
					+ selfCarry[0], 1, 12, selfCarry);
			//如果月进位，那么年会受影响			
			year[0] = this.getNextValue(this.m_yearItemList, year[0]
					+ selfCarry[0], 2000, 2260, selfCarry);
			if (selfCarry[0] != 0) {
				result = false;
				break;
			}
			if (wc) {
				week[0] = this.getNextValue(this.m_weekItemList, 1, 1, getWeeksOfMonth(year[0], month[0]),selfCarry);
				//取周最小值时周几采用第一天周几
				cal.set(year[0], month[0]-1, 1);
				weekN[0] = cal.get(Calendar.DAY_OF_WEEK);
				weekN[0] = this.getNextValue(this.m_weekNItemList, weekN[0],1,7,selfCarry);
			}
			// 设置进位后用第一个值
			selfCarry[0] = 1;
			if(this.isValidWeekOfMonth(year[0], month[0], week[0], weekN[0])) break;
		}
		return result;
	}
	
	// 解析表达式
	private boolean parse() {
		// 首先将表达式拆分为字段
		Object[] fields = StringTool.strToArray(this.m_express);
		// 检验表达式是否有效
		if (!validateFields(fields)) {
			// A wrong field count or a non-string field marks the expression as erroneous, and
			// start ignores entries in that state.
			this.m_status = STATUS_EXPR_ERROR;
			return false;
		}
		// 周期型
		if (3 == fields.length) {
			// A parse failure here leaves m_type at TYPE_NONE while m_status stays STATUS_STOP, so
			// start does nothing.
			boolean result = true;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				this.m_startTime = df.parse((String) fields[0]);
				this.m_cycle = Integer.parseInt((String) fields[1]);
				if ("d".equals(fields[2])) {
					this.m_cycleUnit = CYCLE_DAY;
				} else if ("h".equals(fields[2])) {
					this.m_cycleUnit = CYCLE_HOUR;
				} else if ("m".equals(fields[2])) {
					this.m_cycleUnit = CYCLE_MINUTE;
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
			}
			// Returning false even on success keeps the constructor from calling recognizePattern,
			// which reads field lists that only calendar timers have.
			if (result)
				this.m_type = TYPE_CYCLE;
			// 周期型不需要识别匹配模式
			return false;
		}
		// 日历型
		else if (9 == fields.length) {
			// The first eight fields fill the lists in the order year, quarter, month, day, week,
			// weekday, hour, minute. An empty list means parseField hit a syntax error; the
			// expression is then marked erroneous and the lists built so far are cleared.
			this.m_yearItemList = parseField((String) fields[0]);
			if (this.m_yearItemList.size() == 0) {
				this.m_status = STATUS_EXPR_ERROR;
				this.m_yearItemList = null;
				return false;
			}
			this.m_quarterItemList = parseField((String) fields[1]);
			if (this.m_quarterItemList.size() == 0) {
				this.m_status = STATUS_EXPR_ERROR;
				this.m_yearItemList = null;
				this.m_quarterItemList = null;
				return false;
			}
			this.m_monthItemList = parseField((String) fields[2]);
			if (this.m_monthItemList.size() == 0) {
				this.m_status = STATUS_EXPR_ERROR;
				this.m_yearItemList = null;
				this.m_quarterItemList = null;
				this.m_monthItemList = null;
				return false;
			}
			this.m_dayItemList = parseField((String) fields[3]);
			if (this.m_dayItemList.size() == 0) {
				this.m_status = STATUS_EXPR_ERROR;
				this.m_yearItemList = null;
				this.m_quarterItemList = null;
				this.m_monthItemList = null;
				this.m_dayItemList = null;
				return false;
			}
			this.m_weekItemList = parseField((String) fields[4]);
			if (this.m_weekItemList.size() == 0) {
				this.m_status = STATUS_EXPR_ERROR;
				this.m_yearItemList = null;
				this.m_quarterItemList = null;
				this.m_monthItemList = null;
				this.m_dayItemList = null;
				this.m_weekItemList = null;
				return false;
			}
			this.m_weekNItemList = parseField((String) fields[5]);
			if (this.m_weekNItemList.size() == 0) {
				this.m_status = STATUS_EXPR_ERROR;
				this.m_yearItemList = null;
				this.m_quarterItemList = null;
				this.m_monthItemList = null;
				this.m_dayItemList = null;
				this.m_weekItemList = null;
				this.m_weekNItemList = null;
				return false;
			}
			this.m_hourItemList = parseField((String) fields[6]);
			if (this.m_hourItemList.size() == 0) {
				this.m_status = STATUS_EXPR_ERROR;
				this.m_yearItemList = null;
				this.m_quarterItemList = null;
				this.m_monthItemList = null;
				this.m_dayItemList = null;
				this.m_weekItemList = null;
				this.m_weekNItemList = null;
				this.m_hourItemList = null;
				return false;
			}
			this.m_minuteItemList = parseField((String) fields[7]);
			if (this.m_minuteItemList.size() == 0) {
				this.m_status = STATUS_EXPR_ERROR;
				this.m_yearItemList = null;
				this.m_quarterItemList = null;
				this.m_monthItemList = null;
				this.m_dayItemList = null;
				this.m_weekItemList = null;
				this.m_weekNItemList = null;
				this.m_hourItemList = null;
				this.m_minuteItemList = null;
				return false;
			}
			// m_type is set only after all eight lists parse, so a calendar entry always has
			// non-empty lists for isIgnore to read.
			this.m_type = TYPE_CALENDAR;
		} else {
			return false;
		}
		return true;
	}

	// 识别定时器的匹配模式
	private void recognizePattern() {
		// 天-*-*，特征：天有效，季度月无效
		if (this.isIgnore(this.m_quarterItemList)
				&& this.isIgnore(this.m_monthItemList)
				&& !this.isIgnore(this.m_dayItemList)) {
			// The checks run in order and the first match wins. Whenever day is set, the week
			// fields are not consulted. A combination matching none of the eight leaves m_pattern
			// at -1, and next then never finds a run.
			m_pattern = 1;
		}
		// 季度-*-天，特征：季度天有效，月无效
		else if (!this.isIgnore(this.m_quarterItemList)
				&& this.isIgnore(this.m_monthItemList)
				&& !this.isIgnore(this.m_dayItemList)) {
			m_pattern = 2;
		}
		// 季度-月-天，特征：季度月天都有效
		else if (!this.isIgnore(this.m_quarterItemList)
				&& !this.isIgnore(this.m_monthItemList)
				&& !this.isIgnore(this.m_dayItemList)) {
			m_pattern = 3;
		}
		// 月-天-*，特征：月天有效，季度无效
		else if (this.isIgnore(this.m_quarterItemList)
				&& !this.isIgnore(this.m_monthItemList)
				&& !this.isIgnore(this.m_dayItemList)) {
			m_pattern = 4;
		}
		// 周-周几-*，特征：周周几有效，季度月天无效
		else if (this.isIgnore(this.m_quarterItemList)
				&& this.isIgnore(this.m_monthItemList)
				&& this.isIgnore(this.m_dayItemList)
				&& !this.isIgnore(this.m_weekItemList)
				&& !this.isIgnore(this.m_weekNItemList)) {
			m_pattern = 5;
		}
		// 季度-周-周几，特征：季度周周几有效，月天无效
		else if (!this.isIgnore(this.m_quarterItemList)
				&& this.isIgnore(this.m_monthItemList)
				&& this.isIgnore(this.m_dayItemList)
				&& !this.isIgnore(this.m_weekItemList)
				&& !this.isIgnore(this.m_weekNItemList)) {
			m_pattern = 6;
		}
		// 季度-月-周-周几，特征：季度月周周几都有效，天无效
		else if (!this.isIgnore(this.m_quarterItemList)
				&& !this.isIgnore(this.m_monthItemList)
				&& this.isIgnore(this.m_dayItemList)
				&& !this.isIgnore(this.m_weekItemList)
				&& !this.isIgnore(this.m_weekNItemList)) {
			m_pattern = 7;
		}
		// 月-周-周几-*，特征：月周周几有效，季度天无效
		else if (this.isIgnore(this.m_quarterItemList)
				&& !this.isIgnore(this.m_monthItemList)
				&& this.isIgnore(this.m_dayItemList)
				&& !this.isIgnore(this.m_weekItemList)
				&& !this.isIgnore(this.m_weekNItemList)) {
			m_pattern = 8;
		}
	}
	
	// 由一年中的第几天获取当月的第几天
	private static int getDayOfMonthFormDay(int year, int day){
		// Subtracts whole month lengths until the remainder fits. December is never subtracted, so
		// day 365 of 2023 leaves 365 - 334 = 31.
		int temp = day;
		for(int i=1;i<=11;i++){
			int days = getDaysOfMonth(year, i);  
			if(days >= temp){
				break;
			}
			else{
				temp -= days;
			}							
		}
		return temp;
	}
	
	// 取某天在当季中的第几天
	private static int getDayOfQuarter(int year, int month, int day){
		// The table holds 0 for March, so March is built from February's actual length: 31 + 29 +
		// day in a leap year. August 5 gives 31 + 5 = 36.
		if(3 == month) return 31+getDaysOfMonth(year,2)+day;
		else return daysForQuarterList[month]+day;
	}
	
	// 取当季的天数
	private static int getDaysOfQuarter(int year, int quarter){
		// Q1 is 62 days (January plus March) plus February, and Q2 is 91. Any other quarter
		// number, including 3 and 4, gets 92.
		if(1 == quarter){
			return 62+getDaysOfMonth(year,2);
		}
		else if(2 == quarter){
			return 30+31+30;
		}
		else{
			return 31+30+31;
		}
	}
	
	// 取当年的天数
	private static int getDaysOfYear(int year){
		// The eleven fixed month lengths total 337; adding February gives 365 or 366.
		return 31+31+30+31+30+31+31+30+31+30+31+getDaysOfMonth(year,2);
	}
	
	// 取当月的天数
	private static int getDaysOfMonth(int year, int month){
		int days = daysList[month];
		if(2 == month){
			// Applies the Gregorian rule: 2000 and 2024 are leap years, 2100 and 2023 are not.
			// month must be 1-12, or at least within the table's bounds, since it indexes the
			// table directly.
			if((year % 4 == 0 && year % 100 != 0) || (year % 100 == 0 && year % 400 == 0)){
				days = 29;
			}
			else{
				days = 28;
			}
		}
		return days;
	}
	
	// 由一年中的第几天获取月份
	private static int getMonthFormDay(int year, int day){
		// Uses the same subtraction as getDayOfMonthFormDay. Anything left after November belongs
		// to December.
		int temp = day;
		for(int i=1;i<=11;i++){
			int days = getDaysOfMonth(year, i);  
			if(days >= temp){
				return i;
			}
			else{
				temp -= days;
			}							
		}
		return 12;
	}	
	
	// 获取某个月的最大周次
	private static int getWeeksOfMonth(int year,int month){
		// Only a 28-day February counts as 4 blocks. Every other month, including a 29-day
		// February, counts as 5.
		if(28 == getDaysOfMonth(year,month)) return 4;
		else return 5;
	}
	
	// 获取某个季度的最大周次
	private static int getWeeksOfQuarter(int year,int quarter){
		// A 92-day quarter (Q3, Q4) spans 14 seven-day blocks, and one of 90 or 91 days spans 13.
		if(92 == getDaysOfQuarter(year,quarter)) return 14;
		else return 13;
	}	
	
	// 解析定时器字段
	// * ? - / 
	// a-b：从a到b的范围
	// a/b：从a开始每隔b个值
	// 字段顺序为年 [2000-2260]
	//            季度 [1-4]
	//            月[1-12]
	//            天[1-31,-31--1]
	//            周[1-53]
	//            周几[1-7]
	//            小时[0-23]
	//            分[0-59]
	// 第9个字段不参与计算
	private static ArrayList parseField(String field) {
		// Runs a state machine: 0 is the start, 1 follows * or ?, 2 reads numbers and lists, 4/5
		// read a range end, 6/7 read a step, 100 means done and 101 means error. Example:
		// "1-5,10/15,-1" yields RANGE 1-5, STEP 10/15 and SINGLE -1.
		int status = 0;
		int length = field.length();
		StringBuffer str = new StringBuffer();
		ArrayList itemList = new ArrayList();
		int first = -1;
		// The loop runs one step past the end, feeding a '\0' sentinel that closes the last item.
		for (int i = 0; i <= length; i++) {
			char ch = '\0';
			if (i < length) {
				ch = field.charAt(i);
			} else {
				ch = '\0';
			}
			switch (status) {
			// 开始
			case 0:
				// 如果是数字或负号
				if (Character.isDigit(ch) || '-' == ch) {
					str.append(ch);
					status = 2;
				}
				// 如果是*或?
				else if ('*' == ch || '?' == ch) {
					// * becomes ALL and ? becomes IGNORE. Either must make up the whole field,
					// because state 1 accepts only the end.
					if('*' == ch){
						itemList.add(new TimerFieldItem(TimerFieldItem.ALL, 0, 0));
					}
					else{
						itemList.add(new TimerFieldItem(TimerFieldItem.IGNORE, 0, 0));
					}
					status = 1;
				} else {
					status = 101;
				}
				break;
			// 身份已定
			case 1:
				if ('\0' == ch) {
					status = 100;
				} else {
					status = 101;
				}
				break;
			// 数字模式
			case 2:
				// 如果是数字或负号
				if (Character.isDigit(ch) || (0 == str.length() && '-' == ch)) {
					// A minus joins the number only as its first character, so -3 is a negative
					// single value while 3-5 starts a range.
					str.append(ch);
				}
				// 如果是逗号，那么将字符串转换为事件项
				else if (',' == ch && str.length() != 0) {
					itemList.add(new TimerFieldItem(Integer.parseInt(str.toString())));
					str.setLength(0);
				} 
				// 减号，那么肯定是范围，第一个值放在first里，状态变为4
				else if ('-' == ch && str.length() != 0) {
					// 由于负号也用于月底，所以范围时不能是负值
					first = Integer.parseInt(str.toString());
					str.setLength(0);
					if (first < 0)
						status = 101;
					else
						status = 4;
				}
				// /号，将模式改为间隔模式
				else if ('/' == ch && str.length() != 0) {
					// 由于负号也用于月底，所以间隔的起始值不能是负值
					first = Integer.parseInt(str.toString());
					str.setLength(0);
					if (first < 0)
						status = 101;
					else
						status = 6;
				} else if ('\0' == ch) {
					itemList.add(new TimerFieldItem(Integer.parseInt(str.toString())));
					str.setLength(0);
					status = 100;
				} else {
					status = 101;
				}
				break;
			// 范围开始
			case 4:
				// 如果是数字
				if (Character.isDigit(ch)) {
					// Range ends and steps accept digits only, so a negative end or step is a
					// syntax error.
					str.append(ch);
					status = 5;
				} else {
					status = 101;
				}
				break;
			// 范围模式
			case 5:
				if (Character.isDigit(ch)) {
					str.append(ch);
				} else if (',' == ch) {
					itemList.add(new TimerFieldItem(TimerFieldItem.RANGE, first, Integer.parseInt(str.toString())));
					str.setLength(0);
					// After a comma the machine returns to state 2 to read the next item.
					status = 2;
				} else if ('\0' == ch) {
					itemList.add(new TimerFieldItem(TimerFieldItem.RANGE, first, Integer.parseInt(str.toString())));
					str.setLength(0);
					status = 100;
				} else {
					status = 101;
				}
				break;
			// 间隔开始
			case 6:
				// 如果是数字
				if (Character.isDigit(ch)) {
					str.append(ch);
					status = 7;
				} else {
					status = 101;
				}
				break;
			// 间隔模式
			case 7:
				if (Character.isDigit(ch)) {
					str.append(ch);
				} else if (',' == ch) {
					itemList.add(new TimerFieldItem(TimerFieldItem.STEP, first, Integer.parseInt(str.toString())));
					str.setLength(0);
					status = 2;
				} else if ('\0' == ch) {
					itemList.add(new TimerFieldItem(TimerFieldItem.STEP, first, Integer.parseInt(str.toString())));
					str.setLength(0);
					status = 100;
				} else {
					status = 101;
				}
				break;
			}
		}
		// No case handles 101, so later characters are ignored once it is reached. The items
		// collected so far are then discarded, and the caller gets an empty list.
		if (101 == status)
			itemList.clear();
		return itemList;
	}

	// 检验定时器表达式字段是否有效
	private static boolean validateFields(Object[] fields) {
		// parse casts every field to String, so a non-string field is rejected here.
		if (9 != fields.length && 3 != fields.length)
			return false;
		for (int i = 0; i < fields.length; i++) {
			if (!(fields[i] instanceof String))
				return false;
		}
		return true;
	}

	// 获取下次执行时间
	  public String getNextExecTime(Date nowDate) {
		 // For calendar timers nowDate is not used: next searches from the current clock and sets
		 // STATUS_STOP if nothing is found.
		 Date date=null;
	      // 日历型
	      if (TYPE_CALENDAR == this.m_type) {
	          Calendar cal = Calendar.getInstance();
	          if (this.next(cal)) {
	             date=cal.getTime();
	          }
	      }
	      // 周期型
	      else if(TYPE_CYCLE == this.m_type){
	          Calendar cal = Calendar.getInstance();
	          cal.setTime(nowDate);
	          long now = cal.getTimeInMillis();
	          cal.setTime(this.m_startTime);
	          long start = cal.getTimeInMillis();
	          // Only a start at or before nowDate is advanced, and the count gets + 2 where
	          // getStartTime uses + 1. Example: start 10:00, 15 minutes, now 10:40 gives
	          // (2,400,000 - 1,000)/900,000 = 2, plus 2 = 4 cycles, which is 11:00, one cycle
	          // after the 10:45 from getStartTime.
	          if(start <= now){
	            switch (this.m_cycleUnit) {
	            case CYCLE_MINUTE:
	              int minutes = (int)((now - start - 1000)/(this.m_cycle*60*1000) + 2) * this.m_cycle;   
	              cal.add(Calendar.MINUTE, minutes);
	              date=cal.getTime();
	              break;
	            case CYCLE_HOUR:
	              int hours = (int)((now - start - 1000)/(this.m_cycle*60*60*1000) + 2) * this.m_cycle;     
	              cal.add(Calendar.HOUR_OF_DAY, hours);
	              date=cal.getTime();
	              break;
	            case CYCLE_DAY:
	              int days = (int)((now - start - 1000)/(this.m_cycle*24L*60*60*1000) + 2) * this.m_cycle;
	              cal.add(Calendar.DAY_OF_MONTH, days);
	              date=cal.getTime();
	              break;
	            default:
	              m_logger.error("Timer error, id: " + this.m_id + ", name: " + this.m_name + ".");
               }
	          }  
	      }
	      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	      return df.format(date);
	}
	

}
