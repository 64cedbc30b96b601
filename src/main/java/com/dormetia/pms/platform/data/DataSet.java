/*
 * Collects the parts of a query (columns, table names, filter expressions, sort orders and a key
 * column), turns them into SQL through a DataSetSql helper chosen per data source, and runs it
 * through DbOper. Callers add parts with the add and set methods, then call exec with a start
 * offset and length. Each ListMap pairs a name with an optional alias or sort direction, where
 * null means none.
 */
package com.dormetia.pms.platform.data;

import com.dormetia.pms.platform.data.sql.DataSetSql;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.ArrayList;

public class DataSet {
	public DataSetSql getSqlHelper(String m_dataSourceName) {
		// The helper is looked up again on every call, selected by the parameter rather than the
		// dataSourceName field.
		return (DataSetSql) BeanFactory.getSqlInstance(DataSet.class, "DataSetSql", m_dataSourceName);
	}

	private ListMap columns;
	private ListMap tableNames;
	private ListMap outerTableNames;
	private ListMap innerTableNames;
	private ArrayList filters;
	private ListMap orders;
	private ArrayList havings;
	private String dataSourceName;
	private String pkCol;

	public DataSet() {
		this.columns = new ListMap();
		this.tableNames = new ListMap();
		this.outerTableNames = new ListMap();
		this.innerTableNames = new ListMap();
		this.filters = new ArrayList();
		this.orders = new ListMap();
		this.havings = new ArrayList();
	}

	public String getSql(String m_dataSourceName, int start, int dataLen) throws Exception {
		// The start and dataLen window is passed through unchanged, so the paging is applied by
		// the helper for that data source.
		return this.getSqlHelper(m_dataSourceName).getDataSetSql(this.tableNames, this.columns, this.filters, this.orders, start, dataLen, this.pkCol);
	}

	public ArrayList exec(int start, int dataLen) throws Exception {
        if(StringTool.isEmpty(this.dataSourceName))
        {
            // Writes the field itself, so the fallback stays for later calls on this DataSet.
            dataSourceName="defaultds";
        }
		return DbOper.executeList(this.dataSourceName, getSql(this.dataSourceName, start, dataLen));
	}

	public static ArrayList exec(DataSet dataSet, int start, int dataLen) throws Exception {
		return dataSet.exec(start, dataLen);
	}

	/**
	 * Runs a caller-built SQL string directly, without any of the builder state.
	 */
	public static ArrayList exec(String m_dataSourceName, String sql) throws Exception {
		return DbOper.executeList(m_dataSourceName, sql);
	}

	public void addColumn(String columnName) {
		this.addColumn(columnName, null);
	}

	public void addColumn(String columnName, String asname) {
		if (!StringTool.isEmpty(columnName)) {
			// An empty alias, or one equal to the name, is stored as null. For example,
			// addColumn("ID","ID") stores ID->null, while addColumn("ID","KEY") stores ID->KEY.
			if (StringTool.isEmpty(asname) || columnName.equals(asname))
				this.columns.put(columnName, null);
			else
				this.columns.put(columnName, asname);
		}
	}

	public void addFilter(String filterExpression) {
		if (!StringTool.isEmpty(filterExpression))
			this.filters.add(filterExpression);
	}

	public void addHaving(String havingExpression) {
		if (!StringTool.isEmpty(havingExpression))
			this.havings.add(havingExpression);
	}

	public void setDataSourceName(String m_dataSourceName) {
		this.dataSourceName = m_dataSourceName;
	}

	public void addInnerTableName(String tableName) {
		this.addInnerTableName(tableName, null);
	}

	public void addInnerTableName(String tableName, String asname) {
		if (!StringTool.isEmpty(tableName))
			if (StringTool.isEmpty(asname) || tableName.equals(asname))
				this.innerTableNames.put(tableName, null);
			else
				this.innerTableNames.put(tableName, asname);
	}

    /*
	 * orderType ASC DESC
	 */
	public void addOrder(String expression) {
		this.addOrder(expression, null);
	}

	public void addOrder(String expression, String orderType) {
		if (!StringTool.isEmpty(expression)) {
			// No type, or "ASC" in any letter case, is stored as null, which makes ascending the
			// default. Any other string, such as "desc", is kept as given.
			if (StringTool.isEmpty(orderType) || orderType.equalsIgnoreCase("ASC"))
				this.orders.put(expression, null);
			else
				this.orders.put(expression, orderType);
		}
	}

	public void addOuterTableName(String tableName) {
		this.addOuterTableName(tableName, null);
	};

	public void addOuterTableName(String tableName, String asname) {
		if (!StringTool.isEmpty(tableName))
			if (StringTool.isEmpty(asname) || tableName.equals(asname))
				this.outerTableNames.put(tableName, null);
			else
				this.outerTableNames.put(tableName, asname);
	}

	public void addTableName(String tableName) {
		this.addTableName(tableName, null);
	};

	public void addTableName(String tableName, String asname) {
		if (!StringTool.isEmpty(tableName))
			if (StringTool.isEmpty(asname) || tableName.equals(asname))
				this.tableNames.put(tableName, null);
			else
				this.tableNames.put(tableName, asname);
	}

	public void setPkCol(String pkCol) {
		this.pkCol = pkCol;
        // Passes index 0 to ListMap.add so the key column is placed first in the column list, with
        // no alias.
        columns.add(0,pkCol,null);
	}
}
