/*
 * Seeds phrases in three directories and checks that CommWord.getCommword returns the phrase names
 * of one directory sorted by SHOWORDER, or the phrases of several directories in one list. D3 is
 * seeded but never requested.
 */
package com.dormetia.pms.platform.commWord.service;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** The common phrases of one or several phrase directories, in their order. */
public class CommWordTest {
	private static final String WORDS = "com.dormetia.pms.platform.commWord.service.CommWord";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("INSERT INTO dbo.JXD7_PM_COMWORDTEXT (DIRECTORYID, SHEETNAME, SHOWORDER) VALUES "
				+ "('D1', 'Agreed', '2'), ('D1', 'Refused', '1'), ('D2', 'Read', '3'), ('D3', 'Other', '0')");
	}

	@Test
	public void phrasesOfADirectoryComeInTheirOrder() throws Exception {
		String answer = WebApp.invoke(WORDS, "getCommword", "\"D1\"");
		// Refused has SHOWORDER 1 and Agreed has 2, so Refused comes first even though it was
		// inserted second.
		assertTrue(answer, answer.contains("[\"Refused\",\"Agreed\"]"));
	}

	@Test
	public void phrasesOfSeveralDirectoriesComeTogether() throws Exception {
		String answer = WebApp.invoke(WORDS, "getCommword", "[\"D1\",\"D2\"]");
		// Read, at 3, comes after D1's phrases, all in one flat array.
		assertTrue(answer, answer.contains("[\"Refused\",\"Agreed\",\"Read\"]"));
	}
}
