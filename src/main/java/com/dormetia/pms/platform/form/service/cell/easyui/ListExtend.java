/*
 * Builds a list-grid component from a stored style record. The static factory loads the record and
 * picks one of two constructors, depending on whether the record names a table model. Either
 * constructor fills in the primary key, paging flags, column list and sort order. Callers then add
 * filter SQL and sort fields, and report row counts so page counts can be derived. They read back
 * the merged WHERE text, the ORDER BY text and the column list used to query data. The merged
 * condition is cached in finalQuery and cleared whenever the filter changes.
 */
package com.dormetia.pms.platform.form.service.cell.easyui;

import com.dormetia.pms.platform.base.Constants;
import com.dormetia.pms.platform.data.ListMap;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.ListExtendColumnData;
import com.dormetia.pms.platform.form.model.ListExtendData;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.table.service.Table;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 列表扩展的对象化逻辑处理器 首先将动态表单控件中的注册到表单控件的扩展信息对象化
 */

public class ListExtend {

	private static Logger log = Logger.getLogger(ListExtend.class);

	/**
	 * Looked up once when the class loads and shared by every instance; both constructors use it
	 * to load column data.
	 */
	private static PatternDao dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
	// 列表扩展样式的标识
	private String styleId;

	// 选择的列表组件的样式数据
	private ListExtendData styleData;
	// 列表扩展字段数据对象
	private List<ListExtendColumnData> columnData;
	// 选择的表格的值
	private String tableId;
	// 选择的表格模型的表/视图名称
	private String tableName;
	// 选择的表格数据源名称
	private String dataSourceName;
	// 获取表格数据源到的用户名信息
	private String dataUserName;
	// 想要查询的页码
	private int pageIndex = 1;
	// 记录总数
	private int rowsCount = -1;
	// 文档中数据源总页数数目
	private int pageCount = -1;
	// 当前显示数据源中记录数目
	private int currentRowCount = -1;
	// 排序字段
	private ListMap order = new ListMap();
	// 查询条件
	private String query;
	// 初始化查询条件
	private String initQuery;
	// 最终的查询条件字段，这个字段很重要，因为通过query和initQuery两者合并作为真正的执行字段
	// 是在第一次被用到的时候通过代码生成获取计算的
	private String finalQuery;

	// 用于将用户自定义参数信息注入到list扩展控件中
	private String userDefinfo;

	// 页面显示数据量
	private int pageDataSize;

	// 页面是否自适应
	private boolean isAutoHeight;

	// 列表扩展的SQL信息
	private String sqlInfo;

	// 是否启用分页功能
	private boolean allowPage;

	// 列表组件是否立即加载数据，如果选择否，则通过用户条件选择之后才进行初始化
	private boolean loadData;

	// 是否启用列表头排序功能
	private boolean headerSort;

	// 列表扩展的主键名称
	private String pkCol;

	// 是否视图
	private int isView;

	// 如果是视图的话，那么就获得视图名
	private String viewName;

	// 存放的是内容的原始数据
	public List data;

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getSqlInfo() {
		return sqlInfo;
	}

	public void setSqlInfo(String sqlInfo) {
		this.sqlInfo = sqlInfo;
	}

	public ListExtendData getStyleData() {
		return styleData;
	}

	public void setStyleData(ListExtendData styleData) {
		this.styleData = styleData;
	}

	public boolean getIsAutoHeight() {
		return this.isAutoHeight;
	}

	public void setIsAutoHeight(boolean isAutoHeight) {
		this.isAutoHeight = isAutoHeight;
	}

	public ListExtend() {
	}

	/**
	 * 这个方法是实现获取业务对象的静态实例化入口函数
	 * 
	 * @param styleId
	 */
	public static ListExtend getInstance(String styleId) throws Exception {
		// An empty id or a missing style record yields null rather than an exception, so callers
		// must check the result.
		if (StringTool.isEmpty(styleId)) {
			return null;
		}
		ListExtendData styleData = getData(styleId);
		if (styleData == null) {
			return null;
		}
		// A null or empty table id selects the constructor that reads no table model and stores
		// tableId as "", which getTableNoTableId later tests for.
		if (styleData.getTableId() == null || "".equals(styleData.getTableId())) {
			return new ListExtend(styleData, true);
		}
		return new ListExtend(styleData);
	}

	public static ListExtendData getData(String styleId) throws Exception {
		return dao.getListExtend(styleId);
	}

