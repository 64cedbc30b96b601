/*
 * Builds SQL statement text for form layouts, cells, events and scripts, for info-display records,
 * for linked-application tree nodes, for paged lists and for uploaded-file rows. Each method fills
 * fixed statement templates with caller values by string concatenation and returns the text
 * without running it. A few methods consult other classes while building: DataSource for the
 * database type, Table.isExistColumn and MaxID for a SHOWORDER column. Paging uses the TOP N plus
 * NOT IN pattern, excluding the first (page - 1) * size rows under the same ordering. Character
 * values are wrapped in single quotes, and some call sites pass them through StringTool.escapeSql
 * or double embedded quotes first.
 */
package com.dormetia.pms.platform.form.sql;

import com.dormetia.pms.platform.base.Constants;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.data.DataSource;
import com.dormetia.pms.platform.form.model.InfoShowColumn;
import com.dormetia.pms.platform.form.model.InfoShowTable;
import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.model.LinkAppTable;
import com.dormetia.pms.platform.form.service.CellIndex;
import com.dormetia.pms.platform.form.service.FieldValue;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.cell.easyui.ListExtend;
import com.dormetia.pms.platform.table.service.Table;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.fileupload.FileItem;

/**
 * Has no fields, so instances share no state between calls; every method returns SQL text for the
 * caller to execute.
 */
public class PatternSql {

	/* ---------------------------------------- 面板设计和软件二开相关SQL ------------------------------------------- */


	public String getCommonData(String tableName, String columnName, String condition, String orderSql) {
		// Builds a generic SELECT; condition is appended verbatim after one space, so callers
		// write their own WHERE keyword. Example: columnName "A", tableName "T", condition "WHERE
		// X=1", orderSql null on a non-"sql" source gives "SELECT A FROM T WHERE X=1".
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append(columnName);
		sql.append(" FROM ");
		sql.append(tableName);
		DataSource dataSource = DataSource.getDataSource();
		// The WITH(NOLOCK) table hint is added only when the data source's type name equals "sql"
		// ignoring case, and it must follow the table name directly, which is why it is placed
		// before the condition.
		if ("sql".equalsIgnoreCase(dataSource.getDbType().getName())) {
			sql.append(" WITH(NOLOCK) ");
		}
		sql.append(" ");
		sql.append(condition);
		// A null orderSql adds nothing, while an empty string adds a single trailing space.
		if (orderSql != null) sql.append(" ").append(orderSql);
		return sql.toString();
	}

