/*
 * Shared protocol constants and byte conversions. bytesToInt decodes a 4-byte integer in either
 * byte order, chosen per packet by PacketHeader, while the conversions to bytes always put the
 * most significant byte first. Message-type codes drive the dispatch in
 * AbstractRequest.getRequest, and parameter-type codes select how AbstractRequest reads and binds
 * values.
 */
package com.dormetia.pms.platform.dbproxy;

public final class JdaCommon {

	/**
	 * Arrays shorter than 4 return -1; only the first four bytes are used. Bytes 01 02 03 04 give
	 * 0x01020304 big-endian and 0x04030201 little-endian; any order other than little-endian is
	 * treated as big-endian.
	 */
	public static int bytesToInt(byte[] btArr, int byteOrder) {
		int result = -1;
		if (btArr.length >= 4) {
			if (BO_LITTLE_ENDIAN == byteOrder) { // 表示小尾数（低位字节在前，高位字节在后）
				result = ((btArr[3] & 0xFF) << 24) | ((btArr[2] & 0xFF) << 16)
						| ((btArr[1] & 0xFF) << 8) | (btArr[0] & 0xFF);
			} else { // 表示大尾数（高位字节在前，低位字节在后）
				result = ((btArr[0] & 0xFF) << 24) | ((btArr[1] & 0xFF) << 16)
						| ((btArr[2] & 0xFF) << 8) | (btArr[3] & 0xFF);
			}
		}
		return result;
	}

	/**
	 * Converts through the IEEE 754 bit pattern, so the 8 bytes keep the exact double.
	 */
	public static byte[] doubleToBytes(double data) {
		return longToBytes(Double.doubleToLongBits(data));
	}

	public static byte[] floatToBytes(float data) {
		return intToBytes(Float.floatToIntBits(data));
	}

	/**
	 * Writes most significant byte first; e.g. 0x01020304 becomes {01, 02, 03, 04}.
	 */
	public static byte[] intToBytes(int data) {
		byte[] buffer = new byte[4];
		buffer[0] = (byte) (0xFF & (data >> 24));
		buffer[1] = (byte) (0xFF & (data >> 16));
		buffer[2] = (byte) (0xFF & (data >> 8));
		buffer[3] = (byte) (0xFF & (data));
		return buffer;
	}

	public static byte[] longToBytes(long data) {
		byte[] buffer = new byte[8];
		buffer[0] = (byte) (0xFF & (data >> 56));
		buffer[1] = (byte) (0xFF & (data >> 48));
		buffer[2] = (byte) (0xFF & (data >> 40));
		buffer[3] = (byte) (0xFF & (data >> 32));
		buffer[4] = (byte) (0xFF & (data >> 24));
		buffer[5] = (byte) (0xFF & (data >> 16));
		buffer[6] = (byte) (0xFF & (data >> 8));
		buffer[7] = (byte) (0xFF & (data));
		return buffer;
	}

	private JdaCommon() {
	}

	public static final byte TYPE_REQUEST = 0x01; // 请求数据包
	public static final byte TYPE_RESPONSE = 0x02; // 结果数据包
	public static final byte ET_NONE = 0x00; // 表示未加密
	public static final byte ET_XORENCRYPT = 0x02; // 表示异域算法
	public static final byte CT_NONE = 0x00; // 表示未压缩
	public static final byte SC_GBK = 0x03; // 表示GBK
	public static final int STATUS_OK = 200; // 正常
	/**
	 * PacketHeader reads the first four header bytes as big-endian and compares them with this
	 * flag: a match means big-endian, anything else little-endian.
	 */
	public static final int BYTEORDERFLAG = 0x01020304; // 字节序判断标记
	public static final int BO_LITTLE_ENDIAN = 0x01; // 表示小尾数
	public static final int BO_BIG_ENDIAN = 0x02; // 表示大尾数

	// 报文类型
	public static final int MT_NCQUERY = 0x43; // 查询请求
	/**
	 * These codes select the request subclass in AbstractRequest.getRequest.
	 */
	public static final int MT_NCEXECUTE = 0x44; // 执行请求
	public static final int MT_NCFUNCCALL = 0x48; // 函数调用请求

	// 参数数据类型
	public static final byte VT_TINYINT = 0x01; // signed char
	public static final byte VT_UTINYINT = 0x09; // unsigned char
	public static final byte VT_SMALLINT = 0x02; // signed short
	public static final byte VT_USMALLINT = 0x0A; // unsigned short
	public static final byte VT_INT = 0x03; // signed int
	public static final byte VT_UINT = 0x0B; // unsigned int
	public static final byte VT_BIGINT = 0x04; // signed long long
	public static final byte VT_UBIGINT = 0x0C; // unsigned long long

	public static final byte VT_BIT = 0x10;
	public static final byte VT_FLOAT = 0x11;
	public static final byte VT_DOUBLE = 0x12;
	public static final byte VT_LONGDOUBLE = 0x13;
	/**
	 * Of the parameter types, AbstractRequest reads and binds only VT_STRING and VT_BLOB; every
	 * other type is rejected.
	 */
	public static final byte VT_STRING = 0x14;
	public static final byte VT_TEXT = 0x15;
	public static final byte VT_BLOB = 0x16;
	public static final byte VT_NULL = 0x17;
	public static final byte VT_NUMERIC = 0x18;
}
