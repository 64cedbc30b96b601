package com.dormetia.pms.development.form.cell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.FormFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * NTKO document cell: the Office control on the form asks NtkoOfficeServlet for the document the form keeps in its
 * cell as hexadecimal text, from the stored form (pattern given) or from the form open in the session. Pattern NT-DOC.
 */
public class NtkoOfficeServletTest {
	static final String S = "/servlet/com.dormetia.pms.development.form.cell.NtkoOfficeServlet";
	static final byte[] DOC = { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, 0x00, 0x7F, (byte) 0xFF, 'W' };

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.JXD7_PM_UD_CELL (CELL_TYPE_ID, JAVA_CLASS) VALUES ('10072', '"
				+ NtkoOffice.class.getName() + "')");
		FormFixture.pattern("NT-DOC", "T_NTKO", "F_DOC VARCHAR(8000)");
		FormFixture.cell("NT-DOC", 1, 10072, "F_DOC", null, null, null);
		DbOper.executeNonQuery("defaultds", "UPDATE dbo.JXD7_PM_PATTERNCELL SET TEXTFIELD='F_DOC' WHERE PATTERNID='NT-DOC'"); // the control's text: the document
		DbOper.executeNonQuery("defaultds", "INSERT INTO dbo.T_NTKO (SHEETID, PATTERNID, DATASTATUSID, F_DOC) VALUES ('D1', 'NT-DOC', 1, 'D0CF11E0007FFF57')");
	}

	@Test
	public void theStoredDocumentComesBackAsItsBytes() throws Exception {
		assertArrayEquals(DOC, WebApp.bytes("GET", S + "?formInstanceId=D1&p=NT-DOC&cellId=1", null, null));
		assertEquals(200, WebApp.status);
	}

	@Test
	public void withoutPatternTheFormOpenInTheSessionIsAsked() throws Exception {
		WebApp.get("/form.do?p=NT-DOC&s=D1");
		assertArrayEquals(DOC, WebApp.bytes("GET", S + "?formInstanceId=D1&cellId=1", null, null));
		assertEquals(0, WebApp.bytes("GET", S + "?formInstanceId=NOT-OPEN&cellId=1", null, null).length);
	}
}
