/*
 * Holds one actor definition for a flow node: the node id, the actor type and the actor's JSON
 * array data from ACTORDATA.
 */
package com.dormetia.pms.platform.workflow.model;

import com.dormetia.pms.platform.tool.StringTool;

import net.sf.json.JSONArray;

/**
 * 节点参与者 JXD7_WF_ACTOR
 */
public class FlowActorBean {

  private int nodeId;
  /** 参与者类型 见FlowActor.classNames **/
  private int type;
  /** ACTORDATA json数组 **/
  private JSONArray data;

  public int getNodeId() {
    return nodeId;
  }

  public void setNodeId(int nodeId) {
    this.nodeId = nodeId;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public JSONArray getData() {
    return data;
  }

  public void setData(JSONArray data) {
    this.data = data;
  }

  public void setData(String data) {
    // A null or empty string gives an empty JSONArray, so getData never returns null after this
    // setter. Any other text is parsed, and malformed JSON fails inside JSONArray.fromObject.
    this.data = StringTool.isEmpty(data) ? new JSONArray() : JSONArray.fromObject(data);
  }
}
