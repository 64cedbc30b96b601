package com.dormetia.pms.platform.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.webapp.WebApp;

/** The rules of the data layer, on the web application's H2 database: schema placeholders, nested transactions, rollback. */
public class DbOperTest {
	@BeforeClass
	public static void start() throws Exception {
		WebApp.start();
	}

	private static String insert(String id) {
		return "insert into [S].JXD7_M_SJGL (SHEETID, SBNAME) values ('" + id + "', 'dboper')";
	}

	/** The ids of the committed rows whose id starts with prefix, read on a connection of its own. */
	private static String committed(String prefix) throws Exception {
		DbSession other = new DbSession(DataSource.getDataSource());
		try {
			ResultSet rs = other.getState().executeQuery(
					"select SHEETID from dbo.JXD7_M_SJGL where SHEETID like '" + prefix + "%' order by SHEETID");
			StringBuffer ids = new StringBuffer();
			while (rs.next())
				ids.append(ids.length() > 0 ? "," : "").append(rs.getString(1));
			return ids.toString();
		} finally {
			other.close();
		}
	}

	@Test
	public void schemaPlaceholdersNameTheConfiguredSchema() throws Exception {
		DbOper.executeNonQuery(insert("s1"));
		DbSession session = DbOper.openDb();
		try {
			// another default schema on the connection: [S]. and [SFILE]. must still reach db.schema (dbo)
			session.getConn().createStatement().execute("SET SCHEMA PUBLIC");
			assertEquals("dboper", DbOper.executeQueryObject("select SBNAME from [S].JXD7_M_SJGL where SHEETID = 's1'"));
			assertEquals("dboper", DbOper.executeQueryObject("select SBNAME from [SFILE].JXD7_M_SJGL where SHEETID = 's1'"));
		} finally {
			session.getConn().createStatement().execute("SET SCHEMA dbo");
			DbOper.closeDb(session);
		}
	}

	@Test
	public void nestedTransactionCommitsOnceAtTheOutermostCommit() throws Exception {
		DbSession outer = DbOper.openDb("defaultds");
		try {
			DbOper.executeNonQuery(insert("n1"));
			DbSession inner = DbOper.openDb("defaultds");
			assertSame(outer, inner);
			try {
				DbOper.executeNonQuery(insert("n2"));
				DbOper.commitDb(inner);
			} finally {
				DbOper.closeDb(inner);
			}
			DbOper.executeNonQuery(insert("n3"));
			assertEquals("", committed("n"));
			DbOper.commitDb(outer);
		} finally {
			DbOper.closeDb(outer);
		}
		assertEquals("n1,n2,n3", committed("n"));
	}

	@Test
	public void rollbackUndoesItsOwnWrites() throws Exception {
		DbSession session = DbOper.openDb();
		try {
			DbOper.executeNonQuery(insert("r1"));
			DbOper.rollbackDb(session);
		} finally {
			DbOper.closeDb(session);
		}
		// a nested rollback undoes the inner writes only
		DbSession outer = DbOper.openDb();
		try {
			DbOper.executeNonQuery(insert("r2"));
			DbSession inner = DbOper.openDb();
			try {
				DbOper.executeNonQuery(insert("r3"));
				DbOper.rollbackDb(inner);
			} finally {
				DbOper.closeDb(inner);
			}
			DbOper.commitDb(outer);
		} finally {
			DbOper.closeDb(outer);
		}
		// outside a transaction, a failing statement undoes the earlier ones of the same call
		try {
			DbOper.executeNonQuery("defaultds", new String[] { insert("r4"), "insert into [S].NO_SUCH_TABLE values (1)" });
			fail("the failing statement must throw");
		} catch (SQLException e) {
		}
		assertEquals("r2", committed("r"));
	}
}
