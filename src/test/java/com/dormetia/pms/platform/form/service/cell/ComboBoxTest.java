/*
 * Calls ComboBox.refresh through Invoke against the people table and checks the pair of option
 * lists it answers: texts first, values second, each serialized as an ArrayList. The assist info
 * is written as plain JSON and sent by refresh as one quoted string argument.
 */
package com.dormetia.pms.platform.form.service.cell;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/** A combo box refreshes its options through Invoke ComboBox.refresh(dataSource, assistInfo): [texts, values]. */
public class ComboBoxTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		ListFixture.people("P1");
		WebApp.login("admin", "888888");
	}

	/**
	 * Inner double quotes are escaped so the whole assist info reaches the server as a single
	 * string parameter.
	 */
	private static String refresh(String assistInfo) throws Exception {
		return WebApp.invoke("com.dormetia.pms.platform.form.service.cell.ComboBox", "refresh", "\"defaultds\"",
				"\"" + assistInfo.replace("\"", "\\\"") + "\"");
	}

	@Test
	public void databaseOptionsComeFromTheTableFilteredAndOrdered() throws Exception {
		// Kind "2" gives a table, a text column, a value column, a where clause and an order
		// clause. AGE>35 keeps Bert (40) and Cleo (50). NAME DESC puts Cleo first, so the values
		// come out as P3, P2.
		String answer = refresh("[\"2\",[\"dbo.T_PERSON\",\"NAME\",\"SHEETID\",\"where AGE>35\",\"ORDER BY NAME DESC\"]]");
		assertTrue(answer, answer.contains("\"value\":[JSClass.extend([\"Cleo\",\"Bert\"],\"java.util.ArrayList\"),"
				+ "JSClass.extend([\"P3\",\"P2\"],\"java.util.ArrayList\")]"));
	}

	@Test
	public void listOptionsAreValueCommaTextAndABareValueIsItsOwnText() throws Exception {
		// Kind "0": "1,One" gives value 1 with text One, the empty entry adds nothing, and the
		// bare "2" serves as both value and text.
		String answer = refresh("[\"0\",[\"1,One\",\"\",\"2\"]]");
		assertTrue(answer, answer.contains("\"value\":[JSClass.extend([\"One\",\"2\"],\"java.util.ArrayList\"),"
				+ "JSClass.extend([\"1\",\"2\"],\"java.util.ArrayList\")]"));
	}
}
