package com.dormetia.pms.platform.dbproxy;

/**
 * 异构数据交换协议数据包头类，封装了复数据交换协议包头。
 */
public final class PacketHeader {
	/**
	 * 创建数据包头。
	 * @param type 包头类型。
	 */
	public PacketHeader(byte type) {
		this.type = type;
		this.version = 0x01;
	}

	/**
	 * 根据包头内容创建数据报头对象。
	 * @param buffer 包头内容
	 * @throws JdaException 包头格式错误时抛出
	 */
	public PacketHeader(byte[] buffer) throws JdaException {
		byte[] intBytes = new byte[4];

		System.arraycopy(buffer, 0, intBytes, 0, 4);
		if (JdaCommon.BYTEORDERFLAG == JdaCommon.bytesToInt(intBytes,
				JdaCommon.BO_BIG_ENDIAN))
			byteOrder = JdaCommon.BO_BIG_ENDIAN;
		else
			byteOrder = JdaCommon.BO_LITTLE_ENDIAN;

		System.arraycopy(buffer, 4, intBytes, 0, 4);
		int magicNumber = JdaCommon.bytesToInt(intBytes, byteOrder);
		if (MAGICNUMBER != magicNumber)
			throw new JdaException(400, "错误格式。");

		version = buffer[8];
		type = buffer[9];
		encryptionType = buffer[10];
		compressionType = buffer[11];
		stringCharset = buffer[12];
		messageType = buffer[13];
		xorValue = buffer[14];

		System.arraycopy(buffer, 16, intBytes, 0, 4);
		contentRawLength = JdaCommon.bytesToInt(intBytes, byteOrder);

		System.arraycopy(buffer, 20, intBytes, 0, 4);
		contentLength = JdaCommon.bytesToInt(intBytes, byteOrder);

		System.arraycopy(buffer, 24, intBytes, 0, 4);
		responseCode = JdaCommon.bytesToInt(intBytes, byteOrder);

		System.arraycopy(buffer, 28, intBytes, 0, 4);
		connectionId = JdaCommon.bytesToInt(intBytes, byteOrder);

		System.arraycopy(buffer, 32, intBytes, 0, 4);
		serialNumber = JdaCommon.bytesToInt(intBytes, byteOrder);
	}

	/**
	 * 创建默认数据包头。
	 */
	public PacketHeader() {
		this.type = JdaCommon.TYPE_RESPONSE; // 包头类型。1 - 请求
											// 2 - 应答
		this.version = 0x01;
	}

	/**
	 * 获得包头对应的二进制数据包。
	 * @return 包头对应的二进制数据包
	 */
	public byte[] getBytes() {
		byte[] bytes = new byte[LENGTH];

		System.arraycopy(JdaCommon.intToBytes(JdaCommon.BYTEORDERFLAG), 0,
				bytes, 0, 4);
		System.arraycopy(JdaCommon.intToBytes(MAGICNUMBER), 0, bytes, 4, 4);
		bytes[8] = version;
		bytes[9] = type;
		bytes[10] = encryptionType;
		bytes[11] = compressionType;
		bytes[12] = stringCharset;
		bytes[13] = messageType;
		bytes[14] = xorValue;
		// bytes[15] Reserve: 保留字段
		System.arraycopy(JdaCommon.intToBytes(contentRawLength), 0, bytes, 16,
				4);
		System.arraycopy(JdaCommon.intToBytes(contentLength), 0, bytes, 20, 4);
		System.arraycopy(JdaCommon.intToBytes(responseCode), 0, bytes, 24, 4);
		System.arraycopy(JdaCommon.intToBytes(connectionId), 0, bytes, 28, 4);
		System.arraycopy(JdaCommon.intToBytes(serialNumber), 0, bytes, 32, 4);
		// bytes[36]~bytes[47] Reserve: 保留字段

		return bytes;
	}

	/**
	 * 获得包头的长度。
	 * @return 包头的长度
	 */
	public int getLength() {
		return LENGTH;
	}

	/**
	 * 获得协议版本号。
	 * @return 协议版本号
	 */
	public byte getVersion() {
		return version;
	}

	/**
	 * 获得包头类型。
	 * @return 包头类型
	 */
	public byte getType() {
		return type;
	}

	/**
	 * 获得加密类型。
	 * @return 加密类型
	 */
	public byte getEncryptionType() {
		return encryptionType;
	}

