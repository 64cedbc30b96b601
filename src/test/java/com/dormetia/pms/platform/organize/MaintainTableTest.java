/*
 * Tests the generic table methods of Maintain over two scratch tables. Every call passes the data
 * source, the schema prefix '[S].', the table, and raw SQL fragments (column list, values, WHERE
 * condition) as strings. The steps run in order, and each depends on the rows left by the one
 * before.
 */
package com.dormetia.pms.platform.organize;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;

/** Generic single-table maintenance by Invoke: Maintain.insValue, insSelValue, getValue, delValue (setValue is in MaintainTest). */
public class MaintainTableTest {
	static final String M = "com.dormetia.pms.platform.organize.Maintain";

	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("defaultds", new String[] { "CREATE TABLE dbo.JXD7T_MA (ID VARCHAR(20), NAME VARCHAR(50))",
				"CREATE TABLE dbo.JXD7T_MB (ID VARCHAR(20), NAME VARCHAR(50))" });
	}

	@Test
	public void rowsAreInsertedCopiedReadAndDeleted() throws Exception {
		// The value is the count of affected rows, here 1.
		String answer = WebApp.invoke(M, "insValue", "'defaultds'", "'[S].'", "'JXD7T_MA'", "'ID,NAME'", "\"'A1','Ann'\"");
		assertTrue(answer, answer.contains("\"value\":1"));
		WebApp.invoke(M, "insValue", "'defaultds'", "'[S].'", "'JXD7T_MA'", "'ID,NAME'", "\"'A2','Bea'\"");
		// Copies the rows of JXD7T_MA that match the condition into JXD7T_MB, which is one row,
		// A2.
		answer = WebApp.invoke(M, "insSelValue", "'defaultds'", "'[S].'", "'JXD7T_MB'", "'ID,NAME'", "'JXD7T_MA'", "\"ID='A2'\"");
		assertTrue(answer, answer.contains("\"value\":1"));
		answer = WebApp.invoke(M, "getValue", "'defaultds'", "'[S].'", "'NAME'", "'JXD7T_MB'", "\"ID='A2'\"");
		// With a single column, the answer is the column name, then $;$, then the value.
		assertTrue(answer, answer.contains("\"value\":\"NAME$;$Bea\""));
		answer = WebApp.invoke(M, "delValue", "'defaultds'", "'[S].'", "'JXD7T_MA'", "\"ID='A1'\"");
		assertTrue(answer, answer.contains("\"value\":1"));
		answer = WebApp.invoke(M, "getValue", "'defaultds'", "'[S].'", "'ID,NAME'", "'JXD7T_MA'", "'1=1'");
		// After A1 is deleted, the condition 1=1 selects only A2. With two columns, the answer
		// starts with COMCOL, and the values are joined by #,#.
		assertTrue(answer, answer.contains("\"value\":\"COMCOL$;$A2#,#Bea\""));
	}
}
