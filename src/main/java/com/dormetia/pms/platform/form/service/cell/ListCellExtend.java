/*
 * Fetches one page of list-cell data limited to the given primary key values by building a pkCol
 * IN (...) filter for ListCell.getListData. It returns null when no ids are passed.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.data.DbOper;

public class ListCellExtend
{
	/**
	 * 按主键值数组查询列表数据
	 */
	public static ListStyle getListStyle(final String formInstanceId,
			final String formId, final int cellId, final String styleId,
			String pkCol, Object sheetids, int pageIndex, int pageDataSize)
			throws Exception
	{
		if (sheetids != null)
		{
			final String[] sheetidList = (String[]) sheetids;
			String query = pkCol + " IN (" + DbOper.toInSql(sheetidList) + ")";
			ListStyle listStyle = ListCell.getListData(formInstanceId, formId,
					cellId, styleId, "", query, pageIndex, pageDataSize);
			return listStyle;
		}
		return null;
	}
}
