/*
 * Reads and writes organizations, organization types and their parent-child type links, users,
 * per-organization and per-user parameter values, and the permission lists kept in
 * JXD7_XT_ORGANLIMIT. Each method builds SQL text by concatenation or through SqlHelper
 * placeholders, runs it against the "defaultds" data source through DbOper, and copies RowSet
 * columns into beans. Most readers return null when nothing matches or when an SQLException is
 * caught; the two getOrganInfos overloads return an empty list instead. Each writer gathers its
 * statements into one list, in the order they must run, passes them to DbOper.executeNonQuery in a
 * single call and reports success as a boolean.
 */
package com.dormetia.pms.platform.organ.dao;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organ.bean.OrganBean;
import com.dormetia.pms.platform.organ.bean.OrganParaBean;
import com.dormetia.pms.platform.organ.bean.OrganTypeBean;
import com.dormetia.pms.platform.organ.bean.UserBean;
import com.dormetia.pms.platform.organ.bean.UserParaBean;
import com.dormetia.pms.platform.organize.Maintain;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.SqlHelper;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 描述：组织机构操作类
 */
public class OrganDao extends BaseDao
{
	/**
	 * Used by getOrganInfos, updateOrganBaseInfo and the user parameter and flow readers to log
	 * the failing SQL text; the other methods print the stack trace instead.
	 */
	private static Logger log = Logger.getLogger(OrganDao.class);

	/**
	 * Casts the object built by the inherited BaseDao factory for this class and the given data
	 * source name.
	 */
	public static OrganDao createInstance(String dataSourceName)
	{
		return (OrganDao) createInstance(OrganDao.class, dataSourceName);
	}

	/**
	 * 功能: 获取组织机构类型信息
	 * @param typeCode
	 * @return OrganTypeBean 若没有，返回null
	 */
	public OrganTypeBean getOrganTypeInfoWithCode(int typeCode)
	{
		// Only the first row is used, and null covers both "no such type" and a failed query, so a
		// caller cannot tell them apart.
		StringBuffer sql = new StringBuffer();
		sql.append("select SHEETID, TYPEID, TYPENAME");
		sql.append(" from [S].JXD7_XT_ORGANISETYPE");
		// The int code is written as a quoted literal, so typeCode 7 produces TYPEID = '7'.
		sql.append(" where TYPEID = '" + typeCode + "'");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			if (rs.next() == false)
			{
				return null;
			}
			OrganTypeBean bean = new OrganTypeBean();
			bean.setSheetId(rs.getString("SHEETID"));
			bean.setOrganTypeCode(rs.getInt("TYPEID"));
			bean.setOrganTypeName(rs.getString("TYPENAME"));
			return bean;
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
	}

