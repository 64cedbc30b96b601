/*
 * Reads and writes the stored data of a form instance: its index row, cell text, parameter values,
 * history snapshots and opener marker. SQL text comes from a FormDataSql helper fetched per data
 * source, and DbOper runs it. Most save paths first collect statements into one List, then execute
 * it in a single call. modifyFormText, modifyFormCell, modifyFormParaData, UpdateFormHistoryText
 * and the helper's index methods all append to that list, so its order is the order the database
 * sees. Loaders push their results back onto the FormInstance or its cell array. Instance metadata
 * and pattern lookups use the defaultds data source, while index and text rows use the pattern's
 * own data source.
 */
package com.dormetia.pms.platform.form.dao;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.FormInstanceBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.FormParameterData;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.form.service.PatternParameter;
import com.dormetia.pms.platform.form.service.cell.DynamicCell;
import com.dormetia.pms.platform.form.service.minicell.MiniCell;
import com.dormetia.pms.platform.form.sql.FormDataSql;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.table.service.EditGrid;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Has no instance fields; each method works from its arguments, the static logger and a freshly
 * fetched SQL helper.
 */
public class FormInstanceDao {

	/**
	 * Shared by all methods; errors are logged here and, where a StringBuffer is passed, also
	 * appended to it for the caller.
	 */
	private static Logger daoLogger = Logger.getLogger("FormDataDao");

	/**
	 * Looks up the FormDataSql that builds SQL text for the named data source. Each method fetches
	 * it again rather than caching it, and passes the same name to DbOper, so the SQL text and the
	 * connection belong to the same source.
	 */
	private static FormDataSql getSqlHelper(String m_dataSourceName) {
		return (FormDataSql) BeanFactory.getSqlInstance(FormInstanceDao.class,
				"FormDataSql", m_dataSourceName);
	}


	/**
	 * Only collects SQL: each DynamicCell in the pattern appends its own delete statements for
	 * this instance to sqlList, other cell kinds add nothing, and nothing is executed here. The
	 * result is false in every case, so it carries no success information.
	 */
	public boolean deleteInstance(Form form, String formInstanceId, List sqlList) {
		ICell[] patternCell = form.getCells();
		for (int cellId = 0; cellId < patternCell.length; cellId++) {
			if (patternCell[cellId] instanceof DynamicCell) {
				DynamicCell dCell = (DynamicCell) patternCell[cellId];
				dCell.deleteInstance(formInstanceId, sqlList);
			} else {
				if (patternCell[cellId] instanceof ICell)
					continue;
			}
		}
		return false;
	}

	/**
	 * Loads the single index row of an instance into a map from column name to string. Integer
	 * columns go through getInt, so a SQL NULL becomes "0". Image columns are read as bytes and
	 * decoded as GBK text, float columns become plain decimal strings, and the rest use getString
	 * and may be null. A missing row for a real id (not null, empty or "-1") throws
	 * RuntimeException, which the SQLException handler below does not catch; a null, empty or "-1"
	 * id gives an empty map.
	 */
	public TreeMap getFormIndex(Form pattern, String formId, StringBuffer error) {
		TreeMap index = new TreeMap();
		String sql = getSqlHelper(pattern.getDataSourceName()).getFormIndex(
				pattern, formId);
		try {
			javax.sql.RowSet rs = DbOper.executeQuery(
					pattern.getDataSourceName(), sql);
			// Only the first row is read.
			if (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					String key = rs.getMetaData().getColumnName(i);
					String columnType = rs.getMetaData().getColumnTypeName(i);
					if (columnType.equalsIgnoreCase("int")
							|| columnType.equalsIgnoreCase("INTEGER")) {
						index.put(key, String.valueOf(rs.getInt(i)));
					} else if(columnType.equalsIgnoreCase("image")){
						try{
							// The stream is copied 4096 bytes at a time until read returns -1. A
							// failure is logged and only this column is left out of the map; the
							// loop goes on with the other columns.
							InputStream is=rs.getBinaryStream(i);
							ByteArrayOutputStream outStream=new ByteArrayOutputStream();
							byte[] data = new byte[4096];
							int count = -1;
							while((count = is.read(data,0,4096)) != -1)
								outStream.write(data, 0, count);
							data = null;
							String fieldValue =new String(outStream.toByteArray(), "GBK");
							index.put(key, fieldValue);
						}catch(Exception e){
							daoLogger.error("读取表单blob字段失败!");
							if(error != null) error.append("读取表单blob字段失败！\n");
							e.printStackTrace();
						}
					}else if (columnType.equalsIgnoreCase("float")) {
						BigDecimal num = rs.getBigDecimal(i);
						// A negative scale means exponent form, e.g. 1.2E+3 has scale -2;
						// setScale(0) makes toString print "1200" instead of "1.2E+3". A null
						// column is stored as a null value.
						if(num!=null && num.scale()<0) num = num.setScale(0);
						index.put(key, (num == null ? num : num.toString()));
					} else {
						index.put(key, rs.getString(i));
					}
				}
			} else if ((formId != null) && formId.length() != 0
					&& !formId.equals("-1")) {
				throw new RuntimeException("无法获取当前记录，或没有当前记录的权限。");
			}
		} catch (SQLException e) {
			daoLogger.error("读取表单索引表失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
			if(error != null) error.append("读取表单索引表失败！\n");
		}
		return index;
	}

	/**
	 * Reads the history index row by the same rules as getFormIndex, with two differences. Only
	 * columns whose name is a key of pattern.getCellIndex() are kept, and float columns have no
	 * special case, so they come back through getString. A missing row returns an empty map
	 * without throwing.
	 */
	public TreeMap getHistoryIndex(Form pattern, String formId,
			StringBuffer error) {
		TreeMap index = new TreeMap();
		TreeMap indexType = pattern.getCellIndex();
		String sql = getSqlHelper(pattern.getDataSourceName()).getHistoryIndex(
				pattern, formId);
		try {
			javax.sql.RowSet rs = DbOper.executeQuery(
					pattern.getDataSourceName(), sql);
			if (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					String key = rs.getMetaData().getColumnName(i);
					if (indexType.get(key) == null)
						continue;
					String columnType = rs.getMetaData().getColumnTypeName(i);
					if (columnType.equalsIgnoreCase("int")
							|| columnType.equalsIgnoreCase("INTEGER")) {
						index.put(key, String.valueOf(rs.getInt(i)));
					} else if(columnType.equalsIgnoreCase("image")){
						try{
							InputStream is=rs.getBinaryStream(i);
							ByteArrayOutputStream outStream=new ByteArrayOutputStream();
							byte[] data = new byte[4096];
							int count = -1;
							while((count = is.read(data,0,4096)) != -1)
								outStream.write(data, 0, count);
							data = null;
							String fieldValue =new String(outStream.toByteArray(), "GBK");
							index.put(key, fieldValue);
						}catch(Exception e){
							daoLogger.error("读取表单blob字段失败!");
							if(error != null) error.append("读取表单blob字段失败！\n");
							e.printStackTrace();
						}
					}else{
						index.put(key, rs.getString(i));
					}
				}
			}
		} catch (SQLException e) {
			daoLogger.error("读取表单索引表失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
			if(error != null) error.append("读取表单索引表失败！\n");
		}
		return index;
	}

