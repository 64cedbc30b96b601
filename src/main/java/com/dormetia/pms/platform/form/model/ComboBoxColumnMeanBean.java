/*
 * Parses a combo box assistInfo string into display flags and a data source, then supplies options
 * as a pair of text and value lists. The constructor stores its arguments and calls parse, which
 * resets every setting and then reads either inline options or a table, field and filter
 * description. refresh then returns the parsed inline lists or, in table mode, runs a fresh query
 * on each call.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.Limit.service.Limit;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.service.cell.ComboBox;
import com.dormetia.pms.platform.form.sql.PatternSql;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public final class ComboBoxColumnMeanBean extends ColumnMeanBean
{
	// 来自列表数据的填充模式
	public static final int FILLMODE_LIST = 0;
	// 来自数据库的填充模式
	public static final int FILLMODE_DATABASE = 2;
	
	public boolean allowEdit;	//是否允许用户编辑
	public boolean allowFastSelect;	//是否允许快速定位
	public boolean allowMultiSelect;	//是否允许多选
	//适用于新增数据框时是否允许用户选择一个空白选项
	public boolean appendEmptyItem;
	//填充模式
	public int fillMode;
    /**
     * refresh branches on this value, not on fillMode.
     */
    public int sourceMode; //数据源的模式：0为列表，2为数据库

    public String tableName; //数据表名称
	public String filter; //过滤条件
	public String[] limitIdArr; //权限Id
	public String orderSql; //排序条件
	
	/**
	 * Index 0 holds display texts and index 1 the matching values, in the same order.
	 */
	public ArrayList[] listItems;
	
	private static PatternSql m_sqlHelper = new PatternSql();
    private static Logger m_logger = Logger.getLogger(ComboBox.class);
	
	public ComboBoxColumnMeanBean(String dataSourceName, String assistInfo, String[] limitIdArr)
	{
		this.assistInfo = assistInfo;
		this.limitIdArr = limitIdArr;
		this.dataSourceName = dataSourceName;
		parse();
	}
	
	/**
	 * 刷新数据列表
	 * @return 下拉列表的数据集合，[0]为文本，[1]为值
     */
	public ArrayList[] refresh()
	{
		if(listItems == null)
			parse();
		ArrayList text = new ArrayList();
		ArrayList value = new ArrayList();
		ArrayList[] result = new ArrayList[2];
        result[0] = text;
        result[1] = value;
		
		// 数据库模式
		if(2 == sourceMode)
        {
			// The select lists nameFieldname before idFieldname, so column 1 fills the text list
			// and column 2 the value list; null columns become "".
			String sql = m_sqlHelper.getCommonData(tableName,
					nameFieldname + "," + idFieldname,  filter, orderSql);
			sql = StringTool.replaceKeyWord(sql);
		
			try 
	        {
				RowSet rs = DbOper.executeQuery(dataSourceName, sql);
	            while (rs.next())
	            {
	                text.add(rs.getObject(1) == null ? "" : rs.getObject(1).toString());
	                value.add(rs.getObject(2) == null ? "" : rs.getObject(2).toString());
	            }
	            return result;
	        } 
	        catch (SQLException e) 
	        {
	            // On failure the error and SQL are logged and the method falls through to return
	            // result, holding whatever rows were read before the error.
	            m_logger.error("读取下拉框元件的选项列表失败，错误为："
						+ e.getMessage() + "\nsql为：" + sql);
	        }
        }
        // 列表模式
        else if(sourceMode == 0)
        	result = listItems;
		// In list mode the bean's own listItems is returned, so a caller's changes to those lists
		// show in later results; any other mode yields two empty lists.
		return result;
	}
	
	/**
	 * Expects strToArray to give [0] as the mode ("0" inline, "2" table), [1] as a String[] of
	 * entries, and [2] to [5] as "1" flags for edit, multi-select, fast select and empty item.
	 * Every field is reset first, so a missing flag means false and a null array leaves sourceMode
	 * 0 with two unset listItems slots.
	 */
	private void parse()
	{
		Object[] optionInfo = StringTool.strToArray(assistInfo);
		allowEdit = false;
		allowFastSelect = false;
		allowMultiSelect = false;
		appendEmptyItem = false;
		fillMode = FILLMODE_LIST;
		filter = "";
		id = "";
		idFieldname = "";
		moduleName = "";
		name = "";
		nameFieldname = "";
		sourceMode = 0;
		tableName = "";
		listItems = new ArrayList[2];
		if(optionInfo == null)
			return;
		if(optionInfo.length >= 3 && "1".equals(optionInfo[2]))
			allowEdit = true;
		if(optionInfo.length >= 4 && "1".equals(optionInfo[3]))
			allowMultiSelect = true;
		if(optionInfo.length >= 5 && "1".equals(optionInfo[4]))
			allowFastSelect = true;			
		if(optionInfo.length >= 6 && "1".equals(optionInfo[5]))			
			appendEmptyItem = true;
		if(optionInfo.length >= 2)
		{
			String[] allOption = (String[])optionInfo[1];
			if("0".equals(optionInfo[0]))
			{			
				ArrayList text = new ArrayList();
				ArrayList value = new ArrayList();
				fillMode = FILLMODE_LIST;
                sourceMode = 0;
				listItems[0] = text;
				listItems[1] = value;
				// Each entry is "value,text"; an entry with no comma serves as both, e.g.
				// "A,Apple" gives value "A" and text "Apple", while "B" gives "B" for both. Empty
				// entries are skipped.
				for(int j = 0; j < allOption.length; j++)
				{
					if(allOption[j].length() == 0)
						continue;
					String[] option = allOption[j].split(",");
					if(option.length > 0)
					{
						value.add(option[0]);
						if(option.length > 1)
							text.add(option[1]);
						else
							text.add(option[0]);
					}
				}
			}
			else if("2".equals(optionInfo[0]))
			{
				sourceMode = 2;
                // Table mode needs at least four entries: table name, name field, id field and
                // filter, with an optional fifth for ordering.
                filter = allOption[3];
				idFieldname = allOption[2];
                nameFieldname = allOption[1];
                tableName = allOption[0];
                if(allOption.length > 4)
                	orderSql = allOption[4];
				//加入权限
				if(limitIdArr != null && limitIdArr.length > 0){
	                // With permission ids given, the limit SQL is ANDed in parentheses, e.g.
	                // filter "x=1" becomes "x=1 and (L)" where L is the limit text; an empty limit
	                // leaves the filter as is.
	                String limitFilter = Limit.getLimitSql(limitIdArr, null);
	    			if(limitFilter != null && limitFilter.length() != 0){
	    				filter += " and (";
	    				filter += limitFilter;
	    				filter += ")";
	    			}
				}
			}
		}
		else
		{
			fillMode = FILLMODE_LIST;
            sourceMode = 0;
			listItems[0] = new ArrayList();
			listItems[1] = new ArrayList();
		}
	}
}
