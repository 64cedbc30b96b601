/*
 * Parses a query request and returns its result as a single recordset. The constructor reads a
 * 4-byte block whose first byte is kept as the blob flag, then the statements and their
 * parameters. execute runs only the first statement: as a prepared statement when parameters were
 * sent, otherwise directly through DbOper. It then encodes the RowSet into a Recordset using the
 * request's charset.
 */
package com.dormetia.pms.platform.dbproxy;

import com.dormetia.pms.platform.data.DbOper;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.RowSet;

/**
 * SQL查询请求
 */
public final class RequestNcQuery extends AbstractRequest {
	
	/** 是否允许blob字段。*/
	private final byte allowBlob;

	/** SQL语句数组 */
	private final String sqls[];

	/** SQL语句参数数组*/
	private final Parameter[] parameters;

	protected RequestNcQuery(PacketHeader head, InputStream inputStream)
			throws JdaException {
		super(head);
		
		byte[] paraCntBuf = new byte[4];
		read(inputStream, paraCntBuf, 4);
		// Only the first of the four bytes is kept; the other three are read just to move the
		// stream forward.
		allowBlob = paraCntBuf[0];
		
		this.sqls = readStrings(inputStream, head.getByteOrder(), requestHeader.getStringCharsetString());
		this.parameters = readSqlParameters(inputStream, requestHeader.getByteOrder(), requestHeader.getStringCharsetString());
	}

	public Response execute(String m_dataSourceName) throws JdaException {
		if (0 < sqls.length) {
			RowSet rowSet;

			if (1 == sqls.length && 0 != parameters.length) {
				rowSet = executeSingle(m_dataSourceName);
			} else {
				// Without parameters, or with more than one statement, only sqls[0] runs and the
				// remaining statements are ignored.
				rowSet = query(m_dataSourceName, sqls[0]);
			}

			// 目前一次请求只发送一个查询语句。所以只会发送一个记录集。
			Recordset recordset = new Recordset(rowSet,
					requestHeader.getStringCharsetString());

			RecordsetCollection rsCollection = new RecordsetCollection();
			rsCollection.addRecordset(recordset);

			PacketHeader responseHeader = new PacketHeader();
			responseHeader.setStringCharset(requestHeader.getStringCharset());
		    responseHeader.setMessageType(requestHeader.getMessageType());
		    responseHeader.setResponseCode(JdaCommon.STATUS_OK);		    
			Response result = new Response(responseHeader, rsCollection);

			return result;
		} else {
			throw new JdaException(4390914, "SQL语句为空。");
		}
	}
	
	/**
	 * @return 是否允许blob字段
	 */
	public byte getAllowBlob() {		
		return allowBlob;
	}
	
	/**
	 * 执行只有一条SQL语句的请求。 
	 * @return 执行结果
	 * @throws JdaException 
	 */
	private RowSet executeSingle(String m_dataSourceName) throws JdaException {
		// Unlike the non-query request, an empty statement here is an error, because the response
		// needs a result set.
		if (null == sqls[0] || 0 == sqls[0].length()){			
			throw new JdaException(500, "RequestNcQuery.executeSingle(): 空SQL语句。");
		}
		
		PreparedStatement preparedStatement = getPreparedStatement(m_dataSourceName, sqls[0]);
		
		try {
			setSqlParameter(preparedStatement, parameters);				
			ResultSet resultSet = preparedStatement.executeQuery();
			// The RowSet is obtained inside the try, before the finally block closes the
			// statement.
			return DbOper.getRowSet(m_dataSourceName, resultSet);
		} catch (SQLException e) {
			throw createExecuteFailedException(e);
		} finally {
			closePreparedStatement(preparedStatement);
		}
	}			
	
	/**
	 * 通过SQL语句进行查询。
	 * @param sql 查询的SQL语句
	 * @return 查询结果
	 * @throws JdaException 
	 */
	private RowSet query(String m_dataSourceName, String sql) throws JdaException {
		try {
			return DbOper.executeQuery(m_dataSourceName, sql);
		} catch (SQLException e) {
			throw new JdaException(4390913, "执行查询失败: " + e.getMessage(), e);
		}	
	}
}
