/*
 * Collects category values one column at a time, each column in its own DefaultCategoryDataset
 * keyed by column name, and toDataset() merges them into one dataset whose columns follow the
 * order of the list given to the constructor. With keys ["B","A"], values set for A before B still
 * come out with column B first.
 */
package com.dormetia.pms.platform.freechart.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * 可排序的CategoryDataset：每一列单独保存，toDataset()时按构造时给定的列顺序合并。
 * 
 */


public class SortableCategoryDataset {

	private ArrayList sortList;
	
	private Map parts;

	public SortableCategoryDataset(ArrayList columnKeys) {
		sortList = columnKeys;
		
		this.parts = new HashMap();

		Iterator itr = columnKeys.iterator();
		while (itr.hasNext()) {
			String sort = (String) itr.next();

			this.parts.put(sort, new DefaultCategoryDataset());
		}
	}

	public void setValue(double value, String rowKey, String columnKey) {
		// columnKey must be one of the constructor's keys; any other key finds no part, so the
		// next line throws NullPointerException.
		DefaultCategoryDataset part = (DefaultCategoryDataset) this.parts.get(columnKey);
		part.setValue(value, rowKey, columnKey);

	}

	public DefaultCategoryDataset toDataset() {
		DefaultCategoryDataset result = new DefaultCategoryDataset();

		Iterator parts = sortList.iterator();

		while (parts.hasNext()) {
			String columnKey = (String) parts.next();

			DefaultCategoryDataset part = (DefaultCategoryDataset) this.parts.get(columnKey);

			List rows = part.getRowKeys();

			Iterator rowNames = rows.iterator();

			while (rowNames.hasNext()) {
				String rowName = (String) rowNames.next();

				result.addValue(part.getValue(rowName, columnKey), rowName, columnKey);
			}
		}
		return result;
	}
}
