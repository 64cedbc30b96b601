/*
 * Reorders JFreeChart datasets in place: each routine copies the values for the keys in a sort
 * list into per-key temporary datasets, clears the original, then writes the values back key by
 * key in list order, so the dataset's insertion order becomes the list order. Listed keys that the
 * dataset lacks come back as 0, and keys that are present but not listed are dropped. The two-list
 * category overload calls the single-mode overload to order the rows inside its first column.
 */
package com.dormetia.pms.platform.freechart.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jfree.data.UnknownKeyException;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Dataset的自定义排序方法，按给定的索引顺序重新排列数据。
 * 
 */
public class DatasetUtil {

	public static final int SORT_BY_COLUMN = 1;

	public static final int SORT_BY_ROW = 2;

	/**
	 * 排序DefaultCategoryDataset 数据集的方法
	 * @param dataset
	 * 需要被排序的DefaultCategoryDataset
	 * @param sorts
	 * 排序索引，若sortMode为SORT_BY_COLUMN，则sorts表示列排序索引；若sortMode为SORT_BY_ROW，则sorts表示行排序索引.
	 * @param sortMode
	 * 排序模式，有SORT_BY_COLUMN和SORT_BY_ROW两种模式。
	 */
	public static void sortCategoryDataset(DefaultCategoryDataset dataset, ArrayList sorts, int sortMode) {

		long startTime = System.currentTimeMillis();
		
		// Any other mode is rejected before the dataset is touched, so a bad call leaves the data
		// unchanged.
		if (SORT_BY_COLUMN != sortMode && SORT_BY_ROW != sortMode)
			throw new IllegalArgumentException("sortMode is invalid.");

		HashMap parts = new HashMap();

		Iterator itr = sorts.iterator();
		while (itr.hasNext()) {
			String sort = (String) itr.next();

			parts.put(sort, new DefaultCategoryDataset());
		}

		if (SORT_BY_COLUMN == sortMode) {
			/*
			 * 按列排序（调换行）
			 */

			List rows = dataset.getRowKeys();

			itr = rows.iterator();

			while (itr.hasNext()) {
				String rowName = (String) itr.next();

				Iterator parts2 = sorts.iterator();

				while (parts2.hasNext()) {

					String columnName = (String) parts2.next();
					try {
						// 这里的get方法若CategoryDataset中指定的keys不存在，将会抛出UnknownKeyException，而且是未经检测的(unchacked)
						Number value = dataset.getValue(rowName, (Comparable) columnName);

						// A null cell is not copied, so after the rebuild that cell is absent
						// rather than 0.
						if (value != null) {
							((DefaultCategoryDataset) parts.get(columnName)).setValue(value, rowName, (Comparable) columnName);
						}

					} catch (UnknownKeyException e) {
						((DefaultCategoryDataset) parts.get(columnName)).setValue(0, rowName, (Comparable) columnName);
					}
				}
			}

			// Clearing removes every row and column, including columns not in sorts, and those are
			// never written back.
			dataset.clear();

			// Writing the parts in sorts order adds each column key on first use, so the columns
			// end up in exactly that order, while the rows keep the order in which they first
			// appear.
			Iterator parts3 = sorts.iterator();

			while (parts3.hasNext()) {
				String columnName = (String) parts3.next();

				DefaultCategoryDataset part = (DefaultCategoryDataset) parts.get(columnName);

				List rows2 = part.getRowKeys();

				Iterator rowNames2 = rows2.iterator();

				while (rowNames2.hasNext()) {
					String rowName2 = (String) rowNames2.next();

					Number part_dataset_value = part.getValue(rowName2, columnName);

					dataset.setValue(part_dataset_value, rowName2, columnName);
				}
			}
		} else if (SORT_BY_ROW == sortMode) {
			/*
			 * 按行排序（调换列）
			 */
			List columns = dataset.getColumnKeys();

			// Same scheme with the roles swapped: sorts holds row keys, every column is visited
			// for each listed row, and 0 is stored where a row key is unknown.
			itr = columns.iterator();

			while (itr.hasNext()) {
				String columnName = (String) itr.next();

				Iterator parts2 = sorts.iterator();

				while (parts2.hasNext()) {

					String rowName = (String) parts2.next();
					try {
						// 这里的get方法若CategoryDataset中指定的keys不存在，将会抛出UnknownKeyException，而且是未经检测的(unchacked)
						Object value = dataset.getValue((Comparable) rowName, columnName);

						if (value != null) {
							((DefaultCategoryDataset) parts.get(rowName)).setValue((Number) value, (Comparable) rowName, columnName);
						}

					} catch (UnknownKeyException e) {
						((DefaultCategoryDataset) parts.get(rowName)).setValue((Number) new Double(0), (Comparable) rowName, columnName);
					}
				}
			}

			dataset.clear();

			// Rows are re-added in sorts order, so sorts ["r2","r1"] puts row r2 first; rows not
			// listed are dropped.
			Iterator parts3 = sorts.iterator();

			while (parts3.hasNext()) {
				String rowName = (String) parts3.next();

				DefaultCategoryDataset part = (DefaultCategoryDataset) parts.get(rowName);

				List columns2 = part.getColumnKeys();

				Iterator columnNames2 = columns2.iterator();

				while (columnNames2.hasNext()) {
					String columnName2 = (String) columnNames2.next();

					Number part_dataset_value = part.getValue(rowName, columnName2);

					dataset.setValue(part_dataset_value, rowName, columnName2);
				}
			}
		}
		
		long endTime = System.currentTimeMillis();
		
		long runTime = (endTime - startTime)/1000000;
	}