	/**
	 * 通过一个业务模型来实例化元数据，完成业务应用模块底层关键词的获取
	 */
	private ListExtend(ListExtendData styleData, boolean noTableId) throws Exception {
		this();
		this.styleId = styleData.getStyleId();
		// Requires getPkField to return a non-empty array whose first element is a String.
		this.pkCol = (String) styleData.getPkField()[0];
		// The key goes in first; later inserts at index 0 push it to the end, so it becomes the
		// last tie-breaker.
		addOrderField(getPkCol(), "ASC");
		this.tableId = "";
		this.pageDataSize = styleData.getPageSize();
		this.allowPage = styleData.isAllowPage();
		this.loadData = styleData.isLoadData();
		this.styleData = styleData;
		// 拿到列表扩展的字段信息
		columnData = dao.getListExtendColumn(styleId, isView, "");
		sqlInfo = styleData.getSqlInfo();
		// 事先配置的排序信息插入到最前面，优先级最高
		Object[] orderList = styleData.getSortWay();
		if (orderList != null) {
			int orderSize = orderList.length;
			// Walks backwards because addOrderField inserts at the front. For sortWay [A, B],
			// inserting B then A gives the order A, B, pk.
			for (int i = orderSize - 1; i >= 0; i--) {
				Object dataItem = orderList[i];
				// Entries that are not String[] are skipped; a String[] entry needs at least a
				// field and a direction.
				if (dataItem instanceof String[]) {
					String[] theOrder = (String[]) dataItem;
					addOrderField(theOrder[0], theOrder[1]);
				}
			}
		}
	}

	/**
	 * Reads the table model named by the style record, copying its name, data source, user and
	 * view flag into this instance.
	 */
	private ListExtend(ListExtendData styleData) throws Exception {
		this();
		// 同上，表格扩展的代码标识
		this.styleId = styleData.getStyleId();
		// 获取模型数据，获得模型信息
		TableBean table = Table.getTable(styleData.getTableId());

		// 从样式数据中获取列表扩展的主键字段
		this.pkCol = (String) styleData.getPkField()[0];

		this.tableId = table.getTableId();
		this.tableName = table.getTableName();
		this.dataSourceName = table.getDataSourceName();
		this.dataUserName = table.getDataUserName();

		// Added before the configured sort entries so the key ends up last, as in the other
		// constructor.
		addOrderField(getPkCol(), "ASC");

		this.query = null;
		this.finalQuery = null;
		// isView must be set before the column lookup below, which receives it.
		this.isView = table.getIsView();
		// 列表扩展的分页大小
		this.pageDataSize = styleData.getPageSize();
		this.allowPage = styleData.isAllowPage();
		this.loadData = styleData.isLoadData();

		// 设置扩展列的信息
		this.columnData = dao.getListExtendColumn(this.styleId, this.isView, styleData.getStyleId());

		// 全局变量保存这个控件的这个信息
		this.sqlInfo = styleData.getSqlInfo();

		this.styleData = styleData;

		// 事先配置的排序信息插入到最前面，优先级最高
		Object[] orderList = styleData.getSortWay();
		if (orderList != null) {
			int orderSize = orderList.length;
			for (int i = orderSize - 1; i >= 0; i--) {
				Object dataItem = orderList[i];
				if (dataItem instanceof String[]) {
					String[] theOrder = (String[]) dataItem;
					addOrderField(theOrder[0], theOrder[1]);
				}
			}
		}
	}

	public int getIsView() {
		return isView;
	}

	/**
	 * 追加条件和初始化
	 * 
	 * @param sql
	 */
	public void addFilterSql(String sql) {
		// Blank or whitespace-only input is ignored and leaves the cached condition intact.
		if (StringTool.isEmpty(sql) || sql.trim().length() == 0) {
			return;
		}
		// Clears the cache so the next getQuery call rebuilds the condition with the new filter.
		finalQuery = null;
		String filterSql = sql;
		StringBuffer sb = new StringBuffer(128);
		if (StringTool.isEmpty(query)) {
			sb.append(filterSql);
		} else {
			// With query "a=1" and sql "b=2" the result is "(a=1) AND (b=2)"; the parentheses keep
			// an OR in either part from binding across the AND.
			sb.append("(").append(query).append(") AND (").append(filterSql).append(")");
		}
		query = sb.toString();
	}

