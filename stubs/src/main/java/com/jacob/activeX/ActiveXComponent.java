// Stand-in for jacob's COM program handle (com.jacob.activeX.ActiveXComponent). Word/WPS cannot be started here
// (no Windows COM): the component is an empty object as described in com.jacob.com.Dispatch, no document is written.
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.apache.log4j.Logger;

public class ActiveXComponent extends Dispatch {
	private static Logger log = Logger.getLogger(ActiveXComponent.class);

	public ActiveXComponent(String programId) {
		log.warn("本机不能通过COM启动" + programId + "，文档不会被填写。");
	}

	public void setProperty(String name, Variant value) {
		Dispatch.put(this, name, value);
	}

	public Variant getProperty(String name) {
		return Dispatch.get(this, name);
	}

	public Variant invoke(String name, Variant[] args) {
		return Dispatch.call(this, name, (Object[]) args);
	}
}