	/**
	 * 加载样式
	 * @return
	 */
	public String getCssSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT STYLECODE,STYLENAME,STYLETEXT FROM ");
		sql.append("[S].JXD7_PM_STYLE ORDER BY STYLECODE");
		return sql.toString();
	}

	/** 取得指定面板的区域SQL */
	public String getPatternArea(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT AREAID,AREATYPE,AREASTYLE");
		sql.append(",AREANAME,X1,Y1,AREAWIDTH,AREAHEIGHT");
		sql.append(",DWTYPE,ISQUERY,CELLDWTYPE,NEEDSCROLL, WIDTHSCALE, HEIGHTSCALE,ALIGNSTYLE,AREACELL,ZINDEX,AREARSTYLE FROM ");
		sql.append("[S].JXD7_PM_AREAINFO WHERE PATTERNID='");
		sql.append(patternId).append("'");
		// Orders areas by AREACELL first, then top to bottom and left to right by position; AREAID
		// breaks ties so rows at the same spot keep a fixed order.
		sql.append(" ORDER BY AREACELL,Y1,X1,AREAID");
		return sql.toString();
	}

	/** 取得指定面板的小格子SQL */
	public String getPatternCell(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CELLID,CELLTYPEID,CELLEXTENDTYPEID,USERCELLTYPEID,FONTID2,AREAID,CELLNAME,MAXSIZE");
		sql.append(",CELLLABEL,X1,Y1,WIDTH,HEIGHT,TEXTCOLORSTYLE,BORDERCOLOR");
		sql.append(",READBKCOLORSTYLE,BKCOLORSTYLE,ALIGNSTYLE,FONTSTYLE");
		sql.append(",ISPRINT,COMMWORDTYPE,CELLGROUPINFO,CHECKCONDITION");
		sql.append(",DTEXTNUM,VALUEFIELD,TEXTFIELD,SLAVESIGNCELLS,ASSITINFO,USERDEFINFO,MEANID");
		// Three scalar subqueries each fetch one column from the attribute-meaning row whose
		// MEANID equals the cell's, so a cell with no matching meaning still comes back, with NULL
		// in MEANINFO, MEANTYPE and MEANDATASOURCENAME, rather than being dropped as an inner join
		// would.
		sql.append(",(select ASSITINFO from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANINFO");
		sql.append(",(select MEANTYPE from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANTYPE");
		sql.append(",(select DATASOURCENAME from [S].JXD7_XT_ATTRIMEAN A");
		sql.append(" where a.MEANID = P.MEANID) as MEANDATASOURCENAME");
		sql.append(",COMPARETEXT,COMPARETYPEID,LINEWIDTH,CREATEDATE,LIMIT,READONLY, WIDTHSCALE, HEIGHTSCALE, ISNEEDSAVE, TABLELINKID, LIMITINFO,ZINDEX,DEFAULTVALUETIME");
		sql.append(",VERIFYMEAN,ENTITYATTRIBUTEID ");// 表达式引擎校验mean列
		sql.append(" FROM [S].JXD7_PM_PATTERNCELL P WHERE PATTERNID='");
		sql.append(patternId);
		sql.append("'");
		// Rows come in reading order, top to bottom then left to right, with CELLID deciding ties.
		sql.append(" ORDER BY Y1,X1,CELLID");
		return sql.toString();
	}

	/**
	 * 获取面板参数sql
	 * @param patternId
	 * @return
	 */
	public String getPatternParameter(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT PARAMETERID, PARAMETERNAME, PARAMETERTYPE, PARAMETERVALUE ");
		sql.append("FROM [S].JXD7_PM_PATTERNPARAMETER ");
		sql.append("WHERE PATTERNID='");
		sql.append(patternId).append("' ");
		sql.append("ORDER BY PARAMETERID");
		return sql.toString();
	}

	/** 取得指定面板的条件记录SQL */
	public String getPatternCondition(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CONDITIONID,CONDITIONNAME,OPERATORONE");
		sql.append(",OPERATORTWO,CONDITIONTYPE,COMPARETYPE FROM [S].JXD7_PM_CONDITION WHERE PATTERNID='");
		sql.append(patternId);
		sql.append("' ORDER BY CONDITIONID");
		return sql.toString();
	}

	/** 取得指定面板的内容SQL */
	public String getPatternData(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DIRECTORYID,MODULEID,PATTERNNAME,PATTERNTYPE");
		sql.append(",SHEETSIZE,PATTERNWIDTH,PATTERNHEIGHT,PATTERNDIRECT");
		sql.append(",BKCOLOR,PAGECOUNT,TABLENAME,SHEETPATTERNID");
		sql.append(",ATTACHPATTERNID,DEVTYPE,CREATEDATE,ISAUTOCENTER");
		sql.append(",WIDTHSCALE,HEIGHTSCALE,FORM_EVENTS,LIMITINFO,LINKVIEWID,DATASOURCENAME,DATAUSERNAME");
		sql.append(",ISABSOLUTE,SCREENMODE,SJFS,USEDLIMITGROUPIDS");
		sql.append(" FROM [S].JXD7_PM_PATTERN ");
		sql.append(" WHERE PATTERNID='").append(patternId).append("'");
		// Restricts to rows whose DATASTATUSID equals DataStatus.NORMAL; the constant is appended
		// unquoted, so its text form goes straight into the statement.
		sql.append(" AND DATASTATUSID=").append(DataStatus.NORMAL);
		return sql.toString();
	}

	/** 取得指定面板的事件SQL */
	public String getPatternEvent(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT C.CELLID,C.EVENTID,C.ACTIONID,C.PARAMID,C.PARAMNAME");
		sql.append(",C.PARAMVALUE,C.ACTIONORDER,P.PARAMORDER,E.EVENTCODE");
		sql.append(",A.ACTIONCODE,A.ACTIONNAME,A.JSORJAVA,A.PARAMETER");
		sql.append(",ISNEGLECT,CANBACK ,P.PARAMTYPEID,P.DEFAULTVALUE,P.PARAMDESCRIPTION FROM [S].JXD7_PM_CELLACTION C");
		sql.append(" INNER JOIN [S].JXD7_PM_ACTION A ON C.ACTIONID=A.ACTIONID");
		sql.append(" INNER JOIN [S].JXD7_PM_EVENT E ON C.EVENTID=E.EVENTID");
		// The outer join keeps cell actions whose PARAMID has no parameter row, and matching on
		// both PARAMID and ACTIONID resolves a parameter id within its own action.
		sql.append(" LEFT OUTER JOIN [S].JXD7_PM_ACTIONPARAM P ON P.PARAMID=C.PARAMID");
		sql.append(" AND P.ACTIONID=A.ACTIONID");
		sql.append(" WHERE C.PATTERNID='");
		sql.append(patternId);
		// Sorting by cell, action order and parameter order lets a reader group consecutive rows
		// per cell and per action in the sequence they should run.
		sql.append("' ORDER BY C.CELLID,ACTIONORDER,P.PARAMORDER");
		return sql.toString();
	}

	/**
	 * 取得指定动作及其参数SQL
	 */
	public String getGridEvent(String actionId) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"SELECT C.ACTIONID,C.PARAMID,C.PARAMNAME,C.PARAMORDER,A.ACTIONCODE,A.ACTIONNAME,A.JSORJAVA");
		sql.append(
				",A.PARAMETER,ISNEGLECT,CANBACK ,C.PARAMTYPEID,C.DEFAULTVALUE,C.PARAMDESCRIPTION ");
		// The inner join means an action with no parameter rows yields no rows at all.
		sql.append(
				" FROM JXD7_PM_ACTIONPARAM C INNER JOIN JXD7_PM_ACTION A ON C.ACTIONID=A.ACTIONID");
		sql.append(" WHERE A.ACTIONID='").append(actionId).append("'");
		sql.append(" ORDER BY C.PARAMORDER");
		return sql.toString();
	}

	/**
	 * Unions four sources of scripts for one pattern: scripts linked to the pattern, scripts
	 * required by any cell type the pattern uses, scripts for cell type 51 when the pattern has
	 * areas, and scripts reached through user cell types and their actions.
	 */
	public String getPatternScript(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT * FROM (");
		sql.append("SELECT S.SID,S.PACKAGENAME,S.SNAME,S.FILEPATH,S.SCRIPTTYPE,S.SORTBY FROM ");
		sql.append("[S].JXD7_PM_SCRIPTPATTERN P,");
		sql.append("[S].JXD7_PM_SCRIPT S WHERE S.SID=P.SID");
		// The {pId} token appears once in each branch and all four copies are substituted together
		// further down.
		sql.append(" AND P.PATTERNID='{pId}'");
		sql.append(" union ");
		sql.append("SELECT S.SID,S.PACKAGENAME,S.SNAME,S.FILEPATH,S.SCRIPTTYPE,S.SORTBY FROM ");
		sql.append("[S].JXD7_PM_SCRIPTCELL SC, [S].JXD7_PM_SCRIPT S, ");
		sql.append(
				"(SELECT distinct CELLTYPEID FROM [S].JXD7_PM_PATTERNCELL WHERE PATTERNID='{pId}') P ");
		sql.append("WHERE SC.DEPENDSID=S.SID and SC.CELLTYPE=P.CELLTYPEID");
		sql.append(" union ");
		sql.append("SELECT S.SID,S.PACKAGENAME,S.SNAME,S.FILEPATH,S.SCRIPTTYPE,S.SORTBY FROM ");
		sql.append("[S].JXD7_PM_SCRIPTCELL SC, [S].JXD7_PM_SCRIPT S, ");
		// Every area row yields the same constant and DISTINCT folds them into one row, so this
		// branch adds scripts only when the pattern has at least one area.
		sql.append(
				"(SELECT distinct 51 as CELLTYPEID FROM [S].JXD7_PM_AREAINFO WHERE PATTERNID='{pId}')");
		sql.append(" P ");
		sql.append("WHERE SC.DEPENDSID=S.SID and SC.CELLTYPE=P.CELLTYPEID");
		sql.append(" union ");
		sql.append(
				"SELECT S.SID,S.PACKAGENAME,S.SNAME,S.FILEPATH,S.SCRIPTTYPE,S.SORTBY FROM ");
		sql.append(
				"[S].JXD7_PM_PATTERNCELL P,[S].JXD7_PM_USERCELLTYPEACTION CA,[S].JXD7_PM_ACTION A,[S].JXD7_PM_SCRIPT S ");
		// Cells with a null or empty USERCELLTYPEID are excluded before joining to their actions.
		sql.append(
				"WHERE PATTERNID='{pId}' and P.USERCELLTYPEID is not null and P.USERCELLTYPEID <> '' ");
		sql.append(
				"and S.SID=A.SID and A.ACTIONID=CA.ACTIONID and CA.USERCELLTYPEID=P.USERCELLTYPEID");
		// UNION already drops duplicate rows; the outer DISTINCT repeats that and the final ORDER
		// BY SORTBY sets the order the scripts are listed in.
		sql.append(") T ORDER BY SORTBY");
		String sqlString = sql.toString();
		// String.valueOf turns a null patternId into the text "null" instead of throwing.
		sqlString = StringTool.replace(sqlString, "{pId}", String.valueOf(patternId));
		sqlString = StringTool.replace(sqlString, "{useId}", DataStatus.NORMAL + "");
		return sqlString;
	}

	public String getPatternLinkedCss(String patternId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT FILEPATH FROM [S].JXD7_PM_PATTERNCSS WHERE PATTERNID='").
				append(patternId).append("'");
		return sql.toString();
	}

	/** 取得引用指定脚本的面板SQL */
	public String getScriptPattern(String scriptId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT P.PATTERNID,P.SID");
		sql.append(" FROM [S].JXD7_PM_SCRIPTPATTERN P");
		sql.append(" WHERE P.SID='{sId}'");
		sql.append(" ORDER BY P.PATTERNID");
		String sqlString = sql.toString();
		// A null scriptId becomes the text "null" through String.valueOf.
		sqlString = StringTool.replace(sqlString, "{sId}", String.valueOf(scriptId));
		return sqlString;
	}

	/**
	 * 取得表字段SQL
	 * @param tableName String
	 * @return String
	 */
	public String getTableColumn(String dataUserName, String tableName) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		// The prefix is added only for a single non-empty table name; a comma-separated list such
		// as "A,B" is emitted without it. A null tableName throws here.
		if (tableName.length() > 0 && tableName.indexOf(",") == -1) {
			// A null dataUserName falls back to "[S].". Any other value is joined directly to the
			// table name, so it must carry its own trailing separator, as in "dbo." plus "T"
			// giving "dbo.T".
			sql.append(dataUserName == null ? "[S]." : dataUserName);
		}
		sql.append(tableName);
		// WHERE 1=2 matches no rows, so the result returns only the table's column layout.
		sql.append(" WHERE 1=2");
		return sql.toString();
	}

	/** 根据cellIndex修改数据索引SQL */
	public String modifyFormIndex(Form pattern, TreeMap index) {
		// Builds an UPDATE of the pattern's index table that sets every entry of the index map, in
		// the TreeMap's sorted key order.
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE ");
		sql.append(pattern.getDataUserName());
		sql.append(pattern.getIndexTable());
		sql.append(" SET ");
		TreeMap indexType = pattern.getCellIndex();
		Iterator it = index.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String columnName = (String) entry.getKey();
			String columnValue = (String) entry.getValue();
			sql.append(columnName);
			sql.append("=");
			// The column type comes from the pattern's cell-index map; a column name absent from
			// that map throws a NullPointerException here.
			String columnType = ((CellIndex) indexType.get(columnName)).type;
			// Only the exact spellings "int" and "INTEGER" are written unquoted, with a null value
			// becoming -1; every other type is quoted, with null becoming ''. Example: {AMOUNT:"5"
			// int, NAME:null varchar} gives "AMOUNT=5,NAME=''".
			if (!columnType.equals("int") &&
					!columnType.equals("INTEGER")) {
				sql.append("'");
				if (columnValue != null) sql.append(columnValue);
				sql.append("'");
			} else {
				sql.append(columnValue != null ? columnValue : "-1");
			}
			sql.append(",");
		}
		// Drops the trailing comma. With an empty map this would cut the space after SET instead,
		// so callers pass at least one entry.
		sql.setLength(sql.length() - 1);

		String pkCol = pattern.getIndexTablePkCol();
		// An empty primary-key column name from the pattern defaults to SHEETID.
		if (StringTool.isEmpty(pkCol)) {
			pkCol = "SHEETID";
		}

		sql.append(" WHERE ").append(pkCol).append("='");
		// The key value is read from the same map, so the key column is also written in the SET
		// list; a missing key appends the text 'null'.
		sql.append(index.get(pkCol)).append("'");
		return sql.toString();
	}

	/* ------------------------------------------ 信息展示相关sql ---------------------------------------------------- */

	/**
	 * 根据StyleID取得信息展示类型表信息SQL
	 * @param styleId String
	 * @return String
	 */
	public String getInfoShowTableByStyleIdSQL(String styleId) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"SELECT T.TABLEID, T.TABLENAME, T.TABLEMSG, J.PROJECTID, J.PROJECTNAME, J.TITLEWIDTH, J.ROWHEIGHT, J.ISTWOCOLUMN, J.PROJECTTYPE, J.ISDEFAULT, J.ATTPROJECTID,T.DATASOURCENAME,T.DATAUSERNAME FROM ");
		sql.append("[S].JXD7_XT_JMPROJECT J,");
		sql.append("[S].JXD7_XT_SYSTABLEINFO T");
		// Joins the display project to its table definition, so one project id yields its table
		// name, message and data source details together.
		sql.append(" WHERE J.TABLEID=T.TABLEID AND J.PROJECTID='").append(styleId).append("'");

		return sql.toString();
	}

	/**
	 * 根据TableID取得表字段信息SQL
	 */
	public String getInfoShowColumnSql(String tableId, String styleId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT C.TABLEID, C.COLUMNID, C.COLUMNNAME, C.COLUMNTYPE, C.COLUMNLENGTH, C.ALLOWNULL, C.COLUMNLENGTH, C.COLMEANID, PC.ISREADONLY, AM.MEANNAME, AM.ASSITINFO, AM.MEANTYPE, AM.ALLOWMULSEL,PC.ALLOWNULL AS PALLOWNULL, PC.SHOWNAME , PC.ROWHEIGHT , PC.ISVISIBLE, PC.SHOWORDER, PC.ISWHOLEROW, PC.DEFAULTVALUE,AM.DATASOURCENAME FROM ");
		// The left outer join keeps columns that have no attribute meaning, with their AM columns
		// NULL.
		sql.append("[S].JXD7_XT_COLUMNS C left outer join ");
		sql.append("[S].JXD7_XT_ATTRIMEAN AM on C.COLMEANID = AM.MEANID,");
		sql.append("[S].JXD7_XT_JMPROJECT JM,");
		sql.append("[S].JXD7_XT_PROJECTCOLUMNS PC");
		// Columns with ISVISIBLE equal to 0 are left out, and the rest come back in the project's
		// SHOWORDER.
		sql.append(
				" WHERE  JM.PROJECTID = PC.PROJECTID AND JM.TABLEID=C.TABLEID AND PC.COLUMNID = C.COLUMNID AND PC.ISVISIBLE<>0  ");
		sql.append(" AND JM.PROJECTID='").append(styleId).append("'");
		sql.append(" AND JM.TABLEID='").append(tableId).append("'");
		sql.append(" ORDER BY PC.SHOWORDER ");
		return sql.toString();

	}

	/**
	 * 保存信息展示SQL
	 */
	public String getSaveInfoShowSql(InfoShowTable table) {
		// editType 0 builds an INSERT, 1 builds an UPDATE keyed on the table's primary key, and
		// any other value returns an empty string.
		StringBuffer sql = new StringBuffer();
		sql.append("");
		StringBuffer values = new StringBuffer(128);
		StringBuffer propertys = new StringBuffer(128);
		StringBuffer setSql;
		FieldValue[] data = table.getData();
		int editType = table.getEditType();
		String pkColValue = table.getKeyValue();
		String pkColId = table.getPkCol();
		String tableName = table.getTableName();
		String dataSourceName = table.getDataSourceName();
		String dataUserName = table.getDataUserName();
		List columns = table.getColumns();
		if (editType == 0) {
			for (int i = 0; i < columns.size(); i++) {
				InfoShowColumn col = (InfoShowColumn)columns.get(i);
				String columnId = col.getColumnId();
				// SHOWORDER is skipped from submitted data because it is generated further down
				// when the table has that column.
				if (columnId.toUpperCase().equals("SHOWORDER")) continue;
				// Uses the first FieldValue whose field equals the column id; columns without
				// submitted data are left out of the INSERT entirely.
				for (int j = 0; j < data.length; j++) {
					if (data[j].getField().equals(columnId)) {
						String columnValue = data[j].getValue();
						//sheetid不取默认值，用主键填充值
						if (columnId.equals(pkColId)) columnValue = pkColValue;
						// Null, empty and the blank-root-node constant all become NULL.
						if ((columnValue == null) || (columnValue.length() == 0)) {
							values.append(",NULL");
						} else if (columnValue.equals(Constants.resources_blankRootNodeId)) {
							values.append(",NULL");
						} else {
							// An "empty_blob()" value breaks out before either buffer is touched,
							// so that column is omitted from both the column list and the values,
							// keeping the two lists aligned.
							if (columnValue.equals("empty_blob()")) {
								break;
							}
							// Embedded single quotes are doubled, so O'Neil becomes 'O''Neil'.
							values.append(",'").append(columnValue.replaceAll("'", "''")).append("'");

						}
						// The column name is appended only after its value, so names and values
						// stay in matching positions.
						propertys.append(",").append(columnId);
						break;
					}
				}
			}
			// 当前数据表有SHOWORDER字段时才写入该字段
			if (Table.isExistColumn(dataSourceName, dataUserName, tableName, "SHOWORDER")) {
				propertys.append(",").append("SHOWORDER");
				values.append(",").append(MaxID.getMaxID(tableName, "SHOWORDER", 3));
			}
			sql.append("INSERT INTO ").append(dataUserName).append(tableName);
			// substring(1) drops the leading comma; if no column matched, the buffer is empty and
			// substring(1) throws StringIndexOutOfBoundsException.
			sql.append("(" + propertys.substring(1) + ") ");
			sql.append("VALUES(" + values.substring(1) + ")");

		} else if (editType == 1) {
			setSql = new StringBuffer(128);
			for (int i = 0; i < columns.size(); i++) {
				InfoShowColumn col = (InfoShowColumn)columns.get(i);
				String columnId = col.getColumnId();
				// Skips the key column by upper-casing the column id only, so the match depends on
				// pkColId being upper-case.
				if (columnId.toUpperCase().equals(pkColId)) continue;
				for (int j = 0; j < data.length; j++) {
					if (data[j].getField().equals(columnId)) {
						String columnValue = data[j].getValue();
						if ((columnValue == null) || (columnValue.length() == 0)) {
							setSql.append(",").append(columnId)
									.append("=")
									.append("NULL");
						} else {
							if (columnValue.equals("empty_blob()")) {
								break;
							}
							// Unlike the INSERT branch, update values are trimmed before their
							// quotes are doubled.
							setSql.append(",").append(columnId)
									.append("='")
									.append(columnValue.trim()
											.replaceAll("'", "''"))
									.append("'");
						}
						break;
					}
				}
			}
			sql.append("UPDATE ").append(dataUserName).append(tableName);
			// As with the INSERT, at least one column must have produced a SET entry or
			// substring(1) throws.
			sql.append(" SET ").append(setSql.substring(1));
			sql.append(" WHERE ").append(pkColId).append("='").append(pkColValue).append("'");
		}
		return sql.toString();
	}

	/**
	 * 根据sheetId取得表字段值
	 */
	public String getColumnValueSQL(String dataUserName, String tableName, String sheetId, String keyColumnName) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(dataUserName).append(tableName);
		// The key column name is caller-supplied and sheetId is compared as a quoted string.
		sql.append(" WHERE ").append(keyColumnName).append("='").append(sheetId).append("'");
		return sql.toString();
	}

	/**
	 * 根据sheetId取得表字段值
	 */
	public String getColumnValueSQL(String dataUserName, String tableName, String sheetId, String columns, String keyColId) {
		StringBuffer sql = new StringBuffer();
		// columns is inserted verbatim, so it may be a comma list or any select expression.
		sql.append("SELECT ").append(columns).append(" FROM ");
		sql.append(dataUserName).append(tableName);
		sql.append(" WHERE ").append(keyColId).append("='").append(sheetId).append("'");
		return sql.toString();
	}

	/**
	 * 根据TableID取得表字段ID、名称、类型、是否允许为空
	 */
	public String getColumnInfoSql(String tableId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT COLUMNID, COLUMNNAME, COLUMNTYPE, ALLOWNULL FROM ");
		sql.append("[S].JXD7_XT_COLUMNS");
		sql.append(" WHERE TABLEID='").append(tableId).append("'");
		return sql.toString();

	}

	/**
	 * 根据styleId取得一条JMPROJECT，信息展示模式选择处使用
	 */
	public String getInfoShowStyleSql(String styleId) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from [S].JXD7_XT_JMPROJECT");
		sb.append(" where projectid='").append(styleId).append("'");
		return sb.toString();
	}

	/**
	 * 根据TABLEID 和DEFAULT属性，取得一条JMPROJECT，信息展示模式选择处使用
	 */
	public String getInfoShowStyleDefaultSql(String tableId) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from [S].JXD7_XT_JMPROJECT");
		// Several rows can match if more than one project for the table has ISDEFAULT=1.
		sb.append(" where TABLEID='").append(tableId).append("' AND ISDEFAULT=1");
		return sb.toString();
	}

	/**
	 * 根据主键取得名称字段的值
	 */
	public String getNameByIdSQL(String dataUserName, String tableName, String nameCol, String idCol, String idValue) {
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append(nameCol).append(" from ");
		sb.append(dataUserName).append(tableName);
		sb.append(" where ").append(idCol).append("='").append(idValue).append("'");
		return sb.toString();
	}

	/* ------------------------------------------- 关联应用相关sql ----------------------------------------------------------- */

	/**
	 * 根节点的sql
	 */
	public String getLinkAppRootNodeSQL(LinkApp linkApp) {
		StringBuffer sb = new StringBuffer();
		// The key column is aliased SHEETID so callers read every node id from one fixed column
		// name.
		sb.append(" SELECT T.").append(linkApp.getKeyColumn()).append(" AS SHEETID ");
		if ((linkApp.getAttField() != null) && (linkApp.getAttField().length() != 0)) {
			sb.append(",").append(linkApp.getAttField());
		}
		sb.append(" FROM ")
				.append(linkApp.getDataUserName()).append(linkApp.getTableName()).append(" T ");
		if ((linkApp.getAttTable() != null) && (linkApp.getAttTable().length() != 0)) {
			// Extra tables are added to FROM with a comma, forming a cross join, so any join
			// condition has to arrive through the filter.
			sb.append(",").append(linkApp.getAttTable());
		}
		if ((linkApp.getFilter() != null) && (linkApp.getFilter().length() != 0)) {
			sb.append(" WHERE (").append(linkApp.getFilter()).append(")");
		}
		if ((linkApp.getFilterOfLimit() != null) && (linkApp.getFilterOfLimit().length() != 0)) {
			boolean hasFilter = (linkApp.getFilter() != null) && (linkApp.getFilter().length() != 0);
			// The limit filter is ANDed onto the filter when one exists and otherwise opens the
			// WHERE; each part is parenthesized so an OR inside one cannot leak into the other.
			// Example: "A=1 OR B=2" and "C=3" give "WHERE (A=1 OR B=2) AND (C=3)".
			sb.append(hasFilter ? " AND (" : " WHERE (").append(linkApp.getFilterOfLimit()).append(")");
		}
		if ((linkApp.getOrderBy() != null) && (linkApp.getOrderBy().length() != 0)) {
			sb.append(" ORDER BY ").append(linkApp.getOrderBy());
		}
		return sb.toString();
	}

	/**
	 * 表节点的sql
	 *
	 * @param lat     LinkAppTable
	 * @param sheetId String
	 * @param isGroup String
	 * @param gId     String
	 * @return String
	 */
	public String getLinkAppTableNodeSQL(LinkAppTable lat, String sheetId, String isGroup, String gId) {
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT T.").append(lat.getKeyColumn()).append(
				" AS SHEETID ");
		if ((lat.getAttField() != null) && (lat.getAttField().length() != 0)) {
			sb.append(",").append(lat.getAttField());
		}
		sb.append(" FROM ")
				.append(lat.getDataUserName()).append(lat.getTableName()).append(" T ");
		if ((lat.getAttTable() != null) && (lat.getAttTable().length() != 0)) {
			sb.append(",").append(lat.getAttTable());
		}
		// Matches children of the parent row by the link column; sheetId is trimmed, and a null
		// sheetId throws.
		sb.append(" WHERE ").append(" (T.").append(lat.getLinkColumn())
				.append(")='").append(sheetId.trim()).append(
						"'");
		// The group condition applies only when isGroup is "1" and gId does not start with "附加分组";
		// a null or empty gId filters with "is NULL", while "X" gives " ='X'".
		if ("1".equals(isGroup)
				&& (gId == null || !gId.startsWith("附加分组"))) {
			sb.append(" AND T.").append(lat.getGroupColumn());
			if (gId == null || gId.length() == 0) sb.append(" is NULL");
			else sb.append(" ='").append(gId).append("'");
		}
		if ((lat.getAllFilter() != null) && (lat.getAllFilter().length() != 0)) {
			sb.append(" AND ").append(lat.getAllFilter());
		}
		if ((lat.getOrderBy() != null) && (lat.getOrderBy().length() != 0)) {
			sb.append(" ORDER BY ").append(lat.getOrderBy());
		}
		return sb.toString();
	}

	/**
	 * 根据条件获得简单关联表
	 * @param lat 关联表
	 * @param parentDataUserName 父用户名
	 * @param parentTableName 父节点表名
	 * @param parentLinkColumn 父节点关联列
	 * @param parentPKColumn 父节点主键列
	 * @param parentSheetId 父节点主键值
	 * @return
	 */
	public String getSimpleLinkAppTableNodeSQL(LinkAppTable lat,
	                                           String parentDataUserName, String parentTableName,
	                                           String parentLinkColumn, String parentPKColumn,
	                                           String parentSheetId) {
		StringBuffer sb = new StringBuffer();
		// Without a parent table it lists the distinct link-column values of the whole table,
		// optionally filtered.
		if (parentTableName == null) {
			sb.append(" SELECT DISTINCT T.").append(lat.getLinkColumn()).append(
					" AS SHEETID ");
			sb.append(" FROM ")
					.append(lat.getDataUserName()).append(lat.getTableName()).append(" T ");
			if ((lat.getAttTable() != null) && (lat.getAttTable().length() != 0)) {
				sb.append(",").append(lat.getAttTable());
			}

			if ((lat.getAllFilter() != null)
					&& (lat.getAllFilter().length() != 0)) {
				sb.append(" WHERE ").append(lat.getAllFilter());
			}
		} else {
			sb.append(" SELECT DISTINCT T.").append(lat.getLinkColumn()).append(
					" AS SHEETID ");
			sb.append(" FROM ")
					.append(lat.getDataUserName()).append(lat.getTableName()).append(" T ");
			if ((lat.getAttTable() != null) && (lat.getAttTable().length() != 0)) {
				sb.append(",").append(lat.getAttTable());
			}
			// With a parent table, the parent is named by its full user plus table name, both in
			// FROM and as the column qualifier. Example: link PID, parent "dbo." "P", key ID, link
			// GID, sheet "9" gives "T.PID=dbo.P.ID and dbo.P.GID='9'".
			sb.append(", ")
					.append(parentDataUserName).append(parentTableName);
			sb.append(" WHERE T.").append(lat.getLinkColumn())
					.append("=").append(parentDataUserName).append(parentTableName).append(".")
					.append(parentPKColumn);
			// A null parent link column leaves out the sheet filter, so children of every parent
			// row are returned.
			if (parentLinkColumn != null) {
				sb.append(" and ").append(parentDataUserName).append(parentTableName)
						.append(".").append(parentLinkColumn).append("='").append(parentSheetId)
						.append("'");
			}
			if ((lat.getAllFilter() != null)
					&& (lat.getAllFilter().length() != 0)) sb.append(" and ")
					.append(lat.getAllFilter());
		}
		return sb.toString();
	}

	/**
	 * 得到关联表
	 */
	public String getLinkAppTableSQL(String appId, String tableId) {
		StringBuffer sb = new StringBuffer();
		sb.append("select LAT.*,TI.TABLENAME,TI.TABLEMSG,LI.LINKCOLUMNID,TI.DATAUSERNAME from ");
		sb.append("[S].JXD7_XT_LINKINFO LI, ");
		sb.append("[S].JXD7_XT_LINKAPPLINK LAL, ");
		sb.append("[S].JXD7_XT_SYSTABLEINFO TI, ");
		sb.append("[S].JXD7_XT_LINKAPPTABLE LAT ");
		sb.append(" where LAT.APPID='").append(appId).append("' ");
		sb.append(" and LAL.APPID='").append(appId).append("'");
		// Keeps only links whose SHOWTYPE is 2, 3 or 4.
		sb.append(" and LAL.SHOWTYPE in (").append(2).append(",");
		sb.append(3).append(",");
		sb.append(4).append(")");
		sb.append(" and LI.PTABLEID='").append(tableId).append("'");
		// Ties the link, its app entry, the child table's info and the app table row together by
		// LINKID and TABLEID, then orders by the link's SHOWORDER.
		sb.append(" and LI.LINKID=LAL.LINKID and LI.CTABLEID=LAT.TABLEID and LAL.LINKID=LAT.LINKID and TI.TABLEID=LAT.TABLEID");
		sb.append(" order by LAL.SHOWORDER");
		return sb.toString();
	}

	/**
	 * 根据条件获取分组节点sql
	 *
	 * @param lat
	 * @param sheetId
	 * @return
	 */
	public String getLinkAppTableGroupNodeSQL(LinkAppTable lat, String sheetId) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT T.").append(lat.getGroupColumn()).append(" AS GROUPNAME ");
		sb.append(" FROM ").append(lat.getDataUserName()).append(lat.getTableName()).append(" T ");
		sb.append(" WHERE T.").append(lat.getLinkColumn()).append(" ='")
				.append(sheetId).append("'");
		if ((lat.getAllFilter() != null) && (lat.getAllFilter().length() != 0)) {
			sb.append(" AND ").append(lat.getAllFilter());
		}
		// GROUP BY yields one row per distinct group value among the parent's children.
		sb.append(" GROUP BY T.").append(lat.getGroupColumn());
		// The group order text is appended after the column, so it is expected to be a direction
		// such as ASC or DESC; a null appends the text "null".
		sb.append(" ORDER BY T.").append(lat.getGroupColumn()).append(" ")
				.append(lat.getGroupOrderby());
		return sb.toString();
	}

	/** 取得字段的含义类型、辅助信息和数据源 */
	public String getColumnPropertyInfo(String tableId, String columnName) {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT A.MEANTYPE, A.ASSITINFO,A.DATASOURCENAME  FROM ");
		sb.append("[S].JXD7_XT_COLUMNS C ,");
		sb.append("[S].JXD7_XT_ATTRIMEAN A ");
		// The inner join means a column without an attribute meaning returns no row.
		sb.append(" WHERE A.MEANID=C.COLMEANID AND C.TABLEID='").append(tableId).
				append("' AND  C.COLUMNID='").append(columnName).append("'");

		return sb.toString();

	}

	/**
	 * 获得 显示列表属性
	 */
	public String getListStyle(String styleId) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT STYLEID,STYLENAME,TABLEID,ORDERFIELD,FILTERSQL,HEADERSORT,PAGEDATASIZE,ALLOWPAGE,ISLOADDATA,LINKVIEWID,ISAUTOHEIGHT");
		sb.append(" FROM [S].JXD7_PM_LISTSTYLE WHERE STYLEID=");
		sb.append("'").append(styleId).append("'");

		return sb.toString();
	}

	/**
	 * 取得 列表的列
	 */
	public String getListStyleColumn(String styleId) {
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT C.STYLEID, C.COLUMNID, C.SHOWNAME, C.SHOWORDER, C.MEANID,");
		sb.append("   C.COLUMNWIDTH, C.COLUMNTYPE, C.HALIGN, C.CELLSTYLE, C.EVENTINFO,");

		sb.append("   C.EVENTARG, C.ASSITINFO,C.VERIFYMEAN ");

		sb.append(" FROM [S].JXD7_PM_LISTSTYLECOLUMN C ");
		sb.append(" WHERE STYLEID='").append(styleId).append("'");
		sb.append(" ORDER BY SHOWORDER");
		return sb.toString();
	}

	/**
	 * 获取视图的列名、条件
	 *
	 * @param tableId
	 * @return
	 */
	public String getViewInfo(String tableId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT VIEWFIELDINFO, VIEWCONDITION ");
		sql.append("FROM [S].JXD7_XT_SYSVIEWINFO ");
		sql.append("WHERE VIEWID = '").append(tableId).append("'");
		return sql.toString();
	}

	/**
	 * Description:根据传人的sql语句查询数据表中数据的行数sql
	 *
	 * @param query String
	 * @return String
	 */
	public String getDataCount(String dataUserName, String tableName, String query) {
		StringBuffer sb = new StringBuffer(128);
		sb.append("SELECT COUNT(1) FROM ");
		//非sql查询不拼接用户名
		if (tableName != null && !((tableName.substring(0, 1).equals("(")))) {
			sb.append(dataUserName);
		}

		sb.append(tableName);
		// The query text passes through StringTool.replaceKeyWord before being placed after WHERE.
		sb.append(" WHERE ").append(StringTool.replaceKeyWord(query));
		return sb.toString();
	}

	/**
	 * Description:获得列表指定页的数据SQL语句
	 *
	 * @param style ListStyle
	 * @return String
	 */
	public String getPageListData(ListStyle style) {
		StringBuffer sb = new StringBuffer(128);
		String field = style.getField();
		String tableName = style.getTableName();
		String pk = style.getPkCol();
		String query = style.getQuery();
		String order = style.getOrderField();
		int pageDataSize = style.getPageDataSize();
		int pageIndex = style.getPageIndex();
		// Rows to skip for the requested page. Example: pageIndex 3 and pageDataSize 20 give start
		// 40, so the result is the TOP 20 rows whose key is not among the first 40 under the same
		// ordering.
		int start = (pageIndex - 1) * pageDataSize;
		//组合sql语句
		sb.append("SELECT TOP ").append(pageDataSize).append(" ").append(field);
		sb.append(" FROM ");

		if (tableName != null && !((tableName.substring(0, 1).equals("(")))) {
			sb.append(style.getDataUserName());
		}

		sb.append(tableName);
		sb.append(" WHERE (").append(query);
		sb.append(")");
		// Page 1, or any pageIndex below it, gives start 0 or less and skips the exclusion
		// subquery.
		if (start > 0) {
			sb.append(" AND ").append(pk).append(" NOT IN (").
					append("select ").append(pk).append(" from (");
			//组合sql语句
			sb.append("SELECT TOP ").append(start).append(" ").append(field);
			sb.append(" FROM ");

			if (tableName != null && !(tableName.substring(0, 1).equals("("))) {
				sb.append(style.getDataUserName());
			}

			sb.append(tableName);
			sb.append(" WHERE ").append(query);
			sb.append(" ORDER BY ").append(order);
			sb.append(")temp20151009)");
		}
		// The outer ORDER BY must match the inner one, or the excluded rows would not be the
		// preceding pages.
		sb.append(" ORDER BY ").append(order);
		return sb.toString();
	}

	/**
	 * 获取列表所有数据SQL
	 *
	 * @param style ListStyle
	 * @return String
	 */
	public String getAllListData(ListStyle style) {
		StringBuffer sb = new StringBuffer(128);
		String field = style.getField();
		String tableName = style.getTableName();
		String query = style.getQuery();
		String order = style.getOrderField();
		sb.append("SELECT ").append(" ").append(field).append(" FROM ");
		if (tableName != null && !((tableName.substring(0, 1).equals("(")))) {
			sb.append(style.getDataUserName());
		}

		// No paging: every row matching the query, in list order.
		sb.append(tableName).append(" WHERE ").append(query);
		sb.append(" ORDER BY ").append(order);
		return sb.toString();
	}

	/**
	 * 获取列表所有数据SQL
	 *
	 * @param style ListStyle
	 * @param param Map
	 * @return String
	 */
	public String getAllListData(ListStyle style, Map param) {
		StringBuffer sb = new StringBuffer(128);
		String field = style.getField();
		String tableName = style.getTableName();
		// Differs from the one-argument form only in building the WHERE text through
		// getQuery(null, param).
		String query = style.getQuery(null, param);
		String order = style.getOrderField();
		sb.append("SELECT ").append(" ").append(field).append(" FROM ");
		if (tableName != null && !((tableName.substring(0, 1).equals("(")))) {
			sb.append(style.getDataUserName());
		}

		sb.append(tableName).append(" WHERE ").append(query);
		sb.append(" ORDER BY ").append(order);
		return sb.toString();
	}

	/**
	 * 取得所有事件
	 */
	public String getEvent() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT EVENTID,EVENTNAME,EVENTCODE");
		sb.append(" FROM [S].JXD7_PM_EVENT ORDER BY EVENTID");
		return sb.toString();
	}

	/**
	 * Description:根据给定的主键和值删除数据SQL语句
	 *
	 * @param tableName String
	 * @param pkCol     String
	 * @param formId    String
	 * @return String
	 */
	public String deleteData(String dataUserName, String tableName, String pkCol, String formId) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ").append(dataUserName);
		sql.append(tableName);
		// Only formId is passed through StringTool.escapeSql; the table and column names go in as
		// given.
		sql.append(" WHERE ").append(pkCol).append("='").
				append(StringTool.escapeSql(formId)).append("'");
		return sql.toString();
	}

	public String saveCommonsFileSql(String fileId, String fileType, String userid,
	                                 FileItem fileItem, String sheetid, String filePath) {
		// Passes a null saved-file name, so the disk record stores the uploaded file's own name as
		// its real file name.
		return saveCommonsFileSql(fileId, fileType, userid, fileItem, sheetid, filePath, null);
	}

	public String saveCommonsFileSql(String fileId, String fileType, String userid,
	                                 FileItem fileItem, String sheetid, String filePath, String fileNames) {
		String fileName = null;
		// 只取上传文件名中最后一个反斜杠之后的部分
		int begin = fileItem.getName().lastIndexOf("\\");
		String fName = fileItem.getName().substring(begin + 1, fileItem.getName().length());
		fileName = fName;

		// The size and content type come from the upload item itself.
		return saveDiskFileSql(fileId, fileName, fileItem.getContentType(), userid, fileItem.getSize(), sheetid, filePath, fileNames);
	}

	public String saveCommonsFileToDbSql(String fileId, String fileType, String userid,
	                                     FileItem fileItem, String sheetid) {
		String fileName = null;
		// 只取上传文件名中最后一个反斜杠之后的部分
		int begin = fileItem.getName().lastIndexOf("\\");
		String fName = fileItem.getName().substring(begin + 1, fileItem.getName().length());
		fileName = fName;

		return saveDbFileSql(fileId, fileName, fileItem.getContentType(), userid, fileItem.getSize(), sheetid);
	}

	public String saveDbFileSql(String fileId, String localFileName, String contentType,
	                            String createUserId,
	                            long fileSize, String formInstanceId) {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO [SFILE].JXD7_PM_FILE");
		sql.append("(ID,FILENAME,CONTENTTYPE,FILESIZE,");
		// Values line up as ID, name, content type, FILESIZE -1, user, current time, FILETYPE
		// NULL, STARTDATA 0, ENDDATA the byte size, SHEETID and FILEDATA.
		sql.append("CREATEUSERID,CREATEDATE,FILETYPE, STARTDATA, ENDDATA,SHEETID,FILEDATA)");
		sql.append(" VALUES('").append(fileId).append("'");
		sql.append(",'").append(StringTool.escapeSql(localFileName)).append("'");
		sql.append(",'").append(StringTool.escapeSql(contentType)).append("'");
		sql.append(",-1");
		sql.append(",'").append(createUserId).append("'");
		sql.append(",'").append(DateTool.getNow()).append("'");
		sql.append(",NULL");
		sql.append(",0,").append(fileSize).append(",'")
				.append(StringTool.nullToStr(formInstanceId)).append("',?)");
		return sql.toString();
	}

	public String saveDiskFileSql(String fileId, String localFileName, String contentType,
	                              String createUserId,
	                              long streamSize, String formInstanceId,
	                              String savePath, String saveFileName) {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO [SFILE].JXD7_PM_FILE");
		sql.append("(ID,FILENAME,CONTENTTYPE,FILESIZE,");
		// The same layout as the database version, but with PATH, REALFILENAME and NEEDDEL in
		// place of FILEDATA; it has no ? marker and can run as plain text.
		sql.append("CREATEUSERID,CREATEDATE,FILETYPE, STARTDATA, ENDDATA,SHEETID,PATH,REALFILENAME,NEEDDEL)");
		sql.append(" VALUES('").append(fileId).append("'");
		sql.append(",'").append(StringTool.escapeSql(localFileName)).append("'");
		sql.append(",'").append(StringTool.escapeSql(contentType)).append("'");
		sql.append(",-1");
		sql.append(",'").append(createUserId).append("'");
		sql.append(",'").append(DateTool.getNow()).append("'");
		sql.append(",NULL");
		sql.append(",0,").append(streamSize).append(",'")
				.append(StringTool.nullToStr(formInstanceId)).append("'");
		sql.append(",'").append(savePath).append("'");
		// The real file name is the given saved name when present and otherwise the uploaded
		// file's own name.
		if (!StringTool.isEmpty(saveFileName)) {
			sql.append(",'").append(StringTool.escapeSql(saveFileName)).append("'");
		} else {
			sql.append(",'").append(StringTool.escapeSql(localFileName)).append("'");
		}
		// NEEDDEL is set to the literal 'needDel' for every disk-stored file.
		sql.append(",'needDel')");
		return sql.toString();
	}

	public String delCommonsFileSql(String fileId) {
		StringBuffer sql = new StringBuffer(128);
		sql.append("DELETE FROM [SFILE].JXD7_PM_FILE");
		sql.append(" WHERE ID='").append(fileId).append("'");
		return sql.toString();
	}

	public String getFile(String fileId) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT FILENAME,CONTENTTYPE,FILEDATA FROM ");
		sql.append("[SFILE].JXD7_PM_FILE");
		// FILEDATA is among the returned columns, along with the name and content type needed to
		// serve the file.
		sql.append(" WHERE ID='").append(StringTool.escapeSql(fileId)).append("'");
		return sql.toString();
	}

	public String getCellIdByPatternField(String patternId, String field) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CELLID,TEXTFIELD,VALUEFIELD FROM ");
		sql.append("[S].JXD7_PM_PATTERNCELL");
		sql.append(" WHERE PATTERNID='").append(patternId);
		// A cell is found whether the field is bound as its text field or as its value field, so
		// one field can return more than one cell.
		sql.append("' AND (TEXTFIELD='").append(field).append("' OR VALUEFIELD='").append(field).append("')");
		return sql.toString();
	}

	/**
	 * 根据表达式引擎需要增加扩展属性
	 **/
	public String getPatternCellAttributes(String patternId, String cellId) {
		StringBuffer sql = new StringBuffer().
				append("select ATTRIBUTEID,ATTRIBUTEVALUE  from [S].JXD7_PM_CELLATTRIBUTE").
				append(" where patternid= '").append(patternId).append("'").
				append(" and cellid = '").append(cellId).append("'");

		return sql.toString();
	}

	/**
	 * 根据表达式引擎需要增加扩展属性
	 **/
	public String getPatternCellExtAttrs(String patternId) {
		StringBuffer sql = new StringBuffer().
				append("SELECT CELLID, ATTRIBUTEID,ATTRIBUTEVALUE  FROM [S].JXD7_PM_CELLATTRIBUTE").
				append(" WHERE PATTERNID= '").append(patternId).append("' ORDER BY CELLID ASC");
		return sql.toString();
	}

	/* -------------------------- EasyUi Extend List 相关sql -------------------------- */

	/**
	 * 获得 显示列表属性
	 */
	public String getListExtend(String styleId) {
		StringBuffer sb = new StringBuffer();
		sb.append(
				"SELECT STYLEID,STYLENAME,TABLEID,NEWLINE,PKFIELD,ALLOWPAGE,PAGESIZE,OPTIONALPAGE,MUTICOLSORT,SORTWAY,SQLINFO, ISLOADDATA, SERVERSORT");
		sb.append(" FROM [S].JXD7_PM_LISTEXTEND WHERE STYLEID=");
		sb.append("'").append(styleId).append("'");

		return sb.toString();
	}

	/**
	 * 获取 列表的列
	 *
	 * @param styleId 列表显示表示
	 * @return SQL 语串
	 */
	public String getListExtendColumn(String styleId) {
		StringBuffer sb = new StringBuffer();

		sb.append(" SELECT STYLEID, COLUMNID, COLUMNTITLE, COLUMNTYPE, FREEZEN, OPTIONTYPE, VERIFYMEAN,");
		sb.append("   DATAALIGN, TITLEALIGN, COLUMNWIDTH, EDITOPTION ");
		sb.append(" FROM [S].JXD7_PM_EXTENDCOLUMN  ");

		sb.append(" WHERE STYLEID='").append(styleId).append("'");
		sb.append(" ORDER BY SHOWORDER");
		return sb.toString();
	}

	/**
	 * Description:获得扩展列表指定页的数据SQL语句
	 *
	 * @param style ListExtend
	 * @return String
	 */
	public String getExtendPageListData(ListExtend style) {
		String sqlInfo = style.getSqlInfo();
		String query = style.getQuery();
		// 自定义 SQL 语句存在时的处理
		if (sqlInfo != null && !sqlInfo.trim().equals("")) {
			StringBuffer sb = new StringBuffer(128);

			String order = style.getOrderField();
			String pk = style.getPkCol();
			//分页信息
			int pageDataSize = style.getPageDataSize();
			int pageIndex = style.getPageIndex();
			int start = (pageIndex - 1) * pageDataSize;
			// 构造 SQL 语句
			sb.append("SELECT TOP ")
					.append(pageDataSize)
					.append(" _t.* FROM (")
					.append(sqlInfo)
					.append(") _t ");
			sb.append(" WHERE (").append(query);
			sb.append(")");
			if (start > 0) {
				// The key is qualified with _t and the inner copy of the custom SQL is aliased _m,
				// so both sides can name the same key column unambiguously.
				sb.append(" AND _t.");
				sb.append(pk).append(" NOT IN (");
				sb.append("SELECT TOP ").append(start).append(" _m.").append(pk);
				sb.append(" FROM (").append(sqlInfo).append(") _m");
				sb.append(" WHERE (").append(query);
				sb.append(")");
				// Ordering is added only when an order field is set, both inside the exclusion
				// subquery and outside. Example: page 2 of size 10 gives "SELECT TOP 10 _t.* FROM
				// (s) _t WHERE (q) AND _t.ID NOT IN (SELECT TOP 10 _m.ID FROM (s) _m WHERE (q)
				// ORDER BY o ) ORDER BY o".
				if (order != null && !order.trim().equals("")) { // 排序字段
					sb.append(" ORDER BY ").append(order);
				}
				sb.append(" )");
			}
			if (order != null && !order.trim().equals("")) { // 排序字段
				sb.append(" ORDER BY ").append(order);
			}
			return sb.toString();
		} else {
			StringBuffer sb = new StringBuffer(128);
			String field = style.getField();
			String tableName = style.getTableName();
			String pk = style.getPkCol();
			// For a key of two or more fields, each field is cast to varchar and the results are
			// joined with + into one expression, so NOT IN can compare a single value; {A,B} gives
			// "cast(A as varchar)+ cast(B as varchar)".
			String[] pks = (String[])style.getStyleData().getPkField();
			// 复合主键时拼接成一个字符串表达式
			for (int i = 0; i < pks.length; i++) {
				// With fewer than two key fields every pass is skipped, and pk keeps the value
				// from getPkCol.
				if (pks.length < 2) {continue;}
				if (i == 0) {pk = "cast(" + pks[i] + " as varchar)";} else
					pk = pk + "+ cast(" + pks[i] + " as varchar)";
			}
			String order = style.getOrderField();
			//分页信息
			int pageDataSize = style.getPageDataSize();
			int pageIndex = style.getPageIndex();
			int start = (pageIndex - 1) * pageDataSize;
			// 构造 SQL 语句
			sb.append("SELECT TOP ").append(pageDataSize).append(" ").append(field);
			sb.append(" FROM ");
			// 自定义 SQL 语句不拼接用户名
			if (tableName != null && !((tableName.substring(0, 1).equals("(")))) {
				sb.append(style.getDataUserName());
			}
			sb.append(tableName);
			sb.append(" WHERE (").append(query);
			sb.append(")");
			// Same exclusion scheme as getPageListData, except that the inner query selects only
			// the key expression rather than the whole field list.
			if (start > 0) {
				sb.append(" AND ").append(pk).append(" NOT IN (");
				//组合sql语句
				sb.append("SELECT TOP ").append(start).append(" ").append(pk);
				sb.append(" FROM ");
				// 自定义 SQL 语句不拼接用户名
				if (tableName != null && !(tableName.substring(0, 1).equals("("))) {
					sb.append(style.getDataUserName());
				}
				sb.append(tableName);
				sb.append(" WHERE ").append(query);
				sb.append(" ORDER BY ").append(order);
				sb.append(")");
			}
			// In this branch ORDER BY is appended whether or not an order field is set.
			sb.append(" ORDER BY ").append(order);
			return sb.toString();
		}
	}

	/**
	 * 获取列表所有数据SQL
	 */
	public String getExtendAllListData(ListExtend style) {
		// 自定义 SQL 语句处理
		String sqlInfo = style.getSqlInfo();
		// A non-blank custom SQL is returned unchanged, so the style's query and order field are
		// not applied to it.
		if (sqlInfo != null && !sqlInfo.trim().equals("")) {
			return sqlInfo;
		}
		StringBuffer sb = new StringBuffer(128);
		String field = style.getField();
		String tableName = style.getTableName();
		String query = style.getQuery();
		String order = style.getOrderField();
		sb.append("SELECT ").append(" ").append(field).append(" FROM ");

		if (tableName != null && !((tableName.substring(0, 1).equals("(")))) {
			sb.append(style.getDataUserName());
		}
		// Without custom SQL this builds the same unpaged statement as getAllListData.
		sb.append(tableName).append(" WHERE ").append(query);
		sb.append(" ORDER BY ").append(order);
		return sb.toString();
	}
}
