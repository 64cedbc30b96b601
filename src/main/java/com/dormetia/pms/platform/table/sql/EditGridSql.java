/*
 * Builds SQL text for a grid editor: metadata queries against the JXD7_XT_ catalog tables, plus
 * insert, update, flag-update and delete statements for a data table, all by string concatenation.
 * The write builders take a TreeMap from column name to a type code, where "0" is quoted through
 * DbOper.toDb, "2" goes through FieldEncrypt.encrypt, and any other code goes through
 * toSqlLiteral. Nothing here runs SQL or keeps state; callers execute the returned strings, and
 * the write builders return "" when there is nothing to write.
 */
package com.dormetia.pms.platform.table.sql;

import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.table.service.mean.FieldEncrypt;
import com.dormetia.pms.platform.tool.DateTool;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class EditGridSql {
	/**
	 * Joins column rows to their table row, so a table is matched by name, data source and data
	 * user together rather than by id.
	 */
	public String getFieldSqlWithTableName(String dataSourceName, String dataUserName, String h_tableName) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("select C.COLUMNID, C.COLUMNTYPE, C.COLMEANID ");
		Sql.append("from ").append("[S].JXD7_XT_COLUMNS C, JXD7_XT_SYSTABLEINFO T ");
		Sql.append("where C.TABLEID = T.TABLEID ");
		Sql.append(" AND T.TABLENAME = '").append(h_tableName).append("'");
		Sql.append(" AND T.DATASOURCENAME = '").append(dataSourceName).append("'");
		Sql.append(" AND T.DATAUSERNAME = '").append(dataUserName).append("'");
		return Sql.toString();

	}

	public String getFieldSqlWithTableId(String h_tableId) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("select C.COLUMNID, C.COLUMNTYPE, C.COLMEANID ");
		Sql.append("from ").append("[S].JXD7_XT_COLUMNS C ");
		Sql.append("where C.TABLEID = '").append(h_tableId).append("'");
		return Sql.toString();
	}

	/**
	 * Static, unlike its siblings, so it can be called without an instance; returns the key-column
	 * and link-column pair for one link id.
	 */
	public static String getTableLinkSql(String h_tableLinkId) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("select PKEYCOLUMNID, LINKCOLUMNID ");
		Sql.append("from [S].JXD7_XT_LINKINFO ");
		Sql.append("where LINKID = '").append(h_tableLinkId).append("'");

		return Sql.toString();

	}

	public String getTableInfoSql(String h_tableId) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("select TABLENAME, TABLEMSG, TABLETYPE, PKCOL, PICPATH, ISVIEW, SHOWORDER ");
		Sql.append("from [S].JXD7_XT_SYSTABLEINFO ");
		Sql.append("where TABLEID = '").append(h_tableId).append("'");

		return Sql.toString();
	}

	/**
	 * Matches VIEWID against the TABLEID of the named table, so a view's info row shares its id
	 * with its table-info row.
	 */
	public String getViewInfo(String dataSourceName, String dataUserName, String h_tableName) {

		StringBuffer Sql = new StringBuffer();
		Sql.append("SELECT VIEWFIELDINFO, VIEWCONDITION ");
		Sql.append("FROM [S].JXD7_XT_SYSVIEWINFO ");
		Sql.append("WHERE VIEWID in ");
		Sql.append("(");
		Sql.append("select TABLEID ");
		Sql.append("from [S].JXD7_XT_SYSTABLEINFO ");
		Sql.append("where TABLENAME = '").append(h_tableName).append("'");
		Sql.append(" AND DATASOURCENAME = '").append(dataSourceName).append("'");
		Sql.append(" AND DATAUSERNAME = '").append(dataUserName).append("'");
		Sql.append(")");

		return Sql.toString();

	}

	// 系统预置字段值相关

	public String getNewSql(String dataUserName, String h_tableName, Map h_data, TreeMap h_Field, String pkCol,
			String pkValue) {
		StringBuffer Sql = new StringBuffer();
		StringBuffer sqlField = new StringBuffer();
		StringBuffer sqlValue = new StringBuffer();

		// Walks the column map rather than h_data, so every known column is visited in TreeMap key
		// order even when the row omits it.
		Iterator it = h_Field.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();

			String field = (String) entry.getKey();
			String fieldType = (String) entry.getValue();

			String value;
			if (h_data.get(field) != null) {
				value = h_data.get(field).toString();
			} else {
				value = null;
			}

			// Blank or missing values fall back to preset audit values: current user and
			// department, creation time, the NORMAL status, the next SHOWORDER from MaxID, or
			// pkValue for the key column; any other column becomes "".
			if (value == null || value.length() == 0) {
				User user = User.getCurrentUser();
				if ("CREATEUSER".equals(field)) {
					value = user.getName();
				} else if ("CREATEUSERID".equals(field)) {
					value = user.getId();
				} else if ("CREATEDEPT".equals(field)) {
					value = user.getDeptName();
				} else if ("CREATEDEPTID".equals(field)) {
					value = user.getDeptId();
				} else if ("CREATEORG".equals(field)) {
					value = user.getCompName();
				} else if ("CREATEORGID".equals(field)) {
					value = user.getCompId();
				} else if ("CREATEDATE".equals(field)) {
					value = DateTool.getNow();
				} else if ("DATASTATUSID".equals(field)) {
					value = String.valueOf(DataStatus.NORMAL);
				} else if ("SHOWORDER".equals(field)) {
					value = String.valueOf(MaxID.getMaxID(h_tableName, "SHOWORDER"));
				} else if (field.equals(pkCol)) {
					value = pkValue;
				} else {
					value = "";
				}
			}

			if ("0".equals(fieldType)) {// 字符串类型
				sqlField.append(", ").append(field);
				sqlValue.append(", '").append(DbOper.toDb(value)).append("'");
			} else if ("2".equals(fieldType)) {
				// 加密字段
				sqlField.append(", ").append(field);
				sqlValue.append(", '").append(FieldEncrypt.encrypt(value)).append("'");
			} else {
				// Non-string, non-encrypted columns left empty are dropped from the insert
				// entirely, so the column takes whatever the table itself supplies.
				if (value.length() > 0) {
					sqlField.append(", ").append(field);
					sqlValue.append(", ").append(toSqlLiteral(value));
				}
			}
		}

		// Each piece starts with ", ", so substring(2) trims the first separator; for example AGE
		// (type "1", value "30") and NAME (type "0") give "AGE, NAME" and "30, '…'". With no
		// columns the result is "".
		if (sqlField.length() > 2) {
			// dataUserName is glued to the table name with nothing between them, so it must
			// already carry any separator it needs.
			Sql.append("insert into ").append(dataUserName).append(h_tableName);
			Sql.append(" (").append(sqlField.substring(2)).append(") ");
			Sql.append(" values ");
			Sql.append(" (").append(sqlValue.substring(2)).append(") ");
		}

		return Sql.toString();

	}

	public String getDeleteSql(String dataUserName, String h_tableName, String h_pkCol, String h_value,
			TreeMap h_Field) {
		StringBuffer Sql = new StringBuffer();
		Sql.append("delete from ").append(dataUserName).append(h_tableName);
		Sql.append(" where ").append(h_pkCol).append(" = ");

		// A key column missing from h_Field has a null type and is therefore written through
		// toSqlLiteral.
		String fieldType = (String) h_Field.get(h_pkCol);
		if ("0".equals(fieldType)) {// 字符串类型
			Sql.append("'").append(DbOper.toDb(h_value)).append("'");
		} else {
			Sql.append(toSqlLiteral(h_value));
		}

		return Sql.toString();

	}

	public String getSelDeleteFlgSql(String dataUserName, String h_tableName, String h_pkCol, String h_value,
			TreeMap h_Field) {
		StringBuffer Sql = new StringBuffer();
		String fieldType = (String) h_Field.get("DATASTATUSID");
		// Tables without a DATASTATUSID column get no statement; the caller receives "".
		if (fieldType == null) {
			return "";
		}
		Sql.append("UPDATE ").append(dataUserName).append(h_tableName);
		Sql.append(" SET DATASTATUSID = 0 ");
		Sql.append(" WHERE ").append(h_pkCol).append(" = ");

		fieldType = (String) h_Field.get(h_pkCol);
		if ("0".equals(fieldType)) {// 字符串类型
			Sql.append("'").append(DbOper.toDb(h_value)).append("'");
		} else {
			Sql.append(toSqlLiteral(h_value));
		}

		return Sql.toString();
	}

	public String getModifySql(String dataUserName, String h_tableName, String h_pkCol, Map h_data, TreeMap h_Field) {
		StringBuffer Sql = new StringBuffer();
		StringBuffer sqlSet = new StringBuffer();

		// Walks the submitted data, so only columns present in h_data are set, in that map's
		// iteration order.
		Iterator it = h_data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();

			String field = null;
			if (entry.getKey() != null) {
				field = String.valueOf(entry.getKey());
			}

			String value = null;
			if (entry.getValue() != null) {
				value = String.valueOf(entry.getValue());
			}

			// Null keys or values and the "*" key are skipped, as are names absent from h_Field.
			if (field == null || value == null || "*".equals(field)) {
				continue;
			}

			String fieldType = (String) h_Field.get(field);
			if (fieldType == null) {// 字段不存在
				continue;
			}

			if ("0".equals(fieldType)) {// 字符串类型
				sqlSet.append(", ").append(field);
				sqlSet.append(" = ");
				sqlSet.append("'").append(DbOper.toDb(value)).append("'");
			} else if ("2".equals(fieldType)) {// 加密字段
				sqlSet.append(", ").append(field);
				sqlSet.append(" = ");
				sqlSet.append("'").append(DbOper.toDb(FieldEncrypt.encrypt(value))).append("'");
			} else {
				if (value.length() > 0) {
					sqlSet.append(", ").append(field).append(" = ").append(toSqlLiteral(value));
				} else {
					sqlSet.append(", ").append(field).append(" = NULL");
				}
			}
		}

		if (sqlSet.length() > 2) {
			// The key value is cast to String, so a non-String key value throws
			// ClassCastException; a missing or empty key yields "" instead of an unrestricted
			// update.
			String pkColValue = (String) h_data.get(h_pkCol);
			if (pkColValue != null && pkColValue.length() > 0) {
				Sql.append("update ").append(dataUserName).append(h_tableName);
				Sql.append(" set ");
				Sql.append(sqlSet.substring(2));
				Sql.append(" where ").append(h_pkCol).append(" = ");

				String fieldType = (String) h_Field.get(h_pkCol);
				if ("0".equals(fieldType)) {// 字符串类型
					Sql.append("'").append(DbOper.toDb(pkColValue)).append("'");
				} else {
					Sql.append(toSqlLiteral(pkColValue));
				}
			}
		}

		return Sql.toString();
	}

	/**
	 * Only plain decimals pass unquoted: "-12" and "3.50" stay as they are, while "1e3", "+5" or
	 * ".5" fail the pattern and are quoted through DbOper.toDb.
	 */
	private static String toSqlLiteral(String v) {
		if (v != null && v.matches("-?\\d+(\\.\\d+)?")) {
			return v;
		}
		return "'" + DbOper.toDb(v) + "'";
	}

	public String getTableFieldInfoSql(String tableId, String columnId) {
		StringBuffer sql = new StringBuffer();
		// Unlike the other catalog queries, this one has no [S] prefix on the table name.
		sql.append("SELECT * FROM JXD7_XT_COLUMNS WHERE TABLEID = '");
		sql.append(tableId);
		sql.append("' and COLUMNID = '");
		sql.append(columnId);
		sql.append("'");
		return sql.toString();
	}
}