	/**
	 * 追加排序字段，插入到最前面
	 * 
	 * @param fieldName
	 * @param orderType
	 */
	public void addOrderField(String fieldName, String orderType) {
		// A null or empty field name is ignored.
		if (fieldName == null || fieldName.length() == 0) {
			return;
		}

		if (orderType != null && orderType.length() != 0) {
			// Each call inserts at the front, so the most recent call gets the highest sort
			// priority; an empty direction defaults to ASC.
			order.add(0, fieldName, orderType);
		} else {
			order.add(0, fieldName, "ASC");
		}
	}

	/**
	 * 获取排序语句，没有排序字段时返回主键
	 * 
	 * @return
	 */
	public String getOrderField() {
		// Joins entries as "field dir" separated by commas, then drops the leading comma. Entries
		// (name, DESC) and (id, ASC) give "name DESC,id ASC". With no entries the primary key
		// column is returned alone.
		StringBuffer sb = new StringBuffer(64);
		int orderSize = order.size();
		for (int i = 0; i < orderSize; i++) {
			String key = (String) order.getKey(i);
			sb.append(",");
			sb.append(key);
			sb.append(" ");
			sb.append((String) order.getValue(i));
		}
		if (orderSize > 0) {
			return sb.substring(1);
		} else {
			return this.pkCol;
		}
	}

	/**
	 * 获取排序字段
	 * 
	 * @return
	 */
	public ListMap getOrder() {
		return order;
	}

	public int getPageDataSize() {
		return pageDataSize;
	}

	public int getRowsCount() {
		return rowsCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		// Values below 1 are clamped to page 1.
		if (pageIndex < 1) {
			this.pageIndex = 1;
		} else {
			this.pageIndex = pageIndex;
		}
	}

	public void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
		int dataSize = getPageDataSize();
		// Computes pageCount as rows divided by page size, rounded up. For 45 rows at size 20:
		// 45/20 = 2, and the remainder 5 adds one, giving 3.
		if (allowPage && dataSize > 0) {
			pageCount = this.rowsCount / dataSize;
			if (this.rowsCount % dataSize > 0) {
				pageCount++;
			}
			// Zero rows gives 0 pages; a negative count gives 1 page. Either way the page index
			// resets to 1.
			if (pageCount <= 0) {
				if (this.rowsCount == 0) {
					pageCount = 0;
					pageIndex = 1;
				} else {
					pageCount = 1;
					pageIndex = 1;
				}
			}
		} else {
			// With paging off or a page size of 0 or less, everything is treated as one page.
			pageCount = 1;
		}
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public void setCurrentRowCount(int currentRowCount) {
		this.currentRowCount = currentRowCount;
	}

	public int getPageCount() {
		// A negative rowsCount means setRowsCount was never called; the error is only logged and
		// the initial -1 is still returned.
		if (rowsCount < 0) {
			log.error("必须先调用getData()");
		}
		return pageCount;
	}

	public int getCurrentRowCount() {
		return currentRowCount;
	}

	public String getTableName() {
		return tableName;
	}

	public String getStyleId() {
		return this.styleId;
	}

	public String getPkCol() {
		return pkCol;
	}

	/**
	 * 获取最终的查询条件，实际上是将原来的筛选条件和初始化条件进行合并
	 */
	public String getQuery() {
		return this.getQuery(null);
	}

	public String getQuery(FormInstance formInstance) {
		// Rebuilds only when the cache is empty or holds the literal text "null"; otherwise the
		// cached text is returned.
		if (finalQuery == null || "null".equals(finalQuery)) {
			// With neither part present the result is "1=1", so it can still follow a WHERE. With
			// one part, that part is used alone. With both, the result is "(initQuery) AND
			// (query)".
			if (initQuery == null || initQuery.length() == 0 || "null".equals(initQuery)) {
				if (query == null || query.length() == 0 || "null".equals(query)) {
					finalQuery = "1=1";
				} else {
					finalQuery = query;
				}
			} else {
				if (query == null || query.length() == 0) {
					finalQuery = initQuery;
				} else {
					finalQuery = new StringBuilder("(").append(initQuery).append(") AND (").append(query).append(")")
							.toString();
				}
			}
			// userDefinfo goes in as a regex replacement string, so a $ or \ inside it is read as
			// a group reference or escape.
			finalQuery = finalQuery.replaceAll("\\[cell.userDefinfo\\]", userDefinfo);
			// Rewrites a comparison with the blank root node id into an "is null" test.
			finalQuery = StringTool.replace(finalQuery,
					new StringBuilder("='").append(Constants.resources_blankRootNodeId).append("'").toString(),
					" is null");
			// 如果表单实例不为空的话，则将表单中中的所有的[cell.123]所占的位置全部赋值为123这个控件中的控件值
			if (formInstance != null) {
				// Placeholders that refer to form cells are filled in only when a form instance is
				// given; keyword replacement below runs even when it is null.
				finalQuery = FormInstance.replaceParaValue(finalQuery, formInstance);
			}
			finalQuery = StringTool.replaceKeyWord(finalQuery, formInstance);
		}
		// Once built, the condition is reused by later calls even if a different form instance is
		// passed, until setQuery or addFilterSql clears it.
		return finalQuery;
	}

