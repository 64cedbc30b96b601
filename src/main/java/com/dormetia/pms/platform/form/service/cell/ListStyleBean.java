/*
 * Loads a list style definition by id and caches it as a bean that holds the style row, its column
 * list, field meanings and, when the style is bound to a table, that table and an optional linked
 * view's table and SQL. getListStyleBean is the public entry: it checks the cache first and only
 * calls getListStyleBeanById on a miss, storing the result under the same id.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.ListStyleData;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.table.service.Table;
import com.dormetia.pms.platform.table.service.mean.FieldMean;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.List;
import java.util.Map;

public class ListStyleBean extends BaseClass {
	private static final long serialVersionUID = 1L;
	/**
	 * Resolved once when the class loads and shared by every lookup.
	 */
	private static PatternDao dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
	private ListStyleData styleData;
	private List columnData;
	private TableBean table;
	private Map listFieldMean;

	private TableBean indexTableBean; // 俯视图TableBean
	private String viewSql;

	public String getViewSql() {
		return viewSql;
	}

	public void setViewSql(String viewSql) {
		this.viewSql = viewSql;
	}

	public TableBean getIndexTableBean() {
		return indexTableBean;
	}

	public void setIndexTableBean(TableBean indexTableBean) {
		this.indexTableBean = indexTableBean;
	}

	public ListStyleData getStyleData() {
		return styleData;
	}

	public void setStyleData(ListStyleData styleData) {
		this.styleData = styleData;
	}

	public List getColumnData() {
		return columnData;
	}

	public void setColumnData(List columnData) {
		this.columnData = columnData;
	}

	public TableBean getTable() {
		return table;
	}

	public void setTable(TableBean table) {
		this.table = table;
	}

	public Map getListFieldMean() {
		return listFieldMean;
	}

	public void setListFieldMean(Map listFieldMean) {
		this.listFieldMean = listFieldMean;
	}

	/**
	 * 从数据库读取列表样式。有绑定表时读取表信息（及俯视图），
	 * 无绑定表时按单列表读取列信息。
	 * 
	 * @param styleId
	 *            String
	 * @throws Exception
	 * @return ListStyleBean，样式不存在时返回 null
	 */
	private static ListStyleBean getListStyleBeanById(String styleId) throws Exception {
		ListStyleBean listStyleBean = new ListStyleBean();
		ListStyleData styleData = dao.getListStyle(styleId);

		listStyleBean.setStyleData(styleData);
		// An unknown id yields null before any table or column lookup.
		if (styleData == null) {
			return null;
		}
		// A table counts as bound only when its id is both non-null and non-empty.
		if (styleData.getTableId() != null && !"".equals(styleData.getTableId())) {
			TableBean table = Table.getTable(styleData.getTableId());
			listStyleBean.setTable(table);

			int isView = table.getIsView(); // 是否通过俯视图跟达到主子表查询 0：不是 1：是
			String pkCol = table.getPkCol();

			// 加入 俯视图 主子表查询 支持
			{
				// With no linked view, isView keeps the value read from the table.
				if (styleData.getLinkViewId() == null
						|| styleData.getLinkViewId().equals("")) {
					// 不需要操作
				} else {
					// 得到俯视图sql
					String viewSql = dao.getViewSql(styleData.getLinkViewId(),
							table.getTableName(), pkCol);
					// A linked view forces view mode whatever the table says, so a table flag of 0
					// plus a set linkViewId still queries columns with 1.
					isView = 1;
					TableBean indexTableBean = Table.getTable(styleData
							.getLinkViewId());
					listStyleBean.setIndexTableBean(indexTableBean);// 设置俯视图table对象
					listStyleBean.setViewSql(viewSql);// 俯视图sql语句
				}
			}

			// The column query sees the final isView, so it must run after the linked-view block.
			List columnData = dao.getListStyleColumn(styleId, isView, styleData
					.getTableId());
			Map listFieldMean = FieldMean.getListFieldMean(styleId);
			listStyleBean.setColumnData(columnData);
			listStyleBean.setListFieldMean(listFieldMean);
		} else {
			// 此处认为是单列表~~
			List columnData = dao.getListStyleColumn(styleId, 0, "");
			Map listFieldMean = FieldMean.getListFieldMean(styleId);
			listStyleBean.setColumnData(columnData);
			listStyleBean.setListFieldMean(listFieldMean);
		}
		return listStyleBean;
	}

	public static ListStyleBean getListStyleBean(String styleId) throws Exception {
		ListStyleBean listStyleBean = Cache.getListStyleBeanCache(styleId);
		if (listStyleBean == null) {
			// The second lookup inside the lock stops threads that waited here from loading the
			// same style again and overwriting the cached bean.
			synchronized (Cache.instance) {
				listStyleBean = Cache.getListStyleBeanCache(styleId);
				if (listStyleBean == null) {
					listStyleBean = getListStyleBeanById(styleId);
					Cache.setListStyleBeanCache(styleId, listStyleBean);
				}
			}
		}
		return listStyleBean;
	}
}
