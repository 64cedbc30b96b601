/*
 * Serializes a group of recordsets as one response body. Each added recordset grows the
 * precomputed length so the header can be filled before writing. Output is a count, then a table
 * of absolute offsets, then the recordsets in insertion order.
 */
package com.dormetia.pms.platform.dbproxy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class RecordsetCollection extends AbstractResponseBody {
	private final List recordsetList = new ArrayList();

	/**
	 * Starts at 4 for the recordset count field; each add contributes 4 more for its offset entry.
	 */
	private int length = 4;

	public RecordsetCollection() {
	}

	public void addRecordset(Recordset recordset) {
		length += 4 + recordset.getLength();
		recordsetList.add(recordset);
	}

	public void output(OutputStream outputStream) throws JdaException {
		try {
			int rsCount = recordsetList.size();
			// First recordset begins after the count and offset table, e.g. two recordsets of
			// lengths 10 and 20 get offsets 12 and 22.
			int startPos = 4 + (4 * rsCount);
			
			// 记录集数量
			outputStream.write(JdaCommon.intToBytes(rsCount));
			// 记录集偏移量
			for (int i = 0; i < rsCount; i++) {
				Recordset recordset = (Recordset) (recordsetList.get(i));
				outputStream.write(JdaCommon.intToBytes(startPos));
				// Offsets are only correct if writeTo emits exactly getLength bytes.
				startPos += recordset.getLength();
			}
			// 记录集
			for (int i = 0; i < rsCount; i++) {
				Recordset recordset = (Recordset) (recordsetList.get(i));
				recordset.writeTo(outputStream);
			}
		} catch (IOException e) {
			throw new JdaException("IO error.", e);
		}
	}

	public int getLength() {
		return length;
	}
}
