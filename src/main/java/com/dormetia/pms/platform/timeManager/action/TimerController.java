/*
 * Static entry point that passes each timer id straight to TimerService and returns its boolean
 * result unchanged.
 */
package com.dormetia.pms.platform.timeManager.action;

import com.dormetia.pms.platform.timeManager.service.TimerService;

/**
 * 定时器调用入口类
 */
public class TimerController {

	public static boolean execTimer(String timerId){
 		return TimerService.execTimer(timerId);
 	}
	public static boolean setDisableOrNot(String timerId){
 		return TimerService.setDisableOrNot(timerId);
 	}
}
