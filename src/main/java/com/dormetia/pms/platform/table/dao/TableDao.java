/*
 * Reads table definitions and field-meaning definitions, looks up names and id/name lists, deletes
 * form rows (with child tables and uploaded files), swaps display order between two rows, and
 * tests whether tables, columns or rows exist. Most methods first get SQL text from a TableSql
 * helper chosen by data source name, run it through DbOper, and map the rows into FieldMeanBean,
 * TableBean, strings or ordered maps. Metadata queries always run on "defaultds", while data
 * queries use the caller's data source. Methods differ on failure: some log and return an empty,
 * null or false result; others log and rethrow.
 */
package com.dormetia.pms.platform.table.dao;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.service.cell.Upload;
import com.dormetia.pms.platform.table.model.FieldMeanBean;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.table.service.Table;
import com.dormetia.pms.platform.table.sql.TableSql;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.log4j.Logger;

/**
 * Holds no instance fields, so every result depends only on the arguments and on database
 * contents.
 */
public class TableDao {
	/**
	 * One logger shared by all instances, set once when the class loads.
	 */
	private static Logger daoLogger = null;

	static {
		daoLogger = Logger.getLogger(TableDao.class);
	}

	/*
	 * 得到sql语句类
	 */
	public TableSql getSqlHelper(String m_dataSourceName) {
		// The helper is looked up on every call, keyed by this class, the name "TableSql" and the
		// data source, so the SQL text can differ between data sources.
		return (TableSql) BeanFactory.getSqlInstance(TableDao.class, "TableSql", m_dataSourceName);
	}

