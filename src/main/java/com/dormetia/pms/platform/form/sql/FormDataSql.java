/*
 * Builds SQL text for reading and writing form instances. It covers the per-template index, text,
 * parameter and history tables, the shared JXD7_PM_INDEX registry, opener tracking and upload file
 * flags. Table names are formed from the template's data user name prefix followed by its table
 * name, while several statements use a literal [S]. prefix instead. Most methods return a single
 * statement as a string. The save and modify methods append to a list the caller supplies, and
 * saveFormIndexBlob fills three parallel lists that must be read at the same index.
 */
package com.dormetia.pms.platform.form.sql;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.permit72.IPermitCtrl;
import com.dormetia.hussar.core.permit72.service.support.PermitCtrl;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.model.FormInstanceBean;
import com.dormetia.pms.platform.form.service.CellIndex;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.FormParameterData;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.form.service.cell.ins.UploadImgIns;
import com.dormetia.pms.platform.form.service.cell.ins.UploadIns;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FormDataSql {
	/**
	 * 返回索引表查询sql
	 * 
	 * @param form
	 * @return String
	 */
	public String getFormIndex(FormInstance form) {
		return getFormIndex(form.getPattern(), form.getId());
	}

	/**
	 * 返回索引查询sql
	 * 
	 * @param formId
	 * @param pattern
	 * @return String
	 */
	public String getFormIndex(Form pattern, String formId) {
		// The index table's key column falls back to SHEETID when the template names none; several
		// methods below repeat the same fallback.
		String pkColumn = pattern.getIndexTablePkCol();
		if (pkColumn == null || pkColumn.equals("")) {
			pkColumn = "SHEETID";
		}
		StringBuffer sql = new StringBuffer();
		// The controls are read up front for the data-permission step further down.
		List cons = pattern.getControls();
		sql.append("SELECT * FROM ");
		// A value of 2 makes the template's view SQL a derived table T, and the key is matched as
		// A0_ plus the key name, for example A0_SHEETID. Any other value queries the stored index
		// table directly.
		if (pattern.isViewIndexTable() == 2) {
			sql.append("(");
			sql.append(pattern.getViewSql());
			sql.append(") T");
			sql.append(" WHERE A0_").append(pkColumn).append("='");
		} else {
			sql.append(pattern.getDataUserName());
			sql.append(pattern.getIndexTable());
			sql.append(" WHERE ").append(pkColumn).append("='");
		}

		sql.append(formId);
		sql.append("'");
		// 增加索引数据权限
		if ("1".equals(Global.getConfig("isDataLimitControl"))) {
			User user = User.getCurrentUser();
			if (user != null) {
				String table = pattern.getIndexTable();
				String userId = user.getId();
				// Collects every non-empty value-field and text-field name of the controls. The
				// set removes duplicates, so the permission check sees each column once.
				Set<String> cols = new HashSet<String>();
				for (int i = 0, length = cons.size(); i < length; i++) {
					ICell con = (ICell) cons.get(i);
					String v = con.getValueField();
					String t = con.getTextField();
					if (!StringTool.isEmpty(v)) {
						cols.add(v);
					}
					if (!StringTool.isEmpty(t)) {
						cols.add(t);
					}
				}

				// Copied into a list because getLimitSql takes a List; the order follows the
				// HashSet's iteration and is not fixed.
				List<String> colNames = new ArrayList<String>();
				Iterator<String> it = cols.iterator();
				while (it.hasNext()) {
					colNames.add(it.next());
				}

				IPermitCtrl permit = new PermitCtrl();
				String limitSql = permit.getLimitSql(userId, table, Const.TABLEOPER.SELECT, colNames);
				// When StringTool reports the limit as empty, nothing is added. Otherwise the
				// limit goes through replaceKeyWord and is ANDed after the key condition.
				if (!StringTool.isEmpty(limitSql)) {
					limitSql = StringTool.replaceKeyWord(limitSql);
					sql.append(" and ").append(limitSql);
				}
			}
		}
		return sql.toString();
	}

	/**
	 * 返回历史索引表查询sql
	 * 
	 * @param pattern
	 * @param formId
	 * @return String
	 */
	public String getHistoryIndex(Form pattern, String formId) {
		// Unlike getFormIndex, this method always matches the history table on SHEETID, with no
		// view, no key-column override and no permission limit.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(pattern.getDataUserName() );
		sql.append(pattern.getHistoryTable());
		sql.append(" WHERE SHEETID ='");
		sql.append(formId);
		sql.append("'");

		return sql.toString();
	}

	/**
	 * 获取FormInstanceBean查询sql
	 * 
	 * @param formInstanceId
	 * @return String
	 */
	public String getFormInstanceBeanSql(String formInstanceId) {
		StringBuffer sql = new StringBuffer();
		// Reads the fixed column list of the shared JXD7_PM_INDEX table under the [S]. prefix, not
		// under the template's data user name.
		sql.append(
				"SELECT SHEETID,SHEETNAME,SHOWORDER,PATTERNID,DATASTATUSID,LASTOPENTIME,OPENER,OPENERID,LASTSAVETIME,EDITUSER,EDITUSERID,CREATEDATE,CREATEDEPT,CREATEDEPTID,CREATEORG,CREATEORGID,CREATEUSER,CREATEUSERID,FLOWID,FLOWOBJECTID,FLOWNODEID,FLOWNODENAME,SHEETSTATUSID,SHEETSTATUSNAME FROM ");
		sql.append("[S].");
		sql.append("JXD7_PM_INDEX WHERE SHEETID='");
		sql.append(formInstanceId);
		sql.append("'");

		return sql.toString();
	}

	/**
	 * 删除formInstanceBean sql
	 * 
	 * @param bean
	 * @return String
	 */
	public String delFormInstanceBean(FormInstanceBean bean) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append("[S].");
		sql.append("JXD7_PM_INDEX");
		sql.append(" WHERE SHEETID = '").append(bean.getSheetId()).append("'");
		return sql.toString();
	}

	/**
	 * 保存FormInstanceBean sql
	 * 
	 * @param bean
	 * @return String
	 */
	public String createFormInstanceBean(FormInstanceBean bean) {
		// The values must line up one for one with the 24 columns listed below. Names and other
		// free text go through escapeSql, SHOWORDER and DATASTATUSID are written as bare numbers,
		// and the remaining values are quoted as they are.
		StringBuffer sql = new StringBuffer();
		// 1,插入流标信息
		sql.append("INSERT INTO ");
		sql.append("[S].");
		sql.append("JXD7_PM_INDEX (SHEETID,SHEETNAME,SHOWORDER,PATTERNID,DATASTATUSID,LASTOPENTIME,OPENER,OPENERID,LASTSAVETIME,EDITUSER,EDITUSERID,CREATEDATE,CREATEDEPT,CREATEDEPTID,CREATEORG,CREATEORGID,CREATEUSER,CREATEUSERID,FLOWID,FLOWOBJECTID,FLOWNODEID,FLOWNODENAME,SHEETSTATUSID,SHEETSTATUSNAME) ");
		sql.append("VALUES");
		sql.append("(");
		sql.append("'").append(bean.getSheetId()).append("', ");
		sql.append("'").append(StringTool.escapeSql(bean.getSheetName())).append("', ");
		sql.append(bean.getShowOrder()).append(",");
		sql.append("'").append(bean.getPatternId()).append("', ");
		sql.append(bean.getDataStatusId()).append(",");
		// Date fields are formatted by DateTool.formatDateTime and written as quoted strings.
		sql.append("'").append(DateTool.formatDateTime(bean.getLastopentime())).append("', ");
		sql.append("'").append(StringTool.escapeSql(bean.getOpener())).append("', ");
		sql.append("'").append(bean.getOpenerid()).append("', ");
		sql.append("'").append(DateTool.formatDateTime(bean.getLastsavetime())).append("', ");
		// EDITUSER and EDITUSERID take the bean's saver and saverid values.
		sql.append("'").append(StringTool.escapeSql(bean.getSaver())).append("', ");
		sql.append("'").append(bean.getSaverid()).append("', ");
		sql.append("'").append(DateTool.formatDateTime(bean.getCreatedate())).append("', ");
		sql.append("'").append(StringTool.escapeSql(bean.getCreatedept())).append("', ");
		sql.append("'").append(bean.getCreatedeptid()).append("', ");
		sql.append("'").append(StringTool.escapeSql(bean.getCreateorg())).append("', ");
		sql.append("'").append(bean.getCreateorgid()).append("', ");
		sql.append("'").append(StringTool.escapeSql(bean.getCreateuser())).append("', ");
		sql.append("'").append(bean.getCreateuserid()).append("', ");
		sql.append("'").append(bean.getFlowid()).append("', ");
		sql.append("'").append(bean.getFlowobjectid()).append("', ");
		sql.append("'").append(bean.getFlownodeid()).append("', ");
		sql.append("'").append(StringTool.escapeSql(bean.getFlownodename())).append("', ");
		sql.append("'").append(bean.getSheetstatusid()).append("', ");
		sql.append("'").append(StringTool.escapeSql(bean.getSheetstatusname())).append("')");

		return sql.toString();
	}

	/**
	 * 更新FormInstanceBean sql
	 * 
	 * @param bean
	 * @return String
	 */
	public String modifyFormInstanceBean(FormInstanceBean bean) {
		// Sets every registry column except SHEETID, which is used as the row key. Values are
		// escaped and quoted the same way as in createFormInstanceBean.
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ");
		sql.append("[S].");
		sql.append("JXD7_PM_INDEX ");

		sql.append("SET ");
		sql.append("SHEETNAME='").append(StringTool.escapeSql(bean.getSheetName())).append("', ");
		sql.append("SHOWORDER=").append(bean.getShowOrder()).append(",");
		sql.append("PATTERNID='").append(bean.getPatternId()).append("', ");
		sql.append("DATASTATUSID=").append(bean.getDataStatusId()).append(",");
		sql.append("LASTOPENTIME='").append(DateTool.formatDateTime(bean.getLastopentime())).append("', ");
		sql.append("OPENER='").append(StringTool.escapeSql(bean.getOpener())).append("', ");
		sql.append("OPENERID='").append(bean.getOpenerid()).append("', ");
		sql.append("LASTSAVETIME='").append(DateTool.formatDateTime(bean.getLastsavetime())).append("', ");
		sql.append("EDITUSER='").append(StringTool.escapeSql(bean.getSaver())).append("', ");
		sql.append("EDITUSERID='").append(bean.getSaverid()).append("', ");
		sql.append("CREATEDATE='").append(DateTool.formatDateTime(bean.getCreatedate())).append("', ");
		sql.append("CREATEDEPT='").append(StringTool.escapeSql(bean.getCreatedept())).append("', ");
		sql.append("CREATEDEPTID='").append(bean.getCreatedeptid()).append("', ");
		sql.append("CREATEORG='").append(StringTool.escapeSql(bean.getCreateorg())).append("', ");
		sql.append("CREATEORGID='").append(bean.getCreateorgid()).append("', ");
		sql.append("CREATEUSER='").append(StringTool.escapeSql(bean.getCreateuser())).append("', ");
		sql.append("CREATEUSERID='").append(bean.getCreateuserid()).append("', ");
		sql.append("FLOWID='").append(bean.getFlowid()).append("', ");
		sql.append("FLOWOBJECTID='").append(bean.getFlowobjectid()).append("', ");
		sql.append("FLOWNODEID='").append(bean.getFlownodeid()).append("', ");
		sql.append("FLOWNODENAME='").append(StringTool.escapeSql(bean.getFlownodename())).append("', ");
		sql.append("SHEETSTATUSID='").append(bean.getSheetstatusid()).append("', ");
		sql.append("SHEETSTATUSNAME='").append(StringTool.escapeSql(bean.getSheetstatusname())).append("'");

		sql.append("WHERE SHEETID='").append(bean.getSheetId()).append("'");
		return sql.toString();
	}

	/**
	 * 获取表中文本/下拉查询sql
	 * 
	 * @param form
	 * @return String
	 */
	public String getFormText(FormInstance form) {
		StringBuffer sql = new StringBuffer();
		Form pattern = form.getPattern();
		// Joins the template's text table to JXD7_PM_PATTERNCELL, matching the text row's CELLID
		// to the pattern cell's ENTITYATTRIBUTEID, and keeps only rows for this template and
		// sheet.
		sql.append("SELECT P.CELLID,SORTID,CELLVALUE,CELLTEXT FROM ");
		sql.append(pattern.getDataUserName());
		sql.append( pattern.getTextTable()).append( " T, ");
		sql.append("  JXD7_PM_PATTERNCELL P ");
		sql.append(" WHERE T.CELLID=P.ENTITYATTRIBUTEID AND P.PATTERNID='").append(form.getPatternId()).append("' AND T.SHEETID='");
		sql.append(form.getId());
		// Ordering by cell and then SORTID returns a cell's multiple text rows in sequence.
		sql.append("' ORDER BY T.CELLID,T.SORTID ");

		return sql.toString();
	}

	/**
	 * 获取表单历史文本查询sql
	 * 
	 * @param form
	 * @return String
	 */
	public String getHistoryText(FormInstance form) {
		StringBuffer sql = new StringBuffer();
		Form pattern = form.getPattern(); 
		// Reads the text history table without the pattern-cell join, so CELLID is the value
		// stored in that table. Rows are ordered the same way as in getFormText.
		sql.append("SELECT CELLID,SORTID,CELLVALUE,CELLTEXT FROM ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getTextHistoryTable());
		sql.append(" WHERE SHEETID='");
		sql.append(form.getId());
		sql.append("' ORDER BY CELLID,SORTID");

		return sql.toString();
	}

	/**
	 * 获取参数查询sql
	 * 
	 * @param form
	 * @return String
	 */
	public String getFormParameter(FormInstance form) {
		StringBuffer sql = new StringBuffer();
		Form pattern = form.getPattern();
		// Returns the sheet's parameter rows, ordered by PARAMETERID, together with their SRC
		// sheet, table and parameter columns.
		sql.append(
				"SELECT SHEETID, PARAMETERID, PARAMETERVALUE, SRCSHEETID, SRCTABLENAME, SRCPARAMETERID FROM ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getParameterTable());
		sql.append(" WHERE SHEETID='");
		sql.append(form.getId());
		sql.append("' ORDER BY PARAMETERID");

		return sql.toString();
	}

	/**
	 * 删除索引数据sql
	 * 
	 * @param form
	 * @return String
	 */
	public String deleteFormIndex(FormInstance form) {
		// Uses the same key-column fallback as getFormIndex, but always deletes from the stored
		// index table, even for templates whose index is read through a view.
		String pkColumn = form.getPattern().getIndexTablePkCol();
		if (pkColumn == null || pkColumn.equals("")) {
			pkColumn = "SHEETID";
		}

		Form pattern = form.getPattern();
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getIndexTable());
		sql.append(" WHERE ");
		sql.append(pkColumn);
		sql.append("='");
		sql.append(form.getId());
		sql.append("'");

		return sql.toString();
	}

	/**
	 * 获取参数删除sql
	 * 
	 * @param form
	 * @return String
	 */
	public String getPataDataDeleteSql(FormInstance form) {
		StringBuffer sql = new StringBuffer();
		Form pattern = form.getPattern();
		// Removes every parameter row of the sheet in one statement.
		sql.append("DELETE FROM ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getParameterTable());
		sql.append(" WHERE SHEETID='");
		sql.append(form.getId());
		sql.append("'");

		return sql.toString();
	}

	/**
	 * 获取参数插入sql
	 * 
	 * @param form
	 * @param dataItem
	 * @return String
	 */
	public String getPataDataInsertSql(FormInstance form, FormParameterData dataItem) {
		StringBuffer sql = new StringBuffer();
		Form pattern = form.getPattern();
		String dbUser = pattern.getDataUserName();
		sql.append("INSERT INTO ");
		sql.append(dbUser).append(pattern.getParameterTable());
		sql.append(" (SHEETID, PARAMETERID, PARAMETERVALUE, SRCTABLENAME, SRCSHEETID, SRCPARAMETERID) ");
		sql.append("VALUES");
		sql.append("(");
		sql.append("'").append(form.getId()).append("', ");
		// PARAMETERID and, at the end, SRCPARAMETERID are written without quotes, so they must
		// render as numbers.
		sql.append(dataItem.getParaID()).append(", ");
		// A null value is stored as an empty quoted string; any other value is converted by
		// DbOper.toDb first.
		if (dataItem.getObjValue() == null) {
			sql.append("'").append("").append("', ");
		} else {
			sql.append("'").append(DbOper.toDb(dataItem.getObjValue())).append("', ");
		}
		// The source table name and sheet id are appended as objects, so a null one becomes the
		// text null inside the quotes.
		sql.append("'").append(dataItem.getObjSrcTableName()).append("', ");
		sql.append("'").append(dataItem.getObjSrcSheetID()).append("', ");
		sql.append(dataItem.getObjSrcParaID());
		sql.append(")");

		return sql.toString();
	}

	/**
	 * 保存内容sql
	 * 
	 * @param form
	 * @param list
	 */
	public void saveFormIndex(FormInstance form, List list) throws Exception {
		// 插入内容Sql
		StringBuffer sql = new StringBuffer(512);
		// Column names collect in sql, each followed by a comma, while values collect here, each
		// preceded by a comma. The two buffers are trimmed at opposite ends once the loop
		// finishes.
		StringBuffer sqlColumnValue = new StringBuffer(256);
		Form pattern = form.getPattern();
		String dbUser = pattern.getDataUserName();
		sql.append("INSERT INTO ");
		sql.append(dbUser);
		sql.append(pattern.getIndexTable());
		sql.append("(");

		// 索引数据,不包括象图片控件
		TreeMap indexType = pattern.getCellIndex();
		String columnName, columnType, columnValue;
		// Walks the instance's map of column name to string value. Every key must be described in
		// the template's cell index.
		Iterator it = form.getIndex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			columnName = (String) entry.getKey();
			columnValue = (String) entry.getValue();

			// An unknown column throws before anything is added to the list, so the whole save
			// fails rather than writing part of a row.
			if (indexType.get(columnName) == null) {
				throw new Exception("未找到字段:" + columnName);
			}
			columnType = ((CellIndex) indexType.get(columnName)).type;
			// Image columns are left out here and written separately by saveFormIndexBlob.
			if (columnType.equalsIgnoreCase("image")) {
				continue;
			}
			sql.append(columnName);
			sql.append(",");

			// 判断是否是数字型
			if (columnType.equalsIgnoreCase("INTEGER") || columnType.equalsIgnoreCase("int")
					|| columnType.equalsIgnoreCase("DECIMAL") || columnType.equalsIgnoreCase("float")
					|| columnType.equalsIgnoreCase("double") || columnType.equalsIgnoreCase("SMALLINT")
					|| columnType.equalsIgnoreCase("BIGINT")) {
				// The numeric types are INTEGER, int, DECIMAL, float, double, SMALLINT and BIGINT,
				// matched in any case. Their values are trimmed and written unquoted through
				// BigDecimal, so " 1e3 " becomes 1000 and a blank value becomes NULL. Text that is
				// not a number makes BigDecimal throw NumberFormatException.
				sqlColumnValue.append(",");
				if (columnValue != null && columnValue.trim().length() != 0) {
					sqlColumnValue.append(new BigDecimal(columnValue.trim()).toPlainString());
				} else {
					sqlColumnValue.append("NULL");
				}
			} else {
				// Other types are quoted after DbOper.toDb, and a null value becomes ''.
				sqlColumnValue.append(",");
				sqlColumnValue.append("'");
				if (columnValue != null) {
					sqlColumnValue.append(DbOper.toDb(columnValue));
				}
				sqlColumnValue.append("'");
			}
		}

		// When no column is written, nothing is added to the list.
		if (sqlColumnValue.length() > 0) {
			// 组成完整的索引sql语句,删除最后一个逗号
			sql.setLength(sql.length() - 1);
			// For example, take numeric columns A and B with values 1 and 2. sql ends as "(A,B,"
			// and is trimmed to "(A,B", while the values ",1,2" lose their first comma. The result
			// is INSERT INTO prefix-table(A,B) VALUES(1,2).
			sql.append(") VALUES(");
			sql.append(sqlColumnValue.substring(1));
			sql.append(")");

			list.add(sql.toString());
		}
	}

	/**
	 * 更新内容sql
	 * 
	 * @param form
	 * @param list
	 */
	public void modifyFormIndex(FormInstance form, List list) {
		Form pattern = form.getPattern();
		String pkColumn = pattern.getIndexTablePkCol();
		if (pkColumn == null || pkColumn.equals("")) {
			pkColumn = "SHEETID";
		}

		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getIndexTable());
		sql.append(" SET ");

		// 索引数据,不包括象图片控件
		TreeMap indexType = pattern.getCellIndex();
		String columnName, columnType, columnValue;
		CellIndex cellIndex;
		Iterator it = form.getIndex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			columnName = (String) entry.getKey();
			columnValue = (String) entry.getValue();

			cellIndex = (CellIndex) indexType.get(columnName);
			// Unlike saveFormIndex, a column the template lacks is printed to standard output and
			// skipped rather than failing the update.
			if (cellIndex == null) {
				System.out.print("模板对应表缺少字段：");
				System.out.println(columnName);
				continue;
			}
			columnType = cellIndex.type;
			if (columnType.equalsIgnoreCase("image")) {
				continue;
			}
			sql.append(columnName);
			sql.append("=");

			// 判断是否是数字型
			if (columnType.equalsIgnoreCase("INTEGER") || columnType.equalsIgnoreCase("int")
					|| columnType.equalsIgnoreCase("DECIMAL") || columnType.equalsIgnoreCase("float")
					|| columnType.equalsIgnoreCase("double") || columnType.equalsIgnoreCase("SMALLINT")
					|| columnType.equalsIgnoreCase("BIGINT")) {
				// null or an empty string writes NULL. A value made only of spaces is not caught
				// by this check, becomes new BigDecimal(""), and throws.
				if (columnValue == null || columnValue.length() == 0) {
					sql.append("NULL");
				} else {
					sql.append(new BigDecimal(columnValue.trim()).toPlainString());
				}
			} else {
				sql.append("'");
				if (columnValue != null) {
					sql.append(DbOper.toDb(columnValue));
				}
				sql.append("'");
			}
			// Each assignment ends with a comma; the trim after the loop removes the last one.
			sql.append(",");
		}

		// 组成完整的索引sql语句,删除最后一个逗号
		sql.setLength(sql.length() - 1);

		// The row is chosen by the key column, using the same SHEETID fallback as the other index
		// statements.
		sql.append(" WHERE ");
		sql.append(pkColumn);
		sql.append("='");
		sql.append(form.getId());
		sql.append("'");

		list.add(sql.toString());
	}

	/**
	 * 保存大字段内容sql
	 * 
	 * @param form
	 * @param sqlList
	 * @param inputStreamList
	 * @param lenList
	 */
	public void saveFormIndexBlob(FormInstance form, List sqlList, List inputStreamList, List lenList) throws Exception {
		// Produces one parameterized UPDATE per image column. The SQL, a stream over the value and
		// its byte length are added at the same position in the three lists, so the caller binds
		// stream i and length i to statement i.
		Form pattern = form.getPattern();
		String dbUser = pattern.getDataUserName();

		// 保存大字段,只处理图片控件
		StringBuffer blobSql = new StringBuffer();
		TreeMap indexType = pattern.getCellIndex();
		String columnName, columnType, columnValue;
		Iterator it = form.getIndex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			columnName = (String) entry.getKey();
			columnValue = (String) entry.getValue();

			if (indexType.get(columnName) == null) {
				throw new Exception("未找到字段:" + columnName);
			}
			columnType = ((CellIndex) indexType.get(columnName)).type;
			if (columnType.equalsIgnoreCase("image")) {
				// The buffer is cleared for each image column, so each list entry is a separate
				// statement.
				blobSql.setLength(0);
				blobSql.append("update ");
				blobSql.append(dbUser);
				blobSql.append(pattern.getIndexTable());
				blobSql.append(" set ");
				blobSql.append(columnName);
				blobSql.append(" = ? where ");
				// Uses the template's key column, or SHEETID when StringTool finds it empty,
				// matching the fallback used elsewhere.
				blobSql.append(StringTool.isEmpty(pattern.getIndexTablePkCol()) ? "SHEETID" : pattern.getIndexTablePkCol());
				blobSql.append(" = '");
				blobSql.append(form.getId());
				blobSql.append("'");
				sqlList.add(blobSql.toString());

				// The string is encoded as GBK, and its byte count rather than its character count
				// is recorded; for example, two Chinese characters give 4 bytes. A null image
				// value throws NullPointerException here.
				byte[] columnValueArr = columnValue.getBytes("GBK");
				ByteArrayInputStream is = new ByteArrayInputStream(columnValueArr);
				inputStreamList.add(is);
				lenList.add(new Integer(columnValueArr.length));
			}
		}
	}

	/**
	 * 删除文本控件sql
	 * 
	 * @param form
	 * @return String
	 */
	public String deleteFormText(FormInstance form) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		Form pattern = form.getPattern();
		// Deletes every text row of the sheet from the template's text table.
		String tableName = pattern.getDataUserName()  + pattern.getTextTable();
		sql.append(tableName);
		sql.append(" WHERE SHEETID='");
		sql.append(form.getId());
		sql.append("'");

		return sql.toString();
	}

	/**
	 * 获取表单是否被打开sql
	 */
	public String getOpener(Form pattern, int formId) {
		String pkColumn = pattern.getIndexTablePkCol();
		if (pkColumn == null || pkColumn.equals("")) {
			pkColumn = "SHEETID";
		}

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT OPENER,OPENERID,LASTOPENTIME FROM ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getIndexTable());
		sql.append(" WHERE ");
		sql.append(pkColumn);
		sql.append("='");
		// formId is an int here, but it is still written inside quotes like the string ids
		// elsewhere.
		sql.append(formId);
		sql.append("'");

		return sql.toString();
	}

	/**
	 * 更新打开者
	 * 
	 * @param form
	 * @param isOpen
	 * @return
	 */
	public String[] updateOpener(FormInstance form, boolean isOpen) {
		// Slot 0 updates the template's index table and stays null when the template's cell index
		// has no OPENERID column. Slot 1 always updates JXD7_PM_INDEX.
		String[] sqls = new String[2];
		Form pattern = form.getPattern();
		TreeMap cellIndex = pattern.getCellIndex();
		StringBuffer sql = new StringBuffer();

		if (cellIndex != null && cellIndex.containsKey("OPENERID")) {
			String pkColumn = pattern.getIndexTablePkCol();
			if (pkColumn == null || pkColumn.equals("")) {
				pkColumn = "SHEETID";
			}

			sql.append("UPDATE ");
			sql.append(pattern.getDataUserName()).append(pattern.getIndexTable());

			// Opening writes the current user's name and id with the current time, so a current
			// user must exist.
			if (isOpen) {
				sql.append(" SET OPENER='");
				sql.append(User.getCurrentUser().getName());
				sql.append("',OPENERID='");
				sql.append(User.getCurrentUser().getId());
				sql.append("', LASTOPENTIME='").append(DateTool.getNow());
				sql.append("'");
			} else {
				// Closing clears OPENER and OPENERID in the template table but leaves
				// LASTOPENTIME; the JXD7_PM_INDEX statement below also clears LASTOPENTIME.
				sql.append(" SET OPENER=''");
				sql.append(",OPENERID=''");
			}

			sql.append(" WHERE ");
			sql.append(pkColumn);
			sql.append("='");
			sql.append(form.getId());
			sql.append("'");

			sqls[0] = sql.toString();
		}

		// 更新流程索引表（工程）
		sql.setLength(0);
		// The buffer is reused after clearing, which is safe because the first statement has
		// already been copied into sqls[0].
		sql.append("UPDATE ").append("[S].").append("JXD7_PM_INDEX SET ");

		if (isOpen) {
			sql.append("OPENER='").append(User.getCurrentUser().getName()).append("'");
			sql.append(",OPENERID='").append(User.getCurrentUser().getId()).append("'");
			sql.append(", LASTOPENTIME='").append(DateTool.getNow()).append("'");
		} else {
			sql.append("OPENER='',OPENERID='', LASTOPENTIME=''");
		}

		sql.append(" WHERE SHEETID='").append(form.getId()).append("'");

		sqls[1] = sql.toString();

		return sqls;
	}

	/**
	 * 获取表单排序信息sql
	 * 
	 * @param dataUserName
	 * @param tablename
	 * @return String
	 */
	public String getSheetOrderSql(String dataUserName, String tablename) {
		StringBuffer sql = new StringBuffer();
		// The new order is MAX plus one. On an empty table MAX is NULL in SQL, so NEWORDER comes
		// back NULL.
		sql.append("select MAX(SHEETORDER)+1 as NEWORDER from ");
		sql.append(dataUserName).append(tablename);
		return sql.toString();
	}

	/**
	 * 根据paraID获取表单Value值
	 * 
	 * @param dataUserName
	 * @param tableName
	 * @param sheetID
	 * @param paraID
	 * @return String
	 */
	public String getSheetParaValueSql(String dataUserName, String tableName, String sheetID, int paraID) {
		StringBuffer sql = new StringBuffer();
		sql.append("select PARAMETERVALUE from ");
		sql.append(dataUserName).append(tableName);
		sql.append(" where SHEETID = '").append(sheetID).append("' ");
		// paraID is written as a bare number, without quotes.
		sql.append(" and PARAMETERID =").append(String.valueOf(paraID));
		return sql.toString();
	}

	/**
	 * 取得表单对应数据存放的表
	 * 
	 * @return String
	 */
	public String getTableOfForm() {
		StringBuffer sb = new StringBuffer(512);
		// Lists the table name, data source and data user for every template, in the column order
		// that updateOpener(String[]) reads by index.
		sb.append("SELECT TABLENAME,DATASOURCENAME,DATAUSERNAME FROM [S].JXD7_PM_PATTERN");
		return sb.toString();
	}

	/**
	 * 根据patternId获取完整的模板信息
	 * 
	 * @param patternid
	 * @return String
	 */
	public String getPatternById(String patternid) {
		StringBuffer sb = new StringBuffer(512);
		sb.append("SELECT * FROM [S].JXD7_PM_PATTERN WHERE PATTERNID='").append(patternid).append("'");
		return sb.toString();
	}

	/**
	 * 更新所有表单OPENERID和OPENER的值
	 * 
	 * @param tableInfo
	 * @return String
	 */
	public String updateOpener(String[] tableInfo) {
		// tableInfo[0] is the table name and tableInfo[2] the data user prefix, following
		// getTableOfForm's column order; [1] is not read. A null array or an empty table name
		// returns an empty string.
		if (tableInfo == null || tableInfo[0] == null || tableInfo[0].length() <= 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer(512);
		// Clears OPENER, OPENERID and LASTOPENTIME on every row where either opener field is set,
		// which releases every recorded opener of the table at once.
		sb.append("UPDATE ").append(tableInfo[2]).append(tableInfo[0])
				.append(" SET OPENERID='',OPENER='',LASTOPENTIME='' WHERE (OPENERID IS NOT NULL or OPENERID<>'') OR (OPENER IS NOT NULL or OPENER<>'')");

		return sb.toString();
	}

	public String getHistorySql(String tablename, String hsheetid) {
		// Lists a sheet's history rows by hsheetid, newest edit first. tablename is used as given,
		// with no prefix added.
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(tablename).append(" where hsheetid='");
		sb.append(hsheetid).append("' order by edittime desc");
		return sb.toString();
	}

	public String setHistoryReleaseSql(String tablename, String sheetid) {
		// Marks the history row of the given sheet with ISRELEASE=1.
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(tablename).append(" set ISRELEASE=1 where sheetid='");
		sb.append(sheetid).append("'");
		return sb.toString();
	}

	/**
	 * 删除历史索引数据sql
	 * 
	 * @param form
	 * @return String
	 */
	public String deleteFormHistoryIndex(FormInstance form) {
		// Deletes from the history table using the index table's key-column fallback, not the
		// fixed SHEETID that getHistoryIndex reads by.
		String pkColumn = form.getPattern().getIndexTablePkCol();
		if (pkColumn == null || pkColumn.equals("")) {
			pkColumn = "SHEETID";
		}

		Form pattern = form.getPattern();
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getHistoryTable());
		sql.append(" WHERE ");
		sql.append(pkColumn);
		sql.append("='");
		sql.append(form.getId());
		sql.append("'");

		return sql.toString();
	}

	/**
	 * 保存历史索引内容sql
	 * 
	 * @param form
	 * @param list
	 */
	public void saveFormHistoryIndex(FormInstance form, List list) throws Exception {
		// 插入内容Sql
		StringBuffer sql = new StringBuffer(512);
		// Same layout and trimming as saveFormIndex, but driven by the template's history index
		// and the instance's history values. Each column name is also printed to standard output.
		StringBuffer sqlColumnValue = new StringBuffer(256);
		Form pattern = form.getPattern();
		String dbUser = pattern.getDataUserName();
		sql.append("INSERT INTO ");
		sql.append(dbUser);
		sql.append(pattern.getHistoryTable());
		sql.append("(");

		// 索引数据,不包括象图片控件
		TreeMap indexType = pattern.getHistoryIndex();
		String columnName, columnType, columnValue;
		Iterator it = form.getHistoryindex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			columnName = (String) entry.getKey();
			System.out.println("columnName = "+columnName);
			columnValue = (String) entry.getValue();

			if (indexType.get(columnName) == null) {
				throw new Exception("未找到字段:" + columnName);
			}
			columnType = ((CellIndex) indexType.get(columnName)).type;
			if (columnType.equalsIgnoreCase("image")) {
				continue;
			}
			sql.append(columnName);
			sql.append(",");

			// 判断是否是数字型
			if (columnType.equalsIgnoreCase("INTEGER") || columnType.equalsIgnoreCase("int")
					|| columnType.equalsIgnoreCase("DECIMAL") || columnType.equalsIgnoreCase("float")
					|| columnType.equalsIgnoreCase("double") || columnType.equalsIgnoreCase("SMALLINT")
					|| columnType.equalsIgnoreCase("BIGINT")) {
				// Numeric values are written as given, without BigDecimal, and a blank or null
				// value is written as -1 rather than NULL.
				sqlColumnValue.append(",");
				if (columnValue != null && columnValue.trim().length() != 0) {
					sqlColumnValue.append(columnValue);
				} else {
					sqlColumnValue.append(-1);
				}
			} else {
				sqlColumnValue.append(",");
				sqlColumnValue.append("'");
				if (columnValue != null) {
					sqlColumnValue.append(DbOper.toDb(columnValue));
				}
				sqlColumnValue.append("'");
			}
		}

		if (sqlColumnValue.length() > 0) {
			// 组成完整的索引sql语句,删除最后一个逗号
			sql.setLength(sql.length() - 1);
			sql.append(") VALUES(");
			sql.append(sqlColumnValue.substring(1));
			sql.append(")");

			list.add(sql.toString());
		}
	}

	/**
	 * 更新历史内容sql
	 * 
	 * @param form
	 * @param list
	 */
	public void modifyFormHistoryIndex(FormInstance form, List list) {
		Form pattern = form.getPattern();
		// Keyed on SHEETID with no fallback, and matched against the instance's history sheet id
		// rather than its form id.
		String pkColumn = "SHEETID";
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getHistoryTable());
		sql.append(" SET ");

		// 索引数据,不包括象图片控件
		TreeMap indexType = pattern.getHistoryIndex();
		String columnName, columnType, columnValue;
		CellIndex cellIndex;
		Iterator it = form.getHistoryindex().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			columnName = (String) entry.getKey();
			columnValue = (String) entry.getValue();

			cellIndex = (CellIndex) indexType.get(columnName);
			if (cellIndex == null) {
				System.out.print("模板对应表缺少字段：");
				System.out.println(columnName);
				continue;
			}
			columnType = cellIndex.type;
			if (columnType.equalsIgnoreCase("image")) {
				continue;
			}
			sql.append(columnName);
			sql.append("=");

			// 判断是否是数字型
			if (columnType.equalsIgnoreCase("INTEGER") || columnType.equalsIgnoreCase("int")
					|| columnType.equalsIgnoreCase("DECIMAL") || columnType.equalsIgnoreCase("float")
					|| columnType.equalsIgnoreCase("double") || columnType.equalsIgnoreCase("SMALLINT")
					|| columnType.equalsIgnoreCase("BIGINT")) {
				// Numeric values go in as given, and null or an empty string becomes NULL.
				if (columnValue == null || columnValue.length() == 0) {
					sql.append("NULL");
				} else {
					sql.append(columnValue);
				}
			} else {
				sql.append("'");
				if (columnValue != null) {
					sql.append(DbOper.toDb(columnValue));
				}
				sql.append("'");
			}
			sql.append(",");
		}

		// 组成完整的索引sql语句,删除最后一个逗号
		sql.setLength(sql.length() - 1);

		sql.append(" WHERE ");
		sql.append(pkColumn);
		sql.append("='");
		sql.append(form.getHistorysheetid());
		sql.append("'");

		list.add(sql.toString());
	}

	// 取得单个表单所有的历史文本信息
	public String getHisttroyText(String sheetid, String tablename) {
		// Joins the _H and _HTXT tables derived from tablename under [S]. with the pattern cells,
		// so each history text row comes with the cell's text-field and value-field names.
		StringBuffer sb = new StringBuffer(512);
		sb.append("SELECT HT.SHEETID,HT.CELLID,HT.CELLVALUE,HT.CELLTEXT,PC.TEXTFIELD,PC.VALUEFIELD FROM [S].");
		sb.append(tablename).append("_H H,[S].").append(tablename)
				.append("_HTXT HT,[S].JXD7_PM_PATTERNCELL PC WHERE H.SHEETID='");
		sb.append(sheetid).append("' AND PC.PATTERNID = H.PATTERNID AND HT.CELLID=PC.CELLID AND HT.SHEETID=H.SHEETID");
		return sb.toString();
	}

	// 通过单元格id获得该单元格所有的历史文本信息
	public String getCellHistoryByCellIdSql(String sheetid1, String sheetid2, String cellid, String tablename) {
		// Returns one cell's history between two edits: rows whose EDITTIME lies from the edit
		// time of sheetid2 through that of sheetid1, inclusive, oldest first. Each subquery must
		// return exactly one row.
		StringBuffer sb = new StringBuffer(512);
		sb.append(
				"SELECT Z.EDITTIME,Z.EDITUSER,Z.EDITUSERID,T.CELLTEXT,T.CELLVALUE,T.CELLID,P.TEXTFIELD,P.VALUEFIELD FROM ");
		sb.append(tablename).append("_H Z, ").append(tablename).append("_HTXT T, JXD7_PM_PATTERNCELL P ");
		sb.append("WHERE T.SHEETID = Z.SHEETID AND P.PATTERNID = Z.PATTERNID AND T.CELLID=P.CELLID  ");
		sb.append("AND P.CELLID=").append(cellid).append(" AND Z.EDITTIME >= (SELECT EDITTIME FROM ");
		sb.append(tablename).append("_H  ").append("WHERE SHEETID ='").append(sheetid2);
		sb.append("') AND Z.EDITTIME <= (SELECT EDITTIME FROM  ");
		sb.append(tablename).append("_H WHERE SHEETID ='").append(sheetid1).append("') ORDER BY Z.EDITTIME ");
		return sb.toString();
	}

	// 通过表单字段id获得该文本所有的历史文本信息
	public String getCellHistoryByFieldIdSql(String sheetid1, String sheetid2, String fieldid, String tablename) {
		// The same range query as getCellHistoryByCellIdSql, except the cell is chosen by its
		// quoted TEXTFIELD name instead of a numeric CELLID.
		StringBuffer sb = new StringBuffer(512);
		sb.append(
				"SELECT Z.EDITTIME,Z.EDITUSER,Z.EDITUSERID,T.CELLTEXT,T.CELLVALUE,T.CELLID,P.TEXTFIELD,P.VALUEFIELD FROM ");
		sb.append(tablename).append("_H Z, ").append(tablename).append("_HTXT T, JXD7_PM_PATTERNCELL P ");
		sb.append("WHERE T.SHEETID = Z.SHEETID AND P.PATTERNID = Z.PATTERNID AND T.CELLID=P.CELLID  ");
		sb.append("AND P.TEXTFIELD='").append(fieldid).append("' AND Z.EDITTIME >= (SELECT EDITTIME FROM ");
		sb.append(tablename).append("_H  ").append("WHERE SHEETID ='").append(sheetid2);
		sb.append("') AND Z.EDITTIME <= (SELECT EDITTIME FROM  ");
		sb.append(tablename).append("_H WHERE SHEETID ='").append(sheetid1).append("') ORDER BY Z.EDITTIME ");
		return sb.toString();
	}

	/**
	 * 上传控件文件更新sql
	 * 
	 * @param form
	 * @return String
	 */
	public String getUpdateFileDelTypeSql(FormInstance form) {
		// Collects the value of each upload or image-upload cell as a quoted, escaped id; for
		// example, values 7 and 9 give '7','9' once the trailing comma is cut.
		String ids = "";
		StringBuffer sb = new StringBuffer(512);
		FormCell[] cells = form.getCell();

		for (int i = 0; i < cells.length; i++) {
			if ((cells[i] instanceof UploadIns) || (cells[i] instanceof UploadImgIns)) {
				// The value is converted with String.valueOf, so a null cell value becomes 'null'
				// in the list.
				ids += "'" + StringTool.escapeSql(String.valueOf(cells[i].getValue())) + "',";
			}
		}

		// With no upload cells, the method returns an empty string instead of a statement.
		if (ids.length() > 0) {
			ids = ids.substring(0, (ids.length() - 1));
			// For the listed file ids, NEEDDEL is set to an empty string.
			sb.append("UPDATE JXD7_PM_FILE SET NEEDDEL = '");
			sb.append("");
			sb.append("' WHERE ID IN (").append(ids).append(")");
		}

		return sb.toString();
	}
}
