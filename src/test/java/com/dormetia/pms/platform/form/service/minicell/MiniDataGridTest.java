/*
 * Opens instance M1 of form PT-MAIN and checks mini grid cell 3, which shares style LS-PERSON and
 * link LK-MAIN with list cell 2. The page embeds the first linked rows as gridData.
 * MiniDataGrid.getListData, called through Invoke, returns further rows together with a total.
 */
package com.dormetia.pms.platform.form.service.minicell;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.form.service.cell.ListFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * The mini grid of an opened form asks Invoke MiniDataGrid.getListData for the rows linked to the instance.
 */
public class MiniDataGridTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		ListFixture.people("M1");
		ListFixture.listStyle();
		ListFixture.form();
		WebApp.login("admin", "888888");
	}

	@Test
	public void gridGivesTheLinkedRowsAndTheirTotal() throws Exception {
		String page = WebApp.get("/form.do?p=PT-MAIN&s=M1");
		// Keeps the page text from gridData: up to the first "],pageSize".
		String grid = page.replaceAll("(?s).*(gridData:.*?\\],pageSize).*", "$1");
		assertTrue(grid, grid.startsWith("gridData:[{\"NAME\":\"Bert\"") && grid.contains("{\"NAME\":\"Cleo\"") && !grid.contains("Anna"));
		// The two linked rows, ordered AGE DESC, are Cleo then Bert. The answer's data list holds
		// only Cleo, while total still counts both.
		String answer = WebApp.invoke("com.dormetia.pms.platform.form.service.minicell.MiniDataGrid", "getListData", "\"M1\"",
				"\"PT-MAIN\"", "3", "\"LS-PERSON\"", "\"AGE DESC\"", "\"\"", "1", "1");
		assertTrue(answer, answer.contains("\"total\":2"));
		String rows = answer.replaceAll("(?s).*\"data\":JSClass.extend\\(\\[(.*?)\\],\"java.util.ArrayList\"\\),\"listStyle\".*", "$1");
		assertTrue(rows, rows.contains("\"NAME\":\"Cleo\"") && !rows.contains("Bert") && !rows.contains("Anna"));
	}
}
