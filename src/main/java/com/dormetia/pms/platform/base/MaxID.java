/*
 * Hands out integer IDs per table and column from counters in JXD7_XT_MAXID, with SQL text
 * supplied by the MaxIDSql bean for the default data source. Bumping, seeding and reading the
 * counter all run inside one openDb session. The session is committed at the end and rolled back
 * on error.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.pms.platform.base.sql.MaxIDSql;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * <strong>最大ID(MaxID)</strong>：按表、列在JXD7_XT_MAXID中保存的计数器
 */
public class MaxID {
	private static final Logger log = Logger.getLogger(MaxID.class);

	public static int getMaxID(String tableName, String columnName) {
		return getMaxID(tableName, columnName, 1);
	}

	/**
	 * 计数器增加inc，返回新占用的第一个值；没有计数器时以表中该列的实际最大值开始
	 */
	public static int getMaxID(String tableName, String columnName, int inc) {
		MaxIDSql sqlHelper = (MaxIDSql) BeanFactory.getSqlInstance(MaxID.class, "MaxIDSql", "defaultds");
		int maxId = 0;
		DbSession session = null;
		try {
			session = DbOper.openDb();
			// With no row updated, a counter is seeded from the column's current maximum plus inc;
			// e.g. a largest value of 12 with inc 1 inserts 13, and 13 is returned.
			if (DbOper.executeNonQuery(sqlHelper.getUpdateMaxIDSql(tableName, columnName, inc)) == 0) {
				int real = 0;
				try {
					Object max = DbOper.executeQueryObject(sqlHelper.getRealMaxIDSql(tableName, columnName));
					// Parsing through Double lets decimal results such as 12.0 convert, with the
					// fraction dropped. A failed read leaves 0 and seeding goes on.
					if (max != null)
						real = (int) Double.parseDouble(max.toString());
				} catch (SQLException e) {
					log.error("读取" + tableName + "." + columnName + "的最大值出错", e);
				}
				DbOper.executeNonQuery(sqlHelper.getInsertMaxIDSql(tableName, columnName, real + inc));
			}
			RowSet rs = DbOper.executeQuery(sqlHelper.getMaxIDSql(tableName, columnName));
			if (rs.next())
				maxId = rs.getInt("PKMAXVALUE") - inc + 1;
			DbOper.commitDb(session);
		} catch (SQLException e) {
			log.error("获取最大ID出错：" + tableName + "." + columnName, e);
			try {
				DbOper.rollbackDb(session);
			} catch (SQLException e1) {
				log.error(e1.toString(), e1);
			}
		} finally {
			try {
				DbOper.closeDb(session);
			} catch (SQLException e) {
				log.error(e.toString(), e);
			}
		}
		// 0 means no counter row was read or an SQL error occurred.
		return maxId;
	}
}
