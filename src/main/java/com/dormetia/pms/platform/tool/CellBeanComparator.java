/*
 * Sorts CellBean objects in ascending order of the long value each one computes against the shared
 * cells list.
 */
package com.dormetia.pms.platform.tool;

import com.dormetia.pms.platform.form.model.CellBean;

import java.util.Comparator;
import java.util.List;

/**
 * 按区域的嵌套层次排序，父区域排在子区域之前
 */
public class CellBeanComparator implements Comparator {

	private List cells;

	public CellBeanComparator(List cells) {
		this.cells = cells;
	}

	public int compare(Object o1, Object o2) {
		long v1 = ((CellBean) o1).getCompareValue(cells);
		long v2 = ((CellBean) o2).getCompareValue(cells);
		// Compares the two values directly instead of subtracting them, because narrowing a long
		// difference to an int could flip its sign.
		return v1 < v2 ? -1 : (v1 == v2 ? 0 : 1);
	}
}
