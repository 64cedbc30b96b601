/*
 * Builds the extra data an editable list grid cell needs when its form is shown, and turns it into
 * a JSON-style string for the page. The two-argument constructor looks up a table link row through
 * EditGridSql and DbOper. It pairs that row's link column with the current form instance id, or
 * the request parameter parentID when the id is empty. From that pair it stores both an SQL
 * equality condition and one default-value entry. setFieldMeansDB can then fill per-column meaning
 * maps keyed by column alias, and toJsonString writes queryCondition and defaultValue always, and
 * fieldMeans and verifyMeans only when those maps exist.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.ListCell;
import com.dormetia.pms.platform.table.service.mean.FieldMean;
import com.dormetia.pms.platform.table.sql.EditGridSql;
import com.dormetia.pms.platform.tool.BeanTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title:一览表补充信息
 * </p>
 * <p>
 * Description:用于描述存放在一览表事件扩展属性中补充数据的类，表单显示时重新获取
 * </p>
 */
public class EditGridData
{
	/**
	 * Written to only when the table link query throws SQLException in getTableLinkInfo.
	 */
	private static Logger daoLogger = Logger
			.getLogger("EditGridData");
	
	/**
	 * 构造函数
	 */
	public EditGridData()
	{
		// Starts as an empty list, so toJsonString can always loop over it and writes
		// "defaultValue:[]" when nothing was added.
		this.defaultValue = new ArrayList();
	}
	
	/**
	 * 构造函数，根据表连接标识，逐个添加默认值条件连接的字段的默认值
	 * 
	 * @param h_listCell
	 *            一览表单元实体对象
	 * @param h_formIns
	 *            表单实例信息
	 */
	public EditGridData(ListCell h_listCell, FormInstance h_formIns)
	{
		// Runs the no-argument constructor first so defaultValue exists before the link entry is
		// added.
		this();
		CellBean cellData = h_listCell.getData();
		TreeMap Item = getTableLinkInfo(cellData.tableLinkId, h_formIns);
		// A null lookup result leaves queryCondition as "" and defaultValue empty.
		if (Item != null)
		{
			// Single quotes in the key value are doubled so it stays inside the SQL literal, e.g.
			// field PID with id a'b gives PID = 'a''b'.
			this.queryCondition = (String) Item.get("field") + " = '"
					+ ((String) Item.get("fieldValue")).replace("'", "''") + "'";
			defaultValue.add(Item);
		}
	}
	
	public void setFieldMeansDB(String h_styleId, List h_columnData) throws Exception
	{
		// A null column list leaves both meaning maps null, so toJsonString omits both sections;
		// otherwise both maps are rebuilt, replacing earlier results.
		if (h_columnData == null)
		{
			return;
		}
		fieldMeans = new HashMap();
		verifyMeans = new HashMap();
		// All meanings for the style are loaded once and looked up per column by mean id; an id
		// absent from the map stores null.
		Map mapMean = FieldMean.getListFieldMeanDb(h_styleId);
		ListStyleColumnData column = null;
		String meanId;
		String colName;
		String[] verifyMeansId;
		int cols = h_columnData.size();
		for (int i = 0; i < cols; i ++)
		{
			column = (ListStyleColumnData)h_columnData.get(i);
			meanId = column.getMeanId();
			colName = column.getAsName();
			// Columns without a mean id get no entry; keys are column aliases, so a later column
			// with the same alias overwrites an earlier one.
			if ( !(meanId == null || meanId.length() == 0))
				fieldMeans.put(colName, mapMean.get(meanId));
			verifyMeansId = column.getVerifyMeans();
			if ( !(verifyMeansId == null || verifyMeansId.length == 0))
				verifyMeans.put(colName, FieldMean.getFieldMeansBean(verifyMeansId));
		}
	}
	
	/** 用于返回条件sql的get函数 */
	public String getQueryCondition()
	{
		return this.queryCondition;
	}
	