	/*
	 * 得到指定的属性对象（字段含义）集合
	 */
	public List getListFieldMean(String listStyleId) {
		List list = new ArrayList();
		// Field meanings are metadata, so both SQL and query use "defaultds" whatever source the
		// fields describe.
		String sql = getSqlHelper("defaultds").getListFieldMean(listStyleId);

		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FieldMeanBean model = new FieldMeanBean();
				model.setId(rs.getString("MEANID"));
				model.setType(rs.getString("MEANTYPE"));
				model.setDataSourceName(rs.getString("DATASOURCENAME"));
				model.setName(rs.getString("MEANNAME"));
				// Only this list method passes ASSITINFO through StringTool.replaceKeyWord;
				// getFieldMean and getFieldMeans store the raw column value.
				model.setAssitinfo(StringTool.replaceKeyWord(rs.getString("ASSITINFO")));
				model.setModuleId(rs.getString("MODULEID"));
				model.setMulsel(rs.getString("ALLOWMULSEL"));
				list.add(model);
			}
		} catch (SQLException e) {
			// The exception is swallowed, so the caller gets the rows read before the failure,
			// possibly an empty list, and cannot tell this apart from no matches.
			daoLogger.error("读取列表显示方案对应的属性含义错误");
		}

		return list;
	}

	/*
	 * 得到指定的属性对象（字段含义）
	 */
	public FieldMeanBean getFieldMean(String meanId) throws SQLException {
		// With no matching row the bean is returned with no fields set, never null; unlike the
		// list method, SQL errors are rethrown.
		FieldMeanBean model = new FieldMeanBean();
		String sql = getSqlHelper("defaultds").getFieldMean(meanId);

		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next()) {
				model.setId(rs.getString("MEANID"));
				model.setType(rs.getString("MEANTYPE"));
				model.setDataSourceName(rs.getString("DATASOURCENAME"));
				model.setName(rs.getString("MEANNAME"));
				model.setAssitinfo(rs.getString("ASSITINFO"));
				model.setModuleId(rs.getString("MODULEID"));
				model.setMulsel(rs.getString("ALLOWMULSEL"));
			}
		} catch (SQLException e) {
			daoLogger.error("读取属性含义错误");
			throw e;
		}

		return model;
	}

	/*
	 * 得到指定的属性对象（字段含义）
	 */
	public List getFieldMeans(String meanIds[]) throws SQLException {
		List list = new ArrayList();
		// Ids with no row are simply absent from the list; its order is whatever the generated
		// query returns.
		String sql = getSqlHelper("defaultds").getFieldMeans(meanIds);

		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FieldMeanBean model = new FieldMeanBean();
				model.setId(rs.getString("MEANID"));
				model.setType(rs.getString("MEANTYPE"));
				model.setDataSourceName(rs.getString("DATASOURCENAME"));
				model.setName(rs.getString("MEANNAME"));
				model.setAssitinfo(rs.getString("ASSITINFO"));
				model.setModuleId(rs.getString("MODULEID"));
				model.setMulsel(rs.getString("ALLOWMULSEL"));
				list.add(model);
			}
		} catch (SQLException e) {
			daoLogger.error("读取属性含义错误");
			throw e;
		}

		return list;
	}

	/*
	 * 根据id值查询对应的名称
	 */
	public String getNameById(String dataSourceName, String dataUserName, String idField, String nameField,
			String tableName, String value) {
		// Delegates with a null extra query condition.
		return getNameById(dataSourceName, dataUserName, idField, nameField, tableName, null, value);
	}

	/*
	 * 根据id值查询对应的名称
	 */
	public String getNameById(String dataSourceName, String dataUserName, String idField, String nameField,
			String tableName, String query, String value) {
		String sql = getSqlHelper(dataSourceName).getNameById(dataUserName, idField, nameField, tableName, query, value);
		// Keyword replacement runs on the finished SQL before execution, here and in getData.
		sql = StringTool.replaceKeyWord(sql);
		String text;
		try {
			Object o = DbOper.executeQueryObject(dataSourceName, sql);
			if (o == null) {
				text = null;
			} else {
				text = String.valueOf(o);
			}

			// A missing row, a null name column and a SQL error (below) all yield "", so callers
			// can always concatenate the result but cannot tell these cases apart.
			if (text == null) {
				text = "";
			}
		} catch (SQLException e) {
			daoLogger.error("根据id值查询对应的名称错误");
			text = "";
		}

		return text;
	}

	/*
	 * 得到数据
	 */
	public Map getData(String dataSourceName, String dataUserName, String idField, String nameField, String tableName,
			String query) {
		// Passes a null ordering clause; the result is still the ListOrderedMap built by the
		// overload.
		return getData(dataSourceName, dataUserName, idField, nameField, tableName, query, null);
	}

	/*
	 * 得到数据
	 */
	public ListOrderedMap getData(String dataSourceName, String dataUserName, String idField, String nameField,
			String tableName, String query, String orderSql) {
		String sql = getSqlHelper(dataSourceName).getData(dataUserName, idField, nameField, tableName, query, orderSql);
		sql = StringTool.replaceKeyWord(sql);
		// ListOrderedMap keeps rows in query order, so a caller building options sees them as the
		// SQL sorted them.
		ListOrderedMap data = new ListOrderedMap();
		try {
			RowSet rs = DbOper.executeQuery(dataSourceName, sql);
			while (rs.next()) {
				// Columns are read by the aliases IDFIELD and NAMEFIELD, so the generated SQL must
				// alias them that way. A duplicate id overwrites the earlier name and keeps the
				// first position.
				data.put(rs.getString("IDFIELD"), rs.getString("NAMEFIELD"));
			}
		} catch (SQLException e) {
			daoLogger.error("读取数据集错误");
		}
		return data;
	}

	/*
	 * 得到表的基本属性
	 */
	public TableBean getTable(String tableId) {
		String sql = getSqlHelper("defaultds").getTable(tableId);
		// Stays null when no row matches or when any exception occurs, since the catch below takes
		// Exception, not only SQLException.
		TableBean table = null;
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next()) {
				table = new TableBean();
				table.setTableId(rs.getString("TABLEID"));
				table.setTableName(rs.getString("TABLENAME"));
				table.setDataSourceName(rs.getString("DATASOURCENAME"));
				table.setDataUserName(rs.getString("DATAUSERNAME"));
				table.setTableMsg(rs.getString("TABLEMSG"));
				table.setModuleId(rs.getString("MODULEID"));
				table.setTableType(rs.getInt("TABLETYPE"));
				table.setTableNotes(rs.getString("TABLENOTES"));
				table.setDataType(rs.getInt("DATATYPE"));
				table.setShowNameCol(rs.getString("SHOWNAMECOL"));
				table.setPkCol(rs.getString("PKCOL"));
				table.setPicPath(rs.getString("PICPATH"));
				table.setIsView(rs.getInt("ISVIEW"));
			} else {
				daoLogger.error("getTable(String tableId)报错：未找到指定id的table:" + tableId);
			}
		} catch (Exception e) {
			daoLogger.error("getTable(String tableId)报错：" + e.getMessage());
		}
		return table;
	}

	/*
	 * 根据表名查找表基本属性
	 */
	public TableBean getTableByName(String dataSourceName, String dataUserName, String tableName) throws SQLException {
		// The lookup is keyed by data source, user and table name but always queried on
		// "defaultds"; unlike getTable, SQL errors are rethrown.
		String sql = getSqlHelper("defaultds").getTableByName(dataSourceName, dataUserName, tableName);
		TableBean table = null;
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next()) {
				table = new TableBean();
				table.setTableId(rs.getString("TABLEID"));
				table.setTableName(rs.getString("TABLENAME"));
				table.setDataSourceName(rs.getString("DATASOURCENAME"));
				table.setDataUserName(rs.getString("DATAUSERNAME"));
				table.setTableMsg(rs.getString("TABLEMSG"));
				table.setModuleId(rs.getString("MODULEID"));
				table.setTableType(rs.getInt("TABLETYPE"));
				table.setTableNotes(rs.getString("TABLENOTES"));
				table.setDataType(rs.getInt("DATATYPE"));
				table.setShowNameCol(rs.getString("SHOWNAMECOL"));
				table.setPkCol(rs.getString("PKCOL"));
				table.setPicPath(rs.getString("PICPATH"));
				table.setIsView(rs.getInt("ISVIEW"));
			} else {
				daoLogger.error("根据表名查找表基本属性报错：未找到指定表的属性:" + tableName);
			}
		} catch (SQLException e) {
			daoLogger.error("根据表名查找表基本属性报错：" + e.getMessage());
			throw e;
		}
		return table;
	}

	/*
	 * 删除表格数据
	 */
	public boolean deleteData(Table table, String formId) throws SQLException {
		boolean isSuc = false;
		String pkCol = table.getPkCol();
		String textTable = table.getTextTable();
		// The main table row is deleted first; if it throws, neither the text table nor the
		// uploaded files are touched.
		deleteData(table.getDataSourceName(), table.getDataUserName(), table.getTableName(), pkCol, formId);
		// The text table is only cleared when it exists, and its rows are keyed by SHEETID rather
		// than the table's primary key.
		if (isExist(table.getDataSourceName(), table.getDataUserName(), textTable)) {
			deleteData(table.getDataSourceName(), table.getDataUserName(), textTable, "SHEETID", formId);
		}
		// 删除表单对应的上传文件
		Upload.deleteFile(formId);
		// Reaching this line means every step completed, so whenever the method returns it returns
		// true; failures surface as exceptions.
		isSuc = true;
		return isSuc;
	}

	/*
	 * 按条件删除表格数据
	 */
	public boolean deleteFilterData(String dataSourceName, String dataUserName, String tableName, String wh)
			throws SQLException {
		boolean isSuc = false;
		String sql = getSqlHelper(dataSourceName).deleteFilterData(dataUserName, tableName, wh);
		try {
			DbOper.executeNonQuery(dataSourceName, sql);
			isSuc = true;
		} catch (Exception e) {
			daoLogger.error(e.getMessage());
		}
		return isSuc;
	}

	/*
	 * 删除表格数据
	 */
	public boolean deleteData(String dataSourceName, String dataUserName, String tableName, String pkCol, String formId)
			throws SQLException {
		boolean isSuc = false;
		String sql = getSqlHelper(dataSourceName).deleteData(dataUserName, tableName, pkCol, formId);
		try {
			DbOper.executeNonQuery(dataSourceName, sql);
			isSuc = true;
		} catch (SQLException e) {
			daoLogger.error("删除表单失败,错误为:" + e.getMessage());
			throw e;
		}
		return isSuc;
	}

	/*
	 * 根据表名和表单id删除所有子表中对应的数据
	 */
	public boolean deleteChildData(String dataSourceName, String parentTableName, String[] formId) throws Exception {
		// Nothing to delete counts as success.
		if (formId == null || formId.length == 0)
			return true;
		String childTableName;
		String sql = getSqlHelper("defaultds").getChildTable(parentTableName);
		// A one-element array reused for each child row; it is overwritten before each recursive
		// call, which only reads it.
		String childTableIdSql[] = new String[1];// 子表中相关id
		String formIds = "(";
		// A single id beginning with "select " is treated as a subquery, which is how the
		// recursive call passes child keys. Example: {"a","b"} gives ('a','b'); {"select ID from T
		// where P in ('a')"} gives (select ID from T where P in ('a')).
		if (formId.length == 1 && formId[0].startsWith("select "))
			formIds += formId[0];
		else {
			for (int i = 0; i < formId.length; i++) {
				if (i > 0)
					formIds += ",";
				formIds += "'";
				formIds += formId[i];
				formIds += "'";
			}
		}
		formIds += ")";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				// Views hold no rows of their own, so deleting through them is skipped.
				if (rs.getInt("ISVIEW") > 0)
					continue;// 删除视图无意义
				childTableName = rs.getString("TABLENAME");
				// DATAUSERNAME is joined straight onto the table name, so it must carry its own
				// separator, as the "[S]." prefix in changeOrder does.
				childTableIdSql[0] = "select " + rs.getString("PKCOL") + " from " + rs.getString("DATAUSERNAME")
						+ childTableName + " where " + rs.getString("LINKCOLUMNID") + " in " + formIds;
				String countSql = "SELECT COUNT(1) FROM " + rs.getString("DATAUSERNAME") + childTableName + " WHERE "
						+ rs.getString("LINKCOLUMNID") + " IN " + formIds;
				Object count = DbOper.executeQueryObject(rs.getString("DATASOURCENAME"), countSql);
				// Recursion only happens when the count comes back as an Integer above zero; other
				// result types skip it.
				if (count instanceof Integer && ((Integer) count).intValue() > 0) { // 更深层次的数据需要递归删除
					// Grandchildren are deleted first, because their subquery selects this child's
					// keys, which must still exist when it runs.
					deleteChildData(rs.getString("DATASOURCENAME"), childTableName, childTableIdSql);
				}
				try {
					// Child rows are then removed by link column, through deleteFilterData SQL for
					// the child's own data source.
					DbOper.executeNonQuery(rs.getString("DATASOURCENAME"),
							getSqlHelper(rs.getString("DATASOURCENAME")).deleteFilterData(rs.getString("DATAUSERNAME"),
									childTableName, rs.getString("LINKCOLUMNID") + " in " + formIds));
				} catch (SQLException e) {
					daoLogger.error("sql语句执行失败:" + e.getMessage());
					e.printStackTrace();
					throw e;
				}
			}
		} catch (SQLException e) {
			daoLogger.error("sql语句执行失败：" + sql);
			e.printStackTrace();
			throw e;
		}
		return true;
	}

	/*
	 * 判断指定表名是否存在
	 */
	public boolean isExist(String dataSourceName, String dataUserName, String tableName) {
		return DbOper.isExist(dataSourceName, dataUserName, tableName);
	}

	/*
	 * 判断表中指定列是否存在
	 */
	public boolean isExistColumn(String dataSourceName, String dataUserName, String tableName, String columnName) {
		String sql = getSqlHelper("defaultds").getColumnInfo(dataSourceName, dataUserName, tableName,
				columnName);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next())
				return true;
			else
				return false;
		} catch (SQLException e) {
			daoLogger.error(e.getMessage());
			return false;
		}
	}

	/*
	 * 改变数据的显示顺序
	 */
	public boolean changeOrder(String tableName, String pkCol, String dataId1, String dataId2) throws Exception {
		// Uses "defaultds" and the "[S]." user prefix.
		return this.changeOrder("defaultds", "[S].", tableName, pkCol, dataId1, dataId2);
	}

	/*
	 * 改变数据的显示顺序
	 */
	public boolean changeOrder(String dataSourceName, String dataUserName, String tableName, String pkCol,
			String dataId1, String dataId2) throws Exception {
		boolean isSuc = false;
		String sql = getSqlHelper(dataSourceName).getShowOrder(dataUserName, tableName, pkCol, dataId1, dataId2);
		int showOrder1 = -1;
		int showOrder2 = -1;
		try {
			RowSet rs = DbOper.executeQuery(dataSourceName, sql);
			while (rs.next()) {
				// The key column is read by the name in pkCol. Any row that is not dataId1 is
				// taken as dataId2.
				if (rs.getString(pkCol).equals(dataId1)) {
					// An id with no row leaves its order at -1, and that -1 is then written to the
					// other row.
					showOrder1 = rs.getInt("SHOWORDER");
				} else {
					showOrder2 = rs.getInt("SHOWORDER");
				}
			}
		} catch (SQLException e) {
			daoLogger.error("读取数据的显示顺序失败");
			throw e;
		}
		// The two rows get each other's SHOWORDER. Example: dataId1 at 3 and dataId2 at 7 become 7
		// and 3.
		String[] sqlArray = new String[2];
		sqlArray[0] = getSqlHelper(dataSourceName).updateData(dataUserName, tableName, pkCol, dataId1, "SHOWORDER",
				showOrder2);
		sqlArray[1] = getSqlHelper(dataSourceName).updateData(dataUserName, tableName, pkCol, dataId2, "SHOWORDER",
				showOrder1);

		try {
			// Both updates go to DbOper in one call as an array.
			DbOper.executeNonQuery(dataSourceName, sqlArray);
			isSuc = true;
		} catch (SQLException e) {
			daoLogger.error("改变数据的显示顺序失败,错误为:" + e.getMessage());
			throw e;
		}

		return isSuc;
	}

	/*
	 * 判断表中是否存在指定主键的数据
	 */
	public boolean hasData(String dataSourceName, String dataUserName, String tableName, String pkCol, String formId)
			throws Exception {
		boolean isSuc = false;
		String sql;
		sql = getSqlHelper(dataSourceName).queryData(dataUserName, tableName, pkCol, formId);
		try {
			RowSet rowset = DbOper.executeQuery(dataSourceName, sql);
			// True as soon as one row matches; the row contents are not read.
			if (rowset.next()) {
				isSuc = true;
			}
		} catch (SQLException e) {
			daoLogger.error("查询表单失败,错误为:" + e.getMessage());
			throw e;
		}
		return isSuc;
	}
}