	/**
	 * * 获得压缩类型。
	 * @return 压缩类型
	 */
	public byte getCompressionType() {
		return compressionType;
	}

	/**
	 * * 获得字符集类型。
	 * @return 字符集类型
	 */
	public byte getStringCharset() {
		return stringCharset;
	}

	/**
	 * * 获得消息类型。
	 * @return 消息类型
	 */
	public byte getMessageType() {
		return messageType;
	}

	/**
	 * * 获得异域算法扩展值。
	 * @return 异域算法扩展值
	 */
	public byte getXorValue() {
		return xorValue;
	}

	/**
	 * * 获得规范长度(Response包体未压缩的长度)
	 * @return Response包体未压缩的长度
	 */
	public int getContentRawLength() {
		return contentRawLength;
	}

	/**
	 * * 获得包体长度(之后的byte字节个数)
	 * @return 包体长度
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * * 获得应答码
	 * @return 应答码
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * * 获得 ConnectionId
	 * @return ConnectionId
	 */
	public int getConnectionId() {
		return connectionId;
	}

	/**
	 * * 获得 SerialNumber
	 * @return SerialNumber
	 */
	public int getSerialNumber() {
		return serialNumber;
	}

	/**
	 * * 获得字节序
	 * @return 字节序
	 */
	public int getByteOrder() {
		return byteOrder;
	}

	/**
	 * 设置协议版本号。
	 * @param version 协议版本号
	 */
	public void setVersion(byte version) {
		this.version = version;
	}

	/**
	 * 设置数据包头类型。1 - 请求 2 - 应答
	 * @param type 包头类型
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * 设置加密类型。
	 * @param encryptionType 加密类型
	 */
	public void setEncryptionType(byte encryptionType) {
		this.encryptionType = encryptionType;
	}

	/**
	 * 设置压缩类型。
	 * @param compressionType 压缩类型
	 */
	public void setCompressionType(byte compressionType) {
		this.compressionType = compressionType;
	}

	/**
	 * 设置字符集类型。
	 * @param stringCharset 字符集类型
	 */
	public void setStringCharset(byte stringCharset) {
		this.stringCharset = stringCharset;
	}

	/**
	 * 设置消息类型。
	 * @param messageType 消息类型
	 */
	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	/**
	 * * 设置异域算法扩展值。
	 * @param xorValue 异域算法扩展值
	 */
	public void setXorValue(byte xorValue) {
		this.xorValue = xorValue;
	}

	/**
	 * 设置规范长度(Response包体未压缩的长度)
	 * @param contentRawLength Response包体未压缩的长度
	 */
	public void setContentRawLength(int contentRawLength) {
		this.contentRawLength = contentRawLength;
	}

	/**
	 * * 设置包体长度(之后的byte字节个数)
	 * @param contentLength 包体长度
	 */
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * * 设置应答码
	 * @param responseCode 应答码
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * * 设置 ConnectionId
	 * @param connectionId ConnectionId
	 */
	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	/**
	 * * 设置 SerialNumber
	 * @param serialNumber SerialNumber
	 */
	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	private static final String[] charsetString = { "", "ANSI", "GB2312",
			"GBK", "Unicode", "Utf8", "Unicode big endian" };

	/**
	 * 返回字符集类型的文本表示。
	 * @return 字符集类型的文本表示
	 */
	public String getStringCharsetString() {
		String result;
		if (stringCharset < charsetString.length)
			result = charsetString[stringCharset];
		else
			result = "";
		return result;
	}

	private static final int LENGTH = 48;
	private static final int MAGICNUMBER = 20071022;

	private byte version; // 版本号
	private byte type; // 包头类型。1 - 请求 2 - 应答
	private byte encryptionType = JdaCommon.ET_NONE; // 加密类型
	private byte compressionType = JdaCommon.CT_NONE; // 压缩类型
	private byte stringCharset = JdaCommon.SC_GBK; // 字符集类型
	private byte messageType = (byte) 0xFF; // 消息类型
	private byte xorValue = (byte) 0x00; // 存入后原样返回的字段
	private int contentRawLength = 0; // Response包体未压缩的长度
	private int contentLength = 0; // 包体长度（之后的byte字节个数）
	private int responseCode = JdaCommon.STATUS_OK; // 应答码
	private int connectionId = 0; // 连接编号
	private int serialNumber = 0; // 推送编号
	private int byteOrder = JdaCommon.BO_BIG_ENDIAN;
}
