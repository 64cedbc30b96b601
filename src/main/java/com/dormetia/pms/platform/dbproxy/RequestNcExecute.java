/*
 * Parses a non-query request from the input stream, runs it against the named data source and
 * replies with a header-only OK response. The constructor reads a 4-byte block it does not use,
 * then the statements, and reads parameters only when exactly one statement was sent. execute then
 * picks a path: one statement without parameters runs directly, one with parameters runs as a
 * prepared statement, and several run together through DbOper without parameters.
 */
package com.dormetia.pms.platform.dbproxy;

import com.dormetia.pms.platform.data.DbOper;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 执行SQL非查询请求。
 */
public final class RequestNcExecute extends AbstractRequest {
	
	/** SQL语句数组 */
	private final String sqls[];

	/** 带参数SQL语句的参数数组 */
	private final Parameter parameters[];

	protected RequestNcExecute(PacketHeader head, InputStream inputStream)
			throws JdaException {
		super(head);
		
		// These four bytes are read only to move the stream past them; their value is not used.
		byte[] paraCntBuf = new byte[4];
		read(inputStream, paraCntBuf, 4);
		
		this.sqls = readStrings(inputStream, head.getByteOrder(), requestHeader
				.getStringCharsetString());
		if (1 == sqls.length) {
			this.parameters = readSqlParameters(inputStream, requestHeader
					.getByteOrder(), requestHeader
					.getStringCharsetString());
		} else {
			this.parameters = new Parameter[] {};
		}
	}

	/**
	 * 因为执行操作是非查询性质的，所以此类对应的响应报文没有正文部分。
	 * 
	 * @see com.dormetia.pms.platform.dbproxy.AbstractRequest#execute(String)
	 */
	public Response execute(String m_dataSourceName) throws JdaException {
		if (0 < sqls.length) {
			if (1 == sqls.length) {
				if (0 == parameters.length) {
					try {
						DbOper.executeNonQuery(m_dataSourceName,
								sqls[0]);
					} catch (SQLException e) {
						throw createExecuteFailedException(e);
					}
				} else {
					executeSingle(m_dataSourceName);
				}
			} else {
				try {
					DbOper.executeNonQuery(m_dataSourceName, sqls);
				} catch (SQLException e) {
					throw createExecuteFailedException(e);
				}
			}

			PacketHeader responseHeader = new PacketHeader();
			responseHeader.setStringCharset(requestHeader.getStringCharset());
		    responseHeader.setMessageType(requestHeader.getMessageType());
		    responseHeader.setResponseCode(JdaCommon.STATUS_OK);
		    
			return new Response(responseHeader, null);
		} else {
			throw new JdaException(655362, "SQL语句为空。");
		}
	}
	
	private void executeSingle(String m_dataSourceName) throws JdaException {
		// A null or empty statement returns without executing anything, so execute still answers
		// OK.
		if (null == sqls[0] || 0 == sqls[0].length()) { return; }
		
		PreparedStatement preparedStatement = getPreparedStatement(m_dataSourceName, sqls[0]);
		
		try {
			setSqlParameter(preparedStatement, parameters);				
			preparedStatement.executeUpdate();
		} catch (SQLException e) {
			throw createExecuteFailedException(e);
		} finally {
			closePreparedStatement(preparedStatement);
		}
	}
}
