/*
 * Wraps one table's metadata (name, id, primary-key column, type, data source and user prefix)
 * loaded from a TableBean, and deletes rows from that table. Callers first fill an instance
 * through init, initByName or initById. The delete and hasData methods then read those fields, so
 * a lookup that fails leaves them null on a new instance. Static helpers build a throwaway
 * instance by name and delegate to it. The batch delete runs the per-row deletes, the optional
 * workflow removal and the optional child-row removal inside one DbSession. Other static methods
 * pass straight through to the shared TableDao.
 */
package com.dormetia.pms.platform.table.service;

import com.dormetia.pms.platform.base.PlatformLogger;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.table.dao.TableDao;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.webapp.BeanFactory;
import com.dormetia.pms.platform.workflow.service.FlowInstance;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class Table{
	private static Logger log = Logger.getLogger(Table.class);

	/**
	 * One TableDao is taken from the BeanFactory when the class loads and is shared by every
	 * instance and static method here.
	 */
	private static TableDao dao = (TableDao) BeanFactory
			.getSingleInstance("TableDao");

	private String tableName;

	private String tableId;

	private String pkCol;
	
	/**
	 * Copied from the bean's isView value; deleteData sends rows of type 1 or 2 through EditGrid
	 * instead of the DAO.
	 */
	private int tableType;

	private String textTable;

	private String dataSourceName;

	private String dataUserName;

	public void init(TableBean bean) {
		tableName = bean.getTableName();
		textTable = tableName + "_TEXT";
		tableId = bean.getTableId();
		pkCol = bean.getPkCol();
		dataSourceName = bean.getDataSourceName();
		dataUserName = bean.getDataUserName();
		tableType = bean.getIsView();
	}

	/**
	 * Looks the table up under data source "defaultds" and user prefix "[S].". Any exception is
	 * caught and dropped, so on failure the fields keep their earlier values, which are null on a
	 * new instance.
	 */
	public void initByName(String tableName) {
		try {
			TableBean bean = getTableByName("defaultds", "[S].", tableName);
			this.init(bean);
		} catch (Exception ex) {
		}
	}

	public void initByName(String dataSourceName, String dataUserName,
			String tableName) {
		try {
			TableBean bean = getTableByName(dataSourceName, dataUserName,
					tableName);
			this.init(bean);
		} catch (Exception ex) {
		}
	}

	/**
	 * Loads the bean by id through the DAO, with the same catch-and-drop behaviour as initByName.
	 */
	public void initById(String m_tableId) {
		try {
			TableBean bean = dao.getTable(m_tableId);
			this.init(bean);
		} catch (Exception ex) {
		}
	}

	public static TableBean getTableByName(String dataSourceName,
			String dataUserName, String tableName) throws SQLException {
		return TableBean.getTableByName(dataSourceName, dataUserName,tableName); 
	}

	public static TableBean getTable(String tableId) throws SQLException {
		return TableBean.getTableById(tableId);
	}

	public static boolean changeOrder(String tableName, String pkCol,
			String dataId1, String dataId2) throws Exception {
		return dao.changeOrder("defaultds", "[S].", tableName, pkCol, dataId1,
				dataId2);
	}

	public static boolean changeOrder(String dataSourceName,
			String dataUserName, String tableName, String pkCol,
			String dataId1, String dataId2) throws Exception {
		return dao.changeOrder(dataSourceName, dataUserName, tableName, pkCol,
				dataId1, dataId2);
	}

	/**
	 * Deletes one row whose primary key equals formId. Rows of type 1 or 2 are written as a single
	 * delete record to EditGrid.saveEditGridData, and other types call the DAO directly. Either
	 * way, the delete is then recorded by PlatformLogger. If anything throws, the exception is
	 * rethrown and nothing is logged.
	 */
	public boolean deleteData(String formId) throws Exception {
		boolean isSucc;
		try {
			if (this.getTableType() != 1 && this.getTableType() != 2) {
				isSucc = dao.deleteData(this, formId);
			}else{
				StringBuffer fieldData = new StringBuffer();
				StringBuffer data = new StringBuffer();
				//{"type":"delete","data":{"_c":"java.util.HashMap","ID":"f3b998c9-a930-4b3f-9653-a925b4a6d8d1"}}
				fieldData.append("\"").append(this.getPkCol()).append("\"");
				// For pkCol ID and formId 42, the finished record is
				// "{"type":"delete","data":{"_c":"java.util.HashMap","ID":"42"}}", including the
				// outer pair of double quotes added below.
				fieldData.append(":");
				fieldData.append("\"").append(formId).append("\"");
				data.append("\"");
				data.append("{");
				data.append("\"type\":");
				data.append("\"delete\",");
				data.append("\"data\":");
				data.append("{\"_c\":\"java.util.HashMap\",");
				data.append(fieldData);
				data.append("}");
				data.append("}");
				data.append("\"");
				String[] dataList = new String[1];
				dataList[0] = data.toString();
				isSucc = EditGrid.saveEditGridData(this.dataSourceName,this.dataUserName,this.tableName,this.getPkCol(),1,dataList);
			}		
			PlatformLogger.log(tableName, formId, "表数据", PlatformLogger.DELETE);
		} catch (Exception exp) {
			isSucc = false;
			throw exp;
		}
		return isSucc;
	}

	public static boolean deleteData(String tableName, String formId)
			throws Exception {
		// If the name lookup fails, the instance keeps type 0 and null fields, so the DAO delete
		// path is taken.
		Table table = new Table();
		table.initByName("defaultds", "[S].", tableName);
		return table.deleteData(formId);
	}

	public static boolean deleteData(String dataSourceName,
			String dataUserName, String tableName, String formId)
			throws Exception {
		Table table = new Table();
		table.initByName(dataSourceName, dataUserName, tableName);
		return table.deleteData(formId);
	}

	public static boolean deleteDataWithFilter(String dataSourceName,
			String dataUserName, String tableName, String wh) throws Exception {
		return dao.deleteFilterData(dataSourceName, dataUserName, tableName, wh);
	}
	
	public static boolean deleteData(String tableName, String[] formId)
			throws Exception {
		return deleteData("defaultds", "[S].", tableName, formId, false);
	}

	/**
	 * 批量删除表数据，不删除关联流程，不删除关联子表数据
	 * 
	 * @param dataSourceName
	 * @param dataUserName
	 * @param tableName
	 * @param formId
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteData(String dataSourceName,
			String dataUserName, String tableName, String[] formId)
			throws Exception {
		return deleteData(dataSourceName, dataUserName, tableName, formId, false);
	}

	/**
	 * 批量删除表数据，不删除关联子表数据
	 * 
	 * @param dataSourceName
	 * @param dataUserName
	 * @param tableName
	 * @param formId
	 * @param deleteFlow
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteData(String dataSourceName,
			String dataUserName, String tableName, String[] formId,
			boolean deleteFlow) throws Exception {
		return deleteData(dataSourceName, dataUserName, tableName, formId,
				deleteFlow, false);
	}

	/**
	 * 批量删除表数据
	 * 
	 * @param dataSourceName
	 * @param dataUserName
	 * @param tableName
	 * @param formId
	 * @param deleteFlow
	 * @param deleteChild
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteData(String dataSourceName,
			String dataUserName, String tableName, String[] formId,
			boolean deleteFlow, boolean deleteChild) throws Exception {
		boolean success = false;
		Table table = new Table();
		table.initByName(dataSourceName, dataUserName, tableName);

		// The session is opened on the same data source. The commit runs only after every step
		// succeeds; any exception triggers a rollback and is rethrown, and the session is closed
		// in every case.
		DbSession session = DbOper.openDb(dataSourceName);
		try {
			// Ids are deleted in array order. With deleteFlow, each row's workflow instance is
			// removed right after that row. An empty array deletes nothing yet still commits and
			// returns true. A null array throws and rolls back.
			if (deleteFlow) {
				for (int i = 0; i < formId.length; i++) {
					table.deleteData(formId[i]);
					FlowInstance.deleteByForm(formId[i]);
				}
			} else {
				for (int i = 0; i < formId.length; i++) {
					table.deleteData(formId[i]);
				}
			}
			if (deleteChild) {
				// Child rows for the whole id array are removed in one call, after all parent
				// rows.
				dao.deleteChildData(dataSourceName, tableName, formId);
			}
			DbOper.commitDb(session);
			success = true;
		} catch (Exception exp) {
			DbOper.rollbackDb(session);
			throw exp;
		} finally {
			DbOper.closeDb(session);
		}
		return success;
	}

	/**
	 * 判断指定字段在数据库中是否存在
	 * 
	 * @param dataSourceName
	 * @param dataUserName
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	public static boolean isExistColumn(String dataSourceName,
			String dataUserName, String tableName, String columnName) {
		return dao.isExistColumn(dataSourceName, dataUserName, tableName,
				columnName);
	}

	public String getPkCol() {
		return pkCol;
	}

	public String getTableId() {
		return tableId;
	}

	public String getTableName() {
		return tableName;
	}
	
	public int getTableType(){
		return tableType;
	}

	public String getTextTable() {
		return textTable;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getDataUserName() {
		// Returns an empty string in place of null; hasData below reads the raw field instead.
		return dataUserName == null ? "" : dataUserName;
	}

	public boolean hasData(String formId) throws Exception {
		return dao.hasData(dataSourceName, dataUserName, tableName,
				pkCol, formId);
	}
}
