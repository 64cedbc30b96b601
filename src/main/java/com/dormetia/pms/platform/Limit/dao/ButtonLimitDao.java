/*
 * Reads and rewrites which roles, organisations and users hold each button permission (limit).
 * Each permission stores one parameter string per consumer type. SQL text comes from a
 * ButtonLimitSql helper for the "defaultds" data source and runs through DbOper. Reads fill lists
 * row by row, and writes gather statements into lists passed to executeNonQuery. Consumer type 1
 * means role, 2 organisation and 3 user; user entries are [id, name] pairs, the others plain ids.
 * Incoming id arrays always have their first element skipped, and SQL errors are logged and become
 * a partial list or false.
 */
package com.dormetia.pms.platform.Limit.dao;

import com.dormetia.pms.platform.Limit.sql.ButtonLimitSql;
import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class ButtonLimitDao
{
  /**
   * Fetches the SQL-text builder for the named data source; every call in this class passes
   * "defaultds".
   */
  private static ButtonLimitSql getSqlHelper(String m_dataSourceName){
  return (ButtonLimitSql) BeanFactory.getSqlInstance(ButtonLimitDao.class,
    "ButtonLimitSql",m_dataSourceName); }

  private static Logger daoLogger = Logger.getLogger(ButtonLimitDao.class);
/**
 * 获取权限分配结果
 */
public List selectLimitActor(String limitid)
{
  List limitData = new ArrayList();
  Object[] actors = null;
  List organs = new ArrayList();
  List users = new ArrayList();
  List roles = new ArrayList();
  // Each row is [parameter string, consumer type]; the string is parsed into an array whose shape
  // depends on the type.
  limitData = new ButtonLimitDao().getLimitActorData(limitid);
  for (int i = 0; i < limitData.size(); i++)
  {
    String[] info = (String[])limitData.get(i);
    actors = StringTool.strToArray(info[0]);
    // Type 3 rows parse to [id, name] pairs and only the id is kept; type 1 rows give role ids,
    // type 2 organisation ids, and any other type is ignored.
    if (info[1].equals("3"))
    {
      String[][] userPairs = (String[][])actors;
      for (int j = 0; j < userPairs.length; j++)
        users.add(userPairs[j][0]);
      continue;
    }if (info[1].equals("1"))
    {
      String[] roleIds = (String[])actors;
      for (int j = 0; j < roleIds.length; j++)
        roles.add(roleIds[j]);
    }
    else
    {
      String[] organIds;
      if (info[1].equals("2"))
      {
        organIds = (String[])actors;
        for (int j = 0; j < organIds.length; j++)
          organs.add(organIds[j]);
      }
    }
  }
  // The row list is reused as the result: index 0 holds role ids, 1 organisation ids, 2 user ids,
  // and each may be empty.
  limitData.clear();
  limitData.add(roles);
  limitData.add(organs);
  limitData.add(users);
  return limitData;
}

/**
 * 获取已分配的权限数据，2维数组，element{json, 0/1/2/3}
 */
public List getLimitActorData(String limitid)
{
  List limitActorData = new ArrayList();
  String sql = getSqlHelper("defaultds").getLimitActorDataSql(limitid);
  
  try
  {
    RowSet rs = DbOper.executeQuery(sql);
    while (rs.next())
    {
      String[] info = new String[2];
      info[0] = rs.getString("PARAMETERS");//获取JSON串
      // CONSUMERTYPE is read as an int and turned into text, which is why selectLimitActor
      // compares against "1", "2" and "3".
      info[1] = String.valueOf(rs.getInt("CONSUMERTYPE"));//消费者类型
      limitActorData.add(info);
    }

    return limitActorData;
  } catch (SQLException e) {
    // On failure the rows read so far are returned, never null.
    daoLogger.error(e.getMessage());
  }return limitActorData;
}

/**
 * 插入权限分配结果，存入数据库
 */
public boolean saveButtonActor(String limitid, String[] userActor, String[] roleActor, String[] orgActor)
{
  // A null or empty limit id writes nothing.
  if ((limitid == null) || (limitid.equals("")))
    return false;
  // Each count leaves out element 0 of its array, which is never saved; e.g. userActor {x, u1, u2}
  // gives i = 2.
  int i = userActor.length - 1;
  int j = roleActor.length - 1;
  int k = orgActor.length - 1;

  // One order number is taken and offset by 0, 1 and 2 for the user, role and organisation rows.
  int showorder = MaxID.getMaxID("JXD7_XT_QX_LIMITCONSUMER", "SHOWORDER", 3);
  List sqls = new ArrayList();

  // The delete of this limit's existing assignments goes first in the same statement list, so
  // saving replaces rather than merges.
  String sql = getSqlHelper("defaultds").getLimitActorDelSql(limitid);
    
  sqls.add(sql);

  // When every array holds only its leading element, the limit is just cleared.
  if (i + j + k == 0) {
    try {
      DbOper.executeNonQuery(sqls);
      return true;
    } catch (SQLException e) {
      daoLogger.error(e.getMessage());
    }return false;
  }

  if (i > 0)
  {
    List userInfos = new ArrayList();
    // Each user id is looked up so the stored entry is an [id, name] pair.
    for (int m = 1; m < userActor.length; m++)
    {
      String[] userPair = new String[2];
      User user = User.getUser(userActor[m]);
      String userName = user.getName();
      userPair[0] = userActor[m];
      userPair[1] = userName;
      userInfos.add(userPair);
    }
    String userJson = StringTool.arrayToStr(userInfos.toArray());
    String saveSql = getSqlHelper("defaultds").getLimitActorSaveSql(3, userJson, limitid, showorder);
    sqls.add(saveSql);
  }
  if (j > 0)
  {
    String[] role = new String[j];
    for (int m = 1; m < roleActor.length; m++)
      role[(m - 1)] = roleActor[m];
    String roleJson = StringTool.arrayToStr(role);
    String saveSql = getSqlHelper("defaultds").getLimitActorSaveSql(1, roleJson, limitid, showorder + 1);
    sqls.add(saveSql);
  }
  if (k > 0)
  {
    String[] organ = new String[k];
    for (int m = 1; m < orgActor.length; m++)
      organ[(m - 1)] = orgActor[m];
    String organJson = StringTool.arrayToStr(organ);
    String saveSql = getSqlHelper("defaultds").getLimitActorSaveSql(2, organJson, limitid, showorder + 2);
    sqls.add(saveSql);
  }
  try {
    DbOper.executeNonQuery(sqls);
    return true;
  } catch (SQLException e) {
    daoLogger.error(e.getMessage());
  }return false;
}
public List getActorLimit(String actorID, int actorType)
{
  List actorLimit = new ArrayList();
  // Returns the LIMITID of each row the helper's query selects for this actor id and type; on a
  // SQL error, whatever was read so far.
  String sql = getSqlHelper("defaultds").getActorLimitSql(actorID, actorType);

  try {
    RowSet rs = DbOper.executeQuery(sql);
    while (rs.next()) {
      String limitid = rs.getString("LIMITID");
      actorLimit.add(limitid);
    }
    return actorLimit;
  } catch (SQLException e) {
    daoLogger.error(e.getMessage());
  }return actorLimit;
}

/**
 * 为角色，部门，用户
 * 分配权限
 * @param actorID 参与者
 * @param actorType 参与者类型
 * @param allNode 全部节点
 * @param selectNodesId 选中的节点
 */
public boolean saveActorButton(String actorID, int actorType, String[] allNode, String[] selectNodesId)
{
  List sqls = new ArrayList();
  List sqlcal = new ArrayList();
  List addNode = new ArrayList();
  List calNode = new ArrayList();
  // Added nodes are selectNodesId entries (from index 1) absent from allNode, and the next line
  // finds allNode entries absent from the selection; e.g. allNode {-, a, b} and selectNodesId {-,
  // b, c} give add [c] and remove [a].
  addNode = new ButtonLimitDao().checkANotInB(allNode, selectNodesId);
  calNode = new ButtonLimitDao().checkANotInB(selectNodesId, allNode);
  for (int i = 0; i < addNode.size(); i++)
  {
    // Each added node gets its own row holding only this actor, with a fresh order number.
    int showorder = MaxID.getMaxID("JXD7_XT_QX_LIMITCONSUMER", "SHOWORDER", 1);
    List info = new ArrayList();
    // Roles and organisations are stored as a one-element id array, users below as a one-element
    // list of [id, name].
    if ((actorType == 1) || (actorType == 2))
    {
      info.add(actorID);
      String actorJson = StringTool.arrayToStr(info.toArray());
      info.clear();
      String sql = getSqlHelper("defaultds").getLimitActorSaveSql(actorType, actorJson, addNode.get(i).toString(), showorder);
      sqls.add(sql);
    }
    if (actorType == 3)
    {
      String[] userPair = new String[2];
      User user = User.getUser(actorID);
      String userName = user.getName();
      userPair[0] = actorID;
      userPair[1] = userName;
      info.add(userPair);
      String userJson = StringTool.arrayToStr(info.toArray());
      String sql = getSqlHelper("defaultds").getLimitActorSaveSql(actorType, userJson, addNode.get(i).toString(), showorder);
      sqls.add(sql);
    }
  }

  for (int i = 0; i < calNode.size(); i++)
  {
    int showorder = MaxID.getMaxID("JXD7_XT_QX_LIMITCONSUMER", "SHOWORDER", 1);

    List limitData = new ArrayList();
    // For a node being removed, every parameter string of this type is loaded and the actor is
    // filtered out, merging the survivors into one list.
    limitData = new ButtonLimitDao().getLimitData(calNode.get(i).toString(), actorType);
    List newActors = new ArrayList();

    if (actorType == 1)
    {
      for (int j = 0; j < limitData.size(); j++)
      {
        Object[] acttor = StringTool.strToArray(limitData.get(j).toString());

        if ((acttor != null) && (acttor.length > 0))
        {
          String[] actors = (String[])acttor;
          for (int k = 0; k < actors.length; k++)
            if (!actors[k].equals(actorID)) {
              newActors.add(actors[k]);
            }
        }
      }
    }
    else if (actorType == 2)
    {
      for (int j = 0; j < limitData.size(); j++)
      {
        Object[] acttor = StringTool.strToArray(limitData.get(j).toString());

        if ((acttor != null) && (acttor.length > 0))
        {
          String[] actors = (String[])acttor;
          for (int k = 0; k < actors.length; k++)
            if (!actors[k].equals(actorID))
              newActors.add(actors[k]);
        }
      }
    }
    else if (actorType == 3) {
      for (int j = 0; j < limitData.size(); j++) {
        // User entries are [id, name] pairs, so only element 0 is compared but the whole pair is
        // kept.
        Object[] actors = StringTool.strToArray(limitData.get(j).toString());
        if (actors != null) {
          for (int k = 0; k < actors.length; k++) {
            String[] info = new String[2];
            info[0] = ((String[])actors[k])[0];
            info[1] = ((String[])actors[k])[1];
            if (!info[0].equals(actorID))
              newActors.add(info);
          }
        }
      }
    }

    // The actor's rows for this limit are deleted, then one row with the remaining actors is
    // written back.
    String delsql = getSqlHelper("defaultds").getLimitActorDelSql(actorType, actorID, calNode.get(i).toString());
    sqlcal.add(delsql);
    String actorJson = StringTool.arrayToStr(newActors.toArray());
    // Nothing is written back when no actors remain, so the limit loses its row of this type.
    if ((actorJson != null) && (!actorJson.equals("")) && (!actorJson.equals("[]"))) {
      String sql = getSqlHelper("defaultds").getLimitActorSaveSql(actorType, actorJson, calNode.get(i).toString(), showorder);
      sqlcal.add(sql);
    }
  }
  try {
    // Inserts and removals run as two separate calls; if the first throws, the second never runs
    // and false is returned.
    DbOper.executeNonQuery(sqls);
    DbOper.executeNonQuery(sqlcal);
    return true; } catch (SQLException e) {
    daoLogger.error(e.getMessage()); }
  return false;
}

/**
 * 按权限id和消费者类型获取参数
 */
public List getLimitData(String limitid, int consumertype)
{
  List data = new ArrayList();
  String sql = getSqlHelper("defaultds").getLimitActorDataSql(limitid, consumertype);
  try
  {
    RowSet rs = DbOper.executeQuery(sql);
    while (rs.next())
      data.add(rs.getString("parameters"));
    return data;
  } catch (SQLException e) {
    daoLogger.error(e.getMessage());
  }return data;
}

public List checkANotInB(String[] excluded, String[] candidates)
{
  List midNode = new ArrayList();
  // Both arrays are scanned from index 1, so element 0 of each is ignored.
  for (int i = 1; i < candidates.length; i++)
  {
    boolean isHave = false;
    String info = candidates[i];
    for (int j = 1; j < excluded.length; j++)
    {
      // Entries of candidates from index 1 must be non-null, since equals is called on them.
      if (candidates[i].equals(excluded[j])) {
        isHave = true;
        break;
      }
      isHave = false;
    }

    // Survivors keep their order and duplicates stay; e.g. excluded {-, a} and candidates {-, a,
    // b, b} give [b, b].
    if (!isHave) {
      midNode.add(info);
    }
  }
  return midNode;
}
}