	/**
	 * Reads instance metadata from defaultds, not from the pattern's data source. A fresh bean is
	 * always returned; with no matching row or a failed query its fields stay at their defaults.
	 * DATASTATUSID and SHOWORDER must hold integer text, because Integer.parseInt throws
	 * NumberFormatException for null or non-numeric values and that is not caught here.
	 */
	public FormInstanceBean getFormInstanceBean(String formInstanceId) {
		FormInstanceBean formInstanceBean = new FormInstanceBean();
		String sql = getSqlHelper("defaultds")
				.getFormInstanceBeanSql(formInstanceId);
		try {
			javax.sql.RowSet rs = DbOper.executeQuery("defaultds", sql);

			if (rs.next()) {
				formInstanceBean.setPatternId(rs.getString("PATTERNID"));
				formInstanceBean.setOpener(rs.getString("OPENER"));
				formInstanceBean.setOpenerid(rs.getString("OPENERID"));
				formInstanceBean.setCreateuser(rs.getString("CREATEUSER"));
				formInstanceBean.setCreateuserid(rs.getString("CREATEUSERID"));
				formInstanceBean.setCreatedept(rs.getString("CREATEDEPT"));
				formInstanceBean.setCreatedeptid(rs.getString("CREATEDEPTID"));
				formInstanceBean.setCreateorg(rs.getString("CREATEORG"));
				formInstanceBean.setCreateorgid(rs.getString("CREATEORGID"));
				formInstanceBean.setCreatedate(DateTool.parseCal(rs
						.getString("CREATEDATE")));
				formInstanceBean.setLastopentime(DateTool.parseCal(rs
						.getString("LASTOPENTIME")));
				formInstanceBean.setDataStatusId(DataStatus.getInstance(Integer
						.parseInt(rs.getString("DATASTATUSID"))));
				formInstanceBean.setShowOrder(Integer.parseInt(rs
						.getString("SHOWORDER")));
				formInstanceBean.setFlowid(rs.getString("FLOWID"));
				formInstanceBean.setFlownodeid(rs.getString("FLOWNODEID"));
				formInstanceBean.setFlownodename(rs.getString("FLOWNODENAME"));
				formInstanceBean.setFlowobjectid(rs.getString("FLOWOBJECTID"));
				formInstanceBean.setLastsavetime(DateTool.parseCal(rs
						.getString("LASTSAVETIME")));
				// The saver fields are filled from the EDITUSER and EDITUSERID columns.
				formInstanceBean.setSaver(rs.getString("EDITUSER"));
				formInstanceBean.setSaverid(rs.getString("EDITUSERID"));
				formInstanceBean.setSheetId(rs.getString("SHEETID"));
				formInstanceBean.setSheetName(rs.getString("SHEETNAME"));
				formInstanceBean
						.setSheetstatusid(rs.getString("SHEETSTATUSID"));
				formInstanceBean
						.setSheetstatusname(rs.getString("SHEETSTATUSNAME"));
			}
		} catch (SQLException e) {
			daoLogger.error("读取表单索引失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
		}
		return formInstanceBean;
	}

	/**
	 * Overload with no error buffer; errors are then only logged.
	 */
	public TreeMap getFormIndex(FormInstance form) {
		return getFormIndex(form, null);
	}

	/**
	 * Stores the loaded map on the instance through setIndex and returns what getIndex gives back,
	 * so the form carries the index after this call.
	 */
	public TreeMap getFormIndex(FormInstance form, StringBuffer error) {
		form.setIndex(getFormIndex(form.getPattern(), form.getId(), error));
		return form.getIndex();
	}

	/**
	 * Replaces the instance's index with the history index, so after this call getIndex returns
	 * history data rather than the live row.
	 */
	public TreeMap getHistoryIndex(FormInstance form, StringBuffer error) {
		form.setIndex(getHistoryIndex(form.getPattern(), form.getId(), error));
		return form.getIndex();
	}

	public java.util.List getFormParameter(FormInstance form) {
		return getFormParameter(form, null);
	}

	/**
	 * Returns null, not an empty list, in three cases: the pattern has no parameters, no rows come
	 * back, or the query fails. Each row becomes a FormParameterData whose source data source and
	 * user are this pattern's. Its type and configured value are copied from the pattern parameter
	 * with the same id; a row matching none keeps FormParameterData's own defaults.
	 */
	public java.util.List getFormParameter(FormInstance form, StringBuffer error) {
		java.util.List listResult = new ArrayList();
		Form pattern = form.getPattern();
		if (!pattern.isHasParameter())
			return null;
		PatternParameter[] patternParas = pattern.getParameters();
		String sql = getSqlHelper(pattern.getDataSourceName())
				.getFormParameter(form);
		try {
			String dataSourceName = pattern.getDataSourceName();
			String dataUserName = pattern.getDataUserName();
			javax.sql.RowSet rs = DbOper.executeQuery(dataSourceName, sql);
			while (rs.next()) {
				int nParaID = rs.getInt("PARAMETERID");
				FormParameterData dataItem = new FormParameterData(nParaID);
				dataItem.setObjValue(rs.getString("PARAMETERVALUE"));
				dataItem.setObjSrcSheetID(rs.getString("SRCSHEETID"));
				dataItem.setObjSrcTableName(rs.getString("SRCTABLENAME"));
				dataItem.setObjSrcSheetDataSourceName(dataSourceName);
				dataItem.setObjSrcSheetDataUserName(dataUserName);
				dataItem.setObjSrcParaID(rs.getInt("SRCPARAMETERID"));
				// Linear search; the first non-null pattern parameter with a matching id wins.
				for (int i = 0; i < patternParas.length; i++) {
					if ((patternParas[i] != null)
							&& (patternParas[i].getParaID() == nParaID)) {
						dataItem.setParaType(patternParas[i].getParaType());
						dataItem.setParaValue(patternParas[i].getParaValue());
						break;
					}
				}
				listResult.add(dataItem);
			}
		} catch (SQLException e) {
			daoLogger.error("读取表单内容表失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
			if(error != null) error.append("读取表单内容表失败,错误为:" + e.getMessage());
		}
		if (listResult.size() <= 0)
			listResult = null;
		return listResult;
	}

	public FormCell[] getFormText(FormInstance form) {
		return getFormText(form, null);
	}

	/**
	 * Fills cells with saved text and value; list forms and patterns without a text table return
	 * the array untouched and run no query. Writes go into the array that form.getCell() returned,
	 * and that same array is returned. Each CELLID is used directly as an array index, so it must
	 * lie between 0 and the array length minus one; rows with -1 are skipped.
	 */
	public FormCell[] getFormText(FormInstance form, StringBuffer error) {
		FormCell[] text = form.getCell();
		Form pattern = form.getPattern();
		int patternType = pattern.getPatternType();
		if (patternType == Form.LISTFORM
				|| !pattern.isHasText())
			return text;
		String sql = getSqlHelper(pattern.getDataSourceName())
				.getFormText(form);
		try {
			javax.sql.RowSet rs = DbOper.executeQuery(
					pattern.getDataSourceName(), sql);
			while (rs.next()) {
				int cellId = rs.getInt("CELLID");
				if (cellId == -1)
					continue;
				// The first row for a cell creates the FormCell; later rows with the same cell id
				// are passed to addText and addValue, which rebuilds content stored across several
				// rows. Either way the cell is marked SAVED so it is not seen as a pending change.
				if (text[cellId] == null) {
					text[cellId] = new FormCell(cellId, rs
							.getString("CELLTEXT"), rs.getString("CELLVALUE"));
					text[cellId].setModify(DataModify.SAVED);
				} else {
					text[cellId].addText(rs.getString("CELLTEXT"));
					text[cellId].addValue(rs.getString("CELLVALUE"));
					text[cellId].setModify(DataModify.SAVED);
				}
			}
		} catch (SQLException e) {
			daoLogger.error("读取表单内容表失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
			if(error != null) error.append("读取表单内容表失败,错误为:" + e.getMessage());
		}
		return text;
	}

	/**
	 * Loads history text the same way as getFormText, but reads the history text table and is
	 * gated by isHasHistoryText. Every returned CELLID, including -1, is used as an index here, so
	 * each must lie within the cell array.
	 */
	public FormCell[] getHistoryText(FormInstance form, StringBuffer error) {
		FormCell[] text = form.getCell();
		Form pattern = form.getPattern();
		int patternType = pattern.getPatternType();
		if (patternType == Form.LISTFORM
				|| !pattern.isHasHistoryText())
			return text;
		String sql = getSqlHelper(pattern.getDataSourceName()).getHistoryText(
				form);
		try {
			javax.sql.RowSet rs = DbOper.executeQuery(
					pattern.getDataSourceName(), sql);
			while (rs.next()) {
				int cellId = rs.getInt("CELLID");
				if (text[cellId] == null) {
					text[cellId] = new FormCell(cellId, rs
							.getString("CELLTEXT"), rs.getString("CELLVALUE"));
					text[cellId].setModify(DataModify.SAVED);
				} else {
					text[cellId].addText(rs.getString("CELLTEXT"));
					text[cellId].addValue(rs.getString("CELLVALUE"));
					text[cellId].setModify(DataModify.SAVED);
				}
			}
		} catch (SQLException e) {
			daoLogger.error("读取表单内容表失败,错误为:" + e.getMessage() + "\nsql为：" + sql);
			if(error != null) error.append("读取表单内容表失败,错误为:" + e.getMessage());
		}
		return text;
	}

	/**
	 * Fetches one parameter value stored by another sheet, using the source table, sheet id and
	 * parameter id recorded on paraData. Returns "" when paraData is null, has no source table,
	 * finds no row or hits an SQL error; a row whose PARAMETERVALUE is NULL yields null.
	 */
	public String getParaValueFromOtherSheet(FormParameterData paraData) {
		String strValue = "";
		if (paraData == null
				|| StringTool.isEmpty(paraData.getObjSrcTableName()))
			return strValue;
		String sql = getSqlHelper(paraData.getObjSrcSheetDataSourceName())
				.getSheetParaValueSql(paraData.getObjSrcSheetDataUserName(),
						paraData.getObjSrcTableName(),
						paraData.getObjSrcSheetID(),
						paraData.getObjSrcParaID());
		try {
			javax.sql.RowSet rs = DbOper.executeQuery(paraData
					.getObjSrcSheetDataSourceName(), sql);
			if (rs.next()) {
				strValue = rs.getString("PARAMETERVALUE");
			}
		} catch (SQLException e) {
			daoLogger.error("获取表单参数值失败,错误为:" + e.getMessage() + "\nsql为："
					+ sql);
		}
		return strValue;
	}

	/**
	 * Returns the NEWORDER value from the helper's query as a string, or "-1" when no row comes
	 * back or the query fails, so "-1" marks that no order was obtained.
	 */
	public String getSheetOrder(String dataSourceName, String dataUserName,
			String tablename) {
		String sql = getSqlHelper(dataSourceName).getSheetOrderSql(
				dataUserName, tablename);
		int newSheetOrder = -1;
		try {
			javax.sql.RowSet rs = DbOper.executeQuery(dataSourceName, sql);
			if (rs.next()) {
				newSheetOrder = rs.getInt("NEWORDER");
			}
		} catch (SQLException e) {
			daoLogger.error("获取最大排序码失败,错误为:" + e.getMessage() + "\nsql为："
					+ sql);
		}
		return newSheetOrder + "";
	}

	/**
	 * Adds SQL that rewrites the parameter rows of the instance: one delete first, then one insert
	 * per parameter of a handled type, so in list order the inserts run after the delete. Each
	 * parameter's objValue is recomputed from its type before its insert is built. Parameters of
	 * an unknown type get no insert.
	 */
	public void modifyFormParaData(FormInstance form, java.util.List list) {
		Form pattern = form.getPattern();
		if (!pattern.isHasParameter())
			return;
		list.add(getSqlHelper(form.getPattern().getDataSourceName())
				.getPataDataDeleteSql(form));
		FormParameterData[] paraDatas = form.getParaData();
		FormParameterData dataItem;
		String strValue;
		TreeMap index;
		int cellID;
		int nCount = paraDatas.length;
		String strParaValue;
		String[] arrTemp;
		for (int i = 0; i < nCount; i++) {
			dataItem = paraDatas[i];
			if (dataItem == null)
				continue;
			int type = dataItem.getParaType();
			// Cell parameters hold "cellId.Text" or "cellId.Value"; the dot becomes a comma before
			// splitting, so "4.Text" gives ["4","Text"] and the text of cell 4 is used, while any
			// other second part selects the value. A value that does not split into exactly two
			// parts leaves objValue as it was. Cells that are neither DynamicCell nor MiniCell
			// give an empty string, and the id must be an integer within the cell arrays.
			if (type == SheetConstants.PARAMETER.TYPE_CELL) {
				strParaValue = dataItem.getParaValue();
				strParaValue = strParaValue.replace('.', ',');
				arrTemp = strParaValue.split(",");
				if (arrTemp.length == 2) {
					strValue = "";
					cellID = Integer.parseInt(arrTemp[0]);
					if (pattern.getCells()[cellID] instanceof DynamicCell
							|| pattern.getCells()[cellID] instanceof MiniCell) {
						if("Text".equals(arrTemp[1]))strValue = form.getCell()[cellID].getText();
						else strValue = form.getCell()[cellID].getValue();
					}
					dataItem.setObjValue(strValue);
				}
			} else if (type == SheetConstants.PARAMETER.TYPE_DEFCOL) {
				index = form.getIndex();
				if (index.get(dataItem.getParaValue()) == null) {
					dataItem.setObjValue("");
				} else {
					dataItem.setObjValue((String) index.get(dataItem
							.getParaValue()));
				}
			} else if (type == SheetConstants.PARAMETER.TYPE_OTHERSHEET) {
				// saved with the value it already holds
			} else if (type == SheetConstants.PARAMETER.TYPE_TEXT) {
				// Text parameters are saved as their configured value after
				// StringTool.replaceKeyWord has processed it.
				dataItem.setObjValue(StringTool.replaceKeyWord(dataItem
						.getParaValue()));
			} else if (type == SheetConstants.PARAMETER.TYPE_USERDEFINE) {
				// User-defined parameters are templates with [cellId.Text] or [cellId.Value]
				// placeholders. Splitting on "]" and cutting each piece after "[" isolates them:
				// "[3.Text]-[5.Value]" gives "3.Text" and "5.Value", and the result is cell 3's
				// text, a dash, then cell 5's value. A piece without two dot-separated parts, such
				// as literal text after the last placeholder, is left alone; placeholders for
				// other cell kinds become empty strings.
				String paraValue = dataItem.getParaValue();
				String objValue = dataItem.getParaValue();
				String[] paraGroupTemp = paraValue.split("]");
				for (int j = 0; j < paraGroupTemp.length; j++) {
					String paraTemp = paraGroupTemp[j];
					paraTemp = paraTemp.substring(paraTemp.indexOf("[") + 1);
					arrTemp = paraTemp.split("\\.");
					if (arrTemp.length == 2) {
						strValue = "";
						cellID = Integer.parseInt(arrTemp[0]);
						if (pattern.getCells()[cellID] instanceof DynamicCell
								|| pattern.getCells()[cellID] instanceof MiniCell) {
							if("Text".equals(arrTemp[1]))strValue = form.getCell()[cellID].getText();
							else strValue = form.getCell()[cellID].getValue();
						}
						// The placeholder is rebuilt as a regular expression with escaped brackets
						// so replaceAll substitutes each occurrence of it in the template.
						paraTemp = "\\[" + paraTemp + "\\]";
						objValue = objValue.replaceAll(paraTemp, strValue);
					}
				}
				dataItem.setObjValue(objValue);
			} else {
				continue;
			}
			
			// Reached for every handled type, including other-sheet parameters, which keep their
			// existing objValue.
			list.add(getSqlHelper(form.getPattern().getDataSourceName())
					.getPataDataInsertSql(form, dataItem));
		}
	}

	/**
	 * Appends the text-table SQL of each cell by delegating to its pattern cell: DynamicCell and
	 * MiniCell write their own statements, other cell kinds add nothing. It does nothing for list
	 * forms and patterns without a text table. Pattern cells are indexed with the instance's cell
	 * ids, so the pattern array must be at least as long as the instance's cell array.
	 */
	public void modifyFormText(FormInstance formInstance, java.util.List list) {
		Form pattern = formInstance.getPattern();
		int patternType = pattern.getPatternType();
		if (patternType == Form.LISTFORM
				|| !pattern.isHasText())
			return;

		FormCell[] formCell = formInstance.getCell();
		ICell[] patternCell = pattern.getCells();
		for (int cellId = 0; cellId < formCell.length; cellId++) {
			if (patternCell[cellId] instanceof DynamicCell) {
				((com.dormetia.pms.platform.form.service.cell.DynamicCell) patternCell[cellId])
						.save(formInstance, list);
			} else if (patternCell[cellId] instanceof MiniCell) {
				((com.dormetia.pms.platform.form.service.minicell.MiniCell) patternCell[cellId])
						.save(formInstance, list);
			}

		}
	}

	/**
	 * Appends SQL that rewrites the history text of each DynamicCell or MiniCell: a delete for the
	 * history sheet, then insert rows holding value and text in pieces numbered by SORTID. When
	 * Form.FOrmType is "0" the delete is limited to the current cell id; otherwise it covers the
	 * whole history sheet. List forms add nothing.
	 */
	public void UpdateFormHistoryText(FormInstance formInstance,
			java.util.List list) {
		Form pattern = formInstance.getPattern();
		int patternType = pattern.getPatternType();
		if (patternType == Form.LISTFORM)
			return;
		int cellId = 0;
		FormCell[] formCell = formInstance.getCell();
		ICell[] patternCell = pattern.getCells();
		for (; cellId < formCell.length; cellId++) {
			if ((patternCell[cellId] != null && patternCell[cellId] instanceof DynamicCell)
					|| patternCell[cellId] instanceof MiniCell) {
				try {
					StringBuffer sql = new StringBuffer(256);
					int sortIndex = 0;
					// The table name is the pattern's data user name directly followed by the
					// history text table name.
					String tableName = (new StringBuilder(String
							.valueOf(pattern.getDataUserName()))).append(
							pattern.getTextHistoryTable()).toString();
					sql.append("DELETE FROM ");
					sql.append(tableName);
					sql.append(" WHERE SHEETID='");
					sql.append(formInstance.getHistorysheetid());
					sql.append("'");

					if (Form.FOrmType.equals("0")) {
						sql.append(" AND CELLID=");
						sql.append(cellId);
					}
					list.add(sql.toString());
					if (formCell[cellId] != null) {
						String text = formCell[cellId].getText();
						String cellValue = formCell[cellId].getValue();
						// Null text or value is stored as an empty string so the length arithmetic
						// below can run.
						if (text == null)
							text = "";
						if (cellValue == null)
							cellValue = "";
						int valueLen = cellValue.length();
						int textLen = text.length();
						// text and value are stored in rows of 150 characters each
						for (sortIndex = 0; sortIndex * 150 <= valueLen || sortIndex * 150 <= textLen; sortIndex++) {
							// The buffer is reused; the delete was already copied into the list by
							// toString. Example: a 320-character value with 100-character text
							// gives three rows. SORTID 0 holds value 0-149 and all the text,
							// SORTID 1 holds value 150-299 and empty text, and SORTID 2 holds the
							// last 20 value characters. The loop stops at 3 because 450 exceeds
							// both lengths. Empty text and value still give one empty row, and a
							// length of exactly 150 adds a final empty row.
							sql.setLength(0);
							String curValue;
							// The three branches pick a full 150-character slice, the last partial
							// slice, or an empty string once this row index is past the end.
							if (valueLen > (sortIndex + 1) * 150) {
								curValue = cellValue.substring(sortIndex * 150, sortIndex * 150 + 150);
							} else if (valueLen <= (sortIndex + 1) * 150 && valueLen > sortIndex * 150) {
								curValue = cellValue.substring(sortIndex * 150);
							} else {
								curValue = "";
							}
							String curText;
							if (textLen > (sortIndex + 1) * 150) {
								curText = text.substring(sortIndex * 150, sortIndex * 150 + 150);
							} else if (textLen <= (sortIndex + 1) * 150 && textLen > sortIndex * 150) {
								curText = text.substring(sortIndex * 150);
							} else {
								curText = "";
							}
							sql.append("INSERT INTO ");
							sql.append(tableName);
							sql.append("(SHEETID,CELLID,SORTID,CELLVALUE,CELLTEXT) VALUES('");
							sql.append(formInstance.getHistorysheetid());
							sql.append("',");
							sql.append(cellId);
							sql.append(",");
							sql.append(sortIndex);
							sql.append(",'");
							sql.append(DbOper.toDb(curValue));
							sql.append("','");
							sql.append(DbOper.toDb(curText));
							sql.append("')");
							list.add(sql.toString());
						}
					} else {
						// Returns from the method rather than moving to the next cell, so a
						// matching cell without a FormCell ends the statement list at that point.
						return;
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Saves the whole instance. When isViewIndexTable is 1 or 2, the index goes through
	 * saveViewForm and only the text SQL is batched. Otherwise a new instance gets a delete plus
	 * insert for its index row and metadata row, an existing one gets updates, and text, cell and
	 * parameter SQL follow. An SQLException is logged, appended to error and rethrown.
	 */
	public void saveForm(FormInstance form, StringBuffer error) throws Exception {
		java.util.List sql = new ArrayList(64);
		int tableType=form.getPattern().isViewIndexTable();
		if(tableType==1||tableType==2){
			saveViewForm(form, error);
			// saveViewForm writes the index immediately, before the text SQL is built and
			// executed.
			modifyFormText(form, sql);
			try {
				DbOper.executeNonQuery(form.getPattern().getDataSourceName(),
						sql);
			} catch (SQLException e) {
				StringBuffer logError = new StringBuffer(256);
				logError.append("保存表单内容失败,错误为:");
				logError.append(e.getMessage());
				daoLogger.error(logError);
				if(error != null) error.append("保存表单内容失败,错误为:" + e.getMessage());
				throw e;
			}
		}else{
	
			java.util.List<String> formInstanceBeanSql = new ArrayList<String>();
	
			FormDataSql sqlHelper = getSqlHelper(form.getPattern()
					.getDataSourceName());
			// For a new instance each insert is queued after a delete of the same row, both for
			// the index row and for the metadata row.
			if (form.getModify().is(DataModify.NEW)) {
				sql.add(sqlHelper.deleteFormIndex(form));
				sqlHelper.saveFormIndex(form, sql);
	
				String tmp = sqlHelper.delFormInstanceBean(form
						.getFormInstanceBean());
				formInstanceBeanSql.add(tmp);
				tmp = sqlHelper.createFormInstanceBean(form
						.getFormInstanceBean());
				formInstanceBeanSql.add(tmp);
	
			} else {
				sqlHelper.modifyFormIndex(form, sql);
				String tmp = sqlHelper.modifyFormInstanceBean(form
						.getFormInstanceBean());
				formInstanceBeanSql.add(tmp);
			}
			// List order is index SQL, then text, cell and parameter SQL; the parameter part
			// starts with its own delete.
			modifyFormText(form, sql);
			modifyFormCell(form, sql);
			modifyFormParaData(form, sql);
	
			// Three separate executions in this order: metadata on defaultds, then the batched
			// list on the pattern's data source, then the helper's file deletion-type update.
			try {
				DbOper.executeNonQuery("defaultds", formInstanceBeanSql);
				DbOper.executeNonQuery(form.getPattern().getDataSourceName(),
						sql);
				DbOper.executeNonQuery(sqlHelper
						.getUpdateFileDelTypeSql(form));
			} catch (SQLException e) {
				StringBuffer logError = new StringBuffer(256);
				logError.append("保存表单内容失败,错误为:");
				logError.append(e.getMessage());
				daoLogger.error(logError);
				if(error != null) error.append("保存表单内容失败,错误为:" + e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Writes the history index and history text in one batch on the pattern's data source. When
	 * isNewHistory is true, an unreleased history row exists and is updated with
	 * modifyFormHistoryIndex; otherwise saveFormHistoryIndex is used. isNewHistory can throw for
	 * an already released history sheet, and that exception propagates before any SQL is built.
	 */
	public void saveHistory(FormInstance form, StringBuffer error) throws Exception {
		java.util.List sql = new ArrayList(64);
		FormDataSql sqlHelper = getSqlHelper(form.getPattern()
				.getDataSourceName());
		if (isNewHistory(form, form.getId())) {
			sqlHelper.modifyFormHistoryIndex(form, sql);
		} else {
			sqlHelper.saveFormHistoryIndex(form, sql);
		}
		UpdateFormHistoryText(form, sql);
		try {
			DbOper.executeNonQuery(form.getPattern().getDataSourceName(), sql);
		} catch (SQLException e) {
			StringBuffer logError = new StringBuffer(256);
			logError.append("保存表单内容失败,错误为:");
			logError.append(e.getMessage());
			daoLogger.error(logError);
			if(error != null) error.append("保存表单内容失败,错误为:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * saveFormIndexBlob fills three parallel lists: position i holds an update statement, the
	 * InputStream to bind and its length as an Integer. Each statement runs on its own through
	 * DbOper.updatePicture, so the three lists must keep the same length and order.
	 */
	public void saveFormBlob(FormInstance form) throws Exception {
		FormDataSql sqlHelper = getSqlHelper(form.getPattern()
				.getDataSourceName());
		java.util.List sqlList = new ArrayList();
		java.util.List inputStreamList = new ArrayList();
		java.util.List lenList = new ArrayList();
		sqlHelper.saveFormIndexBlob(form, sqlList, inputStreamList, lenList);
		for (int i = 0; i < sqlList.size(); i++) {
			DbOper.updatePicture(form.getPattern().getDataSourceName(), sqlList
					.get(i).toString(), (InputStream) inputStreamList.get(i),
					((Integer) (lenList.get(i))).intValue());
		}
	}

	/**
	 * Saves only the index row, choosing between new and modify the same way as saveForm. An
	 * SQLException is logged and appended to error but not rethrown, so callers see the failure
	 * only through the buffer or the log.
	 */
	public void saveIndex(FormInstance form, StringBuffer error) throws Exception {
		java.util.List sql = new ArrayList(64);
		if (form.getModify().is(DataModify.NEW)) {
			sql.add(getSqlHelper(form.getPattern().getDataSourceName()).deleteFormIndex(form));
			getSqlHelper(form.getPattern().getDataSourceName()).saveFormIndex(form, sql);
		} else {
			getSqlHelper(form.getPattern().getDataSourceName()).modifyFormIndex(form,
					sql);
		}
		try {
			DbOper.executeNonQuery(form.getPattern().getDataSourceName(), sql);
		} catch (SQLException e) {
			StringBuffer logError = new StringBuffer(256);
			logError.append("保存表单索引失败,错误为:");
			logError.append(e.getMessage());
			daoLogger.error(logError);
			if(error != null) error.append("保存表单索引失败,错误为:" + e.getMessage());
		}
	}

	/**
	 * Sets or clears the opener of an instance, and does nothing when the pattern has no index
	 * table. With two statements, the first runs on the pattern's data source and the second on
	 * defaultds; otherwise the whole array runs on defaultds. OPENER and OPENERID are set in
	 * memory only after the SQL succeeds: to the current user when opening, to empty strings when
	 * closing.
	 */
	public void updateOpener(FormInstance form, boolean isOpen) {
		String table = form.getPattern().getIndexTable();
		if (table == null || table.length() == 0)
			return;
		String[] sql = getSqlHelper(form.getPattern().getDataSourceName())
				.updateOpener(form, isOpen);
		try {
			if (sql.length > 1) {
				DbOper.executeNonQuery(form.getPattern().getDataSourceName(),
						sql[0]);
				DbOper.executeNonQuery("defaultds", sql[1]);
			} else {
				DbOper.executeNonQuery("defaultds", sql);
			}
			if (!isOpen) {
				form.initCell("OPENER", "");
				form.initCell("OPENERID", "");
			} else {
				form.initCell("OPENER", User.getCurrentUser().getName());
				form.initCell("OPENERID", User.getCurrentUser().getId());
			}
		} catch (SQLException e) {
			StringBuffer logError = new StringBuffer(256);
			logError.append("清空或者更新表单对象打开人失败,错误为:");
			logError.append(e.getMessage());
			logError.append("\nsql为：");
			logError.append("\n" + sql[0]);
			if (sql.length > 1)
				logError.append("\n" + sql[1]);
			daoLogger.error(logError);
		}
	}

	/**
	 * Saves the index through EditGrid, encoded as one JSON-like record, and leaves null values
	 * out. For a new form, index {A="1", B=null} becomes
	 * "{"type":"new","data":{"_c":"java.util.HashMap","A":"1"}}" with the outer quotes included.
	 * Values are appended as they are. When the index is empty or every value is null, nothing is
	 * saved and true is returned.
	 */
	public boolean saveViewForm(FormInstance formInstance, StringBuffer error) throws Exception{
		StringBuffer fieldData=new StringBuffer();
		StringBuffer data=new StringBuffer();
		Iterator it=formInstance.getIndex().entrySet().iterator();
		String columnName="";
		String columnValue="";
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry) it.next();
			columnName=(String)entry.getKey();
			columnValue=(String)entry.getValue();
			if(columnValue!=null){
				fieldData.append(",");
				fieldData.append("\"").append(columnName).append("\"");
				fieldData.append(":");
				fieldData.append("\"").append(columnValue).append("\"");
			}
		}
		if(fieldData.length()==0)return true;

		data.append("\"{");
		data.append("\"type\":");
		if (formInstance.getModify().is(DataModify.NEW)) {
			data.append("\"new\",");
		} else {
			data.append("\"modify\","); 
		}
		data.append("\"data\":");
		data.append("{\"_c\":\"java.util.HashMap\",");
		// Drops the comma written before the first field, which is why at least one field must
		// exist at this point.
		data.append(fieldData.substring(1));
		data.append("}");
		data.append("}\"");
		
		String[] dataList=new String[1];
		dataList[0]=data.toString();
		Form form=formInstance.getPattern();
		String tableName=form.getIndexTable();
		String dataSourceName=form.getDataSourceName();
		String dataUserName=form.getDataUserName();
		String kpCol=form.getIndexTablePkCol();
		// Writes to the pattern's index table on its data source, identifying the row by the index
		// table's primary key column.
		return EditGrid.saveEditGridData(dataSourceName,dataUserName,tableName,kpCol,1,dataList);
	}
	
	/**
	 * Lists form tables from defaultds as String[3] entries {TABLENAME, DATASOURCENAME,
	 * DATAUSERNAME}; updateOpener(List) reads this shape, using element 1 as the data source. On a
	 * failure it logs and returns the entries read so far.
	 */
	public ArrayList getTableOfForm() {
		ArrayList list = new ArrayList();

		String sql = getSqlHelper("defaultds").getTableOfForm();
		try {
			javax.sql.RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				String[] tableInfo = new String[3];
				tableInfo[0] = rs.getString("TABLENAME");
				tableInfo[1] = rs.getString("DATASOURCENAME");
				tableInfo[2] = rs.getString("DATAUSERNAME");
				list.add(tableInfo);
			}
		} catch (Exception exp) {
			daoLogger.error("清空所有表单实例的打开人信息失败");
			exp.printStackTrace();
		}
		return list;
	}

	/**
	 * Runs the helper's opener update for each table, on the data source named in element 1 of its
	 * entry. A failure on one table is logged and the loop continues with the next; a null list
	 * does nothing.
	 */
	public void updateOpener(java.util.List allTableInfo) {
		if (allTableInfo == null)
			return;
		for (int i = 0; i < allTableInfo.size(); i++) {
			String[] tableInfo = (String[]) allTableInfo.get(i);
			String sql = getSqlHelper(tableInfo[1]).updateOpener(tableInfo);
			try {
				DbOper.executeNonQuery(tableInfo[1], sql);
			} catch (Exception exp) {
				daoLogger.error("清空所有表单实例的打开人信息失败");
			}
		}
	}

	/**
	 * Compares the history text of two sheets and returns change maps with FIELDID, CELLID1,
	 * CELLID2 and TYPE. Rows are keyed by TEXTFIELD when non-empty, else by CELLID; rows with
	 * neither are ignored. Sheet 1 rows fill map1; a sheet 2 row that matches gives EDIT when it
	 * differs, one without a match gives ADD. Matched keys are removed, so whatever remains in
	 * map1 becomes DEL. On an exception, the changes collected so far are returned.
	 */
	public List getCompareInfo(String sheetid1, String sheetid2, String tablename) {
		String sql1 = getSqlHelper("defaultds").getHisttroyText(sheetid1,
				tablename);
		String sql2 = getSqlHelper("defaultds").getHisttroyText(sheetid2,
				tablename);
		javax.sql.RowSet rs1 = null;
		javax.sql.RowSet rs2 = null;
		Map map1 = new HashMap();
		List dlist = new ArrayList();
		try {
			rs1 = DbOper.executeQuery(sql1);
			while (rs1.next()) {
				Map rsmap = new HashMap();
				String field1 = rs1.getString("TEXTFIELD");
				String cellid1 = rs1.getString("CELLID");
				rsmap.put("FIELDID", field1);
				rsmap.put("CELLID", cellid1);
				rsmap.put("CELLTEXT", rs1.getString("CELLTEXT"));
				rsmap.put("CELLVALUE", rs1.getString("CELLVALUE"));
				// A later sheet 1 row with the same key replaces the earlier one, so only the last
				// row per key is compared.
				if (field1 != null && !field1.equals("")) {
					map1.put(field1, rsmap);
				} else if (cellid1 != null && !cellid1.equals("")) {
					map1.put(cellid1, rsmap);
				}
			}
			rs2 = DbOper.executeQuery(sql2);
			while (rs2.next()) {
				String field2 = rs2.getString("TEXTFIELD");
				String cellid2 = rs2.getString("CELLID");
				String celltext2 = rs2.getString("CELLTEXT");
				String cellvalue2 = rs2.getString("CELLVALUE");
				if (field2 != null && !field2.equals("")) {
					// Removing the match means a second sheet 2 row with the same key finds
					// nothing and is reported as ADD.
					Map prmap = (Map) map1.get(field2);
					if (prmap != null) {
						map1.remove(field2);
						String prcelltext = (String) prmap.get("CELLTEXT");
						String prcellvalue = (String) prmap.get("CELLVALUE");
						String prcellid = (String) prmap.get("CELLID");
						// Text is compared whenever sheet 2 has text; only when its text is null
						// is the value compared, and a null value then counts as unchanged. E.g.
						// sheet 1 text "a" against sheet 2 text "b" gives an EDIT entry carrying
						// both cell ids.
						if (celltext2 != null) {
							if (!celltext2.equals(prcelltext)) {
								Map dimap = new HashMap();
								dimap.put("FIELDID", field2);
								dimap.put("CELLID2", cellid2);
								dimap.put("CELLID1", prcellid);
								dimap.put("TYPE", "EDIT");
								dlist.add(dimap);
							}
						} else {
							if (cellvalue2 != null
									&& !cellvalue2.equals(prcellvalue)) {
								Map dimap = new HashMap();
								dimap.put("FIELDID", field2);
								dimap.put("CELLID2", cellid2);
								dimap.put("CELLID1", prcellid);
								dimap.put("TYPE", "EDIT");
								dlist.add(dimap);
							}
						}
					} else {
						Map dimap = new HashMap();
						dimap.put("FIELDID", field2);
						dimap.put("CELLID2", cellid2);
						dimap.put("CELLID1", "");
						dimap.put("TYPE", "ADD");
						dlist.add(dimap);
					}
				} else if (cellid2 != null && !cellid2.equals("")) {
					Map prmap = (Map) map1.get(cellid2);
					if (prmap != null) {
						map1.remove(cellid2);
						String prcelltext = (String) prmap.get("CELLTEXT");
						String prcellvalue = (String) prmap.get("CELLVALUE");
						String prcellid = (String) prmap.get("CELLID");
						if (celltext2 != null) {
							if (!celltext2.equals(prcelltext)) {
								Map dimap = new HashMap();
								dimap.put("FIELDID", field2);
								dimap.put("CELLID2", cellid2);
								dimap.put("CELLID1", prcellid);
								dimap.put("TYPE", "EDIT");
								dlist.add(dimap);
							}
						} else {
							if (cellvalue2 != null
									&& !cellvalue2.equals(prcellvalue)) {
								Map dimap = new HashMap();
								dimap.put("FIELDID", field2);
								dimap.put("CELLID2", cellid2);
								dimap.put("CELLID1", prcellid);
								dimap.put("TYPE", "EDIT");
								dlist.add(dimap);
							}
						}
					} else {
						Map dimap = new HashMap();
						dimap.put("FIELDID", field2);
						dimap.put("CELLID2", cellid2);
						dimap.put("CELLID1", "");
						dimap.put("TYPE", "ADD");
						dlist.add(dimap);
					}
				}
			}
			// Keys still in map1 had no counterpart in sheet 2 and are reported as DEL with an
			// empty CELLID2, which getHistoryInfo uses to choose CELLID1.
			if (map1.size() > 0) {
				Iterator iter = map1.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Map prmap = (Map) entry.getValue();
					String fieldid = (String) prmap.get("FIELDID");
					String cellid = (String) prmap.get("CELLID");
					Map dimap = new HashMap();
					dimap.put("FIELDID", fieldid);
					dimap.put("CELLID1", cellid);
					dimap.put("CELLID2", "");
					dimap.put("TYPE", "DEL");
					dlist.add(dimap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dlist;
	}

	/**
	 * Lists the edits of one cell between two history sheets as maps of edit time, user, user id,
	 * cell id, text and value. A row is recorded while the last recorded text and value are both
	 * empty, or when its text differs from the last recorded text. Value-only changes are not
	 * recorded, so texts "a", "a", "b" record the first and third rows. Returns null when rows do
	 * not share one TEXTFIELD; an exception returns the rows gathered so far.
	 */
	public List getHistoryInfoByCellId(String sheetid1, String sheetid2,
			String cellid, String tablename) {
		String sql = getSqlHelper("defaultds").getCellHistoryByCellIdSql(
				sheetid1, sheetid2, cellid, tablename);
		List list = new ArrayList();
		javax.sql.RowSet rs = null;
		String celltext = "";
		String cellvalue = "";
		String cellfiled = null;
		try {
			rs = DbOper.executeQuery(sql);
			while (rs.next()) {
				String text = rs.getString("CELLTEXT");
				String value = rs.getString("CELLVALUE");
				String field = rs.getString("TEXTFIELD");
				if (text == null)
					text = "";
				if (value == null)
					value = "";
				if (field == null)
					field = "";
				// cellfiled remembers the TEXTFIELD of the first row: a first row with an empty
				// field sets it to "", and a later row with field "F" then makes the method return
				// null, as does the reverse order.
				if (field == null || "".equals(field)) {
					if (cellfiled == null)
						cellfiled = "";
					if (!cellfiled.equals(field)) {
						return null;
					}
				}
				if (field != null && !"".equals(field)) {
					if (cellfiled == null)
						cellfiled = field;
					if (!cellfiled.equals(field)) {
						return null;
					}
				}
				if ((celltext.equals("") && cellvalue.equals(""))
						|| !celltext.equals(text)) {
					celltext = text;
					cellvalue = value;
					Map map = new HashMap();
					map.put("EDITTIME", rs.getString("EDITTIME"));
					map.put("EDITUSER", rs.getString("EDITUSER"));
					map.put("EDITUSERID", rs.getString("EDITUSERID"));
					map.put("CELLID", cellid);
					map.put("CELLTEXT", celltext);
					map.put("CELLVALUE", cellvalue);
					list.add(map);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Builds one history list per change entry in dlist order, so histories.get(i) belongs to
	 * dlist.get(i); an entry can be null when getHistoryInfoByCellId returns null. Entries with a
	 * field id are looked up by field, the rest by cell id.
	 */
	public List getHistoryInfo(String sheetid1, String sheetid2, List dlist,
			String tablename) {
		List histories = new ArrayList();
		List list = null;
		for (int i = 0; i < dlist.size(); i++) {
			Map dimap = (Map) dlist.get(i);
			String fieldid = (String) dimap.get("FIELDID");
			if ("".equals(fieldid) || fieldid == null) {
				// DEL entries have an empty CELLID2, so their sheet 1 cell id is used; ADD and
				// EDIT entries use CELLID2.
				String cellid = (String) dimap.get("".equals(dimap.get("CELLID2")) ? "CELLID1" : "CELLID2");
				list = getHistoryInfoByCellId(sheetid1, sheetid2, cellid,
						tablename);
			} else {
				list = getHistoryInfoByFieldId(sheetid1, sheetid2, fieldid,
						tablename);
			}
			histories.add(list);
		}
		return histories;
	}

	/**
	 * Works like getHistoryInfoByCellId but is keyed by text field and has no same-field check. A
	 * row is recorded while the last recorded text and value are both empty, or when either its
	 * text or its value differs from them. Each map takes CELLID from its own row, so the cell id
	 * can change between entries.
	 */
	public List getHistoryInfoByFieldId(String sheetid1, String sheetid2,
			String fieldid, String tablename) {
		String sql = getSqlHelper("defaultds").getCellHistoryByFieldIdSql(
				sheetid1, sheetid2, fieldid, tablename);
		List list = new ArrayList();
		javax.sql.RowSet rs = null;
		String celltext = "";
		String cellvalue = "";
		try {
			rs = DbOper.executeQuery(sql);
			while (rs.next()) {
				String text = rs.getString("CELLTEXT");
				String value = rs.getString("CELLVALUE");
				if (text == null)
					text = "";
				if (value == null)
					value = "";
				if ((celltext.equals("") && cellvalue.equals(""))
						|| !(celltext.equals(text) && cellvalue.equals(value))) {
					celltext = text;
					cellvalue = value;
					Map map = new HashMap();
					map.put("EDITTIME", rs.getString("EDITTIME"));
					map.put("EDITUSER", rs.getString("EDITUSER"));
					map.put("EDITUSERID", rs.getString("EDITUSERID"));
					map.put("CELLID", rs.getString("CELLID"));
					map.put("CELLTEXT", celltext);
					map.put("CELLVALUE", cellvalue);
					list.add(map);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Returns the SHEETID of the history row for hsheetid in the pattern's history table. An empty
	 * string comes back when there is no row, the row is released (ISRELEASE "1") or the query
	 * fails.
	 */
	public String getHistorySheetid(Form pattern, String hsheetid) {
		FormDataSql sqlHelper = getSqlHelper(pattern.getDataSourceName());
		String newsheetid = "";
		try {
			String sql1 = sqlHelper.getHistorySql(pattern.getHistoryTable(),
					hsheetid);
			javax.sql.RowSet rs = DbOper.executeQuery(pattern
					.getDataSourceName(), sql1);
			if (rs.next()) {
				if ("1".equals(rs.getString("ISRELEASE"))) {
					return newsheetid;
				}
				newsheetid = rs.getString("SHEETID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsheetid;
	}
	/**
	 * Returns the EDITUSER of an unreleased history row whose editor is not the current user.
	 * Gives null when there is no row, the row is released, the current user is its editor, or the
	 * query fails.
	 */
	public String getHistoryEditer(Form pattern, String hsheetid) {
		FormDataSql sqlHelper = getSqlHelper(pattern.getDataSourceName());
		String edituser = null;
		try {
			String sql1 = sqlHelper.getHistorySql(pattern.getHistoryTable(),
					hsheetid);
			javax.sql.RowSet rs = DbOper.executeQuery(pattern
					.getDataSourceName(), sql1);
			if (rs.next()) {
				if ("1".equals(rs.getString("ISRELEASE"))) {
					return edituser;
				}
				if(User.isCurrent(rs.getString("EDITUSERID"))) return edituser;
				edituser = rs.getString("EDITUSER");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return edituser;
	}
	/**
	 * Returns true when a history row exists for hsheetid and is not released; saveHistory then
	 * updates that row instead of inserting. A released row whose SHEETID equals the form's
	 * history sheet id throws an Exception, and query failures are rethrown too. No row, or a
	 * released row for another sheet, gives false.
	 */
	public boolean isNewHistory(FormInstance form, String hsheetid) throws Exception {
		boolean isUpdate = false;
		Form pattern = form.getPattern();
		FormDataSql sqlHelper = getSqlHelper(pattern.getDataSourceName());
		try {
			String sql1 = sqlHelper.getHistorySql(pattern.getHistoryTable(),
					hsheetid);
			javax.sql.RowSet rs = DbOper.executeQuery(pattern
					.getDataSourceName(), sql1);
			if (rs.next()) {
				if (!"1".equals(rs.getString("ISRELEASE"))) {
					isUpdate = true;
				} else if (!StringTool.isEmpty(rs.getString("SHEETID"))&&
						rs.getString("SHEETID").equals(form.getHistorysheetid())) {
					throw new Exception("当前表单已发布，不能重复发布！");
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return isUpdate;
	}
	/**
	 * True when the pattern's index query for hsheetid returns a row; any exception is treated as
	 * false.
	 */
	public boolean isexistIndexForm(Form pattern, String hsheetid) {
		try {
			FormDataSql sqlHelper = getSqlHelper(pattern.getDataSourceName());
			javax.sql.RowSet hrs = DbOper.executeQuery(sqlHelper.getFormIndex(
					pattern, hsheetid));
			if (!hrs.next()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the helper's release statement for sheetid on the pattern's history table; failures are
	 * printed but not reported to the caller.
	 */
	public void releaseHistory(Form pattern, String sheetid) {
		FormDataSql sqlHelper = getSqlHelper(pattern.getDataSourceName());
		try {
			DbOper.executeNonQuery(sqlHelper.setHistoryReleaseSql(pattern
					.getHistoryTable(), sheetid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the pattern row for patternid from defaultds. If several rows come back the last one's
	 * TABLENAME wins; "" is returned when none do or the query fails.
	 */
	public String getTableNameById(String patternid) {
		String tablename = "";
		String sql = getSqlHelper("defaultds").getPatternById(patternid);
		try {
			javax.sql.RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				tablename = rs.getString("TABLENAME");
			}
		} catch (Exception exp) {
			daoLogger.error("获得表单对应表名失败");
			exp.printStackTrace();
		}
		return tablename;
	}

	/**
	 * Appends per-cell SQL by calling saveCell with the cell id on each DynamicCell; other cell
	 * kinds add nothing. In saveForm it runs after modifyFormText, so these statements follow the
	 * text statements in the list.
	 */
	public void modifyFormCell(FormInstance form, List list) {
		Form pattern = form.getPattern();
		FormCell[] formCell = form.getCell();
		ICell[] patternCell = pattern.getCells();
		for (int cellId = 0; cellId < formCell.length; cellId++) {
			if (patternCell[cellId] instanceof DynamicCell) {
				((com.dormetia.pms.platform.form.service.cell.DynamicCell) patternCell[cellId])
						.saveCell(form, list, cellId);
			}
		}
	}

}
