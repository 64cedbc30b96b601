/*
 * Response body contract: reports its byte length and writes itself to a stream.
 */
package com.dormetia.pms.platform.dbproxy;

import java.io.OutputStream;

public abstract class AbstractResponseBody {
	public abstract int getLength();

	public abstract void output(OutputStream output) throws JdaException;
}
