/*
 * Builds SQL text for the metadata tables JXD7_XT_SYSTABLEINFO, JXD7_XT_COLUMNS, JXD7_XT_ATTRIMEAN
 * and JXD7_XT_LINKINFO, and for generic reads, updates and deletes on tables named at run time.
 * The data-user prefix is concatenated straight onto the table name, so it must carry its own
 * separator: "APP." plus "T_X" gives "APP.T_X". Column, table and condition text is inserted
 * verbatim. Some methods double single quotes in values or pass them through StringTool.escapeSql.
 * The DB2 subclass overrides getNameById.
 */
package com.dormetia.pms.platform.table.sql;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

public class TableSql {

	/**
	 * 取得列字段的字段定义
	 * 
	 * @param listStyleId
	 *            列表样式定义ID
	 * @return sql语句
	 */
	public String getListFieldMean(String listStyleId) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT M.MEANID,M.MEANTYPE,M.MEANNAME,M.ASSITINFO,M.MODULEID,M.ALLOWMULSEL,DATASOURCENAME");
		sb.append(" FROM [S].JXD7_PM_LISTSTYLECOLUMN C LEFT JOIN ");
		// The LEFT JOIN combined with M.MEANID IS NOT NULL drops list columns that have no
		// meaning, so it behaves like an inner join. DISTINCT gives each meaning once, even when
		// several columns share it.
		sb.append("[S].JXD7_XT_ATTRIMEAN M ON C.MEANID=M.MEANID WHERE M.MEANID IS NOT NULL");
		sb.append(" AND STYLEID='").append(listStyleId).append("'");
		return sb.toString();
	}

	public String getFieldMeans(String[] fieldMeansId) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT M.MEANID,M.MEANTYPE,M.MEANNAME,M.ASSITINFO,M.MODULEID,M.ALLOWMULSEL,M.DATASOURCENAME");
		// The MEANID condition is built entirely by DbOper.toIn1000Sql from the column name and
		// the id array.
		sb.append(" FROM [S].JXD7_XT_ATTRIMEAN M WHERE ").append(DbOper.toIn1000Sql("M.MEANID", fieldMeansId));
		return sb.toString();
	}

	public String getFieldMean(String meanId) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT M.MEANID,M.MEANTYPE,M.MEANNAME,M.ASSITINFO,M.MODULEID,M.ALLOWMULSEL,DATASOURCENAME");
		sb.append(" FROM [S].JXD7_XT_ATTRIMEAN M WHERE M.MEANID='").append(meanId).append("'");
		return sb.toString();
	}

	public String getNameById(String dataUserId, String idField, String nameField, String tableName, String value) {
		// Passes a null query, so the simple branch of the full method is taken.
		return getNameById(dataUserId, idField, nameField, tableName, null, value);
	}

	public String getNameById(String dataUserId, String idField, String nameField, String tableName, String query,
			String value) {
		StringBuffer sql = new StringBuffer(128);
		// With no query, nameField is read straight from tableName by id and dataUserId is
		// ignored. With a query, the prefixed table plus the query text becomes a derived table T.
		// The id test is then added outside, on the alias IDFIELD, after whatever the query text
		// ends with.
		if (query == null || query.length() == 0) {
			sql.append("SELECT ").append(nameField).append(" FROM ").append(tableName);
			sql.append(" WHERE ").append(idField);
			// A null value becomes IS NULL because a comparison with NULL never matches in SQL.
			if (value == null) {
				sql.append(" IS NULL");
			} else {
				// Quotes are doubled: value O'K gives ='O''K'.
				sql.append("='").append(value.replace("'", "''")).append("'");
			}
		} else {
			sql.append("SELECT NAMEFIELD FROM (");
			sql.append("SELECT ").append(nameField).append(" AS NAMEFIELD, ").append(idField)
					.append(" AS IDFIELD FROM ").append(dataUserId).append(tableName);
			sql.append(" ").append(query);
			sql.append(") T ");
			sql.append(" WHERE T.IDFIELD");
			if (value == null) {
				sql.append(" IS NULL");
			} else {
				sql.append("='").append(value.replace("'", "''")).append("'");
			}
		}
		return sql.toString();
	}

	public String getData(String dataUserId, String idField, String nameField, String tableName, String query) {
		// Passes a null orderSql, so no ordering text is added.
		return getData(dataUserId, idField, nameField, tableName, query, null);
	}

	public String getData(String dataUserId, String idField, String nameField, String tableName, String query,
			String orderSql) {
		StringBuffer sql = new StringBuffer(128);
		// As in getNameById, the data-user prefix is applied only when query text is present. Both
		// branches alias the columns to NAMEFIELD and IDFIELD, so readers can use the same names.
		if (query == null || query.length() == 0) {
			sql.append("SELECT ").append(nameField).append(" AS NAMEFIELD, ").append(idField)
					.append(" AS IDFIELD FROM ").append(tableName);
		} else {
			sql.append("SELECT ").append(nameField).append(" AS NAMEFIELD, ").append(idField)
					.append(" AS IDFIELD FROM ").append(dataUserId).append(tableName);
			sql.append(" ").append(query);
		}
		// orderSql is appended as given, so it must include the ORDER BY keyword itself; an empty
		// string only adds a space.
		if (orderSql != null) {
			sql.append(" ").append(orderSql);
		}
		return sql.toString();
	}

	/**
	 * 根据tableid获取表信息
	 */
	public String getTable(String tableId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT TABLEID,TABLENAME,TABLEMSG,MODULEID,TABLETYPE,TABLENOTES,DATATYPE,SHOWNAMECOL,PKCOL,PICPATH,ISVIEW,DATASOURCENAME,DATAUSERNAME");
		sql.append(" FROM [S].JXD7_XT_SYSTABLEINFO");
		sql.append(" WHERE TABLEID='").append(tableId).append("'");
		return sql.toString();
	}

	/**
	 * 根据表名查询表信息
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param dataUserName
	 *            数据用户名称
	 * @param tableName
	 *            表名
	 * @return
	 */
	public String getTableByName(String dataSourceName, String dataUserName, String tableName) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT TABLEID,TABLENAME,TABLEMSG,MODULEID,TABLETYPE,TABLENOTES,DATATYPE,SHOWNAMECOL,PKCOL,PICPATH,ISVIEW,DATASOURCENAME,DATAUSERNAME");
		sql.append(" FROM [S].JXD7_XT_SYSTABLEINFO");
		sql.append(" WHERE TABLENAME='").append(tableName).append("'");
		// When StringTool.isEmpty reports the name empty, rows match if the column is either NULL
		// or ''. That way both ways of storing "no data user" or "no data source" are found.
		if (StringTool.isEmpty(dataUserName)) {
			sql.append(" AND (DATAUSERNAME IS NULL OR DATAUSERNAME='')");
		} else {
			sql.append(" AND DATAUSERNAME='").append(dataUserName).append("'");
		}
		if (StringTool.isEmpty(dataSourceName)) {
			sql.append(" AND (DATASOURCENAME IS NULL OR DATASOURCENAME='')");
		} else {
			sql.append(" AND DATASOURCENAME='").append(dataSourceName).append("'");
		}
		return sql.toString();
	}

	public String getColumnInfo(String dataSourceName, String dataUserName, String tableName, String columnName) {
		StringBuffer sql = new StringBuffer();
		// Returns every column of the one JXD7_XT_COLUMNS row whose COLUMNID matches, restricted
		// to the table found by name. Data source and user use the same empty-matches-NULL-or-''
		// rule as getTableByName.
		sql.append("SELECT C.* ");
		sql.append(" FROM [S].JXD7_XT_COLUMNS C, [S].JXD7_XT_SYSTABLEINFO T");
		sql.append(" WHERE T.TABLEID=C.TABLEID");
		sql.append(" AND T.TABLENAME='").append(tableName).append("'");
		sql.append(" AND C.COLUMNID='").append(columnName).append("'");
		if (StringTool.isEmpty(dataSourceName)) {
			sql.append(" AND (T.DATASOURCENAME IS NULL OR T.DATASOURCENAME='')");
		} else {
			sql.append(" AND T.DATASOURCENAME='").append(dataSourceName).append("'");
		}
		if (StringTool.isEmpty(dataUserName)) {
			sql.append(" AND (T.DATAUSERNAME IS NULL OR T.DATAUSERNAME='')");
		} else {
			sql.append(" AND T.DATAUSERNAME='").append(dataUserName).append("'");
		}
		return sql.toString();
	}

	/**
	 * 删除一条记录
	 * 
	 * @param dataUserName
	 *            数据用户名称
	 * @param tableName
	 *            表名称
	 * @param pkCol
	 *            主键
	 * @param formId
	 *            String类型的id
	 * @return StringType delete操作的sql语句
	 */
	public String deleteData(String dataUserName, String tableName, String pkCol, String formId) {

		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(dataUserName);
		sql.append(tableName);
		sql.append(" WHERE ");
		sql.append(pkCol);
		sql.append("='");
		// Only formId goes through StringTool.escapeSql; pkCol and the table name are written as
		// given.
		sql.append(StringTool.escapeSql(formId));
		sql.append("'");

		return sql.toString();
	}

	/**
	 * 根据wh条件删除数据
	 * 
	 * @param dataUserName
	 *            数据用户名称
	 * @param tableName
	 *            表名称
	 * @param wh
	 * @return StringType delete操作的sql语句
	 */
	public String deleteFilterData(String dataUserName, String tableName, String wh) {

		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(dataUserName);
		sql.append(tableName);
		sql.append(" WHERE ");
		// wh is the whole condition, written after WHERE unchanged.
		sql.append(wh);

		return sql.toString();
	}

	/**
	 * 更新一条记录
	 * 
	 * @param dataUserName
	 *            数据用户名称
	 * @param tableName
	 *            表名称
	 * @param pkCol
	 *            主键列名称
	 * @param dataId
	 *            表单id
	 * @param columnName
	 *            需要更新的字段名
	 * @param columnValue
	 *            更新的记录值
	 * @return StringType update操作的sql语句
	 */
	public String updateData(String dataUserName, String tableName, String pkCol, String dataId, String columnName,
			String columnValue) {

		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ").append(dataUserName).append(tableName);
		// Quotes in the value are doubled. A null columnValue is appended as "null" inside quotes,
		// which stores the string 'null' rather than SQL NULL.
		sql.append(" SET ").append(columnName).append("='").append(columnValue == null ? null : columnValue.replace("'", "''"));
		sql.append("' WHERE ").append(pkCol).append("='").append(dataId).append("'");

		return sql.toString();
	}

	/**
	 * 更新一条记录
	 * 
	 * @param dataUserName
	 *            数据用户名称
	 * @param tableName
	 *            表名称
	 * @param pkCol
	 *            主键列名称
	 * @param dataId
	 *            表单id
	 * @param columnName
	 *            需要更新的字段名
	 * @param columnValue
	 *            更新的记录值
	 * @return StringType update操作的sql语句
	 */
	public String updateData(String dataUserName, String tableName, String pkCol, String dataId, String columnName,
			int columnValue) {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ").append(dataUserName).append(tableName);
		// The int overload writes the number without quotes; for example, column SHOWORDER and
		// value 5 give SET SHOWORDER=5.
		sql.append(" SET ").append(columnName).append("=").append(columnValue);
		sql.append(" WHERE ").append(pkCol).append("='").append(dataId).append("'");
		return sql.toString();
	}

	/**
	 * 查询两条记录的SHOWORDER
	 * 
	 * @param dataUserName
	 *            数据用户名称
	 * @param tableName
	 *            表名称
	 * @param pkCol
	 *            主键列名称
	 * @param dataId1
	 *            表单1
	 * @param dataId2
	 *            表单2
	 * @return
	 */
	public String getShowOrder(String dataUserName, String tableName, String pkCol, String dataId1, String dataId2) {

		StringBuffer sql = new StringBuffer();
		// Returns up to two rows with no ORDER BY, so callers must tell them apart by the
		// primary-key column, not by position. If dataId1 equals dataId2, a single row comes back.
		sql.append("SELECT ").append(pkCol).append(",SHOWORDER FROM ").append(dataUserName).append(tableName);
		sql.append(" WHERE ").append(pkCol).append("='").append(dataId1).append("'");
		sql.append(" OR ").append(pkCol).append("='").append(dataId2).append("'");

		return sql.toString();
	}

	/**
	 * 根据表名获取其子表
	 * 
	 * @param parentTableName
	 * @return
	 */
	public String getChildTable(String parentTableName) {
		StringBuffer sql = new StringBuffer();
		// T1 is the parent table found by name. L links T1.TABLEID as PTABLEID to T.TABLEID as
		// CTABLEID, and the result has one row per link with the child's metadata and
		// L.LINKCOLUMNID.
		sql.append("select T.*,L.LINKCOLUMNID from [S].JXD7_XT_SYSTABLEINFO T,[S].JXD7_XT_SYSTABLEINFO T1,[S].JXD7_XT_LINKINFO L where ");
		sql.append("T1.TABLEID=L.PTABLEID and T.TABLEID = L.CTABLEID and T1.TABLENAME='").append(parentTableName)
				.append("'");
		return sql.toString();
	}

	/**
	 * 根据表名、主键列和表单id查询是否存在此条记录:存在时返回1
	 * 
	 * @param dataUserName
	 * @param tableName
	 * @param pkCol
	 * @param formId
	 * @return StringType
	 */
	public String queryData(String dataUserName, String tableName, String pkCol, String formId) {

		StringBuffer sql = new StringBuffer();
		// Selecting the constant 1 means an empty result says the record is missing, while any row
		// says it exists.
		sql.append("SELECT 1 FROM ");
		sql.append(dataUserName);
		sql.append(tableName);
		sql.append(" WHERE ");
		sql.append(pkCol);
		sql.append("='");
		sql.append(StringTool.escapeSql(formId));
		sql.append("'");

		return sql.toString();
	}
}
