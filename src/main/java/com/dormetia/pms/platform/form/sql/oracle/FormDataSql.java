/*
 * Builds Oracle SQL text for storing a form instance's index values. It produces INSERT and UPDATE
 * statements for the pattern's index table and history table, plus one UPDATE with a ? placeholder
 * for each blob or clob column. Each method walks the instance's column-to-value map and looks up
 * each column's declared type in the pattern's column-type map. Statements are added to a
 * caller-supplied list rather than run here. Blob and clob columns are skipped by the literal
 * statements and handled only by saveFormIndexBlob, so a full save needs both kinds. The schema
 * name is concatenated straight onto the table name.
 */
package com.dormetia.pms.platform.form.sql.oracle;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.service.CellIndex;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FormDataSql extends com.dormetia.pms.platform.form.sql.FormDataSql{

	/**
	 * Builds one INSERT for the index table, filling the column list and the values list in the
	 * same loop so their order matches. Example: index {A="1.50E2", B=null}, with A DECIMAL and B
	 * VARCHAR, gives "INSERT INTO <user><table>(A,B) VALUES(150,'')". Nothing is added to the list
	 * when the map is empty or every column is blob or clob.
	 */
	public void saveFormIndex(FormInstance form, List list) throws Exception {
		StringBuffer sql = new StringBuffer(512);
		StringBuffer sqlColumnValue = new StringBuffer(256);
		Form pattern = form.getPattern();
		
		String dbUser = pattern.getDataUserName();

		sql.append("INSERT INTO ");
		sql.append(dbUser).append(pattern.getIndexTable()).append("(");

		TreeMap indexType = pattern.getCellIndex();

		Iterator it = form.getIndex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String columnName = (String) entry.getKey();// 列名
			String columnValue = (String) entry.getValue();// 列的默认值
			// A column the pattern does not declare aborts the whole statement with an exception,
			// unlike modifyFormIndex, which only prints it and skips it.
			if (indexType.get(columnName) == null) {
				throw new Exception("未找到字段:" + columnName);
			}
			String columnType = ((CellIndex) indexType.get(columnName)).type;// 类型
			// 判断字段类型如果为blob 或 clob 则不处理
			if (columnType.equalsIgnoreCase("blob")
					|| columnType.equalsIgnoreCase("clob")) {
				continue;
			}
			sql.append(columnName).append(",");
			// 数字为空时写入NULL
			if (columnType.equalsIgnoreCase("INTEGER")
					|| columnType.equalsIgnoreCase("int")
					|| columnType.equalsIgnoreCase("DECIMAL")
					|| columnType.equalsIgnoreCase("float")
					|| columnType.equalsIgnoreCase("double")
					|| columnType.equalsIgnoreCase("SMALLINT")
					|| columnType.equalsIgnoreCase("BIGINT")) {
				// Numeric types are written unquoted. A blank value becomes NULL, and any other
				// value is normalised by BigDecimal, so " 007 " becomes 7 and "1E+3" becomes 1000;
				// non-numeric text throws NumberFormatException.
				sqlColumnValue.append(",").append(
						(columnValue != null && columnValue.trim().length() != 0) ? new BigDecimal(columnValue.trim()).toPlainString()
								: "NULL");
			} else {
				// Every other type, such as VARCHAR or DATE, is quoted after DbOper.toDb, and a
				// null value gives an empty string literal.
				sqlColumnValue.append(",").append("'");
				if (columnValue != null) {
					sqlColumnValue.append(DbOper.toDb(columnValue));
				}
				sqlColumnValue.append("'");
			}
		}
		// Each column name was written with a trailing comma and each value with a leading one, so
		// the column list drops its last character and the value list its first.
		if (sqlColumnValue.length() > 0) {
			sql.setLength(sql.length() - 1);
			sql.append(") VALUES(").append(sqlColumnValue.substring(1)).append(")");
			list.add(sql.toString());
		}
	}

	/**
	 * Builds one UPDATE for the index table row whose key column equals the instance id, using
	 * SHEETID as the key column when the pattern names none.
	 */
	public void modifyFormIndex(FormInstance form, List list) {
		Form pattern = form.getPattern();
		String pkColumn = pattern.getIndexTablePkCol();// 索引表主键字段
		if (pkColumn == null || pkColumn.equals("")) {
			pkColumn = "SHEETID";
		}

		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE ").append(pattern.getDataUserName()).append(pattern.getIndexTable()).append(
				" SET ");
		TreeMap indexType = pattern.getCellIndex();
		Iterator it = form.getIndex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String columnName = (String) entry.getKey();// 列名
			String columnValue = (String) entry.getValue();// 列的默认值
			CellIndex cellIndex = (CellIndex) indexType.get(columnName);
			// An undeclared column is reported on standard output and left out instead of failing
			// the update.
			if (cellIndex == null) {
				System.out.print("模板对应表缺少字段：");
				System.out.println(columnName);
				continue;
			}
			String columnType = cellIndex.type;
			// 判断字段类型如果为blob 或 clob 则不处理
			if (columnType.equalsIgnoreCase("blob")
					|| columnType.equalsIgnoreCase("clob")) {
				continue;
			}
			sql.append(columnName).append("=");
			// 数字为空时写入NULL
			if (columnType.equalsIgnoreCase("INTEGER")
					|| columnType.equalsIgnoreCase("int")
					|| columnType.equalsIgnoreCase("DECIMAL")
					|| columnType.equalsIgnoreCase("float")
					|| columnType.equalsIgnoreCase("double")
					|| columnType.equalsIgnoreCase("SMALLINT")
					|| columnType.equalsIgnoreCase("BIGINT")) {
				sql.append((columnValue != null && columnValue.length() != 0) ? new BigDecimal(columnValue.trim()).toPlainString()
						: "NULL");
			} else {
				sql.append("'");
				if (columnValue != null) {
					sql.append(DbOper.toDb(columnValue));
				}
				sql.append("'");
			}
			sql.append(",");
		}
		// Removes the comma left after the last assignment before the WHERE clause is added.
		sql.setLength(sql.length() - 1);
		sql.append(" WHERE ");
		sql.append(pkColumn).append("='");
		sql.append(form.getId()).append("'");
		list.add(sql.toString());
	}

	/**
	 * For each non-empty blob or clob column, adds an UPDATE with one ? parameter, the value's GBK
	 * bytes as a stream, and their length. All three go at the same position of the three lists,
	 * so the caller can bind inputStreamList[i] with lenList[i] to sqlList[i]. The row is chosen
	 * by the same key-column rule as modifyFormIndex.
	 */
	public void saveFormIndexBlob(FormInstance form, List sqlList,
			List inputStreamList, List lenList) throws Exception {
		Form pattern = form.getPattern();
		String dbUser = pattern.getDataUserName();
		StringBuffer blobSql = new StringBuffer();
		TreeMap indexType = pattern.getCellIndex();

		Iterator it = form.getIndex().entrySet().iterator();
		ByteArrayInputStream is = null;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String columnName = (String) entry.getKey();// 列名
			String columnValue = (String) entry.getValue();// 列的默认值

			// The column check runs before the emptiness check, so an undeclared column throws
			// even when its value is empty.
			if (indexType.get(columnName) == null) {
				throw new Exception("未找到字段:" + columnName);
			}
			// Empty values produce no statement at all for that column.
			if (StringTool.isEmpty(columnValue)) {
				continue;
			}
			String columnType = ((CellIndex) indexType.get(columnName)).type;// 类型

			// 只处理blob 或 clob 类型的字段
			if (!(columnType.equalsIgnoreCase("blob") || columnType
					.equalsIgnoreCase("clob"))) {
				continue;
			}

			// sql
			blobSql.setLength(0);
			blobSql.append("update ").append(dbUser).append(
					pattern.getIndexTable());
			blobSql.append(" set ").append(columnName).append(" = ?");
			blobSql.append(" where ").append(StringTool.isEmpty(pattern.getIndexTablePkCol()) ? "SHEETID" : pattern.getIndexTablePkCol());
			blobSql.append(" = '").append(form.getId()).append("'");
			sqlList.add(blobSql.toString());

			// blob
			byte[] columnValueArr = columnValue.getBytes("GBK");
			is = new ByteArrayInputStream(columnValueArr);
			inputStreamList.add(is);
			lenList.add(new Integer(columnValueArr.length));
		}
	}
	/**
	 * Builds the same kind of INSERT as saveFormIndex, but against the history table, using the
	 * pattern's history column types and the instance's history values.
	 */
	public void saveFormHistoryIndex(FormInstance form, List list) throws Exception {
		StringBuffer sql = new StringBuffer(512);
		StringBuffer sqlColumnValue = new StringBuffer(256);
		Form pattern = form.getPattern();

		String dbUser = pattern.getDataUserName();

		sql.append("INSERT INTO ");
		sql.append(dbUser).append(pattern.getHistoryTable()).append("(");

		TreeMap indexType = pattern.getHistoryIndex();
		
		Iterator it = form.getHistoryindex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			
			String columnName = (String) entry.getKey();// 列名
			System.out.println("columnName = " + columnName);
			
			String columnValue = (String) entry.getValue();// 列的默认值
			
			if (indexType.get(columnName) == null) {
				throw new Exception("未找到字段:" + columnName);
			}
			
			String columnType = ((CellIndex) indexType.get(columnName)).type;// 类型
			
			if (columnType.equalsIgnoreCase("blob") || columnType.equalsIgnoreCase("clob")) {
				continue;
			}
			sql.append(columnName).append(",");
			// 数字为空时写入-1
			if (columnType.equalsIgnoreCase("INTEGER") || columnType.equalsIgnoreCase("int")
					|| columnType.equalsIgnoreCase("DECIMAL") || columnType.equalsIgnoreCase("float")
					|| columnType.equalsIgnoreCase("double") || columnType.equalsIgnoreCase("SMALLINT")
					|| columnType.equalsIgnoreCase("BIGINT")) {
				// Numeric values are copied as given, without BigDecimal normalisation, and a
				// blank one is written as -1 rather than NULL.
				sqlColumnValue.append(",").append(
						(columnValue != null && columnValue.trim().length() != 0) ? columnValue
								: -1);
			} else {
				sqlColumnValue.append(",").append("'");
				if (columnValue != null) {
					sqlColumnValue.append(DbOper.toDb(columnValue));
				}
				sqlColumnValue.append("'");
			}
		}
		if (sqlColumnValue.length() > 0) {
			sql.setLength(sql.length() - 1);
			sql.append(") VALUES(").append(sqlColumnValue.substring(1)).append(")");
			list.add(sql.toString());
		}
	}
	
	/**
	 * Updates the history table row whose SHEETID equals the instance's history sheet id; here the
	 * key column is fixed and is not read from the pattern.
	 */
	public void modifyFormHistoryIndex(FormInstance form, List list) {
		Form pattern = form.getPattern();
		String pkColumn = "SHEETID";// 索引表主键字段

		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE ").append(pattern.getDataUserName()).append(pattern.getHistoryTable()).append(
				" SET ");
		TreeMap indexType = pattern.getHistoryIndex();
		Iterator it = form.getHistoryindex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String columnName = (String) entry.getKey();// 列名
			String columnValue = (String) entry.getValue();// 列的默认值
			
			CellIndex cellIndex = (CellIndex) indexType.get(columnName);
			if (cellIndex == null) {
				System.out.print("模板对应表缺少字段：");
				System.out.println(columnName);
				continue;
			}
			String columnType = cellIndex.type;
			// 判断字段类型如果为blob 或 clob 则不处理
			if (columnType.equalsIgnoreCase("blob") || columnType.equalsIgnoreCase("clob")) {
				continue;
			}
			sql.append(columnName).append("=");
			// 数字为空时写入NULL
			if (columnType.equalsIgnoreCase("INTEGER")
					|| columnType.equalsIgnoreCase("int")
					|| columnType.equalsIgnoreCase("DECIMAL")
					|| columnType.equalsIgnoreCase("float")
					|| columnType.equalsIgnoreCase("double")
					|| columnType.equalsIgnoreCase("SMALLINT")
					|| columnType.equalsIgnoreCase("BIGINT")) {
				// Numeric values are written exactly as given, and null or zero-length ones become
				// NULL, unlike the -1 used on history insert.
				sql.append((columnValue != null && columnValue.length() != 0) ? columnValue
						: "NULL");
			} else {
				sql.append("'");
				if (columnValue != null) {
					sql.append(DbOper.toDb(columnValue));
				}
				sql.append("'");
			}
			sql.append(",");
		}
		sql.setLength(sql.length() - 1);
		sql.append(" WHERE ");
		sql.append(pkColumn).append("='");
		sql.append(form.getHistorysheetid()).append("'");
		list.add(sql.toString());
	}

}
