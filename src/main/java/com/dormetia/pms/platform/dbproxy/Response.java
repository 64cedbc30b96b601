/*
 * Writes one reply as a header followed by an optional body. The header's length fields must be
 * set from the body before the header bytes are written.
 */
package com.dormetia.pms.platform.dbproxy;

import java.io.IOException;
import java.io.OutputStream;

public final class Response {

	private final PacketHeader header;

	private final AbstractResponseBody body;

	public Response(PacketHeader responseHead, AbstractResponseBody body) {
		this.header = responseHead;
		this.body = body;
	}

	public void output(OutputStream outputStream) throws JdaException {
		try {
			// A null body yields lengths of 0 and only the header is sent.
			if (null == body) {
				header.setContentRawLength(0);
				header.setContentLength(0);
			} else {
				// Raw and content lengths always receive the same value.
				header.setContentRawLength(body.getLength());
				header.setContentLength(body.getLength());
			}
			
			outputStream.write(header.getBytes());
			if (null != body) {
				body.output(outputStream);
			}
		} catch (IOException e) {
			throw new JdaException(e.getMessage(), e);
		}
	}
}
