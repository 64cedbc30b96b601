/*
 * Response body carrying one byte string, written as a length prefix, the bytes and a zero
 * terminator.
 */
package com.dormetia.pms.platform.dbproxy;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public final class ResponseMessage extends AbstractResponseBody {
	private static final Logger m_logger = Logger.getLogger("JdaLog");
	
	private final byte[] message;
	
	public ResponseMessage (byte[] message) {	
		this.message = message;
	}
	
	public int getLength() {	
		// 4-byte prefix plus the terminator, so a 3-byte message totals 8.
		return 5 + message.length;
	}
	
	public void output(OutputStream outputStream) {
		try {
			// 字符串长度
			outputStream.write(JdaCommon.intToBytes(message.length + 1));
			// 字符串
			outputStream.write(message);
			// \0
			outputStream.write(0);
		} catch (IOException e) {
			// Write failures are logged rather than rethrown.
			m_logger.error(e.getMessage());
		}
	}
}
