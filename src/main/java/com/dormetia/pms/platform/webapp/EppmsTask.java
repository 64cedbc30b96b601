/*
 * Timer task whose run method checks a shared static flag, sets it and clears it again, with no
 * other work.
 */
package com.dormetia.pms.platform.webapp;

import java.util.TimerTask;

/**
 * @function 系统特殊任务调度
 * 当需要在服务器上需要增加别的定时任务时， 可在此类中添加调度，根据实际情况可不另外开启Timer
 */
public class EppmsTask extends TimerTask {
	private static boolean isRunning = false; // 是否有线程已进入

	public EppmsTask() {

	}

	@Override
	public void run() {

		if (!isRunning) {
			isRunning = true;
			isRunning = false;
		}

	}

}
