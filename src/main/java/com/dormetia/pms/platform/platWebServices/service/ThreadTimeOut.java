/*
 * Runs one remote web-service call on its own thread, which the constructor starts. The stored
 * URL, method, parameter arrays and timeout are passed to InvokeAplicate.invokeNetWebServices. The
 * volatile finished flag turns true once the call returns or throws, so another thread can poll
 * it. The call's result is discarded.
 */
package com.dormetia.pms.platform.platWebServices.service;

/**
 * 功能描述: WebServices远程调用线程
 */
public class ThreadTimeOut extends Thread {
	public long startTimeMillis = 0;
	public volatile boolean finished = false;
	Thread thread;
	String urlPath;
	String methodName;
	String[] paramName;
	String[] paramType;
	Object[] paramValue;
	int timeOut;
    public ThreadTimeOut(String _urlPath,String _methodName,
			String[] _paramName,String[] _paramType,Object[] _paramValue,int _timeOut) {
        startTimeMillis = System.currentTimeMillis();
        urlPath=_urlPath;
        methodName=_methodName;
        paramName=_paramName;
        paramType=_paramType;
        paramValue=_paramValue;
        timeOut=_timeOut;
        // Called last so every field is assigned before run reads them on the new thread.
        start();
    }
    
    @Override
    public void run() {
        if(!finished) {
        	doWork();
        }else {
            stop();
        }
    }
    
    public void doWork() {
        try {
            InvokeAplicate.invokeNetWebServices(urlPath,methodName,paramName,paramType,paramValue,timeOut);           
            // Set on both success and failure, so pollers see completion either way; the exception
            // itself is dropped.
            this.finished=true;
        } catch (Exception e) {
            this.finished=true;
        }
    }
    
    private boolean timeout() {
        long accessTime = System.currentTimeMillis() - startTimeMillis;
        if(accessTime < 600) {
            return true;
        }else {
            finished = true;
            return false;
        }
    }
    
}
