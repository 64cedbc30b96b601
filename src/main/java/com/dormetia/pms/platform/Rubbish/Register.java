/*
 * Returns one fixed configuration string through a single static method.
 */
package com.dormetia.pms.platform.Rubbish;

public class Register {
	public static String configuration(){
		// The same literal comes back on every call.
		String value = "1c57d9a55146c549eb3180a50bd5f7ac";
		return value;
	}	
}
