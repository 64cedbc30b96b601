/*
 * Base for database proxy requests read from a binary stream. getRequest reads the fixed 48-byte
 * header first, then picks a subclass by its message type and hands it the same stream, positioned
 * just after the header. The protected readers decode lengths and values in the byte order and
 * charset the caller passes. SQL runs through getPreparedStatement, setSqlParameter and
 * closePreparedStatement, where each statement owns a freshly created connection that is released
 * with it. SQL failures become JdaException codes built from the header's message type.
 */
package com.dormetia.pms.platform.dbproxy;

import com.dormetia.pms.platform.data.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbcp.ConnectionFactory;

public abstract class AbstractRequest {
	public static final AbstractRequest getRequest(InputStream inputStream)
			throws JdaException {
		AbstractRequest object;
		PacketHeader header = createPacketHeader(inputStream);
		// Message types other than the three listed are answered with code 501.
		switch (header.getMessageType()) {
		case JdaCommon.MT_NCQUERY:
			object = new RequestNcQuery(header, inputStream);
			break;
		case JdaCommon.MT_NCEXECUTE:
			object = new RequestNcExecute(header, inputStream);
			break;
		case JdaCommon.MT_NCFUNCCALL:
			object = new RequestNcFuncCall(header, inputStream);
			break;
		default:
			throw new JdaException(501, "系统不支持此请求。");
		}
		return object;
	}

	public abstract Response execute(String dataSourceName) throws JdaException;

	/**
	 * Runs against the data source named by the empty string.
	 */
	public Response execute() throws JdaException {
		return execute("");
	}

	public byte getMessageType() {
		return requestHeader.getMessageType();
	}

	public byte getStringCharset() {
		return requestHeader.getStringCharset();
	}

	public String getStringCharsetString() {
		return requestHeader.getStringCharsetString();
	}

	protected AbstractRequest(PacketHeader header) {
		requestHeader = header;
	}

	protected void closePreparedStatement(PreparedStatement preparedStatement)
			throws JdaException {
		Connection conn = null;
		try {
			// The connection is taken before closing the statement and closed in finally, so it is
			// released even when closing the statement fails.
			conn = preparedStatement.getConnection();
			preparedStatement.close();
		} catch (SQLException e) {
			throw createExecuteFailedException(e);
		} finally {
			if (conn != null)
				closeConnection(conn);
		}
	}

	protected JdaException createExecuteFailedException(SQLException exception) {
		// The message type fills the upper bits and 1 marks an execution failure; e.g. message
		// type 0x44 gives 0x440001.
		int errorCode = (requestHeader.getMessageType() << 16) | 1; // 1 - 是执行失败
																	// Flag
		return new JdaException(errorCode, "执行失败: " + exception.getMessage(),
				exception);
	}

	/**
	 * Opens a new connection for every statement; if preparing fails, the connection is closed
	 * here because no statement exists to carry it to closePreparedStatement.
	 */
	protected PreparedStatement getPreparedStatement(String m_dataSourceName,
			String sql) throws JdaException {
		Connection conn = getConnection(m_dataSourceName);
		try {
			return conn.prepareStatement(sql);
		} catch (SQLException e) {
			closeConnection(conn);
			throw createExecuteFailedException(e);
		}
	}

	/**
	 * Loops because one InputStream.read may return fewer bytes than asked; a read of zero bytes
	 * or end of stream before length bytes arrive raises 400. The buffer is always filled from
	 * index 0.
	 */
	protected static void read(InputStream inputStream, byte[] buffer, int length)
			throws JdaException {
		try {
			int len = 0;
			int total = 0;
			while (true) {
				len = inputStream.read(buffer, total, length - total);
				if (len > 0)
					total += len;
				else
					throw new JdaException(400, "传输数据不完整");

				if (length <= total)
					break;
			}
		} catch (IOException e) {
			throw new JdaException(400, "传输数据不完整: " + e.getMessage(), e);
		}
	}

	/**
	 * Expects a 4-byte count, then for each parameter a 4-byte size field, a 4-byte type, a
	 * length-prefixed name and a value whose layout depends on the type.
	 */
	protected Parameter[] readSqlParameters(InputStream inputStream,
			int byteOrder, String stringCharset) throws JdaException {
		byte[] intBuffer = new byte[4];
		read(inputStream, intBuffer, 4); // 读参数个数
		int paramCount = JdaCommon.bytesToInt(intBuffer, byteOrder);
		if (paramCount < 0)
			throw new JdaException(400, "错误格式。");

		List paramList = new ArrayList();
		for (int i = 0; i < paramCount; i++) {
			// The size field is read only to advance the stream; the next read overwrites it.
			read(inputStream, intBuffer, 4); // sizeof(VarType)
			read(inputStream, intBuffer, 4); // 读参数类型
			int paramType = JdaCommon.bytesToInt(intBuffer, byteOrder);

			String paramName = readString(inputStream, byteOrder, stringCharset);

			Parameter param = Parameter.createParameter(paramName, paramType);
			switch (paramType) {
			case JdaCommon.VT_STRING:
				ParameterString string = (ParameterString) param;
				String value = readString(inputStream, byteOrder, stringCharset);
				string.setValue(value);
				break;
			case JdaCommon.VT_BLOB:
				ParameterBlob blob = (ParameterBlob) param;
				read(inputStream, intBuffer, 4); // 读二进制数据长度
				int blobLen = JdaCommon.bytesToInt(intBuffer, byteOrder);

				// A negative blob length is rejected inside readBytes with code 400.
				byte[] buffer = readBytes(inputStream, blobLen); // 读二进制数据
				blob.setValue(buffer);
				break;
			default:
				// Same layout as the execution-failure code with flag 5; e.g. message type 0x44
				// gives 0x440005.
				int errorCode = (requestHeader.getMessageType() << 16) | 5; // 5 -
																			// 不支持的参数类型
																			// Flag
				throw new JdaException(errorCode, "不支持的参数类型。");
			}
			paramList.add(param);
		}
		return (Parameter[]) paramList.toArray(new Parameter[paramList.size()]);
	}