	/**
	 * 功能: 更新组织下级机构类型
	 * @param typeId 组织类型id
	 * @param cTypeId 子组织类型id数组
	 * @return
	 */
	public boolean updateOrganTypeChild(String typeId,
			String[] cTypeId)
	{
		// Rebuilds the child-type list of one type as a delete followed by inserts. The delete
		// must come first in the list, or it would also remove the rows just inserted. For
		// example, cTypeId {"3","-1","5"} gives three statements: the delete and inserts for 3 and
		// 5, with "-1" skipped. A null array fails at length.
		List arrSql = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// 删除所有的子类型
		sql.setLength(0);
		sql.append("delete from [S].JXD7_XT_ORGTYPERELA where");
		// typeId is appended without quotes, so it must be numeric text; the insert template below
		// also leaves TYPEID and CHILDTYPEID unquoted.
		sql.append(" TYPEID = ").append(typeId);
		arrSql.add(sql.toString());
		// 插入不为 -1 的子类型
		int nCount = cTypeId.length;
		String item = null;
		SqlHelper sqlHelper = null;
		for (int i = 0; i < nCount; i++)
		{
			item = cTypeId[i];
			if ("-1".equals(item))
			{
				continue;
			}
			sql.setLength(0);
			sql
					.append("insert into [S].JXD7_XT_ORGTYPERELA (SHEETID, TYPEID, CHILDTYPEID) ");
			sql
					.append("values ('{SHEETID}', {TYPEID}, {CHILDTYPEID})");
			// A fresh SqlHelper is made for each child so that the brace placeholders are filled
			// from the plain template each time; every relation row gets its own Guid as SHEETID.
			sqlHelper = new SqlHelper(sql.toString());
			sqlHelper.setValue("SHEETID", Guid.create());
			sqlHelper.setValue("TYPEID", typeId);
			sqlHelper.setValue("CHILDTYPEID", item);
			arrSql.add(sqlHelper.getString());
		}
		try
		{
			DbOper.executeNonQuery("defaultds", arrSql);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能: 删除组织类型
	 * @param arrSheetId 删除的类型id对应的sheetid数组
	 * @return
	 */
	public boolean deleteOrganType(String[] arrSheetId)
	{
		// Each sheet id adds two statements in a fixed order: first the relation rows where the
		// type is either parent or child, then the type row itself. The relation delete finds
		// TYPEID through a subquery on the type row, so that row must still exist when it runs;
		// reversing the order would leave the links behind. An empty array sends an empty
		// statement list.
		List arrSql = new ArrayList();
		StringBuffer sql = new StringBuffer();
		int nCount = arrSheetId.length;
		for (int i = 0; i < nCount; i++)
		{
			// 删除关联对应 SQL 语句
			sql.setLength(0);
			sql.append("delete from [S].JXD7_XT_ORGTYPERELA");
			sql.append(" where TYPEID in (");
			sql.append("  select TYPEID");
			sql.append("  from [S].JXD7_XT_ORGANISETYPE");
			sql.append("  where SHEETID = '" + arrSheetId[i] + "'");
			sql.append("  )");
			sql.append(" or CHILDTYPEID in (");
			sql.append("  select TYPEID");
			sql.append("  from [S].JXD7_XT_ORGANISETYPE");
			sql.append("  where SHEETID = '" + arrSheetId[i] + "'");
			sql.append("  )");
			arrSql.add(sql.toString());
			// 删除类型对应 SQL 语句
			sql.setLength(0);
			sql.append("delete from [S].JXD7_XT_ORGANISETYPE");
			sql.append(" where SHEETID = '" + arrSheetId[i] + "'");
			arrSql.add(sql.toString());
		}
		try
		{
			DbOper.executeNonQuery("defaultds", arrSql);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能: 获取组织机构信息
	 * @param organId
	 * @return OrganBean 若没有，则返回null
	 */
	public OrganBean getOrganInfo(String organId)
	{
		// The returned bean takes organId from the argument rather than from the row. Its
		// organization code comes from the ORGANISELEVEL column.
		StringBuffer sql = new StringBuffer();
		sql
				.append("select ORGANISEID, ORGANISENAME, ORGANISEKINDID, ORGANISELEVEL, PREORGANISEID,");
		sql
				.append(" SHOWORDER, ORGANISETYPE, STARTTIME, ENDTIME, SHORTNAME");
		sql.append(" from [S].JXD7_XT_ORGANISE");
		sql.append(" where ORGANISEID = '" + organId + "'");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			if (rs.next() == false)
			{
				return null;
			}
			OrganBean bean = new OrganBean();
			bean.setOrganId(organId);
			bean.setOrganCode(rs.getString("ORGANISELEVEL"));
			bean.setOrganName(rs.getString("ORGANISENAME"));
			bean.setOrganTypeCode(rs.getInt("ORGANISETYPE"));
			bean.setPreOrganId(rs.getString("PREORGANISEID"));
			bean.setShowOrder(rs.getInt("SHOWORDER"));
			bean.setValidityStart(rs.getString("STARTTIME"));
			bean.setValidityEnd(rs.getString("ENDTIME"));
			return bean;
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 功能: 批量获取组织机构信息
	 * @param organIds 组织ID列表
	 * @return List 若没有或出错，返回空列表
	 */
	public List getOrganInfos(List organIds)
	{
		// The WHERE condition is the text DbOper.toIn1000Sql builds from the id list for column
		// ORGANISEID. One OrganBean is added per row, mapped the same way as getOrganInfo except
		// that the id is read from the row.
		List organInfos = new ArrayList();
		OrganBean bean = new OrganBean();
		String sql = null;
		try {
			StringBuffer buffer = new StringBuffer(512);
			buffer.append("SELECT ORGANISEID, ORGANISENAME, ORGANISEKINDID, ORGANISELEVEL, PREORGANISEID,");
			buffer.append("SHOWORDER, ORGANISETYPE, STARTTIME, ENDTIME, SHORTNAME FROM [S].JXD7_XT_ORGANISE ");
			buffer.append("WHERE ").append(DbOper.toIn1000Sql("ORGANISEID", organIds));
			sql = buffer.toString();
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while(rs.next())
			{
				bean = new OrganBean();
				bean.setOrganId(rs.getString("ORGANISEID"));
				bean.setOrganCode(rs.getString("ORGANISELEVEL"));
				bean.setOrganName(rs.getString("ORGANISENAME"));
				bean.setOrganTypeCode(rs.getInt("ORGANISETYPE"));
				bean.setPreOrganId(rs.getString("PREORGANISEID"));
				bean.setShowOrder(rs.getInt("SHOWORDER"));
				bean.setValidityStart(rs.getString("STARTTIME"));
				bean.setValidityEnd(rs.getString("ENDTIME"));
				organInfos.add(bean);
			}
			return organInfos;
		}
		catch(SQLException exp)
		{
			// After the error is logged, the method falls through and returns whatever beans were
			// collected before the exception, so the list may be partial rather than empty.
			log.error("获取组织机构失败,错误为:"+exp.getMessage()+"\nsql为："+sql);
		}
		return organInfos;
	}
	
	/**
	 * 功能: 获取组织机构信息，可附加关联表及查询条件
	 * @param organIds 根据组织ID进行查找
	 * @param attachTable 附属表名称
	 * @param attachLimit 附属表查询条件，必须包含关联ID的查询语句，已经确保可以进行查询
	 * @return List 若没有或出错，返回空列表
	 */
	public List getOrganInfos(List organIds,String attachTable,String attachLimit)
	{
		// The main table is aliased ORG, and attachTable is added after a comma, so the two tables
		// are cross-joined and attachLimit has to supply the join condition. attachLimit is
		// wrapped in parentheses so that an OR inside it stays under the AND: "A.X=1 OR A.Y=2"
		// becomes "... AND (A.X=1 OR A.Y=2)". With both extras empty this gives the same query as
		// the one-argument overload.
		List organInfos = new ArrayList();
		OrganBean bean = new OrganBean();
		String sql = null;
		try
		{
			StringBuffer buffer = new StringBuffer(512);
			buffer.append("SELECT ORGANISEID, ORGANISENAME, ORGANISEKINDID, ORGANISELEVEL, PREORGANISEID,");
			buffer.append("SHOWORDER, ORGANISETYPE, STARTTIME, ENDTIME, SHORTNAME FROM [S].JXD7_XT_ORGANISE ORG ");
			if(!StringTool.isEmpty(attachTable))
			{
				buffer.append(",");
				buffer.append(attachTable);
			}
			buffer.append(" WHERE ");
			buffer.append(DbOper.toIn1000Sql("ORG.ORGANISEID", organIds));
			if(!StringTool.isEmpty(attachLimit))
			{
				buffer.append(" AND (");
				buffer.append(attachLimit);
				buffer.append(")");
			}
			sql = buffer.toString();
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while(rs.next())
			{
				bean = new OrganBean();
				bean.setOrganId(rs.getString("ORGANISEID"));
				bean.setOrganCode(rs.getString("ORGANISELEVEL"));
				bean.setOrganName(rs.getString("ORGANISENAME"));
				bean.setOrganTypeCode(rs.getInt("ORGANISETYPE"));
				bean.setPreOrganId(rs.getString("PREORGANISEID"));
				bean.setShowOrder(rs.getInt("SHOWORDER"));
				bean.setValidityStart(rs.getString("STARTTIME"));
				bean.setValidityEnd(rs.getString("ENDTIME"));
				organInfos.add(bean);
			}
			return organInfos;
		}
		catch(SQLException exp)
		{
			// As in the other overload, a failure returns the beans gathered so far, which may be
			// a partial list.
			log.error("获取组织机构失败,错误为:"+exp.getMessage()+"\nsql为："+sql);
		}
		return organInfos;
	}

	/**
	 * 功能: 获取子组织机构信息
	 * @param organId
	 * @return ArrayList 若没有，则返回null
	 */
	public List getChildOrganInfo(String organId)
	{
		// Lists the direct children, meaning rows whose PREORGANISEID equals organId, so
		// grandchildren are not included. Unlike getOrganInfos, an empty result gives null.
		List arrOrgan = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select ORGANISEID, ORGANISENAME, ORGANISEKINDID, ORGANISELEVEL, PREORGANISEID,");
		sql
				.append(" SHOWORDER, ORGANISETYPE, STARTTIME, ENDTIME, SHORTNAME");
		sql.append(" from [S].JXD7_XT_ORGANISE");
		sql.append(" where PREORGANISEID = '" + organId + "'");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			while (rs.next())
			{
				OrganBean bean = new OrganBean();
				bean.setOrganId(rs.getString("ORGANISEID"));
				bean.setOrganCode(rs.getString("ORGANISELEVEL"));
				bean.setOrganName(rs.getString("ORGANISENAME"));
				bean.setOrganTypeCode(rs.getInt("ORGANISETYPE"));
				bean.setPreOrganId(rs.getString("PREORGANISEID"));
				bean.setShowOrder(rs.getInt("SHOWORDER"));
				bean.setValidityStart(rs.getString("STARTTIME"));
				bean.setValidityEnd(rs.getString("ENDTIME"));
				arrOrgan.add(bean);
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
		if (arrOrgan.size() <= 0)
		{
			return null;
		}
		return arrOrgan;
	}

	/**
	 * 功能: 根据部门机构唯一标识获取部门用户信息
	 * @param DeptId
	 * @return ArrayList 若没有，则返回null
	 */
	public List getUserInfoByDeptId(String DeptId)
	{
		// DEPTID is copied into the bean's organId and XB into its sex code. Null is returned both
		// for a department with no users and on a query error.
		List arrUser = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select USERID, DEPTID, USERCODE, USERNAME, PASSWD,");
		sql.append(" SHOWORDER, XB, STARTTIME, ENDTIME, MAXSESSION");
		sql.append(" from [S].JXD7_XT_USER");
		sql.append(" where DEPTID = '" + DeptId + "'");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			while (rs.next())
			{
				UserBean bean = new UserBean();
				bean.setUserId(rs.getString("USERID"));
				bean.setUserCode(rs.getString("USERCODE"));
				bean.setUserName(rs.getString("USERNAME"));
				bean.setPassWord(rs.getString("PASSWD"));
				bean.setOrganId(rs.getString("DEPTID"));
				bean.setSexCode(rs.getString("XB"));
				bean.setShowOrder(rs.getInt("SHOWORDER"));
				bean.setValidityStart(rs.getString("STARTTIME"));
				bean.setValidityEnd(rs.getString("ENDTIME"));
				bean.setMaxSession(rs.getInt("MAXSESSION"));
				arrUser.add(bean);
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
		if (arrUser.size() <= 0)
		{
			return null;
		}
		return arrUser;
	}

	/**
	 * 功能: 获取组织机构属性配置表的配置信息
	 * @param organTypeId 组织机构类型
	 * @return ArrayList 若没有，则返回null
	 */
	public List getOrganPara(String organTypeId)
	{
		// organTypeId is the type's TYPEID code, but parameter rows point to the type's SHEETID.
		// The join with JXD7_XT_ORGANISETYPE translates the code to the sheet id, and the rows
		// come back ordered by the parameter's SHOWORDER. An empty code returns null before any
		// query is run.
		if (StringTool.isEmpty(organTypeId))
		{
			return null;
		}
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select A.PARAID, A.PARANAME, A.PARANODE, A.PARATYPE, A.ORGANTYPEID");
		sql
				.append(" from [S].JXD7_XT_ORGANPARA A, [S].JXD7_XT_ORGANISETYPE B");
		sql.append(" where A.ORGANTYPEID = B.SHEETID");
		sql.append(" and B.TYPEID = '" + StringTool.escapeSql(organTypeId) + "'");
		sql.append(" order by A.SHOWORDER");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			while (rs.next())
			{
				OrganParaBean bean = new OrganParaBean();
				bean.setParaId(rs.getString("PARAID"));
				bean.setParaName(rs.getString("PARANAME"));
				bean.setParaType(rs.getString("PARATYPE"));
				bean.setParaNote(rs.getString("PARANODE"));
				arrPara.add(bean);
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
		if (arrPara.size() <= 0)
		{
			return null;
		}
		return arrPara;
	}

	/**
	 * 功能: 获取当前组织机构对应的参数配置
	 * @param organId 
	 * @return ArrayList 若没有，则返回null
	 */
	public List getOrganParaValue(String organId)
	{
		// Joins the stored values (A) to their definitions (B) on PARAID, so a value with no
		// definition row is dropped. The order follows the definition's SHOWORDER, and each bean
		// gets organId from the argument.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select A.PARAID, A.PARAVALUE, B.PARANAME, B.PARANODE, B.PARATYPE");
		sql
				.append(" from [S].JXD7_XT_ORGANPARAV A, [S].JXD7_XT_ORGANPARA B");
		sql.append(" where A.PARAID = B.PARAID");
		sql.append(" and A.ORGANID = '" + organId + "'");
		sql.append(" order by B.SHOWORDER");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			while (rs.next())
			{
				OrganParaBean bean = new OrganParaBean();
				bean.setOrganId(organId);
				bean.setParaId(rs.getString("PARAID"));
				bean.setParaValue(rs.getString("PARAVALUE"));
				bean.setParaNote(rs.getString("PARANODE"));
				arrPara.add(bean);
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
		if (arrPara.size() <= 0)
		{
			return null;
		}
		return arrPara;
	}

	/**
	 * 功能: 获取当前组织机构所拥有的权限(组织机构的唯一标识)
	 * @param organId
	 * @return ArrayList 若没有，则返回null
	 */
	public List getOrganLimit(String organId)
	{
		// JXD7_XT_ORGANLIMIT is shared with users: getUserLimit and updateUserLimiInfo use the
		// same table, with a user id in OBJECTID. Here OBJECTID is the organization, and the list
		// holds the permitted ORGANID values in SHOWORDER order, or null if there are none.
		List arrLimit = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select ORGANID");
		sql.append(" from [S].JXD7_XT_ORGANLIMIT ");
		sql.append(" where OBJECTID = '" + organId + "'");
		sql.append(" order by SHOWORDER");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			while (rs.next())
			{
				arrLimit.add(rs.getString("ORGANID"));
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
		if (arrLimit.size() <= 0)
		{
			return null;
		}
		return arrLimit;
	}

	/**
	 * 功能: 获取下级组织机构
	 * @param organId
	 * @return ArrayList 若没有，则返回null
	 */
	public List getOrganSub(String organId)
	{
		// Runs the same parent lookup and mapping as getChildOrganInfo and has the same
		// null-on-empty rule.
		List arr = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select ORGANISEID, ORGANISEID, ORGANISENAME, ORGANISEKINDID, ORGANISELEVEL, PREORGANISEID,");
		sql
				.append(" SHOWORDER, ORGANISETYPE, STARTTIME, ENDTIME, SHORTNAME");
		sql.append(" from [S].JXD7_XT_ORGANISE");
		sql.append(" where PREORGANISEID = '" + organId + "'");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			while (rs.next())
			{
				OrganBean bean = new OrganBean();
				bean.setOrganId(rs.getString("ORGANISEID"));
				bean.setOrganCode(rs.getString("ORGANISELEVEL"));
				bean.setOrganName(rs.getString("ORGANISENAME"));
				bean.setOrganTypeCode(rs.getInt("ORGANISETYPE"));
				bean.setPreOrganId(rs.getString("PREORGANISEID"));
				bean.setShowOrder(rs.getInt("SHOWORDER"));
				bean.setValidityStart(rs.getString("STARTTIME"));
				bean.setValidityEnd(rs.getString("ENDTIME"));
				arr.add(bean);
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
		if (arr.size() <= 0)
		{
			return null;
		}
		return arr;
	}

	/**
	 * 功能: 插入新的组织机构信息
	 * @param organId
	 * @param data
	 * @return 
	 */
	public boolean insertOrganBaseInfo(String organId, List data)
	{
		// Each entry in data is a Map with keys "fieldName" and "fieldValue". The column list and
		// the value list grow in step, and every value is written as an escaped quoted string. For
		// example, [{fieldName: ORGANISENAME, fieldValue: Sales}] gives (ORGANISEID,ORGANISENAME,
		// DATASTATUSID) values ('id','Sales', 1), with DATASTATUSID always set to 1 last.
		StringBuffer sql = new StringBuffer();
		StringBuffer fieldValue = new StringBuffer();
		sql.append("insert into [S].JXD7_XT_ORGANISE ");
		sql.append("(ORGANISEID");
		fieldValue.append("('").append(organId).append("'");
		for (int i = 0; i < data.size(); i++)
		{
			Map item = (Map) data.get(i);
			sql.append(",");
			sql.append((String) item.get("fieldName"));
			fieldValue.append(",'");
			fieldValue.append(StringTool.escapeSql((String) item.get("fieldValue")));
			fieldValue.append("'");
		}
		sql.append(", DATASTATUSID)");
		fieldValue.append(", 1)");
		sql.append(" values ").append(fieldValue.toString());
		try
		{
			// 更新基本表
			DbOper.executeNonQuery("defaultds", sql.toString());
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能: 更新组织基本信息
	 * @param organId
	 * @param data
	 * @return 
	 */
	public boolean updateOrganBaseInfo(String organId, List data)
	{
		// Builds a single UPDATE from the "fieldName"/"fieldValue" maps. A comma goes only before
		// the second and later items, an empty or null value is written as NULL, and any other
		// value is escaped and quoted. For example, NAME=x and CODE="" give set NAME = 'x',CODE =
		// null .
		StringBuffer sql = new StringBuffer();
		sql.append("update [S].JXD7_XT_ORGANISE set ");
		for (int i = 0; i < data.size(); i++)
		{
			Map item = (Map) data.get(i);
			String fieldName = (String)item.get("fieldName");
			String fieldValue = (String)item.get("fieldValue");
			// A name that is null or not a plain identifier (a letter or underscore followed by
			// letters, digits or underscores) returns false at once, before any SQL is run, so no
			// earlier field is updated either.
			if (fieldName == null || !fieldName.matches("[A-Za-z_][A-Za-z0-9_]*"))
			{
				return false;
			}
			if (i > 0)
			{
				sql.append(",");
			}
			sql.append(fieldName);
			if(StringTool.isEmpty(fieldValue))
			{
				sql.append(" = null ");
			}
			else
			{
				sql.append(" = '");
				sql.append(StringTool.escapeSql(fieldValue));
				sql.append("'");
			}
		}
		sql.append(" where ORGANISEID = '" + StringTool.escapeSql(organId) + "' ");
		try
		{
			// 更新基本表
			DbOper.executeNonQuery("defaultds", sql.toString());
			return true;
		}
		catch (SQLException e)
		{
			log.error("sql语句执行错误："+sql);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能: 更新组织属性参数
	 * @param organId
	 * @param data
	 * @return 
	 */
	public boolean updateOrganParaInfo(String organId, List data)
	{
		// Replaces all parameter values of the organization: the delete must come first in the
		// list so that the inserts that follow survive. Each map supplies "id" and "value"; a
		// missing key is appended as the text null inside the quotes. An empty data list just
		// clears the values.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// 删除当前组织对应的参数
		sql.append("delete from [S].JXD7_XT_ORGANPARAV ");
		sql.append("where ORGANID = '" + organId + "' ");
		arrPara.add(sql.toString());
		// 插入新的参数
		for (int i = 0; i < data.size(); i++)
		{
			Map item = (Map) data.get(i);
			sql.setLength(0);
			sql.append("insert into [S].JXD7_XT_ORGANPARAV (ORGANID, PARAID, PARAVALUE) values ");
			sql.append("(");
			sql.append("'").append(organId).append("', ");
			sql.append("'").append(item.get("id")).append("', ");
			sql.append("'").append(item.get("value")).append("'");
			sql.append(")");
			arrPara.add(sql.toString());
		}
		try
		{
			// 更新参数表
			DbOper.executeNonQuery("defaultds", arrPara);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能: 更新组织权限
	 * @param organId
	 * @param data
	 * @return
	 */
	public boolean updateOrganLimiInfo(String organId, List data)
	{
		// data holds plain organization id strings, each stored as one permission row with a new
		// Guid as SHEETID and this organization as OBJECTID. The delete runs first, so an empty
		// list removes every permission.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// 删除当前组织对应的权限
		sql.append("delete from [S].JXD7_XT_ORGANLIMIT ");
		sql.append("where OBJECTID = '" + organId + "' ");
		arrPara.add(sql.toString());
		// 插入新的权限
		for (int i = 0; i < data.size(); i++)
		{
			String limitId = (String) data.get(i);
			sql.setLength(0);
			sql
					.append("insert into [S].JXD7_XT_ORGANLIMIT (SHEETID, OBJECTID, ORGANID) values ");
			sql.append("(");
			sql.append("'").append(Guid.create()).append("', ");
			sql.append("'").append(organId).append("', ");
			sql.append("'").append(limitId).append("'");
			sql.append(")");
			arrPara.add(sql.toString());
		}
		try
		{
			// 更新权限表
			DbOper.executeNonQuery("defaultds", arrPara);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能: 删除组织机构
	 * @param arrOrganId 需要删除的组织ID数组
	 * @return 
	 */
	public boolean deleteOrgan(String[] arrOrganId)
	{
		// For each id, two statements are queued in order: the organization row, then its
		// parameter values from JXD7_XT_ORGANPARAV. All ids are sent in a single executeNonQuery
		// call.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < arrOrganId.length; i++)
		{
			String organId = arrOrganId[i];
			// 主表删除
			sql.setLength(0);
			sql.append("delete from [S].JXD7_XT_ORGANISE ");
			sql.append("where ORGANISEID = '" + StringTool.escapeSql(organId) + "' ");
			arrPara.add(sql.toString());
			// 删除组织对应的参数
			sql.setLength(0);
			sql.append("delete from [S].JXD7_XT_ORGANPARAV ");
			sql.append("where ORGANID = '" + StringTool.escapeSql(organId) + "' ");
			arrPara.add(sql.toString());
		}
		try
		{
			DbOper.executeNonQuery("defaultds", arrPara);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
 	 * 描述: 判断某机构是否属于某种类型
 	 * @param organId
 	 * @param organType 机构类型ID
 	 * @return 
 	 */
	public boolean isChildInOrganType(String organId, String organType)
	{
		// An empty organType means no restriction, so the method returns true without querying; a
		// null organType fails on length(). Otherwise it is true only when the organization's
		// ORGANISETYPE is listed as a CHILDTYPEID of organType. For example, with relations (1,3)
		// and (1,5), an organization of type 5 checked against "1" gives true.
		if (organType.length() <= 0)
		{
			return true;
		}
		// 构造 SQL 语句
		StringBuffer sql = new StringBuffer();
		sql.append("select ORGANISEID from [S].JXD7_XT_ORGANISE ");
		sql.append("where ORGANISEID = '" + organId + "' ");
		sql.append("and ORGANISETYPE in ");
		sql.append("(");
		sql.append(" select CHILDTYPEID from [S].JXD7_XT_ORGTYPERELA ");
		// organType is appended unquoted, matching the numeric TYPEID used in
		// updateOrganTypeChild.
		sql.append(" where TYPEID = ").append(organType);
		sql.append(")");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
			if (rs.next() == false)
			{
				return false;
			}
			return true;
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return false;
		}
	}

	/**
 	 * 描述: 移動機構
	 * @param organId[] 要移动的部门
	 * @param orgOrganId 目标部门
	 * @return
 	 */
	public boolean moveOrgan(String[] organId, String orgOrganId)
	{
		// A null or empty array returns true without touching the database. Otherwise a single
		// UPDATE sets the new parent for every listed id; {"a","b"} gives in ('a','b').
		if (organId == null || organId.length == 0)
		{
			return true;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("update [S].JXD7_XT_ORGANISE ");
		sql.append("set PREORGANISEID = '" + orgOrganId + "' ");
		sql.append(" where ORGANISEID in (");
		for (int i = 0; i < organId.length; i++)
		{
			if (i > 0)
			{
				sql.append(",");
			}
			sql.append("'" + organId[i] + "'");
		}
		sql.append(")");
		try
		{
			DbOper.executeNonQuery("defaultds", sql.toString());
			return true;

		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
 	 * 查询在某个阶段需要执行的扩展方法
 	 * @param methodtype
 	 * @param exectime
 	 * @return 类名和方法名，若没有则返回null
 	 */
	public String[] isExistMethod(String methodtype, String exectime)
	{
		// Gives the CLASSNAME and METHODNAME of the first row matching both the method type and
		// the execution stage, as a two-element array. The result is null when either argument is
		// null, when no row matches, or on an error.
		String[] methodpars = new String[2];
		if (methodtype == null || exectime == null)
		{
			return null;
		}
		RowSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM [S].JXD7_XT_ORGANISEEXTEN ");
		sql.append("WHERE METHODTYPE = '").append(methodtype).append("' ");
		sql.append(" AND EXECTIME = '").append(exectime).append("'");
		try
		{
			rs = DbOper.executeQuery("defaultds", sql.toString());
			if (rs.next())
			{
				methodpars[0] = rs.getString("CLASSNAME");
				methodpars[1] = rs.getString("METHODNAME");
				return methodpars;
			}
			return null;
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
		
	}

	// 用户接口部分
	/**
	 * 功能: 获取用户信息
	 * @param userId
	 * @return UserBean
	 */
	public UserBean getUserInfo(String userId)
	{
		// The bean's userId comes from the argument. The other columns are mapped as in
		// getUserInfoByDeptId, and null means either the user was not found or the query failed.
		StringBuffer sql = new StringBuffer();
		sql.append("select USERID, DEPTID, USERCODE, USERNAME, PASSWD,");
		sql.append(" SHOWORDER, XB, STARTTIME, ENDTIME, MAXSESSION");
		sql.append(" from [S].JXD7_XT_USER");
		sql.append(" where USERID = '" + userId + "'");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			if (rs.next() == false)
			{
				return null;
			}
			UserBean bean = new UserBean();
			bean.setUserId(userId);
			bean.setUserCode(rs.getString("USERCODE"));
			bean.setUserName(rs.getString("USERNAME"));
			bean.setPassWord(rs.getString("PASSWD"));
			bean.setOrganId(rs.getString("DEPTID"));
			bean.setSexCode(rs.getString("XB"));
			bean.setShowOrder(rs.getInt("SHOWORDER"));
			bean.setValidityStart(rs.getString("STARTTIME"));
			bean.setValidityEnd(rs.getString("ENDTIME"));
			bean.setMaxSession(rs.getInt("MAXSESSION"));
			return bean;
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
	}

	/**
	 * 功能: 获取用户信息
	 * @param userCode
	 * @return UserBean 若没有，则返回null
	 */
	public UserBean getUserInfoWithUserCode(String userCode)
	{
		// The code is escaped for the query but stored in the bean exactly as passed in, while
		// USERID is read from the row.
		StringBuffer sql = new StringBuffer();
		sql.append("select USERID, DEPTID, USERCODE, USERNAME, PASSWD,");
		sql.append(" SHOWORDER, XB, STARTTIME, ENDTIME, MAXSESSION");
		sql.append(" from [S].JXD7_XT_USER");
		sql.append(" where USERCODE = '" + StringTool.escapeSql(userCode) + "'");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			if (rs.next() == false)
			{
				return null;
			}
			UserBean bean = new UserBean();
			bean.setUserId(rs.getString("USERID"));
			bean.setUserCode(userCode);
			bean.setUserName(rs.getString("USERNAME"));
			bean.setPassWord(rs.getString("PASSWD"));
			bean.setOrganId(rs.getString("DEPTID"));
			bean.setSexCode(rs.getString("XB"));
			bean.setShowOrder(rs.getInt("SHOWORDER"));
			bean.setValidityStart(rs.getString("STARTTIME"));
			bean.setValidityEnd(rs.getString("ENDTIME"));
			bean.setMaxSession(rs.getInt("MAXSESSION"));
			return bean;
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
	}

	/**
	 * 功能: 获取用户对应的参数
	 * @param userId
	 * @return 
	 */
	public List getUserParaValue(String userId)
	{
		// Joins the stored values to their definitions on PARAID and orders them by the
		// definition's SHOWORDER. On error the SQL is logged and null is returned; an empty result
		// also gives null.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select A.PARAID, A.PARAVALUE, B.PARANAME, B.PARANODE, B.PARATYPE");
		sql.append(" from [S].JXD7_XT_USERPARAV A, [S].JXD7_XT_USERPARA B");
		sql.append(" where A.PARAID = B.PARAID");
		sql.append(" and A.USERID = '" + userId + "'");
		sql.append(" order by B.SHOWORDER");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
			while (rs.next())
			{
				UserParaBean bean = new UserParaBean();
				bean.setUserId(userId);
				bean.setParaId(rs.getString("PARAID"));
				bean.setParaName(rs.getString("PARANAME"));
				bean.setParaType(rs.getString("PARATYPE"));
				bean.setParaValue(rs.getString("PARAVALUE"));
				bean.setParaNote(rs.getString("PARANODE"));
				arrPara.add(bean);
			}
		}
		catch (SQLException exp)
		{
			log.error("[error sql]——根据用户唯一标识得到用户表信息 " + sql.toString());
			return null;
		}
		if (arrPara.size() <= 0)
		{
			return null;
		}
		return arrPara;
	}

	/**
	 * 功能: 获取用户自定义参数配置信息
	 * @return 
	 */
	public List getUserPara()
	{
		// Lists every user parameter definition in SHOWORDER order, with no filter, and returns
		// null when the table is empty or the query fails.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select PARAID, PARANAME, PARATYPE, PARANODE");
		sql.append(" from [S].JXD7_XT_USERPARA ");
		sql.append(" order by SHOWORDER");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
			while (rs.next())
			{
				UserParaBean bean = new UserParaBean();
				bean.setParaId(rs.getString("PARAID"));
				bean.setParaName(rs.getString("PARANAME"));
				bean.setParaType(rs.getString("PARATYPE"));
				bean.setParaNote(rs.getString("PARANODE"));
				arrPara.add(bean);
			}
		}
		catch (SQLException exp)
		{
			log.error("[error sql]——得到用户自定义参数信息 " + sql.toString());
			return null;
		}
		if (arrPara.size() <= 0)
		{
			return null;
		}
		return arrPara;
	}

	/**
	 * 功能: 得到用户权限
	 * @param userId
	 * @return 
	 */
	public List getUserLimit(String userId)
	{
		// Reads the same permission table as getOrganLimit, with the user id in OBJECTID.
		List arrLimit = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select ORGANID");
		sql.append(" from [S].JXD7_XT_ORGANLIMIT ");
		sql.append(" where OBJECTID = '" + userId + "'");
		sql.append(" order by SHOWORDER");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			while (rs.next())
			{
				arrLimit.add(rs.getString("ORGANID"));
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
		if (arrLimit.size() <= 0)
		{
			return null;
		}
		return arrLimit;
	}

	/**
	 * 功能: 得到用户权限
	 * 说明: 用户所属部门的权限,包括上级机构的权限
	 * @param userId
	 * @return 
	 */
	public List getUserLimitHasParent(String userId)
	{
		// Starts from the user's own permitted organizations and then runs up to ten rounds. Each
		// round finds organizations that are the parent of any id already in the list and not yet
		// in it, and appends them, so each round climbs one level. For example, with list [C], C's
		// parent B and B's parent A, round 1 adds B, round 2 adds A, and later rounds add nothing.
		// The NOT IN condition keeps duplicates out.
		List arrLimit = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select ORGANID");
		sql.append(" from [S].JXD7_XT_ORGANLIMIT ");
		sql.append(" where OBJECTID = '" + userId + "'");
		sql.append(" order by SHOWORDER");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql
					.toString());
			while (rs.next())
			{
				arrLimit.add(rs.getString("ORGANID"));
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
			return null;
		}
		// 逐级获取上级机构（最多10级）
		for (int i = 0; i < 10; i++)
		{
			sql.setLength(0);
			sql
					.append("select t1.ORGANISEID from [S].JXD7_XT_ORGANISE t1 where exists ");
			sql.append("(select * from [S].JXD7_XT_ORGANISE t2 where ");
			sql.append("t1.ORGANISEID=t2.PREORGANISEID and ");
			sql.append("t2.ORGANISEID in (");
			// Both IN lists are rebuilt from the current list on every round, so the SQL text
			// grows as ancestors are added.
			for (int j = 0; j < arrLimit.size(); j++)
			{
				if (j > 0)
				{
					sql.append(",");
				}
				sql.append("'").append(arrLimit.get(j)).append("'");
			}
			sql.append(")) and t1.ORGANISEID not in (");
			for (int j = 0; j < arrLimit.size(); j++)
			{
				if (j > 0)
				{
					sql.append(",");
				}
				sql.append("'").append(arrLimit.get(j)).append("'");
			}
			sql.append(")");
			try
			{
				RowSet rs = DbOper.executeQuery("defaultds",
						sql.toString());
				while (rs.next())
				{
					arrLimit.add(rs.getString("ORGANISEID"));
				}
			}
			catch (SQLException exp)
			{
				exp.printStackTrace();
				return null;
			}
		}
		if (arrLimit.size() <= 0)
		{
			return null;
		}
		return arrLimit;
	}

	/**
	 * 功能: 插入新用户
	 * @param userId
	 * @param data
	 * @return 
	 */
	public boolean insertUserBaseInfo(String userId, List data)
	{
		StringBuffer sql = new StringBuffer();
		sql.append("insert into [S].JXD7_XT_USER ");
		
		// Only the exact string "true" for PasswordSecurityLevel selects the salted form; any
		// other value, or no config at all, stores the fixed value unchanged.
		Object securityLevel =   Global.getConfig( "PasswordSecurityLevel");
		String pwd = "21218CCA77804D2BA1922C33E0151105";
		if( securityLevel != null && "true".equals((String)securityLevel )){
			// Math.random() is in [0,1), so times 9000 plus 1000, truncated to int, gives 1000 to
			// 9999; for example, 0.5 gives 5500. The same number is passed to encryptStr2 and
			// stored in RANDOMNUMBER, so the stored pair stays consistent.
			String randomNum = (int) (Math.random() * 9000 + 1000) + "";
			pwd =  StringTool.encryptStr2( pwd , randomNum ) ;
			sql
			.append("( USERID , DEPTID , USERCODE , USERNAME , SHOWORDER , XB , STARTTIME , ENDTIME, DATASTATUSID, PASSWD, RANDOMNUMBER) values ");	
			sql
			.append("('{USERID}','{DEPTID}','{USERCODE}','{USERNAME}'," +
					"{SHOWORDER},'{XB}','{STARTTIME}','{ENDTIME}', 1, '"+pwd+"' ,'"+randomNum+"')");
		}else{
			sql
			.append("( USERID , DEPTID , USERCODE , USERNAME , SHOWORDER , XB , STARTTIME , ENDTIME, DATASTATUSID, PASSWD) values ");	
			sql
			.append("('{USERID}','{DEPTID}','{USERCODE}','{USERNAME}'," +
					"{SHOWORDER},'{XB}','{STARTTIME}','{ENDTIME}', 1, '"+pwd+"')");
		}
		
		// USERID is set directly, and the other placeholders are filled from the
		// "fieldName"/"fieldValue" maps, so each map's fieldName must match a brace name in the
		// template, such as DEPTID or SHOWORDER. SHOWORDER is the one placeholder left unquoted.
		SqlHelper sqlHelper = new SqlHelper(sql.toString());
		sqlHelper.setValue("USERID", userId);
		for (int i = 0; i < data.size(); i++)
		{
			Map item = (Map) data.get(i);
			sqlHelper.setValue((String) item.get("fieldName"), (String) item
					.get("fieldValue"));
		}
		try
		{
			// 更新基本表
			DbOper.executeNonQuery("defaultds", sqlHelper.getString());
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
 	 * 功能: 更新用户信息
	 * @param userId
	 * @param data
	 * @return 
  	 */
	public boolean updateUserBaseInfo(String userId, List data)
	{
		// Updates only USERCODE, USERNAME, XB, STARTTIME and ENDTIME, with values taken from the
		// data maps by placeholder name. The department, show order and password are left as they
		// are.
		StringBuffer sql = new StringBuffer();
		sql.append("update [S].JXD7_XT_USER set ");
		sql.append("USERCODE = '{USERCODE}', ");
		sql.append("USERNAME = '{USERNAME}', ");
		sql.append("XB = '{XB}', ");
		sql.append("STARTTIME = '{STARTTIME}', ");
		sql.append("ENDTIME = '{ENDTIME}' ");
		sql.append("where USERID = '" + userId + "' ");
		SqlHelper sqlHelper = new SqlHelper(sql.toString());
		for (int i = 0; i < data.size(); i++)
		{
			Map item = (Map) data.get(i);
			sqlHelper.setValue((String) item.get("fieldName"), (String) item
					.get("fieldValue"));
		}
		try
		{
			// 更新基本表
			DbOper.executeNonQuery("defaultds", sqlHelper.getString());
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
 	 * 功能: 更新用户参数
 	 * @param userId
 	 * @param data
 	 * @return 
 	 */
	public boolean updateUserParaInfo(String userId, List data)
	{
		// Works like updateOrganParaInfo for users: the delete of all the user's values is queued
		// before the inserts of the "id"/"value" maps, so an empty list clears them.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// 删除当前用户对应的参数
		sql.append("delete [S].JXD7_XT_USERPARAV ");
		sql.append("where USERID = '" + userId + "' ");
		arrPara.add(sql.toString());
		// 插入新的参数
		for (int i = 0; i < data.size(); i++)
		{
			Map item = (Map) data.get(i);
			sql.setLength(0);
			sql.append("insert into [S].JXD7_XT_USERPARAV (USERID, PARAID, PARAVALUE) values ");
			sql.append("(");
			sql.append("'").append(userId).append("', ");
			sql.append("'").append(item.get("id")).append("', ");
			sql.append("'").append(item.get("value")).append("'");
			sql.append(")");
			arrPara.add(sql.toString());
		}
		try
		{
			// 更新参数表
			DbOper.executeNonQuery("defaultds", arrPara);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能: 更新用户权限
	 * @param userId
	 * @param data
	 * @return 
	 */
	public boolean updateUserLimiInfo(String userId, List data)
	{
		// Rewrites the user's rows in the shared permission table: first all rows with this
		// OBJECTID are deleted, then one row with a new Guid is inserted for each organization id
		// in data.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// 删除当前用户对应的权限
		sql.append("delete [S].JXD7_XT_ORGANLIMIT ");
		sql.append("where OBJECTID = '" + userId + "' ");
		arrPara.add(sql.toString());
		// 插入新的权限
		for (int i = 0; i < data.size(); i++)
		{
			String limitId = (String) data.get(i);
			sql.setLength(0);
			sql
					.append("insert into [S].JXD7_XT_ORGANLIMIT (SHEETID, OBJECTID, ORGANID) values ");
			sql.append("(");
			sql.append("'").append(Guid.create()).append("', ");
			sql.append("'").append(userId).append("', ");
			sql.append("'").append(limitId).append("'");
			sql.append(")");
			arrPara.add(sql.toString());
		}
		try
		{
			// 更新权限表
			DbOper.executeNonQuery("defaultds", arrPara);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 功能: 用户正在执行的流程
	 * @param arrUserId
	 * @return 
	 */
	public List getUserFlowInfo(String[] arrUserId)
	{
		// Returns the distinct operator names of workflow operator rows that have no end time,
		// whether null or empty, for any of the given users. A null or empty array returns null
		// without querying.
		if (arrUserId == null || arrUserId.length == 0)
		{
			return null;
		}
		List arrUser = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct OPERATORNAME ");
		sql.append("from [S].JXD7_WF_OPERATOR ");
		sql.append("where (ENDTIME is null or ENDTIME='') ");
		// The opening quote is written here, and each id is then followed by a closing quote and,
		// except for the last, ",'"; for example, {"u1","u2"} gives in('u1','u2').
		sql.append("and OPERATOR in('");
		for (int i = 0; i < arrUserId.length; i++)
		{
			sql.append(arrUserId[i]);
			sql.append("'");
			if (i < arrUserId.length - 1)
			{
				sql.append(",'");
			}
		}
		sql.append(")");
		try
		{
			RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
			while (rs.next())
			{
				arrUser.add(rs.getString("OPERATORNAME"));
			}
		}
		catch (SQLException exp)
		{
			log.error("[error sql]——得到用户正在执行的流程 " + sql.toString());
			return null;
		}
		if (arrUser.size() <= 0)
		{
			return null;
		}
		return arrUser;
	}

	/**
	 * 功能: 删除用户
	 * @param arrUserId
	 * @return
	 */
	public boolean deleteUser(String[] arrUserId)
	{
		// Queues two deletes per user, the user row and then the user's parameter values, and
		// sends them all in a single call.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < arrUserId.length; i++)
		{
			String userId = arrUserId[i];
			// 用户表
			sql.setLength(0);
			sql.append("delete [S].JXD7_XT_USER ");
			sql.append("where USERID = '" + userId + "' ");
			arrPara.add(sql.toString());
			// 用户参数表
			sql.setLength(0);
			sql.append("delete [S].JXD7_XT_USERPARAV ");
			sql.append("where USERID = '" + userId + "' ");
			arrPara.add(sql.toString());
		}
		try
		{
			DbOper.executeNonQuery("defaultds", arrPara);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 描述 : 移动用户
	 * @param arrUserId
	 * @param orgOrganId
	 * @return
	 */
	public boolean moveUser(String[] arrUserId, String orgOrganId)
	{
		// Maintain.getCompId is called once for the target department, and the result is written
		// to COMPID for every moved user along with the new DEPTID. One UPDATE per user is queued,
		// with every value escaped.
		List arrPara = new ArrayList();
		StringBuffer sql = new StringBuffer();
		String compId = Maintain.getCompId(orgOrganId);
		for (int i = 0; i < arrUserId.length; i++)
		{
			sql.setLength(0);
			sql.append("update [S].JXD7_XT_USER ");
			sql.append("set DEPTID = '" + StringTool.escapeSql(orgOrganId) + "' ");
			sql.append(",COMPID='" + StringTool.escapeSql(compId) + "' ");
			sql.append("where USERID = '" + StringTool.escapeSql(arrUserId[i]) + "' ");
			arrPara.add(sql.toString());
		}
		try
		{
			// 更新用户表
			DbOper.executeNonQuery("defaultds", arrPara);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
  	 * 描述: 更新用户密码
  	 * @param userId
  	 * @param password
  	 * @return
  	 */
	public boolean updateUserPassWord(String userId, String password)
	{
		
		// With the setting "true", a new random number from 1000 to 9999 salts the password
		// through encryptStr2 and is saved in RANDOMNUMBER in the same UPDATE. With any other
		// setting, the given password is stored as passed and RANDOMNUMBER is not changed.
		Object securityLevel = Global.getConfig("PasswordSecurityLevel");
		
		// 加密所用的随机数须与存入 RANDOMNUMBER 的一致
		String randomNumber = "1111";
		if( securityLevel != null && "true".equals((String)securityLevel) ){
			 randomNumber = (int)(Math.random()*9000+1000)+"";
			 password =  StringTool.encryptStr2(password,randomNumber);
		}
		StringBuffer sql = new StringBuffer();
		sql.append("update [S].JXD7_XT_USER ");
		sql.append("set PASSWD = '" + StringTool.escapeSql(password) + "' ");
		
		if( securityLevel != null && "true".equals((String)securityLevel) ){
			sql.append(", RANDOMNUMBER = '" + randomNumber + "' ");
		}
		
		sql.append("where USERID = '" + StringTool.escapeSql(userId) + "' ");
		
		try
		{
			// 更新用户表
			DbOper.executeNonQuery("defaultds", sql.toString());
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 描述: 判断用户是否属于某机构（含下级机构）
	 * @param organizeId
	 * @param userId
	 * @return 是否是成员
	 */
	public boolean isMember(String organizeId, String userId)
	{
		// Finds whether the user's department code (ORGANISELEVEL of O1) begins with the code of
		// the given organization (O2), with + joining the strings in the SQL. For example, O2
		// level "001" matches departments "001" and "001004", so members of sub-organizations
		// count. A non-null single result means membership; no row or a failed query gives false.
		boolean success = false;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT 1 FROM [S].JXD7_XT_USER U,");
		sql.append("[S].JXD7_XT_ORGANISE O1,[S].JXD7_XT_ORGANISE O2");
		sql.append(" WHERE U.DEPTID=O1.ORGANISEID AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL + '%'");
		sql.append(" AND  U.USERID='").append(userId).append("'");
		sql.append(" AND O2.ORGANISEID='").append(organizeId).append("'");
		try
		{
			success = DbOper.executeQueryObject("defaultds", sql
					.toString()) != null;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return success;
	}
}
