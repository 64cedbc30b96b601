/*
 * Request type for a function call, built from a packet header; its constructor passes only the
 * header to the base class.
 */
package com.dormetia.pms.platform.dbproxy;

import java.io.InputStream;

/**
 * 执行函数调用。
 */
public final class RequestNcFuncCall extends AbstractRequest{
	protected RequestNcFuncCall(PacketHeader head, InputStream inputStream) throws JdaException {
		super(head);
	}

	/* (non-Javadoc)
	 * @see com.dormetia.pms.platform.dbproxy.AbstractRequest#execute(String)
	 */
	public Response execute(String m_dataSourceName) throws JdaException {
		// 待实现。
		return null;
	}
}
