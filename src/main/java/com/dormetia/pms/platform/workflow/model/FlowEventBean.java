/*
 * Holds one flow event: node id, event id, code, action type and the actions it triggers. The
 * actions are built from a JSON string by setAction, which fills the list only for action type 0.
 * Because of this, setActionType must be called before setAction, or the data is read under the
 * wrong type.
 */
package com.dormetia.pms.platform.workflow.model;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * 流程事件
 * 
 */
public class FlowEventBean {

  private int nodeId; // 节点ID
  private int eventId; // 事件ID
  private String eventCode; // 事件代码
  private int actionType; // 事件类型
  private List actions; // 事件响应方法

  public int getActionType() {
    return actionType;
  }

  public void setActionType(int actionType) {
    this.actionType = actionType;
  }

  public List getActions() {
    return actions;
  }

  public int getEventId() {
    return eventId;
  }

  public void setEventId(int eventId) {
    this.eventId = eventId;
  }

  /**
   * Only actionType 0 builds a list; for any other type the JSON is still parsed, but actions
   * keeps its old value (null if never set). Each entry must be an inner array [path, invokeType,
   * exception], and the path is split at its last dot. For example, ["a.b.Svc.run","1","0"] gives
   * class a.b.Svc, method run, invokeType 1 and exception 0. A path with no dot makes substring
   * throw, and a non-numeric code makes parseInt throw.
   */
  public void setAction(String data) {
    JSONArray dataArray = JSONArray.fromObject(data);
    if (actionType == 0) // JAVA类方式
    {
      actions = new ArrayList();
      for (int i = 0; i < dataArray.size(); i++) {
        JSONArray actionArray = dataArray.getJSONArray(i);
        FlowEventActionBean action = new FlowEventActionBean();
        String path = actionArray.getString(0);
        int index = path.lastIndexOf('.');
        action.setClassName(path.substring(0, index));
        action.setMethodName(path.substring(index + 1));
        action.setInvokeType(Integer.parseInt(actionArray.getString(1)));
        action.setException(Integer.parseInt(actionArray.getString(2)));
        actions.add(action);
      }
    }
  }

  public int getNodeId() {
    return nodeId;
  }

  public void setNodeId(int nodeId) {
    this.nodeId = nodeId;
  }

  public String getEventCode() {
    return eventCode;
  }

  public void setEventCode(String eventCode) {
    this.eventCode = eventCode;
  }

}
