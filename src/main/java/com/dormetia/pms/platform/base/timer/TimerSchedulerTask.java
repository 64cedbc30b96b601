/*
 * A TimerTask whose every run asks the scheduler singleton to remove completed timer entries, so
 * running it periodically keeps the registry pruned.
 */
package com.dormetia.pms.platform.base.timer;

import java.util.TimerTask;

/**
 * <p>Title: 系统定时器管理者定时器任务</p>
 * <p>Description: 每隔一段时间就执行一次，移除已经执行完成的定时器项</p>
 *
 * @see TimerScheduler
 */
public final class TimerSchedulerTask extends TimerTask {

	/**
	 * 构造函数
	 *
	 */
	public TimerSchedulerTask() {
	}

	/**
	 * 用于管理所有的定时器，移除已经执行完成的定时器项
	 *
	 */
	@Override
	public void run() {
		TimerScheduler scheduler = TimerScheduler.getInstance();
		scheduler.removeFinished();
	}

}