	/**
	 * 没有表格标识时，替换表名中的参数和关键字
	 */
	public String getTableNoTableId(FormInstance formInstance) {
		// Only applies to instances built without a table id. tableName is overwritten in place,
		// so each call substitutes into the already-substituted value.
		if ("".equals(this.tableId) && tableName != null) {
			tableName = tableName.replaceAll("\\[cell.userDefinfo\\]", userDefinfo);
			tableName = StringTool.replace(tableName,
					new StringBuilder("='").append(Constants.resources_blankRootNodeId).append("'").toString(),
					" is null");
			if (formInstance != null) {
				tableName = FormInstance.replaceParaValue(tableName, formInstance);
			}
			tableName = StringTool.replaceKeyWord(tableName, formInstance);
		}
		return tableName;
	}

	public List<ListExtendColumnData> getColumnData() {
		return columnData;
	}

	public boolean isHeaderSort() {
		return headerSort;
	}

	public void setPageDataSize(int pageDataSize) {
		this.pageDataSize = pageDataSize;
	}

	/**
	 * Writes each non-static field of this class and its superclasses as "name":value. The query
	 * field is always written as an empty string, and a field whose read fails is written as null.
	 */
	public String toJson() {
		StringBuffer sb = new StringBuffer(128);
		Object obj = this;
		Field[] field;
		Object fieldValue;
		String fieldName;
		Class parentType = obj.getClass();
		sb.insert(0, "{");
		// The walk stops once getSuperclass returns null after Object.
		for (Class classType = null; parentType != null; classType = parentType, parentType = classType.getSuperclass()) {
			if (parentType.equals(classType)) {
				break;
			}
			field = parentType.getDeclaredFields();
			for (int index = 0; index < field.length; index++) {
				if (!Modifier.isStatic(field[index].getModifiers())) {
					fieldName = field[index].getName();
					sb.append(BeanTool.toJson(fieldName));
					sb.append(":");
					fieldValue = null;
					if ("query".equals(fieldName)) {
						fieldValue = "";
					} else {
						try {
							field[index].setAccessible(true);
							fieldValue = field[index].get(obj);
						} catch (Exception e) {
						}
					}
					sb.append(BeanTool.toJson(fieldValue));
					sb.append(",");
				}
			}
		}
		// Removes the trailing comma; with no fields only the opening brace remains, giving "{}".
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 1);
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Builds the comma-separated select column list. Columns of type 2 and columns without an id
	 * are skipped, and the primary key is appended when no column matches it. Columns name and age
	 * with key id give "name,age,id".
	 */
	public String getField() {
		if (columnData == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(128);
		int len = columnData.size();
		boolean hasPk = false;
		ListExtendColumnData column = null;
		String columnId;
		for (int i = 0; i < len; i++) {
			column = columnData.get(i);
			if (2 == column.getColumnType()) {
				continue;
			}
			columnId = column.getColumnId();
			if (columnId == null || columnId.length() == 0) {
				continue;
			}
			hasPk = hasPk || columnId.equals(pkCol);
			sb.append(",").append(columnId);
		}
		if (pkCol != null && pkCol.length() != 0 && !hasPk) {
			sb.append(",").append(pkCol);
		}
		return sb.substring(1);
	}

	public boolean isAllowPage() {
		return allowPage;
	}

	public boolean isLoadData() {
		return loadData;
	}

	public void setAllowPage(boolean allowPage) {
		this.allowPage = allowPage;
	}

	public void setQuery(String query) {
		// Clears the cached condition so the next getQuery call rebuilds it.
		this.finalQuery = null;
		this.query = query;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getDataUserName() {
		// A null user name is returned as an empty string.
		return (dataUserName == null) ? "" : dataUserName;
	}

	public String getViewName() {
		return viewName;
	}

	public String getUserDefinfo() {
		return userDefinfo;
	}

	public void setUserDefinfo(String userDefinfo) {
		this.userDefinfo = userDefinfo;
	}
}
