/*
 * Reads page-number templates with their matching conditions, and reads, inserts and updates the
 * per-period serial counters those templates use. Each method builds its SQL as a string, quotes
 * values through escapeSql, and runs it through DbOper against the "defaultds" data source. Rows
 * are mapped into PagenumBean objects. Counter rows are keyed by template id, condition value and
 * year/month/day. getSerial, updateSerial and createSerial all build that same key, and
 * Pagenum.createSerial calls getSerial first and then either createSerial or updateSerial. Each
 * SQLException is logged with the SQL text and rethrown.
 */
package com.dormetia.pms.development.pagenum.dao;

import com.dormetia.pms.development.pagenum.model.PagenumBean;
import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 动态页号模板数据访问层
 * </p>
 * <p>
 * Description: 用来生成动态的页号
 * </p>
 */
public class PagenumDao extends BaseDao {

	/**
	 * Shared by every method to log the failing SQL text next to the driver message before
	 * rethrowing.
	 */
	private static Logger daoLogger = Logger.getLogger("PagenumDao");

	public PagenumDao() {
		super();
	}

	/**
	 * 创建PagenumDao实例
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @return 返回PagenumDao实例
	 */
	public static PagenumDao createInstance(String dataSourceName) {
		// Delegates to BaseDao.createInstance with this class and casts the result; the query
		// methods below still name "defaultds" themselves rather than using dataSourceName.
		return (PagenumDao) createInstance(PagenumDao.class, dataSourceName);
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit between the quotes of a SQL literal, e.g.
		// O'Neil becomes O''Neil; null stays null, which StringBuffer.append then writes as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 得到指定表的所有可用页号模板
	 * 
	 * @param tableId
	 *            表的ID
	 * @throws Exception
	 *             sql异常
	 */
	public List getPagenumPatternListByTableId(String tableId) throws Exception {
		// Fills only the template columns, leaving the condition fields of each bean unset;
		// returns an empty list when no condition row names tableId.
		List pagenumPatternList = new ArrayList();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer
				.append("SELECT P.PAGEPATTERNID,PAGENAME,SERIALCYCLE,SERIALLENGTH,STARTNUM,PAGECONTENT,PAGECLASS");
		sqlBuffer
				.append(" FROM [S].JXD7_XT_PAGE_PATTERN P,[S].JXD7_XT_PAGE_CONDITION C WHERE P.PAGEPATTERNID=C.PAGEPATTERNID");
		sqlBuffer.append(" AND C.TABLEID='").append(escapeSql(tableId)).append("'");
		String sql = sqlBuffer.toString();
		try {
			// Each joined row is one template/condition pair, so a template with two condition
			// rows for this table appears twice.
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
			PagenumBean model = new PagenumBean();
			model.setPagePatternid(rs.getString("PAGEPATTERNID"));
			model.setPageName(rs.getString("PAGENAME"));
			model.setSerialCycle(rs.getInt("SERIALCYCLE"));
			model.setSerialLength(rs.getInt("SERIALLENGTH"));
			model.setStartNum(rs.getInt("STARTNUM"));
			model.setPageContent(rs.getString("PAGECONTENT"));
			model.setPageClass(rs.getString("PAGECLASS"));
			pagenumPatternList.add(model);
			}
		} catch (SQLException exp) {
			daoLogger.error("获取指定表的所有可用页号模板,错误为:" + exp.getMessage()
					+ "\nsql为：" + sql);
			throw exp;
		}
		return pagenumPatternList;
	}

