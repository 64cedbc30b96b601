/*
 * Keeps a fixed number of bits packed eight per byte, first bit in each byte's high bit, and hands
 * out copies of the bytes.
 */
package com.dormetia.pms.platform.dbproxy;

public final class BitArray {
	public BitArray(int bitCount) {
		m_bitCount = bitCount;
		// Rounds up, so 10 bits take 2 bytes.
		m_byteCount = (bitCount + 7) / 8;

		m_buffer = new byte[m_byteCount];
		reset();
	}

	public byte[] getBytes() {
		return m_buffer.clone();
	}

	public int length() {
		return m_byteCount;
	}

	public void reset() {
		for (int i = 0; i < m_byteCount; i++) {
			m_buffer[i] = (byte) 0;
		}
	}

	public void set(int index) {
		// Indices at or past the bit count are ignored.
		if (index < m_bitCount) {
			int byteIndex = index / 8;
			int bitIndex = index % 8;
			// Index 9 gives byte 1, mask 0x40.
			m_buffer[byteIndex] |= (1 << (7 - bitIndex));
		}
	}

	private final int m_byteCount;
	private final int m_bitCount;
	private final byte[] m_buffer;
}
