/*
 * Converts a JDBC RowSet into a length-prefixed binary recordset. The constructor reads column
 * metadata into field descriptors, then walks every row and encodes each value into byte arrays,
 * adding up their sizes as it goes. writeTo later emits a fixed header, then the field
 * descriptors, then the buffered row bytes, and getLength reports the same total that the header
 * carries. createFieldInfo must run before createRowInfo because the row encoder sizes its bitmaps
 * and picks each value's encoding from the field list.
 */
package com.dormetia.pms.platform.dbproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public final class Recordset {
	/**
	 * Size of the header writeTo emits: six int values of four bytes each, 6 × 4 = 24.
	 */
	private static final int FIXED_LEN = 24;

	private final String stringCharset;

	/**
	 * Flat list of byte arrays for all rows in order: per row, the null bitmap, then the empty
	 * bitmap, then that row's encoded values, so writeTo can stream it without knowing row
	 * boundaries.
	 */
	private final List rowList = new ArrayList();

	private int rowCount = 0;

	private Field[] fieldList;

	// 所有字段信息（固定部分与字段名）的总长度
	private int fieldDataLength = 0;

	// 所有行空置标识位图以及行数据的总长度。
	private int rowDataLength = 0;

	/**
	 * Byte width per type code, indexed by the type codes chosen in createFieldInfo and sent as
	 * each field's size; -1 marks variable-length types, and indexes never assigned stay 0.
	 */
	private static int m_typeLenTable[] = new int[30];

	static {
		m_typeLenTable[1] = 1;
		m_typeLenTable[2] = 2;
		m_typeLenTable[3] = 4;
		m_typeLenTable[4] = 8;
		m_typeLenTable[9] = 1;
		m_typeLenTable[10] = 2;
		m_typeLenTable[11] = 4;
		m_typeLenTable[12] = 8;
		m_typeLenTable[16] = 1;
		m_typeLenTable[17] = 4;
		m_typeLenTable[18] = 8;
		m_typeLenTable[19] = 16;
		m_typeLenTable[20] = -1;
		m_typeLenTable[21] = -1;
		m_typeLenTable[22] = -1;
		m_typeLenTable[24] = -1;
	}

	public Recordset(RowSet rowSet, String stringCharset) throws JdaException {
		this.stringCharset = stringCharset;
		createFieldInfo(rowSet);
		createRowInfo(rowSet);
	}

	/**
	 * Matches the first int of the header, so it counts that int itself; e.g. two fields named
	 * "id" and "name" with no rows give 24 + (26 + 6) + 0 = 56 in a single-byte charset.
	 */
	public int getLength() {
		return FIXED_LEN + fieldDataLength + rowDataLength;
	}

	public void writeTo(OutputStream outputStream) throws IOException {
		int fieldCount = fieldList.length;
		outputStream.write(JdaCommon.intToBytes(getLength()));
		outputStream.write(JdaCommon.intToBytes(fieldCount));

		outputStream.write(JdaCommon.intToBytes(rowCount));
		// Offset of the field section, then a zero int, then the offset of the row section, each
		// counted from the start of the recordset.
		outputStream.write(JdaCommon.intToBytes(FIXED_LEN));

		outputStream.write(JdaCommon.intToBytes(0));
		outputStream.write(JdaCommon.intToBytes(FIXED_LEN + fieldDataLength));

		for (int i = 0; i < fieldCount; i++) {
			outputStream.write(JdaCommon.intToBytes(fieldList[i].size));
			outputStream.write(JdaCommon.intToBytes(fieldList[i].type));
			outputStream										// 包含	"\0"长度
					.write(JdaCommon.intToBytes(fieldList[i].name.length + 1));
			outputStream.write(fieldList[i].name);
			outputStream.write(0);
		}
		for (int i = 0; i < rowList.size(); i++) {
			outputStream.write((byte[]) rowList.get(i));
		}
	}

	private void createRowInfo(RowSet rowSet) throws JdaException {
		BitArray emptyFlag = new BitArray(fieldList.length);
		BitArray nullFlag = new BitArray(fieldList.length);
		List record = new ArrayList();
		
		int flagLength = nullFlag.length() + emptyFlag.length();
		int recordLength;
		rowDataLength = 0;
		
		try {
			// The same bitmaps and record list are reused for every row; readRecord resets them,
			// and addAll moves the current list's arrays into rowList before the next clear.
			while (rowSet.next()) {
				recordLength = readRecord(rowSet, nullFlag, emptyFlag, record);
				rowCount++;
				
				rowList.add(nullFlag.getBytes());
				rowList.add(emptyFlag.getBytes());
				rowList.addAll(record);
				
				rowDataLength += flagLength + recordLength;
			}			
		} catch (SQLException e) {
			throw new JdaException(589825, "执行查询失败: " + e.getMessage(), e);
		}
	}

	private void createFieldInfo(RowSet rowSet) throws JdaException {
		try {
			ResultSetMetaData rsmd = rowSet.getMetaData();
			int fieldCount = rsmd.getColumnCount();

			// Each descriptor takes 13 bytes of fixed data (size, type and name length as ints,
			// plus the name's terminating zero); the name bytes are added in the loop below.
			this.fieldDataLength = (fieldCount * 13);
			this.fieldList = new Field[fieldCount];

			for (int i = 0; i < fieldCount; i++) {
				String fieldName = rsmd.getColumnName(i + 1);
				int columnType = rsmd.getColumnType(i + 1);
				int fieldType;

				// 字段类型：3 32位整数，4 64位整数，17 32位浮点，18 64位浮点，20 字符串，22 blob
				switch (columnType) {
				case Types.LONGVARBINARY:
				case Types.BLOB:
					fieldType = JdaCommon.VT_BLOB;
					break;
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.VARBINARY:
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
				case Types.NULL:
					fieldType = JdaCommon.VT_STRING;
					break;
				// NUMERIC，DECIMAL
				case Types.DECIMAL:
				case Types.NUMERIC:
					// Precision and scale choose the numeric type: precision 5 scale 2 gives
					// VT_FLOAT, 9 scale 0 gives VT_INT, 18 scale 0 gives VT_BIGINT, and 20 scale 2
					// or 40 scale 0 gives VT_DOUBLE.
					int nPrecisionLength = rsmd.getPrecision(i + 1);
					int nScaleLength = rsmd.getScale(i + 1);
					if (nPrecisionLength <= 9) {
						if (nScaleLength > 0) {
							fieldType = JdaCommon.VT_FLOAT;
						} else {
							fieldType = JdaCommon.VT_INT;
						}
					} else if (nScaleLength > 0 || nPrecisionLength > 38) {
						fieldType = JdaCommon.VT_DOUBLE;
					} else {
						fieldType = JdaCommon.VT_BIGINT;
					}
					break;
				case Types.DOUBLE:
					fieldType = JdaCommon.VT_DOUBLE;
					break;
				case Types.INTEGER:
					fieldType = JdaCommon.VT_INT;
					break;
				case Types.FLOAT:
					fieldType = JdaCommon.VT_FLOAT;
					break;
				case Types.BIGINT:
					fieldType = JdaCommon.VT_BIGINT;
					break;
				case Types.BIT:
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.BOOLEAN:
					fieldType = JdaCommon.VT_INT;
					break;
				// Any other JDBC type, such as an array or struct column, aborts building the
				// whole recordset.
				default:
					throw new JdaException(589825, "不支持的JDBC字段类型" + columnType);
				}

				int fieldLength = m_typeLenTable[fieldType];
				byte fieldNameBytes[] = fieldName.getBytes(stringCharset);
				fieldList[i] = new Field(fieldLength, fieldType,
						fieldNameBytes);
				fieldDataLength += fieldNameBytes.length;
			}
		} catch (SQLException e) {
			throw new JdaException(589825, "获取字段信息失败："
					+ e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new JdaException(506, "Unsupported string charset.", e);
		}
	}

	private int readRecord(RowSet rowSet, BitArray nullFlag,
			BitArray emptyFlag, List record) throws JdaException {
		int recordLength = 0;
		emptyFlag.reset();
		nullFlag.reset();
		record.clear();

		try {
			for (int i = 0; i < fieldList.length; i++) {
				int colType = fieldList[i].type;
				switch (colType) {
				case JdaCommon.VT_INT: // 32位整数
					// getInt returns 0 for SQL NULL, so wasNull after the read separates a real 0
					// from null; a null value adds no bytes and only sets its bit, and the same
					// pattern holds for the other numeric types.
					byte[] btColData = JdaCommon.intToBytes(rowSet.getInt(i + 1));		
					if (rowSet.wasNull()) {
						nullFlag.set(i);
					} else {
						record.add(btColData);
						recordLength += btColData.length;
					}
					break;
				case JdaCommon.VT_BIGINT: // 64位整数
					btColData = JdaCommon.longToBytes(rowSet.getLong(i + 1));
					if (rowSet.wasNull()) {
						nullFlag.set(i);
					} else {
						record.add(btColData);
						recordLength += btColData.length;
					}
					break;
				case JdaCommon.VT_FLOAT: // 32位浮点
					btColData = JdaCommon.floatToBytes(rowSet.getFloat(i + 1));
					if (rowSet.wasNull()) {
						nullFlag.set(i);
					} else {
						record.add(btColData);
						recordLength += btColData.length;
					}
					break;
				case JdaCommon.VT_DOUBLE: // 64位浮点
					btColData = JdaCommon.doubleToBytes(rowSet.getDouble(i + 1));
					if (rowSet.wasNull()) {
						nullFlag.set(i);
					} else {
						record.add(btColData);
						recordLength += btColData.length;
					}
					break;
				case JdaCommon.VT_STRING: // 字符串
					String value = rowSet.getString(i + 1);
					if (value == null) {
						nullFlag.set(i);
					} else if (value.length() == 0) {
						emptyFlag.set(i);
					} else {
						try {
							btColData = value.getBytes(stringCharset);
						} catch (Exception e) {
							throw new JdaException(506, "不支持的编码类型: " + e.getMessage(), e);
						}
						record.add(JdaCommon.intToBytes(btColData.length));
						record.add(btColData);
						recordLength += btColData.length + 4;
					}
					break;
				case JdaCommon.VT_BLOB: // blob
					InputStream blob = rowSet.getBinaryStream(i + 1);
					if (blob == null) {
						nullFlag.set(i);
					} else {
						int length = 0;
						byte[] data = null;
						try {
							// The whole value is read into memory in 4096-byte chunks because its
							// length must be known for the prefix before the data is stored.
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							byte[] chunk = new byte[4096];
							int readLen;
							while ((readLen = blob.read(chunk)) != -1) {
								buffer.write(chunk, 0, readLen);
							}
							data = buffer.toByteArray();
							length = data.length;
						} catch (IOException e) {
							throw new JdaException(589825, "读取blob字段失败。", e);
						}

						// A zero-byte blob is marked null rather than empty, so the receiver sees
						// the same result as for a SQL NULL.
						if (0 == length) {
							nullFlag.set(i);
						} else {
							record.add(JdaCommon.intToBytes(length));
							record.add(data);

							recordLength += 4 + length;
						}
					}
					break;
				default:
					throw new JdaException(589825, "不支持的字段类型" + colType);
				}
			}
		} catch (SQLException e) {
			throw new JdaException(589825, "执行查询失败: " + e.getMessage(), e);
		}
		
		return recordLength;
	}
}
