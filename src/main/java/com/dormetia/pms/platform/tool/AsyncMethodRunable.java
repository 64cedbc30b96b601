/*
 * Runs a method named by class path and method name on a new thread. invoke wraps the three values
 * in a runnable and starts the thread; run passes them to BeanTool.invokeMethod. Any Throwable is
 * logged with the class and method name, because the caller has already returned and cannot see
 * it.
 */
package com.dormetia.pms.platform.tool;

import org.apache.log4j.Logger;

/**
 * 在新线程中异步调用类的方法
 */
public class AsyncMethodRunable implements Runnable {

	private static Logger log = Logger.getLogger(AsyncMethodRunable.class);

	private String classPath;
	private String methodName;
	private Object[] args;

	public AsyncMethodRunable(String classPath, String methodName, Object[] args) {
		this.classPath = classPath;
		this.methodName = methodName;
		this.args = args;
	}

	public static void invoke(String classPath, String methodName, Object[] args) {
		// Returns as soon as the thread starts, so the caller gets no result and no exception from
		// the invoked method.
		new Thread(new AsyncMethodRunable(classPath, methodName, args)).start();
	}

	public void run() {
		try {
			BeanTool.invokeMethod(classPath, methodName, args);
		} catch (Throwable e) {
			log.error("异步调用 " + classPath + "." + methodName + " 出错：" + e.getMessage(), e);
		}
	}
}
