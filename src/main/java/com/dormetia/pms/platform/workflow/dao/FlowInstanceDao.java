/*
 * Reads and writes workflow instance data through SQL strings built by hand and run on the
 * defaultds source via DbOper. The data covers instance headers, node instances, parameters,
 * receivers, operators, forms, child flows, interface calls, hang records, countersigns and return
 * reasons. Text values pass through escapeSql and go inside quoted literals; numbers are appended
 * directly. Most save methods choose INSERT, UPDATE or DELETE from a DataModify argument. Most
 * readers log the failing SQL and rethrow, while a few log or drop the error and return an empty
 * result. doc2Run combines several reads with a five-statement batch that reopens a finished flow.
 */
package com.dormetia.pms.platform.workflow.dao;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.dao.BaseDao;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.model.FlowChildInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowFormInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowInterFaceInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowNodeInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowOperatorBean;
import com.dormetia.pms.platform.workflow.model.FlowParamInstanceBean;
import com.dormetia.pms.platform.workflow.model.FlowReceiverBean;
import com.dormetia.pms.platform.workflow.service.CounterSign;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNodeInstance;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;
import org.jfree.util.Log;

/**
 * 流程实例的数据访问类
 * @abstract 流程实例的数据访问类提供了用SQL把流程实例信息存盘和读盘的方法
 */
public class FlowInstanceDao extends BaseDao {

  private static Logger daoLogger = Logger.getLogger("FlowInstanceDao");

  /**
   * Bound to the defaultds source. The cast assumes BaseDao.createInstance returns an object of
   * the class passed in.
   */
  public static FlowInstanceDao createInstance(){
  	return (FlowInstanceDao)createInstance(FlowInstanceDao.class, "defaultds");
  }

  /**
   * 将文本值中的单引号转义, 用于拼入SQL字符串常量
   */
  private static String escapeSql(Object value) {
    // Doubling quotes keeps O'Neil inside a literal as 'O''Neil'. Null stays null; a StringBuilder
    // append then writes the text null.
    return value == null ? null : value.toString().replace("'", "''");
  }
  
  /**
   * 把流程实例信息从数据库中读出
   *
   * @param flowInstanceId 流程实例ID
   *
   * @exception java.sql.SQLException 读盘操作出现数据库异常时抛出本异常
   *
   * @return FlowInstanceBean
   *
   */
  public FlowInstanceBean getFlowInstance(String flowInstanceId) throws
      SQLException {
    FlowInstanceBean model = new FlowInstanceBean();
    // Rows whose DATASTATUSID equals the DELETE status id are excluded. A NULL status still counts
    // as present.
    String sql = new StringBuilder("SELECT FLOWID,FLOWNAME,FLOWINSTANCENAME,CREATEDATE,ENDDATE,CREATEUSER,CREATEUSERNAME,DATASTATUSID,RUNSTATUS,VERSION,OPENER,OPENERID,LASTOPENTIME")
    .append(" FROM ").append("[S].JXD7_WF_INSTANCE").append(" WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId))
    .append("' AND (DATASTATUSID IS NULL OR DATASTATUSID<>'").append(DataStatus.DELETE.getId()).append("')")
    .toString();
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      // No matching row leaves the bean empty apart from its defaults, and it is returned instead
      // of null. If several rows matched, each later row overwrites the earlier values.
      while (rs.next()) {
        // The id comes from the argument, not from the row.
        model.setId(flowInstanceId);
        model.setName(rs.getString("FLOWINSTANCENAME"));
        model.setFlowId(rs.getString("FLOWID"));
        model.setFlowName(rs.getString("FLOWNAME"));
        model.setCreateDate(rs.getString("CREATEDATE"));
        model.setEndDate(rs.getString("ENDDATE"));
        model.setCreateUserId(rs.getString("CREATEUSER"));
        model.setCreateUserName(rs.getString("CREATEUSERNAME"));
        // getInt returns 0 for a NULL column, so DataStatus.getInstance receives 0 in that case.
        model.setDataStatus(DataStatus.getInstance(rs.getInt("DATASTATUSID")));
        model.setRunStatus(rs.getInt("RUNSTATUS"));
        model.setVersion(rs.getString("VERSION"));
        model.setOpener(rs.getString("OPENER"));
        model.setOpenerId(rs.getString("OPENERID"));
        model.setLastopentime(rs.getString("LASTOPENTIME"));
      }
      return model;
    }
    catch (SQLException exp) {
      // Logs the SQL with the message and rethrows, so the caller still sees the failure.
      daoLogger.error("读取流程实例错误,错误的Sql语句为：\n" + sql +
                      "\n FlowInstanceDao.FlowInstanceBean错误信息：" +
                      exp.getMessage());
      throw exp;
    }
  }

