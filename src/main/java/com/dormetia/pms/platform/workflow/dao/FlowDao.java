/*
 * Loads a stored workflow definition from relational tables into model beans, one flow ID at a
 * time: the flow header and its parameters, nodes, forms, transitions and related settings. It
 * also writes and deletes agent (delegation) records. Each query or update is built as SQL text,
 * with caller-supplied text values escaped by toSqlText, and is run against the "defaultds" source
 * through DbOper. Read methods walk the returned RowSet and put one bean per row into a List,
 * HashMap or TreeMap. Most of them log the failing SQL and rethrow, while the agent and node-actor
 * readers return what they have collected so far; the methods share no instance state, so they can
 * be called in any order.
 */
package com.dormetia.pms.platform.workflow.dao;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.workflow.model.FlowActorBean;
import com.dormetia.pms.platform.workflow.model.FlowAgentBean;
import com.dormetia.pms.platform.workflow.model.FlowBean;
import com.dormetia.pms.platform.workflow.model.FlowCellBean;
import com.dormetia.pms.platform.workflow.model.FlowConditionBean;
import com.dormetia.pms.platform.workflow.model.FlowEventBean;
import com.dormetia.pms.platform.workflow.model.FlowFormBean;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceBean;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeChildBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeParaBean;
import com.dormetia.pms.platform.workflow.model.FlowParameterBean;
import com.dormetia.pms.platform.workflow.model.FlowTransBean;
import com.dormetia.pms.platform.workflow.model.FormVariableBean;
import com.dormetia.pms.platform.workflow.model.FormVariableLimitBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 工作流数据存取类
 * </p>
 * <p>
 * Description:包含生成工作流所需要的所有对象的数据存取方法
 * </p>
 */
public class FlowDao extends BaseDao {
	// 程序日志对象
	private static Logger daoLogger = Logger.getLogger(FlowDao.class);

	/**
	 * Obtains the instance through the BaseDao factory for this class and the "defaultds" source
	 * name, the same name every query here passes to DbOper.
	 */
	public static FlowDao createInstance() {
		return (FlowDao) createInstance(FlowDao.class, "defaultds");
	}