	/**
	 * rowSorts is used as the list of column keys (the first pass looks up each cell with a
	 * rowSorts entry as its column), and columnSorts as the list of row keys, applied through the
	 * first part.
	 */
	public static void sortCategoryDataset(DefaultCategoryDataset dataset, ArrayList rowSorts, ArrayList columnSorts) {

		HashMap parts = new HashMap();

		Iterator itr = rowSorts.iterator();
		while (itr.hasNext()) {
			String sort = (String) itr.next();

			parts.put(sort, new DefaultCategoryDataset());
		}

		/*
		 * 按列名排序（调换行）
		 */

		List rows = dataset.getRowKeys();

		itr = rows.iterator();
		
		while (itr.hasNext()) {
			String rowName = (String) itr.next();

			Iterator parts2 = rowSorts.iterator();

			while (parts2.hasNext()) {

				String columnName = (String) parts2.next();
				try {
					// 这里的get方法若CategoryDataset中指定的keys不存在，将会抛出UnknownKeyException，而且是未经检测的(unchacked)
					Number value = dataset.getValue((Comparable) rowName, (Comparable) columnName);

					if (value != null) {
						((DefaultCategoryDataset) parts.get(columnName)).setValue(value, (Comparable) rowName, (Comparable) columnName);
					}

				} catch (UnknownKeyException e) {
					((DefaultCategoryDataset) parts.get(columnName)).setValue(0, (Comparable) rowName, (Comparable) columnName);
				}
			}
		}

		/*
		 * 按行名排序（调换列）
		 */
		
		if(rowSorts.size() > 0)
		{
			// Only the first listed column's part is row-sorted. During the rebuild a row key is
			// placed where it first appears, and this column is written first, so its row order
			// sets the row order of the whole dataset; rows found only in later columns follow
			// after. An empty rowSorts skips this step.
			String rowName = (String)rowSorts.get(0);
			
			DefaultCategoryDataset sortDataset = (DefaultCategoryDataset)parts.get(rowName);
			
			sortCategoryDataset(sortDataset, columnSorts, SORT_BY_ROW);
			
			// sortCategoryDataset reorders sortDataset in place, so this put stores the same
			// object that is already mapped.
			parts.put(rowName, sortDataset);
		}
		
		dataset.clear();

		Iterator parts3 = rowSorts.iterator();

		while (parts3.hasNext()) {
			String columnName = (String) parts3.next();

			DefaultCategoryDataset part = (DefaultCategoryDataset) parts.get(columnName);

			List rows2 = part.getRowKeys();

			Iterator rowNames2 = rows2.iterator();

			while (rowNames2.hasNext()) {
				String rowName2 = (String) rowNames2.next();

				Number part_dataset_value = part.getValue(rowName2, (Comparable) columnName);

				dataset.setValue(part_dataset_value, rowName2, (Comparable) columnName);
			}
		}
	}
	
	 /**
	  * Rebuilds a pie dataset with exactly the keys in sorts, in that order: for sorts ["x","y"]
	  * and a dataset holding only y=3, x is unknown and becomes 0, giving x=0 then y=3.
	  */
	 public static void sortPieDataset(DefaultPieDataset dataset,ArrayList sorts)
	 {
		 DefaultPieDataset sortDataset = new DefaultPieDataset();
		 
		 Iterator itr = sorts.iterator();
		 
		 while(itr.hasNext())
		 {
			 String key = (String)itr.next();
			 
			 try{
				 
				 Number value = dataset.getValue(key);
				 
				 if(value != null)
				 {
					 sortDataset.setValue(key, value);
				 }
				 
			  }catch (UnknownKeyException e) {
				  sortDataset.setValue(key, (double) 0);
			  }
		 }
		 
		 dataset.clear();
		 
		 itr = sorts.iterator();
		 
		 while(itr.hasNext())
		 {
			 String key = (String)itr.next();
			 
			 Object value = sortDataset.getValue(key);
			 
			 // Where sortDataset yields null for a key, 0 is written instead, so every listed key
			 // still gets a section.
			 if(value == null)
				 value = new Double(0);
			 
			 dataset.setValue(key, (Number)value);
		 }
		
	 }
}