	/**
	 * 根据表名取得所有的页号模板
	 * 
	 * @throws Exception
	 *             sql错误
	 */
	public List getPagenumPatternList(String tableName) throws Exception {
		// Resolves the table name to its TABLEID through the table-info join and also fills the
		// condition columns that Pagenum needs for matching and field substitution.
		List pagenumPatternList = new ArrayList();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer
				.append("SELECT P.PAGEPATTERNID,PAGENAME,SERIALCYCLE,SERIALLENGTH,STARTNUM,PAGECONTENT,PAGECLASS,C.TABLEID,C.FIELDNAMES,C.TABLECONDITION,C.SERIALCONDITION");
		sqlBuffer
				.append(" FROM [S].JXD7_XT_PAGE_PATTERN P,[S].JXD7_XT_PAGE_CONDITION C,[S].JXD7_XT_SYSTABLEINFO T WHERE P.PAGEPATTERNID=C.PAGEPATTERNID");
		sqlBuffer.append(" AND C.TABLEID=T.TABLEID AND T.TABLENAME='")
				.append(escapeSql(tableName)).append("'");

		String sql = sqlBuffer.toString();
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				PagenumBean model = new PagenumBean();
				model.setPagePatternid(rs.getString("PAGEPATTERNID"));
				model.setPageName(rs.getString("PAGENAME"));
				model.setSerialCycle(rs.getInt("SERIALCYCLE"));
				model.setSerialLength(rs.getInt("SERIALLENGTH"));
				model.setStartNum(rs.getInt("STARTNUM"));
				model.setPageContent(rs.getString("PAGECONTENT"));
				model.setPageClass(rs.getString("PAGECLASS"));
				model.setTableId(rs.getString("TABLEID"));
				model.setFieldNames(rs.getString("FIELDNAMES"));
				model.setTableCondition(rs.getString("TABLECONDITION"));
				model.setSerialContion(rs.getString("SERIALCONDITION"));
				pagenumPatternList.add(model);
			}
		} catch (SQLException exp) {
			daoLogger.error("获取指定表的所有可用页号模板,错误为:" + exp.getMessage()
					+ "\nsql为：" + sql);
			throw exp;
		}
		return pagenumPatternList;
	}

	/**
	 * 根据模板编号，连续值，和时间取得相应的流水号
	 * 
	 * @throws Exception
	 *             sql错误
	 */
	public int getSerial(String pagenumPatternId, String conditionValue,
			int year, int month, int day) throws Exception {
		// -1 means no counter row exists; Pagenum.createSerial uses it to choose between inserting
		// a row and incrementing one.
		int serial = -1;
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer
				.append("SELECT SERIALNUM FROM [S].JXD7_XT_PAGE_INSTANCE WHERE PAGEPATTERNID='")
				.append(escapeSql(pagenumPatternId)).append("'");
		// An empty condition matches rows holding NULL or '' because createSerial stores '' for a
		// null condition; updateSerial repeats this clause so both address the same row.
		if (StringTool.isEmpty(conditionValue)) {
			sqlBuffer.append(" AND (SERIALCONDITION IS NULL")
					.append(" OR SERIALCONDITION='')");
		} else {
			sqlBuffer.append(" AND SERIALCONDITION='").append(escapeSql(conditionValue))
					.append("'");
		}
		// month and day arrive as 0 when the cycle does not use them, so a yearly counter is keyed
		// as year,0,0.
		sqlBuffer.append(" AND CURRENTYEAR=").append(year);
		sqlBuffer.append(" AND CURRENTMONTH=").append(month);
		sqlBuffer.append(" AND CURRENTDAY=").append(day);
		String sql = sqlBuffer.toString();
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// Only the first row is read.
			if (rs.next()) {
				serial = rs.getInt("SERIALNUM");
			}
		} catch (SQLException exp) {
			daoLogger.error("生成新的页号出错，错误为:" + exp.getMessage() + "\nsql为："
					+ sql);
			throw exp;
		}
		return serial;
	}

	/**
	 * 根据模板编号，连续值，和时间更新流水号
	 * 
	 * @param serialNum
	 *            新的流水号
	 * @throws Exception
	 *             sql错误
	 */
	public int updateSerial(String pagenumPatternId, String conditionValue,
			int year, int month, int day, int serialNum)
			throws Exception {
		int serial = -1;
		StringBuffer sqlBuffer = new StringBuffer();
		// Writes the value the caller already computed; the SQL does no increment itself.
		sqlBuffer.append("UPDATE [S].JXD7_XT_PAGE_INSTANCE SET SERIALNUM=")
				.append(serialNum);
		sqlBuffer.append(" WHERE PAGEPATTERNID='").append(escapeSql(pagenumPatternId))
				.append("'");
		if (StringTool.isEmpty(conditionValue)) {
			sqlBuffer.append(" AND (SERIALCONDITION IS NULL")
					.append(" OR SERIALCONDITION='')");
		} else {
			sqlBuffer.append(" AND SERIALCONDITION='").append(escapeSql(conditionValue))
					.append("'");
		}
		sqlBuffer.append(" AND CURRENTYEAR=").append(year);
		sqlBuffer.append(" AND CURRENTMONTH=").append(month);
		sqlBuffer.append(" AND CURRENTDAY=").append(day);
		String sql = sqlBuffer.toString();
		try {
			DbOper.executeNonQuery("defaultds", sql);

		} catch (SQLException exp) {
			daoLogger.error("生成新的页号出错，错误为:" + exp.getMessage() + "\nsql为："
					+ sql);
			throw exp;
		}
		return serial;
	}

	/**
	 * 根据模板编号，连续值，和时间生成流水号
	 * 
	 * @throws Exception
	 *             sql错误
	 */
	public int createSerial(String pagenumPatternId, String conditionValue,
			int year, int month, int day, int startNum)
			throws Exception {
		int serial = -1;
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer
				.append("INSERT INTO [S].JXD7_XT_PAGE_INSTANCE(PAGEPATTERNID,SERIALCONDITION,CURRENTYEAR,CURRENTMONTH,CURRENTDAY,SERIALNUM)");
		sqlBuffer.append(" VALUES('").append(escapeSql(pagenumPatternId)).append("'");
		// A null condition is stored as '' so the empty-condition lookup in getSerial and
		// updateSerial finds this row.
		sqlBuffer.append(",'").append(conditionValue == null ? "" : escapeSql(conditionValue)).append("'");
		sqlBuffer.append(",").append(year);
		sqlBuffer.append(",").append(month);
		sqlBuffer.append(",").append(day);
		// startNum is stored as the first issued number, so the next getSerial for this key
		// returns it and the caller continues from startNum + 1.
		sqlBuffer.append(",").append(startNum).append(")");
		String sql = sqlBuffer.toString();
		try {
			DbOper.executeNonQuery("defaultds", sql);

		} catch (SQLException exp) {
			daoLogger.error("生成新的页号出错，错误为:" + exp.getMessage() + "\nsql为："
					+ sql);
			throw exp;
		}
		return serial;
	}

}
