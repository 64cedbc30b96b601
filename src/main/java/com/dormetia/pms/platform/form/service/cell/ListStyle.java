/*
 * Turns a stored list style into a paged, sorted list of rows, with coded column values replaced
 * by display text. One of two private constructors fills the column, field-meaning, order and
 * table state from a ListStyleBean. getData first resolves the WHERE text (getQuery) and, with no
 * bound table, the derived-table text (getTableNoTableId). It then passes this object to the
 * shared PatternDao for the row count and the row data, which updates the paging fields. The built
 * query is cached in finalQuery, and only setQuery and addFilterSql clear it, so changes to the
 * other inputs don't reach an already built query.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.Constants;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.ListMap;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.ListStyleColumnData;
import com.dormetia.pms.platform.form.model.ListStyleData;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.table.service.mean.FieldMean;
import com.dormetia.pms.platform.table.service.mean.IFieldMean;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ListStyle {
	private static Logger log = Logger.getLogger(ListStyle.class);
	/**
	 * One PatternDao, looked up from BeanFactory when the class loads, is shared by every
	 * instance.
	 */
	private static PatternDao dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
	private String styleId;
	private List columnData;
	private List means;
	private String tableId;
	private String tableName;
	private String dataSourceName;
	private String dataUserName;
	private int pageIndex = 1;
	/**
	 * -1 means no count has been taken yet; getPageCount logs an error while rowsCount is still
	 * negative.
	 */
	private int rowsCount = -1;
	private int pageCount = -1;
	private int currentRowCount = -1;
	/**
	 * addOrderField inserts at index 0, so the entry at index 0 is the primary sort key.
	 */
	private ListMap order = new ListMap();// key: fieldName value: "ASC" "DESC"
	private String query;
	private String initQuery;
	/**
	 * Cached result of getQuery; null or the text "null" makes the next getQuery call rebuild it.
	 */
	private String finalQuery;
	private String userDefinfo;
	private int pageDataSize;
	private boolean isAutoHeight;
	private boolean allowPage;
	private boolean loadData;
	private boolean headerSort;
	private List data;
	private String sql;
	private List dataDb;
	private String pkCol;
	private int isView; // 是否通过俯视图跟达到主子表查询 0：不是 1：是
	private String viewName; // 如果是通过俯视图跟达到主子表查询，这个是俯视图名字
	
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public boolean getIsAutoHeight() {
		return isAutoHeight;
	}

	public void setIsAutoHeight(boolean isAutoHeight) {
		this.isAutoHeight = isAutoHeight;
	}

	public ListStyle() {
	}

	/**
	 * Returns null for an empty id, a missing bean or missing style data. Otherwise a non-empty
	 * table id selects the bound-table constructor and any other case the SQL-only constructor.
	 */
	public static ListStyle getInstance(String styleId) throws Exception {
		if (StringTool.isEmpty(styleId))
			return null;

		ListStyleBean listStyleBean = ListStyleBean.getListStyleBean(styleId);
		if (listStyleBean == null) {
			return null;
		}
		ListStyleData styleData = listStyleBean.getStyleData();
		if (styleData == null) {
			return null;
		}

		if (styleData.getTableId() != null && !"".equals(styleData.getTableId())) {// 此为最一般的情况-有绑定的表的情况；
			return new ListStyle(listStyleBean);
		}
		return new ListStyle(listStyleBean, true);
	}

	public static ListStyleData getData(String styleId) throws Exception {

		return dao.getListStyle(styleId);
	}

	/**
	 * 无绑定表的主构造函数
	 * 
	 * @param listStyleBean
	 *            ListStyleBean
	 */
	private ListStyle(ListStyleBean listStyleBean, boolean noTableId)
			throws Exception {
		// Without a bound table, the style's filter SQL becomes a derived table aliased SQLTAB and
		// the key column is fixed to SHEETID. initQuery stays null here, so the filter acts in the
		// FROM clause rather than in the WHERE text.
		this();
		ListStyleData styleData = listStyleBean.getStyleData();
		styleId = styleData.getStyleId();
		pkCol = "SHEETID";
		// Added before the style's order fields, so each later insert at index 0 pushes the key to
		// the end as a tiebreaker; style order [A, B] ends as A, B, SHEETID ASC.
		addOrderField(getPkCol(), "ASC");
		tableId = "";
		tableName = "("+styleData.getFilterSql()+") SQLTAB";
		headerSort = styleData.isHeaderSort();
		query = null;
		finalQuery = null;
		pageDataSize = styleData.getPageDataSize();
		allowPage = styleData.getAllowPage();
		loadData = styleData.isLoadData();
		isAutoHeight = styleData.getIsAutoHeight();
		columnData = listStyleBean.getColumnData();

		{
			Map listFieldMean = listStyleBean.getListFieldMean();
			int cols = columnData.size();
			// means is parallel to columnData by index; a meanId missing from the map stores null,
			// and getData skips that column.
			means = new ArrayList(cols);
			String meanId = "";
			for (int i = 0; i < cols; i++) {
				ListStyleColumnData column = (ListStyleColumnData) columnData.get(i);
				meanId = column.getMeanId();
				if (meanId == null || meanId.length() == 0) {
					means.add(new FieldMean());
				} else {
					means.add(listFieldMean.get(meanId));
				}
			}
		}

		// 从样式数据中读取排序字段，倒序加入，使第一个排序字段排在最前
		{
			Object[] orderList = styleData.getOrderField();
			if (orderList != null) {
				int orderSize = orderList.length;
				for (int i = orderSize - 1; i >= 0; i--) {
					Object dataItem = orderList[i];
					// Entries that aren't String[] are skipped; a null or empty second element
					// becomes ASC in addOrderField.
					if (dataItem instanceof String[]) {
						String theOrder[] = (String[]) dataItem;
						addOrderField(theOrder[0], theOrder[1]);
					}
				}
			}
		}
	}

	/**
	 * Bound-table constructor: key column, table name, data source and user come from the
	 * TableBean, and the style's filter SQL goes to initQuery for the WHERE text.
	 */
	private ListStyle(ListStyleBean listStyleBean) throws Exception {
		this();
		ListStyleData styleData = listStyleBean.getStyleData();
		styleId = styleData.getStyleId();
		TableBean table = listStyleBean.getTable();
		pkCol = table.getPkCol();
		tableId = table.getTableId();
		this.tableName = table.getTableName();
		dataSourceName = table.getDataSourceName();
		dataUserName = table.getDataUserName();
		addOrderField(getPkCol(), "ASC");
		headerSort = styleData.isHeaderSort();
		query = null;
		initQuery = styleData.getFilterSql();
		finalQuery = null;
		isView = table.getIsView();
		// 加入 俯视图 主子表查询 支持
		{
			// A link view replaces the table name with the view SQL aliased T, forces isView to 1
			// and takes viewName from the index table.
			if (styleData.getLinkViewId() != null
					&& !styleData.getLinkViewId().equals("")) {
				// 得到俯视图sql
				this.tableName = "(";
				this.tableName += listStyleBean.getViewSql();
				this.tableName += ") T ";
				isView = 1;
				TableBean indexTableBean = listStyleBean.getIndexTableBean();
				viewName = indexTableBean.getTableName();
			}
		}

		pageDataSize = styleData.getPageDataSize();
		allowPage = styleData.getAllowPage();
		loadData = styleData.isLoadData();
		isAutoHeight = styleData.getIsAutoHeight();
		columnData = listStyleBean.getColumnData();

		{
			Map listFieldMean = listStyleBean.getListFieldMean();
			int cols = columnData.size();
			means = new ArrayList(cols);
			String meanId = "";
			for (int i = 0; i < cols; i++) {
				ListStyleColumnData column = (ListStyleColumnData) columnData.get(i);
				meanId = column.getMeanId();
				if (meanId == null || meanId.length() == 0) {
					means.add(new FieldMean());
				} else {
					means.add(listFieldMean.get(meanId));
				}
			}
		}

		// 从样式数据中读取排序字段，倒序加入，使第一个排序字段排在最前
		{
			Object[] orderList = styleData.getOrderField();
			if (orderList != null) {
				int orderSize = orderList.length;
				for (int i = orderSize - 1; i >= 0; i--) {
					Object dataItem = orderList[i];
					if (dataItem instanceof String[]) {
						String theOrder[] = (String[]) dataItem;
						addOrderField(theOrder[0], theOrder[1]);
					}
				}
			}
		}
	}

	public int getIsView() {
		return this.isView;
	}

	/**
	 * Each call ANDs onto the previous filter and clears the cache; query "a=1" plus "b=2" gives
	 * "(a=1) AND (b=2)". Blank and whitespace-only input changes nothing.
	 */
	public void addFilterSql(String sql) {
		if (StringTool.isEmpty(sql))
			return;
		if (sql.trim().length() == 0)
			return;

		finalQuery = null;
		String filterSql = sql;
		StringBuffer sb = new StringBuffer(128);
		if (StringTool.isEmpty(query)) {
			sb.append(filterSql);
		} else {
			sb.append("(").append(query).append(") AND ");
			sb.append("(").append(filterSql).append(")");
		}
		query = sb.toString();
	}

	/**
	 * 增加排序依据，后增加的排在最前。
	 * 如第一次是 按 工号 顺序 第二次是按 项目 倒序，则返回
	 * order by xmmc desc,gh asc
	 * 
	 * @param fieldName
	 *            String
	 * @param orderType
	 *            String
	 */
	public void addOrderField(String fieldName, String orderType) {
		// Empty field names are ignored and a missing direction defaults to ASC; a field already
		// present is passed to ListMap.add again rather than being checked here.
		if (fieldName == null || fieldName.length() == 0)
			return;
		if (orderType == null || orderType.length() == 0)
			orderType = "ASC";
		order.add(0, fieldName, orderType);
	}

	/**
	 * 返回排序子句。若没有任何排序依据，则返回主键。
	 * 
	 * @return String
	 */
	public String getOrderField() {
		// Order [(XMMC, DESC), (GH, ASC)] builds ",XMMC DESC,GH ASC", and substring(1) drops the
		// leading comma. pkCol is returned only when no order entry exists.
		StringBuffer sb = new StringBuffer(64);
		String key;
		int orderSize = order.size();
		for (int i = 0; i < orderSize; i++) {
			key = (String) order.getKey(i);
			sb.append(",").append(key);
			sb.append(" ").append((String) order.getValue(i));
		}
		return orderSize > 0 ? sb.substring(1) : pkCol;
	}

	public ListMap getOrder() {
		return order;
	}

	public int getPageDataSize() {
		return this.pageDataSize;
	}

	public int getRowsCount() {
		return rowsCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Values below 1 are clamped to page 1; an upper bound is only applied in getData, once
	 * pageCount is known.
	 */
	public void setPageIndex(int pageIndex) {
		if (pageIndex < 1)
			this.pageIndex = 1;
		else
			this.pageIndex = pageIndex;
	}

	/**
	 * pageCount is rowsCount divided by page size, rounded up: 45 rows at 20 per page gives 2 with
	 * a remainder, so 3. Zero rows gives 0 pages and page 1; with paging off or no page size there
	 * is always one page and pageIndex is left alone.
	 */
	private void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
		int dataSize = getPageDataSize();

		if (allowPage == true && dataSize > 0) {
			pageCount = rowsCount / dataSize;

			if (rowsCount % dataSize > 0) {
				pageCount++;
			}
			if (pageCount <= 0) {
				if (rowsCount == 0) {
					pageCount = 0;
					pageIndex = 1; // 避免数据刷新后出现 pageCount=0 而 pageIndex 大于 1 的情况
				} else {
					pageCount = 1;
					pageIndex = 1;
				}
			}
		} else {
			pageCount = 1;
		}
	}

	/**
	 * Only reports the value from the last setRowsCount; nothing is computed here.
	 */
	public int getPageCount() {
		if (rowsCount < 0) {
			log.error("必须先调用getData()");
		}
		return pageCount;
	}

	public int getCurrentRowCount() {
		return this.currentRowCount;
	}

	public String getTableName() {
		return tableName;
	}

	public String getStyleId() {
		return styleId;
	}

	public String getPkCol() {
		return pkCol;
	}

	public String getQuery() {
		return getQuery(null);
	}

	/**
	 * 返回 finalQuery：由 initQuery 与 query 组合而成，
	 * 并将其中的 [cell.userDefinfo] 替换为 userDefinfo，
	 * 再替换表单参数与关键字。结果会缓存，直到 query 被修改。
	 */
	public String getQuery(FormInstance formInstance) {
		// initQuery and query are joined with AND when both are present; with neither, "1=1" keeps
		// the WHERE clause valid. The placeholder, the blank-root comparison and the keywords are
		// then replaced in that order.
		if (finalQuery == null || "null".equals(finalQuery)) {
			if (initQuery == null || initQuery.length() == 0
					|| "null".equals(initQuery)) {
				if (query == null || query.length() == 0
						|| "null".equals(query)) {
					finalQuery = "1=1";
				} else {
					finalQuery = query;// 没有initQuery 单纯的一个Query
				}
			} else if (query == null || query.length() == 0) {
				finalQuery = initQuery;
			} else {
				finalQuery = new StringBuilder("(").append(initQuery)
						.append(") AND (").append(query).append(")").toString();
			}

			finalQuery = finalQuery.replaceAll("\\[cell.userDefinfo\\]", userDefinfo);
			// A comparison to the blank root node id constant is rewritten as " is null", so
			// "PID='<that id>'" becomes "PID is null".
			finalQuery = StringTool.replace(finalQuery, "='"+Constants.resources_blankRootNodeId+"'", " is null");
			// Form parameters are replaced only when a form instance is given, but replaceKeyWord
			// runs even with a null instance.
			if(formInstance != null)
				finalQuery=FormInstance.replaceParaValue(finalQuery, formInstance);
			finalQuery = StringTool.replaceKeyWord(finalQuery,formInstance);
		}
		return finalQuery;
	}

	/**
	 * 同 getQuery(FormInstance)，另将表达式内 [url.XXXX] 替换为 url 参数中的内容
	 * 
	 * @param formInstance
	 * @param param
	 * @return
	 */
	public String getQuery(FormInstance formInstance, Map param) {
		// Shares the finalQuery cache with getQuery(FormInstance). If that method built the cache
		// first, the url parameters here are never applied until setQuery or addFilterSql clears
		// it.
		if (finalQuery == null || "null".equals(finalQuery)) {
			if (initQuery == null || initQuery.length() == 0
					|| "null".equals(initQuery)) {
				if (query == null || query.length() == 0
						|| "null".equals(query)) {
					finalQuery = "1=1";
				} else {
					finalQuery = query;// 没有initQuery 单纯的一个Query
				}
			} else if (query == null || query.length() == 0) {
				finalQuery = initQuery;
			} else {
				finalQuery = new StringBuilder("(").append(initQuery)
						.append(") AND (").append(query).append(")").toString();
			}

			finalQuery = finalQuery.replaceAll("\\[cell.userDefinfo\\]", userDefinfo);
			finalQuery = StringTool.replace(finalQuery, "='"+Constants.resources_blankRootNodeId+"'", " is null");
			if(formInstance != null)
				finalQuery=FormInstance.replaceParaValue(finalQuery, formInstance);
			finalQuery=replaceUrl(finalQuery, param);
			finalQuery = StringTool.replaceKeyWord(finalQuery,formInstance);

		}
		return finalQuery;
	}

	/**
	 * 将表达式内 [url.XXXX] 替换为 url 参数中的内容
	 * 
	 * @param sstr
	 * @param param
	 * @return
	 */
	private static String replaceUrl(String sstr, Map param) {
		if (sstr == null || sstr.length() == 0)
			return sstr;
		String ostr = sstr;

		// Matches every [name.arg] token, with arg running up to the next ']', but only tokens
		// named url are replaced. Each distinct token is looked up once; others stay as written.
		String regex = "\\[(\\w+)\\.([^\\]]*)\\]"; // 正则表达式
		// 匹配[xxx.xxx]表达式的正则表达式
		Pattern pattern = Pattern.compile(regex);
		// 获取输入字符串的匹配器
		Matcher m = pattern.matcher(ostr);
		String matchStr, matchName, matchArg, matchValue;
		Map replacement = new HashMap();
		while (m.find()) {
			matchStr = m.group(); // [xxx.xxx]
			matchName = m.group(1); // xxx
			matchArg = m.group(2); // xxx
			matchValue = matchStr;
			if (!replacement.containsKey(matchStr)) {
				if (matchName.equals("url") && param != null) {
					matchValue = (String) param.get(matchArg);
					// The url value goes through DbOper.toDb before insertion, so "ID=[url.id]"
					// with id=5 becomes "ID=" followed by DbOper.toDb("5").
					replacement.put(matchStr, DbOper.toDb(matchValue));
				}
			}

		}
		// 将匹配到的内容替换为参数中的内容
		String oldStr, newStr;
		Map.Entry entry;
		Iterator it = replacement.entrySet().iterator();
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			oldStr = (String) entry.getKey();
			newStr = (String) entry.getValue();
			// String.replace is literal and replaces every occurrence of the token.
			ostr = ostr.replace(oldStr, newStr);
		}

		return ostr;
	}

	/**
	 * Acts only when there is no bound table. tableName is overwritten in place, so placeholders
	 * are gone after the first call and a later call with another form instance works on the
	 * already substituted text.
	 */
	public String getTableNoTableId(FormInstance formInstance) {
		if ("".equals(this.tableId)) {
			tableName = tableName.replaceAll("\\[cell.userDefinfo\\]", userDefinfo);
			tableName = StringTool.replace(tableName, "='"+Constants.resources_blankRootNodeId+"'", " is null");
			if(formInstance != null)
				tableName=FormInstance.replaceParaValue(tableName, formInstance);
			tableName = StringTool.replaceKeyWord(tableName,formInstance);
		}
		return tableName;
	}

	public List getData(FormInstance formInstance) throws Exception {
		// The query and table text must be resolved before the dao count and fetch, which receive
		// this object.
		getQuery(formInstance);
		getTableNoTableId(formInstance);

		// Counting first sets pageCount, which the page check and the page fetch below depend on.
		setRowsCount(dao.getDataCount(this));
		// Clamps a stale page, such as page 4 after the row count drops to 3 pages.
		if (pageIndex > pageCount) {
			pageIndex = 1;
		}
		// All rows are fetched only when paging is off and there is no page size; otherwise the
		// dao page query is used.
		if (allowPage == false && pageDataSize <= 0) {
			data = dao.getAllListData(this);
		} else {
			data = dao.getPageListData(this);
		}

		// Copied before the meaning translation below, so dataDb keeps the raw stored values while
		// data gets display text.
		dataDb = getDbData();
		int cols = columnData.size();
		int rows = data.size();
		// 将各列的值替换为字段含义对应的文本
		for (int c = 0; c < cols; c++) {
			String colName = ((ListStyleColumnData) columnData.get(c)).getAsName();
			IFieldMean mean = (IFieldMean) means.get(c);
			if (mean == null)
				continue;

			mean.setCacheIdValue(true);
			for (int r = 0; r < rows; r++) {
				Map dataRow = (Map) data.get(r);

				String value;
				// A column without an alias name is skipped for every row, so its values stay
				// untranslated.
				if (colName == null || colName.length() == 0) {
					continue; // 如果列表名为空 则不取data中该列的值
				} else {
					value = (String) dataRow.get(colName);
					dataRow.put(colName, mean.getText(value));
				}
			}
		}

		// Rows on the current page: 45 rows at 20 per page gives 5 on page 3, 40 rows gives a
		// remainder of 0 and so a full 20, and any earlier page is full.
		if (pageIndex == pageCount) {
			if (pageCount == 0) {
				currentRowCount = 0;
				
			} else if (pageDataSize <= 0) {
				currentRowCount = rowsCount;
			} else {
				currentRowCount = rowsCount % getPageDataSize();
				// 最后一页刚好满页
				if (currentRowCount == 0) {
					currentRowCount = getPageDataSize();
				}
			}
		} else {
			currentRowCount = getPageDataSize();
		}
		return data;
	}

	public IFieldMean getMean(int index) {
		return (IFieldMean) means.get(index);
	}

	public List getData() throws Exception {
		FormInstance formInstance = null;

		return getData(formInstance);
	}

	/**
	 * Resets to zero rows without a database call; pageCount becomes 0 with paging on and 1 with
	 * paging off.
	 */
	public List emptyData() {
		setRowsCount(0);
		data = new ArrayList();
		dataDb = new ArrayList();
		currentRowCount = 0;
		return data;
	}

	/**
	 * Builds the select list: columns of type 2 and empty ids are left out, and the key column is
	 * appended if not listed, so A, B with key ID gives "A,B,ID".
	 */
	public String getField() {
		if (this.columnData == null)
			return "";
		StringBuffer sb = new StringBuffer(128);
		int len = this.columnData.size();
		boolean hasPk = false;
		ListStyleColumnData column = null;
		for (int i = 0; i < len; i++) {
			column = (ListStyleColumnData) this.columnData.get(i);
			// 类型为 2 的列不取字段
			if (2 != column.getColumnType()) {
				String columnId = column.getColumnId();
				// Keywords are replaced before comparing with pkCol, so a column matches the key
				// only after that substitution.
				columnId = StringTool.replaceKeyWord(columnId);
				if (columnId == null || columnId.length() == 0)
					continue;
				hasPk = hasPk || columnId.equals(pkCol);
				sb.append(",").append(columnId);
			}
		}
		if (pkCol != null && pkCol.length() != 0 && hasPk == false) {
			sb.append(",").append(pkCol);
		}
		return sb.substring(1);
	}

	public List getColumnData() {
		return this.columnData;
	}

	public boolean isHeaderSort() {
		return this.headerSort;
	}

	public void setPageDataSize(int pageDataSize) {
		this.pageDataSize = pageDataSize;
	}

	/**
	 * Each row becomes a key-sorted TreeMap of its raw string values plus an extra "*" entry
	 * mapped to "*".
	 */
	private List getDbData() {
		List dbDataList = new ArrayList();
		for (int i = 0; i < data.size(); i++) {
			TreeMap dbData = new TreeMap(); // TreeMap 按键排序
			Map dataTemp = (Map) data.get(i);
			Iterator it = dataTemp.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String field = (String) entry.getKey();
				String fieldValue = (String) entry.getValue();
				dbData.put(field, fieldValue);// 直接将value放入dbData
			}
			dbData.put("*", "*");
			dbDataList.add(dbData);
		}
		return dbDataList;
	}

	/**
	 * Reflects over the non-static fields declared by this class and its superclasses, converting
	 * names and values with BeanTool.toJson. query is always written as an empty string, and a
	 * field that can't be read is written as null.
	 */
	public String toJson() {
		StringBuffer sb = new StringBuffer(128);

		Object obj = this;
		Class parentType = obj.getClass();
		sb.insert(0, "{");
		// The loop climbs to the superclass each pass and stops once getSuperclass returns null
		// after Object.
		for (Class classType = null; (parentType != null) && !parentType.equals(classType); classType = parentType, parentType = classType.getSuperclass()) {
			Field[] field = parentType.getDeclaredFields();

			for (int index = 0; index < field.length; ++index)
				if (!(Modifier.isStatic(field[index].getModifiers()))) {
					String fieldName = field[index].getName();
					sb.append(BeanTool.toJson(fieldName));
					sb.append(":");
					Object fieldValue = null;
					if ("query".equals(fieldName)) {
						fieldValue = "";
					} else {
						try {
							field[index].setAccessible(true);
							fieldValue = field[index].get(obj);
						} catch (Exception localException) {
						}
					}
					sb.append(BeanTool.toJson(fieldValue));
					sb.append(",");
				}
		}
		// Drops the trailing comma; with no fields the buffer is just "{" and stays unchanged.
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 1);
		}
		sb.append("}");

		return sb.toString();
	}

	public boolean isAllowPage() {
		return this.allowPage;
	}

	public boolean isLoadData() {
		return this.loadData;
	}

	public void setAllowPage(boolean allowPage) { // 设置后必须重新调用getData()方法才能生效
		this.allowPage = allowPage;
	}

	/**
	 * Clears the cache so the next getQuery combines the new query with initQuery.
	 */
	public void setQuery(String query) { // 设置后必须重新调用getData()方法才能生效
		finalQuery = null;
		this.query = query;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getDataUserName() {
		// A missing data user name is reported as an empty string.
		return dataUserName == null ? "" : dataUserName;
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

	public String getSQLData() throws Exception {
		return getSQLData(null);
	}

	/**
	 * 返回表中所有数据的sql<br>
	 * 
	 * @return String
	 */
	public String getSQLData(FormInstance formInstance) throws Exception {
		// Without a form instance the query and table text are not resolved here, so the dao uses
		// whatever cache and table text the object already holds.
		if (formInstance!=null){
			getQuery(formInstance);
			getTableNoTableId(formInstance);
		}
		sql = dao.getAllSQLData(this);
		return sql;
	}

	/**
	 * 返回表中所有数据的sql，并传入参数 param
	 * 
	 * @return String
	 */
	public String getSQLData(FormInstance formInstance, Map param)
			throws Exception {
		if (formInstance!=null){
			getQuery(formInstance);
			getTableNoTableId(formInstance);
		}
		sql = dao.getAllSQLData(this, param);
		return sql;
	}

	/**
	 * 对待map中的每一对，如果map中的值用到了list表，就将其从list表中查出值来，<br>
	 * 并且得到正确的值（比如1，存成中文男）
	 */
	public HashMap<String, String> handleDataOfEveryLine(HashMap<String, String> map) throws Exception {
		// Only columns that are both in the style and in the input map are copied, keyed by alias
		// name. Columns with no meaning keep their raw value, and input keys not in the style are
		// dropped.
		int cols = columnData.size();
		HashMap<String, String> newMap = new HashMap<String, String>(map.size());
		for (int c = 0; c < cols; c++) {

			String colName = ((ListStyleColumnData) columnData.get(c)).getAsName();
			IFieldMean mean = (IFieldMean) means.get(c);
			if (!map.containsKey(colName))
				continue;

			String colVal = map.get(colName);
			if (mean == null) {
				newMap.put(colName, colVal);
			} else {
				mean.setCacheIdValue(true);
				newMap.put(colName, mean.getText(colVal));
			}
		}
		return newMap;
	}
}