	/** 把EditGridData的内容输出成JSON格式 */
	public String toJsonString()
	{
		StringBuffer strJson = new StringBuffer();
		strJson.append("{");
		strJson.append("queryCondition:").append(
				BeanTool.toJson(this.queryCondition));
		strJson.append(",defaultValue:[");
		
		for (int i = 0; i < this.defaultValue.size(); i ++ )
		{
			if (i == 0)
				strJson.append(BeanTool.toJson(this.defaultValue.get(i)));
			else
				strJson.append(",").append(
						BeanTool.toJson(this.defaultValue.get(i)));
		}
		strJson.append("]");
		// Present only after setFieldMeansDB ran with a non-null list, and then written even when
		// empty, as "fieldMeans:{}".
		if (fieldMeans != null)
		{
			strJson.append(",fieldMeans:{");
			Iterator it = fieldMeans.entrySet().iterator();
			Map.Entry entry = null;
			String strItems = "";
			while (it.hasNext())
		    {
		        entry = (Map.Entry)it.next();
		        // Each entry is written with a leading comma, which substring(1) drops for the
		        // first one; keys go out raw, not through BeanTool.toJson.
		        strItems += "," + entry.getKey();
		        strItems += ":";
		        strItems += BeanTool.toJson(entry.getValue());
		    }
		    if (strItems.length() > 2)
			    strJson.append(strItems.substring(1));
			strJson.append("}");
		}
		if (verifyMeans != null)
		{
			strJson.append(",verifyMeans:{");
			Iterator it = verifyMeans.entrySet().iterator();
			Map.Entry entry = null;
			String strItems = "";
			while (it.hasNext())
		    {
		        entry = (Map.Entry)it.next();
		        strItems += "," + entry.getKey();
		        strItems += ":";
		        strItems += BeanTool.toJson(entry.getValue());
		    }
		    if (strItems.length() > 2)
			    strJson.append(strItems.substring(1));
			strJson.append("}");
		}
		strJson.append("}");
		return strJson.toString();
	}
	
	/**
	 * 根据表连接标识查询存储信息
	 * 
	 * @param h_tableLinkId
	 *            表连接标识
	 * @param h_formIns
	 *            表单实例信息
	 * @return 表连接信息
	 */
	private TreeMap getTableLinkInfo(String h_tableLinkId, FormInstance h_formIns)
	{
		RowSet rs;
		String field = "";
		String PField = "";
		String fieldValue = "";
		String sql = EditGridSql.getTableLinkSql(h_tableLinkId);
		
		try
		{
			// Only the first row of the "defaultds" result is read.
			rs = DbOper.executeQuery("defaultds", sql);
			if ( (rs != null) && rs.next())
			{
				field = rs.getString("LINKCOLUMNID");				//关联字段
				PField = rs.getString("PKEYCOLUMNID");				//主键字段
			}
		}
		catch (SQLException exp)
		{
			// Returning null here makes the constructor skip the condition and the default value.
			daoLogger.error(exp);
			return null;
		}
		
		//fieldValue当前信息主键
		fieldValue = h_formIns.getId();
		// A form that has no id yet falls back to the request parameter parentID from the global
		// context.
		if (fieldValue==null || fieldValue.equals("")){
			fieldValue = Global.getContext().getParameter("parentID");
		}
		
		// Both a link column and a key value are needed; a missing one means no condition at all.
		if ( (field == null || "".equals(field))
				|| (fieldValue == null || "".equals(fieldValue)))
			return null;
		else
		{
			TreeMap item = new TreeMap();
			// A TreeMap keeps the keys in sorted order: field, fieldValue, type.
			item.put("type", "0");
			item.put("field", field);
			item.put("fieldValue", fieldValue);
			return item;
		}
	}
	
	private List defaultValue = null;
	/**
	 * Starts as "", so getQueryCondition returns "" rather than null when no link was found.
	 */
	private String queryCondition = "";
	private Map fieldMeans = null;
	private Map verifyMeans = null;
}
