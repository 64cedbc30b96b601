/*
 * Interface for a simple web service with greeting, addition, test and token-callback operations.
 */
package com.dormetia.pms.platform.platWebServices;

/**
 * 简单的webservices服务程序
 */

public interface mis {

	public String helloWord(String name);

	public int add(Integer arg1, Integer arg2);

	public int addResult(Integer orgNum);
	
	public void test() throws Exception;

	public void interfaceCallBack(String tokenId) throws Exception;

}
