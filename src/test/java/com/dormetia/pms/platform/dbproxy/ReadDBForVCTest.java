/*
 * Builds binary request packets for the designer client's SQL proxy, posts them as octet streams
 * and parses the binary answers. packet() writes the body and puts a PacketHeader in front of it.
 * header() reads the first 48 bytes of an answer back into a PacketHeader, and rows() decodes the
 * record set that follows. The tests cover a query routed through InterFace, execute with and
 * without parameters, error answers, and types that get an empty reply. VC_T is created once for
 * the execute tests.
 */
package com.dormetia.pms.platform.dbproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * Binary SQL proxy of the designer client (VC): packets built with PacketHeader/JdaCommon, posted to InterFace
 * (which forwards them to ReadDBForVC) or to ReadDBForVC itself, and the answer read back the same way.
 */
public class ReadDBForVCTest {
	static final String INTERFACE = "/servlet/com.dormetia.pms.platform.webapp.InterFace";
	static final String PROXY = "/servlet/com.dormetia.pms.platform.dbproxy.ReadDBForVC";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		DbOper.executeNonQuery("defaultds", "CREATE TABLE VC_T (ID INT, NAME VARCHAR(50))");
	}

	/** A request packet: header, then [4 bytes flags] [count, strings] [count, string parameters]. */
	static byte[] packet(int type, String[] sqls, String[] params) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body starts with four zero flag bytes, then the statement count and the statements.
		body.write(new byte[4]);
		body.write(JdaCommon.intToBytes(sqls.length));
		for (int i = 0; i < sqls.length; i++)
			string(body, sqls[i]);
		body.write(JdaCommon.intToBytes(params.length));
		for (int i = 0; i < params.length; i++) {
			// Each parameter is written as the int 4, the VT_STRING type code, a name p0, p1 and
			// so on, then the value.
			body.write(JdaCommon.intToBytes(4));
			body.write(JdaCommon.intToBytes(JdaCommon.VT_STRING));
			string(body, "p" + i);
			string(body, params[i]);
		}
		// Both length fields of the header are set to the body size.
		PacketHeader header = new PacketHeader(JdaCommon.TYPE_REQUEST);
		header.setMessageType((byte) type);
		header.setContentLength(body.size());
		header.setContentRawLength(body.size());
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(header.getBytes());
		all.write(body.toByteArray());
		return all.toByteArray();
	}

	/**
	 * Writes an int length that counts a trailing zero byte, then the GBK bytes, then the zero;
	 * "ab" becomes 3, 'a', 'b', 0.
	 */
	static void string(ByteArrayOutputStream out, String s) throws Exception {
		byte[] b = s.getBytes("GBK");
		out.write(JdaCommon.intToBytes(b.length + 1));
		out.write(b);
		out.write(0);
	}

	static byte[] send(String path, byte[] packet) throws Exception {
		return WebApp.bytes("POST", path, packet, "application/octet-stream");
	}

	static PacketHeader header(byte[] answer) throws Exception {
		// The header is always 48 bytes and is copied out because PacketHeader parses from its own
		// array.
		byte[] h = new byte[48];
		System.arraycopy(answer, 0, h, 0, 48);
		return new PacketHeader(h);
	}

	/** The rows of the single record set of a query answer, "col=value" joined; string and int columns. */
	static String rows(byte[] answer) throws Exception {
		// DataInputStream reads ints big-endian, starting right after the header.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(answer, 48, answer.length - 48));
		assertEquals(1, in.readInt()); // record sets
		in.readInt(); // offset
		in.readInt(); // length
		// The field count comes before the row count, and the next 12 bytes are skipped.
		int fields = in.readInt(), count = in.readInt();
		in.skipBytes(12);
		String[] names = new String[fields];
		int[] types = new int[fields];
		// For each column an int is skipped, then come its type and a zero-terminated name whose
		// last byte is dropped.
		for (int i = 0; i < fields; i++) {
			in.readInt();
			types[i] = in.readInt();
			byte[] name = new byte[in.readInt()];
			in.readFully(name);
			names[i] = new String(name, 0, name.length - 1, "GBK");
		}
		StringBuffer rows = new StringBuffer();
		// One bit per column, rounded up to whole bytes: 3 columns take 1 byte and 9 take 2.
		int flags = (fields + 7) / 8;
		for (int r = 0; r < count; r++) {
			// Each row opens with a null bitmap and an empties bitmap. Only the nulls are tested,
			// highest bit first: column 2 is bit 0x80>>2 = 0x20 of byte 0.
			byte[] nulls = new byte[flags], empties = new byte[flags];
			in.readFully(nulls);
			in.readFully(empties);
			for (int i = 0; i < fields; i++) {
				rows.append(i == 0 ? "[" : ",").append(names[i]).append('=');
				// A null column carries no value bytes. Type 3 is read as a bare int, and any
				// other type as length-prefixed GBK text with no terminator.
				if ((nulls[i / 8] & (0x80 >> (i % 8))) != 0)
					rows.append("null");
				else if (types[i] == 3)
					rows.append(in.readInt());
				else {
					byte[] value = new byte[in.readInt()];
					in.readFully(value);
					rows.append(new String(value, "GBK"));
				}
			}
			rows.append(']');
		}
		return rows.toString();
	}

	@Test
	public void aQueryPostedToInterFaceIsForwardedAndAnsweredAsARecordSet() throws Exception {
		byte[] answer = send(INTERFACE, packet(JdaCommon.MT_NCQUERY, new String[] { "SELECT USERCODE, SHOWORDER, BYNAME FROM JXD7_XT_USER WHERE USERID=?" },
				new String[] { "6A1F3C2E-8B4D-4E7A-9F10-00000000AD01" }));
		PacketHeader h = header(answer);
		assertEquals(200, h.getResponseCode());
		assertEquals(JdaCommon.TYPE_RESPONSE, h.getType());
		assertEquals(answer.length - 48, h.getContentLength());
		assertEquals("[USERCODE=admin,SHOWORDER=1,BYNAME=null]", rows(answer));
	}

	@Test
	public void executeRunsOneParameterisedStatementOrSeveralPlainOnes() throws Exception {
		byte[] answer = send(PROXY, packet(JdaCommon.MT_NCEXECUTE, new String[] { "INSERT INTO VC_T VALUES (1, ?)" }, new String[] { "甲" }));
		assertEquals(200, header(answer).getResponseCode());
		// A successful execute answers with the header alone.
		assertEquals(48, answer.length);
		// Several plain statements run in order, so the update sees the row the insert added.
		send(PROXY, packet(JdaCommon.MT_NCEXECUTE, new String[] { "INSERT INTO VC_T VALUES (2, 'b')", "UPDATE VC_T SET NAME='B' WHERE ID=2" }, new String[0]));
		byte[] rows = send(PROXY, packet(JdaCommon.MT_NCQUERY, new String[] { "SELECT ID, NAME FROM VC_T ORDER BY ID" }, new String[0]));
		assertEquals("[ID=1,NAME=甲][ID=2,NAME=B]", rows(rows));
	}

	@Test
	public void aFailingStatementIsAnsweredWithItsErrorCodeAndMessage() throws Exception {
		byte[] answer = send(PROXY, packet(JdaCommon.MT_NCEXECUTE, new String[] { "DELETE FROM NO_SUCH_TABLE" }, new String[0]));
		// An execute failure code has the message type in the upper 16 bits and 1 in the lower
		// bits.
		assertEquals((JdaCommon.MT_NCEXECUTE << 16) | 1, header(answer).getResponseCode());
		// The message is read from byte 52 and stops one byte short of the end.
		String message = new String(answer, 52, answer.length - 53, "GBK");
		assertTrue(message, message.startsWith("执行失败: ") && message.contains("NO_SUCH_TABLE"));
		answer = send(PROXY, packet(JdaCommon.MT_NCQUERY, new String[] { "SELECT * FROM NO_SUCH_TABLE" }, new String[0]));
		assertEquals(4390913, header(answer).getResponseCode());
	}

	@Test
	public void aFunctionCallOrAnUnknownTypeGetsNoAnswer() throws Exception {
		// Both a function call and the unknown type 0x50 get an empty body, while the status stays
		// 200.
		assertEquals(0, send(PROXY, packet(JdaCommon.MT_NCFUNCCALL, new String[0], new String[0])).length);
		assertEquals(200, WebApp.status);
		assertEquals(0, send(PROXY, packet(0x50, new String[0], new String[0])).length);
	}
}