  /**
   * 根据表单实例把流程实例信息从数据库中读出
   *
   * @param formInstanceId 表单实例ID
   *
   * @exception java.sql.SQLException 读盘操作出现数据库异常时抛出本异常
   *
   * @return FlowInstanceBean
   *
   */
  public FlowInstanceBean getFlowInstanceByForm(String formInstanceId) throws
      SQLException {
    FlowInstanceBean model = new FlowInstanceBean();
    // Joins instances to form instances on FLOWINSTANCEID. This query has no DATASTATUSID filter
    // and does not select VERSION, OPENER, OPENERID or LASTOPENTIME, so those bean fields keep
    // their defaults.
    String sql = new StringBuilder("SELECT I.FLOWINSTANCEID,FLOWID,FLOWNAME,FLOWINSTANCENAME,CREATEDATE,ENDDATE,CREATEUSER,CREATEUSERNAME,DATASTATUSID,RUNSTATUS")
    .append(" FROM ").append("[S].JXD7_WF_INSTANCE").append(" I,").append("[S].JXD7_WF_FORMINSTANCE")
    .append(" F WHERE I.FLOWINSTANCEID=F.FLOWINSTANCEID AND F.FORMINSTANCEID='")
    .append(escapeSql(formInstanceId)).append("'")
    .toString();
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      // Only the first matching row is read. With no match, the returned bean has no id set.
      if (rs.next()) {
        model.setId(rs.getString("FLOWINSTANCEID"));
        model.setName(rs.getString("FLOWINSTANCENAME"));
        model.setFlowId(rs.getString("FLOWID"));
        model.setFlowName(rs.getString("FLOWNAME"));
        model.setCreateDate(rs.getString("CREATEDATE"));
        model.setEndDate(rs.getString("ENDDATE"));
        model.setCreateUserId(rs.getString("CREATEUSER"));
        model.setCreateUserName(rs.getString("CREATEUSERNAME"));
        model.setDataStatus(DataStatus.getInstance(rs.getInt("DATASTATUSID")));
        model.setRunStatus(rs.getInt("RUNSTATUS"));
      }
      return model;
    }
    catch (SQLException exp) {
      daoLogger.error("读取流程实例错误,错误的Sql语句为：\n" + sql +
                      "\n FlowInstanceDao.FlowInstanceBean错误信息：" +
                      exp.getMessage());
      throw exp;
    }
  }

  
  /**
   * 把流程节点实例信息从数据库中读出
   *
   * @param flowInstanceId 流程实例ID
   *
   * @exception java.sql.SQLException 读盘操作出现数据库异常时抛出本异常
   *
   * @return java.util.List
   */
  public List getFlowNodeInstance(String flowInstanceId) throws SQLException {
    List list = new ArrayList();
    // Reads every node instance of the flow, with no ORDER BY, so list order follows whatever
    // order the database returns.
    String sql = new StringBuilder("SELECT NODEINSTANCEID,FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,STATUSNAME,RUNSTATUS,TAKESTATUS,BEGINTIME,OVERTIME,ENDTIME,PRENODEINSTANCEIDS,")
    .append("CREATEDATE,CREATEUSERID,CREATEUSERNAME,OPENERID,OPENERNAME,LASTOPENTIME,NOTES,NEXTNODEINSTANCEIDS,")
    .append("VNEXTNODEINSTANCEID,VPRENODEINSTANCEID,RUNSTATUSNOTE_START,RUNSTATUSNOTE_STOP ,ISAUTODEAL")
    .append(" FROM ").append("[S].JXD7_WF_NODEINSTANCE").append(" WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("'")
    .toString();
    
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      while (rs.next()) {
        FlowNodeInstanceBean model = new FlowNodeInstanceBean();
        // The flow instance id is taken from the argument; the query does not select it.
        model.setFlowInstanceId(flowInstanceId);
        model.setNodeInstanceId(rs.getInt("NODEINSTANCEID"));
        model.setFlowId(rs.getString("FLOWID"));
        model.setFlowName(rs.getString("FLOWNAME"));
        model.setFlowNodeId(rs.getInt("FLOWNODEID"));
        model.setFlowNodeName(rs.getString("FLOWNODENAME"));
        model.setStatusName(rs.getString("STATUSNAME"));
        model.setRunStatus(rs.getInt("RUNSTATUS"));
        model.setTakeStatus(rs.getInt("TAKESTATUS"));
        // Time columns are text and pass through DateTool.parseDate, so an empty or unparsable
        // value becomes a null Date.
        model.setBeginTime(DateTool.parseDate(rs.getString("BEGINTIME")));
        model.setOverTime(DateTool.parseDate(rs.getString("OVERTIME")));
        model.setEndTime(DateTool.parseDate(rs.getString("ENDTIME")));
        model.setPreNodeInstanceIds(rs.getString("PRENODEINSTANCEIDS"));
        model.setNextNodeInstanceIds(rs.getString("NEXTNODEINSTANCEIDS"));
        // NULL integer columns such as the VNEXT/VPRE ids and status notes come back as 0.
        model.setvNextNodeInstanceId(rs.getInt("VNEXTNODEINSTANCEID"));
        model.setvPreNodeInstanceId(rs.getInt("VPRENODEINSTANCEID"));
        model.setRunStatusNoteStart(rs.getInt("RUNSTATUSNOTE_START"));
    	model.setRunStatusNoteStop(rs.getInt("RUNSTATUSNOTE_STOP"));
        model.setCreateTime(DateTool.parseDate(rs.getString("CREATEDATE")));
        model.setCreateUserId(rs.getString("CREATEUSERID"));
        model.setCreateUserName(rs.getString("CREATEUSERNAME"));
        model.setOpenerId(rs.getString("OPENERID"));
        model.setOpenerName(rs.getString("OPENERNAME"));
        model.setOpenerTime(DateTool.parseDate(rs.getString("LASTOPENTIME")));
        model.setNotes(rs.getString("NOTES"));
        model.setIsAutoDeal(rs.getString("ISAUTODEAL"));
        list.add(model);
      }
      return list;
    }
    catch (SQLException exp) {
      daoLogger.error("读取流程节点实例错误,错误的Sql语句为：\n" + sql +
                      "\n FlowInstanceDao.getFlowNodeInstance错误信息：" +
                      exp.getMessage());
      throw exp;
    }
  }

  /**
   * 把流程参数实例信息从数据库中读出
   *
   * @param flowInstanceId 流程实例ID
   *
   * @exception java.sql.SQLException 读盘操作出现数据库异常时抛出本异常
   *
   * @return java.util.List
   *
   */
  public List getFlowParamInstance(String flowInstanceId) throws SQLException {
    List list = new ArrayList();
    // Returns one bean per stored parameter row. An unknown instance gives an empty list.
    String sql = new StringBuilder(" SELECT FLOWINSTANCEID,PARAMNAME,PARAMVALUE")
    .append(" FROM ").append("[S].JXD7_WF_PARAMINSTANCE").append(" WHERE FLOWINSTANCEID='")
    .append(escapeSql(flowInstanceId)).append("'")
    .toString();
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      while (rs.next()) {
        FlowParamInstanceBean model = new FlowParamInstanceBean();
        model.setFlowInstanceId(rs.getString("FLOWINSTANCEID"));
        model.setParamName(rs.getString("PARAMNAME"));
        model.setParamValue(rs.getString("PARAMVALUE"));
        list.add(model);
      }
      return list;
    }
    catch (SQLException exp) {
      daoLogger.error("读取流程参数实例错误,错误的Sql语句为：\n" + sql +
                      "\n FlowInstanceDao.getFlowNodeInstance错误信息：" +
                      exp.getMessage());
      throw exp;
    }
  }

  /**
   * 把流程接收人信息从数据库中读出, 按节点实例ID分组
   *
   * @param flowInstanceId 流程实例ID
   *
   * @exception java.sql.SQLException 读盘数据库异常时抛出本异常
   *
   * @return java.util.Map
   *
   */
  public Map getFlowReceiver(String flowInstanceId) throws SQLException {
    Map map = new HashMap();
    List list = new ArrayList();
    FlowReceiverBean model = null;
    // ORDER BY NODEINSTANCEID is what makes the grouping below work. All rows of one node arrive
    // together, so a change of id closes the current list.
    String sql = new StringBuilder("SELECT FLOWINSTANCEID,NODEINSTANCEID,OPERATOR,OPERATORNAME,BEGINTIME,ENDTIME,TYPE ") 
    .append(" FROM ").append("[S].JXD7_WF_RECEIVER").append(" WHERE FLOWINSTANCEID='")
    .append(escapeSql(flowInstanceId)).append("'")
    .append(" ORDER BY NODEINSTANCEID")
    .toString();
    
    // -1 means no row has been read yet. The grouping assumes no real node instance id is -1.
    int curNodeInstanceId = -1;
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      while (rs.next()) {
        model = new FlowReceiverBean();
        model.setFlowInstanceId(rs.getString("FLOWINSTANCEID"));
        model.setNodeInstanceId(rs.getInt("NODEINSTANCEID"));
        model.setOperatorId(rs.getString("OPERATOR"));
        model.setOperatorName(rs.getString("OPERATORNAME"));
        model.setBeginTime(DateTool.parseDate(rs.getString("BEGINTIME")));
        model.setEndTime(DateTool.parseDate(rs.getString("ENDTIME")));
        model.setType(rs.getInt("TYPE"));
        // Example with node ids 1, 1, 2: the first two rows share one list. The row with id 2
        // stores that list under key "1" and starts a new one, which the put after the loop stores
        // under "2". Keys are strings.
        if (model.getNodeInstanceId() != curNodeInstanceId &&
            curNodeInstanceId != -1) {
          map.put(String.valueOf(curNodeInstanceId), list);
          list = new ArrayList();
        }
        curNodeInstanceId = model.getNodeInstanceId();
        list.add(model);
      }
      // model is set only if at least one row was read, so an empty result gives an empty map
      // rather than a "-1" entry.
      if (model != null) {
        map.put(String.valueOf(curNodeInstanceId), list);
      }

      return map;
    }
    catch (SQLException exp) {
      daoLogger.error("读取流程节点实例接收人信息错误,错误的Sql语句为：\n" + sql +
                      "\n FlowInstanceDao.getFlowReceiver错误信息：" +
                      exp.getMessage());
      throw exp;
    }
  }

  /**
   * 把流程处理人信息从数据库中读出, 按节点实例ID分组
   *
   * @param flowInstanceId 流程实例ID
   *
   * @exception java.sql.SQLException 读盘数据库异常时抛出本异常
   *
   * @return java.util.Map
   *
   */
  public Map getFlowOperator(String flowInstanceId) throws SQLException {
    Map map = new HashMap();
    List list = new ArrayList();
    FlowOperatorBean model = null;
    // Uses the same grouping as getFlowReceiver, over the operator table. TYPE is selected but not
    // copied into the beans.
    String sql = new StringBuilder("SELECT FLOWINSTANCEID,NODEINSTANCEID,OPERATOR,OPERATORNAME,BEGINTIME,ENDTIME,TYPE ") 
    .append(" FROM ").append("[S].JXD7_WF_OPERATOR").append(" WHERE FLOWINSTANCEID='")
    .append(escapeSql(flowInstanceId)).append("'")
    .append(" ORDER BY NODEINSTANCEID")
    .toString();
    
    int curNodeInstanceId = -1;
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      while (rs.next()) {
        model = new FlowOperatorBean();
        model.setFlowInstanceId(rs.getString("FLOWINSTANCEID"));
        model.setNodeInstanceId(rs.getInt("NODEINSTANCEID"));
        model.setOperatorId(rs.getString("OPERATOR"));
        model.setOperatorName(rs.getString("OPERATORNAME"));
        model.setBeginTime(DateTool.parseDate(rs.getString("BEGINTIME")));
        model.setEndTime(DateTool.parseDate(rs.getString("ENDTIME")));
        // Closes the previous node's list when the id changes; the last group is stored after the
        // loop.
        if (model.getNodeInstanceId() != curNodeInstanceId &&
            curNodeInstanceId != -1) {
          map.put(String.valueOf(curNodeInstanceId), list);
          list = new ArrayList();
        }
        curNodeInstanceId = model.getNodeInstanceId();
        list.add(model);
      }
      if (model != null) {
        map.put(String.valueOf(curNodeInstanceId), list);
      }

      return map;
    }
    catch (SQLException exp) {
      daoLogger.error("读取流程节点实例处理人信息错误,错误的Sql语句为：\n" + sql +
                      "\n FlowInstanceDao.getFlowOperator错误信息：" +
                      exp.getMessage());
      throw exp;
    }
  }

 /**
  * 读取流程表单实例信息
  *
  * @param flowInstanceId 流程实例ID
  *
  * @return java.util.List
  *
  * @exception SQLException 访问数据库异常
  */
  public List getFlowFormInstance(String flowInstanceId) throws SQLException {
    List list = new ArrayList();
    // Returns one bean per form linked to the flow instance, with the flow instance id taken from
    // the argument.
    String sql = new StringBuilder(" SELECT FLOWINSTANCEID, FLOWFORMID, FORMINSTANCEID")
    .append(" FROM ").append("[S].JXD7_WF_FORMINSTANCE").append(" WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("'")
    .toString();
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      while (rs.next()) {
        FlowFormInstanceBean model = new FlowFormInstanceBean();
        model.setFlowInstanceId(flowInstanceId);
        model.setFlowFormId(rs.getInt("FLOWFORMID"));
        model.setFormInstanceId(rs.getString("FORMINSTANCEID"));
        list.add(model);
      }
      return list;
    }
    catch (SQLException exp) {
      daoLogger.error("读取流程表单实例信息错误,错误的Sql语句为：\n" + sql +
                      "\n FlowInstanceDao.getFlowNodeInstance错误信息：" +
                      exp.getMessage());
      throw exp;
    }
  }

  /**
   * 读取流程子流程实例信息
   * @param flowInstanceId 流程实例ID
   *
   * @return java.util.List
   *
   * @exception SQLException 访问数据库异常
   */
  public List getChildInstance(String flowInstanceId) throws SQLException {
    List list = new ArrayList();
    // The tab characters are plain whitespace in the statement.
    String sql = new StringBuilder("SELECT\tFLOWNODEID,CHILDFLOWINSTANCEID  FROM\t").append("[S].JXD7_WF_CHILDFLOWINSTANCE")
    .append("  WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("'")
    .toString();
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      while (rs.next()) {
        FlowChildInstanceBean model = new FlowChildInstanceBean();
        model.setFlowInstanceId(flowInstanceId);
        model.setFlowNodeId(rs.getInt("FLOWNODEID"));
        model.setChildInstanceId(rs.getString("CHILDFLOWINSTANCEID"));
        list.add(model);
      }
      return list;
    }
    catch (SQLException exp) {
      daoLogger.error("读取流程实例的所有子流程实例的信息错误,错误的Sql语句为：\n" + sql + "\n 错误信息："
                      + exp.getMessage());
      throw exp;
    }
  }

  /**
   * 读取流程实例的所有外部接口调用
   * @param flowInstanceId 流程实例ID
   *
   * @return java.util.List
   */
  public List getInterFaceInstance(String flowInstanceId) throws SQLException {
    List list = new ArrayList();
    // Loads every interface call recorded for the flow instance.
    String sql = new StringBuilder("SELECT INSTANCEID,FLOWINSTANCEID,NODEINSTANCEID,INTERFACEID,CALLNUM,CALLTIME,PARAMVALUE,COMPLETTIME,RETURNVALUE,CALLSTATUS")
    .append(" FROM ").append("[S].JXD7_WF_INTERFACEINSTANCE")
    .append(" WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("'").
    toString();
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      while (rs.next()) {
        FlowInterFaceInstanceBean model = new FlowInterFaceInstanceBean();
        model.setInstanceId(rs.getString("INSTANCEID"));
        model.setFlowInstanceId(flowInstanceId);
        model.setNodeInstanceId(rs.getInt("NODEINSTANCEID"));
        model.setInterfaceId(rs.getString("INTERFACEID"));
        model.setCallNum(rs.getInt("CALLNUM"));
        model.setCallTime(rs.getString("CALLTIME"));
        model.setParamValue(rs.getString("PARAMVALUE"));
        model.setCompletTime(rs.getString("COMPLETTIME"));
        model.setReturnValue(rs.getString("RETURNVALUE"));
        model.setCallStatus(rs.getInt("CALLSTATUS"));
        // Each bean is marked SAVED because its data was just read from the database.
        model.setDataModify(DataModify.SAVED);
        list.add(model);
      }
      return list;
    }
    catch (SQLException exp) {
      daoLogger.error("读取流程实例的所有外部接口调用错误,错误的Sql语句为：\n" + sql + "\n 错误信息："
                      + exp.getMessage());
      throw exp;
    }
  }

  /**
   * 读取外部接口调用实例
   * @param instanceId 外部接口调用实例ID
   *
   * @return java.util.List
   */
  public List getInterFaceInstanceById(String instanceId) throws SQLException {
    List list = new ArrayList();
    // Looks up by the call's own INSTANCEID; here the flow instance id comes from the row, not the
    // argument.
    String sql = new StringBuilder("SELECT INSTANCEID,FLOWINSTANCEID,NODEINSTANCEID,INTERFACEID,CALLNUM,CALLTIME,PARAMVALUE,COMPLETTIME,RETURNVALUE,CALLSTATUS")
    .append(" FROM ").append("[S].JXD7_WF_INTERFACEINSTANCE")
    .append(" WHERE INSTANCEID='").append(escapeSql(instanceId)).append("'")
    .toString();
    try {
      // 执行SQL取出数据
      RowSet rs = DbOper.executeQuery("defaultds", sql);

      while (rs.next()) {
        FlowInterFaceInstanceBean model = new FlowInterFaceInstanceBean();
        model.setInstanceId(rs.getString("INSTANCEID"));
        model.setFlowInstanceId(rs.getString("FLOWINSTANCEID"));
        model.setNodeInstanceId(rs.getInt("NODEINSTANCEID"));
        model.setInterfaceId(rs.getString("INTERFACEID"));
        model.setCallNum(rs.getInt("CALLNUM"));
        model.setCallTime(rs.getString("CALLTIME"));
        model.setParamValue(rs.getString("PARAMVALUE"));
        model.setCompletTime(rs.getString("COMPLETTIME"));
        model.setReturnValue(rs.getString("RETURNVALUE"));
        model.setCallStatus(rs.getInt("CALLSTATUS"));
        model.setDataModify(DataModify.SAVED);
        list.add(model);
      }
      return list;
    }
    catch (SQLException exp) {
      daoLogger.error("读取外部接口调用错误,错误的Sql语句为：\n" + sql + "\n 错误信息："
                      + exp.getMessage());
      throw exp;
    }
  }

  /**
   * 存盘操作接口调用实例
   * @param model 需要操作的接口调用实例对象
   * @param curDataModify 数据状态
   *
   *
   * @exception java.sql.SQLException 存盘操作出现数据库异常时抛出本异常
   *
   */
  public void saveInterFaceInstance(FlowInterFaceInstanceBean model, DataModify curDataModify) throws
      SQLException {
    // 构造SQL串
    StringBuffer sql = new StringBuffer(512);
    // Any value other than NEW, including DELETE, is written as an UPDATE. The update changes only
    // completion time, return value and call status.
    if (DataModify.NEW.is(curDataModify)) {
      sql.append("INSERT INTO ").append("[S].JXD7_WF_INTERFACEINSTANCE");
      sql.append("(");
      sql.append("INSTANCEID,");
      sql.append("FLOWINSTANCEID,");
      sql.append("NODEINSTANCEID,");
      sql.append("INTERFACEID ,");
      sql.append("CALLNUM,");
      sql.append("CALLTIME,");
      sql.append("PARAMVALUE,");
      sql.append("COMPLETTIME,");
      sql.append("RETURNVALUE,");
      sql.append("CALLSTATUS");
      sql.append(")");
      sql.append("VALUES");
      sql.append("(");
      sql.append(StringTool.format("'{0}',", escapeSql(model.getInstanceId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format("{0},",
                                   String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getInterfaceId())));
      sql.append(StringTool.format("{0},",
                                   String.valueOf(model.getCallNum())));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getCallTime())));
      // The parameter value is converted to JSON by BeanTool.toJson before escaping.
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(BeanTool.toJson(model.getParamValue()))));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getCompletTime())));
      // The return value is stored through its string getter.
      sql.append(StringTool.format("'{0}',", escapeSql(model.getStrReturnValue())));
      sql.append(StringTool.format("{0}",
                                   String.valueOf(model.getCallStatus())));
      sql.append(")");
    }else {
      sql.append("UPDATE ").append("[S].JXD7_WF_INTERFACEINSTANCE");
      sql.append(" SET ");
      sql.append(StringTool.format("COMPLETTIME='{0}' ,", escapeSql(model.getCompletTime())));
      sql.append(StringTool.format("RETURNVALUE='{0}' ,", escapeSql(model.getStrReturnValue())));
      sql.append(StringTool.format("CALLSTATUS={0} ", String.valueOf(model.getCallStatus())));
      sql.append(" WHERE ");
      // The UPDATE matches rows by flow instance, node instance, interface id and call number, not
      // by INSTANCEID. Repeated calls of one interface on one node are told apart only by CALLNUM.
      sql.append(StringTool.format("FLOWINSTANCEID='{0}'", escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format(" AND NODEINSTANCEID={0}", String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format(" AND INTERFACEID='{0}'", escapeSql(model.getInterfaceId())));
      sql.append(StringTool.format(" AND CALLNUM={0}", String.valueOf(model.getCallNum())));
    }

    String sqlText = sql.toString();
    try { 
      // Logs the built SQL with the error message and rethrows.
      DbOper.executeNonQuery("defaultds", sqlText);
    }
    catch (SQLException e) {
      daoLogger.error("将外部接口调用实例保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                      "\n 错误信息：" + e.getMessage());
      throw e;
    }
  }

  /**
   * 存盘操作实例
   * @param model 需要操作的实例对象
   * @param curDataModify 数据状态
   *
   *
   * @exception java.sql.SQLException 存盘操作出现数据库异常时抛出本异常
   *
   */
  public void saveInstance(FlowInstanceBean model, DataModify curDataModify) throws
      SQLException {
    // 构造SQL串
    StringBuffer sql = new StringBuffer(512);
    // NEW inserts all columns. Any other value updates name, end date, data status, run status and
    // opener fields of the row with this id.
    if (DataModify.NEW.is(curDataModify)) {
      sql.append("INSERT INTO ").append("[S].JXD7_WF_INSTANCE");
      sql.append("(");
      sql.append("FLOWINSTANCEID,");
      sql.append("FLOWID,");
      sql.append("FLOWNAME ,");
      sql.append("FLOWINSTANCENAME,");
      sql.append("CREATEDATE,");
      sql.append("ENDDATE,");
      sql.append("CREATEUSER,");
      sql.append("CREATEUSERNAME,");
      sql.append("DATASTATUSID,");
      sql.append("VERSION,");
      sql.append("OPENER,");
      sql.append("OPENERID,");
      sql.append("LASTOPENTIME,");
      sql.append("RUNSTATUS");
      sql.append(")");
      sql.append("VALUES");
      sql.append("(");
      sql.append(StringTool.format("'{0}',", escapeSql(model.getId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowName())));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getName())));
      // Date strings come from the bean's string getters and are inserted without escapeSql.
      sql.append(StringTool.format("'{0}',", model.getCreateDateString()));
      sql.append(StringTool.format("'{0}',",
                                   model.getEndDateString()));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getCreateUserId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getCreateUserName())));
      sql.append(StringTool.format("'{0}',",
                                   String.valueOf(model.getDataStatusInt())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getVersion())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getOpener())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getOpenerId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getLastopentime())));
      // RUNSTATUS is the only unquoted value in this INSERT.
      sql.append(StringTool.format(" {0} ",
                                   String.valueOf(model.getRunStatus())));
      sql.append(")");
    }else {
      // FLOWID, FLOWNAME, CREATEDATE, the creator columns and VERSION are written only on insert,
      // never changed by this UPDATE.
      sql.append("UPDATE ").append("[S].JXD7_WF_INSTANCE");
      sql.append(" SET ");
      sql.append(StringTool.format("FLOWINSTANCENAME='{0}' ,",
          escapeSql(model.getName())));
      sql.append(StringTool.format("ENDDATE='{0}' ,",
                                   model.getEndDateString()));
      sql.append(StringTool.format("DATASTATUSID='{0}' ,",
                                   String.valueOf(model.getDataStatusInt())));
      sql.append(StringTool.format("RUNSTATUS='{0}',",
                                   String.valueOf(model.getRunStatus())));
      sql.append(StringTool.format("OPENER='{0}',",
                                   escapeSql(String.valueOf(model.getOpener()))));
      sql.append(StringTool.format("OPENERID='{0}',",
                                   escapeSql(String.valueOf(model.getOpenerId()))));
      sql.append(StringTool.format("LASTOPENTIME='{0}'",
                                  escapeSql(String.valueOf(model.getLastopentime()))));
      sql.append(" WHERE ");
      // The row is identified by flow instance id alone.
      sql.append(StringTool.format("FLOWINSTANCEID='{0}'", escapeSql(model.getId())));
    }

    String sqlText = sql.toString();
    try { 
      DbOper.executeNonQuery("defaultds", sqlText);
    }
    catch (SQLException e) {
      daoLogger.error("将流程实例保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                      "\n 错误信息：" + e.getMessage());
      throw e;
    }
  }

  /**
   * 存盘操作节点实例
   * @param model 需要操作的实例对象
   * @param curModify 数据状态
   *
   * @exception java.sql.SQLException 存盘操作出现数据库异常时抛出本异常
   *
   */
  public void saveNodeInstance(FlowNodeInstanceBean model,
                               DataModify curModify) throws
      SQLException {

    // 构造SQL串
    StringBuffer sql = new StringBuffer(512);
    // NEW inserts every column. Any other value updates all columns except the flow instance id,
    // node instance id, flow id, flow name and flow node id.
    if (DataModify.NEW.is(curModify)) {
      sql.append("INSERT INTO ").append("[S].JXD7_WF_NODEINSTANCE");
      sql.append("(");
      sql.append("\tFLOWINSTANCEID,");
      sql.append("\tNODEINSTANCEID,");
      sql.append("\tFLOWID,");
      sql.append("\tFLOWNAME,");
      sql.append("\tFLOWNODEID,");
      sql.append("\tFLOWNODENAME,");
      sql.append("\tSTATUSNAME,");
      sql.append("\tRUNSTATUS,");
      sql.append("\tRUNSTATUSNOTE_START,");
      sql.append("\tRUNSTATUSNOTE_STOP,");
      sql.append("\tTAKESTATUS,");
      sql.append("\tBEGINTIME,");
      sql.append("\tENDTIME,");
      sql.append("\tPRENODEINSTANCEIDS,");
      sql.append("\tNEXTNODEINSTANCEIDS,");
      sql.append("\tVPRENODEINSTANCEID,");
      sql.append("\tVNEXTNODEINSTANCEID,");
      sql.append("\tCREATEDATE,");
      sql.append("\tCREATEUSERID,");
      sql.append("\tCREATEUSERNAME,");
      sql.append("\tOPENERID,");
      sql.append("\tOPENERNAME,");
      sql.append("\tOVERTIME,");
      sql.append("\tLASTOPENTIME,NOTES");
      sql.append("    ,ISAUTODEAL");
      sql.append(")");
      sql.append("VALUES");
      sql.append("(");
      sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowInstanceId())));
      // Numbers are unquoted on insert. The UPDATE branch writes run status and the other counters
      // as quoted strings and leaves the conversion to the database.
      sql.append(StringTool.format(" {0} ,",
                                   String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowId())));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getFlowName())));
      sql.append(StringTool.format(" {0} ,", String.valueOf(model.getFlowNodeId())));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getFlowNodeName())));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getStatusName())));
      sql.append(StringTool.format(" {0} ,",
                                   String.valueOf(model.getRunStatus())));
      sql.append(StringTool.format(" {0} ,",
                                   String.valueOf(model.getRunStatusNoteStart())));
      sql.append(StringTool.format(" {0} ,",
                                   String.valueOf(model.getRunStatusNoteStop())));
      sql.append(StringTool.format(" {0} ,",
                                   String.valueOf(model.getTakeStatus())));
      sql.append(StringTool.format("'{0}',",
                                   model.getBeginTimeString()));
      sql.append(StringTool.format("'{0}',",
                                   model.getEndTimeString()));
      // The predecessor and successor id lists are written through their string getters without
      // escapeSql.
      sql.append(StringTool.format("'{0}',",
                                   model.getPreNodeInstanceIdsString()));
      sql.append(StringTool.format("'{0}',",
                                   model.getNextNodeInstanceIdsString()));
      sql.append(StringTool.format("'{0}',",
                                   model.getvPreNodeInstanceId()));
      sql.append(StringTool.format("'{0}',",
                                   model.getvNextNodeInstanceId()));
      sql.append(StringTool.format("'{0}',",
                                   model.getCreateTimeString()));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getCreateUserId())));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getCreateUserName())));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getOpenerId())));
      sql.append(StringTool.format("'{0}',",
                                   escapeSql(model.getOpenerName())));
      sql.append(StringTool.format("'{0}',",
                                   model.getOverTimeString()));
      sql.append(StringTool.format("'{0}', ",
                                   model.getOpenerTimeString()));
      sql.append(StringTool.format("'{0}'", escapeSql(model.getNotes())));
      sql.append(StringTool.format(",'{0}'", escapeSql(model.getIsAutoDeal())));
      sql.append(")");
    }
    else {
      sql.append("UPDATE ").append("[S].JXD7_WF_NODEINSTANCE");
      sql.append(" SET ");
      sql.append(StringTool.format("\tFLOWNODENAME = '{0}',",
                                   escapeSql(model.getFlowNodeName())));
      sql.append(StringTool.format("\tSTATUSNAME = '{0}',",
                                   escapeSql(model.getStatusName())));
      sql.append(StringTool.format("\tRUNSTATUS = '{0}',",
                                   String.valueOf(model.getRunStatus())));
      sql.append(StringTool.format("\tRUNSTATUSNOTE_START = '{0}',",
    		  						String.valueOf(model.getRunStatusNoteStart())));
      sql.append(StringTool.format("\tRUNSTATUSNOTE_STOP = '{0}',",
    		  						String.valueOf(model.getRunStatusNoteStop())));
      sql.append(StringTool.format("\tTAKESTATUS = '{0}',",
                                   String.valueOf(model.getTakeStatus())));
      sql.append(StringTool.format("\tBEGINTIME = '{0}',",
                                   model.getBeginTimeString()));
      sql.append(StringTool.format("\tENDTIME = '{0}',",
                                   model.getEndTimeString()));
      sql.append(StringTool.format("\tPRENODEINSTANCEIDS = '{0}',",
                                   model.getPreNodeInstanceIdsString()));
      sql.append(StringTool.format("\tNEXTNODEINSTANCEIDS = '{0}',",
                                   model.getNextNodeInstanceIdsString()));
      sql.append(StringTool.format("\tVPRENODEINSTANCEID = '{0}',",
                                   model.getvPreNodeInstanceId()));
      sql.append(StringTool.format("\tVNEXTNODEINSTANCEID = '{0}',",
                                   model.getvNextNodeInstanceId()));
      sql.append(StringTool.format("\tCREATEDATE = '{0}',",
                                   model.getCreateTimeString()));
      sql.append(StringTool.format("\tCREATEUSERID = '{0}',",
                                   escapeSql(model.getCreateUserId())));
      sql.append(StringTool.format("\tCREATEUSERNAME = '{0}',",
                                   escapeSql(model.getCreateUserName())));
      sql.append(StringTool.format("\tOPENERID = '{0}',",
                                   escapeSql(model.getOpenerId())));
      sql.append(StringTool.format("\tOPENERNAME = '{0}',",
                                   escapeSql(model.getOpenerName())));
      sql.append(StringTool.format("\tOVERTIME = '{0}',",
                                   model.getOverTimeString()));
      sql.append(StringTool.format("\tNOTES = '{0}',",
                                   escapeSql(model.getNotes())));
      sql.append(StringTool.format("\tLASTOPENTIME = '{0}'",
                                   model.getOpenerTimeString()));
      // A node instance row is identified by flow instance id plus node instance id.
      sql.append(StringTool.format(" WHERE   FLOWINSTANCEID='{0}'",
                                   escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format("    AND NODEINSTANCEID='{0}'",
                                   String.valueOf(model.getNodeInstanceId())));
    }

    String sqlText = sql.toString();
    try { 
      DbOper.executeNonQuery("defaultds", sqlText);
    }
    catch (SQLException e) {
      daoLogger.error("将节点实例保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                      "\n 错误信息：" + e.getMessage());
      throw e;
    }
  }

  public void saveUntread(FlowNodeInstanceBean model, String reason) throws SQLException{
	  // Inserts one return-reason row for the node instance. The creation time and creator come
	  // from the node bean, not from the clock or the current user.
	  StringBuffer sql = new StringBuffer(512);
	  sql.append("INSERT INTO ").append("[S].JXD7_WF_UNTREAD");
	  sql.append("(");
	  sql.append("\tFLOWINSTANCEID,");
	  sql.append("\tNODEINSTANCEID,");
	  sql.append("\tREASON,");
	  sql.append("\tCREATEDATE,");
	  sql.append("\tCREATEUSERID,");
	  sql.append("\tCREATEUSERNAME");
	  sql.append(")");
	  sql.append("VALUES");
	  sql.append("(");
	  sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowInstanceId())));
	  sql.append(StringTool.format(" {0} ,",
			  				String.valueOf(model.getNodeInstanceId())));
	  sql.append(StringTool.format("'{0}',", escapeSql(reason)));
      sql.append(StringTool.format("'{0}',",
      							model.getCreateTimeString()));
      sql.append(StringTool.format("'{0}',",
      							escapeSql(model.getCreateUserId())));
      sql.append(StringTool.format("'{0}'",
      							escapeSql(model.getCreateUserName())));
      sql.append(")");
      
      String sqlText = sql.toString();
      try { 
          DbOper.executeNonQuery("defaultds", sqlText);
      }
      catch (SQLException e) {
          daoLogger.error("将节点实例退回信息保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                          "\n 错误信息：" + e.getMessage());
          throw e;
      }
  }
  
  /**
   * 存盘参数实例
   * @param model 需要保存的参数实例对象
   *
   *
   * @exception java.sql.SQLException 存盘时出现数据库异常时抛出本异常
   *
   */
  public void saveParamInstance(FlowParamInstanceBean model, DataModify curModify) throws
      SQLException {
    // 构造SQL串
    StringBuffer sql = new StringBuffer();

    // A parameter row is identified by flow instance and parameter name. Any value other than NEW
    // updates only PARAMVALUE.
    if (DataModify.NEW.is(curModify)) {
      sql.append("INSERT INTO ").append("[S].JXD7_WF_PARAMINSTANCE");
      sql.append("(");
      sql.append("\tFLOWINSTANCEID,");
      sql.append("\tPARAMNAME,");
      sql.append("\tPARAMVALUE");
      sql.append(")");
      sql.append("VALUES");
      sql.append("(");
      sql.append(StringTool.format("\t'{0}',", escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format("\t'{0}',",
                                   escapeSql(model.getParamName())));
      sql.append(StringTool.format("\t'{0}'", escapeSql(model.getParamValue())));
      sql.append(")");
    }
    else {
      sql.append("UPDATE ").append("[S].JXD7_WF_PARAMINSTANCE");
      sql.append(" SET ");
      sql.append(StringTool.format("\tPARAMVALUE = '{0}'",
                                   escapeSql(model.getParamValue())));
      sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'",
                                   escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format(" AND PARAMNAME = '{0}'",
                                   escapeSql(model.getParamName())));
    }

    String sqlText = sql.toString();
    try { 
      DbOper.executeNonQuery("defaultds", sqlText);
    }
    catch (SQLException e) {
      daoLogger.error("将节点实例参数信息人保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                      "\n 错误信息：" + e.getMessage());
      throw e;
    }
  }

  /**
   * 存盘接收人实例
   * @param model 需要保存的接收人实例对象
   *
   *
   * @exception java.sql.SQLException 存盘时出现数据库异常时抛出本异常
   *
   */
  public void saveNodeInstanceReceiver(FlowReceiverBean model, DataModify curDataModify) throws
      SQLException {
    // 构造SQL串
    StringBuffer sql = new StringBuffer();

    // NEW inserts the receiver row. DELETE removes the row for this flow, node and operator. Any
    // other value updates the begin and end times of that row.
    if (DataModify.NEW.is(curDataModify)) {
      sql.append("INSERT INTO ").append("[S].JXD7_WF_RECEIVER");
      sql.append("(");
      sql.append("FLOWINSTANCEID,");
      sql.append("NODEINSTANCEID,");
      sql.append("OPERATOR,");
      sql.append("OPERATORNAME,");
      sql.append("BEGINTIME,");
      sql.append("ENDTIME,");
      sql.append("TYPE");
      sql.append(")");
      sql.append("VALUES");
      sql.append("(");
      sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowInstanceId())));
      // The node instance id is quoted here, while other inserts write it as a plain number.
      sql.append(StringTool.format("'{0}',",
                                   String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getOperatorId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getOperatorName())));
      sql.append(StringTool.format("'{0}',",
                                   model.getBeginTimeString()));
      sql.append(StringTool.format("'{0}', ", model.getEndTimeString()));
      sql.append(StringTool.format(" {0} ",
                                   String.valueOf(model.getType())));
      sql.append(")");
    }
    else if (DataModify.DELETE.is(curDataModify)) {
      sql.append("DELETE FROM ").append("[S].JXD7_WF_RECEIVER");
      sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'",
                                   escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format(" AND NODEINSTANCEID='{0}'",
                                   String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format(" AND OPERATOR = '{0}'",
                                   escapeSql(model.getOperatorId())));
    }
    else {
      sql.append("UPDATE ").append("[S].JXD7_WF_RECEIVER");
      sql.append(" SET ");
      sql.append(StringTool.format("\tBEGINTIME = '{0}',",
                                   model.getBeginTimeString()));
      sql.append(StringTool.format("\tENDTIME = '{0}'",
                                   model.getEndTimeString()));
      sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'",
                                   escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format(" AND NODEINSTANCEID='{0}'",
                                   String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format(" AND OPERATOR = '{0}'",
                                   escapeSql(model.getOperatorId())));
    }

    String sqlText = sql.toString();
    try { 
      DbOper.executeNonQuery("defaultds", sqlText);
    }
    catch (SQLException e) {
      daoLogger.error("将节点实例接收人信息保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                      "\n 错误信息：" + e.getMessage());
      throw e;
    }
  }

  /**
   * 存盘处理人实例
   * @param model 需要保存的处理人实例对象
   *
   *
   * @exception java.sql.SQLException 存盘时出现数据库异常时抛出本异常
   *
   */
  public void saveNodeInstanceOperator(FlowOperatorBean model,
                                       DataModify curDataModify) throws
      SQLException {
    // 构造SQL串
    StringBuffer sql = new StringBuffer();
    // Works like saveNodeInstanceReceiver on the operator table. The INSERT always writes TYPE 0,
    // whatever the bean holds.
    if (DataModify.NEW.is(curDataModify)) {
      sql.append("INSERT INTO ").append("[S].JXD7_WF_OPERATOR");
      sql.append("(");
      sql.append("FLOWINSTANCEID,");
      sql.append("NODEINSTANCEID,");
      sql.append("OPERATOR,");
      sql.append("OPERATORNAME,");
      sql.append("BEGINTIME,");
      sql.append("ENDTIME,");
      sql.append("TYPE");
      sql.append(")");
      sql.append("VALUES");
      sql.append("(");
      sql.append(StringTool.format("'{0}',", escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format("'{0}',",
                                   String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getOperatorId())));
      sql.append(StringTool.format("'{0}',", escapeSql(model.getOperatorName())));
      sql.append(StringTool.format("'{0}',",
                                   model.getBeginTimeString()));
      sql.append(StringTool.format("'{0}', ", model.getEndTimeString()));
      sql.append(StringTool.format(" {0} ",
                                   String.valueOf(0)));
      sql.append(")");
    }
    else if (DataModify.DELETE.is(curDataModify)) {
      sql.append("DELETE FROM ").append("[S].JXD7_WF_OPERATOR");
      sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'",
                                   escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format(" AND NODEINSTANCEID='{0}'",
                                   String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format(" AND OPERATOR = '{0}'",
                                   escapeSql(model.getOperatorId())));
    }
    else {
      sql.append("UPDATE ").append("[S].JXD7_WF_OPERATOR");
      sql.append(" SET ");
      sql.append(StringTool.format("\tBEGINTIME = '{0}',",
                                   model.getBeginTimeString()));
      sql.append(StringTool.format("\tENDTIME = '{0}'",
                                   model.getEndTimeString()));
      sql.append(StringTool.format(" WHERE FLOWINSTANCEID='{0}'",
                                   escapeSql(model.getFlowInstanceId())));
      sql.append(StringTool.format(" AND NODEINSTANCEID='{0}'",
                                   String.valueOf(model.getNodeInstanceId())));
      sql.append(StringTool.format(" AND OPERATOR = '{0}'",
                                   escapeSql(model.getOperatorId())));
    }

    String sqlText = sql.toString();
    try { 
      DbOper.executeNonQuery("defaultds", sqlText);
    }
    catch (SQLException e) {
      daoLogger.error("将节点实例处理人信息保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                      "\n 错误信息：" + e.getMessage());
      throw e;
    }
  }

  /**
  * 存入流程表单实例信息, 已存在相同记录时不再插入
  *
  * @param model FlowFormInstanceBean
  *
  * @exception SQLException 访问数据库异常
  */
  public void saveFormInstance(FlowFormInstanceBean model,DataModify curDataModify) throws
      SQLException {
    // 构造SQL串
    StringBuffer sql = new StringBuffer();
    // The INSERT is built first but runs only when the existence check below finds no row with the
    // same flow instance, form id and form instance. Repeated calls therefore add no duplicate.
    // curDataModify is not used.
    sql.append(" INSERT INTO ").append("[S].JXD7_WF_FORMINSTANCE");
    sql.append(" (");
    sql.append(" \tFLOWINSTANCEID,");
    sql.append(" \tFLOWFORMID,");
    sql.append(" \tFORMINSTANCEID");
    sql.append(" )");
    sql.append(" VALUES");
    sql.append(" (");
    sql.append(StringTool.format(" '{0}',", escapeSql(model.getFlowInstanceId())));
    sql.append(StringTool.format("  {0},", String.valueOf(model.getFlowFormId())));
    sql.append(StringTool.format(" '{0}'", escapeSql(model.getFormInstanceId())));
    sql.append(" )");
    try{
    	RowSet rs = DbOper.executeQuery("defaultds", 
    			" SELECT 1 FROM " + "[S].JXD7_WF_FORMINSTANCE" + " WHERE FLOWINSTANCEID='"+escapeSql(model.getFlowInstanceId())
    			+"' AND FLOWFORMID ="+model.getFlowFormId()+"  AND FORMINSTANCEID='"+escapeSql(model.getFormInstanceId())+"'");
    	// An identical row already exists, so nothing is written.
    	if(rs.next()){
    		return;
    	}
    	String sqlText = sql.toString();
        DbOper.executeNonQuery("defaultds", sqlText);
    }catch (SQLException e) {
        daoLogger.error("将节点实例上的表单信息保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                        "\n 错误信息：" + e.getMessage());
        throw e;
      }
  }

  /**
     * 往挂起表里添加一条记录
     *
     * @exception SQLException
     */
    public void insertHandInfo(String flowInstanceId, int flowNodeInstanceId) throws SQLException {
      // 构造SQL串
    	String sqlText = "SELECT COUNT(*) AS HANGS FROM " + "[S].JXD7_WF_HANG" +
        			" WHERE FLOWINSTANCEID='" + escapeSql(flowInstanceId) + 
                	"' AND NODEINSTANCEID=" + flowNodeInstanceId;
    	try{
      	  RowSet rs = DbOper.executeQuery("defaultds", sqlText);
      	  // HANDORDER numbers the hang records of a node. The existing row count plus one is used,
      	  // so the first hang gets 1 and the second gets 2.
      	  int handCount = 0;
    	  if (rs.next()) {
      		handCount = rs.getInt("HANGS");
      	  }
    	  handCount++;
    	  
    	  // Without a current user, HANDERID is stored as an empty string.
    	  User user = User.getCurrentUser();
    	  String userId = "";
    	  if(user!=null)
    		  userId = user.getId();
    	  
    	  StringBuffer sql = new StringBuffer();
          sql.append("INSERT INTO ").append("[S].JXD7_WF_HANG");
          sql.append("(");
          sql.append("\tFLOWINSTANCEID,");
          sql.append("\tNODEINSTANCEID,");
          sql.append("\tHANDORDER,");
          sql.append("\tHANGTIME,");
          sql.append("\t[RESUME],");
          sql.append("\tHANDERID,");
          sql.append("\tRESUMERID,");
          sql.append("\tTIMESLICE");
          sql.append(")");
          sql.append("VALUES");
          sql.append("(");
          sql.append("\t'" + escapeSql(flowInstanceId) + "',");
          sql.append("\t" + flowNodeInstanceId + ",");
          sql.append("\t" + handCount + ",");
          sql.append("\t'" + DateTool.getNow() + "',");
          // RESUME and RESUMERID start empty and TIMESLICE starts at 0; updateHandInfo fills them
          // when the node resumes.
          sql.append("\t'',");
          sql.append("\t'" + escapeSql(userId) + "',");
          sql.append("\t'',");
          sql.append("\t0");
          sql.append(")");
          
          // sqlText is reused, so the catch logs the statement built last: the count query if
          // reading failed, or the INSERT after that.
          sqlText = sql.toString();
          DbOper.executeNonQuery("defaultds", sqlText);
        }
        catch (SQLException e) {
          daoLogger.error("将流程的挂起信息插入到数据库出现错误 错误的Sql语句为：\n" + sqlText +
                          "\n 错误信息：" + e.getMessage());
          throw e;
        }
    }

  public void updateHandInfo(String flowInstanceId, int flowNodeInstanceId) throws SQLException {
	  // Finds the newest hang by treating the row count as the highest HANDORDER. This holds while
	  // orders run from 1 to n, as insertHandInfo assigns them.
	  String sqlText = "SELECT COUNT(*) AS HANGS FROM " + "[S].JXD7_WF_HANG" +
      " WHERE FLOWINSTANCEID='" + escapeSql(flowInstanceId) + "' AND  NODEINSTANCEID=" + flowNodeInstanceId;
	  try{
		  User user = User.getCurrentUser();
		  String userId = "";
		  if(user!=null)
			  userId = user.getId();
		  
  		  RowSet rs = DbOper.executeQuery("defaultds", sqlText);
		  int handCount = 0;
		  if (rs.next()) {
			  handCount = rs.getInt("HANGS");
		  }
		  
		  long timeSpI = 0;
		  sqlText = "SELECT HANGTIME FROM " + "[S].JXD7_WF_HANG" +
		    " WHERE FLOWINSTANCEID='" + escapeSql(flowInstanceId) + 
		    "' AND NODEINSTANCEID='" + flowNodeInstanceId +
		    "' AND HANDORDER =" + handCount;
		  rs = DbOper.executeQuery("defaultds", sqlText);
		  // With no matching hang row, timeSpI stays 0 and TIMESLICE is written as 0.
		  if(rs.next()){
			  // 挂起时长, 单位为分钟
			  timeSpI = DateTool.parseDate(DateTool.getNow()).getTime() - DateTool.parseDate(rs.getString("HANGTIME")).getTime();
			  // Both times pass through parseDate at whole-second precision, and the division
			  // truncates to minutes. A hang at 10:00:00 resumed at 10:02:59 gives 179000 ms /
			  // 60000 = 2.
			  timeSpI = timeSpI / (60*1000);
		  }
		  
		  StringBuffer sql = new StringBuffer();
	      sql.append("UPDATE ").append("[S].JXD7_WF_HANG");
	      sql.append(" SET");
	      sql.append("\t[RESUME] = '" + DateTool.getNow() + "' ,");
	      sql.append("\tRESUMERID = '" + escapeSql(userId) + "',");
	      sql.append("\tTIMESLICE = " + String.valueOf(timeSpI));
	      sql.append(" WHERE FLOWINSTANCEID='" + escapeSql(flowInstanceId) + "'");
	      sql.append(" AND NODEINSTANCEID = " + flowNodeInstanceId);
	      // Updates only the row whose HANDORDER equals the count, the one read above.
	      sql.append(" AND HANDORDER=\t" + handCount);
	      sqlText = sql.toString();
	      DbOper.executeNonQuery("defaultds", sqlText);
	    }catch(SQLException e){}
  }
  /**
   * 存盘操作节点实例上的子流程信息
   * @param model 需要操作的子流程实例对象
   * @param curDataModify 数据状态
   *
   *
   * @exception java.sql.SQLException 存盘操作出现数据库异常或数据状态不是新增时抛出本异常
   *
   */
  public void saveNodeChildInstance(FlowChildInstanceBean model, DataModify curDataModify) throws
      SQLException {
    // 构造SQL串
    StringBuffer sql = new StringBuffer(128);
    // Only NEW is allowed. Any other value throws SQLException before anything touches the
    // database.
    if (curDataModify.is(DataModify.NEW)) {
      sql.append("INSERT INTO ").append("[S].JXD7_WF_CHILDFLOWINSTANCE");
      sql.append("(");
      sql.append("\tFLOWINSTANCEID,");
      sql.append("\tFLOWNODEID,");
      sql.append("\tCHILDFLOWINSTANCEID");
      sql.append(")");
      sql.append("VALUES");
      sql.append("(");
      sql.append("\t'" + escapeSql(model.getFlowInstanceId()) + "',");
      sql.append("\t" + model.getFlowNodeId() + ",");
      sql.append("\t'" + escapeSql(model.getChildInstanceId()) + "'");
      sql.append(")");
      String sqlText = sql.toString();
      try { 
          DbOper.executeNonQuery("defaultds", sqlText);
      }
      catch (SQLException e) {
          daoLogger.error("将节点实例上的子流程保存到数据库出现错误 错误的Sql语句为：\n" + sql +
                         "\n 错误信息：" + e.getMessage());
          throw e;
      }
     
    }
    else {
      throw new SQLException("子流程实例关联表不允许更新操作");
    }
  }
  
  public String isAllChildCompl(String childInstanceId){
	  try{
		  // Returns "parentFlowInstanceId|nodeValue", for example "P1|3", when every other sibling
		  // child instance under the same parent and node has RUNSTATUS 1. An empty string means
		  // the child has no matching parent row, a sibling is unfinished, or a SQLException
		  // occurred.
		  String returnStr = "";
		  // The parent row is found only for child definitions with INVOKETYPE 0. The join matches
		  // B.FLOWNODEID against the parent's NODEINSTANCEID.
		  String sql = new StringBuilder("SELECT B.FLOWINSTANCEID ,B.FLOWNODEID FROM ")
		    		  .append("[S].JXD7_WF_NODEINSTANCE").append(" A,").append("[S].JXD7_WF_CHILDFLOWINSTANCE").append(" B,")
		    		  .append("[S].JXD7_WF_FLOWNODE").append(" C,").append("[S].JXD7_WF_CHILD").append(" D WHERE D.INVOKETYPE=0")
		    		  .append(" AND A.FLOWID=C.FLOWID AND A.FLOWNODEID=C.FLOWNODEID AND C.FLOWID=D.FLOWID AND C.FLOWNODEID=D.FLOWNODEID")
		    		  .append(" AND A.FLOWINSTANCEID=B.FLOWINSTANCEID AND A.NODEINSTANCEID=B.FLOWNODEID AND B.CHILDFLOWINSTANCEID='")
		    		  .append(escapeSql(childInstanceId)).append("'")
		    		  .toString();
		  RowSet rs = DbOper.executeQuery("defaultds", sql);
		  if(rs.next()){
			  // The second query lists the run status of every other child instance linked to the
			  // same parent flow and node. The node value is appended unquoted.
			  sql = new StringBuilder("SELECT A.RUNSTATUS  FROM ").append("[S].JXD7_WF_INSTANCE").append(" A ,")
			  		.append("[S].JXD7_WF_CHILDFLOWINSTANCE").append(" B  WHERE A.FLOWINSTANCEID=B.CHILDFLOWINSTANCEID")
			  		.append("  AND B.FLOWNODEID=").append(rs.getString(2)) 
			  		.append(" AND B.FLOWINSTANCEID='").append(escapeSql(rs.getString(1))).append("'")
			  		.append(" AND B.CHILDFLOWINSTANCEID<>'").append(escapeSql(childInstanceId)).append("'")
			  		.toString();  
			  // The return text is read from the first result set before rs is reassigned to the
			  // second query.
			  returnStr = rs.getString(1)+"|"+rs.getString(2);
			  rs = DbOper.executeQuery("defaultds", sql);
			  // 其余同级子流程实例都已结束时才返回父流程信息
			  while(rs.next()){
				  // Any sibling whose status is not 1 makes the result empty. When there are no
				  // siblings, the loop does not run and the parent information is returned.
				  if(rs.getInt(1)!=1)
					  return "";
			  }
			  return returnStr;
		  }else{
			  return "";
		  }
      }
	  catch(SQLException e){
		 return "";  
	  }
  }
  
  /**
   * 获取超时限制的任务
   * @return List
   * @throws Exception
   */
  public List getTimeLimit() throws Exception{
	StringBuffer sb = new StringBuffer(512);
	sb.append("SELECT NI.FLOWINSTANCEID,NI.NODEINSTANCEID,NI.FLOWID,NI.FLOWNODEID,NI.CREATEDATE FROM ").append("[S].JXD7_WF_INSTANCE").append(" I,");
	sb.append("[S].JXD7_WF_NODEINSTANCE").append(" NI,").append("[S].JXD7_WF_TASK");
	// Selects running nodes (RUNSTATUS 0) of running flows with normal data status, joined to
	// their task definitions. The task's OVERTIME must differ from the literal array text in the
	// query.
	sb.append(" N WHERE NI.FLOWID=N.FLOWID AND NI.FLOWNODEID=N.FLOWNODEID AND N.OVERTIME<>'[\"0\",\"\",\"\"]' AND I.FLOWINSTANCEID=NI.FLOWINSTANCEID AND I.DATASTATUSID=")
		.append(DataStatus.NORMAL.getId());
	sb.append(" AND NI.RUNSTATUS=").append(0).append(" AND I.RUNSTATUS=").append(0);
	  
        List nodeInstanceList = new ArrayList();
        try {
        	       	
            //查询
            RowSet rs = DbOper.executeQuery("defaultds", sb.toString());
            // Only the keys, flow id, node id and creation time are filled; the other bean fields
            // keep their defaults.
            while (rs.next()) {
              FlowNodeInstanceBean model = new FlowNodeInstanceBean();
              model.setFlowInstanceId(rs.getString("FLOWINSTANCEID"));
              model.setNodeInstanceId(rs.getInt("NODEINSTANCEID"));
              model.setFlowId(rs.getString("FLOWID"));
              model.setFlowNodeId(rs.getInt("FLOWNODEID"));
              model.setCreateTime(DateTool.parseDate(rs.getString("CREATEDATE")));
              nodeInstanceList.add(model);
            }

        }
        catch (SQLException e) {
          throw e;
        }

        return nodeInstanceList;
  }
  
  /**
   * 根据指定的参数ID获取流程相对应的具体参数值.
   * @param flowId String
   * @param flowInstanceId String
   * @param paramId int
   * @return String
   * @throws Exception
   */
  public String getFlowParamInstance(String flowId,String flowInstanceId,int paramId) throws Exception { 
	    String paramValue = null;
	    StringBuffer sql = new StringBuffer(256);
	    // Resolves the parameter id to its name through the flow's parameter definitions, then
	    // reads that name's value for this instance.
	    sql.append("SELECT I.FLOWINSTANCEID,I.PARAMNAME,I.PARAMVALUE FROM ").append("[S].JXD7_WF_PARAMINSTANCE").append(" I,");
	    sql.append("[S].JXD7_WF_PARAM").append(" P");
	    sql.append(" WHERE I.FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("'");
	    sql.append(" AND P.FLOWID='").append(escapeSql(flowId)).append("'");
	    sql.append(" AND P.PARAMID=").append(paramId);
	    sql.append(" AND P.PARAMNAME=I.PARAMNAME");
	    try {
	      // 执行SQL取出数据
	      RowSet rs = DbOper.executeQuery("defaultds",sql.toString());

	      // Returns the first match, or null when the instance has no such parameter.
	      if (rs.next()) {
	    	paramValue = rs.getString("PARAMVALUE");
	      }
	      return paramValue;
	    }
	    catch (SQLException exp) {
	      daoLogger.error("读取流程参数实例错误,错误的Sql语句为：\n" + sql +
	                      "\n FlowInstanceDao.getFlowNodeInstance错误信息：" +
	                      exp.getMessage());
	      throw exp;
	    }
	  }
  
  /**
   * 存储节点上的会签信息
   * @param counterSign CounterSign
   * @throws Exception
   */
  public void saveCounterSign(CounterSign counterSign) throws Exception{
	  StringBuffer sqlBuffer = new StringBuffer();
		  
	  DataModify modify = counterSign.getModify();
	  String flowInstanceId = counterSign.getFlowInstanceId();
	  int nodeInstanceId = counterSign.getNodeInstanceId();
	  String counterSignId = counterSign.getCounterSignId();
		  
	  // Compares with equals rather than is. Any value other than NEW, DELETE or MODIFY leaves the
	  // buffer empty.
	  if(DataModify.NEW.equals(modify)){
		  sqlBuffer.append("INSERT INTO ").append("[S].JXD7_WF_COUNTERSIGN").append("(FLOWINSTANCEID,NODEINSTANCEID,COUNTERSIGNID,FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,CREATETIME,COUNTERSIGNDEPT,COUNTERSIGNTYPE,COUNTERSIGNTIME,COUNTERSIGNUSER,COUNTERSIGNCONTENT,ISCOMPLET)");
		  sqlBuffer.append(" VALUES ('").append(escapeSql(counterSign.getFlowInstanceId())).append("'");
		  sqlBuffer.append(",").append(counterSign.getNodeInstanceId());
		  sqlBuffer.append(",'").append(escapeSql(counterSign.getCounterSignId())).append("'");
		  sqlBuffer.append(",'").append(escapeSql(counterSign.getFlowId())).append("'");
		  sqlBuffer.append(",'").append(escapeSql(counterSign.getFlowName())).append("'");
		  sqlBuffer.append(",").append(counterSign.getFlowNodeId());
		  sqlBuffer.append(",'").append(escapeSql(counterSign.getFlowNodeName())).append("'");
		  sqlBuffer.append(",'").append(counterSign.getCreateTimeString()).append("'");
		  sqlBuffer.append(",'").append(escapeSql(counterSign.getCounterSignDept())).append("'"); 
		  sqlBuffer.append(",").append(counterSign.getCounterSignType());
		  sqlBuffer.append(",'").append(counterSign.getCounterSignTimeString()).append("'");
		  sqlBuffer.append(",'").append(escapeSql(counterSign.getCounterSignUser())).append("'");
		  // ISCOMPLET is set to 1 when a countersign user is already present at insert time,
		  // otherwise 0.
		  sqlBuffer.append(",'").append(escapeSql(counterSign.getCounterSignContent())).append("',")
		  		.append(StringTool.isEmpty(counterSign.getCounterSignUser()) ? 0 : 1).append(")");
	  }else if(DataModify.DELETE.equals(modify)){
		  // With a countersign id, deletes that one entry. Without one, deletes every countersign
		  // of the node instance.
		  if(!StringTool.isEmpty(counterSignId))
			  sqlBuffer.append("DELETE FROM ").append("[S].JXD7_WF_COUNTERSIGN").append(" WHERE COUNTERSIGNID='").append(escapeSql(counterSignId)).append("'");
		  else{
			  sqlBuffer.append("DELETE FROM ").append("[S].JXD7_WF_COUNTERSIGN").append(" WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("'");
			  sqlBuffer.append(" AND NODEINSTANCEID=").append(nodeInstanceId);
		  }
	  }else if(DataModify.MODIFY.equals(modify)){
		  // MODIFY marks the countersign complete and records the signer, the time and the
		  // content.
		  sqlBuffer.append("UPDATE ").append("[S].JXD7_WF_COUNTERSIGN");
		  sqlBuffer.append(" SET ISCOMPLET=1,COUNTERSIGNTIME='").append(counterSign.getCounterSignTimeString()).append("',");
		  sqlBuffer.append("COUNTERSIGNUSER='").append(escapeSql(counterSign.getCounterSignUser())).append("',");
		  sqlBuffer.append("COUNTERSIGNCONTENT='").append(escapeSql(counterSign.getCounterSignContent())).append("'");
		  sqlBuffer.append(" WHERE COUNTERSIGNID='").append(escapeSql(counterSignId)).append("'");
	  }
		  
	  String sql = sqlBuffer.toString();
	  try{
		  DbOper.executeNonQuery("defaultds", sql);
      }catch(SQLException exp){
		 daoLogger.error("保存会签失败,错误为:"+exp.getMessage()+"\nsql为："+sql);
		 throw exp;
     }
  }
  
  /**
   * 判断是否拥有指定会签的权限
   * @param counterSignId String
   * @param userId String
   * @return boolean
   * @throws Exception
   */
  public boolean checkCounterSign(String counterSignId,String userId) throws Exception{
	  boolean success = false;
	  StringBuffer sqlBuffer = new StringBuffer();
	  // COUNTERSIGNDEPT holds a different kind of id for each COUNTERSIGNTYPE: a user id for 0, a
	  // role id for 1, and an organisation id for 2.
	  sqlBuffer.append("SELECT 1 FROM ").append("[S].JXD7_WF_COUNTERSIGN").append(" WHERE COUNTERSIGNID='").append(escapeSql(counterSignId));
	  sqlBuffer.append("' AND ((COUNTERSIGNTYPE=0 AND COUNTERSIGNDEPT='").append(escapeSql(userId)).append("')");
	  // For type 2, the user's department level must start with the target organisation's level.
	  // For example, level 001 covers departments at 001 and 001002.
	  sqlBuffer.append(" OR (COUNTERSIGNTYPE=2 AND EXISTS(SELECT 1 FROM JXD7_XT_USER U,JXD7_XT_ORGANISE O1,JXD7_XT_ORGANISE O2 WHERE U.DEPTID=O1.ORGANISEID AND O1.ORGANISELEVEL LIKE O2.ORGANISELEVEL + '%'")
	  .append(" AND U.USERID='").append(escapeSql(userId)).append("' AND O2.ORGANISEID=COUNTERSIGNDEPT))");
	  sqlBuffer.append(" OR (COUNTERSIGNTYPE=1 AND EXISTS(SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID=COUNTERSIGNDEPT AND R.USERID='").append(escapeSql(userId)).append("')))");
	  
	  String sql = sqlBuffer.toString();
	  try{
		  // The user has permission when the query returns a non-null first value, which needs at
		  // least one matching row.
		  success = DbOper.executeQueryObject("defaultds",sql)!=null;
      }catch(SQLException exp){
		 daoLogger.error("检查会签权限失败,错误为:"+exp.getMessage()+"\nsql为："+sql);
		 throw exp;
      }
      return success;
  }
  
  /**
   * 复制节点上的会签信息.
   * @param oldNodeInstanceId int
   * @param newNodeInstanceId int
   * @return List
   * @throws Exception
   */
  public List copyCounterSign(String flowInstanceId,int oldNodeInstanceId,int newNodeInstanceId) throws Exception{
	  List counterSigns = new ArrayList();
	  StringBuffer sqlBuffer = new StringBuffer();
	  // Reads the old node's countersigns. COUNTERSIGNID, CREATETIME and ISCOMPLET are selected
	  // but not used.
	  sqlBuffer.append("SELECT COUNTERSIGNID,FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,CREATETIME,COUNTERSIGNDEPT,COUNTERSIGNTYPE,");
	  sqlBuffer.append("COUNTERSIGNTIME,COUNTERSIGNUSER,COUNTERSIGNCONTENT,ISCOMPLET FROM ").append("[S].JXD7_WF_COUNTERSIGN").append(" WHERE FLOWINSTANCEID='").append(escapeSql(flowInstanceId));
	  sqlBuffer.append("' AND NODEINSTANCEID='").append(oldNodeInstanceId).append("'");
		  
	  String sql = sqlBuffer.toString();
	  try{
		  RowSet rs = DbOper.executeQuery("defaultds", sql);
	   	  while(rs.next()){
	   		// Creates new CounterSign objects for the new node id, then passes the recorded
	   		// signer, time and content to submit. This method writes nothing to the database.
	   		CounterSign counterSign = CounterSign.create(flowInstanceId,newNodeInstanceId,rs.getString("FLOWID"),rs.getString("FLOWNAME"),
	   				rs.getInt("FLOWNODEID"),rs.getString("FLOWNODENAME"),
	   				rs.getString("COUNTERSIGNDEPT"),rs.getInt("COUNTERSIGNTYPE"));
	   		counterSign.submit(rs.getString("COUNTERSIGNUSER"),DateTool.parseDate(rs.getString("COUNTERSIGNTIME")),
	   				rs.getString("COUNTERSIGNCONTENT"));
	   		counterSigns.add(counterSign);
   		  }
		  return counterSigns;
      }catch(SQLException exp){
 		 daoLogger.error("复制会签信息失败,错误为:"+exp.getMessage()+"\nsql为："+sql);
 		 throw exp;
      }
  }
  
  public Map getUntreadReason(String flowInstanceId, String nodeInstanceId){
	  Map ret = new HashMap();
	  StringBuffer sql = new StringBuffer();
	  // Returns the first return record for the node as a map with keys reason, createUserID,
	  // createUser and createDate. The map is empty when no record matches or an error is logged.
	  sql.append("SELECT * FROM ").append("JXD7_WF_UNTREAD").append(" WHERE FLOWINSTANCEID = '");
	  sql.append(escapeSql(flowInstanceId)).append("' AND NODEINSTANCEID = '");
	  sql.append(escapeSql(nodeInstanceId)).append("'");
	  try {
		  // 执行SQL取出数据
		  RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
		  if (rs.next()) {
			  ret.put("reason", rs.getString("reason"));
			  ret.put("createUserID", rs.getString("createuserid"));
			  ret.put("createUser", rs.getString("createusername"));
			  ret.put("createDate", rs.getString("createdate"));
		  }
    }
	catch (SQLException exp) {
    	daoLogger.error(exp.getMessage()+"\nsql为："+sql.toString());
    }
	return ret;
  }

  public List getUntreadReason(String flowInstanceId) {
	  List list = new ArrayList();
	  StringBuffer sql = new StringBuffer();
	  // Joins return records with node instances to add each record's FLOWNODEID. All values are
	  // stored as strings.
	  sql.append("SELECT U.FLOWINSTANCEID,U.NODEINSTANCEID,U.REASON,U.CREATEUSERID,")
	  .append("U.CREATEUSERNAME,U.CREATEDATE,N.FLOWNODEID")
	  .append(" FROM ").append("JXD7_WF_UNTREAD").append(" U,").append("JXD7_WF_NODEINSTANCE").append(" N")
	  .append(" WHERE U.FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("'")
	  .append(" AND N.FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("'")
	  .append(" AND U.NODEINSTANCEID=N.NODEINSTANCEID");
	  try {
		  RowSet rs = DbOper.executeQuery("defaultds", sql.toString());
		  while (rs.next()) {
			  Map ret = new HashMap();
			  ret.put("FLOWINSTANCEID", flowInstanceId);
			  ret.put("NODEINSTANCEID", String.valueOf(rs.getInt("NODEINSTANCEID")));
			  ret.put("FLOWNODEID", String.valueOf(rs.getInt("FLOWNODEID")));
			  ret.put("REASON", rs.getString("REASON"));
			  ret.put("CREATEUSERID", rs.getString("CREATEUSERID"));
			  ret.put("CREATEUSER", rs.getString("CREATEUSERNAME"));
			  ret.put("CREATEDATE", rs.getString("CREATEDATE"));
			  list.add(ret);
		  }
	  }
	  catch (SQLException exp) {
		  // Rows already added before an error stay in the returned list.
		  exp.printStackTrace();
		  daoLogger.error(exp.getMessage()+"\nsql为："+sql.toString());
	  }
	  return list;
  }
  
  /**
   * 使指定的文档处于运行状态.
   * @param flowInstanceId String
   * @return int 0:执行成功 ; 2:文档当前不是结束状态, 已无需执行
   */
  public int doc2Run(String flowInstanceId) throws Exception{
	  // success starts at 1 and is always reassigned: 0 after the batch runs, 2 when the flow is
	  // not finished. A failed batch throws instead.
	  int success = 1;
	  // Reads through a new DAO from createInstance, not through this object.
	  FlowInstanceBean flowInstance = createInstance().getFlowInstance(flowInstanceId);
	  if(flowInstance.getRunStatus()==FlowInstance.RUNSTATUS_COMPLET){
			String receiverType = "";
	        String receiverId = "";
	        // Takes the operator and type of the highest node instance that has receivers; they
	        // become the to-do item's receiver. Any failure here is ignored and leaves both values
	        // empty.
	        try{
	        	StringBuffer recesql = new StringBuffer();
	    		recesql.append("SELECT OPERATOR,TYPE FROM ").append("JXD7_WF_RECEIVER").append(" WHERE ");
	    		recesql.append(StringTool.format("FLOWINSTANCEID='{0}'",escapeSql(flowInstanceId)));
	    		recesql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_RECEIVER WHERE flowinstanceid='");
	    		recesql.append(escapeSql(flowInstanceId)).append("')");
	    		RowSet rs = DbOper.executeQuery(recesql.toString());
	    		if (rs.next()) {
	    			receiverType = rs.getString("TYPE");
	    			receiverId = rs.getString("OPERATOR");
	    		}
	        }catch(Exception e){}
	        
		  // Five statements are built here and run in order by one executeNonQuery call. Later
		  // statements depend on rows added by earlier ones.
		  String[] sqls = new String[5];
		  StringBuffer sql = new StringBuffer(512);
		  // Statement 0 clears the end date and sets RUNSTATUS to 0, but only on a row whose
		  // RUNSTATUS is 1.
		  sql.append("UPDATE ").append("[S].JXD7_WF_INSTANCE");
		  sql.append(" SET ");
		  sql.append("ENDDATE='' ,");
		  sql.append(StringTool.format("RUNSTATUS={0} ", String.valueOf(0)));
		  sql.append(" WHERE ");
		  sql.append(StringTool.format("FLOWINSTANCEID='{0}'", escapeSql(flowInstanceId)));
		  sql.append(StringTool.format(" AND RUNSTATUS={0} ", String.valueOf(1)));
		  sqls[0] = sql.toString();
		  
		  sql.setLength(0);
		  // Statement 1 copies the node instance just before the newest one as a new node, with id
		  // MAX+1 and predecessors "[MAX]". For example, with nodes 1 to 5, node 4 is copied as
		  // node 6 with predecessors [5]. The copy gets run status 0, the current time and the
		  // current user.
		  sql.append("INSERT INTO ").append("JXD7_WF_NODEINSTANCE").append(" ");
		  sql.append("select FLOWINSTANCEID,");
		  sql.append("(SELECT MAX(NODEINSTANCEID)+1 FROM jxd7_wf_nodeinstance WHERE flowinstanceid='");
		  sql.append(escapeSql(flowInstanceId)).append("') as NODEINSTANCEID,");
		  sql.append("FLOWID,FLOWNAME,FLOWNODEID,FLOWNODENAME,STATUSNAME,");
		  sql.append(0).append(" AS RUNSTATUS,");
		  sql.append("'").append(DateTool.getNow()).append("' as BEGINTIME,");
		  sql.append("'' as ENDTIME,").append("'['+");
		  sql.append("(SELECT MAX(NODEINSTANCEID) FROM jxd7_wf_nodeinstance WHERE flowinstanceid='");
		  sql.append(escapeSql(flowInstanceId)).append("')+']' as PRENODEINSTANCEIDS,");
		  sql.append("'").append(DateTool.getNow()).append("' as CREATEDATE,");
		  sql.append("'").append(escapeSql(User.getCurrentUser().getId())).append("' AS CREATEUSERID,");
		  sql.append("'").append(escapeSql(User.getCurrentUser().getName())).append("' AS CREATEUSERNAME,");
		  sql.append("'' AS OPENERID,'' AS OPENERNAME,'' AS LASTOPENTIME,");
		  sql.append("TAKESTATUS,'' AS OVERTIME,'' AS NOTES ");
		  sql.append("from ").append("JXD7_WF_NODEINSTANCE");
		  sql.append(" WHERE ");
		  sql.append("FLOWINSTANCEID='").append(escapeSql(flowInstanceId)).append("' ");
		  sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID)-1 FROM jxd7_wf_nodeinstance WHERE flowinstanceid='");
		  sql.append(escapeSql(flowInstanceId)).append("')");
		  sqls[1] = sql.toString();
		  
		  sql.setLength(0);
		  // Statement 2 runs after the new node exists, so MAX over node instances is the new id,
		  // for example 6. It copies the operators of the highest node that has operators onto it,
		  // with begin time now.
		  sql.append("INSERT INTO ").append("JXD7_WF_OPERATOR").append(" ");
		  sql.append("select FLOWINSTANCEID,");
		  sql.append("(SELECT MAX(NODEINSTANCEID) FROM ").append("JXD7_WF_NODEINSTANCE").append(" WHERE flowinstanceid='");
		  sql.append(escapeSql(flowInstanceId)).append("') AS NODEINSTANCEID,");
		  sql.append("OPERATOR,OPERATORNAME,");
		  sql.append("'").append(DateTool.getNow()).append("' as BEGINTIME,");
		  sql.append("'' AS ENDTIME,TYPE ");
		  sql.append(" from ").append("JXD7_WF_OPERATOR").append(" WHERE ");
		  sql.append(StringTool.format("FLOWINSTANCEID='{0}'",escapeSql(flowInstanceId)));
		  sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_OPERATOR WHERE flowinstanceid='");
		  sql.append(escapeSql(flowInstanceId)).append("')");
		  sqls[2] = sql.toString();
		  
		  sql.setLength(0);
		  // Statement 3 copies receivers with empty times. It uses the highest operator node below
		  // the newest node instance, which skips the operators statement 2 just added. In the
		  // example it finds node 5 and copies node 5's receivers to node 6.
		  sql.append("INSERT INTO ").append("JXD7_WF_RECEIVER").append(" ");
		  sql.append("select FLOWINSTANCEID,");
		  sql.append("(SELECT MAX(NODEINSTANCEID) FROM ").append("JXD7_WF_NODEINSTANCE").append(" WHERE flowinstanceid='");
		  sql.append(escapeSql(flowInstanceId)).append("') AS NODEINSTANCEID,");
		  sql.append("OPERATOR,OPERATORNAME,");
		  sql.append("'' as BEGINTIME,");
		  sql.append("'' AS ENDTIME,TYPE ");
		  sql.append(" from ").append("JXD7_WF_RECEIVER").append(" WHERE ");
		  sql.append(StringTool.format("FLOWINSTANCEID='{0}'",escapeSql(flowInstanceId)));
		  sql.append("AND NODEINSTANCEID=(SELECT MAX(NODEINSTANCEID) FROM JXD7_WF_OPERATOR WHERE flowinstanceid='");
		  sql.append(escapeSql(flowInstanceId)).append("' AND NODEINSTANCEID<(SELECT MAX(NODEINSTANCEID) FROM ").append("JXD7_WF_NODEINSTANCE").append(" WHERE flowinstanceid='");
		  sql.append(escapeSql(flowInstanceId)).append("'))");
		  sqls[3] = sql.toString();
		  
		  // The flow is loaded before the batch runs, so its last node is the existing one. The
		  // new id is predicted as that id plus one, the same value statement 1 computes as MAX+1.
		  FlowInstance flowinstance = FlowInstance.load(flowInstanceId);
		  FlowNodeInstance nodeinstance = flowinstance.getLastNodeInstance();
		  int[] instanceids = nodeinstance.getPreNodeInstanceIds();
		  // Takes the first predecessor of the last node and loads that node's default form
		  // through getForm. The returned form is not kept.
		  FlowNodeInstance prenode = flowinstance.getFlowNodeInstance(instanceids[0]);
		  int flowFormId = prenode.getDefaultForm();
		  flowinstance.getForm(flowFormId);
		  int nodeInstanceId = nodeinstance.getNodeInstanceId()+1;
		  String operUrl = "/flow.do?i="+flowInstanceId;
		  // The to-do item's OPERID is the flow instance id with the new node id appended; flow
		  // "ABC" and node 6 give "ABC6".
		  String operId = flowinstance.getId()+String.valueOf(nodeInstanceId);
		  String operName = flowinstance.getFlowName();
		  User currentUser = User.getCurrentUser();
		  String sender = "";
		  if(currentUser!=null){
			  sender = currentUser.getId();
		  }
		  StringBuffer sqlBuffer = new StringBuffer();
		  sqlBuffer.append("INSERT INTO ").append("[S].JXD7_XT_WAITDO").append("(WAITDOID,OPERID,OPERNAME,OPERURL,SENDER,RECEIVERTYPE,RECEIVER,SENDTIME)");
		  sqlBuffer.append(" VALUES ('").append(Guid.create()).append("'");
		  sqlBuffer.append(",'").append(escapeSql(operId)).append("'");
		  sqlBuffer.append(",'").append(escapeSql(operName)).append("'");
		  sqlBuffer.append(",'").append(escapeSql(operUrl)).append("'");
		  sqlBuffer.append(",'").append(escapeSql(sender)).append("'");
		  sqlBuffer.append(",'").append(escapeSql(receiverType)).append("'");
		  sqlBuffer.append(",'").append(escapeSql(receiverId)).append("'");
		  sqlBuffer.append(",'").append(DateTool.getNow()).append("')");
		  sqls[4] = sqlBuffer.toString();
		  
		try{
			  DbOper.executeNonQuery("defaultds", sqls);
			  success = 0;
	     }catch (SQLException e) {
	         daoLogger.error("将流程实例复活出现错误 错误的Sql语句为：\n" + sqls[0] + "\n "+ sqls[1] + "\n "+sqls[2] + "\n "+sqls[3] + "\n "+ sqls[4] +
	                         "\n 错误信息：" + e.getMessage());
	         throw e;
	     }
	  }else{
		  success = 2;
	  }
	  return success;
  }

  /**
   * 清空流程的打开信息
   *
   */
  public static void clearFlowOperInfo(){
	  // Static. Clears opener and opener id on every instance that has either one set, whatever
	  // its flow. Uses DbOper's overload without a data source name, and prints failures instead
	  // of rethrowing.
	  String sql = " update JXD7_WF_INSTANCE set opener = null ,openerid = null where opener is not null or openerid is not null"; 
	  try {
		DbOper.executeNonQuery(sql);
	} catch (SQLException e) {
		Log.info("清空流程打开信息失败！");
		e.printStackTrace();
	}
  }
  
  /**
   * 更新流程的打开信息
   * @param flow
   * @param isOpen
   */
  public void updateOpener(FlowInstance flow,boolean isOpen) {
	StringBuilder sql = new StringBuilder().append(" update JXD7_WF_INSTANCE ");
	// On open, stores the current user's name and id and the current time. On close, sets both to
	// empty strings and leaves lastOpentime unchanged.
	if (isOpen) {
		User currUser = User.getCurrentUser();
		String opener = currUser.getName();
		String openerId = currUser.getId();
		String openTime = DateTool.getNow();
		sql.append(" set opener = '").append(escapeSql(opener))
				.append("',openerid='")
				.append(escapeSql(openerId)).append("',lastOpentime='").append(openTime)
				.append("' ");
	} else {
		sql.append(" set opener = '' ,openerid = '' ");
	}
	sql.append(" where FLOWINSTANCEID = '").append(escapeSql(flow.getId()))
			.append("'");
	// A SQLException is printed and not rethrown, so the caller continues as if the update
	// succeeded.
	try {
		DbOper.executeNonQuery(sql.toString());
	} catch (SQLException e) {
		e.printStackTrace();
	}
}
  
}