	/**
	 * The length counts the text plus one final byte that is not decoded; e.g. a length of 6
	 * yields a string from the first 5 bytes. Lengths below 1 are rejected.
	 */
	protected String readString(InputStream inputStream, int byteOrder,
			String stringCharset) throws JdaException {
		byte[] intBuffer = new byte[4];
		read(inputStream, intBuffer, 4); // 读字符串长度
		int stringLength = JdaCommon.bytesToInt(intBuffer, byteOrder);
		if (stringLength < 1)
			throw new JdaException(400, "错误格式。");

		byte[] stringBuffer = readBytes(inputStream, stringLength); // 读二进制字符串
		try {
			String string = new String(stringBuffer, 0, stringLength - 1,
					stringCharset);
			return string;
		} catch (UnsupportedEncodingException e) {
			throw new JdaException(506, "不支持的编码类型: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads a count-prefixed list of strings laid out as in readString, reusing one 1024-byte
	 * buffer and allocating only when a string is longer.
	 */
	protected String[] readStrings(InputStream inputStream, int byteOrder,
			String stringCharset) throws JdaException {
		byte[] intBuffer = new byte[4];
		byte[] stringBuffer = new byte[1024];

		read(inputStream, intBuffer, 4); // 读ContentCount
		int sqlCount = JdaCommon.bytesToInt(intBuffer, byteOrder);
		if (sqlCount < 0)
			throw new JdaException(400, "错误格式。");

		String string;
		List sqlList = new ArrayList();
		for (int i = 0; i < sqlCount; i++) {
			read(inputStream, intBuffer, 4); // 读 sql 长度

			int stringLength = JdaCommon.bytesToInt(intBuffer, byteOrder);
			if (stringLength < 1)
				throw new JdaException(400, "错误格式。");

			// readBytes returns exactly stringLength bytes, and that array becomes the reused
			// buffer for the following strings.
			if (stringBuffer.length < stringLength) {
				stringBuffer = readBytes(inputStream, stringLength); // 读二进制字符串
			} else {
				read(inputStream, stringBuffer, stringLength); // 读二进制字符串
			}
			try {
				string = new String(stringBuffer, 0, stringLength - 1,
						stringCharset);
			} catch (UnsupportedEncodingException e) {
				throw new JdaException(506, "不支持的编码类型: " + e.getMessage(), e);
			}
			sqlList.add(string);
		}
		return (String[]) sqlList.toArray(new String[sqlList.size()]);
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so memory grows with bytes actually received rather
	 * than with the declared length; e.g. 20000 reads as 8192, 8192 and 3616. Zero returns an
	 * empty array.
	 */
	private static byte[] readBytes(InputStream inputStream, int length)
			throws JdaException {
		if (length < 0)
			throw new JdaException(400, "错误格式。");
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			read(inputStream, chunk, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	protected void setSqlParameter(PreparedStatement preparedStatement,
			Parameter[] parameters) throws JdaException {
		try {
			// JDBC parameter indexes start at 1, and values are bound in array order, so the array
			// order must match the placeholders in the SQL.
			for (int i = 0; i < parameters.length; i++) {
				switch (parameters[i].getType()) {
				case JdaCommon.VT_STRING:
					preparedStatement.setString(i + 1,
							((ParameterString) parameters[i]).getValue());
					break;
				case JdaCommon.VT_BLOB:
					preparedStatement.setObject(i + 1,
							((ParameterBlob) parameters[i]).getValue());
					break;
				default:
					throw new JdaException(500,
							"RequestNcExecute.execute(): 不支持的参数类型。");
				}
			}
		} catch (SQLException e) {
			throw createExecuteFailedException(e);
		}
	}

	private void closeConnection(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
			createExecuteFailedException(e);
		}
	}

	private static final PacketHeader createPacketHeader(InputStream input)
			throws JdaException {
		// 包头固定为 48 字节
		byte[] requestHead = new byte[48];
		read(input, requestHead, 48);
		return new PacketHeader(requestHead);
	}

	private Connection getConnection(String m_dataSourceName)
			throws JdaException {
		ConnectionFactory connFactory = getConnectionFactory(m_dataSourceName);
		try {
			return connFactory.createConnection();
		} catch (SQLException e) {
			throw createExecuteFailedException(e);
		}
	}

	private ConnectionFactory getConnectionFactory(String m_dataSourceName)
			throws JdaException {
		ConnectionFactory connFactory = DataSource.getDataSource(
				m_dataSourceName).getConnectionFactory();
		// A data source without a connection factory is reported as code 500.
		if (connFactory == null)
			throw new JdaException(500, "无法获得ConnectionFactory。");
		else
			return connFactory;
	}

	/**
	 * Set once by the constructor; supplies the message type for error codes and the charset
	 * getters.
	 */
	protected final PacketHeader requestHeader;
}
