/*
 * Wraps one handler, a class plus a method name, and calls it by reflection through
 * BeanTool.invokeMethod with the event source and an argument, giving its Boolean result back to
 * PmsEvent.fire.
 */
package com.dormetia.pms.platform.Event;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.tool.BeanTool;

import org.apache.log4j.Logger;

public class PmsEventHandle extends BaseClass{
	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(PmsEventHandle.class);
	private Class carrier;
	private String method;
	private int invokeType=0;		// 调用类型
	/**
	 * Only the value 1 makes exec rethrow. Any other value just logs.
	 */
	private int exception=0;		// 方法调用时异常相关参数：1：抛异常，其他：不抛异常

	public PmsEventHandle(){}
	
	public PmsEventHandle(Class carrier, String method) {
		this();
		this.carrier = carrier;
		this.method = method;
	}

	public void load(String className, String method) throws Exception{
    // Class.forName throws ClassNotFoundException when the class cannot be found.
    carrier = Class.forName(className);
    this.method = method;
  }
	
	public void load(String className, String method, int invokeType,
      int exception) throws Exception {
	  carrier = Class.forName(className);
    this.method = method;
    this.invokeType = invokeType;
    this.exception = exception;
  }

	public boolean exec(BaseObject source,Object arg) throws Exception{
		Object[] args = new Object[] { source, arg };
		// FALSE remains when the call throws and the exception is not rethrown, so a failed
		// handler stops the event chain.
		Boolean ret = Boolean.FALSE;
		// Both invokeType branches make the same call and treat errors alike.
		if(invokeType == 0){
			try {
        ret = (Boolean) BeanTool.invokeMethod(this.carrier, this.method,
            args);
      } catch (Exception exp) {
        log.error(exp);
        if (exception == 1)
          throw exp;
      }
		} else{
			try {
        ret = (Boolean) BeanTool.invokeMethod(this.carrier, this.method,
            args);
      } catch (Exception exp) {
        log.error(exp);
        if (exception == 1)
          throw exp;
      }
		}
		return ret;
	}
}