	/**
	 * 得到流程的基本信息
	 * 
	 * @param flowId
	 *            流程ID
	 * @exception SQLException
	 * @return 包含流程的基本信息的BO对象
	 */
	public FlowBean getFlowBean(String flowId) throws SQLException {
		// The bean is created before the query runs, so an unknown flowId yields an empty FlowBean
		// whose id was never set rather than null; callers detect a missing flow by checking its
		// fields.
		FlowBean model = new FlowBean();
		String sql = "SELECT FLOWVERSION,LASTMODIFYTIME,VERSIONID,STARTUPTIME,TERMINATE,SHOWORDER,DATASTATUSID,FLOWNAME,MODULEID FROM "
				+ "[S].JXD7_WF_FLOW " + " WHERE FLOWID='" + toSqlText(flowId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			// A loop is used here, so if several rows matched the flow ID, the values of the last
			// row read would remain in the bean.
			while (rs.next()) {
				model.setId(flowId);
				model.setFlowVersion(rs.getString("FLOWVERSION"));
				// Date columns are read as text and converted by DateTool.parseDate rather than
				// read with a JDBC date getter.
				model.setLastModifyTime(DateTool.parseDate(rs.getString("LASTMODIFYTIME")));
				model.setVersionId(rs.getInt("VERSIONID"));
				model.setStartUpTime(DateTool.parseDate(rs.getString("STARTUPTIME")));
				model.setTerminate(DateTool.parseDate(rs.getString("TERMINATE")));
				model.setShowNum(rs.getInt("SHOWORDER"));
				model.setDataStatusId(rs.getInt("DATASTATUSID"));
				model.setFlowName(rs.getString("FLOWNAME"));
				model.setModuleId(rs.getString("MODULEID"));
			}
			return model;
		} catch (SQLException exp) {
			// The log records both the SQL text and the driver message; the same exception is then
			// rethrown, so callers still see the failure.
			daoLogger.error("读取流程错误,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowBean(flowId)错误信息：" + exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 得到流程的流程参数的设置信息
	 * 
	 * @param flowId
	 *            流程ID
	 * @exception SQLException
	 * @return 包含流程的流程参数的设置信息的BO对象 HashMap
	 */
	public Map getFlowParameter(String flowId) throws SQLException {
		Map map = new HashMap();
		// The LEFT OUTER JOIN keeps parameters that have no bound form variable; for those,
		// VARPATH is null and FLOWFORMID reads as 0, because JDBC getInt returns 0 for SQL NULL.
		String sql = "SELECT PARAMID,PARAMNAME,PARAMTYPE,PARAMVALUE,VARPATH,P.FORMVARID,V.FLOWFORMID,P.VARVALUETYPE, P.FORMID, P.FORMPARAMID FROM "
				+ "[S].JXD7_WF_PARAM P " + "LEFT OUTER JOIN " + "[S].JXD7_WF_FORMVAR V"
				+ " ON P.FORMVARID=V.VARID AND P.FLOWID=V.FLOWID" + " WHERE P.FLOWID='" + toSqlText(flowId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowParameterBean model = new FlowParameterBean();
				model.setId(rs.getInt("PARAMID"));
				model.setName(rs.getString("PARAMNAME"));
				model.setType(rs.getInt("PARAMTYPE"));
				model.setValue(rs.getString("PARAMVALUE"));
				model.setFormVariable(rs.getString("VARPATH"));
				// A null FORMVARID also reads as 0 here, so it cannot be told apart from a stored
				// 0.
				model.setFormVariableId(rs.getInt("FORMVARID"));
				model.setFormId(rs.getInt("FLOWFORMID"));
				model.setVarType(rs.getInt("VARVALUETYPE"));
				model.setParamFormId(rs.getInt("FORMID"));
				model.setFormParamId(rs.getInt("FORMPARAMID"));
				// The map is keyed by parameter name, so if two parameters share a name, only the
				// one read last is kept.
				map.put(rs.getString("PARAMNAME"), model);
			}
			return map;
		} catch (SQLException exp) {
			daoLogger.error("得到流程的流程参数的设置信息,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowParameter(flowId)错误信息："
					+ exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 获取流程中节点参数的数据
	 * 
	 * @param flowId
	 * @return
	 * @throws SQLException
	 */
	public List getFlowNodeParam(String flowId) throws SQLException {
		List list = new ArrayList();
		// The inner join drops node parameter rows whose PARAMID has no parameter in the same
		// flow, and it takes the name and type from the flow parameter definition rather than from
		// the node row.
		String sql = "SELECT N.FLOWNODEID, N.PARAMID,N.PARAMVALUE, P.PARAMNAME,P.PARAMTYPE FROM "
				+ "[S].JXD7_WF_NODEPARAM N," + "[S].JXD7_WF_PARAM P"
				+ " WHERE N.PARAMID=P.PARAMID AND N.FLOWID=P.FLOWID AND N.FLOWID='" + toSqlText(flowId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowNodeParaBean model = new FlowNodeParaBean();
				model.setFlowNodeId(rs.getInt("FLOWNODEID"));
				model.setParamId(rs.getInt("PARAMID"));
				model.setParamName(rs.getString("PARAMNAME"));
				// getObject keeps whatever Java type the driver returns for the value instead of
				// forcing it to a string.
				model.setParamValue(rs.getObject("PARAMVALUE"));
				model.setType(rs.getInt("PARAMTYPE"));
				list.add(model);
			}
			return list;
		} catch (SQLException e) {
			daoLogger.error("得到流程的流程节点参数的设置信息,错误的Sql语句为：\n" + sql + "\n 错误信息：" + e.getMessage());
			throw e;
		}
	}

	/**
	 * 得到流程的流程节点的设置信息
	 * 
	 * @param flowId
	 *            流程ID
	 * @exception SQLException
	 * @return 包含流程的节点的设置信息的BO对象 HashMap
	 */
	public Map getFlowNodes(String flowId) throws SQLException {
		Map map = new HashMap();
		// A node is returned only if it also has a JXD7_WF_TASK row in the same flow, because that
		// table is inner-joined on FLOWNODEID; the status table is outer-joined, so a node without
		// a status still appears, with a null status id and name.
		String sql = "SELECT N.FLOWNODEID,FLOWNODENAME,ALLOWFORM,CONVERGE,"
				+ "DEFAULTFORM,EMBRANCH,FREETYPE,FREEDATA,NODETYPE,ALLOWUNTREAD,"
				+ "S.STATUSID,S.STATUSNAME,ENABLED,ISPENDING,ASSITINFO,ORDEREXEC, OVERTIME ,COMPLETEROLE ,COMPLETEDATA,N.SENDMSG,N.LIMITGROUPIDS,N.AUTODEAL,N.NORECIVER,N.WECHART " + 
				" FROM " + "[S].JXD7_WF_TASK T," + "[S].JXD7_WF_FLOWNODE N "
				+ "LEFT OUTER JOIN " + "[S].JXD7_WF_STATUS S"
				+ " ON N.STATUSID=S.STATUSID WHERE N.FLOWID='" + toSqlText(flowId) + "' " 
				+ "AND T.FLOWID='"+toSqlText(flowId)+"' AND N.FLOWNODEID=T.FLOWNODEID";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowNodeBean model = new FlowNodeBean();
				model.setFlowId(flowId);
				model.setFlowNodeId(rs.getInt("FLOWNODEID"));
				model.setFlowNodeName(rs.getString("FLOWNODENAME"));
				model.setAllowForm(rs.getString("ALLOWFORM"));
				model.setConverge(rs.getInt("CONVERGE"));
				model.setDefaultForm(rs.getInt("DEFAULTFORM"));
				model.setEmbranch(rs.getInt("EMBRANCH"));
				model.setFreeType(rs.getInt("FREETYPE"));
				model.setFreeData(rs.getString("FREEDATA"));
				model.setNodeType(rs.getInt("NODETYPE"));
				model.setStatusId(rs.getString("STATUSID"));
				model.setStatusName(rs.getString("STATUSNAME"));
				// These three flags are true only when the column holds the text "1"; null, "0" or
				// any other value gives false.
				model.setMulti("1".equals(rs.getString("ENABLED")));
				model.setPending("1".equals(rs.getString("ISPENDING")));
				model.setOrderExec("1".equals(rs.getString("ORDEREXEC")));
				model.setCompleteData(rs.getInt("COMPLETEDATA"));
				model.setCompleteRole(rs.getInt("COMPLETEROLE"));
				model.setOverTime(rs.getString("OVERTIME"));
				model.setAssitinfo(rs.getString("ASSITINFO"));
				model.setSendMsg(rs.getString("SENDMSG"));
				model.setLimitGroups(rs.getString("LIMITGROUPIDS"));
				model.setAllowUntread(rs.getInt("ALLOWUNTREAD"));
				model.setAutoDeal(rs.getInt("AUTODEAL"));
				model.setNoReciver(rs.getInt("NORECIVER"));
				model.setWeChart(rs.getString("WECHART"));

				// The key is FLOWNODEID read back as a string, e.g. node 7 is stored under "7", so
				// lookups must use the string form of the integer id.
				map.put(rs.getString("FLOWNODEID"), model);
			}
			return map;
		} catch (SQLException exp) {
			daoLogger.error("得到流程的流程节点的设置信息,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowNodes(flowId)错误信息："
					+ exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 得到流程的表单的设置信息
	 * 
	 * @param flowId
	 *            流程ID
	 * @exception SQLException
	 * @return 包含流程的表单的设置信息的BO对象 List
	 */
	public List getFlowForms(String flowId) throws SQLException {
		List list = new ArrayList();
		// Forms are read with the node id that creates them, while FORMPATTERNID and FORMURL stay
		// as raw text.
		String sql = "SELECT FLOWFORMID,FLOWFORMNAME,FLOWNODEID, FORMPATTERNID, FORMURL "
				+ " FROM "
				+ "[S].JXD7_WF_FORM "
				+ " WHERE FLOWID='"
				+ toSqlText(flowId)
				+ "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowFormBean model = new FlowFormBean();
				model.setId(rs.getInt("FLOWFORMID"));
				model.setCreateNodeId(rs.getInt("FLOWNODEID"));
				model.setFormPatternId(rs.getString("FORMPATTERNID"));
				model.setFormUrl(rs.getString("FORMURL"));
				model.setName(rs.getString("FLOWFORMNAME"));

				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger.error("得到流程的表单的设置信息,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowForms(flowId)错误信息："
					+ exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 得到流程的条件的设置信息
	 * 
	 * @param flowId
	 *            流程ID
	 * @exception SQLException
	 * @return 包含流程的条件的设置信息的BO对象 List
	 */
	public List getFlowConditions(String flowId) throws SQLException {
		List list = new ArrayList();
		// The operands and names are taken as stored text, and nothing is evaluated here; the
		// compare and condition types stay as plain integers.
		String sql = " SELECT  CONDITIONID,CONDITIONNAME,CONDITIONTYPE,COMPARETYPE,"
				+ "OPERATELEFT,OPERATERIGHT "
				+ " FROM "
				+ "[S].JXD7_WF_CONDITION" + " WHERE FLOWID='" + toSqlText(flowId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowConditionBean model = new FlowConditionBean();
				model.setId(rs.getInt("CONDITIONID"));
				model.setName(rs.getString("CONDITIONNAME"));
				model.setType(rs.getInt("CONDITIONTYPE"));
				model.setCompareType(rs.getInt("COMPARETYPE"));
				model.setOperandLeft(rs.getString("OPERATELEFT"));
				model.setOperandRight(rs.getString("OPERATERIGHT"));

				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger.error("得到流程的条件设置信息,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowConditions(flowId)错误信息："
					+ exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 得到流程的转移的设置信息
	 * 
	 * @param flowId
	 *            流程ID
	 * @exception SQLException
	 * @return 包含流程的转移的设置信息的BO对象 List
	 */
	public List getFlowTrans(String flowId) throws SQLException {
		List list = new ArrayList();
		String sql = "SELECT TRANID,TRANSTYPE,FROMNODEID,TONODEID,CONDITIONID,WITHDRAW"
				+ " FROM "
				+ "[S].JXD7_WF_FLOWTRANS "
				+ " WHERE FLOWID='"
				+ toSqlText(flowId)
				+ "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowTransBean model = new FlowTransBean();
				model.setId(rs.getInt("TRANID"));
				model.setType(rs.getInt("TRANSTYPE"));
				model.setFrom(rs.getInt("FROMNODEID"));
				model.setTo(rs.getInt("TONODEID"));
				// A transition whose CONDITIONID is NULL reads as 0 through getInt.
				model.setCondition(rs.getInt("CONDITIONID"));
				// JDBC getBoolean maps a stored 1 to true and a stored 0 or NULL to false.
				model.setCanUntread(rs.getBoolean("WITHDRAW"));

				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger.error("得到流程的转移信息,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowTrans(flowId)错误信息："
					+ exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 读取流程的动作信息
	 * 
	 * @param flowId
	 *            流程Id
	 * @return 返回包含所有的流程动作的模型的集合
	 * @throws SQLException
	 */
	public List getFlowEvents(String flowId) throws SQLException {
		List list = new ArrayList();
		// The inner join with JXD7_XT_EVENT supplies each event code, so flow events whose EVENTID
		// is missing from that table are dropped.
		String sql = "SELECT FLOWNODEID,FE.EVENTID,XE.EVENTCODE, ACTIONTYPE, ACTIONNAME FROM "
				+ "[S].JXD7_WF_EVENT FE," + "[S].JXD7_XT_EVENT XE WHERE FLOWID='" + toSqlText(flowId)
				+ "' AND FE.EVENTID=XE.EVENTID";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowEventBean model = new FlowEventBean();
				model.setNodeId(rs.getInt("FLOWNODEID"));
				model.setEventId(rs.getInt("EVENTID"));
				model.setActionType(rs.getInt("ACTIONTYPE"));
				model.setEventCode(rs.getString("EVENTCODE"));
				model.setAction(rs.getString("ACTIONNAME"));
				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger.error("读取流程动作错误,错误的Sql语句为：\n" + sql + "\n getFlowEvents错误信息：" + exp.getMessage());
			throw exp;
		}

	}

	/**
	 * 读取子流程
	 * 
	 * @param flowId
	 *            流程Id
	 * @return 返回子流程设置对象的集合
	 * @throws SQLException
	 */
	public List getChildFlow(String flowId) throws SQLException {
		List list = new ArrayList();
		// One bean is built per child row, and each carries FLOWNODEID so it can be matched to the
		// nodes returned by getFlowNodes; a node with several child rows gives several beans.
		String sql = "SELECT FLOWNODEID,CHILDFLOWVERSIONID, " + "BEMULCHILD, INVOKETYPE, PARAMVALUE, ITERATORID, ITERATORVAR "
				+ "FROM " + "[S].JXD7_WF_CHILD WHERE FLOWID='" + toSqlText(flowId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowNodeChildBean model = new FlowNodeChildBean();
				model.setFlowNodeId(rs.getInt("FLOWNODEID"));
				model.setChildFlow(rs.getString("CHILDFLOWVERSIONID"));
				model.setBeMulChild(rs.getInt("BEMULCHILD"));
				model.setInvokeType(rs.getInt("INVOKETYPE"));
				model.setParameterValue(rs.getString("PARAMVALUE"));
				model.setIteratorId(rs.getInt("ITERATORID"));
				model.setIteratorVar(rs.getInt("ITERATORVAR"));
				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger.error("读取子流程错误,错误的Sql语句为：\n" + sql + "\n 错误信息：" + exp.getMessage());
			throw exp;
		}

	}

	/**
	 * 读取流程的外部接口
	 * 
	 * @param flowId
	 *            流程Id
	 * @return 返回流程外部接口对象的集合
	 * @throws SQLException
	 */
	public List getFlowInterFace(String flowId) throws SQLException {
		List list = new ArrayList();
		// Each row pairs a node's interface binding (F) with the shared interface definition (I),
		// so each bean carries both the definition and per-node settings such as wait time, return
		// type and timeout.
		String sql = "SELECT I.INTERFACEID,I.INTERFACENAME,I.INTERFACETYPE,I.INTERFACEPATH,"
				+ "I.INTERFACEMETHOD,I.INTERFACEPARAM,F.FLOWID,F.NODEID,F.PARAMVALUE,F.ISWAIT,F.WAITTIME,F.RETURNTYPE,F.FUNCTIONID,F.REQUESTEXCEPTION,F.REQUESTTIMEOUT"
				+ " FROM " + "[S].JXD7_WF_NODEINTERFACE F,"
				+ "[S].JXD7_XT_INTERFACE I" + " WHERE F.INTERFACEID=I.INTERFACEID AND FLOWID='" + toSqlText(flowId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowInterFaceBean model = new FlowInterFaceBean();
				model.setInterfaceId(rs.getString("INTERFACEID"));
				model.setInterfaceName(rs.getString("INTERFACENAME"));
				model.setInterfaceType(rs.getInt("INTERFACETYPE"));
				model.setInterfacePath(rs.getString("INTERFACEPATH"));
				model.setInterfaceMethod(rs.getString("INTERFACEMETHOD"));
				model.setInterfaceParam(rs.getString("INTERFACEPARAM"));
				model.setFlowId(rs.getString("FLOWID"));
				model.setFlowNodeId(rs.getInt("NODEID"));
				model.setFlowInterfaceParam(rs.getString("PARAMVALUE"));
				model.setWait(rs.getInt("ISWAIT"));
				model.setWaitSeconds(rs.getInt("WAITTIME"));
				model.setReturnType(rs.getInt("RETURNTYPE"));
				model.setCallbackId(rs.getString("FUNCTIONID"));
				model.setFailure(rs.getString("REQUESTEXCEPTION"));
				model.setTimeout(rs.getInt("REQUESTTIMEOUT"));

				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger.error("读取流程外部接口错误,错误的Sql语句为：\n" + sql + "\n 错误信息：" + exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 读取外部接口
	 * 
	 * @param interfaceId
	 *            接口Id
	 * @return 返回外部接口对象,接口不存在时返回null
	 * @throws SQLException
	 */
	public FlowInterFaceBean getInterFace(String interfaceId) throws SQLException {
		// This method starts from null and reads at most one row with if rather than while, so
		// only the first matching definition is used.
		FlowInterFaceBean model = null;
		// Only definition columns are selected, so the per-node fields such as wait time and
		// timeout keep the bean's defaults.
		String sql = "SELECT I.INTERFACEID,I.INTERFACENAME,I.INTERFACETYPE,I.INTERFACEPATH,"
				+ "I.INTERFACEMETHOD,I.INTERFACEPARAM" + " FROM " + "[S].JXD7_XT_INTERFACE I"
				+ " WHERE I.INTERFACEID='" + toSqlText(interfaceId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs.next()) {
				model = new FlowInterFaceBean();
				model.setInterfaceId(rs.getString("INTERFACEID"));
				model.setInterfaceName(rs.getString("INTERFACENAME"));
				model.setInterfaceType(rs.getInt("INTERFACETYPE"));
				model.setInterfacePath(rs.getString("INTERFACEPATH"));
				model.setInterfaceMethod(rs.getString("INTERFACEMETHOD"));
				model.setInterfaceParam(rs.getString("INTERFACEPARAM"));
			}

			return model;
		} catch (SQLException exp) {
			daoLogger.error("读取外部接口错误,错误的Sql语句为：\n" + sql + "\n 错误信息：" + exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 读取流程表单变量
	 * 
	 * @param flowId
	 *            流程Id
	 * @return 返回表单变量对象的集合
	 * @throws SQLException
	 */
	public List getFlowFormVariable(String flowId) throws SQLException {
		List list = new ArrayList();
		// One bean is built per form variable of the flow; VARPATH is the same path that
		// getFlowParameter reaches through its join on VARID.
		String sql = "SELECT VARID,VARPATH ,FLOWFORMID,VARNAME,VARTYPE "
				+ " FROM "
				+ "[S].JXD7_WF_FORMVAR" + " WHERE FLOWID='" + toSqlText(flowId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FormVariableBean model = new FormVariableBean();
				model.setId(rs.getInt("VARID"));
				model.setPath(rs.getString("VARPATH"));
				model.setFormId(rs.getInt("FLOWFORMID"));
				model.setName(rs.getString("VARNAME"));
				model.setType(rs.getInt("VARTYPE"));

				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger.error("读取流程表单变量错误,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowFormVariable错误信息："
					+ exp.getMessage());
			throw exp;
		}

	}

	/**
	 * 读取流程表单权限
	 * 
	 * @param flowId
	 *            流程Id
	 * @return 返回表单对象权限的集合
	 * @throws SQLException
	 */
	public List getFlowFormVariableLimit(String flowId) throws SQLException {
		List list = new ArrayList();
		// The inner join with JXD7_WF_FORMVAR on VARID and FLOWID adds each variable's form and
		// path to its per-node limit, so limit rows whose variable is missing from that table are
		// dropped.
		String sql = "SELECT A.VARID,B.FLOWFORMID,A.FLOWNODEID,A.LIMIT,B.VARPATH "
				+ " FROM " + "[S].JXD7_WF_FORMVARLIMIT A,"
				+ "[S].JXD7_WF_FORMVAR B" + " WHERE A.VARID = B.VARID AND A.FLOWID=B.FLOWID AND A.FLOWID='" + toSqlText(flowId)
				+ "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FormVariableLimitBean model = new FormVariableLimitBean();
				// setId receives the variable id, so the same id repeats across the nodes that
				// limit one variable.
				model.setId(rs.getInt("VARID"));
				model.setNodeId(rs.getInt("FLOWNODEID"));
				model.setFlowFormId(rs.getInt("FLOWFORMID"));
				model.setLimit(rs.getInt("LIMIT"));
				model.setPath(rs.getString("VARPATH"));

				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger
					.error("读取流程表单变量的权限错误,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowFormVariableLimit错误信息："
							+ exp.getMessage());
			throw exp;
		}

	}

	/**
	 * 读取流程节点上的接收人员设置
	 * 
	 * @param flowId
	 *            流程Id
	 * @return 返回所有具有接受权限的人员
	 * @throws SQLException
	 */
	public List getFlowActor(String flowId) throws SQLException {
		List list = new ArrayList();
		// Actor rows are returned unresolved: ACTORTYPE stays a number and ACTORDATA stays raw
		// text, so a node with several actor settings yields several beans.
		String sql = "SELECT  FLOWNODEID,ACTORTYPE,ACTORDATA "
				+ "FROM "
				+ "[S].JXD7_WF_ACTOR WHERE FLOWID='" + toSqlText(flowId) + "'";
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowActorBean model = new FlowActorBean();
				model.setNodeId(rs.getInt("FLOWNODEID"));
				model.setType(rs.getInt("ACTORTYPE"));
				model.setData(rs.getString("ACTORDATA"));

				list.add(model);
			}
			return list;
		} catch (SQLException exp) {
			daoLogger.error("读取流程节点上接受人员错误,错误的Sql语句为：\n" + sql + "\n FlowDao.getFlowActor错误信息："
					+ exp.getMessage());
			throw exp;
		}
	}

	/**
	 * 根据流程版本识别自动获得流程的ID
	 * 
	 * @param flowVersion
	 *            流程版本的识别代码
	 * @return 返回流程的ID,如果流程不存在,则返回NULL
	 * @throws SQLException
	 */
	public String getFlowVersionId(String flowVersion) throws SQLException {
		String flowVersionId = null;
		// A row qualifies only if it has started (STARTUPTIME not after now), has not ended
		// (TERMINATE null, empty or not before now) and is not marked deleted; the times are
		// compared as text against DateTool.getNow(). Descending VERSIONID puts the newest
		// qualifying row first, e.g. if versions 3 and 4 are both active, 4 comes first.
		String sql = "SELECT FLOWID FROM "
				+ "[S].JXD7_WF_FLOW WHERE FLOWVERSION='" + toSqlText(flowVersion) + "' AND STARTUPTIME<='" + DateTool.getNow()
				+ "' AND (TERMINATE IS NULL OR TERMINATE='' OR TERMINATE>='" + DateTool.getNow() + "')" + " AND DATASTATUSID<>" + DataStatus.DELETE + " " +		
				"ORDER BY VERSIONID DESC";

		try {
			// The single value returned by the query is cast to String.
			flowVersionId = (String) DbOper.executeQueryObject("defaultds", sql);

			return flowVersionId;
		} catch (SQLException exp) {
			daoLogger.error("读取流程版本编码失败,错误为:\n" + "sql为：" + sql);

			throw exp;
		}
	}

	/**
	 * 得到指定流程的元件信息
	 * 
	 * @param flowId
	 * @return
	 */
	public TreeMap getFlowCell(String flowId) throws SQLException {
		FlowCellBean flowCell = null;
		RowSet rs = null;
		// A TreeMap keyed by the string form of FLOWCELLID iterates in string order, not in the
		// numeric order of ORDER BY: ids 2, 9 and 10 come out as "10", "2", "9".
		TreeMap flowCellMap = new TreeMap();
		int flowCellId = -1;
		StringBuffer output = new StringBuffer();
		output.append("SELECT FLOWCELLID,CELLTYPE,CELLLABEL,WAYPOINT,LINEWIDTH,TEXTCOLOR,BORDERCOLOR,FONT");
		output.append(",x1,y1,x2,y2,X3,Y3 FROM ");
		output.append("[S].JXD7_WF_FLOWCELL");
		output.append(" WHERE FLOWID='" + toSqlText(flowId) + "'");
		output.append(" ORDER BY FLOWCELLID");
		String sql = output.toString();
		try {
			rs = DbOper.executeQuery("defaultds", sql);
			// The null check turns a null RowSet into an empty map instead of an exception.
			while (rs != null && rs.next()) {
				flowCell = new FlowCellBean();
				// JDBC matches column labels without regard to case, so these mixed-case names
				// read the upper-case columns of the select list.
				flowCellId = rs.getInt("flowCellId");
				flowCell.setFlowCellid(flowCellId);
				flowCell.setX1(rs.getInt("x1"));
				flowCell.setX2(rs.getInt("x2"));
				flowCell.setY1(rs.getInt("y1"));
				flowCell.setY2(rs.getInt("y2"));
				flowCell.setCellType(rs.getInt("cellType"));
				flowCell.setCellLabel(rs.getString("CELLLABEL"));
				flowCell.setWayPoint(rs.getString("wayPoint"));
				flowCell.setX3(rs.getInt("X3"));
				flowCell.setY3(rs.getInt("Y3"));
				flowCell.setLineWidth(rs.getInt("LINEWIDTH"));
				flowCell.setTextcolor(rs.getString("TEXTCOLOR"));
				flowCell.setBordercolor(rs.getString("BORDERCOLOR"));
				flowCell.setFont(rs.getString("FONT"));
				flowCellMap.put(String.valueOf(flowCellId), flowCell);

			}
			return flowCellMap;
		} catch (SQLException exp) {
			daoLogger.error("读取流程元件失败,错误为:\n" + "sql为：" + sql);
			throw exp;
		}
	}

	/**
	 * 读取流程对应的代理信息
	 * 
	 * @param flowId
	 *            流程标识
	 * @return
	 */
	public List getFlowAgent(String flowId) {
		List list = new ArrayList();
		// The first half of the UNION returns type 1 agents that list this flow in
		// JXD7_WF_AGENTFLOW, with the node taken from that row. The second half returns type 0
		// agents that have no AGENTFLOW row for this flow and gives them node -1, so a type 0
		// agent covers every flow except those listed for it. Both halves keep only agents whose
		// STARTTIME to ENDTIME window contains DateTool.getNow(), compared as text.
		String sql = "SELECT A.FLOWNODEID,B.AGENTTYPE,B.AGENTFROMTYPE,B.AGENTFROM,B.AGENTTOTYPE,B.AGENTTO, "
				+

				"B.STARTTIME,B.ENDTIME,B.REASON " + " FROM " + "[S].JXD7_WF_AGENT B,"
				+ "[S].JXD7_WF_AGENTFLOW A " + "WHERE B.AGENTTYPE=1 " + "AND A.AGENTID=B.AGENTID " + "AND STARTTIME<='"
				+ DateTool.getNow() + "' " +

				"AND ENDTIME>='" + DateTool.getNow() + "' " + "AND A.FLOWID='" + toSqlText(flowId) + "'" + " UNION "
				+ "SELECT -1 AS FLOWNODEID,B.AGENTTYPE,B.AGENTFROMTYPE,B.AGENTFROM,B.AGENTTOTYPE,B.AGENTTO,"
				+ "B.STARTTIME,B.ENDTIME,B.REASON " + " FROM " + "[S].JXD7_WF_AGENT B WHERE B.AGENTTYPE=0 "
				+ " AND NOT EXISTS(SELECT 1 FROM " + "[S].JXD7_WF_AGENTFLOW A "
				+ "WHERE A.AGENTID=B.AGENTID " + " AND A.FLOWID='" + toSqlText(flowId) + "'" + ")" + "AND STARTTIME<='"
				+ DateTool.getNow() + "' " + "AND ENDTIME>='" + DateTool.getNow() + "'";

		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowAgentBean model = new FlowAgentBean();
				// For rows from the type 0 half, this is the constant -1 produced by the query.
				model.setNodeId(rs.getInt("FLOWNODEID"));
				model.setFlowId(flowId);
				model.setAgentFromType(rs.getInt("AGENTFROMTYPE"));
				model.setAgentFrom(rs.getString("AGENTFROM"));
				model.setAgentToType(rs.getInt("AGENTTOTYPE"));
				model.setAgentTo(rs.getString("AGENTTO"));
				model.setStartTime(rs.getString("STARTTIME"));
				model.setEndTime(rs.getString("ENDTIME"));
				model.setReson(rs.getString("REASON"));
				list.add(model);
			}
			return list;
		} catch (SQLException e) {
			// 读取失败时返回已读取到的代理信息
		}
		return list;
	}

	/**
	 * 保存代理信息中的基本代理信息
	 * 
	 * @param model
	 *            entity Object
	 * @param curDataModify
	 *            DataModify
	 */
	public void saveFlowAgent(FlowAgentBean model, DataModify curDataModify) {
		// The DataModify flag chooses the statement: NEW inserts every agent column, and DELETE
		// removes the agent row by AGENTID. Any other value updates only STARTTIME, ENDTIME and
		// REASON, leaving the type, source and target unchanged.
		StringBuffer sql = new StringBuffer(128);
		if (curDataModify.is(DataModify.NEW)) {
			sql.append("INSERT INTO " + "[S].JXD7_WF_AGENT");
			sql.append("(");
			sql.append("\tAGENTID,");
			sql.append("\tAGENTTYPE,");
			sql.append("\tSTARTTIME,");
			sql.append("\tENDTIME,");
			sql.append("\tREASON,");
			sql.append("\tAGENTFROMTYPE,");
			sql.append("\tAGENTFROM,");
			sql.append("\tAGENTTOTYPE,");
			sql.append("\tAGENTTO");
			sql.append(")");
			sql.append("VALUES");
			sql.append("(");
			sql.append("\t'" + toSqlText(model.getAgengtId()) + "',");
			// Numeric fields are appended without quotes, while text fields are quoted and passed
			// through toSqlText.
			sql.append("\t" + model.getAgentType() + ",");
			sql.append("\t'" + toSqlText(model.getStartTime()) + "',");
			sql.append("\t'" + toSqlText(model.getEndTime()) + "',");
			sql.append("\t'" + toSqlText(model.getReson()) + "',");
			sql.append("\t" + model.getAgentFromType() + ",");
			sql.append("\t'" + toSqlText(model.getAgentFrom()) + "',");
			sql.append("\t" + model.getAgentToType() + ",");
			sql.append("\t'" + toSqlText(model.getAgentTo()) + "'");
			sql.append(")");
		} else if (curDataModify.is(DataModify.DELETE)) {
			// Only JXD7_WF_AGENT is touched; its JXD7_WF_AGENTFLOW rows are written by
			// saveAgentFlow, and delFlowAgent removes both.
			sql.append("DELETE FROM " + "[S].JXD7_WF_AGENT WHERE AGENTID='" + toSqlText(model.getAgengtId()) + "'");
		} else {
			sql.append("UPDATE " + "[S].JXD7_WF_AGENT");
			sql.append(" SET");
			sql.append("\tSTARTTIME = '" + toSqlText(model.getStartTime()) + "',");
			sql.append("\tENDTIME = '" + toSqlText(model.getEndTime()) + "',");
			sql.append("\tREASON = '" + toSqlText(model.getReson()) + "' ");
			sql.append(" WHERE AGENTID='" + toSqlText(model.getAgengtId()) + "'");
		}
		try {
			DbOper.executeNonQuery("defaultds", sql.toString());
		} catch (SQLException e) {
			daoLogger.error("读取指定流程下的所有的流程代理信息,错误为:\nsql为：" + sql);
			// The SQLException is wrapped in an unchecked RuntimeException, so callers need no
			// throws clause, but the failure still propagates unless caught.
			throw new RuntimeException(e);
		}
	}

	public List loadAgentInfoById(String agentId) {
		List list = new ArrayList();
		// Display names come from correlated subqueries: the source user's name, the flow name,
		// the node name, and a target name chosen by AGENTTOTYPE (0 a user, 1 a role, any other
		// value an organisation).
		String sql = "SELECT A.AGENTID, A.AGENTTYPE, A.STARTTIME, A.ENDTIME, A.REASON, A.AGENTFROMTYPE, "
				+

				" A.AGENTFROM, " + "(SELECT UU.USERNAME FROM " + "[S].JXD7_XT_USER UU WHERE "
				+ "UU.USERID=A.AGENTFROM) AS AGENTFROMNAME," +

				"A.AGENTTOTYPE, A.AGENTTO,B.FLOWID, B.FLOWNODEID ,(SELECT F.FLOWNAME FROM "
				+ "[S].JXD7_WF_FLOW F WHERE "
				+ "F.FLOWID=B.FLOWID)AS FLOWNAME,"
				+ "(SELECT N.FLOWNODENAME       FROM "
				+ "[S].JXD7_WF_FLOWNODE N WHERE N.FLOWID=B.FLOWID AND N.FLOWNODEID=B.FLOWNODEID)" +

				" AS NODENAME," + "(CASE WHEN A.AGENTTOTYPE=0 THEN (SELECT U.USERNAME                                   FROM "
				+ "[S].JXD7_XT_USER U WHERE U.USERID=A.AGENTTO)      WHEN A.AGENTTOTYPE=1 THEN (SELECT R.SHEETNAME                                    FROM "
				+ "[S].JXD7_XT_ROLE R WHERE R.SHEETID=A.AGENTTO)      ELSE (SELECT D.ORGANISENAME              FROM "
				+ "[S].JXD7_XT_ORGANISE D WHERE D.ORGANISEID=A.AGENTTO)                                    END) AS AGENTTONAME "
				+ "FROM " + "[S].JXD7_WF_AGENT A " + " LEFT JOIN " + "[S].JXD7_WF_AGENTFLOW B"
				+ " ON A.AGENTID=B.AGENTID " + " WHERE  A.AGENTID='" + toSqlText(agentId) + "'";

		try {
			// The left join gives one bean per AGENTFLOW row of the agent; an agent with no such
			// row yields a single bean whose flow id is null and whose node id reads as 0.
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			while (rs.next()) {
				FlowAgentBean model = new FlowAgentBean();
				// The id comes from the argument rather than the row, since every row of this
				// query has this AGENTID.
				model.setAgengtId(agentId);
				model.setAgentFrom(rs.getString("AGENTFROM"));
				model.setAgentTo(rs.getString("AGENTTO"));
				model.setAgentType(rs.getInt("AGENTTYPE"));
				model.setStartTime(rs.getString("STARTTIME"));
				model.setEndTime(rs.getString("ENDTIME"));
				model.setFlowId(rs.getString("FLOWID"));
				model.setNodeId(rs.getInt("FLOWNODEID"));
				model.setReson(rs.getString("REASON"));
				model.setAgentFromName(rs.getString("AGENTFROMNAME"));
				model.setAgentToName(rs.getString("AGENTTONAME"));
				model.setFlowName(rs.getString("FLOWNAME"));
				model.setNodeName(rs.getString("NODENAME"));
				list.add(model);
			}
			return list;
		} catch (Exception e) {
			return list;
		}

	}

	public void saveAgentFlow(String AgentId, String flowId, String NodeId, DataModify curDataModify) {
		StringBuffer sql = new StringBuffer(128);
		// With NEW, one AGENTFLOW row is inserted for the agent; with DELETE, every AGENTFLOW row
		// of the agent is removed, and flowId and NodeId are not used.
		if (curDataModify.is(DataModify.NEW)) {
			sql.append("INSERT INTO " + "[S].JXD7_WF_AGENTFLOW");
			sql.append("(");
			sql.append("AGENTID,");
			sql.append("FLOWID,");
			sql.append("FLOWNODEID");
			sql.append(")");
			sql.append("VALUES");
			sql.append("(");
			sql.append("'" + toSqlText(AgentId) + "',");
			sql.append("'" + toSqlText(flowId) + "',");
			// A null NodeId is written as SQL NULL, so no node is stored and loadAgentInfoById
			// later reads the node id as 0.
			sql.append(NodeId == null ? "NULL" : "'" + toSqlText(NodeId) + "'");
			sql.append(")");
		} else if (curDataModify.is(DataModify.DELETE)) {
			sql.append("DELETE FROM " + "[S].JXD7_WF_AGENTFLOW WHERE AGENTID='" + toSqlText(AgentId) + "'");
		}

		try {
			DbOper.executeNonQuery("defaultds", sql.toString());
		} catch (SQLException e) {
			daoLogger.error("保存完全代理中的例外流程数据信息,错误为:\nsql为：" + sql.toString());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes the agent row first and then its AGENTFLOW rows, as two separate statements; if the
	 * first statement fails, the thrown exception stops the method before the second runs.
	 */
	public void delFlowAgent(String agentId) {
		StringBuffer sql = new StringBuffer(128);
		sql.append("DELETE FROM " + "[S].JXD7_WF_AGENT WHERE AGENTID='" + toSqlText(agentId) + "'");
		try {
			DbOper.executeNonQuery("defaultds", sql.toString());
		} catch (SQLException e) {
			daoLogger.error("删除指定的代理信息出错,错误为:\nsql为：" + sql.toString());
			throw new RuntimeException(e);
		}
		// The buffer is cleared so it can be reused for the second statement.
		sql.delete(0, sql.length());
		sql.append("DELETE FROM " + "[S].JXD7_WF_AGENTFLOW WHERE AGENTID='" + toSqlText(agentId) + "'");
		try {
			DbOper.executeNonQuery("defaultds", sql.toString());
		} catch (SQLException e) {
			daoLogger.error("删除指定的代理中的流程信息出错,错误为:\nsql为：" + sql.toString());
			throw new RuntimeException(e);
		}
	}

	/**
	 * 保存流程外部接口的实例对象（当前不做任何处理）
	 * 
	 * @param instance
	 */
	public void saveFlowInterFaceInstance(FlowInterFaceInstanceBean instance) {
	}

	/**
	 * 获得当前工作流节点的接受人
	 * 
	 * @param flowId
	 * @param nodeId
	 * @return
	 */
	public Map<String, Integer> getFlowNodeActors_M(String flowId, int nodeId) {
		// Builds a map from user id to user type for members of the permission groups listed on
		// the node; if a user appears in several rows, the type from the last row read is kept.
		Map<String, Integer> actors;
		String sql = getFlowNodeActors_MSql(flowId, nodeId);
		actors = new HashMap<String, Integer>();
		try {
			RowSet FlowNodeActorrs = DbOper.executeQuery("defaultds", sql);
			while (FlowNodeActorrs.next()) {
				String userId = FlowNodeActorrs.getString("USERID");
				String userType = FlowNodeActorrs.getString("USERTYPE");
				// USERTYPE must hold integer text, because Integer.parseInt throws
				// NumberFormatException otherwise.
				actors.put(userId, Integer.parseInt(userType));
			}
		} catch (SQLException e) {
			// On SQLException the error is printed and logged, and the map built so far is
			// returned.
			e.printStackTrace();
			daoLogger.error("读取流程节点权限组人员出错，错误为:\nsql为：" + sql);
		}
		return actors;
	}

	/**
	 * This method is protected so a subclass can supply its own SQL. A group qualifies when its
	 * GROUPID appears anywhere inside the node's LIMITGROUPIDS text, using '%' wildcards joined
	 * with '+'.
	 */
	protected String getFlowNodeActors_MSql(String flowId, int nodeId) {
		StringBuffer mobileFlowNodeActorSql = new StringBuffer();
		mobileFlowNodeActorSql.append("SELECT USERID,USERTYPE,FLOWNODEID FROM JXD7_QX_USERGROUP G,JXD7_WF_FLOWNODE N ")
				.append("where N.LIMITGROUPIDS LIKE '%'+G.GROUPID+'%' AND FLOWID='").append(toSqlText(flowId));
		// nodeId is an int, so it needs no escaping, but it is compared as quoted text.
		mobileFlowNodeActorSql.append("' AND FLOWNODEID='").append(nodeId).append("'");
		return mobileFlowNodeActorSql.toString();
	}

	/**
	 * 将值转换为SQL字符串常量的内容（单引号加倍）
	 */
	private static String toSqlText(Object value) {
		// String.valueOf turns null into the text "null" and other objects into their toString
		// form. Doubling each single quote keeps the value inside a quoted SQL literal, e.g. it's
		// becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}
}
