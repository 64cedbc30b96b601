/*
 * Holds the parameters of one chart request, which parse reads from the named parameters of
 * Global's context after setting its character encoding to UTF-8. A comma-separated display field
 * is split, and its second part fills the column head field. generateKey folds the stored values,
 * apart from that column head field, into one decimal hash string, so two requests with equal
 * parameters get the same key.
 */
package com.dormetia.pms.platform.freechart.chart;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.freechart.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ChartRequest
{
	private static final String PARAM_KEY_SQL = "sql";
	private static final String PARAM_KEY_TITLE = "title";
	private static final String PARAM_KEY_GRAPH_TYPE = "graphType";
	private static final String PARAM_KEY_DISPLAY_FIELD = "displayField";
	private static final String PARAM_KEY_VALUE_FIELD = "valueField";
	private static final String PARAM_KEY_WIDTH = "width";
	private static final String PARAM_KEY_HEIGHT = "height";
	private static final String PARAM_KEY_COLUMN_HEAD_SQL = "columnHeadSql";
	private static final String PARAM_KEY_ROW_HEAD_SQL = "rowHeadSql";
	private String sql;
	private String dataSourceName;
	private String title;
	private String graphType;
	private String valueField;
	private String displayField;
	private String columnHeadField;
	private int width;
	private int height;
	private String columnHeadSql;
	private String rowHeadSql;

	public static ChartRequest parse()
	{
		// An UnsupportedEncodingException is swallowed, so parsing goes on with whatever encoding
		// the context already has.
		try
		{
			Global.getContext().setCharacterEncoding("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		ChartRequest request = new ChartRequest();
		request.setSql(Global.getContext().getParameter("sql"));
		request.setDataSourceName(Global.getContext().getParameter("dataSourceName"));
		request.setTitle(Global.getContext().getParameter("title"));
		request.setGraphType(Global.getContext().getParameter("graphType"));
		request.setDisplayField(Global.getContext().getParameter("displayField"));
		request.setValueField(Global.getContext().getParameter("valueField"));
		// Integer.parseInt throws NumberFormatException when width or height is absent or not a
		// plain integer, so both parameters are required; for example "300" gives 300, but "300px"
		// throws.
		request.setWidth(Integer.parseInt(Global.getContext().getParameter("width")));
		request.setHeight(Integer.parseInt(Global.getContext().getParameter("height")));
		request.setColumnHeadSql(Global.getContext().getParameter("columnHeadSql"));
		request.setRowHeadSql(Global.getContext().getParameter("rowHeadSql"));
		return request;
	}

	/**
	 * Writes the main fields to standard output, one "name:value" pair per line; width, height and
	 * the data source name are left out.
	 */
	private void printInfo()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("sql").append(":").append(getSql()).append("\n");
		buffer.append("title").append(":").append(getTitle()).append("\n");
		buffer.append("graphType").append(":").append(this.graphType).append("\n");
		buffer.append("displayField").append(":").append(this.displayField).append("\n");
		buffer.append("valueField").append(":").append(this.valueField).append("\n");
		buffer.append("columnHeadSql").append(":").append(this.columnHeadSql).append("\n");
		buffer.append("rowHeadSql").append(":").append(this.rowHeadSql).append("\n");

		System.out.println(buffer.toString());
	}

	/**
	 * Appends each field in a fixed order with no separator, so a null field becomes the text
	 * "null", and width 400 with height 300 adds "400300"; the absolute value of the 32-bit
	 * hashCode of that text is returned as a decimal string.
	 */
	public String generateKey()
	{
		String key = new StringBuilder(String.valueOf(this.sql)).append(this.dataSourceName).append(this.title).append(this.graphType).append(this.valueField).append(this.displayField).append(this.width).append(this.height).append(this.columnHeadSql).append(this.rowHeadSql).toString();
		return String.valueOf(Math.abs(key.hashCode()));
	}

	public String getSql()
	{
		return this.sql;
	}

	public void setDataSourceName(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	public void setSql(String value)
	{
		this.sql = value;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String value)
	{
		// The literal text "null" is stored as a real null rather than as a four-letter title.
		if ("null".equals(value))
			this.title = null;
		else
			this.title = value;
	}

	public String getGraphType()
	{
		return this.graphType;
	}

	public void setGraphType(String value)
	{
		this.graphType = value;
	}

	public String getValueField()
	{
		return this.valueField;
	}

	public void setValueField(String value)
	{
		this.valueField = value;
	}

	public String getDisplayField()
	{
		return this.displayField;
	}

	/**
	 * A null value is stored as is. A value with a comma is split on commas: the first part
	 * becomes the display field, and if there are at least two parts the second becomes the column
	 * head field, with later parts dropped. For example "name,region,x" gives displayField "name"
	 * and columnHeadField "region". Without a comma, the column head field is left unchanged.
	 */
	public void setDisplayField(String value)
	{
		if (value == null)
		{
			this.displayField = value;
		}
		else if (value.indexOf(",") != -1)
		{
			List list = StringUtil.split(value, ',');
			if (list.size() > 1)
			{
				this.displayField = ((String) list.get(0));
				setColumnHeadField((String) list.get(1));
			}
			else
			{
				this.displayField = ((String) list.get(0));
			}
		}
		else {
			this.displayField = value;
		}
	}

	public String getColumnHeadField()
	{
		return this.columnHeadField;
	}

	/**
	 * Also called from setDisplayField when the display value carries a second comma-separated
	 * part.
	 */
	public void setColumnHeadField(String value)
	{
		this.columnHeadField = value;
	}

	public int getWidth()
	{
		return this.width;
	}

	public void setWidth(int value)
	{
		this.width = value;
	}

	public int getHeight()
	{
		return this.height;
	}

	public void setHeight(int value)
	{
		this.height = value;
	}

	public String getColumnHeadSql()
	{
		return this.columnHeadSql;
	}

	public void setColumnHeadSql(String value)
	{
		this.columnHeadSql = value;
	}

	public String getRowHeadSql()
	{
		return this.rowHeadSql;
	}

	public void setRowHeadSql(String value)
	{
		this.rowHeadSql = value;
	}

	public String getDataSourceName()
	{
		return this.dataSourceName;
	}
}
